// Stand-in for the AI platform's assistant service (app "gai", service "GaiService"), reached through DispatchServiceHelper.
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.gpt.IGPTAction;

public final class GaiService {

    private GaiService() {
    }

    /**
     * sideBarInit opens the assistant's side bar; startProcessInSideBar starts a process (the gai_process row of
     * its processid names its parameter action class): the action's "initParam" answer is the process's parameters, recorded as a
     * gai_processrun row and returned.
     */
    @SuppressWarnings("unchecked")
    public static Object invoke(String method, Object[] args) {
        if ("sideBarInit".equals(method)) {
            Host.log("gai sideBarInit " + args[0] + " " + args[1]);
            return null;
        }
        if (!"startProcessInSideBar".equals(method)) {
            throw new UnsupportedOperationException("gai GaiService." + method);
        }
        long processId = (Long) args[0];
        DynamicObject process = Store.rows("gai_process").stream().filter(row -> row.getLong("processid") == processId)
            .findFirst().orElseThrow(() -> new IllegalArgumentException("no gai_process " + processId));
        Map<String, String> params;
        try {
            IGPTAction action = (IGPTAction) Class.forName(process.getString("action")).getDeclaredConstructor().newInstance();
            params = action.invokeAction("initParam", new HashMap<>((Map<String, String>) args[2]));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the action of gai_process " + processId, e);
        }
        DynamicObject run = new DynamicObject("gai_processrun");
        run.set("process", processId);
        run.set("rootpageid", args[1]);
        run.set("input", args[3]);
        run.set("params", SerializationUtils.toJsonString(params));
        Store.save(run);
        Host.log("gai startProcessInSideBar " + processId + " " + args[3] + ": " + new TreeMap<>(params));
        return params;
    }
}
