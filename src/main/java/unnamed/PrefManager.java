/*
 * Wraps one private SharedPreferences file holding the user's id, name, mobile, token and
 * logged-in flag. Each getter returns null, or 0 for the notification id, when nothing has been
 * saved yet.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The logged-in user's details, kept in the "radhamatka_prefs" file. */
public class PrefManager {
    public final SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences("radhamatka_prefs", Context.MODE_PRIVATE);
    }

    public String getMobile() { return prefs.getString("user_mobile", null); }
    public String mobileNumber() { return getMobile(); }
    public String getToken() { return prefs.getString("user_token", null); }
    public String getUserId() { return prefs.getString("user_id", null); }
    public int getLastSeenNotificationId() { return prefs.getInt("last_seen_notification_id", 0); }

    /**
     * The id is stored as text through String.valueOf, so a numeric id such as 7 is read back from
     * getUserId as "7". apply writes the whole batch in the background.
     */
    public void saveUser(Object id, String name, String mobile, String token) {
        prefs.edit()
                .putString("user_id", String.valueOf(id))
                .putString("user_name", name)
                .putString("user_mobile", mobile)
                .putString("user_token", token)
                .putBoolean("is_logged_in", true)
                .apply();
    }
}
