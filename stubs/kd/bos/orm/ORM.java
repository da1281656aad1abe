// Stand-in for the Kingdee Cosmic platform (ORM): entry point; ids come from the in-memory store's single sequence.
package kd.bos.orm;

public interface ORM {

    static ORM create() {
        return entityNumber -> EntityStore.nextId();
    }

    long genLongId(String entityNumber);
}
