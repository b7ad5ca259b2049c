// Stand-in for the app's server (the real one can't be had): speaks the app's wire protocol
// (RSA handshake, AES-256-CBC + gzip bodies, see com.gardelia.tools.ApiClient/CipherUtil),
// answers every API path from the state in Api, and serves the media files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Each instance generates its own RSA key pair and loads data.json into Api before binding the
 * HTTP server to loopback. A POST to /api without header "s" is treated as a handshake: the Base64
 * body is RSA-decrypted to a client key, and a random 32-hex-character token is stored against
 * that key and returned AES-encrypted under it. A later POST with a known token is AES-decrypted,
 * parsed as JSON and passed to api.handle; the answer is gzipped, encrypted and Base64-encoded. An
 * unknown token gets ERROR:BADID, and any exception gets a 400. Other paths look up bytes by the
 * last path segment, first through api.upload and then in the media folder beside the data file.
 */
public final class StubServer {
    static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final KeyPair keys;
    private final File mediaDir;
    /** session token (header "s") → client key sent in the handshake */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Api api;

    private StubServer(int port, File data) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
        mediaDir = new File(data.getAbsoluteFile().getParentFile(), "media");
        api = new Api(this, new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/api", this::handleApi);
        http.createContext("/", this::handleMedia);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with stubs/server/data.json or -Dstubserver.data. */
    public static StubServer start(int port) throws Exception {
        return new StubServer(port, new File(System.getProperty("stubserver.data", "stubs/server/data.json")));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String apiUrl() {
        return baseUrl() + "/api";
    }

    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public String lastSmsCode(String phone) {
        return api.lastSmsCode(phone);
    }

    /** The state of one named collection of data.json (e.g. "users", "wallpapers"), for tests. */
    public Object state(String name) {
        return api.state(name);
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("api url: " + s.apiUrl());
        System.out.println("public key: " + s.publicKey());
    }

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "POST only".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String session = ex.getRequestHeaders().getFirst("s");
            String reply;
            if (session == null) {
                String clientKey = new String(rsaDecrypt(Base64.getMimeDecoder().decode(body.trim())), StandardCharsets.UTF_8);
                byte[] t = new byte[16];
                RANDOM.nextBytes(t);
                String token = hex(t);
                sessions.put(token, clientKey);
                reply = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, clientKey, token.getBytes(StandardCharsets.UTF_8)));
            } else if (!sessions.containsKey(session)) {
                reply = "ERROR:BADID";
            } else {
                String clientKey = sessions.get(session);
                byte[] plain = aes(Cipher.DECRYPT_MODE, clientKey, Base64.getMimeDecoder().decode(body));
                JSONObject answer = api.handle(new JSONObject(new String(plain, StandardCharsets.UTF_8)));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                    gz.write(answer.toString().getBytes(StandardCharsets.UTF_8));
                }
                reply = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, clientKey, bytes.toByteArray()));
            }
            send(ex, 200, reply.getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
        } catch (Exception e) {
            System.out.println("[stubserver] bad request: " + e);
            send(ex, 400, "bad request".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** GET of a media file by the last path segment: /media/v1.mp4, /cover/540/c1.png, /face/128/f1.png. */
    private void handleMedia(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = api.upload(name);
        File f = new File(mediaDir, name);
        if (data == null && !name.isEmpty() && f.isFile()) data = Files.readAllBytes(f.toPath());
        if (data == null) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".webp") ? "image/webp" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        // A HEAD reply carries the length of what the GET would send.
        if ("HEAD".equals(ex.getRequestMethod())) ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
        send(ex, 200, "HEAD".equals(ex.getRequestMethod()) ? null : data, type);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** RSA/PKCS1 in 128-byte blocks: the client encrypts 117-byte pieces with a 1024-bit key. */
    private byte[] rsaDecrypt(byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += 128) out.write(c.doFinal(data, off, Math.min(128, data.length - off)));
        return out.toByteArray();
    }

    /** AES-256-CBC/PKCS5, key = SHA-256 of the client key, IV = 16 zero bytes (CipherUtil). */
    static byte[] aes(int mode, String clientKey, byte[] data) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(clientKey.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
