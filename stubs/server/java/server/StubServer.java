// Stand-in of the app's own server (stubs/server): a plain JDK HttpServer, in memory, that answers the
// endpoints the app calls with the envelope the app reads, and serves the seed's static files.
// Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.StubServer
// (port: first argument or -Dximo.port, default 8080, 0 for a free one; seed directory: -Dximo.seed, default stubs/server/seed).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    /** An answer other than success 1: 0 shows the errors to the user, 2 means the login has expired. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is not the JSON envelope (a page, a file). */
    record Raw(String type, byte[] body, String setCookie) {
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request: query and JSON body parameters together, the Cookie header and the path's * parts. */
    static class Req {
        final StubServer server;
        final JSONObject p;
        final String cookie;
        final List<String> args = new ArrayList<>();

        Req(StubServer server, JSONObject p, String cookie) {
            this.server = server;
            this.p = p;
            this.cookie = cookie == null ? "" : cookie;
        }

        String s(String key) {
            Object v = p.get(key);
            return v == null ? null : v instanceof String ? (String) v : JSON.toJSONString(v);
        }

        double d(String key) {
            try {
                String v = s(key);
                return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String key) {
            return (int) d(key);
        }

        int arg(int n) {
            try {
                return Integer.parseInt(args.get(n));
            } catch (NumberFormatException e) {
                throw new Fail(0, "参数错误");
            }
        }

        int page() {
            return Math.max(1, i("page"));
        }

        /** The logged-in user; success 2 when there is none. */
        JSONObject me() {
            return server.store.session(this, true);
        }

        /** The logged-in user, or null for a guest. */
        JSONObject guest() {
            return server.store.session(this, false);
        }

        String need(String key, String message) {
            String v = s(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(0, message);
            return v.trim();
        }

        String cookieValue(String name) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }
    }

    private record Route(Pattern pattern, Handler handler) {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final Store store;
    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private volatile String lastCaptcha;
    private volatile String lastCaptchaCookie;

    private StubServer(int port, Path seedDir) throws IOException {
        store = new Store(seedDir);
        AccountApi.register(this);
        PoemApi.register(this);
        on("api/verifycode/", this::captchaPage);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(threads);
        http.start();
        front = new ServerSocket(port);
        threads.execute(this::accept);
    }

    /** Starts a server on the port (0 for a free one) with the seed from -Dximo.seed or stubs/server/seed. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Paths.get(System.getProperty("ximo.seed", "stubs/server/seed")));
    }

    /** The root address, ending in a slash, as config.AppConfig's ximo.server wants it. */
    public String baseUrl() {
        return "http://localhost:" + front.getLocalPort() + "/";
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        threads.shutdownNow();
    }

    /** The SMS code last sent to a mobile number, or null. */
    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The code of the captcha page last served. */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    /** The Cookie header value that ties a request to the captcha last served (what AppConfig.cookie holds). */
    public String lastCaptchaCookie() {
        return lastCaptchaCookie;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ximo.port", 8080));
        System.out.println("[stand-in server] listening on " + s.baseUrl() + " (seed: " + s.store.seedDir.toAbsolutePath() + ")");
        System.out.println("[stand-in server] seeded users: 13800000000 / 123456 and 13900000000 / 123456; SMS codes and captchas are printed here");
        Thread.currentThread().join();
    }

    // ---- the front: the JDK server refuses request paths that start with "//", which HomeFragment
    // sends, so each connection comes in here, gets its request line's leading slashes collapsed and
    // "Connection: close" (one request per connection), raw non-ASCII bytes in it percent-encoded, and is
    // relayed to the JDK server ----

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                threads.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket b = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int ch, last = 0;
            while (last != 0x0d0a0d0a && (ch = in.read()) >= 0) {
                head.write(ch);
                last = last << 8 | ch;
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            if (lines.length == 0 || lines[0].isEmpty()) return;
            StringBuilder out = new StringBuilder();
            for (char x : lines[0].replaceFirst(" /{2,}", " /").toCharArray()) out.append(x < 128 ? String.valueOf(x) : String.format("%%%02X", (int) x));
            out.append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) out.append(lines[i]).append("\r\n");
            }
            out.append("Connection: close\r\n\r\n");
            b.getOutputStream().write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            threads.execute(() -> {
                try {
                    in.transferTo(b.getOutputStream());
                } catch (IOException ignored) {
                }
            });
            b.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    // ---- routes ----

    /** A route; each * in the path stands for one path segment, handed over in Req.args. */
    void on(String path, Handler handler) {
        String regex = Pattern.quote(path).replace("*", "\\E([^/]+)\\Q");
        routes.add(new Route(Pattern.compile(regex.replaceAll("/\\\\E$", "\\\\E/?").replaceAll("/$", "/?")), handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            // The raw request text keeps a leading "//" a path (URI would read it as an authority).
            String raw = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]+", "");
            int q = raw.indexOf('?');
            String path = URLDecoder.decode((q < 0 ? raw : raw.substring(0, q)).replace("+", "%2B"), "UTF-8")
                    .replaceAll("/{2,}", "/").replaceFirst("^/", "");
            JSONObject p = new JSONObject();
            if (q >= 0) form(raw.substring(q + 1), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) p.putAll(JSON.parseObject(body));
            else if (!body.isEmpty()) form(body, p);
            Req req = new Req(this, p, ex.getRequestHeaders().getFirst("Cookie"));
            reply = path.startsWith("media/") ? media(path) : route(path, req);
            if (reply == null) {
                status = 404;
                reply = envelope(0, "没有这个接口: " + path);
            } else if (!(reply instanceof Raw)) {
                reply = envelope(1, reply);
            }
        } catch (Fail f) {
            reply = envelope(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = envelope(0, "服务器错误: " + e);
        }
        Raw out = reply instanceof Raw ? (Raw) reply : new Raw("application/json; charset=utf-8",
                JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8), null);
        ex.getResponseHeaders().set("Content-Type", out.type());
        ex.getResponseHeaders().set("Connection", "close");
        if (out.setCookie() != null) ex.getResponseHeaders().add("Set-Cookie", out.setCookie());
        ex.sendResponseHeaders(status, out.body().length == 0 ? -1 : out.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body());
        }
    }

    private Object route(String path, Req req) throws Exception {
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path);
            if (m.matches()) {
                for (int g = 1; g <= m.groupCount(); g++) req.args.add(m.group(g));
                synchronized (store) {
                    return route.handler().handle(req);
                }
            }
        }
        return null;
    }

    private static JSONObject envelope(int success, Object payload) {
        JSONObject e = new JSONObject(true);
        e.put("success", success);
        e.put(success == 1 ? "data" : "errors", payload);
        return e;
    }

    private static void form(String text, JSONObject into) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    // ---- codes ----

    /** A captcha page (api/verifycode/?<random>): a new code for the page's session cookie, also printed. */
    private Object captchaPage(Req r) {
        String sid = r.cookieValue("vsession");
        if (sid == null || sid.isEmpty()) sid = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        String code = random("ABCDEFGHJKLMNPQRSTUVWXY3456789", 4);
        captchas.put(sid, code);
        lastCaptcha = code;
        lastCaptchaCookie = "vsession=" + sid;
        System.out.println("[stand-in server] captcha for session " + sid + ": " + code);
        Raw page = html("captcha", "<div style=\"font:bold 40px monospace;letter-spacing:8px;text-align:center\">" + code + "</div>");
        return new Raw(page.type(), page.body(), "vsession=" + sid + "; Path=/");
    }

    /** True when pvcode matches the captcha last shown to the request's cookie (any letter case). */
    boolean captchaMatches(Req r) {
        String sid = r.cookieValue("vsession");
        String code = sid == null ? null : captchas.get(sid);
        return code != null && code.equalsIgnoreCase(r.s("pvcode") == null ? "" : r.s("pvcode").trim());
    }

    /** Sends (prints) a new SMS code to the number. */
    void sendSms(String mobile) {
        String code = random("0123456789", 6);
        smsCodes.put(mobile, code);
        System.out.println("[stand-in server] SMS code for " + mobile + ": " + code);
    }

    /** Checks the SMS code of a number; a used code is dropped when consume is set. */
    void checkSms(String mobile, String code, boolean consume) {
        if (mobile == null || code == null || !code.trim().equals(smsCodes.get(mobile))) throw new Fail(0, "短信验证码错误");
        if (consume) smsCodes.remove(mobile);
    }

    /** The bytes of a base64 upload; a data: prefix is allowed. */
    static byte[] base64(String text) {
        try {
            return java.util.Base64.getMimeDecoder().decode(text.substring(text.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new Fail(0, "文件格式错误");
        }
    }

    private static String random(String alphabet, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return b.toString();
    }

    // ---- static files: uploads, seed lyrics, and placeholder pictures and sounds made on request ----

    private Object media(String path) throws IOException {
        byte[] uploaded;
        synchronized (store) {
            uploaded = store.uploads.get(path);
        }
        if (uploaded != null) return new Raw(path.endsWith(".png") ? "image/png" : "audio/wav", uploaded, null);
        if (path.startsWith("media/lrc/")) {
            Path file = store.seedDir.resolve("lrc").resolve(path.substring("media/lrc/".length())).normalize();
            if (!file.startsWith(store.seedDir.resolve("lrc")) || !Files.isRegularFile(file)) return null;
            return new Raw("text/plain; charset=utf-8", Files.readAllBytes(file), null);
        }
        if (path.startsWith("media/img/")) return new Raw("image/png", png(path.hashCode(), 160, 160), null);
        if (path.startsWith("media/audio/")) return new Raw("audio/wav", wav(path.hashCode(), 12), null);
        return null;
    }

    /** A one-colour RGB PNG, the colour taken from the seed. */
    static byte[] png(int seed, int w, int h) throws IOException {
        byte[] rgb = {(byte) (96 + (seed & 0x7f)), (byte) (96 + (seed >> 8 & 0x7f)), (byte) (96 + (seed >> 16 & 0x7f))};
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) z.write(rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A quiet sine tone, 8 kHz 16-bit mono WAV, its pitch taken from the seed. */
    static byte[] wav(int seed, int seconds) {
        int rate = 8000, n = rate * seconds;
        double freq = 220 + (seed & 0xff);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (2000 * Math.sin(2 * Math.PI * freq * i / rate)));
        return b.array();
    }
}
