/*
 * Creates Handlers whose messages are asynchronous, so sync barriers on the looper (such as those
 * posted while a frame is pending) do not hold them back. On API 28 and later it calls
 * Handler.createAsync; on older versions it tries the hidden Handler constructor that takes an
 * async flag, and falls back to a plain Handler. A coroutine dispatcher for the main looper is
 * built once from such a handler.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

object HandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    // A dispatcher on an async handler on the main looper; null if creating it fails
    private val MAIN_HANDLER_WRAPPER = runCatching {
        createHandler(Looper.getMainLooper()).asCoroutineDispatcher()
    }.getOrNull()

    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        // Reflection errors in this branch are not caught and reach the caller.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                // A plain Handler posts synchronous messages, which barriers can delay.
                Handler(looper)
            }
        }
    }
}
