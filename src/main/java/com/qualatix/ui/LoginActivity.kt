/*
 * Checks that both fields are filled, then disables the button, shows the spinner and hands the
 * mobile number and password to performLogin on the IO dispatcher. The sign-up link opens
 * SignupActivity.
 */
package com.qualatix.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.qualatix.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.PrefManager
import unnamed.performLogin

/**
 * Mobile + password login. performLogin saves the user and opens Home, or shows the server's
 * message.
 */
class LoginActivity : BaseActivity() {
    lateinit var prefManager: PrefManager
    private lateinit var etMobile: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnLogin: Button
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        prefManager = PrefManager(this)
        etMobile = findViewById(R.id.etMobile)
        etPassword = findViewById(R.id.etPassword)
        btnLogin = findViewById(R.id.btnLogin)
        progressBar = findViewById(R.id.progressBar)

        btnLogin.setOnClickListener {
            val mobile = etMobile.text.toString().trim()
            // The mobile number is trimmed, but the password is kept exactly as typed, spaces
            // included.
            val password = etPassword.text.toString()
            if (mobile.isEmpty() || password.isEmpty()) {
                showToast(getString(R.string.login_fields_required))
                return@setOnClickListener
            }
            // The loading state is set before the coroutine starts, so a second tap cannot start a
            // second login while the first one runs.
            showLoading(true)
            // The login call runs on the IO dispatcher, off the main thread.
            lifecycleScope.launch(Dispatchers.IO) { performLogin(this@LoginActivity, mobile, password) }
        }
        findViewById<View>(R.id.tvSignupLink).setOnClickListener {
            startActivity(Intent(this, SignupActivity::class.java))
        }
    }

    /** While loading, the spinner shows and the button can't be pressed again. */
    fun showLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        btnLogin.isEnabled = !loading
    }
}
