/*
 * Stand-in for the SDK vendor's server (it can't be had here): a plain HTTP server on 127.0.0.1 that answers
 * every endpoint of SuperSDKApi (/supersdk/), MobileApi (/mobile/) and PaymentApi (/payment/) from what it
 * keeps in memory and from the data files in stubs/data. Each request's game_id and verify are checked.
 *   mvn -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.fenranix.server.SdkVendorServer
 */
package com.fenranix.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers the SDK's HTTP calls from in-memory accounts and JSON data files. handle reads the body
 * as a URL-encoded form, and answer checks game_id against games.properties and verify against the
 * MD5 of the sorted fields plus that game's key, then dispatches on the path with its /supersdk/,
 * /mobile/ or /payment/ prefix removed. Accounts are keyed by name; byProviderId maps guest and
 * provider ids to those names, and smsCodes holds pending phone codes, so login, regbind and
 * authCode share and rewrite these records. handle calls answer under the server's lock, and start
 * must run first because dataFile fills in the base address that start sets.
 */
public class SdkVendorServer {
    // status codes, as the SDK's ErrorInfo translates them
    static final int OK = 0, BAD_GAME = 1, BAD_VERIFY = 2, NO_ACCOUNT = 3, WRONG_PASSWORD = 4, TAKEN = 5,
            BAD_ACCOUNT = 6, BAD_PASSWORD = 7, MISSING = 8, BAD_MOBILE = 10, WRONG_CODE = 11, MOBILE_TAKEN = 13,
            GUEST_BOUND = 15, ORDER_FAILED = 18, ORDER_DONE = 19, NO_PRODUCT = 20, BAD_EMAIL = 24;

    /**
     * One user record, found by name in accounts; regbind may rename it and move it to a new key.
     */
    static class Account {
        /**
         * Every field but name and password starts empty, so a new account has no bound mobile,
         * country, email or server id.
         */
        String name, password, mobile = "", country = "", email = "", sid = "";
        boolean emailValidated;
    }

    /**
     * Account name to record; the name is also the account field that most endpoints send.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> byProviderId = new HashMap<>(); // "uuid:..", "fb_id:..", ... -> account
    private final Map<String, String[]> smsCodes = new HashMap<>();   // account -> country, mobile, code
    /**
     * Order ids already granted; a repeated id is refused with ORDER_DONE.
     */
    private final Set<String> orders = new HashSet<>();
    /**
     * game_id to the secret key that is appended to the sorted fields before hashing for verify.
     */
    private final Properties gameKeys = new Properties();
    private final Path data;
    private final Random random = new Random();
    private HttpServer server;
    /**
     * Null until start runs; dataFile puts it in place of {server} in the data files.
     */
    private String base;

