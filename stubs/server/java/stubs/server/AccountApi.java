// Stand-in for the app's backend: account endpoints (login, JWT, OTP, sign-up, password reset, doctor sign-up, uploads, logout).
package stubs.server;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;

final class AccountApi extends Api {
    private AccountApi() {}

    static void register(Store s) {
        StubServer.route("/japi/authenticate", r -> authenticate(s, r));
        StubServer.route("/japi/getPatientDetail", r -> patientDetail(s, r));
        StubServer.route("/japi/sendOtp", r -> sendOtp(s, r));
        StubServer.route("/japi/php/addDeviceId", r -> addDevice(s, r));
        StubServer.route("/japi/php/pushsignout", r -> pushSignOut(s, r));
        StubServer.route("/japi/logout", r -> logout(s, r));
        StubServer.route("/japi/php/sociallogin", r -> socialLogin(s, r));
        StubServer.route("/japi/signup", r -> signUp(s, r));
        StubServer.route("/japi/getTnc", r -> s.s("tncHtml"));
        StubServer.route("/japi/getConsentForm", r -> s.s("consentHtml"));
        StubServer.route("/japi/forgotpassword", r -> forgotPassword(s, r));
        StubServer.route("/japi/getForgetPasswordUsingPuid", r -> checkSecurityAnswer(s, r));
        StubServer.route("/japi/getResetPassword", r -> resetPassword(s, r));
        StubServer.route("/japi/getAdminLagaugeList", r -> languages(s, "langauge_list"));
        // The appointment-policy service (service.example) answers the policies; the others the listing settings.
        StubServer.route("/japi/getAdminListingProperties", r -> r.host.equals("service.example")
                ? obj("status", "true", "result", s.list("policies"))
                : ListingApi.properties(s, languages(s, "languages")));
        StubServer.route("/japi/getClientDetails", r -> clients(s));
        StubServer.route("/japi/addDoctorProfile", r -> addDoctorProfile(s, r));
        StubServer.route("/japi/uploadFileTypeForDoctor", r -> uploadFileType(s, r, false));
        StubServer.route("/japi/uploadFileType", r -> uploadFileType(s, r, true));
        StubServer.route("/imageuploadapi.php", r -> imageUpload(s, r));
        StubServer.route("/japi/sendUserEditRequestDocument", r -> editRequestDocument(s, r));
    }

    /** The user of the Bearer token, or null. */
    static JsonObject caller(Store s, Req r) {
        return s.userForToken(r.bearer());
    }

    // POST authenticate: username, password, type=mobile|email|pid|abha (patients, with hostType=patient), txId.
    static JsonObject authenticate(Store s, Req r) {
        String username = r.p("username");
        String password = r.p("password", "KEY_PASSWORD", "pass", "user_password");
        String type = r.p("type");
        boolean patient = r.p("hostType").equalsIgnoreCase("patient");
        JsonObject u;
        if (username.isEmpty() || password.isEmpty()) return denied("Please enter your username and password");
        if (type.equalsIgnoreCase("abha")) {
            JsonObject otp = s.checkOtp(r.p("txId", "txnId"), password);
            u = s.findBy("abha", username);
            if (otp == null || u == null || !Store.digits(f(otp, "subject")).equals(Store.digits(username))) {
                return denied("Invalid or expired OTP");
            }
        } else {
            if (type.equalsIgnoreCase("pid")) u = s.findBy("pid", username);
            else if (type.equalsIgnoreCase("mobile")) u = s.findBy("mobile", username);
            else if (type.equalsIgnoreCase("email")) u = s.findBy("email", username);
            else u = username.contains("@") ? s.findBy("email", username) : s.findBy("mobile", username);
            if (u == null || !f(u, "password").equals(password)) return denied("Invalid username or password");
        }
        if (patient && !f(u, "type").equalsIgnoreCase("user")) return denied("This account is not a patient account");
        if (!patient && f(u, "approved").equals("false")) return denied("Your profile is waiting for approval");
        JsonObject o = ok("Login successful");
        o.addProperty("jwt", s.issueJwt(u));
        StubServer.log("login " + f(u, "type") + " " + f(u, "id"));
        return o;
    }

