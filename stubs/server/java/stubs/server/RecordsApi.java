// Stand-in for the app's backend: records endpoints (prescriptions and their PDFs, medicine lines, reports,
// test results and their files).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

final class RecordsApi extends Api {
    /** Reports sent: "userId/target" keys. */
    private static final java.util.Set<String> REPORTS = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    private RecordsApi() {}

    static void register(Store s) {
        REPORTS.clear();
        // The seeded test files, served under /uploads/ (also reached over TLS by OkHttp).
        for (JsonElement e : s.list("testResults")) {
            JsonObject t = e.getAsJsonObject();
            String name = f(t, "fileName");
            if (name.isEmpty()) continue;
            String stored = "records_" + f(t, "testId") + "_" + name;
            s.uploads.put(stored, name.endsWith(".pdf") ? testPdf(t) : picture(f(t, "testId").hashCode()));
            s.uploadTypes.put(stored, name.endsWith(".pdf") ? "application/pdf" : "image/png");
            t.addProperty("fileId", stored);
        }
        // The seeded prescriptions' PDFs, as uploaded when they were written.
        for (JsonElement e : s.list("prescriptions")) {
            JsonObject p = e.getAsJsonObject();
            if (!f(p, "attachment").isEmpty()) s.uploads.put(f(p, "attachment"), written(s, p));
        }
        StubServer.route("/japi/getPrescription", r -> r.has("language") && !r.has("user_type") ? lines(s, r) : prescriptions(s, r));
        StubServer.route("/japi/generatePrescriptionPdf", r -> prescriptionPdf(s, r));
        StubServer.route("/japi/addPrescription", r -> addPrescription(s, r));
        StubServer.route("/japi/php/saveprescription", r -> saveLine(s, r));
        StubServer.route("/japi/php/deleteprescription", r -> deleteLine(s, r));
        StubServer.route("/japi/getReportList", r -> reportReasons(s, r));
        StubServer.route("/japi/reportDoctor", r -> report(s, r));
        StubServer.route("/japi/conductedtestList", r -> tests(s, r, true));
        StubServer.route("/japi/getTestReportList", r -> tests(s, r, false));
        StubServer.route("/japi/conductedtestDetail", r -> testDetail(s, r));
        StubServer.route("/japi/downloadFile", r -> download(s, r));
        StubServer.route("/japi/getKioskTestPdfDownloadApi", r -> kioskPdf(s, r));
    }

    static StubServer.Reply refuse(int code, String message) {
        return StubServer.Reply.text(code, "text/plain", message);
    }

    static JsonObject byKey(JsonArray a, String key, String id) {
        for (JsonElement e : a) if (f(e.getAsJsonObject(), key).equals(id) && !id.isEmpty()) return e.getAsJsonObject();
        return null;
    }

    /** A user by id, by patient id, or (through its booking) the booking's patient. */
    static JsonObject patientOf(Store s, String id, String bookingId) {
        JsonObject u = s.user(id);
        if (u == null) u = s.findBy("pid", id);
        JsonObject b = CareApi.booking(s, bookingId);
        if (u == null && b != null) u = s.user(f(b, "user_id"));
        return u;
    }

    static boolean mayRead(JsonObject caller, JsonObject record) {
        return caller != null && (f(caller, "id").equals(f(record, "patient_id")) || f(caller, "id").equals(f(record, "doctor_id")));
    }

