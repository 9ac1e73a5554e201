package com.qualatix.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend server (which can't be had): a small working HTTP server on this
 * machine's loopback, speaking the app's wire rules (POST + JSON body to {base_url}{path}; reply
 * HTTP 200 {"success": bool, "message": string, "data": {...}}, snake_case keys, money as strings;
 * a refused request is success:false with the reason in message).
 *
 * State is kept in memory, seeded afresh from stubs/backend/seed.json on every start.
 * Seed users (mobile / password / balance):
 *   9876543210 / pass123 / 1000   (id 1, "Ravi Kumar", token tok-ravi)
 *   9123456780 / asha456 / 50     (id 2, "Asha Devi", token tok-asha)
 *
 * Endpoints (paths under base_url; request keys):
 *   login {mobile, password, token}       checks the password, data = {id, name, mobile, token}
 *   register {name, mobile, password}     adds the user (balance = welcome_bonus); refuses a registered mobile
 *   get_balance, fetch_wallet {mobile}     data = {balance}
 *   place_bid {mobile, game_name, game_type, amount, session, open_digit|close_digit|open_panna|close_panna}
 *                                          debits amount and records the bid; refuses a short balance
 *   submit_game_bids ?mobile=&user_id= {game_name, game_type, bids:[{session, open_digit, open_panna,
 *                                          close_digit, close_panna, points, ...}]} debits the total, records each
 *   submit_deposit {mobile, amount, utr, status, txn_id}   credits and records
 *   withdraw {mobile, amount, method, remark}   checks min/max_withdraw, withdraw hours and balance; debits, records
 *   fetch_history {mobile, date: yyyy-MM-dd}   that user's transactions of the date, newest first
 *   used_digits {mobile, game_name}        data = {open_digits, close_digits} the user bid on for that game
 *   get_notification_count {user_id, last_seen_id}   data = {count} of notifications with a higher id
 *   get_games {market_type}                data = {games} ("gali_disawar" (+ rates), else main markets)
 *   get_results, get_starline_games, get_starline_results, get_settings, get_contact,
 *   get_notice_board, get_wallet (notice value + payout rows)
 *
 * Alone: java -cp <gson.jar> stubs/backend/com/qualatix/backend/Backend.java [port]   (default 18089,
 * run from the repository root). In tests: Backend.start(port) / Backend.stop(), and the readers and
 * setters below.
 */
public final class Backend {
    public static final int DEFAULT_PORT = 18089;
    public static final String SEED_FILE = "stubs/backend/seed.json";
    private static final String STOP_HOOK = "qualatix.backend.stop";
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final DateTimeFormatter HOURS = DateTimeFormatter.ofPattern("HH:mm", Locale.US);

    private static HttpServer server;
    private static JsonObject state;
    private static int sequence;

    private Backend() {}

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend stand-in listening on loopback port " + port);
    }

    /** Starts on the loopback with fresh state from the seed file, stopping a running one first. */
    public static synchronized void start(int port) throws IOException {
        // A server started by another class loader (e.g. another Robolectric sandbox) holds the port too.
        Object other = System.getProperties().get(STOP_HOOK);
        if (other instanceof Runnable) ((Runnable) other).run();
        stop();
        try (Reader reader = Files.newBufferedReader(Paths.get(SEED_FILE), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (String list : new String[] {"bids", "deposits", "withdrawals", "transactions"}) {
            state.add(list, new JsonArray());
        }
        sequence = 0;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Backend::serve);
        server.start();
        System.getProperties().put(STOP_HOOK, (Runnable) Backend::stop);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.getProperties().remove(STOP_HOOK);
        }
    }

    // ---- readers and setters for tests ----

    /** The live state (seed plus the bids, deposits, withdrawals and transactions arrays). */
    public static synchronized JsonObject state() { return state; }

    public static synchronized double balance(String mobile) { return user(mobile).get("balance").getAsDouble(); }

    public static synchronized List<JsonObject> bids(String mobile) { return ofUser("bids", mobile); }

    public static synchronized List<JsonObject> deposits(String mobile) { return ofUser("deposits", mobile); }

    public static synchronized List<JsonObject> withdrawals(String mobile) { return ofUser("withdrawals", mobile); }

    public static synchronized List<JsonObject> transactions(String mobile) { return ofUser("transactions", mobile); }

    /** Sets a settings value (e.g. "min_bid", "withdraw_open_time" as "HH:mm"). */
    public static synchronized void setSetting(String key, String value) {
        state.getAsJsonObject("settings").addProperty(key, value);
    }

    // ---- HTTP ----

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement parsed = text.isBlank() ? null : JsonParser.parseString(text);
        JsonObject request = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        JsonObject reply;
        synchronized (Backend.class) {
            reply = handle(path, query, request);
        }
        byte[] out = reply == null ? new byte[0] : new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject handle(String path, Map<String, String> query, JsonObject req) {
        switch (path) {
            case "login": return login(req);
            case "register": return register(req);
            case "get_balance":
            case "fetch_wallet": return balanceReply(req);
            case "place_bid": return placeBid(req);
            case "submit_game_bids": return submitGameBids(query, req);
            case "submit_deposit": return deposit(req);
            case "withdraw": return withdraw(req);
            case "fetch_history": return history(req);
            case "used_digits": return usedDigits(req);
            case "get_notification_count": return notificationCount(req);
            case "get_games": return games(req);
            case "get_results": return ok(null, items(state.getAsJsonArray("results")));
            case "get_starline_games": return ok(null, items(state.getAsJsonArray("starline")));
            case "get_starline_results": return ok(null, items(state.getAsJsonArray("starline_results")));
            case "get_settings": return ok(null, state.getAsJsonObject("settings"));
            case "get_contact": return ok(null, state.getAsJsonObject("contact"));
            case "get_notice_board": {
                JsonObject data = new JsonObject();
                data.addProperty("text", str(state, "notice"));
                return ok(null, data);
            }
            case "get_wallet": return ok(null, state.getAsJsonObject("rules"));
            default: return null;
        }
    }

    private static JsonObject login(JsonObject req) {
        JsonObject u = user(str(req, "mobile"));
        if (u == null || !str(u, "password").equals(str(req, "password"))) {
            return fail("Invalid mobile number or password");
        }
        return ok("Login successful!", userData(u));
    }

    private static JsonObject register(JsonObject req) {
        if (user(str(req, "mobile")) != null) return fail("This mobile number is already registered");
        JsonArray users = state.getAsJsonArray("users");
        int id = 0;
        for (JsonElement e : users) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        JsonObject u = new JsonObject();
        u.addProperty("id", id + 1);
        for (String key : new String[] {"name", "mobile", "password"}) u.addProperty(key, str(req, key));
        u.addProperty("token", "tok-" + java.util.UUID.randomUUID());
        u.addProperty("balance", Double.parseDouble(str(state.getAsJsonObject("settings"), "welcome_bonus")));
        users.add(u);
        return ok("Registration successful!", userData(u));
    }

    private static JsonObject userData(JsonObject u) {
        JsonObject data = new JsonObject();
        for (String key : new String[] {"id", "name", "mobile", "token"}) data.add(key, u.get(key));
        return data;
    }

    private static JsonObject balanceReply(JsonObject req) {
        JsonObject u = user(str(req, "mobile"));
        if (u == null) return fail("User not found");
        JsonObject data = new JsonObject();
        data.addProperty("balance", money(u.get("balance").getAsDouble()));
        return ok(null, data);
    }

    private static JsonObject placeBid(JsonObject req) {
        JsonObject u = user(str(req, "mobile"));
        if (u == null) return fail("User not found");
        double amount = req.get("amount").getAsDouble();
        if (u.get("balance").getAsDouble() < amount) return fail("Insufficient balance");
        recordBid(u, req, amount);
        return ok("Bid placed successfully", null);
    }

    private static JsonObject submitGameBids(Map<String, String> query, JsonObject req) {
        JsonObject u = user(query.get("mobile"));
        if (u == null) return fail("User not found");
        JsonArray bids = req.getAsJsonArray("bids");
        double total = 0;
        for (JsonElement b : bids) total += b.getAsJsonObject().get("points").getAsDouble();
        if (u.get("balance").getAsDouble() < total) return fail("Insufficient balance");
        for (JsonElement e : bids) {
            JsonObject b = e.getAsJsonObject();
            JsonObject bid = new JsonObject();
            bid.addProperty("mobile", str(u, "mobile"));
            bid.addProperty("game_name", str(req, "game_name"));
            bid.addProperty("game_type", str(req, "game_type"));
            bid.addProperty("session", str(b, "session").toLowerCase(Locale.US));
            for (String key : new String[] {"open_digit", "open_panna", "close_digit", "close_panna"}) {
                if (!str(b, key).isEmpty()) bid.addProperty(key, str(b, key));
            }
            recordBid(u, bid, b.get("points").getAsDouble());
        }
        return ok("Bets placed successfully", null);
    }

    private static void recordBid(JsonObject u, JsonObject req, double amount) {
        JsonObject bid = req.deepCopy();
        bid.addProperty("amount", amount);
        state.getAsJsonArray("bids").add(bid);
        StringBuilder digits = new StringBuilder();
        for (String key : new String[] {"open_digit", "open_panna", "close_digit", "close_panna"}) {
            if (!str(req, key).isEmpty()) digits.append(digits.length() > 0 ? "-" : "").append(str(req, key));
        }
        transaction(u, -amount, "paid", "bid", "success", "Bid Placed - " + str(req, "game_name") + " "
                + str(req, "session") + " " + digits, "BID" + (++sequence));
    }

    private static JsonObject deposit(JsonObject req) {
        JsonObject u = user(str(req, "mobile"));
        if (u == null) return fail("User not found");
        double amount = req.get("amount").getAsDouble();
        state.getAsJsonArray("deposits").add(req.deepCopy());
        transaction(u, amount, "received", "deposit", "success", "UPI deposit", str(req, "utr"));
        return ok("Deposit recorded", null);
    }

    private static JsonObject withdraw(JsonObject req) {
        JsonObject u = user(str(req, "mobile"));
        if (u == null) return fail("User not found");
        JsonObject settings = state.getAsJsonObject("settings");
        double amount = req.get("amount").getAsDouble();
        double min = Double.parseDouble(str(settings, "min_withdraw"));
        double max = Double.parseDouble(str(settings, "max_withdraw"));
        LocalTime open = LocalTime.parse(str(settings, "withdraw_open_time"), HOURS);
        LocalTime close = LocalTime.parse(str(settings, "withdraw_close_time"), HOURS);
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        if (amount < min) return fail("Minimum withdraw amount is " + money(min));
        if (amount > max) return fail("Maximum withdraw amount is " + money(max));
        if (now.isBefore(open) || now.isAfter(close)) {
            return fail("Withdrawals are accepted between " + open.format(HOURS) + " and " + close.format(HOURS));
        }
        if (u.get("balance").getAsDouble() < amount) return fail("Insufficient balance");
        state.getAsJsonArray("withdrawals").add(req.deepCopy());
        transaction(u, -amount, "paid", "withdraw", "success", "Withdraw to " + str(req, "method"), "WD" + (++sequence));
        return ok("Withdraw request sent successfully.", null);
    }

    private static JsonObject history(JsonObject req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tx : ofUser("transactions", str(req, "mobile"))) {
            if (str(tx, "date").equals(str(req, "date"))) rows.add(0, tx);
        }
        JsonArray list = new JsonArray();
        for (JsonObject tx : rows) {
            JsonObject row = new JsonObject();
            for (String key : new String[] {"status", "amount", "direction", "type", "description", "reference", "time"}) {
                row.add(key, tx.get(key));
            }
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("transactions", list);
        return ok(null, data);
    }

    private static JsonObject usedDigits(JsonObject req) {
        Set<String> open = new LinkedHashSet<>();
        Set<String> close = new LinkedHashSet<>();
        for (JsonObject bid : ofUser("bids", str(req, "mobile"))) {
            if (!str(bid, "game_name").equals(str(req, "game_name"))) continue;
            if (!str(bid, "open_digit").isEmpty()) open.add(str(bid, "open_digit"));
            if (!str(bid, "close_digit").isEmpty()) close.add(str(bid, "close_digit"));
        }
        JsonObject data = new JsonObject();
        data.add("open_digits", new Gson().toJsonTree(open));
        data.add("close_digits", new Gson().toJsonTree(close));
        return ok(null, data);
    }

    private static JsonObject notificationCount(JsonObject req) {
        int lastSeen = str(req, "last_seen_id").isEmpty() ? 0 : Integer.parseInt(str(req, "last_seen_id"));
        int count = 0;
        for (JsonElement n : state.getAsJsonArray("notifications")) {
            if (n.getAsJsonObject().get("id").getAsInt() > lastSeen) count++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", count);
        return ok(null, data);
    }

    private static JsonObject games(JsonObject req) {
        String type = str(req, "market_type");
        JsonObject data = new JsonObject();
        data.add("games", state.getAsJsonArray(type.equals("gali_disawar") ? "gali_disawar" : "markets"));
        if (type.equals("gali_disawar")) data.add("rates", state.getAsJsonObject("rates"));
        return ok(null, data);
    }

    // ---- helpers ----

    private static void transaction(JsonObject u, double delta, String direction, String type, String status,
                                    String description, String reference) {
        u.addProperty("balance", u.get("balance").getAsDouble() + delta);
        JsonObject tx = new JsonObject();
        tx.addProperty("mobile", str(u, "mobile"));
        tx.addProperty("date", LocalDate.now().toString());
        tx.addProperty("time", LocalTime.now().format(CLOCK));
        tx.addProperty("status", status);
        tx.addProperty("amount", money(Math.abs(delta)));
        tx.addProperty("direction", direction);
        tx.addProperty("type", type);
        tx.addProperty("description", description);
        tx.addProperty("reference", reference);
        tx.addProperty("balance_after", money(u.get("balance").getAsDouble()));
        state.getAsJsonArray("transactions").add(tx);
    }

    private static JsonObject user(String mobile) {
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "mobile").equals(mobile)) return e.getAsJsonObject();
        }
        return null;
    }

    private static List<JsonObject> ofUser(String list, String mobile) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), "mobile").equals(mobile)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject items(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("items", list);
        return data;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Whole amounts without decimals ("1000"), others with two ("12.50"). */
    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
    }

    private static JsonObject ok(String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", message == null ? "OK" : message);
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return reply;
    }
}
