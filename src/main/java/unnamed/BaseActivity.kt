/*
 * Gives every screen the saved language, ApiClient setup and optional status-bar styling. Titled
 * screens also get the navigation shell. attachBaseContext runs first, then onCreate does the
 * setup and builds the shell, all inside super.onCreate. Subclasses configure themselves through
 * the open getters, where a zero id means none. Drawer and bottom-bar taps route through open,
 * which skips the screen already shown.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.qualatix.R
import com.qualatix.ui.HomeActivity
import com.qualatix.ui.LanguageSelectActivity
import com.qualatix.ui.MainGaliDisawarActivity
import com.qualatix.ui.NoticeBoardActivity
import com.qualatix.ui.PassbookActivity
import com.qualatix.ui.StarlineActivity
import com.qualatix.ui.WalletActivity
import com.qualatix.ui.WinningActivity

/**
 * Base of every screen. Screens that give a title (getTitleResId() != 0) get the shell: toolbar,
 * drawer (navigationView, header with headerBalance) and bottom navigation, with their page going
 * into contentContainer. Other screens set their own content view and contentContainer stays null.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Zero keeps the theme's status bar; a non-zero colour resource also applies useLightStatusBar
     * to the icons.
     */
    open fun getStatusBarColorRes(): Int = 0
    open fun useLightStatusBar(): Boolean = false
    open fun isHeaderEnabled(): Boolean = true
    open fun getHeaderColor(): Int = R.color.primary
    open fun getNavItemId(): Int = 0
    open fun getBottomNavId(): Int = 0
    /**
     * A non-zero string resource both titles the toolbar and turns on the shell; zero means the
     * subclass sets its own layout.
     */
    open fun getTitleResId(): Int = 0

    /** Called when the notice board is picked in the drawer while it is already shown. */
    open fun reloadNotices() {}

    /**
     * Null until buildShell runs, and stays null on screens without a title.
     */
    var contentContainer: ViewGroup? = null
    /**
     * Assigned only in buildShell; reading it on a screen without the shell throws
     * UninitializedPropertyAccessException, as does bottomNav.
     */
    lateinit var navigationView: NavigationView
    private var toolbar: Toolbar? = null
    private lateinit var bottomNav: NavigationBarView

    /**
     * Runs before onCreate, so this screen's strings and resources resolve in the saved language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtils.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every screen creation, before the shell is built and before subclass code after
        // super.onCreate.
        ApiClient.init(this)
        if (getStatusBarColorRes() != 0) {
            window.statusBarColor = ContextCompat.getColor(this, getStatusBarColorRes())
            WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars = useLightStatusBar()
        }
        // The shell is built inside super.onCreate, so a subclass must call super before adding
        // views to contentContainer.
        if (getTitleResId() != 0) buildShell()
    }

    private fun buildShell() {
        setContentView(R.layout.activity_shell)
        val bar: Toolbar = findViewById(R.id.shellToolbar)
        toolbar = bar
        setSupportActionBar(bar)
        supportActionBar?.setTitle(getTitleResId())
        // When the header is disabled, the toolbar keeps the background from its layout.
        if (isHeaderEnabled()) bar.setBackgroundColor(ContextCompat.getColor(this, getHeaderColor()))
        val drawer: DrawerLayout = findViewById(R.id.drawerLayout)
        val toggle = ActionBarDrawerToggle(this, drawer, bar, R.string.nav_open, R.string.nav_close)
        drawer.addDrawerListener(toggle)
        // syncState puts the toggle icon in step with the drawer's current open or closed state.
        toggle.syncState()
        contentContainer = findViewById(R.id.contentContainer)

        navigationView = findViewById(R.id.navigationView)
        // Highlights this screen's drawer entry; zero marks none.
        if (getNavItemId() != 0) navigationView.setCheckedItem(getNavItemId())
        navigationView.setNavigationItemSelectedListener { item ->
            drawer.closeDrawer(Gravity.START)
            onDrawerItem(item.itemId)
            // Returning true shows the tapped entry as selected.
            true
        }

        bottomNav = findViewById(R.id.bottomNavigation)
        // findItem gives null for an id not in the menu, and then nothing is checked.
        if (getBottomNavId() != 0) bottomNav.menu.findItem(getBottomNavId())?.isChecked = true
        bottomNav.setOnItemSelectedListener { item -> onBottomItem(item.itemId) }
    }

    private fun onDrawerItem(id: Int) {
        when (id) {
            R.id.nav_starline -> open(StarlineActivity::class.java)
            R.id.nav_gali_disawar -> open(MainGaliDisawarActivity::class.java)
            R.id.nav_wallet -> open(WalletActivity::class.java)
            // The notice board reloads in place instead of opening a second copy of itself.
            R.id.nav_notice -> if (this is NoticeBoardActivity) reloadNotices() else open(NoticeBoardActivity::class.java)
            R.id.nav_language -> open(LanguageSelectActivity::class.java)
        }
    }

    /**
     * The result tells the bottom bar whether to mark the item selected. Chat opens an outside
     * link, so its tab stays unselected, as do unknown ids.
     */
    private fun onBottomItem(id: Int): Boolean {
        when (id) {
            R.id.bottom_home -> open(HomeActivity::class.java)
            R.id.bottom_chat -> { ChatLauncher.open(this); return false }
            R.id.bottom_wallet -> open(WalletActivity::class.java)
            R.id.bottom_winning -> open(WinningActivity::class.java)
            R.id.bottom_passbook -> open(PassbookActivity::class.java)
            else -> return false
        }
        return true
    }

    /**
     * Tapping the current screen's own entry does nothing; any other screen is started on top of
     * this one.
     */
    private fun open(target: Class<*>) {
        if (target != javaClass) startActivity(Intent(this, target))
    }

    fun shellToolbar(): Toolbar? = toolbar
    /**
     * Throws if no shell was built.
     */
    fun bottomNavigation(): NavigationBarView = bottomNav

    open fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Both default to a short toast but can be overridden separately.
     */
    open fun showMessage(message: String) = showToast(message)
    open fun showSuccessMessage(message: String) = showToast(message)
}
