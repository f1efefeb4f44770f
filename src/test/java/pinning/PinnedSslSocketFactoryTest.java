/*
 * Runs PinnedSslSocketFactory against a live TLS listener. Before each test, a server socket on an
 * ephemeral loopback port is set up, and one background thread accepts connections in a loop,
 * writing a single byte to each. After each test, the socket is closed and the thread stopped. A
 * pin is the Base64 of a certificate's encoded public key, taken from the same key stores the
 * server uses.
 */
package pinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A TLS server on loopback presents the key in pinning-server-a.p12. The factory pinned to that
 * key completes the handshake and reads the server's byte; the factory pinned to the key in
 * pinning-server-b.p12 refuses the server. Both key stores were made with keytool (EC P-256,
 * self-signed, CN=localhost, password "changeit").
 */
public class PinnedSslSocketFactoryTest {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private SSLServerSocket server;
    private ExecutorService serverThread;

    private static KeyStore load(String name) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // A missing resource yields a null stream, which KeyStore.load treats as a new empty
        // store, so the later getCertificate lookup would find nothing.
        try (InputStream in = PinnedSslSocketFactoryTest.class.getResourceAsStream("/" + name)) {
            ks.load(in, PASSWORD);
        }
        return ks;
    }

    private static String pinOf(String name) throws Exception {
        // getEncoded gives the key's X.509 SubjectPublicKeyInfo bytes. The alias "server" must
        // match the alias the stores were made with.
        byte[] spki = load(name).getCertificate("server").getPublicKey().getEncoded();
        return Base64.getEncoder().encodeToString(spki);
    }

    @Before
    public void startServer() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load("pinning-server-a.p12"), PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null trust managers and a null random mean defaults. Only the key side matters, because
        // the server asks for no client certificate.
        ctx.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which the tests read back through getLocalPort.
        // The socket is bound to loopback only, with a backlog of 5.
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        serverThread = Executors.newSingleThreadExecutor();
        serverThread.submit(() -> {
            // The loop ends when stopServer closes the socket: accept then throws, the catch
            // swallows the exception, and isClosed stops the loop.
            while (!server.isClosed()) {
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    // The handshake starts lazily on the first write, so a client refusing it
                    // shows up here as an exception.
                    s.getOutputStream().write(42);
                    s.getOutputStream().flush();
                } catch (Exception e) {
                    // A refused handshake ends this connection only; the loop waits for the next.
                }
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        // shutdownNow interrupts the thread, but it is the close above that unblocks accept.
        // awaitTermination limits the wait to five seconds.
        serverThread.shutdownNow();
        serverThread.awaitTermination(5, TimeUnit.SECONDS);
    }

    @Test
    public void acceptsServerWithPinnedKey() throws Exception {
        PinnedSslSocketFactory factory = new PinnedSslSocketFactory(pinOf("pinning-server-a.p12"));
        try (SSLSocket socket = (SSLSocket) factory.createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            // A ten-second read timeout keeps a stalled server from hanging the test.
            socket.setSoTimeout(10000);
            socket.startHandshake();
            assertEquals(42, socket.getInputStream().read());
        }
    }

    @Test
    public void refusesServerWithOtherKey() throws Exception {
        PinnedSslSocketFactory factory = new PinnedSslSocketFactory(pinOf("pinning-server-b.p12"));
        try (SSLSocket socket = (SSLSocket) factory.createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            socket.setSoTimeout(10000);
            // A failed handshake jumps past fail to the catch. Any other exception type escapes
            // and fails the test.
            socket.startHandshake();
            fail("handshake with a server whose key is not pinned must fail");
        } catch (SSLHandshakeException expected) {
            // refused by the pinning trust manager
        }
    }
}
