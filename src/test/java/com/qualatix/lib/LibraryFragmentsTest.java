/*
 * Robolectric tests that call small library helpers directly, each building its own inputs and
 * checking the visible effect. The inputs are unconnected SSL sockets, an in-memory SQLite
 * database, views, a Handler and callbacks. The areas covered are ALPN setup, drawable insets and
 * tints, shadow colours, event-store migration and metadata grouping, async handler creation, font
 * and job completion callbacks, navigation-bar margins, and Kotlin coroutine, sequence and
 * callback helpers. The tests share no state, so they can run in any order.
 */
package com.qualatix.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.job.JobService;
import android.app.job.JobParameters;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import okhttp3.Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ActionRunnable;
import unnamed.ActivityCallbacks;
import unnamed.Jdk9Platform;
import unnamed.DroppedEvent;
import unnamed.EventDatabase;
import unnamed.HandlerFactory;
import unnamed.LinkedListNode;
import unnamed.NavBarInsetsListener;
import unnamed.PayloadEncodingMigration;
import unnamed.RoundRectDrawable;
import unnamed.ShadowHelper;
import unnamed.SuspendAndThrowKt;
import unnamed.ThrowableCallback;
import unnamed.ViewGroupDescendantsKt;
import unnamed.Android10SocketAdapter;

