package com.qualatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatix.backend.Backend;
import java.util.Map;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ApiService;
import unnamed.BalanceData;
import unnamed.LoginRequest;
import unnamed.LoginResponse;

/** The app's ApiClient against the backend stand-in: login, a bid debiting the balance, refusals. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The seed balances matter: 1000 minus a 25 bid gives the 975 checked below, and 50 is too
     * little for the 60 bid that must be refused.
     */
    private static final String RAVI = "9876543210";   // seeded with 1000
    private static final String ASHA = "9123456780";   // seeded with 50
    private ApiService api;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        api = ApiClient.INSTANCE.apiService();
    }

    /**
     * A Kotlin suspend function seen from Java takes a trailing Continuation and returns Object,
     * either the result or the suspension marker.
     */
    private interface Suspended<T> { Object run(Continuation<T> c); }

    /** Runs one suspend service call to its end. */
    @SuppressWarnings("unchecked")
    private static <T> T call(Suspended<T> block) throws Exception {
        // runBlocking holds the test thread until the call finishes. The unchecked cast narrows
        // its Continuation<? super T> to the Continuation<T> the block expects.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (CoroutineScope s, Continuation<? super T> c) -> block.run((Continuation<T>) c));
    }

    private static Map<String, Object> bid(String mobile, double amount) {
        return Map.of("mobile", mobile, "game_name", "KALYAN", "game_type", "1", "amount", amount,
                "session", "open", "open_digit", "7");
    }

    @Test
    public void loginThenBidLowersTheBalanceByItsAmount() throws Exception {
        ApiResponse<LoginResponse> login = call(c -> api.login(new LoginRequest(RAVI, "pass123", null), c));
        // Both layers must succeed here: the HTTP response and the login body's own success flag.
        assertTrue(login.isSuccessful() && login.data.isSuccess());
        assertEquals("Ravi Kumar", login.data.getUser().name);

        ApiResponse<Map<String, Object>> placed = call(c -> api.placeBid(bid(RAVI, 25.0), c));
        assertEquals(Boolean.TRUE, placed.data.get("success"));

        ApiResponse<BalanceData> balance = call(c -> api.getBalance(Map.of("mobile", RAVI), c));
        // The balance is compared as the text "975", which is 1000 minus the 25 bid.
        assertEquals("975", balance.data.getInfo().balance);
        // Backend.bids confirms that the stored bid kept the open digit sent by bid().
        assertEquals("7", Backend.bids(RAVI).get(0).get("open_digit").getAsString());
    }

    @Test
    public void wrongPasswordAndShortBalanceAreRefusedWithTheServerMessage() throws Exception {
        ApiResponse<LoginResponse> login = call(c -> api.login(new LoginRequest(RAVI, "wrong", null), c));
        // A wrong password still arrives as a successful HTTP response; the refusal is only in the
        // body's success flag and message.
        assertTrue(login.isSuccessful());
        assertFalse(login.data.isSuccess());
        assertEquals("Invalid mobile number or password", login.data.message);

        ApiResponse<Map<String, Object>> placed = call(c -> api.placeBid(bid(ASHA, 60.0), c));
        assertEquals(Boolean.FALSE, placed.data.get("success"));
        assertEquals("Insufficient balance", placed.data.get("message"));
        // A refused bid must leave the seeded 50 unchanged and record no bid.
        assertEquals(50.0, Backend.balance(ASHA), 0.0);
        assertTrue(Backend.bids(ASHA).isEmpty());
    }
}
