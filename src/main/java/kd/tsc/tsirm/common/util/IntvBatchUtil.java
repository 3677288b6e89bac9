package kd.tsc.tsirm.common.util;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.tsc.tsirm.common.entity.IntvGroupParam;
import kd.tsc.tsirm.common.entity.intv.IntvUnifyTimeParam;

import org.apache.commons.lang3.StringUtils;

/**
 * The batch arrangement of one interview per candidate: the cards' interview times, interviewers and places.
 */
public class IntvBatchUtil {

    /** The card fields that make up an interview: who interviews, when and where. */
    private static final Set<String> CARD_FIELDS = Set.of("intverhr", "intver", "intvdatetime", "groupduration",
            "addressdetail", "interviewroom");

    /** Whether a card's interview changed by hand: one of its fields, while no assignment is running (flag empty). */
    public static boolean isNameAndClick(String name, String assignFlag) {
        return StringUtils.isEmpty(assignFlag) && CARD_FIELDS.contains(name);
    }

    /**
     * The start of the next interview from the time it may start: unchanged, unless it would meet the break from
     * halfBegin to halfEnd o'clock, then at the break's end; null for no time.
     */
    public static LocalDateTime getGroupDate(LocalDateTime from, int minutes, int halfBegin, int halfEnd, IntvUnifyTimeParam param) {
        if (from == null) {
            return null;
        }
        if (halfBegin < halfEnd) {
            LocalDateTime breakStart = from.toLocalDate().atStartOfDay().plusHours(halfBegin);
            LocalDateTime breakEnd = from.toLocalDate().atStartOfDay().plusHours(halfEnd);
            if (from.isBefore(breakEnd) && from.plusMinutes(minutes).isAfter(breakStart)) {
                return breakEnd;
            }
        }
        return from;
    }

    /** The unified values of the header row onto card row, with its own start time. */
    public static void assignData(IDataModel model, DynamicObject unified, int row, IntvGroupParam param, Date start) {
        model.setValue("intvdatetime", start, row);
        model.setValue("groupduration", unified.getInt("unifyduration"), row);
        model.setValue("intverhr", ids(unified, "unifyintverhr"), row);
        model.setValue("intver", ids(unified, "unifyintver"), row);
        model.setValue("addressdetail", unified.getDynamicObject("unifyaddressdetail"), row);
        model.setValue("interviewroom", unified.getString("unifyinterviewroom"), row);
        model.setValue("admindivision", unified.get("unifyadmindivisionid"), row);
        model.setValue("interviewlocation", unified.getString("unifyinterviewaddress"), row);
    }

    private static Object[] ids(DynamicObject unified, String field) {
        List<Object> ids = new ArrayList<>();
        unified.getDynamicObjectCollection(field).forEach(row -> ids.add(row.getLong("fbasedataid_id")));
        return ids.toArray();
    }
}