    /**
     * games.properties is read as UTF-8 once, here, so a change to it needs a new server; if it is
     * missing, construction throws.
     */
    public SdkVendorServer(Path data) throws IOException {
        this.data = data;
        try (Reader reader = new InputStreamReader(new FileInputStream(data.resolve("games.properties").toFile()),
                StandardCharsets.UTF_8)) {
            gameKeys.load(reader);
        }
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the base address, e.g. http://127.0.0.1:8787 */
    public synchronized String start(int port) throws IOException {
        // Binds the loopback address only, so only this machine can reach the server; backlog 0
        // lets the system choose.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for "/" sends every path to handle, which does its own routing.
        server.createContext("/", this::handle);
        server.start();
        // Taken from the bound socket, so with port 0 it holds the port the system picked.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public static void main(String[] args) throws IOException {
        // The data directory and port come from the server.data and server.port properties, with
        // defaults stubs/data and 8787.
        SdkVendorServer server = new SdkVendorServer(Paths.get(System.getProperty("server.data", "stubs/data")));
        String base = server.start(Integer.parseInt(System.getProperty("server.port", "8787")));
        System.out.println("SDK vendor stand-in on " + base + "; point the app at it with -Dsupersdk.base_url="
                + base + "/supersdk/ -Dsupersdk.mobile_url=" + base + "/mobile/ -Dsupersdk.third_party_url="
                + base + "/payment/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            // Image paths skip the form, game_id and verify checks; "/img/a.png" renders a picture
            // for the name "a.png".
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", image(path.substring(5)));
                return;
            }
            // Only the request body is read as the form, so fields sent in a GET query string are
            // not seen.
            Map<String, String> form = parseForm(new String(readAll(exchange), StandardCharsets.UTF_8));
            JsonObject answer;
            // All account, code and order maps are changed only inside answer, and this lock keeps
            // those changes one at a time.
            synchronized (this) {
                answer = answer(path, form);
            }
            // Null means the path matched no case; this happens only after game_id and verify have
            // passed, since a failed check returns JSON with status 200.
            if (answer == null) {
                send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonObject answer(String path, Map<String, String> p) throws IOException {
        // Only one prefix is removed and the remainder alone picks the case, so
        // "/supersdk/user/isauth" and "/payment/user/isauth" reach the same endpoint.
        String endpoint = path.replaceFirst("^/(supersdk|mobile|payment)/", "");
        String key = gameKeys.getProperty(p.getOrDefault("game_id", ""));
        if (key == null) return fail(BAD_GAME, "unknown game_id");
        // For fields account=abc and game_id=7 with key K, verify must be the lowercase hex MD5 of
        // "account=abc&game_id=7K"; a missing verify never matches.
        if (!md5(signed(p) + key).equals(p.get("verify"))) {
            return fail(BAD_VERIFY, "verify mismatch");
        }
        switch (endpoint) {
            case "IcanUser/login":
                return login(p);
            case "IcanUser/regbind":
                return regbind(p);
            case "user/isauth": {
                Account account = accounts.get(p.get("account"));
                // The mobile is empty until authCode has bound one, so the client can tell from it
                // whether a phone is bound.
                return account == null ? fail(NO_ACCOUNT, "no such account") : ok().put("mobile", account.mobile).json;
            }
            case "user/auth_send":
                return authSend(p);
            case "user/auth_code":
                return authCode(p);
            case "IcanUser/sendlog": {
                Account account = accounts.get(p.get("account"));
                if (account == null) return fail(NO_ACCOUNT, "no such account");
                // A missing sid stores an empty string, replacing any earlier server.
                account.sid = p.getOrDefault("sid", "");
                System.out.println("[server] " + account.name + " entered server " + account.sid);
                return ok().json;
            }
            case "IcanPayment/verify":
                return verifyPayment(p);
            case "IcanPlatform/GameNewsLists":
                // len picks the file: len=en reads news-en.json, a missing len reads news-tw.json,
                // and a missing file gives an empty list.
                return ok().put("data", dataFile("news-" + p.getOrDefault("len", "tw") + ".json")).json;
            case "IcanPlatform/ProductLists":
                return ok().put("data", dataFile("products.json")).json;
            case "mobile/PaymentList": {
                // payment-list.json is an object keyed by product_id; an unknown id answers ok
                // with no data field. If the file is absent, dataFile gives an array,
                // getAsJsonObject throws and handle answers 500.
                JsonElement list = dataFile("payment-list.json").getAsJsonObject().get(p.get("product_id"));
                return list == null ? ok().json : ok().put("data", list).json;
            }
            case "SdkUser/ValidationStatus":
                return validationStatus(p);
            case "SdkUser/DoValidation":
                return doValidation(p);
            default:
                return null;
        }
    }

    /**
     * Tries the account name first, then mobile, then the id fields, and the first of these that
     * is present decides the route; later fields are not checked.
     */
    private JsonObject login(Map<String, String> p) {
        if (has(p, "account")) {
            Account account = accounts.get(p.get("account"));
            if (account == null) return fail(NO_ACCOUNT, "no such account");
            // A missing password never equals the stored one, so it fails as WRONG_PASSWORD.
            if (!account.password.equals(p.get("password"))) return fail(WRONG_PASSWORD, "wrong password");
            return session(account);
        }
        if (has(p, "mobile")) {
            for (Account account : accounts.values()) {
                // Both mobile and country must match, and the first match in the map's iteration
                // order is used.
                if (account.mobile.equals(p.get("mobile")) && account.country.equals(p.get("country"))) {
                    if (!account.password.equals(p.get("password"))) return fail(WRONG_PASSWORD, "wrong password");
                    return session(account);
                }
            }
            return fail(NO_ACCOUNT, "no such mobile");
        }
        // a guest by device uuid, or a provider's user id: a new id makes an account (provider tokens can't be checked here)
        for (String idField : new String[] {"uuid", "fb_id", "google_id", "line_id", "mid"}) {
            if (!has(p, idField)) continue;
            // The field name is kept in the key, so uuid "x" and fb_id "x" are two different
            // accounts.
            String id = idField + ":" + p.get(idField);
            String name = byProviderId.get(id);
            if (name == null) {
                Account account = new Account();
                // fb_id becomes "fb_" and uuid becomes "guest_", each followed by the hex hash of
                // the prefixed id; mid and google_id keep their names as "mid_" and "google_".
                account.name = idField.replace("_id", "").replace("uuid", "guest") + "_" + Integer.toHexString(id.hashCode());
                // The password is random and never sent to anyone, so this account can be entered
                // only by its id until regbind gives it a name and password.
                account.password = UUID.randomUUID().toString();
                accounts.put(account.name, account);
                byProviderId.put(id, account.name);
                name = account.name;
            }
            return session(accounts.get(name));
        }
        return fail(MISSING, "missing account, mobile or id");
    }

    private JsonObject regbind(Map<String, String> p) {
        String name = p.getOrDefault("account", ""), password = p.getOrDefault("password", "");
        // Length limits are checked before the name is checked for being taken: 4 or 21 characters
        // give BAD_ACCOUNT, and 5 or 20 are allowed.
        if (name.length() < 5 || name.length() > 20) return fail(BAD_ACCOUNT, "account length 5-20");
        if (password.length() < 6 || password.length() > 20) return fail(BAD_PASSWORD, "password length 6-20");
        if (accounts.containsKey(name)) return fail(TAKEN, "account taken");
        Account account = new Account();
        if (has(p, "uuid")) {
            // binding: the guest's account takes the new name and password, and is no longer a guest
            String guest = byProviderId.remove("uuid:" + p.get("uuid"));
            // byProviderId.remove has already dropped the device's link, so binding a second time
            // from the same device gives GUEST_BOUND.
            if (guest == null) return fail(GUEST_BOUND, "no guest account for this device");
            // The guest's record object is kept, so its mobile, country and email carry over under
            // the new name.
            account = accounts.remove(guest);
        }
        account.name = name;
        account.password = password;
        // Without uuid this is a plain registration of a fresh, empty account.
        accounts.put(name, account);
        return session(account);
    }

    private JsonObject authSend(Map<String, String> p) {
        Account account = accounts.get(p.get("account"));
        if (account == null) return fail(NO_ACCOUNT, "no such account");
        String mobile = p.getOrDefault("mobile", "");
        // Digits only: "0912345678" passes, while "+886912345678" and numbers of 5 or 16 digits
        // fail.
        if (!Pattern.matches("\\d{6,15}", mobile)) return fail(BAD_MOBILE, "bad mobile");
        // The caller's own account may already hold this mobile, so a code can be sent again for
        // the same phone.
        for (Account other : accounts.values()) {
            if (other != account && other.mobile.equals(mobile)) return fail(MOBILE_TAKEN, "mobile bound elsewhere");
        }
        // A zero-padded six-digit code (42 becomes "000042"); a new send replaces the account's
        // earlier code.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(account.name, new String[] {p.get("country"), mobile, code});
        System.out.println("[SMS to +" + p.get("country") + " " + mobile + "] verification code " + code);
        return ok().json;
    }

    private JsonObject authCode(Map<String, String> p) {
        String[] sent = smsCodes.get(p.get("account"));
        // Country, mobile and code must all equal what authSend stored for this account.
        if (sent == null || !sent[0].equals(p.get("country")) || !sent[1].equals(p.get("mobile"))
                || !sent[2].equals(p.get("code"))) {
            return fail(WRONG_CODE, "wrong code");
        }
        // Removed only on success, so a wrong guess leaves the code usable; a used code cannot be
        // used again.
        smsCodes.remove(p.get("account"));
        Account account = accounts.get(p.get("account"));
        account.country = sent[0];
        account.mobile = sent[1];
        return ok().json;
    }

    /**
     * Checks in order: readable JSON, signature, productId, known account, listed product, then a
     * new orderId; only when all pass is the order recorded.
     */
    private JsonObject verifyPayment(Map<String, String> p) throws IOException {
        String purchaseData = p.getOrDefault("inapp_purchase_data", "");
        JsonObject purchase;
        try {
            purchase = new JsonParser().parse(purchaseData).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(ORDER_FAILED, "unreadable purchase data");
        }
        // The expected signature is the Base64 SHA-256 of the raw purchase data, with no key
        // involved.
        if (!sha256Base64(purchaseData).equals(p.get("inapp_data_signature"))
                || !purchase.get("productId").getAsString().equals(p.get("product_id"))
                || !accounts.containsKey(p.get("account"))) {
            return fail(ORDER_FAILED, "purchase does not match");
        }
        boolean known = false;
        // products.json must be an array of objects with product_id; every entry is compared.
        for (JsonElement product : dataFile("products.json").getAsJsonArray()) {
            known |= product.getAsJsonObject().get("product_id").getAsString().equals(p.get("product_id"));
        }
        if (!known) return fail(NO_PRODUCT, "no such product");
        // Set.add returns false for an id already present, so the same orderId is granted at most
        // once.
        if (!orders.add(purchase.get("orderId").getAsString())) return fail(ORDER_DONE, "order already processed");
        System.out.println("[server] order " + purchase.get("orderId").getAsString() + " " + p.get("product_id")
                + " for " + p.get("to_account") + " (" + p.get("extra") + ")");
        // Built through fail with status OK, this gives the same status and message that ok()
        // would.
        return fail(OK, "ok");
    }

    private JsonObject validationStatus(Map<String, String> p) {
        Account account = accounts.get(p.get("account"));
        if (account == null) return fail(NO_ACCOUNT, "no such account");
        JsonObject email = new JsonObject();
        // auth is 1 once doValidation has accepted an email and 0 before that.
        email.addProperty("auth", account.emailValidated ? 1 : 0);
        email.addProperty("info", account.email);
        JsonObject data = new JsonObject();
        data.add("email", email);
        return ok().put("data", data).json;
    }

    private JsonObject doValidation(Map<String, String> p) {
        Account account = accounts.get(p.get("account"));
        if (account == null) return fail(NO_ACCOUNT, "no such account");
        String email = p.getOrDefault("email", "");
        if (!Pattern.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+", email)) return fail(BAD_EMAIL, "bad email");
        account.email = email;
        // the stand-in's mail is confirmed as soon as it is sent
        account.emailValidated = true;
        System.out.println("[mail to " + email + "] your secret mail for " + account.name + " is validated");
        return ok().json;
    }

    private JsonObject session(Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("account", account.name);
        // The session is a new random UUID each time, and the server keeps no record of it.
        return ok().put("session", UUID.randomUUID().toString()).put("info", info).json;
    }

    // ---- helpers

    private static class Answer {
        final JsonObject json = new JsonObject();

        Answer put(String key, Object value) {
            // JSON values are added as they are; others go through Gson, so 0 becomes a number and
            // "ok" a string.
            json.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
            return this;
        }
    }

    private static Answer ok() {
        return new Answer().put("status", OK).put("message", "ok");
    }

    private static JsonObject fail(int status, String message) {
        return new Answer().put("status", status).put("message", message).json;
    }

    private JsonElement dataFile(String name) throws IOException {
        Path file = data.resolve(name);
        // A missing data file gives an empty array rather than an error.
        if (!Files.exists(file)) return new JsonArray();
        // {server} becomes the base address, so URLs in the data point back at this server.
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{server}", base);
        return new JsonParser().parse(text);
    }

    private static boolean has(Map<String, String> p, String key) {
        // A field that is missing and a field that is empty count the same.
        return p.get(key) != null && !p.get(key).isEmpty();
    }

    /** The request's fields but verify, sorted by key, as k=v joined by &. */
    private static String signed(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts the keys: {verify=x, game_id=7, account=a} gives
        // "account=a&game_id=7", using the decoded values.
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("verify")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    static String md5(String s) {
        StringBuilder sb = new StringBuilder();
        // b & 0xff keeps negative bytes from printing as ffff..; every byte gives two lowercase
        // hex digits, 32 in all.
        for (byte b : digest("MD5", s)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    static String sha256Base64(String s) {
        // Standard Base64 with padding, 44 characters for the 32-byte digest.
        return Base64.getEncoder().encodeToString(digest("SHA-256", s));
    }

    private static byte[] digest(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // MD5 and SHA-256 are required on every Java platform, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        // Each key and value is URL-decoded ("+" becomes a space), a pair without "=" gets an
        // empty value, and a repeated key keeps its last value.
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Announcement art: a plain picture, its colour taken from its name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        // The low 24 bits of the name's hash give the colour, so the same name always gives the
        // same picture.
        int rgb = name.hashCode() & 0xffffff;
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns 0 or -1, collecting the whole body in memory.
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is given up front; for an empty body, 0 makes the HTTP server use chunked
        // encoding.
        exchange.sendResponseHeaders(code, body.length);
        // Closing the response body finishes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
