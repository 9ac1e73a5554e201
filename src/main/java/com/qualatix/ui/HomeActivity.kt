/*
 * Builds the market list inside the base activity's content container and starts six separate
 * loads at attempt 0, each on the IO dispatcher with MAX_RETRIES as its limit. The wallet load is
 * skipped when no mobile number is stored. updateUi reads GamesAdapter.games to switch between the
 * list and the empty message. Results reach the adapter through setResults but show only after
 * updateResultsUi rebinds the rows. Tapping a row opens GamePlayActivity with that game's id,
 * name, times and close-session flag.
 */
package com.qualatix.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualatix.R
import com.qualatix.model.ResultsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.GameTime
import unnamed.PrefManager
import java.util.Locale

/**
 * Main market list after login: the games of [marketType] with their results, the wallet amount
 * (header and drawer), the notification badge, cached settings and the contact name. Each comes
 * from its own loop, which retries up to [MAX_RETRIES] times, 1.5 s apart.
 */
class HomeActivity : BaseActivity() {
    companion object {
        /**
         * Handed to every load below together with its current attempt number; onCreate starts
         * each load at attempt 0.
         */
        const val MAX_RETRIES = 3
    }

    lateinit var prefManager: PrefManager
    lateinit var tvWalletBalance: TextView
    lateinit var tvNotificationBadge: TextView
    private lateinit var rvGames: RecyclerView
    private lateinit var tvEmpty: TextView

    val marketType = "main"
    val gamesAdapter = GamesAdapter()
    val results = mutableMapOf<String, ResultsData.ResultItem>()
    var contactName = ""
    var settingsName = ""

    override fun getTitleResId() = R.string.home_title
    override fun getBottomNavId() = R.id.bottom_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is attached to the base activity's contentContainer, so the findViewById
        // calls below can find its views; those lookups must come after this line.
        layoutInflater.inflate(R.layout.activity_home, contentContainer, true)
        prefManager = PrefManager(this)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        tvNotificationBadge = findViewById(R.id.tvNotificationBadge)
        tvEmpty = findViewById(R.id.tvEmpty)
        rvGames = findViewById(R.id.rvGames)
        rvGames.layoutManager = LinearLayoutManager(this)
        rvGames.adapter = gamesAdapter

        // Each load runs in its own coroutine, so they proceed in parallel and a slow or failing
        // one does not hold back the others.
        fetchGamesFromApi(0)
        fetchResults(0)
        retryFetchWallet(null, 0)
        fetchSettings(0)
        fetchContactInfo(0)
        fetchNotificationCount(0)
    }

    fun fetchGamesFromApi(attempt: Int) {
        // This calls the two-argument fetchGamesFromApi, not itself: the extra MAX_RETRIES
        // argument selects the other function.
        lifecycleScope.launch(Dispatchers.IO) { fetchGamesFromApi(attempt, MAX_RETRIES) }
    }

    fun fetchResults(attempt: Int) {
        lifecycleScope.launch(Dispatchers.IO) { fetchResultsCoroutine(this@HomeActivity, attempt, MAX_RETRIES) }
    }

    fun retryFetchWallet(onDone: (() -> Unit)?, attempt: Int) {
        // With no stored mobile number the wallet is not fetched and the header keeps its text.
        val mobile = prefManager.mobile ?: return
        // The mobile number is read before the launch, so the coroutine always gets a non-null
        // value. onDone is passed through and is null for the first load from onCreate.
        lifecycleScope.launch(Dispatchers.IO) {
            FetchWalletCoroutine(mobile, attempt, MAX_RETRIES, this@HomeActivity, onDone).run()
        }
    }

    fun fetchSettings(attempt: Int) {
        // The package-level fetchSettings is named in full. It receives this activity, the attempt
        // and the retry limit.
        lifecycleScope.launch(Dispatchers.IO) { com.qualatix.ui.fetchSettings(this@HomeActivity, attempt, MAX_RETRIES) }
    }

    fun fetchContactInfo(attempt: Int) {
        lifecycleScope.launch(Dispatchers.IO) { fetchContactInfo(attempt, MAX_RETRIES) }
    }

    fun fetchNotificationCount(attempt: Int) {
        lifecycleScope.launch(Dispatchers.IO) { notificationCountCoroutine(this@HomeActivity, attempt, MAX_RETRIES) }
    }

    /** Results are matched to games by upper-cased, trimmed market name. */
    fun resultKey(name: String?): String = name?.trim()?.uppercase(Locale.ROOT) ?: ""

    /** An empty games list shows the empty message instead of the list. */
    fun updateUi() {
        // Reads only the adapter's games list, so it must run after that list is filled and on the
        // main thread, because it changes view visibility.
        val empty = gamesAdapter.games.isEmpty()
        tvEmpty.visibility = if (empty) View.VISIBLE else View.GONE
        rvGames.visibility = if (empty) View.GONE else View.VISIBLE
    }

    /** Rebinds the rows so newly arrived results show on games already listed. */
    fun updateResultsUi() {
        // notifyDataSetChanged rebinds every row, and each bind looks up its result in
        // resultsByKey again.
        gamesAdapter.refresh()
    }

    inner class GamesAdapter : RecyclerView.Adapter<GamesAdapter.GameViewHolder>() {
        val games = mutableListOf<GameTime>()
        /**
         * Replaced as a whole by setResults. Keys are resultKey values, so a result named " Alpha
         * " matches a game named "alpha" under "ALPHA".
         */
        private var resultsByKey: Map<String, ResultsData.ResultItem> = emptyMap()

        fun refresh() = notifyDataSetChanged()

        /**
         * Only swaps the map. Rows keep their old text until updateResultsUi or refresh rebinds
         * them.
         */
        fun setResults(map: Map<String, ResultsData.ResultItem>) {
            resultsByKey = map
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_game, parent, false)
            return GameViewHolder(view)
        }

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            val game = games[position]
            holder.nameView.text = game.name
            holder.timeView.text = getString(R.string.home_game_times, game.openTime, game.closeTime)
            // A game with no declared result shows the placeholder.
            holder.resultView.text = resultsByKey[resultKey(game.name)]?.result ?: getString(R.string.home_no_result)
            holder.itemView.setOnClickListener {
                val intent = Intent(this@HomeActivity, GamePlayActivity::class.java).apply {
                    // A null id is sent as 0. The other extras are passed exactly as the game
                    // holds them.
                    putExtra("game_id", game.id ?: 0)
                    putExtra("game_name", game.name)
                    putExtra("open_time", game.openTime)
                    putExtra("close_time", game.closeTime)
                    putExtra("close_session_only", game.closeSessionOnly)
                }
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int = games.size

        inner class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView: TextView = itemView.findViewById(R.id.tvGameName)
            val timeView: TextView = itemView.findViewById(R.id.tvGameTimes)
            val resultView: TextView = itemView.findViewById(R.id.tvGameResult)
        }
    }
}
