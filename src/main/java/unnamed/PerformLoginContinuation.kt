/*
 * Calls the login API with the mobile, password and stored token, then switches to
 * Dispatchers.Main for all activity work. On success it saves the returned user through
 * prefManager, shows the server message or a default toast, opens HomeActivity and finishes this
 * activity; every other outcome shows an error toast instead. Each path, including a thrown
 * exception, calls showLoading(false) before any toast.
 */
package unnamed

import android.content.Intent
import android.widget.Toast
import com.qualatix.ui.HomeActivity
import com.qualatix.ui.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun performLogin(activity: LoginActivity, mobile: String, password: String) {
    try {
        val response = ApiClient.apiService().login(
            LoginRequest(
                mobile = mobile,
                password = password,
                // Stored Firebase token, sent along with the login request.
                token = activity.prefManager.prefs.getString("firebase_token", null)
            )
        )

        withContext(Dispatchers.Main) {
            activity.showLoading(false)

            // Both the HTTP-level isSuccessful and non-null data are required; a successful
            // response with null data is reported as a server error.
            if (response.isSuccessful && response.data != null) {
                val loginData = response.data!!
                // The server's own isSuccess flag and a non-null user are needed before anything
                // is saved.
                if (loginData.isSuccess && loginData.user != null) {
                    val user = loginData.user
                    activity.prefManager.saveUser(user.id, user.name, user.mobile, user.token)
                    Toast.makeText(activity, loginData.message ?: "Login successful!", Toast.LENGTH_SHORT).show()
                    activity.startActivity(Intent(activity, HomeActivity::class.java))
                    // Finishing after startActivity takes the login screen off the back stack.
                    activity.finish()
                } else {
                    ToastUtils.show(activity, loginData.message ?: "Login failed")
                }
            } else {
                ToastUtils.show(activity, "Server error: ${response.error.message}")
            }
        }
    } catch (e: Exception) {
        // This catches exceptions from the API call and from the main-thread block above.
        withContext(Dispatchers.Main) {
            activity.showLoading(false)
            ToastUtils.show(activity, "Network error: ${e.message}")
        }
    }
}