    // POST getPrescription (PrescriptionListActivity: user_id, user_type, booking_id, filter all|appointment).
    static JsonObject prescriptions(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        String booking = r.p("booking_id"), filter = r.p("filter");
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.list("prescriptions")) {
            JsonObject p = e.getAsJsonObject();
            if (!mayRead(u, p)) continue;
            // "appointment": this booking's (or, with no booking, those written at a booking); "all": every one
            // the caller may read; no filter: the booking's when one is given.
            boolean ofBooking = booking.isEmpty() ? !f(p, "booking_id").isEmpty() : f(p, "booking_id").equals(booking);
            if (filter.equalsIgnoreCase("appointment") && !ofBooking) continue;
            if (filter.isEmpty() && !booking.isEmpty() && !ofBooking) continue;
            JsonObject d = s.user(f(p, "doctor_id")), pt = s.user(f(p, "patient_id"));
            JsonArray meds = p.has("medicine_arr") ? p.getAsJsonArray("medicine_arr") : new JsonArray();
            StringBuilder names = new StringBuilder();
            for (JsonElement m : meds) names.append(names.length() == 0 ? "" : ", ").append(f(m.getAsJsonObject(), "drug_no"));
            rows.add(obj("id", f(p, "id"), "booking_id", f(p, "booking_id"), "patient_id", f(p, "patient_id"),
                    "doctor_id", f(p, "doctor_id"), "doctor_name", d == null ? "" : s.fullName(d),
                    "attachment", f(p, "attachment").isEmpty() ? "" : Store.uploadUrl(r, f(p, "attachment")),
                    "medicine", names.toString(), "medicine_arr", meds, "created", p.get("created").getAsLong(),
                    "patient", obj("id", f(pt, "id"), "name", pt == null ? "" : s.fullName(pt), "email", f(pt, "email"),
                            "gender", f(pt, "gender"), "birthday", f(pt, "birthday"))));
        }
        JsonObject o = ok(rows.size() == 0 ? "No prescriptions found" : "Prescriptions");
        o.add("prescription", rows);
        return o;
    }

    // GET generatePrescriptionPdf?prescriptionId=: the PDF uploaded at writing until a medicine of it changes (that
    // drops the upload), else one written from the record.
    static Object prescriptionPdf(Store s, Req r) {
        JsonObject p = byKey(s.list("prescriptions"), "id", r.p("prescriptionId"));
        if (p == null) return refuse(404, "No such prescription");
        if (!mayRead(AccountApi.caller(s, r), p)) return refuse(401, "Not your prescription");
        byte[] uploaded = s.uploads.get(f(p, "attachment"));
        return new StubServer.Reply(200, "application/pdf", uploaded != null ? uploaded : written(s, p));
    }

    /** The prescription's PDF written from its record: doctor, patient, each medicine and the instruction. */
    static byte[] written(Store s, JsonObject p) {
        JsonObject d = s.user(f(p, "doctor_id")), pt = s.user(f(p, "patient_id"));
        List<String> text = new ArrayList<>();
        text.add("Doctor: " + (d == null ? "" : s.fullName(d)) + "   Patient: " + (pt == null ? "" : s.fullName(pt)));
        for (JsonElement e : p.getAsJsonArray("medicine_arr")) {
            JsonObject m = e.getAsJsonObject();
            text.add(f(m, "drug_no") + "  x" + f(m, "quantity") + "  " + f(m, "frequency") + "  " + f(m, "no_of_days")
                    + " days  " + f(m, "timing"));
        }
        text.add(f(p, "instruction"));
        return pdf("Prescription " + f(p, "id"), text);
    }

    // POST addPrescription (multipart, Bearer doctor): [prescription_id], booking_id, doctor_id, patient_id,
    // instruction, medicine (JSON text), file attachment (the PDF).
    static JsonObject addPrescription(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null || !Store.isDoctor(u)) {
            JsonObject o = obj("status", false, "message", "Only a signed-in doctor can write prescriptions");
            return o;
        }
        JsonArray meds = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(r.p("medicine")).getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                if (f(m, "drug_no").isEmpty() || f(m, "no_of_days").isEmpty() || f(m, "quantity").isEmpty()) {
                    return obj("status", false, "message", "Each medicine needs a name, days and quantity");
                }
                meds.add(obj("id", s.newId(), "drug_no", f(m, "drug_no"), "med_no", f(m, "med_no"), "quantity", f(m, "quantity"),
                        "frequency", f(m, "frequency"), "no_of_days", f(m, "no_of_days"), "timing", f(m, "timing"),
                        "vendingMedicine", "true".equals(f(m, "vendingMachine"))));
            }
        } catch (RuntimeException bad) {
            return obj("status", false, "message", "medicine is not a JSON list");
        }
        if (meds.size() == 0) return obj("status", false, "message", "Please add at least one medicine");
        JsonObject patient = patientOf(s, r.p("patient_id"), r.p("booking_id"));
        if (patient == null) return obj("status", false, "message", "No such patient");
        JsonObject p = byKey(s.list("prescriptions"), "id", r.p("prescription_id"));
        if (p != null && !f(p, "doctor_id").equals(f(u, "id"))) return obj("status", false, "message", "Not your prescription");
        if (p == null) {
            p = obj("id", s.newId(), "created", System.currentTimeMillis() / 1000);
            s.list("prescriptions").add(p);
        }
        p.addProperty("booking_id", r.p("booking_id"));
        p.addProperty("doctor_id", f(u, "id"));
        p.addProperty("patient_id", f(patient, "id"));
        p.addProperty("instruction", r.p("instruction"));
        p.add("medicine_arr", meds);
        Req.Part pdf = r.file("attachment");
        if (pdf != null) p.addProperty("attachment", s.keep(pdf, "prescription"));
        StubServer.log("prescription " + f(p, "id") + " by doctor " + f(u, "id") + " for patient " + f(patient, "id"));
        return obj("status", true, "message", "Prescription saved", "prescription_id", f(p, "id"));
    }

    // POST getPrescription (PrescriptionActivity: user_id, booking_id, language): the booking's medicine lines: the
    // medicines of the prescriptions written for it (the same records: edited and deleted there), then the lines added
    // there.
    static JsonObject lines(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        String booking = r.p("booking_id");
        if (booking.isEmpty()) return error("No booking given");
        JsonArray rows = new JsonArray();
        JsonObject other = null;
        for (JsonElement e : s.list("prescriptions")) {
            JsonObject p = e.getAsJsonObject();
            if (!f(p, "booking_id").equals(booking) || !mayRead(u, p)) continue;
            other = s.user(f(u, "id").equals(f(p, "doctor_id")) ? f(p, "patient_id") : f(p, "doctor_id"));
            for (JsonElement m : p.getAsJsonArray("medicine_arr")) {
                JsonObject med = m.getAsJsonObject();
                rows.add(obj("id", f(med, "id"), "medicine_name", f(med, "drug_no"), "drug_strength", f(med, "drug_strength"),
                        "frequency", f(med, "frequency"), "duration", f(med, "no_of_days") + " days", "route", f(med, "route"),
                        "direction", strings(directions(f(med, "timing"))), "instruction", f(med, "instruction")));
            }
        }
        for (JsonElement e : s.list("prescriptionLines")) {
            JsonObject l = e.getAsJsonObject();
            if (!f(l, "booking_id").equals(booking) || !mayRead(u, l)) continue;
            other = s.user(f(u, "id").equals(f(l, "doctor_id")) ? f(l, "patient_id") : f(l, "doctor_id"));
            rows.add(obj("id", f(l, "id"), "medicine_name", f(l, "medicine_name"), "drug_strength", f(l, "drug_strength"),
                    "frequency", f(l, "frequency"), "duration", f(l, "duration"), "route", f(l, "route"),
                    "direction", l.has("direction") ? l.get("direction") : new JsonArray(), "instruction", f(l, "instruction")));
        }
        JsonObject b = CareApi.booking(s, booking);
        if (other == null && b != null) other = s.user(f(u, "id").equals(f(b, "doctor_id")) ? f(b, "user_id") : f(b, "doctor_id"));
        JsonObject o = ok(rows.size() == 0 ? "No prescriptions yet" : "Prescriptions");
        o.add("reservation", obj("firstname", other == null ? "" : s.fullName(other), "profile_image", f(other, "user_image"),
                "address", f(other, "address"), "slot_type", b == null ? "" : f(b, "slot_type")));
        o.add("results", rows);
        return o;
    }

    // POST php/saveprescription (Bearer doctor): booking_id, medicine_name, drug_strength, frequency, duration, route,
    // direction (JSON list), instruction, [prescription_id] (a line added there, or a prescription's medicine).
    static JsonObject saveLine(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null || !Store.isDoctor(u)) return error("Only a signed-in doctor can write prescriptions");
        if (r.p("booking_id").isEmpty() || r.p("medicine_name").isEmpty()) return error("Please enter the medicine name");
        JsonObject p = medicineHolder(s, r.p("prescription_id"));
        JsonObject l = byKey(p == null ? s.list("prescriptionLines") : p.getAsJsonArray("medicine_arr"), "id", r.p("prescription_id"));
        if (l != null && !f(p == null ? l : p, "doctor_id").equals(f(u, "id"))) return error("Not your prescription");
        if (p != null) {
            // A prescription's medicine, under its own names.
            l.addProperty("drug_no", r.p("medicine_name"));
            l.addProperty("no_of_days", r.p("duration").replaceFirst("(?i)\\s*days?$", ""));
            l.addProperty("timing", String.join(",", directions(r.p("direction"))));
            for (String k : new String[]{"drug_strength", "frequency", "route", "instruction"}) l.addProperty(k, r.p(k));
            p.remove("attachment");
            return ok("Prescription saved");
        }
        if (l == null) {
            JsonObject b = CareApi.booking(s, r.p("booking_id"));
            JsonObject first = byKey(s.list("prescriptionLines"), "booking_id", r.p("booking_id"));
            String patient = b != null ? f(b, "user_id") : first != null ? f(first, "patient_id") : "";
            if (patient.isEmpty()) return error("No such booking");
            l = obj("id", s.newId(), "booking_id", r.p("booking_id"), "patient_id", patient,
                    "created", String.valueOf(System.currentTimeMillis() / 1000));
            s.list("prescriptionLines").add(l);
        }
        l.addProperty("doctor_id", f(u, "id"));
        for (String k : new String[]{"medicine_name", "drug_strength", "frequency", "duration", "route", "instruction"}) {
            l.addProperty(k, r.p(k));
        }
        l.add("direction", strings(directions(r.p("direction"))));
        return ok("Prescription saved");
    }

    /** The directions as sent ("After lunch" keeps its space): a JSON list of names, else a comma list. */
    static List<String> directions(String sent) {
        List<String> l = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(sent).getAsJsonArray()) if (!e.getAsString().trim().isEmpty()) l.add(e.getAsString().trim());
        } catch (RuntimeException notJsonList) {
            for (String d : sent.split(",")) if (!d.trim().isEmpty()) l.add(d.trim());
        }
        return l;
    }

    /** The prescription that holds the medicine with this id (one of its booking's lines), or null. */
    static JsonObject medicineHolder(Store s, String id) {
        for (JsonElement e : s.list("prescriptions")) {
            JsonObject p = e.getAsJsonObject();
            if (byKey(p.getAsJsonArray("medicine_arr"), "id", id) != null) return p;
        }
        return null;
    }

    // POST php/deleteprescription (Bearer doctor): id (a line added there, or a prescription's medicine).
    static JsonObject deleteLine(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        JsonObject p = medicineHolder(s, r.p("id"));
        JsonArray from = p == null ? s.list("prescriptionLines") : p.getAsJsonArray("medicine_arr");
        JsonObject l = byKey(from, "id", r.p("id"));
        if (l == null) return error("No such prescription");
        if (u == null || !f(u, "id").equals(f(p == null ? l : p, "doctor_id"))) return error("Only its doctor can delete a prescription");
        from.remove(l);
        if (p != null) p.remove("attachment");
        return ok("Prescription deleted");
    }

    // POST getReportList: language -> the reasons a user can report for.
    static JsonObject reportReasons(Store s, Req r) {
        return CareApi.withResult(s.list("reportReasons"));
    }

    // POST reportDoctor (Bearer): report_id, doctor_id (the doctor or listing reported).
    static JsonObject report(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Please log in to report");
        String target = r.p("doctor_id");
        if (target.isEmpty()) return error("Nothing to report was given");
        JsonObject reason = byKey(s.list("reportReasons"), "report_id", r.p("report_id"));
        if (reason == null) return error("Please choose a reason");
        if (!REPORTS.add(f(u, "id") + "/" + target)) return fail("You have already reported this");
        StubServer.log("report by " + f(u, "id") + " on " + target + ": " + f(reason, "report_name"));
        return ok("Thank you. Your report has been sent");
    }

    static JsonObject testRow(JsonObject t) {
        return obj("testId", f(t, "testId"), "testName", f(t, "testName"), "testDate", f(t, "testDate"),
                "type", f(t, "type"), "fileId", f(t, "fileId"), "fileName", f(t, "fileName"));
    }

    // POST conductedtestList (bookingId, patientId) / getTestReportList (userId): the caller's tests.
    static JsonObject tests(Store s, Req r, boolean ofBooking) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.list("testResults")) {
            JsonObject t = e.getAsJsonObject();
            if (!mayRead(u, t)) continue;
            if (ofBooking && !f(t, "booking_id").equals(r.p("bookingId"))) continue;
            rows.add(testRow(t));
        }
        if (rows.size() == 0) return fail("No test results yet");
        return CareApi.withResult(rows);
    }

    // POST conductedtestDetail: testId.
    static JsonObject testDetail(Store s, Req r) {
        JsonObject t = byKey(s.list("testResults"), "testId", r.p("testId"));
        if (t == null || !mayRead(AccountApi.caller(s, r), t)) return fail("No such test");
        JsonObject o = ok("Test");
        o.add("result", obj("testName", f(t, "testName"), "testDate", f(t, "testDate"), "testTime", f(t, "testTime"),
                "testData", t.has("testData") ? t.get("testData") : new JsonObject()));
        return o;
    }

    // GET downloadFile?id=: a stored test file, to the patient or doctor of its test.
    static Object download(Store s, Req r) {
        JsonObject t = byKey(s.list("testResults"), "fileId", r.p("id"));
        if (t == null) return refuse(404, "No such file");
        if (!mayRead(AccountApi.caller(s, r), t)) return refuse(401, "Not your file");
        String id = f(t, "fileId");
        return new StubServer.Reply(200, s.uploadTypes.get(id), s.uploads.get(id));
    }

    // GET getKioskTestPdfDownloadApi?kioskTestId=: the test's values as a PDF report.
    static Object kioskPdf(Store s, Req r) {
        JsonObject t = byKey(s.list("testResults"), "testId", r.p("kioskTestId"));
        if (t == null) return refuse(404, "No such test");
        if (!mayRead(AccountApi.caller(s, r), t)) return refuse(401, "Not your test");
        return new StubServer.Reply(200, "application/pdf", testPdf(t));
    }

    static byte[] testPdf(JsonObject t) {
        List<String> text = new ArrayList<>();
        text.add("Date: " + f(t, "testDate") + " " + f(t, "testTime"));
        if (t.has("testData")) {
            for (String k : t.getAsJsonObject("testData").keySet()) text.add(k + ": " + f(t.getAsJsonObject("testData"), k));
        }
        return pdf(f(t, "testName"), text);
    }

    /** A one-page PDF (Helvetica) with a title and lines of text. */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder c = new StringBuilder("BT /F1 18 Tf 50 790 Td (" + pdfText(title) + ") Tj ET\n");
        int y = 760;
        for (String l : lines) {
            c.append("BT /F1 11 Tf 50 ").append(y).append(" Td (").append(pdfText(l)).append(") Tj ET\n");
            y -= 18;
        }
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + c.length() + " >>\nstream\n" + c + "endstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A small PNG picture (a scan-like grey field with a light frame), varied by seed. */
    static byte[] picture(int seed) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(20, 20, 30));
        g.fillRect(0, 0, 320, 240);
        g.setColor(new Color(180, 180, 190));
        g.drawRect(20, 20, 280, 200);
        g.fillOval(100 + Math.floorMod(seed, 40), 60, 120, 120);
        g.dispose();
        return png(img);
    }

    /** The picture as PNG bytes. */
    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
