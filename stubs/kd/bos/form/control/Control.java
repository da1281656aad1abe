// Stand-in for the Kingdee Cosmic platform (forms): a UI control with its key and view.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.form.StandInFormView;

public class Control {

    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    /** Binds the control to the view; a StandInFormView then gives it back by key. */
    public void setView(IFormView view) {
        this.view = view;
        if (view instanceof StandInFormView) {
            ((StandInFormView) view).addControl(this);
        }
    }
}
