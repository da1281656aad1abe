// Stand-in for the Kingdee Cosmic platform (forms): a form view in memory that keeps what it was asked to show.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.mvc.SessionManager;

/**
 * Stand-in only (the real platform builds views itself). A new view is live in SessionManager.getCurrent() under its
 * page id. Error and tip notifications, the forms it showed and the controls bound to it (Control.setView) are kept
 * in order and can be read back.
 */
public class StandInFormView implements IFormView {

    private final String pageId;
    private FormShowParameter formShowParameter = new FormShowParameter();
    private IDataModel model;
    private final IPageCache pageCache = new PageCache();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();

    public StandInFormView() {
        this(UUID.randomUUID().toString().replace("-", ""));
    }

    public StandInFormView(String pageId) {
        this.pageId = pageId;
        SessionManager.getCurrent().addView(this);
    }

    public StandInFormView(String pageId, FormShowParameter formShowParameter, IDataModel model) {
        this(pageId);
        this.formShowParameter = formShowParameter;
        this.model = model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The control bound to this view under that key (see Control.setView), or null. */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    private static class PageCache implements IPageCache {

        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    }
}
