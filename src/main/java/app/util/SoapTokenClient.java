/*
 * Sends the OPD token-queue operations as SOAP 1.1 POST requests to the PMS address, read afresh
 * from PatientListActivity.pmsUrl on each call. The three public methods only name an operation
 * and list name/value pairs. call runs post on a new thread; post wraps the pairs in an envelope,
 * sends it and takes out the text of the <operation>Result element. Because the callback runs on
 * that worker thread, any UI work in it has to be posted to the main thread.
 */
package app.util;

import com.app.mobichikitsa.PatientListActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SOAP calls to the hospital's PMS (at PatientListActivity.pmsUrl) for the OPD token queue.
 * Each call runs on its own thread and hands the operation's result text to the callback on that
 * thread; a failure is reported as text starting with "Error".
 */
public class SoapTokenClient {

    private static final String NAMESPACE = "http://tempuri.org/";

    /** Calls the next waiting token of the service. */
    public static void callNextToken(int serviceId, Consumer<String> callback) {
        call("CallNextToken", callback, "serviceId", String.valueOf(serviceId));
    }

    /** Calls one given token of the service. */
    public static void callSpecificToken(int serviceId, String tokenNo, Consumer<String> callback) {
        call("CallSpecificToken", callback, "serviceId", String.valueOf(serviceId), "tokenNo", tokenNo);
    }

    /** Sets a token's status ("called", "complete", "skip"). */
    public static void updateTokenStatus(int serviceId, String status, String tokenNo, Consumer<String> callback) {
        call("UpdateTokenStatus", callback, "serviceId", String.valueOf(serviceId),
                "status", status, "tokenNo", tokenNo);
    }

    /**
     * An exception thrown by the callback is only logged, so it never reaches the thread's default
     * handler.
     */
    private static void call(String operation, Consumer<String> callback, String... params) {
        new Thread(() -> {
            String result;
            try {
                result = post(operation, params);
            } catch (Exception e) {
                result = "Error: " + e.getMessage();
            }
            try {
                callback.accept(result);
            } catch (Exception e) {
                AppLog.error("SoapTokenClient", "callback failed: " + e);
            }
        }, "soap-" + operation).start();
    }

    private static String post(String operation, String... params) throws Exception {
        String url = PatientListActivity.pmsUrl;
        if (url == null || url.isEmpty()) {
            return "Error: PMS address not set";
        }
        StringBuilder body = new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append('<').append(operation).append(" xmlns=\"").append(NAMESPACE).append("\">");
        // Reads params as alternating name and value: ("serviceId", "5", "tokenNo", "A12") becomes
        // <serviceId>5</serviceId><tokenNo>A12</tokenNo>. With an odd count, the last name has no
        // value and is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('<').append(params[i]).append('>').append(escape(params[i + 1]))
                    .append("</").append(params[i]).append('>');
        }
        body.append("</").append(operation).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + operation + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // getErrorStream may return null. The body is still read on errors, which closes the
            // stream before the status is returned.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String xml = in == null ? "" : read(in);
            if (code >= 400) {
                return "Error: HTTP " + code;
            }
            // Accepts any namespace prefix and any attributes on the result tag. DOTALL lets the
            // value span lines, and the lazy match stops at the first closing tag, so
            // <CallNextTokenResult>A12</CallNextTokenResult> yields "A12".
            Matcher m = Pattern.compile("<(?:\\w+:)?" + operation + "Result[^>]*>(.*?)</(?:\\w+:)?"
                    + operation + "Result>", Pattern.DOTALL).matcher(xml);
            return m.find() ? unescape(m.group(1).trim()) : "Error: no result";
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = input.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }

    /**
     * A null value becomes an empty element. Quotes stay as they are, which is enough for element
     * text.
     */
    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * &amp; is replaced last, so "&amp;lt;" turns into "&lt;" and not "<".
     */
    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
