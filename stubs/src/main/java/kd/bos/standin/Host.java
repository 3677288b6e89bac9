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
    private static final List<FormShowParameter> SHOWN = new ArrayList<>();
    private static BaseView boxShownOn;

    private Host() {
    }

    /** A new session with an empty store. */
    public static void reset() {
        VIEWS.clear();
        LOG.clear();
        SHOWN.clear();
        boxShownOn = null;
        Store.clear();
        Store.loadPreset();
        AppCache.clearAll();
        RequestContext.set(new RequestContext(0L, 0L, null));
    }

    /** The current user: a bos_user row, whose org reference is the current org. */
    public static void login(long userId) {
        if (Store.find("bos_user", userId) == null) {
            throw new IllegalArgumentException("no bos_user " + userId);
        }
        RequestContext.set(context(userId));
    }

    /** The request context of a bos_user: its org and name; 0 and null for a user with no row. */
    public static RequestContext context(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        return new RequestContext(userId, user == null ? 0L : user.getLong("org"), user == null ? null : user.getString("name"));
    }

    /** Opens a form: a list form that no metadata describes (bos_list, an F7 selector) opens its bill form's list. */
    public static BaseView open(FormShowParameter parameter) {
        return open(parameter, true);
    }

    /** Opens a form; without preOpen it starts after preOpenForm, as a test that begins behind a check does. */
    public static BaseView open(FormShowParameter parameter, boolean preOpen) {
        FormMeta meta = FormMeta.find(parameter.getFormId());
        if (meta == null && parameter instanceof ListShowParameter) {
            meta = FormMeta.listOf(((ListShowParameter) parameter).getBillFormId());
        }
        if (meta == null) {
            throw new IllegalArgumentException("no metadata for form " + parameter.getFormId());
        }
        BaseView view = meta.isList() ? new ListView(parameter, meta) : new BaseView(parameter, meta);
        VIEWS.put(parameter.getPageId(), view);
        if (preOpen) {
            view.open();
        } else {
            view.openAfterPreOpen();
        }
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
        SHOWN.add(parameter);
    }

    public static FormShowParameter lastShown() {
        return lastShown(null);
    }

    /** The form last shown with that form id (any form id for null), or null. */
    public static FormShowParameter lastShown(String formId) {
        for (int i = SHOWN.size() - 1; i >= 0; i--) {
            if (formId == null || formId.equals(SHOWN.get(i).getFormId())) {
                return SHOWN.get(i);
            }
        }
        return null;
    }

    /** The view that showed the last message box, which the next answer closes. */
    public static void boxShown(BaseView view) {
        boxShownOn = view;
    }

    public static BaseView boxShownOn() {
        return boxShownOn;
    }

    public static void log(String line) {
        LOG.add(line);
    }

    public static List<String> log() {
        return LOG;
    }
}
