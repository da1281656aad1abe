// Stand-in for the Kingdee Cosmic platform (forms): how a form is opened.
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage
}
