/*
 * Multi-digit bid screen built around a 0–9 grid. onCreate creates the session toggle and builds
 * ten digit cells, then wires the open-session and Add buttons to BulkActivityClickListener
 * (actions 0 and 1) and the close-session button inline. Finally it fetches the balance and then
 * the used digits. The shared state is selectedDigits, selectedSession, bids and the two
 * used-digit lists. refreshDigits turns this state into each cell's selected and activated flags,
 * and updateUi refreshes the grid, the list visibility and the total together.
 */
package com.qualatix.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualatix.R
import kotlinx.coroutines.launch
import unnamed.ApiResponse
import unnamed.BaseActivity
import unnamed.SingleDigitBulkBid
import unnamed.BulkActivityClickListener
import unnamed.PrefManager
import unnamed.fetchBalance
import unnamed.fetchUsedDigitsFromServer
import unnamed.sessionLabel
import unnamed.submitBids

/**
 * Single Digit Bulk (gtype 1): pick digits on the grid, one points value makes one bid per digit
 * for the chosen session. Digits already bid on in this game are marked (activated) on the grid.
 */
class SingleDigitBulkActivity : BaseActivity() {

    lateinit var prefManager: PrefManager
    lateinit var sessions: SessionToggle

    lateinit var etPoints: EditText
    lateinit var tvBalance: TextView
    lateinit var tvTotal: TextView
    lateinit var btnSubmit: Button
    lateinit var rvBids: RecyclerView
    lateinit var bidsAdapter: BidRowsAdapter<SingleDigitBulkBid>
    /**
     * The index equals the digit, because cells are added in order 0..9. refreshDigits relies on
     * this.
     */
    private val digitCells = mutableListOf<TextView>()

    @JvmField val bids = mutableListOf<SingleDigitBulkBid>()
    /**
     * Keeps the order in which digits were picked and holds each digit at most once.
     */
    @JvmField val selectedDigits = LinkedHashSet<Int>()
    @JvmField var selectedSession = "Open"
    /**
     * Both values are copied from SessionToggle once, at creation, and are not updated afterwards.
     */
    @JvmField var openSessionAvailable = true
    @JvmField var openTime = ""

    var gameName = ""
    /**
     * Holds the gtype extra as an Int, defaulting to 1.
     */
    var gameType = 1
    var balance = 0.0

    // Digits this user already bid on in this game, per session (FetchUsedDigitsCoroutine.kt).
    var usedOpenDigits: List<String> = emptyList()
    /**
     * Entries are compared with digit.toString(), so they must be plain strings such as "5".
     */
    var usedCloseDigits: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_digit_bulk)
        prefManager = PrefManager(this)

        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", 1)
        val btnOpenSession = findViewById<TextView>(R.id.btnOpenSession)
        sessions = SessionToggle(this, btnOpenSession, findViewById(R.id.btnCloseSession))
        openSessionAvailable = sessions.openAvailable
        openTime = sessions.openTime
        // With no available session, onCreate stops here. Nothing below is bound, and no fetch
        // runs.
        selectedSession = sessions.firstOrClose() ?: return

        findViewById<TextView>(R.id.tvTitle).text =
            "$gameName - ${intent.getStringExtra("game_type") ?: "Single Digit Bulk"}"
        etPoints = findViewById(R.id.etPoints)
        tvBalance = findViewById(R.id.tvBalance)
        tvTotal = findViewById(R.id.tvTotal)
        btnSubmit = findViewById(R.id.btnSubmit)
        rvBids = findViewById(R.id.rvBids)
        bidsAdapter = BidRowsAdapter(bids) { "${sessionLabel(this, it.type)}   ${it.digit}   ₹${it.amount}" }
        rvBids.layoutManager = LinearLayoutManager(this)
        rvBids.adapter = bidsAdapter

        val digitGrid = findViewById<LinearLayout>(R.id.digitGrid)
        for (digit in 0..9) {
            val cell = TextView(this)
            cell.text = digit.toString()
            cell.gravity = Gravity.CENTER
            // Padding is in pixels, not dp.
            cell.setPadding(0, 24, 0, 24)
            cell.setBackgroundResource(R.drawable.bet2_digit_bg)
            // A colour state list lets the text colour follow each cell's selected and activated
            // flags.
            cell.setTextColor(ContextCompat.getColorStateList(this, R.color.bet2_digit_text))
            cell.setOnClickListener {
                // remove returns false when the digit is absent, and then it is added, so each tap
                // flips the digit.
                if (!selectedDigits.remove(digit)) selectedDigits.add(digit)
                refreshDigits()
            }
            // Width 0 with weight 1 splits the row into ten equal cells.
            digitGrid.addView(cell, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            digitCells.add(cell)
        }

        btnOpenSession.setOnClickListener(BulkActivityClickListener(this, 0))
        findViewById<View>(R.id.btnCloseSession).setOnClickListener {
            // The close session is taken only if allowed; otherwise the selection and the grid
            // stay unchanged.
            if (isSessionAllowed("Close")) {
                selectedSession = "Close"
                applySession()
                refreshSessionButtons()
            }
        }
        findViewById<View>(R.id.btnAdd).setOnClickListener(BulkActivityClickListener(this, 1))
        btnSubmit.setOnClickListener { submit() }
        refreshSessionButtons()
        updateUi()

        // Without a stored mobile, neither the balance nor the used digits are fetched.
        val mobile = prefManager.getMobile()?.trim() ?: return
        lifecycleScope.launch {
            // Both calls run in one coroutine, so the used-digit fetch starts only after
            // fetchBalance returns.
            fetchBalance(mobile, this@SingleDigitBulkActivity)
            fetchUsedDigitsFromServer(mobile, this@SingleDigitBulkActivity)
        }
    }

    private fun submit() {
        if (!hasBids(bids)) return
        val mobile = startSubmit(prefManager, btnSubmit) ?: return
        lifecycleScope.launch {
            submitBids(mobile, bids.sumOf { it.amount }.toDouble(), this@SingleDigitBulkActivity)
        }
    }

    fun isSessionAllowed(session: String): Boolean = sessions.allows(session)

    fun refreshSessionButtons() = sessions.paint(selectedSession)

    /** The grid shows the used digits of the session now chosen. */
    fun applySession() = refreshDigits()

    fun applyUsedDigits() = refreshDigits()

    fun refreshDigits() {
        // Any session other than "Open" uses the close list.
        val used = if (selectedSession == "Open") usedOpenDigits else usedCloseDigits
        digitCells.forEachIndexed { digit, cell ->
            cell.isSelected = digit in selectedDigits
            // The selected and activated flags are independent, so a digit already used can still
            // be picked.
            cell.isActivated = digit.toString() in used
        }
    }

    fun refreshBids() {
        // The list is hidden entirely while there are no bids.
        rvBids.visibility = if (bids.isEmpty()) View.GONE else View.VISIBLE
    }

    fun refreshTotal() {
        tvTotal.text = getString(R.string.bet2_total_fmt, bids.size, bids.sumOf { it.amount })
    }

    fun refreshPointsInput() {
        // Only the error mark is cleared; the typed points stay.
        etPoints.error = null
    }

    fun updateUi() {
        refreshDigits()
        refreshBids()
        refreshTotal()
    }

    fun parseResponse(activity: SingleDigitBulkActivity, response: ApiResponse<*>): Pair<Boolean, String?> =
        placeBidStatus(response)
}
