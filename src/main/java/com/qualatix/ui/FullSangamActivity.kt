/*
 * Collects Full Sangam bids, each an open and close panna of three characters plus a positive
 * points value, into an in-memory list shown in a RecyclerView, then submits them after
 * confirmation. Adding through the input fields and deleting through the adapter's callback both
 * change the shared `bids` list, rebind the adapter, and call updateTotals. That method compares
 * the total with the last fetched balance. Submitting needs a non-empty list, a check that the
 * current time is still before the open time, and a total no higher than the balance; a dialog
 * then starts submitBids on an IO coroutine. onCreate starts a countdown to the open time and then
 * loads the balance asynchronously.
 */
package com.qualatix.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.qualatix.R

import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalTime
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

import unnamed.ApiClient
import unnamed.ApiResponse
import unnamed.BaseActivity
import unnamed.InfoType
import unnamed.ResourceColors
import unnamed.SessionTimer
import unnamed.ThemeColors
import unnamed.TimeFormats
import unnamed.setupInfoButton

class FullSangamActivity : BaseActivity() {

    private lateinit var backButton: ImageView
    private lateinit var gameNameView: TextView
    private lateinit var marketNameView: TextView
    internal lateinit var timerView: TextView
    private lateinit var dateView: TextView
    private lateinit var openPannaInput: EditText
    private lateinit var closePannaInput: EditText
    private lateinit var pointsInput: EditText
    private lateinit var addButton: Button
    private lateinit var bidsRecycler: RecyclerView
    private lateinit var emptyBidsView: TextView
    private lateinit var totalBidsView: TextView
    private lateinit var totalPointsView: TextView
    private lateinit var balanceView: TextView
    internal lateinit var submitButton: Button

    internal lateinit var bidsAdapter: BidsAdapter
    /**
     * The adapter is given this same list object, so adds and removes here show up once
     * notifyDataSetChanged is called.
     */
    internal val bids = ArrayList<FullSangamBid>()

    private var gameType: String = ""
    internal var gameName: String = ""
    /**
     * Raw text from the intent, upper-cased before parsing with the English formatter; an empty or
     * unparsable value makes isSessionOpen return false.
     */
    private var openTime: String = ""
    private var timer: CountDownTimer? = null
    /**
     * Stays 0 until fetchBalance succeeds, so before then any positive total fails the submit
     * check and is coloured as over the limit.
     */
    private var balance: Int = 0

    /**
     * The pannas are stored as the trimmed text as typed; only their length is validated, so a
     * value such as "012" keeps its leading zero.
     */
    data class FullSangamBid(
        val openPanna: String,
        val closePanna: String,
        val points: Int
    )

    companion object {
        private const val DEFAULT = 0
    }

