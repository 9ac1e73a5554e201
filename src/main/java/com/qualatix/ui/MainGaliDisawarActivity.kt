/*
 * Shows the Gali Disawar market list under a swipe-to-refresh layout. loadAll hands the work to
 * loadAllCoroutine on the IO dispatcher, and a pull repeats it. fetchRates and fetchGames each
 * make their own getGames call for gali_disawar and turn any failure into an empty result.
 * fetchResults fills the name-to-result map on the main thread and rebinds the adapter, which
 * reads that map while binding and fades the cards in on its first pass.
 */
package com.qualatix.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.qualatix.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityCallbacks
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.GameTime

/**
 * Gali Disawar markets: the rates, then the games sorted by end time with their results.
 * A tap opens the game menu in Gali Disawar mode.
 */
class MainGaliDisawarActivity : BaseActivity() {
    lateinit var tvRateSingleDigit: TextView
    lateinit var tvRateJodi: TextView
    lateinit var tvRateJodiBulk: TextView
    lateinit var rv: RecyclerView
    lateinit var tvEmpty: TextView
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var scrollRoot: View
    /**
     * Keyed by trimmed, lower-cased market name. It is written on the main thread and read by
     * GameAdapter during binding.
     */
    private val results = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gali_disawar)
        tvRateSingleDigit = findViewById(R.id.tvRateSingleDigit)
        tvRateJodi = findViewById(R.id.tvRateJodi)
        tvRateJodiBulk = findViewById(R.id.tvRateJodiBulk)
        tvEmpty = findViewById(R.id.tvEmpty)
        scrollRoot = findViewById(R.id.scrollRoot)
        rv = findViewById(R.id.rvGaliGames)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = GameAdapter()
        swipeRefresh = findViewById(R.id.swipeRefresh)
        swipeRefresh.setOnChildScrollUpCallback(ActivityCallbacks(this, 0))
        // A pull runs the same full reload as the first load in onCreate.
        swipeRefresh.setOnRefreshListener { loadAll() }
        loadAll()
    }

    fun loadAll() {
        lifecycleScope.launch(Dispatchers.IO) { loadAllCoroutine(this@MainGaliDisawarActivity) }
    }

    // The rates come with the Gali Disawar games reply; a failed call leaves them empty.
    suspend fun fetchRates(): Map<String, String?> {
        return try {
            val response = ApiClient.getService().getGames(mapOf("market_type" to "gali_disawar"))
            // Takes the rates from any parsed body without checking the HTTP or body status. A
            // missing body, data or rates map gives an empty map.
            response.body()?.data?.rates.orEmpty()
        } catch (_: Exception) {
            emptyMap()
        }
    }

    // A failed call gives an empty list, so the screen shows its empty state.
    suspend fun fetchGames(): List<GameTime> {
        return try {
            val response = ApiClient.getService().getGames(mapOf("market_type" to "gali_disawar"))
            val body = response.body()
            // Games are used only when the HTTP call succeeded, a body was parsed and the body
            // reports success. A missing games list also gives an empty list.
            if (response.isSuccessful && body != null && body.isSuccess) body.data?.games.orEmpty() else emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    /** Loads the results on IO; a failed try is repeated up to three times, 1.5 s apart. */
    fun fetchResults(attempt: Int) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Asks for up to 200 results in one call.
                val response = ApiClient.getService().getResults(mapOf("limit" to "200"))
                val items = response.body()?.getPayload()?.getItems()
                if (response.isSuccessful && items != null) {
                    withContext(Dispatchers.Main) {
                        // The map is cleared first so that names missing from the new reply lose
                        // their old result. This runs on Main because the adapter reads the map
                        // while binding.
                        results.clear()
                        // A result named " Gali " is stored under "gali", the same key
                        // onBindViewHolder builds from a game name. A null result is stored as an
                        // empty string, so that game shows a blank result rather than the
                        // placeholder.
                        items.forEach { results[it.getName().orEmpty().trim().lowercase()] = it.result.orEmpty() }
                        rv.adapter?.notifyDataSetChanged()
                    }
                    return@launch
                }
            } catch (_: Exception) { }
            // Reached after a non-success reply, a null items list or an exception. Starting from
            // attempt 0, the retries run as attempts 1, 2 and 3, so there are at most four tries
            // in all.
            if (attempt < 3) {
                delay(1500)
                fetchResults(attempt + 1)
            }
        }
    }

    inner class GameAdapter : RecyclerView.Adapter<GameAdapter.GameViewHolder>() {
        val animators = mutableListOf<Animator>()
        /**
         * Set once the last position has been bound. Later binds, such as those after
         * notifyDataSetChanged, skip the fade.
         */
        var animationsStarted = false
        var games: List<GameTime> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder =
            GameViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gali_disawar_game, parent, false))

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            val game = games[position]
            holder.nameView.text = game.name
            holder.timeView.text = getString(R.string.gali_disawar_game_time, game.openTime, game.closeTime)
            holder.resultView.text = results[game.name.orEmpty().trim().lowercase()]
                ?: getString(R.string.gali_disawar_result_none)
            // Each card fades in once after a load; the last one marks the animations as started.
            if (!animationsStarted) {
                val fade = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 0f, 1f).setDuration(300)
                // Cards fade in one after another: position 5 starts 300 ms after position 0, and
                // each fade lasts 300 ms.
                fade.startDelay = position * 60L
                animators.add(fade)
                fade.start()
                if (position == games.size - 1) animationsStarted = true
            }
            holder.itemView.setOnClickListener {
                startActivity(Intent(this@MainGaliDisawarActivity, GamePlayActivity::class.java).apply {
                    putExtra("game_id", game.id ?: 0)
                    putExtra("game_name", game.name)
                    putExtra("open_time", game.openTime)
                    putExtra("close_time", game.closeTime)
                    putExtra("close_session_only", game.closeSessionOnly)
                    // The other extras match the ones HomeActivity sends; this flag is added on
                    // top of them.
                    putExtra("is_gali_disawar", true)
                })
            }
        }

        override fun getItemCount(): Int = games.size

        inner class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView: TextView = itemView.findViewById(R.id.tvGaliGameName)
            val resultView: TextView = itemView.findViewById(R.id.tvGaliGameResult)
            val timeView: TextView = itemView.findViewById(R.id.tvGaliGameTime)
        }
    }
}
