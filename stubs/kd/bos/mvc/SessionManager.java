// Stand-in for the Kingdee Cosmic platform (session): the live form views of the session, by page id, in memory.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The live view of that page id, or null when unknown. */
    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    /** Stand-in only: makes the view live under its page id (StandInFormView does it when created). */
    public void addView(IFormView view) {
        views.put(view.getPageId(), view);
    }

    /** Stand-in only: forgets every view. */
    public static void clear() {
        CURRENT.views.clear();
    }
}
