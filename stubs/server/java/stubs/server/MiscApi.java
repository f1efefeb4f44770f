// Stand-in for the app's backend: pharmacy, settings/currency/help/invites/transactions, chat and call-room endpoints.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MiscApi extends Api {
    private MiscApi() {}

    static void register(Store s) {
        StubServer.route("/japi/getPrescriptionPharmacy", r -> prescriptionForPharmacy(s, r));
    }

    static StubServer.Reply refuse(int code, String message) {
        return StubServer.Reply.text(code, "text/plain", message);
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static JsonObject prescription(Store s, String id) {
        for (JsonElement e : s.list("prescriptions")) {
            JsonObject p = e.getAsJsonObject();
            if (f(p, "id").equals(id)) return p;
        }
        return null;
    }

    // GET getPrescriptionPharmacy?prescriptionId= (Bearer, a pharmacy): the prescription as an HTML page, once.
    static Object prescriptionForPharmacy(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null || !f(u, "type").equalsIgnoreCase("pharmacy")) return refuse(401, "Only a signed-in pharmacy can read prescriptions");
        JsonObject p = prescription(s, r.p("prescriptionId"));
        if (p == null) return refuse(404, "No such prescription");
        synchronized (p) {
            if (!f(p, "dispensed_by").isEmpty()) return refuse(410, "This prescription was dispensed already");
            p.addProperty("dispensed_by", f(u, "id"));
        }
        JsonObject d = s.user(f(p, "doctor_id")), pt = s.user(f(p, "patient_id"));
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        h.append("<h2>Prescription ").append(esc(f(p, "id"))).append("</h2>");
        h.append("<p>Doctor: ").append(esc(d == null ? "" : s.fullName(d))).append("<br>Patient: ")
                .append(esc(pt == null ? "" : s.fullName(pt))).append(" (").append(esc(pt == null ? "" : f(pt, "patientId")))
                .append(")<br>Date: ").append(esc(java.time.Instant.ofEpochSecond(p.get("created").getAsLong()).toString().substring(0, 10)))
                .append("</p><table border=\"1\"><tr><th>Medicine</th><th>Quantity</th><th>Frequency</th><th>Days</th><th>Timing</th></tr>");
        JsonArray lines = p.has("medicine_arr") ? p.getAsJsonArray("medicine_arr") : new JsonArray();
        for (JsonElement e : lines) {
            JsonObject m = e.getAsJsonObject();
            h.append("<tr><td>").append(esc(f(m, "drug_no"))).append("</td><td>").append(esc(f(m, "quantity")))
                    .append("</td><td>").append(esc(f(m, "frequency"))).append("</td><td>").append(esc(f(m, "no_of_days")))
                    .append("</td><td>").append(esc(f(m, "timing"))).append("</td></tr>");
        }
        h.append("</table><p>").append(esc(f(p, "instruction"))).append("</p></body></html>");
        StubServer.log("prescription " + f(p, "id") + " dispensed by " + f(u, "id"));
        return h.toString();
    }
}
