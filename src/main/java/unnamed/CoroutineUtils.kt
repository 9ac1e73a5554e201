@file:JvmName("CoroutineUtils")

package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import com.qualatix.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A suspend body that Java code can hand to launch (FetchBalanceCoroutine and its kin). */
fun interface SuspendBlock {
    /**
     * This is called from a coroutine, so it may suspend.
     */
    suspend fun run()
}

/** Java's form of scope.launch(context) { block.run() }; mask is the decompiled default-argument mask. */
@JvmName("launch")
fun launchBlock(scope: CoroutineScope, ctx: CoroutineContext?, block: SuspendBlock, mask: Int): Job =
    scope.launch(ctx ?: EmptyCoroutineContext) { block.run() }

/**
 * This is named listOf for Java callers. It returns a read-only list of the arguments in order.
 */
@JvmName("listOf")
fun <T> listOfItems(vararg items: T): List<T> = listOf(*items)

/** The kinds of help text an info (i) button shows. */
enum class InfoKind { POINTS, JODI, DIGIT, PANA, MOTOR }

/**
 * This alias lets code using InfoType get the same enum.
 */
typealias InfoType = InfoKind

/** Wires the info button id of this screen to the help popup for kind. */
fun Activity.setupInfoButton(@IdRes id: Int, kind: InfoKind) {
    // A view id not on this screen is skipped without error.
    findViewById<View?>(id)?.setOnClickListener { v -> showInfoPopup(v.context, kind) }
}

/**
 * This is the plain static form for Java callers.
 */
@JvmName("setupInfoButtonFor")
fun setupInfoButton(activity: Activity, @IdRes id: Int, kind: InfoKind) = activity.setupInfoButton(id, kind)

/** The help dialog: a title, the kind's text and an OK button. */
fun showInfoPopup(context: Context, kind: InfoKind) {
    // This when is exhaustive, so a new InfoKind needs its text here or the code will not compile.
    val text = when (kind) {
        InfoKind.POINTS -> R.string.info_points
        InfoKind.JODI -> R.string.info_jodi
        InfoKind.DIGIT -> R.string.info_digit
        InfoKind.PANA -> R.string.info_pana
        InfoKind.MOTOR -> R.string.info_motor
    }
    // A null listener on the button just dismisses the dialog.
    AlertDialog.Builder(context)
        .setTitle(R.string.info_title)
        .setMessage(text)
        .setPositiveButton(R.string.info_ok, null)
        .show()
}

/** "Open"/"Close" (either case) as the screen shows it. */
fun sessionLabel(ctx: Context, session: String): String =
    if (session.equals("close", ignoreCase = true)) ctx.getString(R.string.session_close)
    else ctx.getString(R.string.session_open)

/**
 * The amount gets no number formatting: "500" gives "₹ 500".
 */
fun formatCurrency(amount: String): String = "₹ $amount"
