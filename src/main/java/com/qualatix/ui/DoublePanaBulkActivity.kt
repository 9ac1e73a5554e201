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
 * Double Panna Bulk (gtype 4): double pannas are listed one by one, then all are bid with the same
 * points for the chosen session.
 */
class DoublePanaBulkActivity : BaseActivity() {

    companion object {
        fun parseResponse(activity: DoublePanaBulkActivity, response: ApiResponse<*>): Pair<Boolean, String?> =
            placeBidStatus(response)
    }

    lateinit var prefManager: PrefManager
    lateinit var sessions: SessionToggle
    lateinit var etPana: EditText
    lateinit var etPoints: EditText
    lateinit var btnSubmit: Button
    lateinit var tvTotal: TextView
    lateinit var bidsAdapter: BidRowsAdapter<String>

    val bids = mutableListOf<String>()
    var gameName = ""
    var gameType = 4
    var session = "Open"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pana_bulk)
        prefManager = PrefManager(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", 4)

        sessions = SessionToggle(this, findViewById(R.id.btnOpenSession), findViewById(R.id.btnCloseSession))
        session = sessions.firstSession ?: run {
            showToast(getString(R.string.bet2_betting_closed))
            finish()
            return
        }
        sessions.wire(session) { session = it }

        findViewById<TextView>(R.id.tvTitle).text = "$gameName - ${intent.getStringExtra("game_type") ?: "Double Panna Bulk"}"
        etPana = findViewById(R.id.etPana)
        etPoints = findViewById(R.id.etPoints)
        btnSubmit = findViewById(R.id.btnSubmit)
        tvTotal = findViewById(R.id.tvTotal)
        bidsAdapter = BidRowsAdapter(bids) { it }
        val rvBids = findViewById<RecyclerView>(R.id.rvBids)
        rvBids.layoutManager = LinearLayoutManager(this)
        rvBids.adapter = bidsAdapter

        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            val pana = etPana.text.toString().trim()
            if (pana !in PannaActivity.doublePannas) {
                showToast(getString(R.string.bet2_enter_pana))
                return@setOnClickListener
            }
            bids.add(pana)
            bidsAdapter.notifyItemInserted(bids.size - 1)
            etPana.text.clear()
            tvTotal.text = getString(R.string.bet2_count_fmt, bids.size)
        }
        btnSubmit.setOnClickListener { submit() }
    }

    private fun submit() {
        if (bids.isEmpty()) {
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
        lifecycleScope.launch { submitBids(mobile, bids.size * points, this@DoublePanaBulkActivity, points) }
    }
}
