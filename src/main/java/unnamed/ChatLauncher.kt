package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.qualatix.R

/** Opens the support chat: a wa.me link to the support number (default_contact_phone). */
object ChatLauncher {
    @JvmStatic fun open(context: Context) {
        // Spaces, plus signs and dashes are dropped because the link takes bare digits.
        val digits = context.getString(R.string.default_contact_phone).filter { it.isDigit() }
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$digits")))
    }
}
