// Stand-in for the app's backend: dynamic case forms (definitions, master lists, stored answers per booking and form
// type), the case paper (verification and PDF) and the questionnaires a patient answered.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FormsApi extends Api {
    /** "bookingId/formTypeId" -> answers: question id -> text, or an array of chosen choice/master ids */
    private static final Map<String, JsonObject> ANSWERS = new HashMap<>();

    private FormsApi() {}

    static void register(Store s) {
        ANSWERS.clear();
        for (JsonElement e : s.list("formResponses")) {
            JsonObject o = e.getAsJsonObject();
            ANSWERS.put(f(o, "bookingId") + "/" + f(o, "formTypeId"), o.getAsJsonObject("answers").deepCopy());
        }
        StubServer.route("/japi/forms/getForm", r -> getForm(s, r));
        StubServer.route("/japi/forms/getSelectedMasterData", r -> masters(s, r));
        StubServer.route("/japi/forms/saveFormResponse1", r -> save(s, r, true));
        StubServer.route("/japi/forms/saveLinearFormResponse", r -> save(s, r, false));
        StubServer.route("/japi/addAndGetVerifiedStatus", r -> verified(s, r));
        StubServer.route("/japi/generateFormResponsePdf", r -> casePaper(s, r));
        StubServer.route("/japi/getQuestionnaireList", r -> questionnaires(s, r));
        StubServer.route("/japi/getQuestionnaireDetail", r -> questionnaire(s, r));
    }

    static StubServer.Reply json(int code, JsonElement body) {
        return new StubServer.Reply(code, "application/json; charset=utf-8",
                StubServer.GSON.toJson(body).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static JsonObject form(Store s, String formTypeId) {
        for (JsonElement e : s.list("forms")) if (f(e.getAsJsonObject(), "formTypeId").equals(formTypeId)) return e.getAsJsonObject();
        return null;
    }

    /** The booking when the caller is its doctor. */
    static JsonObject doctorsBooking(Store s, Req r, String id) {
        JsonObject u = AccountApi.caller(s, r), b = CareApi.booking(s, id);
        return u != null && b != null && Store.isDoctor(u) && f(b, "doctor_id").equals(f(u, "id")) ? b : null;
    }

    /** Every question of a form, nested ones included, by id. */
    static void questions(JsonArray qs, Map<String, JsonObject> out) {
        if (qs == null) return;
        for (JsonElement e : qs) {
            JsonObject q = e.getAsJsonObject();
            out.put(f(q, "formQuestionId"), q);
            if (q.has("choices")) for (JsonElement c : q.getAsJsonArray("choices")) questions(c.getAsJsonObject().getAsJsonArray("questions"), out);
        }
    }

    static Map<String, JsonObject> questions(JsonObject form) {
        Map<String, JsonObject> m = new HashMap<>();
        for (JsonElement sec : form.getAsJsonArray("formSections")) questions(sec.getAsJsonObject().getAsJsonArray("questions"), m);
        return m;
    }

    static boolean isChoice(JsonObject q) {
        return f(q, "queType").endsWith("_CHOICE");
    }

    /** The label of a chosen id: the choice's label, or the master entry's name. */
    static String label(Store s, JsonObject q, int id) {
        JsonArray list = Boolean.parseBoolean(f(q, "master")) ? s.data.getAsJsonObject("formMasters").getAsJsonArray(f(q, "masterId"))
                : q.has("choices") ? q.getAsJsonArray("choices") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            if (f(c, c.has("choiceId") ? "choiceId" : "selectedMasterId").equals(String.valueOf(id))) return f(c, c.has("choiceLabel") ? "choiceLabel" : "selectedMasterName");
        }
        return null;
    }

    /** A question as the app parses it: every flag and list present, with the stored answer. */
    static void fill(Store s, JsonObject q, JsonObject answers, Integer parentChoice) {
        if (!q.has("master")) q.addProperty("master", false);
        if (!q.has("mandatory")) q.addProperty("mandatory", false);
        if (!q.has("choices")) q.add("choices", new JsonArray());
        JsonElement a = answers == null ? null : answers.get(f(q, "formQuestionId"));
        if (a != null && a.isJsonPrimitive()) q.addProperty("textAnswerValue", a.getAsString());
        if (a != null && a.isJsonArray()) {
            JsonArray rs = new JsonArray();
            for (JsonElement id : a.getAsJsonArray()) {
                rs.add(obj("choiceSelectedId", id.getAsInt(), "choiceLable", label(s, q, id.getAsInt()),
                        "parentChoiceID", parentChoice == null ? com.google.gson.JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(parentChoice)));
            }
            q.add("responses", rs);
        }
        for (JsonElement ce : q.getAsJsonArray("choices")) {
            JsonObject c = ce.getAsJsonObject();
            if (!c.has("questions")) c.add("questions", new JsonArray());
            for (JsonElement sub : c.getAsJsonArray("questions")) fill(s, sub.getAsJsonObject(), answers, c.get("choiceId").getAsInt());
        }
    }

    // GET forms/getForm?formTypeId&bookingId&userId[&opdId] (Bearer, the booking's doctor): the form with its answers.
    static Object getForm(Store s, Req r) {
        JsonObject b = doctorsBooking(s, r, r.p("bookingId"));
        JsonObject def = form(s, r.p("formTypeId"));
        if (b == null) return json(403, error("Not your booking"));
        if (def == null) return json(404, error("No such form type"));
        if (r.has("opdId") && !r.p("opdId").matches("\\d*")) return json(400, error("Bad opdId: " + r.p("opdId")));
        JsonObject out = def.deepCopy();
        out.remove("formTypeId");
        JsonObject answers = ANSWERS.get(f(b, "booking_id") + "/" + r.p("formTypeId"));
        for (JsonElement sec : out.getAsJsonArray("formSections")) {
            for (JsonElement q : sec.getAsJsonObject().getAsJsonArray("questions")) fill(s, q.getAsJsonObject(), answers, null);
        }
        return out;
    }

    // GET forms/getSelectedMasterData?masterId= (Bearer): [{selectedMasterId, selectedMasterName}].
    static Object masters(Store s, Req r) {
        if (AccountApi.caller(s, r) == null) return json(401, error("Your session has expired. Please log in again"));
        JsonArray list = s.data.getAsJsonObject("formMasters").getAsJsonArray(r.p("masterId"));
        return list == null ? json(404, new JsonArray()) : list;
    }

    /**
     * POST forms/saveFormResponse1 (nested: formQueResponseList[{queId, queType, inputAns, formQueChoiceDtoList[{choiceId,
     * formQueResponseDtoList}]}], replaces the form's answers) or forms/saveLinearFormResponse (flat: formQueResponseList
     * [{formQuestionId, queType, inputAnswer, masterStatus, masterChoiceIdList, questionChoiceId}], merged into them).
     */
    static Object save(Store s, Req r, boolean nested) {
        JsonObject body = r.json;
        if (body == null || !body.has("formQueResponseList") || !body.get("formQueResponseList").isJsonArray()) {
            return json(400, error("formQueResponseList is required"));
        }
        JsonObject b = doctorsBooking(s, r, r.p("bookingId"));
        JsonObject def = form(s, r.p("formTypeId"));
        if (b == null) return json(403, error("Not your booking"));
        if (def == null || !f(def, "formId").equals(r.p("formId"))) return json(400, error("Unknown form " + r.p("formId")));
        if (nested && !r.p("userId").equals(f(b, "doctor_id"))) return json(400, error("userId is not the booking's doctor"));
        Map<String, JsonObject> qs = questions(def);
        String key = f(b, "booking_id") + "/" + r.p("formTypeId");
        JsonObject answers = nested || !ANSWERS.containsKey(key) ? new JsonObject() : ANSWERS.get(key).deepCopy();
        String bad = nested ? nested(s, body.getAsJsonArray("formQueResponseList"), qs, answers) : linear(s, body.getAsJsonArray("formQueResponseList"), qs, answers);
        if (bad != null) return json(400, error(bad));
        ANSWERS.put(key, answers);
        List<String> filled = idList(b, "filled_forms");
        if (!filled.contains(r.p("formTypeId"))) filled.add(r.p("formTypeId"));
        b.add("filled_forms", strings(filled));
        StubServer.log("form " + r.p("formTypeId") + " of booking " + f(b, "booking_id") + " saved: " + answers);
        JsonObject o = ok("Form saved");
        o.add("answers", answers);
        return o;
    }

    /** Checks a chosen id against the question's choices or master list. */
    static String choose(Store s, JsonObject q, int id, JsonArray into) {
        if (label(s, q, id) == null) return "Choice " + id + " is not one of question " + f(q, "formQuestionId");
        into.add(id);
        return null;
    }

    static String nested(Store s, JsonArray list, Map<String, JsonObject> qs, JsonObject answers) {
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            JsonObject q = qs.get(f(a, "queId"));
            if (q == null) return "Unknown question " + f(a, "queId");
            if (!isChoice(q)) {
                if (!f(a, "inputAns").isEmpty()) answers.addProperty(f(a, "queId"), f(a, "inputAns"));
                continue;
            }
            JsonArray ids = new JsonArray();
            JsonElement dtos = a.get("formQueChoiceDtoList");
            for (JsonElement ce : dtos != null && dtos.isJsonArray() ? dtos.getAsJsonArray() : new JsonArray()) {
                JsonObject c = ce.getAsJsonObject();
                String bad = choose(s, q, c.get("choiceId").getAsInt(), ids);
                if (bad == null && c.has("formQueResponseDtoList") && c.get("formQueResponseDtoList").isJsonArray()) {
                    bad = nested(s, c.getAsJsonArray("formQueResponseDtoList"), qs, answers);
                }
                if (bad != null) return bad;
            }
            if (ids.size() > 0) answers.add(f(a, "queId"), ids);
        }
        return null;
    }

    static String linear(Store s, JsonArray list, Map<String, JsonObject> qs, JsonObject answers) {
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            String id = f(a, "formQuestionId");
            JsonObject q = qs.get(id);
            if (q == null) return "Unknown question " + id;
            answers.remove(id);
            if (!isChoice(q)) {
                if (!f(a, "inputAnswer").isEmpty()) answers.addProperty(id, f(a, "inputAnswer"));
                continue;
            }
            JsonArray ids = new JsonArray();
            JsonElement chosen = a.get(Boolean.parseBoolean(f(a, "masterStatus")) ? "masterChoiceIdList" : "questionChoiceId");
            if (chosen != null && chosen.isJsonArray()) {
                for (JsonElement c : chosen.getAsJsonArray()) {
                    String bad = choose(s, q, c.getAsInt(), ids);
                    if (bad != null) return bad;
                }
            }
            if (ids.size() > 0) answers.add(id, ids);
        }
        return null;
    }

    // POST addAndGetVerifiedStatus (Bearer): booking_id, type=get -> result "{verify}"; type=post, is_verify, doctor_id.
    static Object verified(Store s, Req r) {
        JsonObject b = BookingApi.ownBooking(s, r, r.p("booking_id"));
        if (b == null) return fail("No such booking");
        if (r.p("type").equalsIgnoreCase("get")) {
            JsonObject o = ok("Verification status");
            o.addProperty("result", StubServer.GSON.toJson(obj("verify", String.valueOf(Boolean.parseBoolean(f(b, "verified"))),
                    "verified_by", f(b, "verified_by"))));
            return o;
        }
        if (doctorsBooking(s, r, r.p("booking_id")) == null || !r.p("doctor_id").equals(f(b, "doctor_id"))) {
            return fail("Only the booking's doctor can verify its case paper");
        }
        boolean verify = Boolean.parseBoolean(r.p("is_verify"));
        b.addProperty("verified", String.valueOf(verify));
        b.addProperty("verified_by", verify ? r.p("doctor_id") : "");
        return ok(verify ? "Case paper verified" : "Case paper needs verification again");
    }

    static String answerText(Store s, JsonObject q, JsonElement a) {
        if (a.isJsonPrimitive()) return a.getAsString();
        List<String> labels = new ArrayList<>();
        for (JsonElement id : a.getAsJsonArray()) labels.add(label(s, q, id.getAsInt()));
        return String.join(", ", labels);
    }

    // GET generateFormResponsePdf?bookingId= (Bearer, either party): the booking's answered forms as a PDF.
    static Object casePaper(Store s, Req r) {
        JsonObject b = BookingApi.ownBooking(s, r, r.p("bookingId"));
        if (b == null) return StubServer.Reply.text(404, "text/plain", "No such booking");
        List<String> lines = new ArrayList<>();
        lines.add("Patient: " + s.fullName(s.user(f(b, "user_id"))) + "   Doctor: " + s.fullName(s.user(f(b, "doctor_id"))));
        for (JsonElement e : s.list("forms")) {
            JsonObject def = e.getAsJsonObject();
            JsonObject answers = ANSWERS.get(f(b, "booking_id") + "/" + f(def, "formTypeId"));
            if (answers == null || answers.size() == 0) continue;
            lines.add("");
            lines.add(f(def, "formTitle"));
            Map<String, JsonObject> qs = questions(def);
            for (Map.Entry<String, JsonElement> a : answers.entrySet()) {
                JsonObject q = qs.get(a.getKey());
                lines.add(f(q, "question") + ": " + answerText(s, q, a.getValue()));
            }
        }
        if (lines.size() == 1) return StubServer.Reply.text(404, "text/plain", "No form has been filled for this booking");
        if (Boolean.parseBoolean(f(b, "verified"))) lines.add("Verified by " + s.fullName(s.user(f(b, "verified_by"))));
        return new StubServer.Reply(200, "application/pdf", RecordsApi.pdf("Case Paper - Booking " + f(b, "booking_id"), lines));
    }

    /** The caller may read a patient's questionnaires: the patient, or a doctor the patient booked. */
    static boolean mayRead(Store s, Req r, String patientId) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return false;
        if (f(u, "id").equals(patientId)) return true;
        for (JsonObject b : s.bookings) if (f(b, "user_id").equals(patientId) && f(b, "doctor_id").equals(f(u, "id"))) return true;
        return false;
    }

    // POST getQuestionnaireList (Bearer): user_id = patient, user_type, type=all|appointment, appointmentId.
    static JsonObject questionnaires(Store s, Req r) {
        if (!mayRead(s, r, r.p("user_id"))) return error("Not allowed");
        boolean appointment = r.p("type").equalsIgnoreCase("appointment");
        JsonArray a = new JsonArray();
        for (JsonElement e : s.list("questionnaires")) {
            JsonObject q = e.getAsJsonObject();
            if (!f(q, "user_id").equals(r.p("user_id")) || (appointment && !f(q, "appointment_id").equals(r.p("appointmentId")))) continue;
            a.add(obj("id", f(q, "id"), "user_id", f(q, "user_id"), "user_type", "4", "attendant_id", f(q, "attendant_id"),
                    "created_date", f(q, "created_date"), "updated_date", f(q, "updated_date"), "appointment_id", f(q, "appointment_id")));
        }
        JsonObject o = ok(a.size() == 0 ? "No questionnaires" : "Questionnaires");
        o.add("result", a);
        return o;
    }

    // POST getQuestionnaireDetail (Bearer): user_id, doctor_id, questionnaire_id, appointment_id.
    static JsonObject questionnaire(Store s, Req r) {
        if (r.p("doctor_id").isEmpty()) return fail("doctor_id is required");
        if (!mayRead(s, r, r.p("user_id"))) return error("Not allowed");
        for (JsonElement e : s.list("questionnaires")) {
            JsonObject q = e.getAsJsonObject();
            if (!f(q, "id").equals(r.p("questionnaire_id")) || !f(q, "user_id").equals(r.p("user_id"))) continue;
            JsonObject o = ok("Questionnaire");
            o.add("result", obj("attendant_id", f(q, "attendant_id"), "created_date", f(q, "created_date"),
                    "updated_date", f(q, "updated_date"), "form_data", q.get("form_data")));
            return o;
        }
        return fail("No such questionnaire");
    }
}
