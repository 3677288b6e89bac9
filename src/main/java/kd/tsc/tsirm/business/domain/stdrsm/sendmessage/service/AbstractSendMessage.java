/*
 * Sends a scene's message from the send-message page. send reads the recipients JSON from the
 * recipients page, drops those a subclass holds back and those sent in the same scene within the
 * last minute, puts the rest as candidates and receivers into the template page's params, and runs
 * its sendmessage operation. Subclasses supply the scene and receiver type and may override
 * heldBack and receivers. Counts and notes are left in page caches for the pages to show.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;

/**
 * Sending in a scene through the message template page: the recipients of the recipients page, less those a
 * scene holds back and those sent to in this scene within the last minute, go to the template's receivers.
 */
public abstract class AbstractSendMessage implements ISendMessage {

    private static final long serialVersionUID = 1L;

    /** How long a candidate is not sent to again in the same scene. */
    private static final int RESEND_SECONDS = 60;

    /** The message scene (template scene id) and receiver type the template page is opened with. */
    protected abstract String[] sceneAndReceiverType();

    @Override
    public Map<String, Object> setParam(IFormView sendMessageView) {
        Map<String, Object> params = new HashMap<>(4);
        // Index 0 of sceneAndReceiverType is the scene and index 1 is the receiver type; the scene
        // is also part of the resend key.
        params.put("msgSceneType", sceneAndReceiverType()[0]);
        params.put("msgReceiverType", sceneAndReceiverType()[1]);
        return params;
    }

    /** The candidates not to send to, with the reason shown for them; none by default. */
    protected List<Recipient> heldBack(IFormView recipientsView, List<Recipient> recipients) {
        return new ArrayList<>(0);
    }

    /** The template's receivers: by default the candidates themselves (name, phone, mail). */
    protected List<Map<String, Object>> receivers(IFormView recipientsView, List<Recipient> candidates, Map<String, Object> params) {
        return candidates.stream().map(candidate -> {
            Map<String, Object> receiver = new HashMap<>(4);
            receiver.put("name", candidate.getName());
            receiver.put("phone", candidate.getPhone());
            receiver.put("email", candidate.getEmail());
            return receiver;
        }).collect(Collectors.toList());
    }

    @Override
    public boolean send(IFormView sendMessageView) {
        IPageCache pageCache = sendMessageView.getPageCache();
        // Both child views are found through page ids that were cached in the send-message page.
        IFormView recipientsView = sendMessageView.getView(pageCache.get("tsirm_recipients"));
        IFormView templateView = sendMessageView.getView(pageCache.get("cfgmsgintegrate_pageid"));
        List<Recipient> recipients = JSON.parseArray(recipientsView.getPageCache().get("recipients"), Recipient.class);
        // totalNum counts every recipient before any is filtered out.
        pageCache.put("totalNum", String.valueOf(recipients.size()));
        // The previous run's markers are cleared so that a new send starts without stale notes.
        pageCache.remove("inProcessMsgTitle");
        templateView.getPageCache().remove("sendRecently");

        List<Recipient> heldBack = heldBack(recipientsView, recipients);
        if (!heldBack.isEmpty()) {
            pageCache.put("inProcessMsgTitle", ResManager.loadKDString("以下收件人对应的职位，招聘进行中或被淘汰",
                    "AbstractSendMessage_0", "tsc-tsirm-business"));
            Map<Long, DynamicObject> resumes = StandardResumeDataHelper.batchQueryStdRsmToMap(
                    heldBack.stream().map(Recipient::getId).collect(Collectors.toList()));
            // The detail reads like "name(number)、name(number)。" built from the resumes' numbers.
            pageCache.put("inProcessMsgDetail", heldBack.stream()
                    .map(r -> r.getName() + "(" + resumes.get(r.getId()).getString("number") + ")")
                    .collect(Collectors.joining("、")) + "。");
            pageCache.put("inProcessNum", String.valueOf(heldBack.size()));
        }
        DistributeSessionlessCache sent = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        List<Recipient> toSend = recipients.stream().filter(r -> heldBack.stream().noneMatch(h -> h.getId().equals(r.getId())))
                .collect(Collectors.toList());
        // An id counts as recent while its cache key lives; for example, candidate 7 sent in scene
        // 1220 thirty seconds ago still has key tsirm_sendmessage_1220_7 and is skipped.
        List<Long> recently = toSend.stream().map(Recipient::getId).filter(id -> sent.get(sentKey(id)) != null).distinct()
                .collect(Collectors.toList());
        if (!recently.isEmpty()) {
            templateView.getPageCache().put("sendRecently", recently.stream().map(String::valueOf).collect(Collectors.joining(",")));
            toSend.removeIf(r -> recently.contains(r.getId()));
        }
        // The result is still true when every recipient was filtered out, and no operation runs.
        if (toSend.isEmpty()) {
            return true;
        }
        Map<String, Object> params = templateView.getFormShowParameter().getCustomParams();
        params.put("candidates", toSend.stream().map(Recipient::getName).collect(Collectors.joining("、")));
        // receivers gets the same params map so that a subclass can add its own entries, such as
        // bizentity.
        params.put("receiver_list", receivers(recipientsView, toSend, params));
        OperationResult result = templateView.invokeOperation("sendmessage");
        // On failure no resend keys are written, so an immediate retry is not blocked.
        if (!result.isSuccess()) {
            sendMessageView.showErrorNotification(result.getMessage());
            return false;
        }
        // Only after success is each sent candidate marked, for RESEND_SECONDS.
        toSend.forEach(r -> sent.put(sentKey(r.getId()), Boolean.TRUE, RESEND_SECONDS));
        return true;
    }

    private String sentKey(Long stdRsmId) {
        // The scene is in the key, so a candidate just sent in one scene can still be sent to in
        // another.
        return "tsirm_sendmessage_" + sceneAndReceiverType()[0] + "_" + stdRsmId;
    }
}