    /**
     * Parse API response and return Pair(isSuccess, message).
     * isSuccess defaults to true when API returns success without explicit "success" key.
     */
    fun parseResult(response: ApiResponse<*>): Pair<Boolean, String?> {
        // A non-2xx response yields failure, with the HTTP status message in the text.
        if (!response.isSuccessful) {
            return Pair(false, "Failed: ${response.message()}")
        }
        val data = response.body() as? Map<*, *>
        // A missing "success" key counts as success. For example, a body of {"message":"ok"} gives
        // (true, "ok"), and a body that is not a Map gives (true, null).
        val isSuccess = data?.get("success") as? Boolean ?: true
        val message = data?.get("message") as? String
        return Pair(isSuccess, message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_sangam)

        intent.getIntExtra("game_id", 0)
        gameType = intent.getStringExtra("game_type") ?: "Full Sangam"
        gameName = intent.getStringExtra("game_name") ?: "Market"
        openTime = intent.getStringExtra("open_time") ?: ""
        intent.getStringExtra("close_time")

        backButton = findViewById(R.id.btnBack)
        gameNameView = findViewById(R.id.tvGameName)
        marketNameView = findViewById(R.id.tvMarketName)
        timerView = findViewById(R.id.tvTimer)
        dateView = findViewById(R.id.tvDate)
        openPannaInput = findViewById(R.id.etOpenPanna)
        closePannaInput = findViewById(R.id.etClosePanna)
        pointsInput = findViewById(R.id.etPoints)
        addButton = findViewById(R.id.btnAdd)
        bidsRecycler = findViewById(R.id.rvBids)
        emptyBidsView = findViewById(R.id.tvEmptyBids)
        totalBidsView = findViewById(R.id.tvTotalBids)
        totalPointsView = findViewById(R.id.tvTotalPoints)
        balanceView = findViewById(R.id.tvBalance)
        submitButton = findViewById(R.id.btnSubmit)

        gameNameView.text = gameType
        marketNameView.text = gameName

        // Shows today's date as day, abbreviated month name and four-digit year, with month names
        // in the device locale.
        val df = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        dateView.text = df.format(Date())

        setupInfoButton(this, R.id.btnInfoPoints, InfoType.POINTS)
        setupInfoButton(this, R.id.btnInfoOpenPanna, InfoType.PANA)
        setupInfoButton(this, R.id.btnInfoClosePanna, InfoType.PANA)

        backButton.setOnClickListener { finish() }

        // Removes by the adapter position captured at click time, rebinds every row, and
        // recomputes totals and empty-state visibility.
        bidsAdapter = BidsAdapter(bids) { position ->
            bids.removeAt(position)
            bidsAdapter.notifyDataSetChanged()
            updateTotals()
            Toast.makeText(this, "Bid removed", Toast.LENGTH_SHORT).show()
        }
        bidsRecycler.layoutManager = NonScrollingLinearLayoutManager(this)
        bidsRecycler.adapter = bidsAdapter

        addButton.setOnClickListener {
            val openPanna = openPannaInput.text.toString().trim()
            val closePanna = closePannaInput.text.toString().trim()
            val pointsText = pointsInput.text.toString().trim()

            // Only the length after trimming is checked; the characters allowed depend on the
            // input field's configuration.
            if (openPanna.isEmpty() || openPanna.length != 3) {
                Toast.makeText(this, "Enter valid 3-digit Open Panna", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (closePanna.isEmpty() || closePanna.length != 3) {
                Toast.makeText(this, "Enter valid 3-digit Close Panna", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // toIntOrNull gives null for non-numeric text or a value beyond Int range, so "abc",
            // "0" and "-5" are all rejected.
            val points = pointsText.toIntOrNull()
            if (points == null || points <= 0) {
                Toast.makeText(this, "Enter valid points", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The bid is appended first, then the fields are cleared and the totals recomputed, so
            // the next entry starts blank.
            bids.add(FullSangamBid(openPanna, closePanna, points))
            bidsAdapter.notifyDataSetChanged()
            openPannaInput.text?.clear()
            closePannaInput.text?.clear()
            pointsInput.text?.clear()
            updateTotals()
            Toast.makeText(this, "Bid added", Toast.LENGTH_SHORT).show()
        }

        submitButton.setOnClickListener {
            if (bids.isEmpty()) {
                Toast.makeText(this, "No bids to submit", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The session is checked again at submit time because the open time can pass while the
            // screen stays open.
            if (!isSessionOpen()) {
                Toast.makeText(this, "Full Sangam requires Open session. Market is closed for Full Sangam.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Summed as Long, so a large total cannot wrap round to a small one.
            val totalPoints = bids.sumOf { it.points.toLong() }
            // Example: bids of 100 and 250 total 350; with a balance of 300, submission stops
            // here.
            if (totalPoints > balance) {
                Toast.makeText(this, "Insufficient balance. Total points: ₹$totalPoints, Balance: ₹$balance", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The total is at most the Int balance at this point, so converting it to Int cannot
            // truncate.
            showSubmitConfirmation(gameType, gameName, bids, totalPoints.toInt(), balance)
        }

        // If the open time has already passed, or cannot be parsed, when the screen opens, the
        // user is told and the activity finishes.
        if (!isSessionOpen()) {
            Toast.makeText(this, "Full Sangam requires Open session. Market is closed for Full Sangam.", Toast.LENGTH_LONG).show()
            finish()
        }

        // Any earlier countdown is cancelled so that only one timer updates timerView.
        timer?.cancel()
        try {
            val formatter = TimeFormats.forLocale(Locale.ENGLISH)
            val now = LocalTime.now()
            // The time left is the open time minus now. For example, now 10:00 and open 11:30
            // gives 1h30m, which is 5,400,000 ms for SessionTimer.
            val remaining = Duration.between(now, LocalTime.parse(openTime.uppercase(), formatter))
            if (remaining.isNegative) {
                timerView.text = "00:00:00"
                timerView.setTextColor(ContextCompat.getColor(this, R.color.error))
            } else {
                timer = SessionTimer(remaining.toMillis(), this).start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse failure shows zeros without the error colour and starts no timer.
            timerView.text = "00:00:00"
        }

        fetchBalance()
    }

    internal fun fetchBalance() {
        val prefs = getSharedPreferences("radhamatka_prefs", MODE_PRIVATE)
        val mobile = prefs.getString("user_mobile", null)?.trim()

        // With no stored mobile number, no request is made and the balance stays 0.
        if (mobile == null) return

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.getApiService().getBalance(mapOf("mobile" to mobile))
                if (response.isSuccessful) {
                    val data = response.body()
                    if (data != null && data.success) {
                        val balanceStr = data.data?.balance ?: "0"
                        // Commas are removed and the value is parsed as a double, then truncated.
                        // For example, "1,250.75" becomes 1250, and non-numeric text becomes 0.
                        balance = balanceStr.replace(",", "").toDoubleOrNull()?.toInt() ?: 0
                        // View updates are switched to the main thread; updateTotals re-colours
                        // the total against the new balance.
                        withContext(Dispatchers.Main) {
                            balanceView.text = "₹$balance"
                            updateTotals()
                        }
                    }
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /** Asks before placing the bids; on confirm submit is disabled and submitBids places them. */
    private fun showSubmitConfirmation(gameType: String, gameName: String, bids: ArrayList<FullSangamBid>, totalPoints: Int, balance: Int) {
        AlertDialog.Builder(this)
            .setTitle(R.string.bet1_confirm_title)
            .setMessage(getString(R.string.bet1_confirm_message_fmt, gameName, gameType, bids.size, totalPoints, balance))
            .setNegativeButton(R.string.bet1_cancel, null)
            .setPositiveButton(R.string.bet1_confirm) { _, _ ->
                submitButton.isEnabled = false
                // A missing stored mobile number becomes an empty string and is still passed on.
                val mobile = getSharedPreferences("radhamatka_prefs", MODE_PRIVATE).getString("user_mobile", null)?.trim() ?: ""
                // This uses a standalone CoroutineScope, not lifecycleScope, so the submit is not
                // cancelled when the activity is destroyed.
                CoroutineScope(Dispatchers.IO).launch { submitBids(this@FullSangamActivity, mobile) }
            }
            .show()
    }

    internal fun updateTotals() {
        totalBidsView.text = bids.size.toString()
        // The total is summed as Long, like the submit check, and displayed as "₹" plus the
        // number.
        val total = bids.sumOf { it.points.toLong() }
        totalPointsView.text = "₹$total"
        // Uses the default colour while the total is within the balance (equal counts as within)
        // and the over-limit colour otherwise.
        totalPointsView.setTextColor(if (total <= balance) ResourceColors.defaultColor(resources) else ThemeColors.overLimitColor(resources))
        // Exactly one of the empty message and the list is visible at any time.
        emptyBidsView.visibility = if (bids.isEmpty()) View.VISIBLE else View.GONE
        bidsRecycler.visibility = if (bids.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun isSessionOpen(): Boolean {
        return try {
            val currentTime = LocalTime.now()
            val openTimeFormatter = TimeFormats.forLocale(Locale.ENGLISH)
            val openTimeObj = LocalTime.parse(openTime.uppercase(), openTimeFormatter)
            // The session is open only strictly before the open time, so at the exact open minute
            // it already counts as closed.
            currentTime.isBefore(openTimeObj)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any parse failure closes the session, which blocks submission and makes onCreate
            // finish.
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is stopped so it does not keep running after the activity is gone.
        timer?.cancel()
    }

    /**
     * Renders the activity's shared bid list and reports delete taps back by position; it does not
     * change the list itself.
     */
    internal class BidsAdapter(
        private val bids: ArrayList<FullSangamBid>,
        private val onDelete: (Int) -> Unit
    ) : RecyclerView.Adapter<BidsAdapter.BidViewHolder>() {

        class BidViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val openPannaText: TextView = itemView.findViewById(R.id.tvOpenPanna)
            val closePannaText: TextView = itemView.findViewById(R.id.tvClosePanna)
            val pointsText: TextView = itemView.findViewById(R.id.tvPoints)
            val deleteButton: ImageView = itemView.findViewById(R.id.ivDelete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_full_sangam_bid, parent, false)
            return BidViewHolder(view)
        }

        override fun onBindViewHolder(holder: BidViewHolder, position: Int) {
            val bid = bids[position]
            holder.openPannaText.text = bid.openPanna
            holder.closePannaText.text = bid.closePanna
            holder.pointsText.text = bid.points.toString()
            // adapterPosition is read when the icon is tapped, not when the row is bound, so the
            // index stays right after earlier rows are removed.
            holder.deleteButton.setOnClickListener { onDelete(holder.adapterPosition) }
        }

        /**
         * The item count reads the live list size, so it always matches `bids` after a notify
         * call.
         */
        override fun getItemCount(): Int = bids.size
    }
}
