// Stand-in for the Kingdee Cosmic platform (designer metadata): an entity field with its id and key.
package kd.bos.metadata.entity.commonfield;

public abstract class Field<T> {

    private String id;
    private String key;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
