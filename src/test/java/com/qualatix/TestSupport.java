package com.qualatix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualatix.backend.Backend;
import java.io.IOException;
import java.net.URI;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import unnamed.ApiClient;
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
                new PrefManager(context).saveUser(u.get("id").getAsInt(), u.get("name").getAsString(),
                        mobile, u.get("token").getAsString());
                return;
            }
        }
        throw new IllegalArgumentException("no seeded user " + mobile);
    }

    /** A time of day `minutes` from now, as the games list gives it ("hh:mm a"), kept within today. */
    public static String at(int minutes) {
        LocalTime now = LocalTime.now();
        LocalTime t = now.plusMinutes(minutes);
        if (minutes > 0 && t.isBefore(now)) t = LocalTime.of(23, 59);
        if (minutes < 0 && t.isAfter(now)) t = LocalTime.MIN;
        return t.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
    }

    /** Runs the main looper and sleeps until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
