package com.qualatix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualatix.backend.Backend;
import com.qualatix.ui.GamePlayActivity;
import com.qualatix.ui.MainGaliDisawarActivity;
import com.qualatix.ui.StarlineActivity;
import java.io.IOException;
import java.net.URI;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import unnamed.ApiClient;
import unnamed.GameTime;
import unnamed.PrefManager;

/** Shared test steps: the backend stand-in on the app's base_url port, a logged-in user, waiting. */
public final class TestSupport {
    private TestSupport() {}

    /** Starts the stand-in with fresh seed state on the port of R.string.base_url (stopping the previous one). */
    public static void startBackend() {
        Context app = RuntimeEnvironment.getApplication();
        ApiClient.init(app);
        try {
            Backend.start(URI.create(app.getString(R.string.base_url)).getPort());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores the seeded user with this mobile as logged in, as LoginActivity would. */
    public static void login(Context context, String mobile) {
        for (JsonElement e : Backend.state().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("mobile").getAsString().equals(mobile)) {
                // The first seeded user with this mobile is stored, with its id, name and token.
                new PrefManager(context).saveUser(u.get("id").getAsInt(), u.get("name").getAsString(),
                        mobile, u.get("token").getAsString());
                return;
            }
        }
        throw new IllegalArgumentException("no seeded user " + mobile);
    }

    /** Sets the user's balance on the stand-in, as if it had changed elsewhere. */
    public static void setBalance(String mobile, double balance) {
        for (JsonElement e : Backend.state().getAsJsonArray("users")) {
            // Every user with this mobile is updated. An unknown mobile changes nothing.
            if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) e.getAsJsonObject().addProperty("balance", balance);
        }
    }

    /** A time of day `minutes` from now, as the games list gives it ("hh:mm a"), kept within today. */
    public static String at(int minutes) {
        LocalTime now = LocalTime.now();
        LocalTime t = now.plusMinutes(minutes);
        // The result is clamped to stay within today. At 23:30, +60 gives 00:30, so 23:59 is used.
        // At 00:10, −30 gives 23:40, so 00:00 is used.
        if (minutes > 0 && t.isBefore(now)) t = LocalTime.of(23, 59);
        if (minutes < 0 && t.isAfter(now)) t = LocalTime.MIN;
        // Locale.ENGLISH keeps the AM/PM text independent of the default locale.
        return t.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
    }

    /** Runs the main looper and sleeps until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is idled before each check, so posted main-thread work runs first.
            // waitFor(() -> true) idles it exactly once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition met on the last pass
            // still counts.
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            try {
                // The short sleep lets background threads, such as network calls, make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps `view` and sets up the screen that the tap starts. */
    public static <T extends Activity> T follow(Activity from, View view, Class<T> screen) {
        view.performClick();
        // The click must have started an activity. Its intent is taken off the queue, so each tap
        // reads only its own.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The game menu as the Gali Disawar list opens it for the seeded game of that name. */
    public static GamePlayActivity galiMenu(String name) {
        MainGaliDisawarActivity list = Robolectric.buildActivity(MainGaliDisawarActivity.class).setup().get();
        MainGaliDisawarActivity.GameAdapter adapter = (MainGaliDisawarActivity.GameAdapter) list.rv.getAdapter();
        int[] at = {-1};
        waitFor(() -> {
            // The wait covers both the game reaching the adapter and its row being laid out, since
            // a view holder is null until then.
            for (GameTime g : adapter.getGames()) if (name.equals(g.name)) at[0] = adapter.getGames().indexOf(g);
            return at[0] >= 0 && list.rv.findViewHolderForAdapterPosition(at[0]) != null;
        });
        return follow(list, list.rv.findViewHolderForAdapterPosition(at[0]).itemView, GamePlayActivity.class);
    }

    /** The game menu as the Starline list's Play button opens it for its first market. */
    public static GamePlayActivity starlineMenu() {
        StarlineActivity list = Robolectric.buildActivity(StarlineActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvStarlineGames);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        return follow(list, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnStarlinePlay), GamePlayActivity.class);
    }
}
