package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend server, which can't be had here: a JDK-only HTTP server on
 * loopback that serves every endpoint the app calls (the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort settings). It keeps users, referrals, credited offer steps and
 * second mobiles and emails in memory, seeded with a few countries, offers and one demo user, and
 * writes each SMS or mail it "sends" to its log. Images are served from stubs/server/images.
 * Run from the project's root: java stubs/server/RewardsBackend.java PORT
 */
public class RewardsBackend {

    /** country_id, country_code (ISD), country_name, flag image. */
    static final String[][] COUNTRIES = {
            {"1", "91", "India", "in.png"},
            {"2", "1", "United States", "us.png"},
            {"3", "44", "United Kingdom", "gb.png"},
    };

    /** id, name, image, description, link, package; then per step: sub id, description, amount, minutes. */
    static final String[][][] OFFERS = {
            {{"1", "Quick Notes", "offer1.png", "Take notes in a flash.",
                    "https://apps.example/details?id=com.example.quicknotes", "com.example.quicknotes"},
                    {"11", "Install and open Quick Notes", "5", "0"},
                    {"12", "Use Quick Notes for 2 minutes", "10", "2"}},
            {{"2", "Daily Weather", "offer2.png", "The forecast for your town.",
                    "https://apps.example/details?id=com.example.dailyweather", "com.example.dailyweather"},
                    {"21", "Install and open Daily Weather", "8", "0"}},
            {{"3", "Spring Sale", "offer3.png", "Coming soon.", "", ""},
                    {"31", "Visit the sale", "2", "0"}},
    };

    static final String REFER_AMOUNT = "10";
    static final String CASH_OUT_LIMIT = "100";
    static final String IMAGES = "http://www.rewards-api.example/api/images/";

    static class User {
        String id, country, password, mac, refercode;
        User referredBy;
        /** Each entry: number or address, then status ("1" confirmed). */
        List<String[]> mobiles = new ArrayList<>(), emails = new ArrayList<>();
        Set<String> credited = new LinkedHashSet<>();
        int earned;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    /** New mobiles and emails a PIN was sent to, until they are confirmed. */
    private final Set<String> pending = new HashSet<>();
    private final List<String[]> outbox = new ArrayList<>();
    private final Path images;
    private HttpServer server;

    private static RewardsBackend running;

    RewardsBackend(Path images) {
        this.images = images;
        reset();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("[backend] listening on 127.0.0.1:" + args[0]);
    }

    /** Starts the server once per class loader; later calls return the running one. */
    public static synchronized RewardsBackend start(int port) throws IOException {
        if (running == null) {
            RewardsBackend backend = new RewardsBackend(Paths.get("stubs", "server", "images"));
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            backend.server.createContext("/", backend::handle);
            backend.server.start();
            running = backend;
        }
        return running;
    }

    /** Back to the seed data: no users but the demo user, no credits, nothing sent. */
    public synchronized void reset() {
        users.clear();
        pending.clear();
        outbox.clear();
        register("India", "demo@example.com", "secret1", "9876543210", null, "");
    }

