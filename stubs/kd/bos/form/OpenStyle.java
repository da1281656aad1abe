// Stand-in for the Kingdee Cosmic platform (forms): the open style of a form, kept in memory.
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
