// Stand-in for the app's backend: health records (ABHA enrolment, OTP verification, profile and records, patient ID
// card, own profile and family members, profile-change requests).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Serves the health-record endpoints from one shared Store, with each handler a static method
 * bound to its path in register. Register also empties the two in-memory token maps, so a fresh
 * registration starts with no pending address transactions or e-mail links. Most handlers first
 * resolve the Bearer caller through AccountApi.caller and answer with denied() or an error object
 * when there is none. Enrolment runs in order: enrol opens an OTP transaction tied to the caller,
 * verifyEnrolment checks it, assigns a new ABHA number and puts an address transaction into
 * ADDRESS_TXNS, and addAbhaAddress removes that transaction once it accepts an address. E-mail
 * verification works the same way through EMAIL_LINKS: emailVerification logs a link carrying a
 * token, and confirmEmail spends it.
 */
final class HealthApi extends Api {
    /** ABHA address transactions: txnId -> user id (issued when an enrolment is verified). */
    private static final Map<String, String> ADDRESS_TXNS = new HashMap<>();
    /** E-mail verification links: token -> user id. */
    private static final Map<String, String> EMAIL_LINKS = new HashMap<>();

    private HealthApi() {}

    static void register(Store s) {
        ADDRESS_TXNS.clear();
        EMAIL_LINKS.clear();
        StubServer.route("/japi/getAbhaUserProfile", r -> abhaProfile(s, r));
        StubServer.route("/japi/getAbhaCard", r -> abhaCard(s, r));
        StubServer.route("/japi/abha/enroll", r -> enrol(s, r));
        StubServer.route("/japi/abha/enrollment/verify", r -> verifyEnrolment(s, r));
        StubServer.route("/japi/addAbhaAddress", r -> addAbhaAddress(s, r));
        StubServer.route("/japi/verifyOtp", r -> verifyOtp(s, r));
        StubServer.route("/japi/getConsentList", r -> consents(s, r));
        StubServer.route("/japi/abha/consentRequest", r -> consentRequest(s, r));
        StubServer.route("/japi/getAbhaPayloadList", r -> payloads(s, r));
        StubServer.route("/japi/getAbhaPayloadView", r -> payloadView(s, r, false));
        StubServer.route("/japi/getAbhaPayloadViewOld", r -> payloadView(s, r, true));
        StubServer.route("/japi/getPatientIdCard", r -> idCard(s, r));
        StubServer.route("/japi/changeUserImage", r -> changeImage(s, r));
        StubServer.route("/japi/emailVerification", r -> emailVerification(s, r));
        StubServer.route("/japi/confirmEmail", r -> confirmEmail(s, r));
        StubServer.route("/japi/sendUserEditRequest", r -> editRequest(s, r));
        StubServer.route("/japi/getLinkedPatients", r -> linkedPatients(s, r));
        StubServer.route("/japi/removeParentLink", r -> removeParentLink(s, r));
    }

    static StubServer.Reply denied() {
        return StubServer.Reply.text(401, "application/json", StubServer.GSON.toJson(error("Your session has expired. Please log in again")));
    }

    // ---- ABHA ----

    /** ABHA address rule: 8-18 letters/digits with at most one '.' and one '_', neither at the start or end. */
    static boolean validAbhaAddress(String a) {
        String local = a.endsWith("@abdm") ? a.substring(0, a.length() - 5) : a;
        return local.matches("[A-Za-z0-9](?!.*\\..*\\.)(?!.*_.*_)[A-Za-z0-9._]{6,16}[A-Za-z0-9]");
    }

    /** The holder of an ABHA number, ABHA address, Aadhaar or mobile number, by the app's identifier type. */
    static JsonObject abhaHolder(Store s, String type, String value) {
        if (value.isEmpty()) return null;
        for (JsonObject u : s.users) {
            boolean hit;
            switch (type) {
                case "abhaAddress":
                    String a = f(u, "abha_address");
                    hit = !a.isEmpty() && (a.equalsIgnoreCase(value) || a.equalsIgnoreCase(value + "@abdm"));
                    break;
                case "aadhaar":
                    hit = f(u, "aadhar_no").length() == 12 && f(u, "aadhar_no").equals(value) && !f(u, "abha").isEmpty();
                    break;
                case "mobile":
                    hit = !f(u, "abha").isEmpty() && Store.samePhone(f(u, "mobile"), value);
                    break;
                default:
                    hit = !Store.digits(f(u, "abha")).isEmpty() && Store.digits(f(u, "abha")).equals(Store.digits(value));
            }
            if (hit) return u;
        }
        return null;
    }

