/*
 * Each helper here, whatever its name or holder object, ends in one short Toast made from the
 * given context, with the message passed through unchanged.
 */
package unnamed

import android.content.Context
import android.widget.Toast

/** A short toast with the message. */
object ToastUtils {
    @JvmStatic fun show(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
    @JvmStatic fun showToast(context: Context, message: String?) = show(context, message)
    @JvmStatic fun showMessage(context: Context, message: String?) = show(context, message)
}

object MessageHelper {
    /**
     * Errors get no separate styling; they use the same short toast.
     */
    @JvmStatic fun showError(context: Context, message: String?) = ToastUtils.show(context, message)
}

object Toasty {
    @JvmStatic fun error(context: Context, message: String?) = ToastUtils.show(context, message)
}
