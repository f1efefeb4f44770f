// Stand-in connection for the app's https/http URLs: an HttpsURLConnection (Volley's HurlStack casts https
// connections to it to set the pinned socket factory) whose exchange is made over plain HTTP with the JDK's HttpClient.
package stubs.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

public class RoutedConnection extends HttpsURLConnection {
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private final URI target;
    private final String forwardedHost;
    private final Map<String, List<String>> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private ByteArrayOutputStream body;
    private HttpResponse<byte[]> response;
    private Map<String, List<String>> responseHeaders;
    private List<String> headerKeys;

    /** @param forwardedHost the host the app asked for, passed on as X-Forwarded-Host (null when not routed) */
    public RoutedConnection(URL asked, URI target, String forwardedHost) {
        super(asked);
        this.target = target;
        this.forwardedHost = forwardedHost;
    }

    /**
     * Only marks the connection as connected; the request goes out on the first read of the
     * response, whereas HttpURLConnection.connect opens the connection here.
     */
    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    /**
     * A null key is ignored here, where HttpURLConnection throws NullPointerException; neither
     * setter throws IllegalStateException once connected.
     */
    @Override
    public void setRequestProperty(String key, String value) {
        if (key == null) return;
        List<String> values = new ArrayList<>();
        values.add(value);
        requestHeaders.put(key, values);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        if (key == null) return;
        requestHeaders.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    @Override
    public String getRequestProperty(String key) {
        List<String> v = key == null ? null : requestHeaders.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return Collections.unmodifiableMap(requestHeaders);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (!doOutput) throw new ProtocolException("cannot write output: setDoOutput(true) first");
        if (response != null) throw new ProtocolException("cannot write output after reading the response");
        if (body == null) body = new ByteArrayOutputStream();
        connected = true;
        return body;
    }

    private synchronized void exchange() throws IOException {
        if (response != null) return;
        connected = true;
        String m = method;
        byte[] bytes = body == null ? new byte[0] : body.toByteArray();
        if ("GET".equals(m) && body != null) m = "POST"; // as HttpURLConnection does when output was written
        HttpRequest.Builder b = HttpRequest.newBuilder(target);
        b.method(m, bytes.length == 0 && body == null
                ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(bytes));
        for (Map.Entry<String, List<String>> e : requestHeaders.entrySet()) {
            for (String v : e.getValue()) {
                if (v == null) continue;
                try {
                    b.header(e.getKey(), v);
                } catch (IllegalArgumentException restricted) {
                    // Host, Content-Length, Connection ... are set by the client itself.
                }
            }
        }
        if (forwardedHost != null) b.header("X-Forwarded-Host", forwardedHost);
        // The connect and read timeouts are added into one limit on the whole exchange, unlike
        // HttpURLConnection, which applies each on its own.
        int timeout = getReadTimeout() + getConnectTimeout();
        if (timeout > 0) b.timeout(Duration.ofMillis(timeout));
        try {
            response = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        } catch (java.net.http.HttpTimeoutException e) {
            throw new java.net.SocketTimeoutException(e.getMessage());
        }
        responseHeaders = new LinkedHashMap<>();
        headerKeys = new ArrayList<>();
        response.headers().map().forEach((k, v) -> {
            if (k.startsWith(":")) return;
            responseHeaders.put(k, v);
            for (int i = 0; i < v.size(); i++) headerKeys.add(k);
        });
    }

    @Override
    public int getResponseCode() throws IOException {
        exchange();
        responseCode = response.statusCode();
        return responseCode;
    }

    /**
     * The reason phrase comes from this fixed table, not from the status line the server sent.
     */
    @Override
    public String getResponseMessage() throws IOException {
        int code = getResponseCode();
        switch (code) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 500: return "Internal Server Error";
            default: return "HTTP " + code;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        int code = getResponseCode();
        if (code >= 400) {
            if (code == 404 || code == 410) throw new FileNotFoundException(url.toString());
            throw new IOException("Server returned HTTP response code: " + code + " for URL: " + url);
        }
        return new ByteArrayInputStream(response.body() == null ? new byte[0] : response.body());
    }

    @Override
    public InputStream getErrorStream() {
        if (response == null || response.statusCode() < 400 || response.body() == null) return null;
        return new ByteArrayInputStream(response.body());
    }

    private void exchangeQuietly() {
        try {
            exchange();
        } catch (IOException e) {
            // header getters answer null when there is no response, as HttpURLConnection does
        }
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        exchangeQuietly();
        if (responseHeaders == null) return Collections.emptyMap();
        return Collections.unmodifiableMap(responseHeaders);
    }

    @Override
    public String getHeaderField(String name) {
        exchangeQuietly();
        if (responseHeaders == null || name == null) return null;
        for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(e.getValue().size() - 1);
            }
        }
        return null;
    }

    @Override
    public String getHeaderFieldKey(int n) {
        exchangeQuietly();
        return headerKeys == null || n < 0 || n >= headerKeys.size() ? null : headerKeys.get(n);
    }

    @Override
    public String getHeaderField(int n) {
        String key = getHeaderFieldKey(n);
        if (key == null) return null;
        int index = 0;
        for (int i = 0; i < n; i++) if (headerKeys.get(i).equals(key)) index++;
        List<String> values = responseHeaders.get(key);
        return index < values.size() ? values.get(index) : null;
    }

    /**
     * Once a response exists this reports the null suite, where a real TLS connection reports the
     * negotiated one.
     */
    @Override
    public String getCipherSuite() {
        if (response == null) throw new IllegalStateException("not connected");
        return "TLS_NULL_WITH_NULL_NULL"; // TLS ends at the handler; the loopback leg is plain HTTP
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return null;
    }

    /**
     * Always throws, while a real HTTPS connection returns the server's certificate chain after
     * the handshake.
     */
    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        throw new SSLPeerUnverifiedException("loopback stand-in: no server certificate");
    }
}
