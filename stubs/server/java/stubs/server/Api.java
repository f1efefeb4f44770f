// Stand-in for the app's backend: shared answer builders (status "true"/"false"/"error" with message, as the app's parsers test).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class Api {
    static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message) {
        return status("true", message);
    }

    static JsonObject fail(String message) {
        return status("false", message);
    }

    static JsonObject error(String message) {
        return status("error", message);
    }

    /** An object from key/value pairs; values that are not JsonElements become strings. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(v == null ? "" : String.valueOf(v));
    }

    static JsonArray strings(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(String.valueOf(o));
        return a;
    }

    static String f(JsonObject o, String key) {
        return Store.f(o, key);
    }

    /** Ids sent as a JSON array string ("[1, 2]", "[\"1\"]"), a comma list or one id. */
    static java.util.List<String> ids(String s) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (String p : s.replaceAll("[\\[\\]\"\\s]", "").split(",")) if (!p.isEmpty()) l.add(p);
        return l;
    }

    static java.util.List<String> idList(JsonObject o, String key) {
        java.util.List<String> l = new java.util.ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
        else if (e != null && e.isJsonPrimitive()) l.addAll(ids(e.getAsString()));
        return l;
    }

    /**
     * A user's profile under the names the app reads: its own literals (type, user_image, phone_number, address,
     * qualifications, reg_number, healthWorker, parentId) and, for keys it reads through AppConstants, the snake_case
     * and camelCase spellings (user_id/userId/id, email, first_name/firstName, last_name/lastName, mobile, name,
     * category, info).
     */
    static JsonObject profile(Store store, JsonObject u) {
        JsonObject o = new JsonObject();
        String id = f(u, "id");
        o.addProperty("id", id);
        o.addProperty("user_id", id);
        o.addProperty("userId", id);
        o.addProperty("type", f(u, "type"));
        o.addProperty("user_type", f(u, "type").toLowerCase());
        String name = store.fullName(u);
        o.addProperty("name", name);
        o.addProperty("user_name", name);
        o.addProperty("userName", name);
        o.addProperty("username", name);
        o.addProperty("first_name", f(u, "first_name"));
        o.addProperty("firstName", f(u, "first_name"));
        o.addProperty("middle_name", f(u, "middle_name"));
        o.addProperty("middleName", f(u, "middle_name"));
        o.addProperty("last_name", f(u, "last_name"));
        o.addProperty("lastName", f(u, "last_name"));
        o.addProperty("email", f(u, "email"));
        o.addProperty("mobile", f(u, "mobile"));
        o.addProperty("mobile_no", f(u, "mobile"));
        o.addProperty("mobileNumber", f(u, "mobile"));
        o.addProperty("phone_number", f(u, "mobile"));
        o.addProperty("gender", f(u, "gender"));
        o.addProperty("birthday", f(u, "birthday"));
        o.addProperty("dob", f(u, "birthday"));
        o.addProperty("dateOfBirth", f(u, "birthday"));
        o.addProperty("address", f(u, "address"));
        o.addProperty("city", f(u, "city"));
        o.addProperty("state", f(u, "state"));
        o.addProperty("pincode", f(u, "pincode"));
        o.addProperty("abha", f(u, "abha"));
        o.addProperty("patientId", f(u, "patientId"));
        o.addProperty("patient_id", f(u, "patientId"));
        o.addProperty("parentId", f(u, "parentId"));
        o.addProperty("relation", f(u, "relation"));
        o.addProperty("category", f(u, "category"));
        o.addProperty("info", f(u, "info"));
        o.addProperty("qualifications", f(u, "qualification"));
        o.addProperty("qualification", f(u, "qualification"));
        o.addProperty("reg_number", f(u, "reg_number"));
        o.addProperty("healthWorker", f(u, "healthWorker").isEmpty() ? "false" : f(u, "healthWorker"));
        o.addProperty("user_image", f(u, "user_image"));
        o.addProperty("userImage", f(u, "user_image"));
        o.addProperty("date_of_birth", f(u, "birthday"));
        o.addProperty("is_dob_calculated", f(u, "is_dob_calculated").isEmpty() ? "false" : f(u, "is_dob_calculated"));
        o.addProperty("house_name", f(u, "house_name"));
        o.addProperty("house_no", f(u, "house_no"));
        String aadhaar = f(u, "aadhar_no");
        o.addProperty("aadhar_no", aadhaar.length() > 4 ? aadhaar.substring(aadhaar.length() - 4) : aadhaar);
        o.addProperty("email_verified", f(u, "email_verified").isEmpty() ? "false" : f(u, "email_verified"));
        o.addProperty("mobileVerify", f(u, "mobile_verified").isEmpty() ? "false" : f(u, "mobile_verified"));
        return o;
    }
}
