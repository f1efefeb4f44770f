// Stand-in for the app's backend: one parsed request (query, url-encoded form, multipart form, JSON body, Bearer token).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    /** A multipart file part. */
    static final class Part {
        final String field, fileName, contentType;
        final byte[] data;

        Part(String field, String fileName, String contentType, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final String method, path, host;
    /** true when the request came through the stubs.net handlers (the app asked for https://host). */
    final boolean forwarded;
    final Headers headers;
    final byte[] body;
    /** Parameters by their sent name; {@link #p} looks them up by normalized name. */
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    JsonObject json;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        headers = ex.getRequestHeaders();
        String fwd = headers.getFirst("X-Forwarded-Host");
        forwarded = fwd != null;
        String h = fwd != null ? fwd : headers.getFirst("Host");
        host = h == null ? "api.example" : h;
        body = readAll(ex.getRequestBody());
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        String type = headers.getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            parseMultipart(type);
        } else if (lower.contains("json") || (body.length > 0 && body[0] == '{')) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    json = e.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> en : json.entrySet()) {
                        JsonElement v = en.getValue();
                        params.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
                    }
                }
            } catch (RuntimeException notJson) {
                // left as raw body
            }
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipCrlf(start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            readPart(start, end);
            pos = next;
        }
    }

    private int skipCrlf(int i) {
        if (i < body.length && body[i] == '\r') i++;
        if (i < body.length && body[i] == '\n') i++;
        return i;
    }

    private void readPart(int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headerEnd < 0 || headerEnd > end) return;
        String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        int dataStart = headerEnd + 4;
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        String name = null, fileName = null, partType = "application/octet-stream";
        for (String line : head.split("\r\n")) {
            String l = line.toLowerCase();
            if (l.startsWith("content-disposition:")) {
                name = attr(line, "name");
                fileName = attr(line, "filename");
            } else if (l.startsWith("content-type:")) {
                partType = line.substring(13).trim();
            }
        }
        if (name == null) return;
        if (fileName != null) files.put(name, new Part(name, fileName, partType, data));
        else params.put(name, new String(data, StandardCharsets.UTF_8));
    }

    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith(key + "=")) {
                String v = piece.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String norm(String name) {
        return name == null ? "" : name.toLowerCase().replace("_", "").replace("-", "");
    }

    /** The first parameter present under any of the names (compared without case, '_' and '-'); "" if none. */
    String p(String... names) {
        for (String n : names) {
            String want = norm(n);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (norm(e.getKey()).equals(want) && e.getValue() != null) return e.getValue().trim();
            }
        }
        return "";
    }

    boolean has(String name) {
        String want = norm(name);
        for (String k : params.keySet()) if (norm(k).equals(want)) return true;
        return false;
    }

    int intP(int dflt, String... names) {
        try {
            return Integer.parseInt(p(names));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The token of "Authorization: Bearer X" ("" if absent). */
    String bearer() {
        String a = headers.getFirst("Authorization");
        if (a == null) return "";
        a = a.trim();
        return a.regionMatches(true, 0, "Bearer", 0, 6) ? a.substring(6).trim() : "";
    }

    /** The first file part, preferring the given field names. */
    Part file(String... names) {
        for (String n : names) if (files.containsKey(n)) return files.get(n);
        return files.isEmpty() ? null : files.values().iterator().next();
    }
}
