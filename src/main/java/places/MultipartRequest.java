/*
 * Builds a multipart/form-data body in memory for a Volley request and hands the server's raw
 * NetworkResponse to the listener unparsed. getBody writes text parts from getParams first, then
 * file parts merged from the three subclass hooks in the fixed order getByteData,
 * getMultipartData, getFileParams, then the closing boundary. Because all three hooks merge into
 * one LinkedHashMap, a field name returned by a later hook replaces the earlier part but keeps the
 * earlier part's position. The boundary is fixed per request object and shared by
 * getBodyContentType and every part, so the header and the body agree.
 */
package places;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Volley request that posts multipart/form-data: one text part per entry of getParams(), then one
 * file part per entry of the file maps. Subclasses supply the files through whichever hook they
 * override (getByteData, getMultipartData or getFileParams); the parts of all three are sent. The
 * raw NetworkResponse is handed to the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final Response.Listener<NetworkResponse> listener;
    /**
     * Built once from the clock when the request object is made; the Content-Type header ends in
     * this string and each part opens with two hyphens followed by it.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** File parts keyed by form field name. */
    protected Map<String, ImagePart> getByteData() {
        // The default null means no files; addAll skips a null map, so a subclass overrides only
        // the hook it needs.
        return null;
    }

    /** File parts keyed by form field name, for subclasses that read them from a stream. */
    protected Map<String, ImagePart> getMultipartData() throws IOException {
        return null;
    }

    /** File parts keyed by form field name. */
    protected Map<String, DataPart> getFileParams() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // A null value is sent as an empty part rather than skipped, so the field name
                    // still reaches the server.
                    writeTextPart(out, e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            // Insertion order is hook order, then each hook's own iteration order, and that is the
            // order the file parts are written in.
            Map<String, ImagePart> files = new LinkedHashMap<>();
            addAll(files, getByteData());
            addAll(files, getMultipartData());
            addAll(files, getFileParams());
            for (Map.Entry<String, ImagePart> e : files.entrySet()) {
                writeFilePart(out, e.getKey(), e.getValue());
            }
            // The closing delimiter has two extra hyphens after the boundary; it is written even
            // with no parts, and the body is then just this one line.
            out.write((TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An IOException from a hook or a write is reported through Volley as an
            // AuthFailureError, the checked exception getBody is declared to throw, with the
            // cause's message kept in the text.
            throw new AuthFailureError("Could not build the multipart body: " + e.getMessage());
        }
        return out.toByteArray();
    }

    /**
     * The wildcard lets a map of DataPart merge into the ImagePart map; a null map adds nothing.
     */
    private static void addAll(Map<String, ImagePart> into, Map<String, ? extends ImagePart> parts) {
        if (parts != null) {
            into.putAll(parts);
        }
    }

    private void writeTextPart(ByteArrayOutputStream out, String name, String value) throws IOException {
        out.write((TWO_HYPHENS + boundary + LINE_END).getBytes(StandardCharsets.UTF_8));
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END).getBytes(StandardCharsets.UTF_8));
        // Each text part declares UTF-8, and the value below is encoded as UTF-8 to match; the
        // empty line ends the part's headers.
        out.write(("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
    }

    private void writeFilePart(ByteArrayOutputStream out, String name, ImagePart part) throws IOException {
        out.write((TWO_HYPHENS + boundary + LINE_END).getBytes(StandardCharsets.UTF_8));
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + part.getFileName() + "\""
                + LINE_END).getBytes(StandardCharsets.UTF_8));
        out.write(("Content-Type: " + part.getType() + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
        // A part with null content still gets its headers and an empty body, followed by the line
        // end.
        byte[] content = part.getContent();
        if (content != null) {
            out.write(content);
        }
        out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Cache headers come from the response headers; an exception while parsing them
            // becomes a ParseError for the error listener.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // With a null listener, the response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /** One file of the form: its file name, bytes and content type (guessed from the name). */
    public static class ImagePart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        /**
         * The type is derived from the file name: "Scan.JPG" lowercases to "scan.jpg" and gives
         * image/jpeg.
         */
        public ImagePart(String fileName, byte[] content) {
            this(fileName, content, typeOf(fileName));
        }

        public ImagePart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }

        private static String typeOf(String fileName) {
            // Lowercasing makes the suffix match case-insensitive; a null name is treated as empty
            // and falls through to application/octet-stream.
            String n = fileName == null ? "" : fileName.toLowerCase();
            if (n.endsWith(".png")) return "image/png";
            if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
            if (n.endsWith(".pdf")) return "application/pdf";
            return "application/octet-stream";
        }
    }

    /** The same file part under the name the doctor screens use. */
    public static class DataPart extends ImagePart {
        /**
         * Same as ImagePart with the type guessed from the name; this is the only constructor, so
         * no explicit type can be given.
         */
        public DataPart(String fileName, byte[] content) {
            super(fileName, content);
        }
    }
}