    private static JsonObject denied(String msg) {
        JsonObject o = fail(msg);
        o.addProperty("error", msg);
        return o;
    }

    // POST getPatientDetail: Bearer + type=user (the token's user, or userId when given), or type=phone + patient_mobile_no.
    static JsonObject patientDetail(Store s, Req r) {
        String type = r.p("type");
        JsonObject u;
        if (type.equalsIgnoreCase("phone")) {
            u = s.findBy("mobile", r.p("patient_mobile_no"));
            if (u == null || !Store.isDoctor(u)) return fail("No doctor is registered with this phone number");
        } else {
            JsonObject me = caller(s, r);
            if (me == null) return error("Your session has expired. Please log in again");
            String other = r.p("userId", "user_id");
            u = other.isEmpty() || other.equals(f(me, "id")) ? me : s.user(other);
            if (u == null) return fail("No such patient");
            if (u != me && !f(u, "parentId").equals(f(me, "id")) && !Store.isDoctor(me)) return error("Not allowed");
        }
        JsonObject o = ok("Profile found");
        o.add("result", profile(s, u));
        // A phone login (the device verified the number with FirebaseUI) gets its session token here.
        if (type.equalsIgnoreCase("phone")) o.addProperty("jwt", s.issueJwt(u));
        return o;
    }

    // POST sendOtp: ABHA login (abhaNo, type=abhaNo, otpSystem=aadhaar); other uses by mobile number.
    static JsonObject sendOtp(Store s, Req r) {
        String abha = r.p("abhaNo", "abha", "abhaNumber");
        if (!abha.isEmpty() || r.p("type").equalsIgnoreCase("abhaNo")) {
            JsonObject u = HealthApi.abhaHolder(s, r.p("type"), abha);
            if (u == null) {
                JsonObject o = fail("This ABHA number is not linked to any patient");
                o.addProperty("txnId", "");
                return o;
            }
            String m = f(u, "mobile");
            String masked = m.length() > 4 ? "******" + m.substring(m.length() - 4) : m;
            String txn = s.sendOtp(abha, "abha-login", masked);
            JsonObject o = ok("OTP sent to the mobile number linked with Aadhaar " + masked);
            o.addProperty("txnId", txn);
            return o;
        }
        String mobile = r.p("mobile", "mobileNo", "phone", "loginId", "aadhaar", "aadhar");
        if (mobile.isEmpty()) {
            JsonObject o = fail("Mobile number or Aadhaar number is required");
            o.addProperty("txnId", "");
            return o;
        }
        String txn = s.sendOtp(mobile, "verification", mobile);
        JsonObject o = ok("OTP sent");
        o.addProperty("txnId", txn);
        return o;
    }

    static JsonObject addDevice(Store s, Req r) {
        JsonObject u = caller(s, r);
        if (u == null) u = s.user(r.p("user_id", "userId", "id", "KEY_ID"));
        if (u == null) return fail("Unknown user");
        u.addProperty("device_id", r.p("device_id", "deviceId", "DEVICE_TOKEN"));
        u.addProperty("fcm_token", r.p("fcm_token", "fcmToken", "token", "DEVICE_TOKEN"));
        return ok("Device registered");
    }

    static JsonObject pushSignOut(Store s, Req r) {
        JsonObject u = caller(s, r);
        if (u != null) {
            u.remove("fcm_token");
            u.remove("device_id");
        }
        return ok("Push notifications turned off for this device");
    }

