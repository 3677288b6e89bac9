// Part of the host stand-in: the session, every open view by page id, and the log of what went to the browser.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;

public final class Host {

    private static final Map<String, BaseView> VIEWS = new LinkedHashMap<>();
    private static final List<String> LOG = new ArrayList<>();
    private static FormShowParameter lastShown;

    private Host() {
    }

    /** A new session with an empty store. */
    public static void reset() {
        VIEWS.clear();
        LOG.clear();
        lastShown = null;
        Store.clear();
        AppCache.clearAll();
        RequestContext.set(new RequestContext(0L, 0L, null));
    }

    /** The current user: a bos_user row, whose org reference is the current org. */
    public static void login(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        if (user == null) {
            throw new IllegalArgumentException("no bos_user " + userId);
        }
        RequestContext.set(new RequestContext(userId, user.getLong("org"), user.getString("name")));
    }

    /** Opens a form: bos_list over a bill form opens that bill form's list. */
    public static BaseView open(FormShowParameter parameter) {
        FormMeta meta = parameter instanceof ListShowParameter && "bos_list".equals(parameter.getFormId())
            ? FormMeta.listOf(((ListShowParameter) parameter).getBillFormId()) : FormMeta.get(parameter.getFormId());
        BaseView view = meta.isList() ? new ListView(parameter, meta) : new BaseView(parameter, meta);
        VIEWS.put(parameter.getPageId(), view);
        view.open();
        return view;
    }

    public static BaseView view(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    public static List<BaseView> views() {
        return new ArrayList<>(VIEWS.values());
    }

    public static void closed(BaseView view) {
        VIEWS.remove(view.getPageId());
    }

    public static void shown(FormShowParameter parameter) {
        lastShown = parameter;
    }

    public static FormShowParameter lastShown() {
        return lastShown;
    }

    public static void log(String line) {
        LOG.add(line);
    }

    public static List<String> log() {
        return LOG;
    }
}
