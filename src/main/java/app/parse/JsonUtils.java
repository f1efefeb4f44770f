package app.parse;

import org.json.JSONObject;

/** Null-safe reads from the server's JSON answers. */
public class JsonUtils {

    /** The value of key as text, or "" when the object or the key is missing. */
    public static String getString(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key)) {
            return "";
        }
        return json.optString(key, "");
    }
}
