/*
 * Builds the wallet screen on a page template: five action cards animate in, and the wallet
 * balance is fetched from the API. Each card tap plays a short press animation, then opens its
 * screen after a delay, so the animation is mostly shown before the next screen starts. An
 * isNavigating flag blocks further taps until the screen resumes or opening fails. Delayed actions
 * and the reveal coroutine are tracked, so onDestroy can cancel them.
 */
package com.qualatix.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.qualatix.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.ApiResponse
import unnamed.PageActivity
import unnamed.PrefManager
import unnamed.WalletResponse
import androidx.core.content.ContextCompat

class WalletActivity : PageActivity() {
    companion object {
        const val INITIAL_STATE = 0
    }
    /**
     * Template hooks supplying this screen's layout, title, selected drawer and bottom-nav items,
     * and color.
     */
    override fun layoutResId() = R.layout.activity_page_template_wallet
    override fun titleResId()  = R.string.toolbar_manage_funds
    override fun navMenuId()       = R.id.nav_wallet
    override fun bottomNavMenuId() = R.id.bottom_wallet
    override fun colorResId() = R.color.white



    /**
     * These card fields are assigned only inside the actionsContainer block in onCreate.
     */
    internal lateinit var cardAddFunds: CardView
    internal lateinit var cardAddHistory: CardView
    internal lateinit var cardWithdrawFunds: CardView
    internal lateinit var cardWithdrawHistory: CardView
    internal lateinit var cardBankDetails: CardView
    private var revealJob: Job? = null
    private lateinit var prefManager: PrefManager
    /**
     * Set on the first accepted tap; cleared in onResume or when startActivity throws.
     */
    private var isNavigating = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds runnables posted by runDelayed that have not run yet.
     */
    private val pendingRunnables = ArrayList<Runnable>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)

        actionsContainer?.apply {
            // Clears the container first, so it holds only the inflated wallet actions view.
            removeAllViews()
            val actionView = LayoutInflater.from(this@WalletActivity)
                .inflate(R.layout.view_wallet_actions, this, false)
            addView(actionView)

            // Find card views
            cardAddFunds = actionView.findViewById(R.id.cardAddFunds)
            cardWithdrawFunds = actionView.findViewById(R.id.cardWithdrawFunds)
            cardAddHistory = actionView.findViewById(R.id.cardAddHistory)
            cardWithdrawHistory = actionView.findViewById(R.id.cardWithdrawHistory)
            cardBankDetails = actionView.findViewById(R.id.cardBankDetails)

            val cards =
                listOf(cardAddFunds, cardWithdrawFunds, cardBankDetails, cardAddHistory, cardWithdrawHistory)
            // With alpha 0 the cards stay invisible until the reveal animation changes them.
            cards.forEach { card ->
                card.alpha = 0f
                card.scaleX = 0.8f
                card.scaleY = 0.8f
                card.translationY = 40f
            }


            // Stored so onDestroy can cancel the reveal if the screen is torn down first.
            revealJob = lifecycleScope.launch {
                kotlinx.coroutines.delay(0L)
                withContext(Dispatchers.Main) {
                    UiUtils.staggerRevealViews(cards)
                }
            }

            cardAddFunds.setOnClickListener {
                animateAndNavigate(it, AddFundsActivity::class.java)
            }
            cardAddHistory.setOnClickListener {
                animateAndNavigate(it, PassbookActivity::class.java)
            }

            cardWithdrawFunds.setOnClickListener {
                animateAndNavigate(it, WithdrawFundsActivity::class.java)
            }
            // Both history cards open PassbookActivity with the same plain Intent.
            cardWithdrawHistory.setOnClickListener {
                animateAndNavigate(it, PassbookActivity::class.java)
            }
            cardBankDetails.setOnClickListener {
                animateAndNavigate(it, UserBankActivity::class.java)
            }
        }
        // onResume also calls fetchBalance, so a fresh screen requests the balance twice.
        fetchBalance()
        emptyTransactionsContainer.visibility = View.GONE
        emptyStateView().visibility = View.GONE

    }

    override fun onDestroy() {
        revealJob?.cancel()
        revealJob = null

        // Removing the posted runnables stops a pending navigation from calling startActivity
        // after destruction.
        pendingRunnables.forEach { runnable ->
            mainHandler.removeCallbacks(runnable)
        }
        pendingRunnables.clear()
        super.onDestroy()
    }

    private fun fetchBalance() {
        // Without a stored mobile number no request is made, and the shown balance is left
        // unchanged.
        val mobile = prefManager.getMobile() ?: return

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.service().fetchWallet(mapOf("mobile" to mobile))
                withContext(Dispatchers.Main) {
                    handleBalanceResponse(response)
                }
            } catch (_: Exception) {
                withContext(Dispatchers.Main) {
                    showToast("Network error while fetching wallet balance")
                }
            }
        }
    }

    /**
     * Checks two levels. If the transport fails, the toast shows the raw status code, e.g. "Wallet
     * fetch failed: 500". If the transport succeeds but the body is missing or unsuccessful, it
     * shows the body's message or the fallback text.
     */
    private fun handleBalanceResponse(response: ApiResponse<WalletResponse>) {
        if (response.success) {
            val body = response.data
            if (body != null && body.success) {
                // The balance may be null here and is passed on unchanged.
                showBalance(body.data?.balance)
            } else {
                val msg = body?.message ?: "Could not fetch wallet"
                showToast(msg)
            }
        } else {
            showToast("Wallet fetch failed: ${response.rawResponse.code}")
        }
    }

    // Posts the action on the main thread after a delay; tracked so onDestroy can cancel it
    internal fun runDelayed(delayMs: Long, action: () -> Unit) {
        // Declared before assignment so the Runnable can remove itself from pendingRunnables
        // before running the action. The list then holds only pending work.
        lateinit var runnableRef: Runnable
        runnableRef = Runnable {
            pendingRunnables.remove(runnableRef)
            action()
        }
        pendingRunnables.add(runnableRef)
        mainHandler.postDelayed(runnableRef, delayMs)
    }

    private fun animateAndNavigate(view: View, target: Class<*>) {
        if (isNavigating || isFinishing || isDestroyed) return

        isNavigating = true
        // The press takes 100 ms down to 95% scale, then 100 ms back with overshoot, 200 ms in
        // all; navigation at 150 ms starts during the release.
        val pressDownX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.95f).apply { duration = 100L }
        val pressUpX = ObjectAnimator.ofFloat(view, "scaleX", 0.95f, 1f).apply {
            duration = 100L
            interpolator = OvershootInterpolator(2f)
        }
        val pressDownY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.95f).apply { duration = 100L }
        val pressUpY = ObjectAnimator.ofFloat(view, "scaleY", 0.95f, 1f).apply {
            duration = 100L
            interpolator = OvershootInterpolator(2f)
        }

        val downSet = AnimatorSet().apply { playTogether(pressDownX, pressDownY) }
        val upSet = AnimatorSet().apply { playTogether(pressUpX, pressUpY) }
        AnimatorSet().apply {
            playSequentially(downSet, upSet)
            start()
        }

        runDelayed(150L) {
            // Checked again because the activity may start finishing during the 150 ms delay.
            if (!isFinishing && !isDestroyed) {
                try {
                    startActivity(Intent(this, target))
                } catch (e: Exception) {
                    // Cleared only on failure, so another card can be tried; after a successful
                    // start the flag stays set until onResume.
                    isNavigating = false
                    showToast("Could not open screen. Please try again.")
                    Log.e(
                        "WalletActivity",
                        "Navigation failed: ${target.simpleName}",
                        e
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen re-allows card taps.
        isNavigating = false
        fetchBalance()
    }

    /**
     * Gives the toolbar a white background and a primary-colored title, and makes the status bar
     * primary.
     */
    override fun applyToolbarStyle() {
        (toolbar().parent as? View)?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar().setTitleTextColor(ContextCompat.getColor(this, R.color.primary))
        setStatusBarColor(ContextCompat.getColor(this, R.color.primary))
    }
}
