package com.qualatix.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualatix.R
import java.time.LocalTime
import java.util.Locale
import unnamed.ApiResponse
import unnamed.BaseActivity
import unnamed.SessionColors
import unnamed.ThemeColors
import unnamed.TimePatternFormats

// Pieces shared by the Single Digit, Single Digit Bulk, Panna, pana bulk and SP DP TP screens.

/**
 * The Open/Close session buttons of a bet screen. Open takes bids until open_time, except on
 * close-session-only games and Gali's Right Digit (force_close_session_only); Close takes bids
 * until close_time, except on Gali's Left Digit (force_open_session_only). An empty or unreadable
 * time sets no limit.
 */
class SessionToggle(
    private val activity: BaseActivity,
    private val btnOpen: TextView,
    private val btnClose: TextView
) {
    val openTime: String = activity.intent.getStringExtra("open_time") ?: ""
    val closeTime: String = activity.intent.getStringExtra("close_time") ?: ""
    val openAvailable = !activity.intent.getBooleanExtra("close_session_only", false) &&
        !activity.intent.getBooleanExtra("force_close_session_only", false) && isBefore(openTime)
    val closeAvailable = !activity.intent.getBooleanExtra("force_open_session_only", false) && isBefore(closeTime)

    /** The session shown first: Open while it plays, else Close; null when both are over. */
    val firstSession: String? = if (openAvailable) "Open" else if (closeAvailable) "Close" else null

    /** Whether [session] still takes bids; when it does not, a toast says so. */
    fun allows(session: String): Boolean {
        val open = session == "Open"
        if (open && openAvailable && isBefore(openTime)) return true
        if (!open && closeAvailable && isBefore(closeTime)) return true
        activity.showToast(
            if (open) activity.getString(R.string.session_open_closed_exclaim_fmt, openTime)
            else activity.getString(R.string.session_close_closed_exclaim_fmt, closeTime)
        )
        return false
    }

    /** A tap on a session that still plays selects it and hands it to [onSelect]. */
    fun wire(current: String, onSelect: (String) -> Unit) {
        btnOpen.setOnClickListener { if (allows("Open")) { paint("Open"); onSelect("Open") } }
        btnClose.setOnClickListener { if (allows("Close")) { paint("Close"); onSelect("Close") } }
        paint(current)
    }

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

/**
 * Reads a place_bid reply: a failed call gives false with "Failed: " and the error; otherwise the
 * reply's "success" (true when absent) and "message".
 */
internal fun placeBidStatus(response: ApiResponse<*>): Pair<Boolean, String?> {
    if (!response.isSuccess) return Pair(false, "Failed: " + response.error.message)
    val map = response.data as? Map<*, *>
    return Pair(map?.get("success") as? Boolean ?: true, map?.get("message") as? String)
}
