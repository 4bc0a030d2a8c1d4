/*
 * Stand-in for the app's booking server (the real one is not available): a small HTTP server on
 * this machine's loopback that speaks the app's protocol (headers TOKEN, X-USERNAME, X-PASSWORD;
 * bodies and replies are hex of AES/CBC/NoPadding over zero-padded text) and answers every
 * endpoint the app calls from the data set in stubs/server/data (see Store).
 *
 * Start: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=bookingserver.BookingServer
 * (port from BOOKING_BASE_URL, default 18765).
 */
package bookingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BookingServer {

    public static final int DEFAULT_PORT = 18765;
    private static final Pattern TOKEN = Pattern.compile("requestid-\\d+");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final byte[] iv, key;
    private final String username, password;
    private final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private BookingServer(int port) throws IOException {
        Map<String, String> config = Store.loadConfig();
        iv = config.get("iv").getBytes(StandardCharsets.UTF_8);
        key = config.get("key").getBytes(StandardCharsets.UTF_8);
        username = config.get("app_username");
        password = config.get("app_password");
        store = new Store(ZoneId.of(config.containsKey("time_zone") ? config.get("time_zone") : "Asia/Tehran"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on 127.0.0.1:port and returns at once. */
    public static BookingServer start(int port) {
        BookingServer server;
        try {
            server = new BookingServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.http.start();
        System.out.println("[booking-server] listening on http://127.0.0.1:" + port + "/");
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The port of BOOKING_BASE_URL, or 18765. */
    public static int portFromEnv() {
        String url = System.getenv("BOOKING_BASE_URL");
        if (url != null && !url.isEmpty()) {
            int p = URI.create(url).getPort();
            if (p > 0)
                return p;
        }
        return DEFAULT_PORT;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : portFromEnv());
        Thread.currentThread().join();
    }

    // ----- ** *** Test hooks *** ** -----

    /** The last code "sent" by SMS (or voice call) to a mobile number; null if none. */
    public String lastSmsCode(String mobile) {
        return store.lastSmsCode(mobile);
    }

    /** Marks a held turn (tmpTurn id) or a booked turn paid. Billing is not rebuilt: nothing else pays. */
    public boolean markPaid(long id) {
        return store.markPaid(id);
    }

    /** Lets every held turn's hold run out (as tmp_hold_minutes passing would): saveTurn then answers "time over". */
    public void expireHolds() {
        store.expireHolds();
    }

    /** Makes the appVersion endpoint report another version, forced ("1") or optional ("0"); data: version "1", force "0". */
    public void setAppVersion(String version, String force) {
        store.setAppVersion(version, force);
    }

    /** Adds a copy of doctor id in another province and city (e.g. one no other data uses); returns the new id. */
    public long copyDoctor(long id, long provinceId, long cityId) {
        return store.copyDoctor(id, provinceId, cityId);
    }

    /** Makes the next request to an endpoint (its name, e.g. "clientIntroduceDoctor") fail with 500, as a server in trouble does. */
    public void failNext(String name) {
        failing.add(name);
    }

    /** The feedback the server received (addFeedback), oldest first: userApp, text, id. */
    public java.util.List<Map<String, Object>> feedbacks() {
        return store.feedbacks();
    }

    // ----- ** *** Cipher *** ** -----

    /** hex of AES/CBC/NoPadding over the zero-padded UTF-8 text. */
    public String encrypt(String text) {
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] out = c.doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16));
            StringBuilder sb = new StringBuilder();
            for (byte b : out)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of hex ciphertext, zero padding stripped; null if it is not valid ciphertext. */
    public String decrypt(String hex) {
        try {
            hex = hex.trim();
            if (hex.isEmpty() || hex.length() % 32 != 0)
                return null;
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] plain = c.doFinal(data);
            int n = plain.length;
            while (n > 0 && plain[n - 1] == 0)
                n--;
            return new String(plain, 0, n, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** %XX decoding that leaves '+' as it is (the app's Uri.encode does not escape '+'). */
    public static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    // ----- ** *** HTTP *** ** -----

    private boolean authorised(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("TOKEN");
        String user = ex.getRequestHeaders().getFirst("X-USERNAME");
        String pass = ex.getRequestHeaders().getFirst("X-PASSWORD");
        String t = token == null ? null : decrypt(token);
        String u = user == null ? null : decrypt(user);
        String p = pass == null ? null : decrypt(pass);
        return t != null && TOKEN.matcher(t).matches()
                && u != null && username.equals(percentDecode(u))
                && p != null && password.equals(percentDecode(p));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Store.Reply reply;
        try {
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            // The app joins names, ids and queries by plain concatenation (once even "name&k=v?k=v"),
            // so the tail is split on '/', '?' and '&' by hand.
            String tail = uri.getRawPath().substring(1) + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            int end = 0;
            while (end < tail.length() && "/?&".indexOf(tail.charAt(end)) < 0)
                end++;
            String name = tail.substring(0, end);
            String segment = "";
            if (end < tail.length() && tail.charAt(end) == '/') {
                int segmentStart = ++end;
                while (end < tail.length() && "?&".indexOf(tail.charAt(end)) < 0)
                    end++;
                segment = percentDecode(tail.substring(segmentStart, end));
            }
            Map<String, String> query = new LinkedHashMap<>();
            for (String pair : tail.substring(end).split("[?&]")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                // fullname is the only value the app URL-encodes (space as '+')
                query.put(k, percentDecode(k.equals("fullname") ? v.replace('+', ' ') : v));
            }
            if (!authorised(ex)) {
                reply = new Store.Reply(401, "unauthorized");
            } else if (failing.remove(name)) {
                reply = new Store.Reply(500, "error");
            } else {
                Map<String, Object> body = new HashMap<>();
                String raw = readBody(ex.getRequestBody());
                if (!raw.trim().isEmpty()) {
                    String plain = decrypt(raw);
                    String text = percentDecode(plain != null ? plain : raw);
                    try {
                        body = Json.parseObject(text);
                    } catch (RuntimeException e) {
                        System.out.println("[booking-server] unreadable body for " + name + ": " + text);
                    }
                }
                reply = store.handle(method, name, segment, query, body);
            }
            System.out.println("[booking-server] " + method + " " + uri + " -> " + reply.status);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Store.Reply(500, "error");
        }
        byte[] out = encrypt(reply.text).getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