    static JsonObject abhaDetails(JsonObject u) {
        String[] dob = f(u, "birthday").split("/");
        String addressName = f(u, "abha_address");
        JsonObject d = obj("ABHANumber", f(u, "abha"), "firstName", f(u, "first_name"), "middleName", f(u, "middle_name"),
                "lastName", f(u, "last_name"), "name", (f(u, "first_name") + " " + f(u, "last_name")).trim(),
                "gender", f(u, "gender").toUpperCase().startsWith("F") ? "F" : f(u, "gender").isEmpty() ? "O" : "M",
                "dayOfBirth", dob.length == 3 ? dob[0] : "", "monthOfBirth", dob.length == 3 ? dob[1] : "",
                "yearOfBirth", dob.length == 3 ? dob[2] : "", "mobile", f(u, "mobile"), "address", f(u, "address"),
                "pincode", f(u, "pincode"), "districtName", f(u, "city"), "stateName", f(u, "state"),
                "preferredAbhaAddress", addressName, "status", "ACTIVE", "verificationStatus", "VERIFIED",
                "verificationType", "AADHAAR_OTP", "kycVerified", true, "createdDate", f(u, "abha_created"));
        return d;
    }

    // GET getAbhaUserProfile?UserId= (Bearer): "" when the user has no ABHA yet, else the ABHA profile.
    static Object abhaProfile(Store s, Req r) {
        JsonObject me = AccountApi.caller(s, r);
        if (me == null) return denied();
        JsonObject u = r.p("UserId").isEmpty() ? me : s.user(r.p("UserId"));
        if (u == null || (u != me && !f(u, "parentId").equals(f(me, "id")))) return denied();
        if (f(u, "abha").isEmpty()) return StubServer.Reply.text(200, "text/plain", "");
        return obj("userId", Integer.parseInt(f(u, "id")), "abhaNo", f(u, "abha"), "profileDetails", abhaDetails(u));
    }

