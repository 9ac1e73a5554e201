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
import unnamed.BidEntry
import unnamed.PrefManager
import unnamed.SettingsManager
import unnamed.sessionLabel
import unnamed.submitBidsJob

/**
 * Single (gtype 3, also Group Pana), Double (4) and Triple (5) Panna bets: a pana of the game's set
 * and points per bid for the chosen session, checked against the bid limits, then submitted one
 * place_bid each as open_panna or close_panna.
 */
class PannaActivity : BaseActivity() {

    companion object {
        /** The 120 single pannas: three different digits. */
        @JvmField val singlePannas: Set<String> = pannas(3)

        /** The 90 double pannas: exactly two equal digits. */
        @JvmField val doublePannas: Set<String> = pannas(2)

        /** The 10 triple pannas: one digit three times. */
        @JvmField val triplePannas: Set<String> = pannas(1)

        // A panna is written with its digits ascending, 0 counting as 10 (so "120", "100", "000").
        private fun pannas(distinctDigits: Int): Set<String> {
            // LinkedHashSet keeps insertion order, so the set iterates in ascending panna order
            // with 0 counting as 10.
            val set = LinkedHashSet<String>()
            // Digits run 1..10 with 10 written as 0. Each loop starts at the previous digit, so
            // every combination appears once, non-decreasing. For example, a=1, b=2, c=10 gives
            // "120".
            for (a in 1..10) for (b in a..10) for (c in b..10) {
                if (setOf(a, b, c).size == distinctDigits) set.add("${a % 10}${b % 10}${c % 10}")
            }
            return set
        }

        fun parseSuccessResponse(activity: PannaActivity, response: ApiResponse<*>): Pair<Boolean, String?> =
            placeBidStatus(response)
    }

    lateinit var prefManager: PrefManager
    lateinit var settingsManager: SettingsManager
    lateinit var sessions: SessionToggle

    lateinit var etPana: EditText
    lateinit var etPoints: EditText
    lateinit var btnSubmit: Button
    lateinit var tvTotal: TextView
    lateinit var bidsAdapter: BidRowsAdapter<BidEntry>

    val bids = mutableListOf<BidEntry>()
    val bidEntries: MutableList<BidEntry> get() = bids

    var gameName = ""
    var gameType = 3

    // The selected session, "Open" or "Close"; each bid takes it as its type.
    var session = "Open"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panna)
        prefManager = PrefManager(this)
        settingsManager = SettingsManager(this)

        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", 3)

        sessions = SessionToggle(this, findViewById(R.id.btnOpenSession), findViewById(R.id.btnCloseSession))
        // When no session is available, onCreate returns here, before any view below is looked up
        // or wired.
        session = sessions.firstOrClose() ?: return
        sessions.wire(session) { session = it }

        findViewById<TextView>(R.id.tvTitle).text = "$gameName - ${intent.getStringExtra("game_type") ?: "Panna"}"
        etPana = findViewById(R.id.etPana)
        etPoints = findViewById(R.id.etPoints)
        btnSubmit = findViewById(R.id.btnSubmit)
        tvTotal = findViewById(R.id.tvTotal)

        bidsAdapter = BidRowsAdapter(bids) { "${sessionLabel(this, it.type)}   ${it.digits}   ₹${it.amount}" }
        val rvBids = findViewById<RecyclerView>(R.id.rvBids)
        rvBids.layoutManager = LinearLayoutManager(this)
        rvBids.adapter = bidsAdapter

        findViewById<Button>(R.id.btnAdd).setOnClickListener { addBid() }
        btnSubmit.setOnClickListener { submit() }
        clearFields()
    }

    private fun addBid() {
        val pana = etPana.text.toString().trim()
        // Every gtype other than 3 or 4 is checked against the triple pannas, including 5.
        val panas = when (gameType) {
            3 -> singlePannas
            4 -> doublePannas
            else -> triplePannas
        }
        // The pana must match the set's written form exactly. "120" is accepted and "012" is
        // refused.
        if (pana !in panas) {
            showToast(getString(R.string.bet2_enter_pana))
            return
        }
        val points = pointsIn(etPoints) ?: return
        // The session is checked only after the pana and the points pass, and before the bid is
        // added.
        if (!sessions.allows(session)) return
        lifecycleScope.launch { addPannaBid(points, pana) }
    }

    private fun submit() {
        if (!hasBids(bids)) return
        val mobile = startSubmit(prefManager, btnSubmit) ?: return
        lifecycleScope.launch {
            // The amount sent is the sum of every listed bid's points, as a Double.
            submitBidsJob(mobile, bids.sumOf { it.amount }.toDouble(), this@PannaActivity)
        }
    }

    /** After an add: the inputs are ready for the next bid and the total is current. */
    fun clearFields() {
        etPana.requestFocus()
        // The count and total always cover the whole list, so they stay current after each add.
        tvTotal.text = getString(R.string.bet2_total_fmt, bids.size, bids.sumOf { it.amount })
    }
}
