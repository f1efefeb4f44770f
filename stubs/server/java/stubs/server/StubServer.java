// Stand-in for the app's backend (the *.example hosts, /japi/..., /imageuploadapi.php, and the Google hosts it calls):
// a JDK HttpServer answering by path from in-memory records seeded from stubs/server/data.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class StubServer {
    /** A non-JSON answer. */
    static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply text(int code, String type, String s) {
            return new Reply(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static HttpServer server;
    /** The TLS listener for code that bypasses the URL handlers (OkHttp), when -Dstub.tls.keystore is set. */
    private static HttpServer tls;
    private static Store store;
    private static final Map<String, Function<Req, Object>> ROUTES = new HashMap<>();

    private StubServer() {}

    static void log(String msg) {
        System.out.println("[stub-server] " + msg);
        System.out.flush();
    }

    static void route(String path, Function<Req, Object> handler) {
        ROUTES.put(path.toLowerCase(), handler);
    }

    /** The data file: -Dstub.server.data, else stubs/server/data.json under the working directory or its parents. */
    static Path dataFile() throws IOException {
        String prop = System.getProperty("stub.server.data");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        Path dir = Paths.get("").toAbsolutePath();
        for (Path d = dir; d != null; d = d.getParent()) {
            Path candidate = d.resolve("stubs/server/data.json");
            if (Files.isRegularFile(candidate)) return candidate;
        }
        throw new IOException("stubs/server/data.json not found from " + dir + " (set -Dstub.server.data)");
    }

    /**
     * Starts the stand-in on loopback (port 0 = any free port), seeds its records from the data file and sets the
     * system property stub.server.port to the bound port, which the stubs.net URL handlers read.
     */
    public static synchronized int start(int port) throws IOException {
        if (server != null) stop();
        // Each start re-reads the data file into a new Store, so users, bookings, OTPs and uploads
        // changed during an earlier run do not carry over.
        store = new Store(new String(Files.readAllBytes(dataFile()), StandardCharsets.UTF_8));
        ROUTES.clear();
        AccountApi.register(store);
        CareApi.register(store);
        FormsApi.register(store);
        HealthApi.register(store);
        DoctorApi.register(store);
        RecordsApi.register(store);
        ListingApi.register(store);
        MiscApi.register(store);
        BookingApi.register(store); // after ListingApi: hands listing getMessages/writeReview on to it
        ChatApi.register(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        int bound = server.getAddress().getPort();
        System.setProperty("stub.server.port", String.valueOf(bound));
        log("listening on http://127.0.0.1:" + bound + " with " + store.users.size() + " users");
        String keystore = System.getProperty("stub.tls.keystore", "");
        if (!keystore.isEmpty()) startTls(keystore);
        return bound;
    }

    /**
     * Also answers over TLS on 127.0.0.1:${stub.tls.port} (default 443) with the keystore's certificate for the app's
     * host names (made with keytool at build time); the app's hosts resolve there through -Djdk.net.hosts.file.
     */
    private static void startTls(String keystore) throws IOException {
        char[] pass = System.getProperty("stub.tls.password", "changeit").toCharArray();
        try (java.io.InputStream in = Files.newInputStream(Paths.get(keystore))) {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            int port = Integer.getInteger("stub.tls.port", 443);
            com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ctx));
            https.createContext("/", StubServer::handle);
            https.start();
            tls = https;
            log("listening on https://127.0.0.1:" + https.getAddress().getPort());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("TLS listener: " + e, e);
        } catch (java.net.BindException e) {
            log("TLS listener not started: " + e.getMessage());
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (tls != null) {
            tls.stop(0);
            tls = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Object out;
        String path = ex.getRequestURI().getPath();
        try {
            Req r = new Req(ex);
            log(r.method + " " + r.host + path + " " + describe(r));
            out = dispatch(r);
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", "Server error: " + e);
            out = new Reply(500, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
        Reply reply;
        if (out instanceof Reply) {
            reply = (Reply) out;
        } else if (out instanceof String) {
            reply = Reply.text(200, "text/html", (String) out);
        } else {
            reply = new Reply(200, "application/json; charset=utf-8",
                    GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        }
        ex.close();
    }

    private static String describe(Req r) {
        Map<String, String> shown = new HashMap<>();
        r.params.forEach((k, v) -> {
            String n = Req.norm(k);
            shown.put(k, n.contains("password") || n.contains("securityans") ? "***" : v);
        });
        return shown + (r.files.isEmpty() ? "" : " files=" + r.files.keySet())
                + (r.bearer().isEmpty() ? "" : " (Bearer)");
    }

    private static Object dispatch(Req r) {
        String path = r.path.toLowerCase();
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (path.startsWith("/uploads/")) {
            String name = r.path.substring("/uploads/".length());
            byte[] data = store.uploads.get(name);
            if (data == null) return Reply.text(404, "text/plain", "no such file: " + name);
            String type = store.uploadTypes.getOrDefault(name, "application/octet-stream");
            return new Reply(200, type, data);
        }
        Function<Req, Object> h = ROUTES.get(path);
        if (h == null && path.contains("/japi/")) h = ROUTES.get(path.substring(path.indexOf("/japi/")));
        if (h == null && path.endsWith("/imageuploadapi.php")) h = ROUTES.get("/imageuploadapi.php");
        if (h == null) h = ROUTES.get(path.replaceFirst("^(/[^/]+)/.*", "$1/*")); // "/x/*" routes: any path under /x/
        // A path with no matching route gets a 404 with a JSON error body, so calls that the stub
        // does not cover fail visibly instead of getting an empty success.
        if (h == null) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", "The stand-in backend has no endpoint " + r.path);
            return new Reply(404, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
        return h.apply(r);
    }

    /** Standalone: java stubs.server.StubServer [port] (default 8090, 0 = any free port). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.server.port", 8090);
        start(port);
    }
}
