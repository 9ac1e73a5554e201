package com.qualatix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualatix.R
import java.time.LocalTime
import java.util.Locale
import kotlinx.coroutines.launch
import unnamed.ApiResponse
import unnamed.BaseActivity
import unnamed.PrefManager
import unnamed.SessionColors
import unnamed.ThemeColors
import unnamed.TimePatternFormats

// Pieces shared by the Single Digit, Single Digit Bulk, Panna, pana bulk and SP DP TP screens.

/**
 * The Open/Close session buttons of a bet screen. Open takes bids until open_time, except on
 * close-session-only games and Gali's Right Digit (force_close_session_only); Close takes bids
 * until close_time, except on Gali's Left Digit (force_open_session_only), whose Open side plays
 * until close_time, as Gali's Jodi does. An empty or unreadable time sets no limit.
 */
class SessionToggle(
    private val activity: BaseActivity,
    private val btnOpen: TextView,
    private val btnClose: TextView
) {
    val openTime: String = activity.intent.getStringExtra("open_time") ?: ""
    val closeTime: String = activity.intent.getStringExtra("close_time") ?: ""
    /**
     * On Gali's Left Digit the Open side plays until close time, so its deadline becomes
     * closeTime.
     */
    private val openUntil = if (activity.intent.getBooleanExtra("force_open_session_only", false)) closeTime else openTime
    val openAvailable = !activity.intent.getBooleanExtra("close_session_only", false) &&
        !activity.intent.getBooleanExtra("force_close_session_only", false) && isBefore(openUntil)
    val closeAvailable = !activity.intent.getBooleanExtra("force_open_session_only", false) && isBefore(closeTime)

    /** The session shown first: Open while it plays, else Close; null when both are over. */
    val firstSession: String? = if (openAvailable) "Open" else if (closeAvailable) "Close" else null

    /** [firstSession]; when both are over, a toast says so and the screen closes. */
    fun firstOrClose(): String? = firstSession ?: run {
        activity.showToast(activity.getString(R.string.bet2_betting_closed))
        activity.finish()
        null
    }

    /** Whether [session] still takes bids; when it does not, a toast says so. */
    fun allows(session: String): Boolean {
        val open = session == "Open"
        // Availability was fixed when the screen opened, so the clock is checked again. A session
        // that ended since then is refused.
        if (open && openAvailable && isBefore(openUntil)) return true
        if (!open && closeAvailable && isBefore(closeTime)) return true
        activity.showToast(
            if (open) activity.getString(R.string.session_open_closed_exclaim_fmt, openUntil)
            else activity.getString(R.string.session_close_closed_exclaim_fmt, closeTime)
        )
        return false
    }

    /** A tap on a session that still plays selects it and hands it to [onSelect]. */
    fun wire(current: String, onSelect: (String) -> Unit) {
        // A refused tap leaves the current selection and its colours as they were.
        btnOpen.setOnClickListener { if (allows("Open")) { paint("Open"); onSelect("Open") } }
        btnClose.setOnClickListener { if (allows("Close")) { paint("Close"); onSelect("Close") } }
        paint(current)
    }

    /**
     * Any session other than "Open" paints Close as the selected one.
     */
    fun paint(session: String) {
        val selected = if (session == "Open") btnOpen else btnClose
        val other = if (session == "Open") btnClose else btnOpen
        selected.isSelected = true
        selected.setBackgroundResource(R.drawable.session_btn_selected)
        selected.setTextColor(SessionColors.selectedColor(activity.resources))
        other.isSelected = false
        other.setBackgroundResource(R.drawable.session_btn_unselected)
        other.setTextColor(ThemeColors.unselectedColor(activity.resources))
    }

    /**
     * A time that fails to parse, including an empty one, counts as not yet passed, so that
     * session stays open. Upper-casing with the English locale gives the same text whatever the
     * device language is. The device clock is compared in its default time zone.
     */
    private fun isBefore(time: String): Boolean = try {
        LocalTime.now().isBefore(
            LocalTime.parse(time.uppercase(Locale.ENGLISH), TimePatternFormats.timeFormatter(Locale.ENGLISH))
        )
    } catch (e: Exception) {
        true
    }
}

/** The list of added bids: one text row per bid. */
class BidRowsAdapter<T>(
    private val rows: List<T>,
    private val label: (T) -> String
) : RecyclerView.Adapter<BidRowsAdapter.RowHolder>() {

    class RowHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_bet2_bid, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.text.text = label(rows[position])
    }

    override fun getItemCount() = rows.size
}

/** The points typed in [field]; null, after a toast, when they are not a positive number. */
internal fun BaseActivity.pointsIn(field: EditText): Int? =
    field.text.toString().trim().toIntOrNull()?.takeIf { it > 0 } ?: run {
        showToast(getString(R.string.bet_please_enter_valid_points))
        null
    }

