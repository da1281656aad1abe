// Stand-in for the Kingdee Cosmic platform (data entity): a multi-language text.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();

    void setLocaleValue(String value);

    boolean isEmpty();
}
