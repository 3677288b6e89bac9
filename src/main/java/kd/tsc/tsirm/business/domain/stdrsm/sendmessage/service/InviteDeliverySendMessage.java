package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;

/**
 * 邀请投递: candidates are invited to apply for the position added on the recipients page (${positionname});
 * those already in that position's recruitment (in process or eliminated) are held back.
 */
public class InviteDeliverySendMessage extends AbstractSendMessage {

    private static final long serialVersionUID = 1L;

    @Override
    protected String[] sceneAndReceiverType() {
        return new String[]{"1240", "1010"};
    }

    @Override
    protected List<Recipient> heldBack(IFormView recipientsView, List<Recipient> recipients) {
        Object positionId = recipientsView.getModel().getValue("positionid");
        List<Long> applied = QueryServiceHelper.query("tsirm_appfile", "stdrsm.id", new QFilter[]{new QFilter("position.id", "=", positionId)
                .and(new QFilter("stdrsm.id", "in", recipients.stream().map(Recipient::getId).collect(Collectors.toList())))})
                .stream().map(row -> row.getLong("stdrsm.id")).collect(Collectors.toList());
        return recipients.stream().filter(r -> applied.contains(r.getId())).collect(Collectors.toList());
    }
}
