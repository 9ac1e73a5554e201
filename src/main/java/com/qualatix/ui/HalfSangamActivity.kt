/*
 * Lets a user build a list of Half Sangam bids in an Open or Close session, checks the running
 * total against a fetched balance, and sends the whole list in one request. onCreate reads the
 * intent extras and wires the views. It closes the screen at once if the Open time cannot be shown
 * as still ahead; otherwise it selects Open, starts a countdown to the Open time and loads the
 * balance on a background coroutine. The add methods validate the inputs and append to the shared
 * bids list, which BidsAdapter reads directly, so each change is followed by a notify call and
 * refreshTotals. submitBids turns the bids into maps, posts them off the main thread and finishes
 * the activity when the companion parser reads the reply as a success.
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

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.qualatix.R

import java.time.Duration
import java.time.LocalTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.InfoKind
import unnamed.ResourceColors
import unnamed.SessionColors
import unnamed.ThemeColors
import unnamed.TimePatternFormats
import unnamed.sessionLabel
import unnamed.setupInfoButton

/**
 * All screen state lives in these fields. The countdown timer, the adapter and the balance
 * coroutine all reach back into them, so the lateinit views are only usable once onCreate has
 * assigned them.
 */
@Suppress("DEPRECATION")
class HalfSangamActivity : BaseActivity() {

    // Views
    private lateinit var tvGameName: TextView
    private lateinit var tvMarketName: TextView
    private lateinit var tvTimer: TextView
    private lateinit var tvDate: TextView
    /**
     * The two session toggles are plain TextViews. selectSession swaps their background drawable
     * and text colour to show which one is chosen.
     */
    private lateinit var btnOpenSession: TextView
    private lateinit var btnCloseSession: TextView
    /**
     * selectSession keeps exactly one of these two cards visible, so only one set of inputs is
     * shown at a time.
     */
    private lateinit var cardOpenSession: androidx.cardview.widget.CardView
    private lateinit var cardCloseSession: androidx.cardview.widget.CardView

    // Open session views
    private lateinit var etOpenDigit: EditText
    private lateinit var etOpenPanna: EditText
    private lateinit var etOpenPoints: EditText
    private lateinit var btnAddOpenBid: Button

    // Close session views
    private lateinit var etCloseDigit: EditText
    private lateinit var etClosePanna: EditText
    private lateinit var etClosePoints: EditText
    private lateinit var btnAddCloseBid: Button

    // Bids views
    private lateinit var rvBids: RecyclerView
    private lateinit var tvEmptyBids: TextView
    private lateinit var tvTotalBids: TextView
    private lateinit var tvTotalPoints: TextView
    private lateinit var tvBalance: TextView
    /**
     * submitBids disables this button while a request is in flight and re-enables it in every
     * reply branch.
     */
    internal lateinit var btnSubmit: Button
    private lateinit var btnBack: ImageView

    /**
     * The adapter wraps this same bids list instance, so any add, remove or clear appears on
     * screen only after the notify call that follows it.
     */
    internal lateinit var bidsAdapter: BidsAdapter

    // Timer
    private var countdownTimer: CountDownTimer? = null

    // Game data
    private var gameId = 0
    /**
     * Shown as the screen title and sent as game_type in the submit payload.
     */
    private var gameType = ""
    internal var gameName = ""
    /**
     * Parsed into a LocalTime by both isSessionOpen and startCountdown. The Open session and the
     * countdown both end at this time.
     */
    private var openTime = ""
    /**
     * Read only when isSessionOpen is asked about a session other than Open.
     */
    private var closeTime = ""
    private var isCloseSessionOnly = false
    private var isStarline = false

    // Balance
    private var balance = 0

    // Bids list
    internal val bids = mutableListOf<HalfSangamBid>()

    /**
     * One row in the bid list. digit and panna keep the trimmed text as typed, and points is
     * always at least 1 because both add methods reject zero or less.
     */
    data class HalfSangamBid(
        val session: String, // "Open" or "Close"
        val digit: String,
        val panna: String,
        val points: Int
    )

