package com.qualatix.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import com.qualatix.R
import unnamed.ActionRunnable
import unnamed.BaseActivity

/**
 * Signup form. A field that gains focus is scrolled to the top of the form through a posted
 * ActionRunnable.
 */
class SignupActivity : BaseActivity() {
    companion object {
        @JvmField var clinitTrigger = 0
    }

    lateinit var signupScroll: ScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        signupScroll = findViewById(R.id.signupScroll)
        val fields = listOf(R.id.etSignupName, R.id.etSignupMobile, R.id.etSignupPassword, R.id.etSignupConfirm)
        for (id in fields) {
            findViewById<View>(id).setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) signupScroll.post(ActionRunnable(this, 2, v))
            }
        }
    }

    fun scrollToView(scroll: ScrollView, view: View) {
        val rect = Rect()
        view.getDrawingRect(rect)
        scroll.offsetDescendantRectToMyCoords(view, rect)
        scroll.scrollTo(0, rect.top)
    }
}
