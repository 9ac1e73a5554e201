package unnamed;

/**
 * Stands in for kotlinx-coroutines' internal CompletionHandlerBase (a lock-free list node), the base
 * of ThrowableCallback.
 */
public abstract class HandlerNode {
}
