// Stand-in name resolution for the app's hosts: writes a hosts file (app host names -> loopback) for -Djdk.net.hosts.file,
// used by the code that bypasses URL handlers (OkHttp: attachment downloads, socket.io).
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class HostsFile {
    /** The host names the app's sources call (grep "\.example" and the Google hosts). */
    public static final List<String> APP_HOSTS = List.of(
            "api.example", "api.clinic.example", "api.healthapp.example", "app.example", "app-backend.example",
            "app-host.example", "backend.example", "clinic.example", "clinic-api.example", "clinic-app.example",
            "clinic-portal.example", "clinicforms.example", "forms.example", "health-portal.example",
            "healthportal.example", "hospital-app.example", "hospitals.example", "listings.example", "medapp.example",
            "medical-api.example", "portal.example", "records.example", "reports.example", "reviews.example",
            "server.example", "service.example", "telehealth.example", "telemed.example", "trips.example",
            "maps.googleapis.com", "maps.google.com", "translation.googleapis.com");

    private HostsFile() {}

    /** The file's text: localhost, then every app host on 127.0.0.1. */
    public static String text() {
        List<String> lines = new ArrayList<>();
        lines.add("# written by stubs.server.HostsFile: the app's hosts resolve to the loopback stand-ins");
        lines.add("127.0.0.1 localhost");
        lines.add("::1 localhost");
        for (String h : APP_HOSTS) lines.add("127.0.0.1 " + h);
        return String.join("\n", lines) + "\n";
    }

    public static Path write(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        return Files.write(file, text().getBytes(StandardCharsets.UTF_8));
    }

    /** The app hosts as a keytool subjectAltName value (dns:a,dns:b,...), for the TLS stand-in's certificate. */
    public static String san() {
        return "dns:" + String.join(",dns:", APP_HOSTS);
    }

    /** java stubs.server.HostsFile [file] (default target/stub-hosts); with --san, prints {@link #san()} instead. */
    public static void main(String[] args) throws IOException {
        if (args.length > 0 && args[0].equals("--san")) {
            System.out.print(san());
            return;
        }
        Path p = write(Paths.get(args.length > 0 ? args[0] : "target/stub-hosts"));
        System.out.println("wrote " + p.toAbsolutePath());
    }
}
