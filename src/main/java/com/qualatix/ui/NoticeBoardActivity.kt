/*
 * Shows the notice board inside the base activity's content container. onCreate inflates the
 * layout into that container, binds four views and starts a fetch. The fetch shows a spinner and
 * calls the notice board API off the main thread. Back on Main, it hides the spinner and shows
 * either the HTML-rendered notice card or the empty view. A thrown error also shows a toast, and
 * reloadNotices reruns the same fetch.
 */
package com.qualatix.ui

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.qualatix.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.SettingsRequest

class NoticeBoardActivity : BaseActivity() {

    override fun getNavItemId() = R.id.nav_notice
    override fun getBottomNavId() = R.id.bottom_home
    override fun getTitleResId() = R.string.nav_notice

    /**
     * These are assigned only inside the contentContainer block in onCreate, so contentContainer
     * must be non-null before fetchNoticeBoard runs. Reading them unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvNoticeContent: TextView
    lateinit var progressBar: ProgressBar
    lateinit var emptyView: LinearLayout
    lateinit var noticeCard: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contentContainer?.let { container ->
            container.removeAllViews()
            // attachToRoot is false so the inflated root is returned and then added explicitly.
            // The earlier removeAllViews leaves it as the container's only child.
            val view = LayoutInflater.from(this)
                .inflate(R.layout.activity_notice_board, container, false)
            container.addView(view)

            tvNoticeContent = view.findViewById(R.id.tvNoticeContent)
            progressBar = view.findViewById(R.id.progressBar)
            emptyView = view.findViewById(R.id.emptyView)
            noticeCard = view.findViewById(R.id.noticeCard)
        }

        fetchNoticeBoard()
    }

    fun fetchNoticeBoard() {
        // Every call resets to a loading state with both result views hidden, so a reload never
        // shows stale content while waiting.
        progressBar.visibility = View.VISIBLE
        noticeCard.visibility = View.GONE
        emptyView.visibility = View.GONE

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getNoticeBoard(SettingsRequest())
                // The view updates are done on Main because views may only be touched from the UI
                // thread.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    val data = response.data
                    if (response.isSuccessful && data != null && data.isValid()) {
                        // A missing content object or missing text becomes an empty string. That
                        // string, like whitespace such as "  ", fails the blank check and shows
                        // the empty view.
                        val content = data.content?.text ?: ""
                        if (!content.isNullOrBlank()) {
                            // API 24 and above use the two-argument fromHtml with legacy mode,
                            // while older releases fall back to the deprecated one-argument form.
                            val displayText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
                            else
                                @Suppress("DEPRECATION") Html.fromHtml(content)
                            tvNoticeContent.text = displayText
                            tvNoticeContent.visibility = View.VISIBLE
                            noticeCard.visibility = View.VISIBLE
                            emptyView.visibility = View.GONE
                        } else {
                            noticeCard.visibility = View.GONE
                            emptyView.visibility = View.VISIBLE
                        }
                    } else {
                        // noticeCard is still GONE from the reset at the start, so only the empty
                        // view is visible here.
                        emptyView.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // There is no retry here; the user sees the empty view and a toast until the next
                // reload.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                    showToast(getString(R.string.toast_failed_load_notice))
                }
            }
        }
    }

    /**
     * The base class's reload handling runs first, then the notice board is fetched again from the
     * loading state.
     */
    override fun reloadNotices() {
        super.reloadNotices()
        fetchNoticeBoard()
    }
}