/** The library code kept in the first commit (L1-L8). */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {

    /**
     * createSocket() with no arguments returns an unconnected socket, so no handshake ever happens
     * and no protocol is ever negotiated.
     */
    private static SSLSocket newSocket() throws Exception {
        return (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
    }

    /**
     * Conscrypt is turned off so the platform JDK provider supplies the socket, whose
     * SSLParameters carry the application-protocol list that is read back below.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void alpnAdaptersSetProtocolsAndReadTheSelectedOne() throws Exception {
        SSLSocket socket = newSocket();
        Jdk9Platform adapter = new Jdk9Platform();
        // The protocols are written into the socket parameters in the order given, under their
        // wire names: HTTP_2 becomes "h2" and HTTP_1_1 becomes "http/1.1".
        adapter.configureTlsExtensions(socket, "example.test", Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));
        assertArrayEquals(new String[]{"h2", "http/1.1"}, socket.getSSLParameters().getApplicationProtocols());
        // Without a handshake both adapters report no selected protocol instead of failing.
        assertNull(adapter.getSelectedProtocol(socket));
        assertNull(new Android10SocketAdapter().getSelectedProtocol(socket));
    }

    @Test
    public void roundRectInsetsWithCompatPaddingAndTints() {
        // Corner radius 10, filled from the colour state list.
        RoundRectDrawable drawable = new RoundRectDrawable(10f, ColorStateList.valueOf(Color.RED));
        drawable.padding = 4f;
        drawable.useCompatPadding = true;
        // Worked numbers for the bounds check: (1 - cos 45°) × 10 ≈ 2.93. Horizontally 4 + 2.93 =
        // 6.93, which rounds up to 7. Vertically 6 + 2.93 = 8.93, which rounds up to 9. So a 200 ×
        // 100 box shrinks to (7, 9, 193, 91).
        drawable.setBounds(0, 0, 200, 100);
        // horizontal: ceil(4 + (1 - cos 45) * 10) = 7; vertical: ceil(4 * 1.5 + (1 - cos 45) * 10) = 9
        assertEquals(new Rect(7, 9, 193, 91), drawable.boundsRect);
        assertEquals(Color.RED, drawable.paint.getColor());
        drawable.setTintList(ColorStateList.valueOf(Color.BLUE));
        // A tint list creates a colour filter.
        assertTrue(drawable.tintFilter != null);
        drawable.setTintMode(null);
        // A null tint mode removes the filter even though a tint list is still set.
        assertNull(drawable.tintFilter);
    }

    @Test
    public void shadowColoursDerivedFromTheColour() {
        ShadowHelper helper = new ShadowHelper();
        // The input alpha FF is discarded. Each derived colour keeps the RGB 112233 and takes a
        // fixed alpha: 0x44 at the start, 0x14 in the middle and 0x00 at the end. The ambient
        // paint uses the start colour.
        helper.setShadowColor(0xFF112233);
        assertEquals(0x44112233, helper.shadowStartColor);
        assertEquals(0x14112233, helper.shadowMiddleColor);
        assertEquals(0x00112233, helper.shadowEndColor);
        assertEquals(0x44112233, helper.ambientPaint.getColor());
    }

    @Test
    public void eventStoreMigratesGroupsAndCountsDroppedEvents() {
        // A null path gives an in-memory database that disappears when closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, payload TEXT)");
        // The migration runs against an existing events table and adds the payload_encoding column
        // to it.
        new PayloadEncodingMigration().upgrade(db);
        List<String> columns = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(events)", null)) {
            while (c.moveToNext()) columns.add(c.getString(1));
        }
        assertTrue(columns.contains("payload_encoding"));

        db.execSQL("CREATE TABLE meta (event_id INTEGER, k TEXT, v TEXT)");
        // Three metadata rows: event 1 has keys a and b, and event 2 has key a.
        db.execSQL("INSERT INTO meta VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)", new Object[] {1, "a", "x", 1, "b", "y", 2, "a", "z"});
        Map<Long, Set<EventDatabase.Entry>> grouped = new HashMap<>();
        try (Cursor c = db.rawQuery("SELECT event_id, k, v FROM meta", null)) {
            // Built with the map and 2, the callback groups each cursor row into a set under its
            // event_id, so event 1 gets two entries.
            new ActivityCallbacks(grouped, 2).apply(c);
        }
        assertEquals(2, grouped.get(1L).size());
        assertEquals("z", grouped.get(2L).iterator().next().value);

        EventDatabase store = new EventDatabase(db);
        try (Cursor c = db.rawQuery("SELECT event_id, k FROM meta", null)) {
            // Built with the store and 0, the same callback records each of the three rows as a
            // drop, which loadClientMetrics then reports under MAX_RETRIES_REACHED.
            new ActivityCallbacks(store, 0).apply(c);
        }
        assertEquals(Long.valueOf(3), store.loadClientMetrics().droppedCounts.get(DroppedEvent.Reason.MAX_RETRIES_REACHED));
        store.close();
    }

    @Test
    public void createHandlerGivesAnAsyncHandlerOnTheLooper() {
        Handler handler = HandlerFactory.createHandler(Looper.getMainLooper());
        assertSame(Looper.getMainLooper(), handler.getLooper());
        // mAsynchronous is Handler's private flag. When it is true, messages from this handler are
        // not held back by synchronization barriers on the looper.
        assertTrue(ReflectionHelpers.<Boolean>getField(handler, "mAsynchronous"));
    }

    @Test
    public void actionRunnableDeliversTheFontAndFinishesTheJob() {
        // A one-slot array lets the anonymous callback hand its result back to the test method.
        Typeface[] got = new Typeface[1];
        ResourcesCompat.FontCallback callback = new ResourcesCompat.FontCallback() {
            @Override public void onFontRetrieved(Typeface typeface) { got[0] = typeface; }
            @Override public void onFontRetrievalFailed(int reason) { }
        };
        // With code 0 and a font callback, run() delivers the typeface synchronously to
        // onFontRetrieved.
        new ActionRunnable(callback, 0, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, got[0]);

        TestJobService service = Robolectric.setupService(TestJobService.class);
        // With code 1 and a JobService, run() marks the job finished, which the service's shadow
        // records.
        new ActionRunnable(service, 1, null).run();
        assertTrue(Shadows.shadowOf(service).getIsJobFinished());
    }

    /**
     * Minimal service: returning true from onStartJob keeps the job open until jobFinished is
     * called.
     */
    public static class TestJobService extends JobService {
        @Override public boolean onStartJob(JobParameters params) { return true; }
        @Override public boolean onStopJob(JobParameters params) { return false; }
    }

    @Test
    public void navBarInsetsSetTheMarginWithoutStacking() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        parent.addView(view, new FrameLayout.LayoutParams(10, 10));
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build();
        // 16 is the base bottom margin, and the navigation-bar inset of 48 is added to it: 16 + 48
        // = 64.
        NavBarInsetsListener listener = new NavBarInsetsListener(16);
        listener.onApplyWindowInsets(view, insets);
        // A second call with the same insets still yields 64, not 112, so the margin is computed
        // from the base each time rather than from the current margin.
        listener.onApplyWindowInsets(view, insets);
        assertEquals(64, ((FrameLayout.LayoutParams) view.getLayoutParams()).bottomMargin);
    }

    @Test
    public void coroutineAndListHelpers() throws Exception {
        IllegalStateException boom = new IllegalStateException("boom");
        try {
            // The suspend lambda calls suspendAndThrow; runBlocking rethrows the same exception
            // instance, not a wrapped one.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> SuspendAndThrowKt.suspendAndThrow(boom, cont));
            fail("expected the exception");
        } catch (IllegalStateException e) {
            assertSame(boom, e);
        }

        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        LinearLayout inner = new LinearLayout(RuntimeEnvironment.getApplication());
        View a = new View(RuntimeEnvironment.getApplication());
        View b = new View(RuntimeEnvironment.getApplication());
        inner.addView(a);
        root.addView(inner);
        root.addView(b);
        // The sequence is pre-order depth-first and excludes the root: inner, then its child a,
        // then b.
        assertEquals(Arrays.asList(inner, a, b), SequencesKt.toList(ViewGroupDescendantsKt.descendants(root)));

        Throwable[] handled = new Throwable[1];
        ThrowableCallback callback = new ThrowableCallback() {
            @Override public void handleError(Throwable throwable) { handled[0] = throwable; }
            // invoke forwards to handleError and returns Unit, the shape the Kotlin function type
            // expects.
            @Override public Unit invoke(Throwable throwable) { handleError(throwable); return Unit.INSTANCE; }
        };
        assertSame(Unit.INSTANCE, callback.invoke(boom));
        assertSame(boom, handled[0]);
        assertTrue(new Node() instanceof LinkedListNode);
    }

    /**
     * A self-typed subclass; the instanceof check above exercises this type relation.
     */
    static class Node extends LinkedListNode<Node> { }
}