    // GET getAbhaCard (Bearer): the caller's ABHA card drawn as a PNG.
    static Object abhaCard(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return denied();
        if (f(u, "abha").isEmpty()) return StubServer.Reply.text(404, "text/plain", "No ABHA card");
        BufferedImage img = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F6FC));
        g.fillRect(0, 0, 640, 400);
        g.setColor(new Color(0x1F3C88));
        g.fillRect(0, 0, 640, 70);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        g.drawString("Ayushman Bharat Health Account", 24, 45);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
        String[] lines = {"Name: " + s.fullName(u), "ABHA Number: " + f(u, "abha"), "ABHA Address: " + f(u, "abha_address"),
                "Gender: " + f(u, "gender"), "Date of Birth: " + f(u, "birthday"), "Mobile: " + f(u, "mobile")};
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 24, 120 + i * 44);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StubServer.Reply(200, "image/png", out.toByteArray());
    }

    // POST abha/enroll (Bearer): value = 12-digit Aadhaar, type=aadhaar -> txnId; the OTP goes to the Aadhaar-linked mobile.
    static Object enrol(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return denied();
        String aadhaar = r.p("value");
        JsonObject o;
        if (!aadhaar.matches("[2-9][0-9]{11}")) {
            o = fail("Invalid Aadhaar number");
            o.addProperty("txnId", "");
            return o;
        }
        if (!f(u, "abha").isEmpty()) {
            o = fail("You already have an ABHA number");
            o.addProperty("txnId", "");
            return o;
        }
        String txn = s.sendOtp(aadhaar, "abha-enrol", "the mobile number linked with Aadhaar XXXXXXXX" + aadhaar.substring(8));
        s.otps.get(txn).addProperty("user", f(u, "id"));
        o = ok("OTP sent to the mobile number linked with Aadhaar XXXXXXXX" + aadhaar.substring(8));
        o.addProperty("txnId", txn);
        return o;
    }

    synchronized static String newAbhaNumber(Store s) {
        String n;
        java.util.Random random = new java.util.Random();
        do {
            String d = String.format("%02d%04d%04d%04d", 10 + random.nextInt(90), random.nextInt(10000), random.nextInt(10000), random.nextInt(10000));
            n = d.substring(0, 2) + "-" + d.substring(2, 6) + "-" + d.substring(6, 10) + "-" + d.substring(10);
        } while (s.findBy("abha", n) != null);
        return n;
    }

    // POST abha/enrollment/verify (Bearer): txnId, otp, mobile -> abhaNo, txnId (for the address), abhaAddressList.
    static Object verifyEnrolment(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return denied();
        JsonObject otp = s.otps.get(r.p("txnId"));
        String mobile = r.p("mobile");
        JsonObject o;
        if (otp == null || !f(otp, "user").equals(f(u, "id")) || s.checkOtp(r.p("txnId"), r.p("otp")) == null) {
            o = fail("Invalid or expired OTP");
            o.addProperty("abhaNo", "");
            return o;
        }
        if (!mobile.matches("[6-9][0-9]{9}")) {
            o = fail("Invalid mobile number");
            o.addProperty("abhaNo", "");
            return o;
        }
        String abha = newAbhaNumber(s);
        u.addProperty("abha", abha);
        u.addProperty("aadhar_no", f(otp, "subject"));
        u.addProperty("abha_mobile", mobile);
        u.addProperty("abha_created", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        String txn = UUID.randomUUID().toString();
        ADDRESS_TXNS.put(txn, f(u, "id"));
        StubServer.log("ABHA " + abha + " created for user " + f(u, "id"));
        String first = f(u, "first_name").toLowerCase().replaceAll("[^a-z0-9]", "");
        String last = f(u, "last_name").toLowerCase().replaceAll("[^a-z0-9]", "");
        String year = f(u, "birthday").replaceAll(".*/", "");
        JsonArray suggestions = new JsonArray();
        for (String cand : new String[] {first + "." + last, first + last + year, first + "_" + year, last + "." + first + year}) {
            if (validAbhaAddress(cand) && abhaHolder(s, "abhaAddress", cand) == null) suggestions.add(cand);
        }
        o = ok("Your ABHA number is " + abha);
        o.addProperty("abhaNo", abha);
        o.addProperty("txnId", txn);
        o.add("abhaAddressList", suggestions);
        return o;
    }

    // POST addAbhaAddress?txnId&abhaAddress&preferred=1 (Bearer): 400 when the address breaks the rule or is taken.
    static Object addAbhaAddress(Store s, Req r) {
        JsonObject u = s.user(ADDRESS_TXNS.getOrDefault(r.p("txnId"), ""));
        String address = r.p("abhaAddress").toLowerCase();
        JsonObject o;
        if (u == null) o = fail("Invalid transaction");
        else if (!validAbhaAddress(address)) o = fail("ABHA address must have 8-18 letters or digits, with at most one dot and one underscore in between");
        else if (abhaHolder(s, "abhaAddress", address) != null) o = fail("This ABHA address is already taken");
        else {
            u.addProperty("abha_address", address.endsWith("@abdm") ? address : address + "@abdm");
            ADDRESS_TXNS.remove(r.p("txnId"));
            StubServer.log("ABHA address " + f(u, "abha_address") + " added for user " + f(u, "id"));
            return ok("ABHA address created");
        }
        return StubServer.Reply.text(400, "application/json", StubServer.GSON.toJson(o));
    }

    // POST verifyOtp: txnId, otp, type, otpSystem -> authResult success|failed, message.
    static JsonObject verifyOtp(Store s, Req r) {
        JsonObject otp = s.checkOtp(r.p("txnId"), r.p("otp"));
        JsonObject o;
        if (otp == null) {
            o = fail("Invalid or expired OTP");
            o.addProperty("authResult", "failed");
            return o;
        }
        JsonObject u = abhaHolder(s, r.p("type"), f(otp, "subject"));
        if (u != null) u.addProperty("abha_verified", "true");
        o = ok("ABHA " + (u == null ? f(otp, "subject") : f(u, "abha")) + " verified");
        o.addProperty("authResult", "success");
        return o;
    }

    // ---- health records (consents and their payloads, seeded under abhaConsents / abhaPayloads) ----

    static boolean samePatient(Store s, JsonObject record, String patient) {
        if (patient.isEmpty()) return false;
        JsonObject u = s.findBy("pid", f(record, "patientId"));
        return f(record, "patientId").equals(patient) || (u != null && f(u, "id").equals(patient));
    }

    static JsonObject consents(Store s, Req r) {
        if (AccountApi.caller(s, r) == null) return error("Your session has expired. Please log in again");
        JsonArray list = new JsonArray();
        for (JsonElement e : s.list("abhaConsents")) {
            JsonObject c = e.getAsJsonObject();
            if (samePatient(s, c, r.p("patientId"))) list.add(obj("consentId", f(c, "consentId"), "hiTypes", f(c, "hiTypes"),
                    "status", f(c, "status"), "createdAt", f(c, "createdAt")));
        }
        JsonObject o = ok(list.size() == 0 ? "No consents yet" : "Consents");
        o.add("result", list);
        return o;
    }

    static JsonObject consentRequest(Store s, Req r) {
        JsonObject doctor = AccountApi.caller(s, r);
        if (doctor == null || !Store.isDoctor(doctor)) return error("Only doctors can request health records");
        String patient = r.p("patientId");
        JsonObject u = s.findBy("pid", patient);
        if (u == null) u = s.user(patient);
        if (u == null || f(u, "abha").isEmpty()) return fail("This patient has no ABHA number linked");
        if (r.p("hiTypes").isEmpty()) return fail("Choose the record types to request");
        JsonObject c = obj("consentId", "c-" + s.newId(), "patientId", f(u, "patientId"), "doctorId", f(doctor, "id"),
                "hiTypes", r.p("hiTypes"), "status", "REQUESTED",
                "createdAt", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()));
        s.list("abhaConsents").add(c);
        StubServer.log("consent request " + f(c, "consentId") + " sent to the ABHA app of " + f(u, "abha"));
        return ok("Consent request sent to the patient's ABHA app");
    }

    static JsonObject payloads(Store s, Req r) {
        if (AccountApi.caller(s, r) == null) return error("Your session has expired. Please log in again");
        String patient = r.p("patientId"), consent = r.p("consentId");
        JsonObject granted = null;
        for (JsonElement e : s.list("abhaConsents")) {
            JsonObject c = e.getAsJsonObject();
            if (f(c, "consentId").equals(consent) && f(c, "status").equalsIgnoreCase("GRANTED")) granted = c;
        }
        if (granted == null) return fail("No granted consent for these records");
        if (!samePatient(s, granted, patient)) return fail("No records of patient " + patient + " under this consent");
        JsonArray list = new JsonArray();
        for (JsonElement e : s.list("abhaPayloads")) {
            JsonObject p = e.getAsJsonObject();
            if (f(p, "consentId").equals(consent)) list.add(obj("id", f(p, "id"), "contextReference", f(p, "contextReference"),
                    "createdAt", f(p, "createdAt"), "file", f(p, "file")));
        }
        JsonObject o = ok("Records");
        o.add("abhaPayloadStorageList", list);
        return o;
    }

    static Object payloadView(Store s, Req r, boolean old) {
        if (AccountApi.caller(s, r) == null) return denied();
        for (JsonElement e : s.list("abhaPayloads")) {
            JsonObject p = e.getAsJsonObject();
            if (!f(p, "id").equals(r.p("payloadStorageId"))) continue;
            StringBuilder rows = new StringBuilder();
            for (JsonElement en : p.getAsJsonArray("entries")) {
                JsonObject x = en.getAsJsonObject();
                rows.append(old ? "<li>" + f(x, "name") + ": " + f(x, "value") + "</li>"
                        : "<tr><td>" + f(x, "name") + "</td><td>" + f(x, "value") + "</td></tr>");
            }
            return "<html><body><h2>" + f(p, "title") + "</h2><p>" + f(p, "contextReference") + " · " + f(p, "createdAt")
                    + "</p>" + (old ? "<ul>" + rows + "</ul>" : "<table>" + rows + "</table>") + "</body></html>";
        }
        return StubServer.Reply.text(404, "text/html", "<html><body>No such record</body></html>");
    }

    // ---- patient ID card ----

    static Object idCard(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return denied();
        return "<html><body><div class=\"card\" style=\"width:54mm;height:86mm\"><h3>Patient ID Card</h3>"
                + "<p>Name: " + s.fullName(u) + "</p><p>UID: " + f(u, "patientId") + "</p><p>Gender: " + f(u, "gender")
                + "</p><p>DOB: " + f(u, "birthday") + "</p><p>Mobile: " + f(u, "mobile") + "</p>"
                + (f(u, "abha").isEmpty() ? "" : "<p>ABHA: " + f(u, "abha") + "</p>")
                + "<p>" + f(u, "address") + ", " + f(u, "city") + " " + f(u, "pincode") + "</p></div></body></html>";
    }

    // ---- own profile and family ----

    /** The caller, or a family member of the caller, named by id. */
    static JsonObject own(Store s, JsonObject me, String id) {
        if (id.isEmpty() || id.equals(f(me, "id"))) return me;
        JsonObject u = s.user(id);
        return u != null && f(u, "parentId").equals(f(me, "id")) ? u : null;
    }

    static JsonObject changeImage(Store s, Req r) {
        JsonObject me = AccountApi.caller(s, r);
        if (me == null) return error("Your session has expired. Please log in again");
        JsonObject u = own(s, me, r.p("user_id"));
        String name = r.p("user_image");
        if (u == null || !s.uploads.containsKey(name)) return fail("No such image");
        u.addProperty("user_image", Store.uploadUrl(r, name));
        return ok("Profile picture updated");
    }

    static JsonObject emailVerification(Store s, Req r) {
        JsonObject me = AccountApi.caller(s, r);
        if (me == null) return error("Your session has expired. Please log in again");
        JsonObject u = own(s, me, r.p("user_id"));
        if (u == null || f(u, "email").isEmpty()) return error("No email address to verify");
        if (f(u, "email_verified").equals("true")) return error("Your email address is already verified");
        String token = UUID.randomUUID().toString();
        EMAIL_LINKS.put(token, f(u, "id"));
        StubServer.log("email verification link for " + f(u, "email") + ": "
                + (r.forwarded ? "https://" : "http://") + r.host + "/japi/confirmEmail?token=" + token);
        return ok("A verification link has been sent to " + f(u, "email"));
    }

    // GET confirmEmail?token= : the link of the verification mail.
    static String confirmEmail(Store s, Req r) {
        JsonObject u = s.user(EMAIL_LINKS.getOrDefault(r.p("token"), ""));
        if (u == null) return "<html><body>This link has expired.</body></html>";
        EMAIL_LINKS.remove(r.p("token"));
        u.addProperty("email_verified", "true");
        return "<html><body>Thank you, " + f(u, "email") + " is verified.</body></html>";
    }

    /** Updates a profile from EditProfile's sign-up form (user_id given). */
    static JsonObject updateProfile(Store s, Req r) {
        JsonObject me = AccountApi.caller(s, r);
        if (me == null) return error("Your session has expired. Please log in again");
        JsonObject u = own(s, me, r.p("user_id"));
        if (u == null) return error("Not allowed");
        String first = r.p("first_name"), last = r.p("last_name"), email = r.p("email"), phone = r.p("phone_number");
        if (first.length() < 4 || last.length() < 4) return fail("First and last name need at least 4 characters");
        JsonObject other = email.isEmpty() ? null : s.findBy("email", email);
        if (other != null && other != u) return fail("This email address is already registered");
        if (!phone.isEmpty() && !phone.matches("[0-9]{10}")) return fail("Please enter a 10-digit mobile number");
        if (!email.equalsIgnoreCase(f(u, "email"))) u.addProperty("email_verified", "false");
        if (!Store.samePhone(phone, f(u, "mobile"))) u.addProperty("mobile_verified", "false");
        for (String k : new String[] {"first_name", "middle_name", "last_name", "email", "gender", "birthday", "is_dob_calculated",
                "address", "house_name", "house_no", "city", "state", "pincode", "abha"}) {
            if (r.has(k)) u.addProperty(k, r.p(k));
        }
        if (!phone.isEmpty()) u.addProperty("mobile", phone);
        if (!r.p("latitude").isEmpty()) u.addProperty("location", r.p("location") + " (" + r.p("latitude") + "," + r.p("longitude") + ")");
        StubServer.log("profile of user " + f(u, "id") + " updated");
        JsonObject o = ok("Profile updated successfully");
        o.add("result", obj("user_id", f(u, "id"), "email", f(u, "email"), "firstName", f(u, "first_name"),
                "lastName", f(u, "last_name"), "type", f(u, "type"), "user_image", f(u, "user_image")));
        return o;
    }

    // POST sendUserEditRequest (multipart, Bearer): the requested address, Aadhaar (last four digits) and gender.
    static JsonObject editRequest(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        if (!r.p("aadhar_no").matches("[0-9]{4}")) return fail("Enter the last four digits of your Aadhaar number");
        if (r.p("address").isEmpty() || !r.p("pincode").matches("[1-9][0-9]{5}")) return fail("Address and a 6-digit pincode are required");
        JsonObject req = obj("id", s.newId(), "user_id", f(u, "id"), "status", "pending");
        for (String k : new String[] {"address", "house_name", "house_no", "city", "state", "pincode", "aadhar_no", "gender"}) {
            req.addProperty(k, r.p(k));
        }
        JsonArray list = s.data.getAsJsonArray("userEditRequests");
        if (list == null) s.data.add("userEditRequests", list = new JsonArray());
        list.add(req);
        StubServer.log("profile change request " + f(req, "id") + " from user " + f(u, "id"));
        JsonObject o = ok("Your request has been sent for approval. Please upload the supporting documents.");
        o.addProperty("userEditRequestId", f(req, "id"));
        return o;
    }

    static JsonObject member(Store s, JsonObject u) {
        JsonObject o = profile(s, u);
        o.addProperty("email_verified", f(u, "email_verified").equals("true"));
        o.addProperty("mobileVerify", f(u, "mobile_verified").equals("true"));
        o.addProperty("healthWorker", f(u, "healthWorker").equals("true"));
        o.addProperty("_dob_calculated", f(u, "is_dob_calculated").equals("true"));
        return o;
    }

    // GET getLinkedPatients?userId= (Bearer): the caller and the family members linked to them.
    static JsonObject linkedPatients(Store s, Req r) {
        JsonObject me = AccountApi.caller(s, r);
        if (me == null) return error("Your session has expired. Please log in again");
        if (!r.p("userId").isEmpty() && !r.p("userId").equals(f(me, "id"))) return error("Not allowed");
        JsonArray list = new JsonArray();
        list.add(member(s, me));
        for (JsonObject u : s.users) if (f(u, "parentId").equals(f(me, "id"))) list.add(member(s, u));
        JsonObject o = ok("Linked patients");
        o.add("result", list);
        return o;
    }

    // GET removeParentLink?user_id= (Bearer): unlinks a verified family member from the caller.
    static Object removeParentLink(Store s, Req r) {
        JsonObject me = AccountApi.caller(s, r);
        if (me == null) return denied();
        JsonObject u = own(s, me, r.p("user_id"));
        if (u == null || u == me) return StubServer.Reply.text(400, "application/json", StubServer.GSON.toJson(fail("Not a linked family member")));
        u.addProperty("parentId", "");
        StubServer.log("user " + f(u, "id") + " delinked from " + f(me, "id"));
        return ok("Account delinked");
    }
}
