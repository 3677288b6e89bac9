// Stand-in for the recruitment base data's person service: persons' permanent ids from hrpi_person.
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRUserService {

    /** The permanent id (pid, else the id) of each known person. */
    public static List<Long> getPersonPid(List<Long> personIds) {
        return QueryServiceHelper.query("hrpi_person", "id,pid", new QFilter[]{new QFilter("id", "in", personIds)}).stream()
            .map(row -> row.getLong("pid") != 0L ? row.getLong("pid") : row.getLong("id")).collect(Collectors.toList());
    }
}
