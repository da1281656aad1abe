// Stand-in for the Kingdee Cosmic platform (forms): close callback of a shown form (plug-in class name + action id).
package kd.bos.form;

public class CloseCallBack {

    private final String className;
    private final String actionId;

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
