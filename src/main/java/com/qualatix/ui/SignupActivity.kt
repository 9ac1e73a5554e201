/*
 * Signup screen with form validation and registration. onCreate makes each of the four fields post
 * an ActionRunnable to the scroll view when it gains focus, and routes the button to signup().
 * signup() checks the fields locally and then calls register on lifecycleScope. On a successful
 * payload with a user, it stores that user and replaces this screen with Home; otherwise a toast
 * shows the reason. scrollToView is a standalone helper that takes the scroll view and field as
 * arguments.
 */
package com.qualatix.ui

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.lifecycle.lifecycleScope
import com.qualatix.R
import kotlinx.coroutines.launch
import unnamed.ActionRunnable
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.PrefManager

/**
 * Signup form. A field that gains focus is scrolled to the top of the form through a posted
 * ActionRunnable. Sign up registers the user on the server, then saves it and opens Home, as login does.
 */
class SignupActivity : BaseActivity() {
    lateinit var signupScroll: ScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        signupScroll = findViewById(R.id.signupScroll)
        val fields = listOf(R.id.etSignupName, R.id.etSignupMobile, R.id.etSignupPassword, R.id.etSignupConfirm)
        for (id in fields) {
            // post runs the scroll after the current focus event has been handled, not inside it.
            findViewById<View>(id).setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) signupScroll.post(ActionRunnable(this, 2, v))
            }
        }
        findViewById<View>(R.id.btnSignup).setOnClickListener { signup() }
    }

    private fun signup() {
        // Name and mobile are trimmed, but the passwords below are not, so spaces in a password
        // count.
        val (name, mobile) = listOf(R.id.etSignupName, R.id.etSignupMobile).map { findViewById<EditText>(it).text.toString().trim() }
        val (password, confirm) = listOf(R.id.etSignupPassword, R.id.etSignupConfirm).map { findViewById<EditText>(it).text.toString() }
        // An empty confirm is not caught here; with a non-empty password, it fails the mismatch
        // check next.
        if (name.isEmpty() || mobile.isEmpty() || password.isEmpty()) {
            showToast(getString(R.string.signup_fields_required))
            return
        }
        if (password != confirm) {
            showToast(getString(R.string.signup_password_mismatch))
            return
        }
        lifecycleScope.launch {
            val response = try {
                ApiClient.apiService().register(mapOf("name" to name, "mobile" to mobile, "password" to password))
            } catch (e: Exception) {
                showToast("Network error: ${e.message}")
                return@launch
            }
            val user = response.data?.user
            // Both the payload's success flag and a user object are required before anything is
            // saved.
            if (response.data?.isSuccess == true && user != null) {
                PrefManager(this@SignupActivity).saveUser(user.id, user.name, user.mobile, user.token)
                startActivity(Intent(this@SignupActivity, HomeActivity::class.java))
                // Finishing removes signup from the back stack, so Back from Home does not return
                // here.
                finish()
            } else {
                showToast(response.data?.message ?: "Server error: ${response.error.message}")
            }
        }
    }

    /**
     * getDrawingRect gives the field's bounds in its own coordinates.
     * offsetDescendantRectToMyCoords moves them into the scroll view's content coordinates, so
     * scrollTo puts the field's top edge at the top of the visible area and resets horizontal
     * scroll to 0. The view must be a descendant of scroll.
     */
    fun scrollToView(scroll: ScrollView, view: View) {
        val rect = Rect()
        view.getDrawingRect(rect)
        scroll.offsetDescendantRectToMyCoords(view, rect)
        scroll.scrollTo(0, rect.top)
    }
}
