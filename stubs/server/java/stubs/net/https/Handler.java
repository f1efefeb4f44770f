// Stand-in https URL handler (selected by -Djava.protocol.handler.pkgs=stubs.net): routes the app's hosts to the backend stand-in.
package stubs.net.https;

public class Handler extends stubs.net.http.Handler {
    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
