// Stand-in for the app's backend: pharmacy, settings/currency/help/invites/transactions, chat and call-room endpoints.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MiscApi extends Api {
    private MiscApi() {}

    static void register(Store s) {
        StubServer.route("/japi/getPrescriptionPharmacy", r -> prescriptionForPharmacy(s, r));
        StubServer.route("/japi/changePassword", r -> changePassword(s, r));
        StubServer.route("/japi/php/changecurrency", r -> changeCurrency(s, r));
        StubServer.route("/japi/php/help", r -> help(s, r));
        StubServer.route("/japi/sendinvitefriends", r -> invite(s, r));
        StubServer.route("/japi/php/transactionhistory", r -> transactions(s, r));
    }

    /** admindata's contact_details: the support desk's address, phone and mail. */
    static JsonObject contact(Store s) {
        JsonObject c = s.data.getAsJsonObject("contact");
        return obj("address", f(c, "address"), "phone", f(c, "phone"), "support_email", f(c, "support_email"));
    }

    /** admindata's terms_conditions: the invitation page InviteFriends shows. */
    static JsonObject inviteTerms(Store s) {
        JsonObject c = s.data.getAsJsonObject("contact");
        return obj("main_content", "<h3>" + f(c, "invite_title") + "</h3>", "sub_content", "<p>" + f(c, "invite_text") + "</p>");
    }

    // POST changePassword (Bearer): old_password, new_password (6-12 characters, not the old one).
    static JsonObject changePassword(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        String old = r.p("old_password"), neu = r.p("new_password");
        String why = !f(u, "password").equals(old) ? "The current password is wrong"
                : neu.length() < 6 || neu.length() > 12 ? "The new password must have 6 to 12 characters"
                : neu.equals(old) ? "The new password must differ from the current one" : null;
        if (why != null) {
            JsonObject o = fail(why);
            o.addProperty("result", why);
            return o;
        }
        u.addProperty("password", neu);
        StubServer.log("password changed for " + f(u, "id"));
        return ok("Password changed");
    }

    // POST php/changecurrency (Bearer): currency_id -> the caller's currency.
    static JsonObject changeCurrency(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        for (JsonElement e : s.list("currencies")) {
            JsonObject c = e.getAsJsonObject();
            if (f(c, "currency_id").equals(r.p("currency_id"))) {
                u.addProperty("currency_code", f(c, "currency_code"));
                return ok("Currency changed to " + f(c, "currency_code"));
            }
        }
        return fail("No such currency");
    }

    // POST php/help (Bearer): language -> the topics in that language, else in English.
    static JsonObject help(Store s, Req r) {
        if (AccountApi.caller(s, r) == null) return error("Your session has expired. Please log in again");
        JsonArray rows = new JsonArray();
        for (String lang : new String[] {r.p("language"), "en"}) {
            for (JsonElement e : s.list("helpTopics")) if (f(e.getAsJsonObject(), "language").equals(lang)) rows.add(e);
            if (rows.size() > 0) break;
        }
        JsonObject o = ok("Help");
        o.add("result", rows);
        return o;
    }

    // POST sendinvitefriends (Bearer): email = comma list of addresses.
    static JsonObject invite(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        java.util.List<String> to = ids(r.p("email"));
        if (to.isEmpty()) return fail("Please enter an email address");
        for (String m : to) if (!m.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Not an email address: " + m);
        StubServer.log("invitation from " + f(u, "id") + " mailed to " + to);
        return ok("Invitation sent to " + to.size() + (to.size() == 1 ? " friend" : " friends"));
    }

    // POST php/transactionhistory (Bearer): option 0 = bookings (orders), 1 = prescriptions, 2 = payments; offset, limit.
    static JsonObject transactions(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        String id = f(u, "id");
        boolean doctor = Store.isDoctor(u);
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        String option = r.p("option");
        if (option.equals("0")) {
            for (JsonObject b : s.bookings) {
                if (!id.equals(f(b, doctor ? "doctor_id" : "user_id"))) continue;
                all.add(row(s, f(b, "booking_id"), f(b, "booking_id"), f(b, "doctor_fees"), f(b, "grand_total"),
                        f(b, "created"), f(b, "status"), f(b, doctor ? "user_id" : "doctor_id")));
            }
        } else if (option.equals("1")) {
            for (JsonElement e : s.list("prescriptions")) {
                JsonObject p = e.getAsJsonObject();
                if (!id.equals(f(p, doctor ? "doctor_id" : "patient_id"))) continue;
                // The amount of the consultation it was written at: its booking's, else the doctor's fees.
                JsonObject b = CareApi.booking(s, f(p, "booking_id"));
                JsonObject paid = b != null ? b : CareApi.fees(s, s.user(f(p, "doctor_id")));
                all.add(row(s, f(p, "id"), "", f(paid, "doctor_fees"), f(paid, "grand_total"), f(p, "created"),
                        f(p, "dispensed_by").isEmpty() ? "Issued" : "Dispensed", f(p, doctor ? "patient_id" : "doctor_id")));
            }
        } else {
            for (JsonElement e : s.list("payments")) {
                JsonObject p = e.getAsJsonObject();
                if (!id.equals(f(p, doctor ? "doctor_id" : "user_id"))) continue;
                all.add(row(s, f(p, "order_id"), f(p, "transaction_id"), f(p, "price"), f(p, "grand_total"),
                        f(p, "ordered_date"), f(p, "status"), f(p, doctor ? "user_id" : "doctor_id")));
            }
        }
        all.sort((a, b) -> Long.compare(num(f(b, "ordered_date")), num(f(a, "ordered_date"))));
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        JsonArray rows = new JsonArray();
        for (int i = offset; i < all.size() && rows.size() < limit; i++) rows.add(all.get(i));
        JsonObject o = ok(all.isEmpty() ? "No transactions yet" : "Transactions");
        o.add("result", rows);
        o.addProperty("total_count", String.valueOf(all.size()));
        return o;
    }

    static long num(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject row(Store s, String orderId, String txn, String price, String total, String date, String status, String otherId) {
        JsonObject other = s.user(otherId);
        return obj("order_id", orderId, "transaction_id", txn, "price", price, "grand_total", total,
                "currency", s.s("currencySymbol"), "currency_code", s.s("currency"), "ordered_date", date,
                "status", status, "guest_name", other == null ? "" : s.fullName(other));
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
