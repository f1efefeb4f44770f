// Stand-in for the app's backend: in-memory records seeded from stubs/server/data.json, JWTs and OTPs.
package stubs.server;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.JWTVerifier;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {
    final JsonObject settings;
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> bookings = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> uploadTypes = new HashMap<>();
    /** doctor id set per user id */
    final Map<String, Set<String>> likes = new HashMap<>();
    /** txnId -> {otp, subject, purpose} */
    final Map<String, JsonObject> otps = new HashMap<>();
    /** patientIds whose security answer was checked, with the time */
    final Map<String, Long> resetAllowed = new HashMap<>();
    final Set<String> revokedTokens = new HashSet<>();
    final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Algorithm algorithm;
    private final JWTVerifier verifier;
    private int nextId = 1000;

    Store(String json) {
        data = JsonParser.parseString(json).getAsJsonObject();
        settings = data.getAsJsonObject("settings");
        for (JsonElement e : data.getAsJsonArray("users")) users.add(e.getAsJsonObject());
        algorithm = Algorithm.HMAC256(s("jwtSecret"));
        verifier = JWT.require(algorithm).withIssuer(s("jwtIssuer")).build();
    }

    String s(String key) {
        JsonElement e = settings.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    JsonArray list(String key) {
        JsonArray a = data.getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    String otp() {
        int len = Math.max(4, Integer.parseInt(s("otpLength").isEmpty() ? "6" : s("otpLength")));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** Makes an OTP for the subject, prints it to the server log and returns the transaction id. */
    String sendOtp(String subject, String purpose, String to) {
        String txn = UUID.randomUUID().toString();
        JsonObject o = new JsonObject();
        String code = otp();
        o.addProperty("otp", code);
        o.addProperty("subject", subject);
        o.addProperty("purpose", purpose);
        o.addProperty("at", System.currentTimeMillis());
        otps.put(txn, o);
        // The code is only written to the log; the `to` address or number is never contacted, so a
        // test has to read the OTP from the server output, whereas a real OTP service would
        // deliver it to `to`.
        StubServer.log("OTP for " + purpose + " " + subject + " (sent to " + to + "): " + code + "  txnId=" + txn);
        return txn;
    }

    /** Consumes the OTP of a transaction if it matches and is less than 10 minutes old. */
    JsonObject checkOtp(String txn, String code) {
        JsonObject o = otps.get(txn);
        if (o == null || !o.get("otp").getAsString().equals(code)) return null;
        if (System.currentTimeMillis() - o.get("at").getAsLong() > 10 * 60_000L) return null;
        otps.remove(txn);
        return o;
    }

    // ---- users ----

    static String f(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** Phone numbers match on their last ten digits (the app sends 10 digits or +E.164). */
    static boolean samePhone(String a, String b) {
        String x = digits(a), y = digits(b);
        if (x.length() < 10 || y.length() < 10) return !x.isEmpty() && x.equals(y);
        return x.substring(x.length() - 10).equals(y.substring(y.length() - 10));
    }

    JsonObject user(String id) {
        for (JsonObject u : users) if (f(u, "id").equals(id)) return u;
        return null;
    }

    JsonObject findBy(String kind, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject u : users) {
            switch (kind) {
                case "email":
                    if (f(u, "email").equalsIgnoreCase(value)) return u;
                    break;
                case "mobile":
                    if (samePhone(f(u, "mobile"), value)) return u;
                    break;
                case "pid":
                    if (f(u, "patientId").equals(value.trim())) return u;
                    break;
                case "abha":
                    if (!digits(f(u, "abha")).isEmpty() && digits(f(u, "abha")).equals(digits(value))) return u;
                    break;
                default:
            }
        }
        return null;
    }

    static boolean isDoctor(JsonObject u) {
        return f(u, "type").equalsIgnoreCase("Doctor");
    }

    List<JsonObject> doctors() {
        List<JsonObject> l = new ArrayList<>();
        // Patients find only approved doctors at hospitals not awaiting approval.
        for (JsonObject u : users) {
            if (isDoctor(u) && !f(u, "approved").equals("false")
                    && !f(CareApi.byId(list("hospitals"), f(u, "hospital_id")), "approved").equals("false")) l.add(u);
        }
        return l;
    }

    String fullName(JsonObject u) {
        String n = (f(u, "first_name") + " " + f(u, "last_name")).trim();
        return isDoctor(u) && !n.startsWith("Dr") ? "Dr. " + n : n;
    }

    synchronized String newPatientId() {
        String id;
        do {
            id = String.valueOf(1_000_000 + random.nextInt(9_000_000));
        } while (findBy("pid", id) != null);
        return id;
    }

    // ---- tokens ----

    String issueJwt(JsonObject u) {
        long now = System.currentTimeMillis();
        long hours = settings.has("jwtHours") ? settings.get("jwtHours").getAsLong() : 24;
        return JWT.create()
                .withIssuer(s("jwtIssuer"))
                .withSubject(f(u, "id"))
                .withClaim("userId", f(u, "id"))
                .withClaim("type", f(u, "type"))
                .withClaim("email", f(u, "email"))
                .withIssuedAt(new Date(now))
                .withExpiresAt(new Date(now + hours * 3_600_000L))
                .withJWTId(UUID.randomUUID().toString())
                .sign(algorithm);
    }

    /** The user a token was issued to, or null if the token is missing, forged, expired or revoked. */
    JsonObject userForToken(String token) {
        if (token == null || token.isEmpty() || revokedTokens.contains(token)) return null;
        try {
            DecodedJWT d = verifier.verify(token);
            return user(d.getSubject());
        } catch (JWTVerificationException e) {
            return null;
        }
    }

    // ---- uploads ----

    /** Keeps an uploaded file and returns its stored name. */
    String keep(Req.Part part, String type) {
        String original = part.fileName == null || part.fileName.isEmpty() ? "file" : part.fileName;
        String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
        String name = (type.isEmpty() ? "file" : type.replaceAll("[^A-Za-z0-9_]", "")) + "_" + newId()
                + "_" + System.currentTimeMillis() + ext.replaceAll("[^A-Za-z0-9.]", "");
        // Uploaded bytes are kept only in this map, so every stored file is lost when
        // StubServer.start builds a new Store.
        uploads.put(name, part.data);
        uploadTypes.put(name, part.contentType);
        StubServer.log("stored upload " + name + " (" + part.data.length + " bytes, field " + part.field + ")");
        return name;
    }

    static String uploadUrl(Req r, String name) {
        return name == null || name.isEmpty() ? "" : (r.forwarded ? "https://" : "http://") + r.host + "/uploads/" + name;
    }
}