    /** The last SMS or mail text sent to a number or address, or null. */
    public synchronized String lastMessageTo(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(to)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.contains("/images/")) {
            Path file = images.resolve(name);
            if (Files.isRegularFile(file)) {
                reply(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String json;
        synchronized (this) {
            json = answer(name, p);
        }
        if (json == null) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String endpoint, Map<String, String> p) {
        User user;
        switch (endpoint) {
            case "country.php":
                List<String> countries = new ArrayList<>();
                for (String[] c : COUNTRIES) {
                    countries.add(object("country_id", c[0], "country_code", c[1], "country_name", c[2],
                            "country_icon", IMAGES + c[3]));
                }
                return "{\"result\":" + array(countries) + "}";
            case "userlogin.php":
                user = byField(p.get("mobileno"));
                if (user == null || !user.password.equals(p.get("password"))) {
                    return result("Invalid mobile number or password");
                }
                user.mac = p.get("mac");
                return object("result", "success", "userid", user.id);
            case "userregister.php":
                return result(register(p.get("country"), p.get("email"), p.get("password"), p.get("mobileno"),
                        p.get("mac"), p.get("refercode")));
            case "userdetails.php":
                user = users.get(p.get("userid"));
                return user == null ? result("User not found") : profile(user);
            case "offerdetails.php":
                return offers(users.get(p.get("userid")));
            case "offerinsert.php":
                return result(credit(users.get(p.get("userid")), p.get("offerid"), p.get("subid")));
            case "verify.php":
                send(p.get("mobileno"), p.get("text"));
                return sent("success");
            case "forgetverify.php":
                user = byField(p.get("field"));
                if (user == null) {
                    return sent("User not found");
                }
                send(user.mobiles.get(0)[0], p.get("text"));
                return sent("success");
            case "forgetpass.php":
                return result(byField(p.get("field")) == null ? "User not found" : "success");
            case "updatepass.php":
                user = byField(p.get("field"));
                if (user == null) {
                    return result("User not found");
                }
                user.password = p.get("pass");
                return result("success");
            case "smsotp.php":
            case "emailotp.php":
                if (byField(p.get("field")) != null) {
                    return result("Already registered");
                }
                pending.add(p.get("field"));
                send(p.get("field"), p.get("text"));
                return result("success");
            case "smsotpverify.php":
                return result(confirm(users.get(p.get("userid")), p.get("newmobile"), true));
            case "emailotpverify.php":
                return result(confirm(users.get(p.get("userid")), p.get("newmemail"), false));
            default:
                return null;
        }
    }

    private String register(String country, String email, String password, String mobile, String mac,
                            String refercode) {
        if (byField(mobile) != null) {
            return "Mobile number already registered";
        }
        if (byField(email) != null) {
            return "Email already registered";
        }
        User referrer = null;
        if (refercode != null && !refercode.isEmpty()) {
            for (User u : users.values()) {
                if (u.refercode.equalsIgnoreCase(refercode)) {
                    referrer = u;
                }
            }
            if (referrer == null) {
                return "Invalid referral code";
            }
            referrer.earned += Integer.parseInt(REFER_AMOUNT);
        }
        User user = new User();
        user.id = String.valueOf(41 + users.size());
        user.country = country;
        user.password = password;
        user.mac = mac;
        user.refercode = "DRV" + user.id;
        user.referredBy = referrer;
        user.mobiles.add(new String[]{mobile, "1"});
        user.emails.add(new String[]{email, "1"});
        users.put(user.id, user);
        return "success";
    }

    private String credit(User user, String offerId, String subId) {
        if (user == null) {
            return "User not found";
        }
        for (String[][] offer : OFFERS) {
            for (int i = 1; i < offer.length; i++) {
                if (offer[0][0].equals(offerId) && offer[i][0].equals(subId)) {
                    if (!user.credited.add(subId)) {
                        return "Offer already credited";
                    }
                    user.earned += Integer.parseInt(offer[i][2]);
                    return "success";
                }
            }
        }
        return "Invalid offer";
    }

    private String confirm(User user, String field, boolean mobile) {
        if (user == null || field == null || !pending.contains(field)) {
            return "Invalid request";
        }
        pending.remove(field);
        (mobile ? user.mobiles : user.emails).add(new String[]{field, "1"});
        return "success";
    }

    private String profile(User user) {
        int referred = 0;
        for (User u : users.values()) {
            if (u.referredBy == user) {
                referred++;
            }
        }
        List<String> mobiles = new ArrayList<>(), emails = new ArrayList<>();
        for (String[] m : user.mobiles) {
            mobiles.add(object("status", m[1], "number", m[0]));
        }
        for (String[] e : user.emails) {
            emails.add(object("status", e[1], "address", e[0]));
        }
        String text = "Join me on Dorvotia Rewards: sign up with my referral code " + user.refercode
                + " and get Rs. " + REFER_AMOUNT + ".";
        String fields = object("user_id", user.id, "refercode", user.refercode, "numberreffered",
                String.valueOf(referred), "refferal_text", text, "earnamount", String.valueOf(user.earned),
                "expenseamount", "0", "referamount", REFER_AMOUNT, "limit_amount_to_cash_out", CASH_OUT_LIMIT);
        return fields.substring(0, fields.length() - 1) + ",\"mobile\":" + array(mobiles) + ",\"email\":"
                + array(emails) + "}";
    }

    private String offers(User user) {
        List<String> list = new ArrayList<>();
        for (String[][] offer : OFFERS) {
            List<String> steps = new ArrayList<>();
            int amount = 0;
            boolean done = user != null;
            for (int i = 1; i < offer.length; i++) {
                steps.add(object("offer_sub_id", offer[i][0], "description", offer[i][1], "amount", offer[i][2],
                        "duration", offer[i][3]));
                amount += Integer.parseInt(offer[i][2]);
                done = done && user.credited.contains(offer[i][0]);
            }
            String fields = object("id", offer[0][0], "name", offer[0][1], "image", IMAGES + offer[0][2],
                    "amount", String.valueOf(amount), "description", offer[0][3], "linkapp", offer[0][4],
                    "packagename", offer[0][5], "status", done ? "1" : "0");
            list.add(fields.substring(0, fields.length() - 1) + ",\"offerdata\":" + array(steps) + "}");
        }
        return "{\"result\":" + array(list) + "}";
    }

    /** The user whose mobile number or email address this is, or null. */
    private User byField(String field) {
        if (field == null) {
            return null;
        }
        for (User u : users.values()) {
            for (List<String[]> contacts : List.of(u.mobiles, u.emails)) {
                for (String[] c : contacts) {
                    if (c[0].equalsIgnoreCase(field.trim())) {
                        return u;
                    }
                }
            }
        }
        return null;
    }

    private void send(String to, String code) {
        String text = "Your Dorvotia Rewards verification code is " + code;
        outbox.add(new String[]{to, text});
        System.out.println("[backend] message to " + to + ": " + text);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String result(String message) {
        return object("result", message);
    }

    private static String sent(String message) {
        return "{\"result\":[" + quote(message) + "]}";
    }

    private static String object(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':')
                    .append(quote(keysAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String quote(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
