// Stand-in for the app's chat socket server: starts the socket.io relay stubs/chat/relay.js (Node.js; its packages
// installed with `npm ci` in stubs/chat) once per JVM on 127.0.0.1:${stub.chat.port:-8087} over TLS with the
// stand-in keystore (-Dstub.tls.keystore), where https://api.example:8087 resolves through -Djdk.net.hosts.file.
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ChatRelay {
    private static Process process;

    private ChatRelay() {}

    public static int port() {
        return Integer.getInteger("stub.chat.port", 8087);
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts the relay unless one already answers on the port; it stops when this JVM exits. */
    public static synchronized void start() throws IOException, InterruptedException {
        int port = port();
        if ((process != null && process.isAlive()) || listening(port)) return;
        Path dir = StubServer.dataFile().getParent().getParent().resolve("chat");
        if (!Files.isDirectory(dir.resolve("node_modules/socket.io"))) {
            throw new IOException("socket.io is not installed in " + dir + ": run (cd stubs/chat && npm ci)");
        }
        String keystore = System.getProperty("stub.tls.keystore", "");
        if (keystore.isEmpty()) throw new IOException("-Dstub.tls.keystore is not set (the relay serves https)");
        ProcessBuilder pb = new ProcessBuilder("node", "relay.js", "--port", String.valueOf(port), "--pfx",
                Path.of(keystore).toAbsolutePath().toString(), "--pass", System.getProperty("stub.tls.password", "changeit"));
        pb.directory(dir.toFile()).redirectErrorStream(true);
        Process p = pb.start();
        CountDownLatch ready = new CountDownLatch(1);
        Thread out = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.startsWith("listening")) ready.countDown();
                    StubServer.log("chat relay: " + line);
                }
            } catch (IOException ignored) {
                // the relay ended
            }
        }, "chat-relay-output");
        out.setDaemon(true);
        out.start();
        if (!ready.await(20, TimeUnit.SECONDS) || !p.isAlive()) {
            p.destroy();
            if (listening(port)) return; // another relay took the port meanwhile
            throw new IOException("the chat relay did not start on port " + port);
        }
        process = p;
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy, "chat-relay-stop"));
    }
}
