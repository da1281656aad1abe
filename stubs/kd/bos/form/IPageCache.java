// Stand-in for the Kingdee Cosmic platform (forms): per-page string cache.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    /** A null value removes the key. */
    void put(String key, String value);
}