    // GET logout: Bearer; a token that has expired may still be logged out (the app logs out on expiry).
    static JsonObject logout(Store s, Req r) {
        String token = r.bearer();
        JsonObject u = s.userForToken(token);
        if (u == null && !s.revokedTokens.contains(token)) {
            try {
                u = s.user(JWT.require(Algorithm.HMAC256(s.s("jwtSecret"))).withIssuer(s.s("jwtIssuer"))
                        .acceptExpiresAt(Long.MAX_VALUE / 1000).build().verify(token).getSubject());
            } catch (RuntimeException e) {
                u = null;
            }
        }
        if (u == null) return error("Not logged in");
        s.revokedTokens.add(token);
        StubServer.log("logout " + f(u, "id"));
        return ok("Logged out");
    }

    static JsonObject socialLogin(Store s, Req r) {
        JsonObject u = s.findBy("email", r.p("email"));
        if (u == null) return fail("No account is registered with this email address");
        JsonObject o = ok("Login successful");
        o.add("result", profile(s, u));
        o.addProperty("jwt", s.issueJwt(u));
        return o;
    }

    // POST signup (multipart): src=newPt (self) or newFamilyPt (family member, Bearer of the parent).
    static JsonObject signUp(Store s, Req r) {
        if (!r.p("user_id").isEmpty()) return HealthApi.updateProfile(s, r);
        boolean family = r.p("src").equalsIgnoreCase("newFamilyPt");
        JsonObject parent = null;
        if (family) {
            parent = caller(s, r);
            if (parent == null) return error("Please log in again to add a family member");
        }
        String first = r.p("first_name", "firstName", "fname");
        String last = r.p("last_name", "lastName", "lname");
        String email = r.p("email", "user_email");
        String phone = r.p("phone_number", "mobile", "phone");
        String password = r.p("password", "user_password");
        if (first.isEmpty() || last.isEmpty()) return fail("First name and last name are required");
        if (!family && (email.isEmpty() || phone.isEmpty())) return fail("Email and mobile number are required");
        if (password.isEmpty()) return fail("Password is required");
        if (!email.isEmpty() && s.findBy("email", email) != null) return fail("This email address is already registered");
        if (!family && s.findBy("mobile", phone) != null) return fail("This mobile number is already registered");
        String abha = r.p("abha");
        if (!Store.digits(abha).isEmpty() && s.findBy("abha", abha) != null) return fail("This ABHA number is already registered");
        JsonObject u = new JsonObject();
        u.addProperty("id", s.newId());
        u.addProperty("type", "user");
        u.addProperty("patientId", s.newPatientId());
        u.addProperty("parentId", family ? f(parent, "id") : "");
        u.addProperty("relation", r.p("relation"));
        u.addProperty("first_name", first);
        u.addProperty("middle_name", r.p("middle_name", "middleName"));
        u.addProperty("last_name", last);
        u.addProperty("email", email);
        u.addProperty("mobile", family && phone.isEmpty() ? f(parent, "mobile") : phone);
        u.addProperty("password", password);
        for (String k : new String[] {"gender", "birthday", "is_dob_calculated", "address", "house_name", "house_no",
                "city", "state", "pincode", "aadhar_no", "security_que", "security_ans", "language"}) {
            u.addProperty(k, r.p(k));
        }
        u.addProperty("abha", abha);
        Req.Part photo = r.file("file");
        u.addProperty("user_image", photo == null ? "" : Store.uploadUrl(r, s.keep(photo, "user")));
        s.users.add(u);
        StubServer.log("signed up patient " + f(u, "id") + " UID " + f(u, "patientId") + (family ? " (family of " + f(parent, "id") + ")" : ""));
        JsonObject o = ok("Registered successfully");
        o.add("result", obj("firstName", first, "lastName", last, "patientId", f(u, "patientId"), "user_id", f(u, "id")));
        return o;
    }