    /**
     * Every view must be assigned before selectSession and startCountdown run, since both write to
     * the views. Missing string extras fall back to the defaults below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_half_sangam)

        // Get data from intent
        gameId = intent.getIntExtra("game_id", 0)
        // If game_type is missing the title reads Half Sangam; missing times become empty strings,
        // which will fail to parse later.
        gameType = intent.getStringExtra("game_type") ?: "Half Sangam"
        gameName = intent.getStringExtra("game_name") ?: "Market"
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        isCloseSessionOnly = intent.getBooleanExtra("close_session_only", false)
        isStarline = intent.getBooleanExtra("is_starline", false)

        // Initialize views
        btnBack = findViewById(R.id.btnBack)
        tvGameName = findViewById(R.id.tvGameName)
        tvMarketName = findViewById(R.id.tvMarketName)
        tvTimer = findViewById(R.id.tvTimer)
        tvDate = findViewById(R.id.tvDate)
        btnOpenSession = findViewById(R.id.btnOpenSession)
        btnCloseSession = findViewById(R.id.btnCloseSession)
        cardOpenSession = findViewById(R.id.cardOpenSession)
        cardCloseSession = findViewById(R.id.cardCloseSession)

        // Open session views
        etOpenDigit = findViewById(R.id.etOpenDigit)
        etOpenPanna = findViewById(R.id.etOpenPanna)
        etOpenPoints = findViewById(R.id.etOpenPoints)
        btnAddOpenBid = findViewById(R.id.btnAddOpenBid)

        // Close session views
        etCloseDigit = findViewById(R.id.etCloseDigit)
        etClosePanna = findViewById(R.id.etClosePanna)
        etClosePoints = findViewById(R.id.etClosePoints)
        btnAddCloseBid = findViewById(R.id.btnAddCloseBid)

        // Bids views
        rvBids = findViewById(R.id.rvBids)
        tvEmptyBids = findViewById(R.id.tvEmptyBids)
        tvTotalBids = findViewById(R.id.tvTotalBids)
        tvTotalPoints = findViewById(R.id.tvTotalPoints)
        tvBalance = findViewById(R.id.tvBalance)
        btnSubmit = findViewById(R.id.btnSubmit)

        // Set game info
        tvGameName.text = gameType
        tvMarketName.text = gameName

        // Set date
        val sdf = java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.getDefault())
        tvDate.text = sdf.format(java.util.Date())

        // Info Buttons
        setupInfoButton(R.id.btnInfoOpenPoints, InfoKind.POINTS)
        setupInfoButton(R.id.btnInfoOpenDigit, InfoKind.DIGIT)
        setupInfoButton(R.id.btnInfoClosePanna, InfoKind.PANA)
        setupInfoButton(R.id.btnInfoClosePoints, InfoKind.POINTS)
        setupInfoButton(R.id.btnInfoOpenPanna, InfoKind.PANA)
        setupInfoButton(R.id.btnInfoCloseDigit, InfoKind.DIGIT)

        // Back button
        btnBack.setOnClickListener {
            finish()
        }

        // Setup RecyclerView
        bidsAdapter = BidsAdapter(bids) { position ->
            removeBid(position)
        }
        rvBids.layoutManager = NonScrollingLinearLayoutManager(this)
        rvBids.adapter = bidsAdapter

        // Setup toggle buttons
        btnOpenSession.setOnClickListener { selectSession("Open") }
        btnCloseSession.setOnClickListener { selectSession("Close") }

        // Setup add buttons
        btnAddOpenBid.setOnClickListener { addOpenBid() }
        btnAddCloseBid.setOnClickListener { addCloseBid() }

        // Submit button
        btnSubmit.setOnClickListener { submitBids() }

        // Check session availability and select default
        if (!isSessionOpen("Open")) {
            // isSessionOpen returns false both when the Open time has passed and when openTime
            // cannot be parsed, for example the empty default, so either case shows this toast and
            // closes the screen.
            Toast.makeText(this, "Half Sangam betting is closed. Open session has ended.", Toast.LENGTH_LONG).show()
            finish()
        } else {
            selectSession("Open")
        }

        // Setup countdown timer
        startCountdown()

        // Fetch balance
        fetchBalance()
    }

    /**
     * Any earlier timer is cancelled first, so repeated calls from selectSession never leave two
     * timers ticking. The countdown always targets openTime, whichever session is selected.
     */
    private fun startCountdown() {
        countdownTimer?.cancel()

        try {
            val timeFormatter = TimePatternFormats.timeFormatter(java.util.Locale.ENGLISH)
            val now = LocalTime.now()
            val targetTime = LocalTime.parse(openTime.uppercase(), timeFormatter)

            // Both values are LocalTime, so this is a same-day difference. For example, now
            // 10:15:00 and a target of 11:00:00 give 45 minutes, which is 2,700,000 ms.
            val duration = Duration.between(now, targetTime)

            // A target earlier in the day than now gives a negative duration. The timer is then
            // left at zero and no CountDownTimer is started.
            if (duration.isNegative) {
                tvTimer.text = "00:00:00"
                return
            }

            val millisUntilFinished = duration.toMillis()

            // start() returns the timer itself, and it is kept here so that onDestroy and the next
            // startCountdown call can cancel it.
            countdownTimer = SessionCountdownTimer(millisUntilFinished, this).start()
        } catch (e: Exception) {
            // A parse failure shows the zeroed timer rather than leaving the previous text on
            // screen.
            e.printStackTrace()
            tvTimer.text = "00:00:00"
        }
    }

