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
import unnamed.PrefManager
import unnamed.submitBids

/**
 * SP DP TP: single, double and triple pannas are listed one by one, each sent with its own game
 * type (3, 4 or 5), then all are bid with the same points for the chosen session.
 */
class SPDPTPActivity : BaseActivity() {

    /** One listed panna and the game type it is bid as. */
    data class BidItem(val type: Int, val number: String)

    lateinit var prefManager: PrefManager
    lateinit var sessions: SessionToggle
    lateinit var etPana: EditText
    lateinit var etPoints: EditText
    lateinit var btnSubmit: Button
    lateinit var tvTotal: TextView
    lateinit var bidsAdapter: BidRowsAdapter<BidItem>

    val bidItems = mutableListOf<BidItem>()
    var gameName = ""
    var session = "Open"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pana_bulk)
        prefManager = PrefManager(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"

        sessions = SessionToggle(this, findViewById(R.id.btnOpenSession), findViewById(R.id.btnCloseSession))
        session = sessions.firstSession ?: run {
            showToast(getString(R.string.bet2_betting_closed))
            finish()
            return
        }
        sessions.wire(session) { session = it }

        findViewById<TextView>(R.id.tvTitle).text = "$gameName - ${intent.getStringExtra("game_type") ?: "SP DP TP"}"
        etPana = findViewById(R.id.etPana)
        etPoints = findViewById(R.id.etPoints)
        btnSubmit = findViewById(R.id.btnSubmit)
        tvTotal = findViewById(R.id.tvTotal)
        bidsAdapter = BidRowsAdapter(bidItems) { "${typeLabel(it.type)}   ${it.number}" }
        val rvBids = findViewById<RecyclerView>(R.id.rvBids)
        rvBids.layoutManager = LinearLayoutManager(this)
        rvBids.adapter = bidsAdapter

        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            val pana = etPana.text.toString().trim()
            val type = when (pana) {
                in PannaActivity.singlePannas -> 3
                in PannaActivity.doublePannas -> 4
                in PannaActivity.triplePannas -> 5
                else -> {
                    showToast(getString(R.string.bet2_enter_pana))
                    return@setOnClickListener
                }
            }
            bidItems.add(BidItem(type, pana))
            bidsAdapter.notifyItemInserted(bidItems.size - 1)
            etPana.text.clear()
            tvTotal.text = getString(R.string.bet2_count_fmt, bidItems.size)
        }
        btnSubmit.setOnClickListener { submit() }
    }

    private fun typeLabel(type: Int) = when (type) {
        3 -> "SP"
        4 -> "DP"
        else -> "TP"
    }

    private fun submit() {
        if (bidItems.isEmpty()) {
            showToast(getString(R.string.bet2_add_bid_first))
            return
        }
        val points = etPoints.text.toString().trim().toIntOrNull()
        if (points == null || points <= 0) {
            showToast(getString(R.string.bet_please_enter_valid_points))
            return
        }
        if (!sessions.allows(session)) return
        val mobile = prefManager.getMobile()?.trim() ?: return
        btnSubmit.isEnabled = false
        btnSubmit.text = getString(R.string.bet2_submitting)
        // The balance has to cover one bid; each further one is checked by the server.
        lifecycleScope.launch { submitBids(mobile, points, points) }
    }

    fun processBidResponse(response: ApiResponse<*>): Pair<Boolean, String?> = placeBidStatus(response)

    /** Some bids were refused: the list stays for another try with other points. */
    fun onBidsFailed() {
        etPoints.requestFocus()
    }
}
