// Stand-in for the Kingdee Cosmic platform (forms): the status a form is opened in.
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