    /**
     * A nested class that is not inner, so it holds the activity only through the explicit
     * constructor parameter. It ticks once every 1000 ms.
     */
    private class SessionCountdownTimer(
        millisUntilFinished: Long,
        private val activity: HalfSangamActivity
    ) : CountDownTimer(millisUntilFinished, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Worked example: 3,725,000 ms gives 1 hour, then 125,000 ms left gives 2 minutes,
            // then 5,000 ms gives 5 seconds, which displays as 01:02:05.
            val hours = millisUntilFinished / 3600000
            val minutes = (millisUntilFinished % 3600000) / 60000
            val seconds = (millisUntilFinished % 60000) / 1000

            val timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            activity.tvTimer.text = timeString
        }

        /**
         * Runs when the Open time is reached, whichever session card is showing. It shows the same
         * closing message as onCreate and ends the screen.
         */
        override fun onFinish() {
            activity.tvTimer.text = "00:00:00"
            Toast.makeText(activity, "Half Sangam betting is closed. Open session has ended.", Toast.LENGTH_LONG).show()
            activity.finish()
        }
    }

    /**
     * Any session string other than Open is checked against closeTime. Because isBefore is strict,
     * a current time exactly equal to the target counts as closed, and any parse failure also
     * returns false.
     */
    private fun isSessionOpen(session: String): Boolean {
        return try {
            val timeFormatter = TimePatternFormats.timeFormatter(java.util.Locale.ENGLISH)

            val now = LocalTime.now()
            val targetTime = if (session == "Open") {
                LocalTime.parse(openTime.uppercase(), timeFormatter)
            } else {
                LocalTime.parse(closeTime.uppercase(), timeFormatter)
            }

            // Session is open if current time is before target time
            now.isBefore(targetTime)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Any value other than Open selects the Close styling and card. Only the look and the visible
     * card change; the bids list is left alone.
     */
    private fun selectSession(session: String) {
        if (session == "Open") {
            btnOpenSession.setBackgroundResource(R.drawable.session_btn_selected)
            btnOpenSession.setTextColor(SessionColors.selectedColor(resources))
            btnCloseSession.setBackgroundResource(R.drawable.session_btn_unselected)
            btnCloseSession.setTextColor(ThemeColors.unselectedColor(resources))
            cardOpenSession.visibility = View.VISIBLE
            cardCloseSession.visibility = View.GONE
        } else {
            btnCloseSession.setBackgroundResource(R.drawable.session_btn_selected)
            btnCloseSession.setTextColor(SessionColors.selectedColor(resources))
            btnOpenSession.setBackgroundResource(R.drawable.session_btn_unselected)
            btnOpenSession.setTextColor(ThemeColors.unselectedColor(resources))
            cardOpenSession.visibility = View.GONE
            cardCloseSession.visibility = View.VISIBLE
        }
        startCountdown()
    }

    /**
     * The inputs are checked in the order digit, panna, points. The first empty or invalid field
     * gets an error and focus, and the method returns there.
     */
    private fun addOpenBid() {
        val digit = etOpenDigit.text.toString().trim()
        val panna = etOpenPanna.text.toString().trim()
        val pointsStr = etOpenPoints.text.toString().trim()
        
        // The typed Open digit only has to be non-empty. The loop below stores the digits 0 to 9
        // instead of this value.
        if (digit.isEmpty()) {
            etOpenDigit.error = "Enter digit"
            etOpenDigit.requestFocus()
            return
        }
        
        if (panna.isEmpty()) {
            etOpenPanna.error = "Enter panna"
            etOpenPanna.requestFocus()
            return
        }
        
        if (pointsStr.isEmpty()) {
            etOpenPoints.error = "Enter points"
            etOpenPoints.requestFocus()
            return
        }
        
        // Text that is not numeric or is out of Int range becomes 0, which the check below then
        // rejects.
        val points = pointsStr.toIntOrNull() ?: 0
        
        if (points <= 0) {
            etOpenPoints.error = "Minimum ₹1 required"
            etOpenPoints.requestFocus()
            return
        }
        
        // Check balance
        // The Open path stores ten bids, one per digit, so ten copies of the new points count.
        val totalPoints = bids.sumOf { it.points.toLong() } + points * 10L
        if (totalPoints > balance) {
            etOpenPoints.error = "Insufficient balance"
            etOpenPoints.requestFocus()
            return
        }
        
        // Add bid for all 10 digits
        for (i in 0..9) {
            bids.add(HalfSangamBid("Open", i.toString(), panna, points))
        }
        
        // A full data-set change is signalled because ten rows were appended at once.
        bidsAdapter.notifyDataSetChanged()
        
        // Clear inputs
        etOpenDigit.setText("")
        etOpenPanna.setText("")
        etOpenPoints.setText("")
        etOpenDigit.requestFocus()
        
        refreshTotals()
        
        Toast.makeText(this, "Added 10 bids successfully", Toast.LENGTH_SHORT).show()
    }

    /**
     * Validates in the same order as addOpenBid, but stores a single bid that uses the typed
     * digit.
     */
    private fun addCloseBid() {
        val digit = etCloseDigit.text.toString().trim()
        val panna = etClosePanna.text.toString().trim()
        val pointsStr = etClosePoints.text.toString().trim()
        
        if (digit.isEmpty()) {
            etCloseDigit.error = "Enter digit"
            etCloseDigit.requestFocus()
            return
        }
        
        if (panna.isEmpty()) {
            etClosePanna.error = "Enter panna"
            etClosePanna.requestFocus()
            return
        }
        
        if (pointsStr.isEmpty()) {
            etClosePoints.error = "Enter points"
            etClosePoints.requestFocus()
            return
        }
        
        val points = pointsStr.toIntOrNull() ?: 0
        
        if (points <= 0) {
            etClosePoints.error = "Minimum ₹1 required"
            etClosePoints.requestFocus()
            return
        }
        
        // Check balance
        val totalPoints = bids.sumOf { it.points.toLong() } + points
        if (totalPoints > balance) {
            etClosePoints.error = "Insufficient balance"
            etClosePoints.requestFocus()
            return
        }
        
        // Add single bid
        bids.add(HalfSangamBid("Close", digit, panna, points))
        
        bidsAdapter.notifyDataSetChanged()
        
        // Clear inputs
        etCloseDigit.setText("")
        etClosePanna.setText("")
        etClosePoints.setText("")
        etCloseDigit.requestFocus()
        
        refreshTotals()
        
        Toast.makeText(this, "Bid added successfully", Toast.LENGTH_SHORT).show()
    }

    /**
     * position comes from the holder's adapterPosition, which indexes this same list because the
     * adapter wraps it.
     */
    private fun removeBid(position: Int) {
        bids.removeAt(position)
        bidsAdapter.notifyDataSetChanged()
        refreshTotals()
    }

    /**
     * Updates the count, the points total, the total's colour and the empty-state view. It is
     * called after every change to the list and after the balance loads.
     */
    internal fun refreshTotals() {
        // Total Bids shows the count, not sum of points
        tvTotalBids.text = bids.size.toString()

        // Until fetchBalance finishes, balance is 0, so any bid shows the total in the error
        // colour.
        val totalPoints = bids.sumOf { it.points }
        tvTotalPoints.text = totalPoints.toString()

        // Change color if exceeds balance
        if (totalPoints > balance) {
            tvTotalPoints.setTextColor(ThemeColors.errorColor(resources))
        } else {
            tvTotalPoints.setTextColor(ResourceColors.normalColor(resources))
        }

        // Show/hide empty state
        if (bids.isEmpty()) {
            tvEmptyBids.visibility = View.VISIBLE
            rvBids.visibility = View.GONE
        } else {
            tvEmptyBids.visibility = View.GONE
            rvBids.visibility = View.VISIBLE
        }
    }

    /**
     * Nothing happens if user_mobile is not stored, and balance then stays 0, which makes both add
     * methods reject every bid. The request runs on the IO dispatcher inside lifecycleScope.
     */
    internal fun fetchBalance() {
        val sharedPref = getSharedPreferences("radhamatka_prefs", MODE_PRIVATE)
        val userMobile = sharedPref.getString("user_mobile", null)

        userMobile?.let { mobile ->
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val response = ApiClient.apiService.getBalance(mapOf("mobile" to mobile.trim()))
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null && body.success) {
                            val data = body.data
                            // Example: "1,250.75" becomes "1250.75", then 1250.75, and is
                            // truncated to 1250. A missing or non-numeric value gives 0.
                            balance = data?.balance?.replace(",", "")?.toDoubleOrNull()?.toInt() ?: 0
                            // Views may only be touched on the main thread, so the label and the
                            // totals are updated after switching back to Main.
                            withContext(Dispatchers.Main) {
                                tvBalance.text = "₹$balance"
                                refreshTotals()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The checks run in this order: an empty list, the total against balance, then the stored
     * credentials. All of them come before the button is disabled, so an early return leaves it
     * enabled.
     */
    private fun submitBids() {
        if (bids.isEmpty()) {
            Toast.makeText(this, "Please add at least one bid", Toast.LENGTH_SHORT).show()
            return
        }

        val totalPoints = bids.sumOf { it.points }
        if (totalPoints > balance) {
            Toast.makeText(this, "Insufficient balance", Toast.LENGTH_SHORT).show()
            return
        }

        // Get saved user data
        val sharedPref = getSharedPreferences("radhamatka_prefs", android.content.Context.MODE_PRIVATE)
        // Both values are trimmed; if either one is missing, nothing is sent.
        val userMobile = sharedPref.getString("user_mobile", null)?.trim()
        val userId = sharedPref.getString("user_id", null)?.trim()

        if (userMobile == null || userId == null) {
            Toast.makeText(this, "User not logged in", Toast.LENGTH_SHORT).show()
            return
        }

        // Convert bids to backend format
        val bidsData = bids.map { bid ->
            val sess = if (bid.session == "Open") "OPEN" else "CLOSE"
            val type = "JODI"
            val combo = bid.digit + bid.panna

            // Pad digit and panna with leading zeros
            val paddedDigit = (bid.digit.toIntOrNull() ?: 0).toString().padStart(2, '0')
            val paddedPanna = bid.panna.let { p ->
                (p.toIntOrNull() ?: 0).toString().padStart(3, '0')
            }

            mapOf(
                "session" to sess,
                "type" to type,
                "session_type" to "",
                "number" to combo,
                "open_digit" to paddedDigit,
                "open_panna" to paddedPanna,
                "close_digit" to paddedDigit,
                "close_panna" to paddedPanna,
                "points" to bid.points
            )
        }

        // Disabling the button blocks a second tap from sending a duplicate request while this one
        // runs.
        btnSubmit.isEnabled = false

        // Unlike fetchBalance, this runs in a new CoroutineScope rather than lifecycleScope, so it
        // is not cancelled when the activity is destroyed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Prepare bidsData with game info
                val submitPayload = mapOf(
                    "game_type" to gameType,
                    "game_name" to gameName,
                    "bids" to bidsData
                )

                val response = ApiClient.apiService.submitGameBids(
                    mobile = userMobile,
                    userId = userId,
                    bidsData = submitPayload
                )

                // Every path in this block re-enables the button before it reports the result.
                withContext(Dispatchers.Main) {
                    btnSubmit.isEnabled = true

                    if (response.isSuccessful) {
                        // Here the companion overload is used, which reads success and message out
                        // of a map-shaped body.
                        val (success, message) = parseApiResult(this@HalfSangamActivity, response)
                        // A message from the server takes priority; without one, the text is
                        // chosen by the success flag.
                        val finalMessage = message ?: (if (success) "Bets placed successfully" else "Failed to place bets")

                        if (success) {
                            Toast.makeText(this@HalfSangamActivity, finalMessage, Toast.LENGTH_SHORT).show()

                            // Clear bids and go back
                            bids.clear()
                            // The list is cleared and the totals refreshed before finish(), so the
                            // adapter and the labels agree with the empty list.
                            bidsAdapter.notifyDataSetChanged()
                            refreshTotals()

                            // Refresh balance
                            fetchBalance()

                            // Navigate back
                            finish()
                        } else {
                            Toast.makeText(
                                this@HalfSangamActivity,
                                finalMessage,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // A non-2xx reply shows only its status code, for example Failed: 500.
                        val errorCode = response.code().toString()
                        Toast.makeText(this@HalfSangamActivity, "Failed: $errorCode", Toast.LENGTH_LONG).show()
                    }
                }

            } catch (e: Exception) {
                // Network or conversion errors end up here. The button is re-enabled and the
                // exception message is shown.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    btnSubmit.isEnabled = true
                    Toast.makeText(this@HalfSangamActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** The same reading for a place_bid reply (SubmitHalfSangamBids.kt). */
    internal fun parseApiResult(response: unnamed.ApiResponse<*>): Pair<Boolean, String?> =
        if (response.isSuccess) parseApiResult(this, Response.success(response.body)) else Pair(false, "Failed: ${response.code()}")

    /**
     * The suppression covers the unchecked casts made when reading the reply body as a map.
     */
    @Suppress("UNCHECKED_CAST")
    companion object {
        private const val ZERO_VALUE = 0

        // A body that is a map gives its success and message entries. If success is missing or not
        // a Boolean it counts as true, so {"success":false,"message":"Closed"} gives (false,
        // "Closed") and a body that is not a map gives (true, null). A non-2xx reply gives false
        // with its status code.
        private fun parseApiResult(activity: HalfSangamActivity, response: Response<*>): Pair<Boolean, String?> {
            return if (response.isSuccessful) {
                val data = response.body()
                val success = (data as? Map<*, *>)?.get("success") as? Boolean ?: true
                val message = (data as? Map<*, *>)?.get("message") as? String
                Pair(success, message)
            } else {
                Pair(false, "Failed: ${response.code()}")
            }
        }
    }

    /**
     * Cancelling here stops onTick and onFinish from touching the views or calling finish after
     * the activity has been destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownTimer?.cancel()
    }

    /**
     * An inner adapter over the list it is given, which is the activity's bids. A delete tap
     * passes the row's current position to the callback.
     */
    inner class BidsAdapter(
        private val bids: List<HalfSangamBid>,
        private val onDeleteClick: (Int) -> Unit
    ) : RecyclerView.Adapter<BidsAdapter.BidViewHolder>() {

        /**
         * Looks up each row's views once, so that binding only sets their text.
         */
        inner class BidViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvSession: TextView = itemView.findViewById(R.id.tvSession)
            val tvDigit: TextView = itemView.findViewById(R.id.tvDigit)
            val tvPanna: TextView = itemView.findViewById(R.id.tvPanna)
            val tvPoints: TextView = itemView.findViewById(R.id.tvPoints)
            val ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_half_sangam_bid, parent, false)
            return BidViewHolder(view)
        }

        override fun onBindViewHolder(holder: BidViewHolder, position: Int) {
            val bid = bids[position]
            // The stored session string, Open or Close, goes through sessionLabel with the row's
            // context before it is shown.
            holder.tvSession.text = sessionLabel(holder.itemView.context, bid.session)
            holder.tvDigit.text = bid.digit
            holder.tvPanna.text = bid.panna
            holder.tvPoints.text = bid.points.toString()

            // The position is read when the click happens rather than at bind time, so rows that
            // shifted after an earlier removal still delete the right item. NO_POSITION, returned
            // while a row is being removed, is ignored.
            holder.ivDelete.setOnClickListener {
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    onDeleteClick(pos)
                }
            }
        }

        /**
         * The count comes straight from the shared list, which is why every change must be
         * followed by notifyDataSetChanged.
         */
        override fun getItemCount() = bids.size
    }
}
