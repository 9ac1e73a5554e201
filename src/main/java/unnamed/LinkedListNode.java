/*
 * Abstract, self-typed base for linked-list nodes holding volatile next and previous references,
 * with atomic field updaters built for both fields.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class LinkedListNode<N extends LinkedListNode<N>> {

    private volatile Object _next;
    private volatile Object _prev;

    static {
        AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "_next");
        AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "_prev");
    }
}