    // POST forgotpassword: the login value (email or phone) under the app's key, type=email|phoneno.
    static JsonObject forgotPassword(Store s, Req r) {
        String type = r.p("type");
        String value = r.p("KEY_LOGIN", "login", "email", "phone", "username", "value");
        if (value.isEmpty()) {
            for (java.util.Map.Entry<String, String> e : r.params.entrySet()) {
                String k = Req.norm(e.getKey());
                if (!k.equals("type") && !k.equals("language") && !e.getValue().isEmpty()) value = e.getValue();
            }
        }
        boolean byPhone = type.toLowerCase().startsWith("phone") || (!value.contains("@") && !type.equalsIgnoreCase("email"));
        JsonObject u = byPhone ? s.findBy("mobile", value) : s.findBy("email", value);
        if (u == null) return fail(byPhone ? "No account is registered with this mobile number" : "No account is registered with this email address");
        String code = s.otp();
        u.addProperty("reset_code", code);
        StubServer.log("password reset code for user " + f(u, "id") + " sent to " + value + ": " + code);
        return ok(byPhone ? "A password reset code has been sent to your mobile number" : "A password reset link has been sent to your email address");
    }

    static String question(String q) {
        return q.trim().replaceAll("\\s*\\?+$", "").trim();
    }

    // POST getForgetPasswordUsingPuid: patientId, securityQuestion, securityAnswer.
    static JsonObject checkSecurityAnswer(Store s, Req r) {
        JsonObject u = s.findBy("pid", r.p("patientId"));
        if (u == null) return fail("No patient found with this UID");
        boolean sameQ = question(f(u, "security_que")).equalsIgnoreCase(question(r.p("securityQuestion")));
        boolean sameA = f(u, "security_ans").trim().equalsIgnoreCase(r.p("securityAnswer"));
        if (!sameQ || !sameA || f(u, "security_ans").isEmpty()) return fail("Security question or answer does not match");
        s.resetAllowed.put(f(u, "patientId"), System.currentTimeMillis());
        return ok("Security answer verified");
    }

    // POST getResetPassword: patientId, password; allowed within 15 minutes of a verified security answer. Sets the
    // password the app sends (the app holds the password rules and checks them before it sends).
    static JsonObject resetPassword(Store s, Req r) {
        String pid = r.p("patientId");
        Long at = s.resetAllowed.get(pid);
        JsonObject u = s.findBy("pid", pid);
        if (u == null || at == null || System.currentTimeMillis() - at > 15 * 60_000L) {
            return fail("Please answer your security question first");
        }
        String password = r.p("password");
        u.addProperty("password", password);
        s.resetAllowed.remove(pid);
        StubServer.log("password changed for patient " + pid);
        return ok("Password updated successfully");
    }

    static JsonObject languages(Store s, String key) {
        JsonObject o = ok("Languages");
        o.add(key, s.list("languages"));
        o.addProperty("googleMapKey", s.s("googleMapKey"));
        o.addProperty("googleTranslateKey", s.s("googleTranslateKey"));
        return o;
    }

    static JsonObject clients(Store s) {
        JsonObject o = ok("Clients");
        o.add("data", s.list("clients"));
        JsonArray content = new JsonArray();
        for (JsonElement e : s.list("clients")) {
            JsonObject c = e.getAsJsonObject();
            content.add(obj("id", f(c, "clientId"), "client_name", f(c, "clientName")));
        }
        o.add("content", content);
        return o;
    }

