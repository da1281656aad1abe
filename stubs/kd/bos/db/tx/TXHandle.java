// Stand-in for the Kingdee Cosmic platform (transactions): a transaction handle; rollback undoes the store writes made in it.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<Deque<Scope>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);

    /** A transaction (tx = true) or a suspension of it (tx = false). */
    private static final class Scope {
        final boolean tx;
        boolean rollback;
        final List<Runnable> undo = new ArrayList<>();

        Scope(boolean tx) {
            this.tx = tx;
        }
    }

    private final Scope scope;
    private final boolean owner;
    private boolean closed;

    private TXHandle(Scope scope, boolean owner) {
        this.scope = scope;
        this.owner = owner;
    }

    static TXHandle begin(boolean tx) {
        Scope scope = new Scope(tx);
        SCOPES.get().push(scope);
        return new TXHandle(scope, true);
    }

    static TXHandle join() {
        Scope top = SCOPES.get().peek();
        return top != null && top.tx ? new TXHandle(top, false) : begin(true);
    }

    /** Marks the transaction for rollback (a joined handle marks the whole transaction). */
    public void markRollback() {
        scope.rollback = true;
    }

    /** Ends the handle; the transaction's owner commits, or rolls back when marked. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (!owner) {
            return;
        }
        SCOPES.get().remove(scope);
        if (scope.tx && scope.rollback) {
            for (int i = scope.undo.size() - 1; i >= 0; i--) {
                scope.undo.get(i).run();
            }
        }
    }

    /** Stand-in only: the entity store records how to undo a write, when a transaction is active on this thread. */
    public static void onRollback(Runnable undo) {
        Scope top = SCOPES.get().peek();
        if (top != null && top.tx) {
            top.undo.add(undo);
        }
    }
}
