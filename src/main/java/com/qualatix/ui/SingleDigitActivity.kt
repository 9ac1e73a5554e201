/*
 * Single-digit bid entry screen. onCreate reads the game extras, sets up SessionToggle and binds
 * the inputs, the bid list and the Add/Submit buttons. addBid validates the digit, the points and
 * the session, then hands the add to addSingleDigitBid on lifecycleScope. submit needs at least
 * one bid and a mobile from startSubmit, then sends the total with submitBidsCoroutine.
 * clearFields refreshes focus and the total after an add, and toStatusPair wraps placeBidStatus
 * for response handling.
 */
package com.qualatix.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualatix.R
import kotlinx.coroutines.launch
import unnamed.ApiResponse
import unnamed.BaseActivity
import unnamed.DigitBid
import unnamed.PrefManager
import unnamed.SettingsManager
import unnamed.sessionLabel
import unnamed.submitBidsCoroutine

/**
 * Single Digit bets (gtype 1; Gali's Left/Right Digit): a digit and points per bid for the chosen
 * session, checked against the bid limits, then submitted one place_bid each.
 */
class SingleDigitActivity : BaseActivity() {

    lateinit var prefManager: PrefManager
    lateinit var settingsManager: SettingsManager
    lateinit var sessions: SessionToggle

    lateinit var etDigit: EditText
    lateinit var etPoints: EditText
    lateinit var btnSubmit: Button
    lateinit var tvTotal: TextView
    lateinit var bidsAdapter: BidRowsAdapter<DigitBid>

    val bids = mutableListOf<DigitBid>()

    var gameName = ""
    var gameType = ""
    /**
     * Defaults to 1 when the gtype extra is missing; gameType is only the display label.
     */
    var gtype = 1

    // The selected session, "Open" or "Close"; each bid takes it as its type.
    var session = "Open"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_digit)
        prefManager = PrefManager(this)
        settingsManager = SettingsManager(this)

        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getStringExtra("game_type") ?: "Single Digit"
        gtype = intent.getIntExtra("gtype", 1)

        sessions = SessionToggle(this, findViewById(R.id.btnOpenSession), findViewById(R.id.btnCloseSession))
        // When firstOrClose gives null, onCreate returns before any view is found or listener set.
        // The buttons then do nothing and the lateinit views stay unset.
        session = sessions.firstOrClose() ?: return
        // The callback keeps session in step with the toggle buttons.
        sessions.wire(session) { session = it }

        findViewById<TextView>(R.id.tvTitle).text = "$gameName - $gameType"
        etDigit = findViewById(R.id.etDigit)
        etPoints = findViewById(R.id.etPoints)
        btnSubmit = findViewById(R.id.btnSubmit)
        tvTotal = findViewById(R.id.tvTotal)

        // The adapter shares the bids list itself, so rows follow that list. A row shows the
        // session label, the digit and the amount, e.g. "Open   7   ₹10".
        bidsAdapter = BidRowsAdapter(bids) { "${sessionLabel(this, it.type)}   ${it.digit}   ₹${it.amount}" }
        val rvBids = findViewById<RecyclerView>(R.id.rvBids)
        rvBids.layoutManager = LinearLayoutManager(this)
        rvBids.adapter = bidsAdapter

        findViewById<Button>(R.id.btnAdd).setOnClickListener { addBid() }
        btnSubmit.setOnClickListener { submit() }
        clearFields()
    }

    private fun addBid() {
        val digit = etDigit.text.toString().trim()
        // Exactly one character that is a digit: "12" and "a" are both rejected.
        if (digit.length != 1 || !digit[0].isDigit()) {
            showToast(getString(R.string.bet_please_select_digit))
            return
        }
        // A null from pointsIn stops the add.
        val points = pointsIn(etPoints) ?: return
        // The session is checked again on every add, not only when the screen opens.
        if (!sessions.allows(session)) return
        lifecycleScope.launch { addSingleDigitBid(points, digit) }
    }

    private fun submit() {
        if (!hasBids(bids)) return
        val mobile = startSubmit(prefManager, btnSubmit) ?: return
        lifecycleScope.launch {
            // The total is the sum of all amounts as a Double, e.g. bids of 10, 20 and 30 give
            // 60.0.
            submitBidsCoroutine(mobile, bids.sumOf { it.amount }.toDouble(), this@SingleDigitActivity)
        }
    }

    /** After an add: the inputs are ready for the next bid and the total is current. */
    fun clearFields() {
        // Only focus moves back; the digit text is not cleared here.
        etDigit.requestFocus()
        // The format gets the bid count and the points sum, e.g. two bids of 10 and 20 give 2 and
        // 30.
        tvTotal.text = getString(R.string.bet2_total_fmt, bids.size, bids.sumOf { it.amount })
    }

    fun toStatusPair(response: ApiResponse<*>): Pair<Boolean, String?> = placeBidStatus(response)
}
