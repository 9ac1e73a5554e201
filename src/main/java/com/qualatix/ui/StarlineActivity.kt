/*
 * Shows a two-column grid of starline markets with each market's latest result and open or closed
 * state, alongside a wallet balance and a notification badge. On create, and on each
 * swipe-to-refresh, loadStarlineData runs four steps in order: games, results, wallet and
 * notification count. The games and results steps retry after a 1.5 second pause. Results are
 * stored in resultsByMarket under a lowercased key with all whitespace removed, and the adapter
 * looks them up the same way when it binds each card. Network work is launched off the main
 * thread, and every UI write switches to Dispatchers.Main.
 */
package com.qualatix.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.qualatix.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.regex.Pattern
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.GameItem
import unnamed.MarketResult
import unnamed.PrefManager
import android.graphics.Color

class StarlineActivity : BaseActivity() {
    private lateinit var prefManager: PrefManager
    private lateinit var rvGames: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var tvEmpty: TextView
    private lateinit var walletBalanceView: TextView
    private lateinit var notificationContainer: View
    private lateinit var notificationBadge: TextView
    /**
     * Created as a field, so it exists before onCreate attaches it. As an inner class it reads
     * resultsByMarket and calls this activity's getString.
     */
    private val gamesAdapter = GameAdapter()
    /**
     * Keyed by normalizeMarketKey output. It is written only inside the Main block of
     * fetchResultsSync and read in onBindViewHolder. A later item with the same key replaces an
     * earlier one.
     */
    private val resultsByMarket = mutableMapOf<String, MarketResult>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline)
        prefManager = PrefManager(this)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        walletBalanceView = findViewById(R.id.tvWalletBalance)
        notificationContainer = findViewById(R.id.notificationContainer)
        notificationBadge = findViewById(R.id.tvNotificationBadge)
        tvEmpty = findViewById(R.id.tvEmpty)
        // One lambda serves both the wallet bar and the UPI icon. These two views are looked up
        // with ?., so a layout lacking either one just skips its listener.
        val openWallet = { startActivity(Intent(this, WalletActivity::class.java)) }
        findViewById<View>(R.id.walletBar)?.setOnClickListener { openWallet() }
        findViewById<View>(R.id.walletUpiIcon)?.setOnClickListener { openWallet() }
        notificationContainer.setOnClickListener {
            startActivity(Intent(this, NoticeBoardActivity::class.java))
        }

        rvGames = findViewById(R.id.rvStarlineGames)
        rvGames.layoutManager = GridLayoutManager(this, 2)
        rvGames.adapter = gamesAdapter

        swipeRefresh = findViewById(R.id.swipeRefreshStarline)
        scrollView = findViewById(R.id.starlineScroll)
        // This launch uses lifecycleScope's default dispatcher, which is the main thread, so
        // loadStarlineData can set isRefreshing directly on this path.
        swipeRefresh.setOnRefreshListener {
            lifecycleScope.launch { loadStarlineData(isRefresh = true) }
        }
        // A pull starts a refresh only when the NestedScrollView is at its top. While
        // canScrollVertically(-1) is true, content lies above, so the gesture scrolls instead.
        swipeRefresh.setOnChildScrollUpCallback { _, _ ->
            scrollView.canScrollVertically(-1)
        }

        findViewById<View>(R.id.tabHistory).setOnClickListener {
            startActivity(Intent(this, PassbookActivity::class.java))
        }
        findViewById<View>(R.id.tabNotifications).setOnClickListener {
            startActivity(Intent(this, NoticeBoardActivity::class.java))
        }

        // The first load runs on IO with isRefresh false, so the swipe spinner is never touched
        // from this background thread.
        lifecycleScope.launch(Dispatchers.IO) {
            loadStarlineData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped during a pull refresh because loadStarlineData fetches wallet and notifications
        // itself. The first onResume after onCreate still fires, so these calls can overlap the
        // initial load.
        if (!swipeRefresh.isRefreshing) {
            lifecycleScope.launch(Dispatchers.IO) { fetchStarlineWallet() }
            lifecycleScope.launch(Dispatchers.IO) { fetchStarlineNotifications() }
        }
    }

    /**
     * The steps run one after another in a single coroutine. Results load after games, so their
     * notifyDataSetChanged rebinds cards that already hold games. The finally block stops the
     * spinner even if a step throws, including on cancellation.
     */
    private suspend fun loadStarlineData(isRefresh: Boolean = false) {
        if (isRefresh) {
            swipeRefresh.isRefreshing = true
        }
        try {
            fetchGamesSync()
            fetchResultsSync()
            fetchStarlineWallet()
            fetchStarlineNotifications()
        } finally {
            if (isRefresh) {
                swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * attempt counts earlier tries, so the request runs at most four times (attempts 0 to 3), with
     * up to 4.5 seconds of pauses. An exception, an unsuccessful response or a body without data
     * all count as failure. After the last failure the grid is left as it was.
     */
    private suspend fun fetchGamesSync(attempt: Int = 0) {
        try {
            val response = ApiClient.getService().getStarlineGames(
                mapOf("market_type" to "starline")
            )
            if (response.isSuccessful) {
                val body = response.body
                if (body?.hasData() == true) {
                    val list = body!!.data!!.items
                    withContext(Dispatchers.Main) {
                        // The list is refilled in place, so the adapter keeps the same instance.
                        // An empty list shows tvEmpty and hides the grid.
                        gamesAdapter.games.clear()
                        gamesAdapter.games.addAll(list)
                        gamesAdapter.notifyDataSetChanged()
                        tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                        rvGames.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
                    }
                    return
                }
            }
        } catch (_: Exception) { }
        // Retry up to three more times after a short pause
        if (attempt < 3) {
            delay(1500)
            fetchGamesSync(attempt + 1)
        }
    }

    private suspend fun fetchResultsSync(attempt: Int = 0) {
        try {
            // Requests up to 200 results in one call. The retry rules match fetchGamesSync.
            val response = ApiClient.getService().getStarlineResults(mapOf("limit" to "200"))
            if (response.isSuccessful) {
                val body = response.body
                if (body?.hasData() == true) {
                    withContext(Dispatchers.Main) {
                        // The map is cleared before it is refilled, so a market missing from the
                        // new response loses its old result. Names that normalize to nothing are
                        // dropped.
                        resultsByMarket.clear()
                        response.body?.data?.items?.forEach { item ->
                            val key = normalizeMarketKey(item.market)
                            if (key.isNotEmpty()) {
                                resultsByMarket[key] = item
                            }
                        }
                        gamesAdapter.notifyDataSetChanged()
                    }
                    return
                }
            }
        } catch (_: Exception) { }
        // Retry up to three more times after a short pause
        if (attempt < 3) {
            delay(1500)
            fetchResultsSync(attempt + 1)
        }
    }

    internal suspend fun fetchStarlineWallet() {
        // Returns without any request when no mobile number is stored.
        val mobile = prefManager.mobileNumber() ?: return
        try {
            val response = ApiClient.getService().getWalletBalance(mapOf("mobile" to mobile))
            if (response.isSuccessful) {
                // A missing amount is formatted as "0".
                val balance = response.body?.info?.amount ?: "0"
                withContext(Dispatchers.Main) {
                    walletBalanceView.text = getString(R.string.wallet_balance_format, balance)
                }
            }
        } catch (_: Exception) { }
    }

    private suspend fun fetchStarlineNotifications() {
        try {
            // Both values are sent as strings. A missing last-seen id is sent as 0 and a missing
            // user id as "0".
            val lastSeenId = prefManager.prefs.getInt("last_seen_notification_id", 0)
            val userId = prefManager.prefs.getString("user_id", null) ?: "0"
            val response = ApiClient.getService().getNotificationCount(
                mapOf(
                    "user_id" to userId,
                    "last_seen_id" to lastSeenId.toString()
                )
            )
            if (response.isSuccessful) {
                val body = response.body
                if (body?.hasData() == true) {
                    // Falls back to 0 when the body has no count.
                    val count = response.body?.data?.count ?: 0
                    withContext(Dispatchers.Main) {
                        NotificationBadgeHelper.updateBadge(this@StarlineActivity, count)
                    }
                }
            }
        } catch (_: Exception) { }
    }

    /**
     * Lowercases, trims, then removes every run of whitespace, tabs included. For example, " Main
     * Star 10 " becomes "mainstar10", and null becomes an empty result.
     */
    private fun normalizeMarketKey(value: String?): String {
        val raw = value.orEmpty().lowercase().trim()
        return Pattern.compile("\\s+").matcher(raw).replaceAll("")
    }

    private inner class GameAdapter : RecyclerView.Adapter<GameAdapter.GameViewHolder>() {
        val games = mutableListOf<GameItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_starline_card, parent, false)
            return GameViewHolder(view)
        }

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            val item = games[position]
            holder.timeView.text = item.time
            // Normalizes the game's marketKey the same way fetchResultsSync normalizes result
            // names, so the spelling and spacing of the two sources need not match.
            val marketResult = resultsByMarket[normalizeMarketKey(item.marketKey)]
            val resultInfo = item.result
            // The game's own result wins over the map's, field by field. A blank open or "---"
            // shows "***", and a blank close or "-" shows "*". For example, an open of "123" with
            // a null close and a market close of "4" gives "123-4".
            val open = (resultInfo?.open ?: marketResult?.open)
                ?.takeIf { it.isNotBlank() && it != "---" } ?: "***"
            val close = (resultInfo?.close ?: marketResult?.close)
                ?.takeIf { it.isNotBlank() && it != "-" } ?: "*"
            holder.resultView.text = "$open-$close"
            val statusText = resultInfo?.status ?: marketResult?.status
            // Any non-blank status string, whatever its text, marks the card closed. Only a null
            // or blank status means running.
            val isClosed = !statusText.isNullOrBlank()
            // Both branches set every styled property, so a recycled holder never keeps the
            // previous card's look.
            if (isClosed) {
                holder.statusView.text = getString(R.string.market_status_closed)
                holder.statusView.setTextColor(0xFFF44336.toInt())
                holder.playButton.text = getString(R.string.starline_status_closed)
                holder.playButton.setBackgroundResource(R.drawable.btn_play_closed_red)
                holder.playButton.setTextColor(Color.WHITE)
                holder.dotView.setBackgroundResource(R.drawable.btn_play_closed_red)
            } else {
                holder.statusView.text = getString(R.string.game_status_running)
                holder.statusView.setTextColor(0xFF22C55E.toInt())
                holder.playButton.text = getString(R.string.starline_play_game)
                holder.playButton.setBackgroundResource(R.drawable.btn_play_now_green)
                holder.playButton.setTextColor(Color.WHITE)
                holder.dotView.setBackgroundResource(R.drawable.btn_play_now_green)
            }
            // The listener captures this bind's item and isClosed, and each rebind replaces it.
            // Both open_time and close_time receive item.time.
            holder.playButton.setOnClickListener {
                if (!isClosed) {
                    val intent = Intent(this@StarlineActivity, GamePlayActivity::class.java).apply {
                        putExtra("game_id", item.id)
                        putExtra("game_name", item.marketName)
                        putExtra("open_time", item.time)
                        putExtra("close_time", item.time)
                        putExtra("is_starline", true)
                    }
                    startActivity(intent)
                } else {
                    Toast.makeText(this@StarlineActivity, getString(R.string.starline_market_closed), Toast.LENGTH_SHORT).show()
                }
            }
        }

        override fun getItemCount(): Int = games.size

        /**
         * The views are found once per holder and then reused on every bind.
         */
        inner class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val timeView: TextView = itemView.findViewById(R.id.tvStarlineTime)
            val resultView: TextView = itemView.findViewById(R.id.tvStarlineResult)
            val statusView: TextView = itemView.findViewById(R.id.tvStarlineStatus)
            val dotView: View = itemView.findViewById(R.id.dotStatus)
            val playButton: TextView = itemView.findViewById(R.id.btnStarlinePlay)
        }
    }
}
