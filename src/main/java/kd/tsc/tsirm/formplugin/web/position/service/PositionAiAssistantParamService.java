/*
 * Supplies prompt parameters to the AI assistant for the position job-description flow. If the
 * position JD switch is off, it returns an empty map. For actions other than "initParam", or when
 * "pageId" is blank or not found in the current session, it returns the incoming map unchanged.
 * Otherwise it reads the bill page's current data and returns PositionJdService's parameters with
 * the page id added.
 */
package kd.tsc.tsirm.formplugin.web.position.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;

public class PositionAiAssistantParamService implements IGPTAction
{
    private static final Log LOG = LogFactory.getLog(PositionAiAssistantParamService.class);
    private static final String INIT_PARAM_ACTION = "initParam";

    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> map)
    {
        LOG.info("PositionAiAssistantParamService.param action = {} , map = {}", action, SerializationUtils.toJsonString(map));
        if (!AiConfigHelper.getInstance().getIfOpen("positionjd")) {
            LOG.error("assistant session  fail by position jd config is closed");
            // An empty map drops every incoming entry, unlike the later early returns, which pass
            // the caller's map back unchanged.
            return new HashMap<>();
        }
        if (!INIT_PARAM_ACTION.equals(action))
        {
            return map;
        }
        String billPageId = map.get("pageId");
        if (HRStringUtils.isBlank(billPageId))
        {
            return map;
        }
        // The page id is the one showAssistant put into the process config, so it names the bill
        // view itself rather than the root page.
        IFormView billPage = SessionManager.getCurrent().getView(billPageId);
        if (null == billPage)
        {
            return map;
        }
        LOG.info("PositionAiAssistantParamService.param  page entity {}", billPage.getEntityId());
        Map<String,String> nextNodeMap = PositionJdService.getInstance().getParamDesc(billPage.getModel().getDataEntity(true));
        // getParamDesc builds a new map without the page id, so it is copied back here for the
        // caller.
        nextNodeMap.put("pageId", billPageId);
        LOG.info("PositionAiAssistantParamService.param action = {} , return map = {}", action, SerializationUtils.toJsonString(nextNodeMap));

        return nextNodeMap;
    }
}