/** False, after a toast, when no bid has been added yet. */
internal fun BaseActivity.hasBids(bids: List<*>): Boolean {
    if (bids.isEmpty()) showToast(getString(R.string.bet2_add_bid_first))
    return bids.isNotEmpty()
}

/** The user's mobile, with [btnSubmit] disabled and showing "Submitting"; null without a user. */
internal fun BaseActivity.startSubmit(prefManager: PrefManager, btnSubmit: Button): String? {
    // Without a user the button is left as it was and null is returned.
    val mobile = prefManager.getMobile()?.trim() ?: return null
    btnSubmit.isEnabled = false
    btnSubmit.text = getString(R.string.bet2_submitting)
    return mobile
}

/**
 * Reads a place_bid reply: a failed call gives false with "Failed: " and the error; otherwise the
 * reply's "success" (true when absent) and "message".
 */
internal fun placeBidStatus(response: ApiResponse<*>): Pair<Boolean, String?> {
    if (!response.isSuccess) return Pair(false, "Failed: " + response.error.message)
    val map = response.data as? Map<*, *>
    // A reply that is not a map, or has no "success", counts as placed. Only an explicit false
    // fails.
    return Pair(map?.get("success") as? Boolean ?: true, map?.get("message") as? String)
}

/**
 * The pana bulk and SP DP TP screens: pannas are listed one by one, then all are bid with the same
 * points for the chosen session. [defaultTitle] follows the game name when no game_type is given.
 */
abstract class PanaListActivity<T>(private val defaultTitle: String) : BaseActivity() {

    lateinit var prefManager: PrefManager
    lateinit var sessions: SessionToggle
    lateinit var etPana: EditText
    lateinit var etPoints: EditText
    lateinit var btnSubmit: Button
    lateinit var tvTotal: TextView
    lateinit var bidsAdapter: BidRowsAdapter<T>

    val items = mutableListOf<T>()
    var gameName = ""
    var session = "Open"

    /** The list entry for [pana], or null when this screen does not take it. */
    abstract fun itemFor(pana: String): T?

    open fun label(item: T): String = item.toString()

    /** Places the listed bids, [points] each. */
    abstract suspend fun send(mobile: String, points: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pana_bulk)
        prefManager = PrefManager(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"

        sessions = SessionToggle(this, findViewById(R.id.btnOpenSession), findViewById(R.id.btnCloseSession))
        // When both sessions are over the screen is already finishing, so the rest of setup is
        // skipped.
        session = sessions.firstOrClose() ?: return
        sessions.wire(session) { session = it }

        findViewById<TextView>(R.id.tvTitle).text = "$gameName - ${intent.getStringExtra("game_type") ?: defaultTitle}"
        etPana = findViewById(R.id.etPana)
        etPoints = findViewById(R.id.etPoints)
        btnSubmit = findViewById(R.id.btnSubmit)
        tvTotal = findViewById(R.id.tvTotal)
        bidsAdapter = BidRowsAdapter(items) { label(it) }
        val rvBids = findViewById<RecyclerView>(R.id.rvBids)
        rvBids.layoutManager = LinearLayoutManager(this)
        rvBids.adapter = bidsAdapter

        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            // Only pannas this screen takes are listed. The same panna may be added more than
            // once.
            val item = itemFor(etPana.text.toString().trim()) ?: run {
                showToast(getString(R.string.bet2_enter_pana))
                return@setOnClickListener
            }
            items.add(item)
            bidsAdapter.notifyItemInserted(items.size - 1)
            etPana.text.clear()
            tvTotal.text = getString(R.string.bet2_count_fmt, items.size)
        }
        btnSubmit.setOnClickListener { submit() }
    }

    private fun submit() {
        // Each toast names the first problem found. The session is checked last because its
        // deadline may have passed since it was chosen.
        if (!hasBids(items)) return
        val points = pointsIn(etPoints) ?: return
        if (!sessions.allows(session)) return
        // The button is disabled before sending, so a second tap cannot submit the list twice.
        val mobile = startSubmit(prefManager, btnSubmit) ?: return
        lifecycleScope.launch { send(mobile, points) }
    }

    /** A bid was refused: the [placed] ones before it leave the list, the rest stay for another try. */
    fun onSubmitFailed(placed: Int) {
        // placed must lie between 0 and the list size. Example: with 5 listed and placed = 2, the
        // first two are dropped and three stay.
        items.subList(0, placed).clear()
        bidsAdapter.notifyDataSetChanged()
        tvTotal.text = getString(R.string.bet2_count_fmt, items.size)
        etPoints.requestFocus()
    }
}
