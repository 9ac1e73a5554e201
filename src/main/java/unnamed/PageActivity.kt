package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.qualatix.R

/**
 * A page inside the BaseActivity shell: the subclass names its layout, title, drawer and bottom
 * items and header colour; the layout is inflated into the shell's content container.
 */
abstract class PageActivity : BaseActivity() {
    abstract fun layoutResId(): Int
    abstract fun titleResId(): Int
    open fun navMenuId(): Int = 0
    open fun bottomNavMenuId(): Int = 0
    open fun colorResId(): Int = R.color.primary
    /** A page with no content of its own names its empty-state title here (0: none). */
    open fun emptyTextResId(): Int = 0

    /**
     * These are final, so a subclass supplies values only through the open methods above.
     */
    final override fun getTitleResId() = titleResId()
    final override fun getNavItemId() = navMenuId()
    final override fun getBottomNavId() = bottomNavMenuId()
    final override fun getHeaderColor() = colorResId()

    /** The inflated page. */
    val contentView: View? get() = contentContainer?.getChildAt(0)
    var actionsContainer: ViewGroup? = null
    lateinit var emptyTransactionsContainer: View
    lateinit var transactionList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a container nothing is inflated and the lateinit views stay unset.
        val container = contentContainer ?: return
        container.removeAllViews()
        // Inflated without attaching, so the container's layout params apply and the page is added
        // exactly once.
        val page = LayoutInflater.from(this).inflate(layoutResId(), container, false)
        container.addView(page)
        actionsContainer = page.findViewById(R.id.actionsContainer)
        // These fields are assigned only when the layout has the view; reading an unset one throws
        // UninitializedPropertyAccessException.
        page.findViewById<View?>(R.id.emptyTransactionsContainer)?.let { emptyTransactionsContainer = it }
        page.findViewById<RecyclerView?>(R.id.transactionList)?.let { transactionList = it }
        applyToolbarStyle()
        // A page with empty text must contain tvBalance, emptyTransactionsContainer and
        // tvEmptyTitle, or this block throws.
        if (emptyTextResId() != 0) {
            page.findViewById<View>(R.id.tvBalance).visibility = View.GONE
            emptyTransactionsContainer.findViewById<TextView>(R.id.tvEmptyTitle).setText(emptyTextResId())
            emptyTransactionsContainer.visibility = View.VISIBLE
        }
    }

    /** The empty-state block (icon, title, subtitle) inside emptyTransactionsContainer. */
    fun emptyStateView(): View = emptyTransactionsContainer.findViewById(R.id.emptyState)

    fun showBalance(balance: String?) {
        // A null balance is shown as "0".
        contentView?.findViewById<TextView?>(R.id.tvBalance)?.text =
            getString(R.string.wallet_balance_fmt, balance ?: "0")
    }

    /**
     * Throws when the shell has no toolbar.
     */
    fun toolbar(): Toolbar = shellToolbar()!!

    fun setStatusBarColor(color: Int) {
        window.statusBarColor = color
    }

    open fun applyToolbarStyle() {}
}
