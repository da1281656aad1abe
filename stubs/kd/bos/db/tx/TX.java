// Stand-in for the Kingdee Cosmic platform (transactions): transaction demarcation over the in-memory entity store.
package kd.bos.db.tx;

public class TX {

    /** Joins the current transaction, or begins one. */
    public static TXHandle required() {
        return TXHandle.join();
    }

    /** Always begins a transaction of its own (committed or rolled back independently). */
    public static TXHandle requiresNew() {
        return TXHandle.begin(true);
    }

    /** Runs without a transaction: writes are kept whatever the enclosing transaction does. */
    public static TXHandle notSupported(String name) {
        return TXHandle.begin(false);
    }
}
