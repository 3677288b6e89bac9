/*
 * Turns interview events into operation records on the application file: evaluations submitted,
 * path results, and the candidate's reply to an invitation. Each public method formats a localized
 * text and passes it to the private record method, which stamps the current user and time and
 * sends the record through the operation-record message queue.
 */
package kd.tsc.tsirm.business.domain.intv.service.oprecord;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

/**
 * The operation records of interviews, sent as the recruitment services record them: who did what to an application,
 * and when.
 */
public class IntvOpRecordService {

    /**
     * Eager singleton; the service keeps no state, so one instance serves every caller.
     */
    private static final IntvOpRecordService INSTANCE = new IntvOpRecordService();

    public static IntvOpRecordService getInstance() {
        return INSTANCE;
    }

    /** An evaluation given, one record each. */
    public void intvOp(List<DynamicObject> intvEvls) {
        // Each evaluation sends its own record; the submitter named is the current user, not one
        // read from the evaluation.
        for (DynamicObject evl : intvEvls) {
            record(evl.getDynamicObject("application"), "intv_evl", ResManager.loadKDString("{0}提交了面试评价：{1}", "IntvOpRecordService_0",
                "tsc-tsirm-business", RequestContext.get().getUserName(), evl.getString("evltitle")));
        }
    }

    /** The application's path passes the interview with its result. */
    public void autoPathOR(DynamicObject application, String status, String title) {
        record(application, "intv_path", ResManager.loadKDString("面试“{0}”结果：{1}", "IntvOpRecordService_1", "tsc-tsirm-business", title, status));
    }

    public void replyAcceptOR(DynamicObject application, String title) {
        record(application, "intv_reply", ResManager.loadKDString("{0}答复参加{1}", "IntvOpRecordService_2", "tsc-tsirm-business",
            application.getString("name"), title));
    }

    public void replyRefuseOR(DynamicObject application, DynamicObjectCollection reasons, String cause, String title, IFormView view) {
        // Reason names are joined with 、, and the free-text cause follows after a comma only when
        // it is non-empty: reasons A and B with cause x give "A、B，x".
        String names = reasons.stream().map(row -> row.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.joining("、"));
        record(application, "intv_reply", ResManager.loadKDString("{0}答复不参加{1}，原因：{2}{3}", "IntvOpRecordService_3", "tsc-tsirm-business",
            application.getString("name"), title, names, cause == null || cause.isEmpty() ? "" : "，" + cause));
    }

    private void record(DynamicObject application, String type, String text) {
        OprecordMessageModel record = new OprecordMessageModel();
        record.setBizentry("tsirm_appfilemdl");
        // With no application the record is still sent, without an object id or name.
        if (application != null) {
            record.setBizobj(application.getLong("id"));
            record.setBizobjname(application.getString("name"));
        }
        record.setOpnumber(type);
        record.setOprtext(text);
        record.setOperator(RequestContext.get().getCurrUserId());
        record.setOperatorname(RequestContext.get().getUserName());
        record.setOptime(new Date());
        // Every record goes out alone in a one-element list.
        OprecordMQ.sendOpRecordChangeMessage(Collections.singletonList(record));
    }
}