    // POST addDoctorProfile (JSON): the two sign-up steps of a doctor.
    static JsonObject addDoctorProfile(Store s, Req r) {
        if (r.json == null) return error("Expected a JSON body");
        String email = r.p("email", "KEY_EMAIL", "user_email");
        String password = r.p("password", "KEY_PASSWORD");
        String first = r.p("first_name", "KEY_FIRST_NAME", "firstName", "name");
        if (email.isEmpty() || password.isEmpty() || first.isEmpty()) return fail("Name, email and password are required");
        if (s.findBy("email", email) != null) return fail("This email address is already registered");
        String phone = r.p("phone_number", "mobile");
        if (!phone.isEmpty() && s.findBy("mobile", phone) != null) return fail("This mobile number is already registered");
        if (r.p("register_number").length() < 3) return fail("Registration number is required");
        JsonObject u = new JsonObject();
        u.addProperty("id", s.newId());
        u.addProperty("type", "Doctor");
        u.addProperty("category", "Doctor");
        u.addProperty("approved", s.s("doctorSignUpApproved").isEmpty() ? "true" : s.s("doctorSignUpApproved"));
        u.addProperty("first_name", first);
        u.addProperty("last_name", r.p("last_name", "lastName"));
        u.addProperty("email", email);
        u.addProperty("mobile", phone);
        u.addProperty("password", password);
        u.addProperty("gender", r.p("gender"));
        u.addProperty("birthday", r.p("birthday"));
        u.addProperty("qualification", r.p("qualification"));
        u.addProperty("reg_number", r.p("register_number"));
        u.addProperty("skills", r.p("skills"));
        u.addProperty("bio_description", r.p("bio_description"));
        u.addProperty("hospital_id", r.p("hospital_id"));
        u.addProperty("location_id", r.p("location_id"));
        u.addProperty("client_id", r.p("clientId", "client_id", "session"));
        u.add("speciality_ids", strings(ids(r.p("speciality_id"))));
        u.add("language_ids", strings(ids(r.p("doctor_language"))));
        u.add("certificates", strings(ids(r.p("certification_upload"))));
        u.add("portfolio", strings(ids(r.p("portfolio_images"))));
        String image = r.p("profile_image");
        u.addProperty("user_image", image.isEmpty() ? "" : Store.uploadUrl(r, image));
        u.addProperty("consult_fees", "500");
        u.addProperty("visit_type", "both");
        u.addProperty("healthWorker", "false");
        s.users.add(u);
        StubServer.log("doctor profile submitted: " + f(u, "id") + " " + email + (f(u, "approved").equals("true") ? "" : " (awaiting approval)"));
        JsonObject o = ok("Your profile has been submitted for approval");
        o.add("result", obj("id", f(u, "id")));
        return o;
    }

    // POST uploadFileType / uploadFileTypeForDoctor (multipart): type, file -> result[0]{name,pathUrl}.
    static JsonObject uploadFileType(Store s, Req r, boolean needsLogin) {
        if (needsLogin && caller(s, r) == null) return error("Your session has expired. Please log in again");
        Req.Part file = r.file("file");
        if (file == null || file.data.length == 0) return error("No file was received");
        String type = r.p("type");
        String name = s.keep(file, type);
        JsonArray result = new JsonArray();
        result.add(obj("name", name, "pathUrl", Store.uploadUrl(r, name), "type", type));
        JsonObject o = ok("File uploaded");
        o.add("result", result);
        return o;
    }

    // POST imageuploadapi.php (multipart, API < 29): type, file "images" -> result{name,image}.
    static JsonObject imageUpload(Store s, Req r) {
        Req.Part file = r.file("images", "file");
        if (file == null || file.data.length == 0) return error("No file was received");
        String name = s.keep(file, r.p("type"));
        JsonObject o = ok("File uploaded");
        o.add("result", obj("name", name, "image", Store.uploadUrl(r, name)));
        return o;
    }

    // POST sendUserEditRequestDocument (multipart, Bearer): userEditRequestId, file.
    static JsonObject editRequestDocument(Store s, Req r) {
        JsonObject u = caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        String requestId = r.p("userEditRequestId");
        if (requestId.isEmpty()) return fail("Edit request id is missing");
        Req.Part file = r.file("file");
        if (file == null || file.data.length == 0) return fail("No document was received");
        String name = s.keep(file, "edit_request_" + requestId);
        List<String> docs = idList(u, "edit_documents");
        docs.add(name);
        u.add("edit_documents", strings(docs));
        JsonObject o = ok("Document uploaded successfully");
        o.add("result", obj("name", name, "pathUrl", Store.uploadUrl(r, name)));
        return o;
    }
}
