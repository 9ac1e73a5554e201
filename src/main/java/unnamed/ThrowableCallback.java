package unnamed;

import kotlin.Unit;

/**
 * An abstract [StringCallback] specialized for `(Throwable)`.
 */
public abstract class ThrowableCallback extends HandlerNode implements StringCallback<Throwable, Unit>{
    /**
     * @param throwable Parameter to the callback.
     */
    public abstract void handleError(Throwable throwable);
}
