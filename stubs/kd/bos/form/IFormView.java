// Stand-in for the Kingdee Cosmic platform (forms): a form view (client page); StandInFormView keeps what it is asked to show.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    String getPageId();

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showForm(FormShowParameter parameter);
}
