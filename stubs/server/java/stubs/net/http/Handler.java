// Stand-in http URL handler (selected by -Djava.protocol.handler.pkgs=stubs.net): routes the call-room address and the app hosts to loopback.
package stubs.net.http;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return stubs.net.Routes.open(u, null);
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        return stubs.net.Routes.open(u, p);
    }

    @Override
    protected int getDefaultPort() {
        return 80;
    }
}
