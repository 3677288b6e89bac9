package kd.tsc.tsirm.business.domain.position.service;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 招聘职位申请单服务
 */
public class PositionBillService {

    private static final PositionBillService INSTANCE = new PositionBillService();

    private PositionBillService() {
    }

    public static PositionBillService getInstance() {
        return INSTANCE;
    }

    /** A uid of its own for an attachment shown on a bill, derived from the template attachment's uid. */
    public String encryId(String uid) {
        return UUID.nameUUIDFromBytes(uid.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
