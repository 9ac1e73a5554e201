package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * An abstract [Function1] specialized for `(Throwable)`.
 */
public abstract class ThrowableCallback extends HandlerNode implements Function1<Throwable, Unit>{
    /**
     * @param throwable Parameter to the callback.
     */
    public abstract void handleError(Throwable throwable);
}
