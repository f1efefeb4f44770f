// Stand-in routing for the app's backend hosts (run setting -Djava.protocol.handler.pkgs=stubs.net):
// requests to the app's own hosts go to the backend stand-in on loopback over plain HTTP.
package stubs.net;

import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public final class Routes {
    /** Hosts outside *.example that the app calls (Google maps, places, translate). */
    public static final List<String> GOOGLE_HOSTS = List.of(
            "maps.googleapis.com", "maps.google.com", "translation.googleapis.com");

    private Routes() {}

    /** The app's own hosts: the reserved *.example names and the Google hosts it calls. */
    public static boolean isAppHost(String host) {
        String h = host == null ? "" : host.toLowerCase();
        return h.equals("example") || h.endsWith(".example") || GOOGLE_HOSTS.contains(h);
    }

    /** Documentation addresses (RFC 5737 TEST-NET ranges), such as the app's call-room address. */
    public static boolean isDocumentationAddress(String host) {
        return host != null && (host.startsWith("192.0.2.") || host.startsWith("198.51.100.")
                || host.startsWith("203.0.113."));
    }

    static int port(String property, String fallback) throws IOException {
        String v = System.getProperty(property);
        if ((v == null || v.isEmpty()) && fallback != null) v = System.getProperty(fallback);
        if (v == null || v.isEmpty()) throw new IOException("system property " + property + " is not set");
        return Integer.parseInt(v.trim());
    }

    public static URLConnection open(URL u, Proxy proxy) throws IOException {
        String host = u.getHost();
        String file = u.getFile().isEmpty() ? "/" : u.getFile();
        try {
            if (isAppHost(host)) {
                int port = port("stub.server.port", null);
                return new RoutedConnection(u, new URI("http://127.0.0.1:" + port + file), u.getAuthority());
            }
            if ("http".equals(u.getProtocol()) && isDocumentationAddress(host)) {
                int port = port("stub.callroom.port", "stub.server.port");
                return new RoutedConnection(u, new URI("http://127.0.0.1:" + port + file), u.getAuthority());
            }
            // Any other host goes out as asked.
            return new RoutedConnection(u, u.toURI(), null);
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
