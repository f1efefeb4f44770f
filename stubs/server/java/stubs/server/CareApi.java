// Stand-in for the app's backend: patient-side endpoints (specialities, hospitals, doctors, slots, bookings).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CareApi extends Api {
    private CareApi() {}

    static void register(Store s) {
        StubServer.route("/japi/getspecialitylist", r -> specialities(s, r));
        StubServer.route("/japi/getHospital", r -> hospitals(s, r));
        StubServer.route("/japi/getillnesslist", r -> illnesses(s, r));
        StubServer.route("/japi/getDoctorIllnessList", r -> illnesses(s, r));
        StubServer.route("/japi/getInsuranceList", r -> withResult(s.list("insurances")));
        StubServer.route("/japi/getmedicine", r -> medicines(s, r));
        StubServer.route("/japi/filter", r -> doctors(s, r, "doctors"));
        StubServer.route("/japi/getDoctors", r -> doctors(s, r, "result"));
        StubServer.route("/japi/getLikes", r -> likes(s, r));
        StubServer.route("/japi/sendLike", r -> sendLike(s, r));
        StubServer.route("/japi/doctordetails", r -> doctorDetails(s, r));
        // The seeded doctors' portfolio pictures: plain solid-colour pictures, served under /uploads/.
        for (JsonElement e : s.list("users")) {
            for (String name : idList(e.getAsJsonObject(), "portfolio")) ListingApi.seedPicture(s, name);
        }
        StubServer.route("/japi/php/hospitaldetails", r -> hospitalDetails(s, r));
        StubServer.route("/japi/getSlot", r -> slots(s, r));
        StubServer.route("/japi/bookAppointment", r -> book(s, r));
        StubServer.route("/japi/getPrevCurrentBookings", r -> bookings(s, r));
        StubServer.route("/japi/getBookingDetails", r -> bookingDetails(s, r));
        StubServer.route("/japi/cancelbooking", r -> cancel(s, r));
        StubServer.route("/japi/admindata", r -> DoctorApi.adminData(s, r));
        StubServer.route("/japi/home", r -> home(s, r));
        StubServer.route("/japi/getClientList", r -> AccountApi.clients(s));
        StubServer.route("/japi/getLinkedPatients", r -> linkedPatients(s, r));
    }

    // POST home: offset, limit -> a page of specialities, each with its doctor count and first doctors.
    static JsonObject home(Store s, Req r) {
        JsonObject viewer = patient(s, r);
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        JsonArray rows = new JsonArray();
        JsonArray all = s.list("specialities");
        for (int i = offset; i < all.size() && rows.size() < limit; i++) {
            JsonObject sp = all.get(i).getAsJsonObject();
            JsonArray docs = new JsonArray();
            int total = 0;
            for (JsonObject d : s.doctors()) {
                if (!idList(d, "speciality_ids").contains(f(sp, "id"))) continue;
                if (total++ < 6) docs.add(doctorRow(s, d, viewer));
            }
            rows.add(obj("speciality_id", f(sp, "id"), "speciality_name", f(sp, "name"), "total_listcount", String.valueOf(total), "doctors", docs));
        }
        JsonObject o = ok("Home");
        o.add("specialities", rows);
        return o;
    }

    // GET getLinkedPatients (Bearer; Volley sends no GET params): the caller and the family members linked to it.
    static JsonObject linkedPatients(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonArray a = new JsonArray();
        for (JsonObject p : s.users) {
            if (p == u || (!f(u, "id").isEmpty() && f(p, "parentId").equals(f(u, "id")))) {
                a.add(obj("user_id", f(p, "id"), "first_name", f(p, "first_name"), "last_name", f(p, "last_name")));
            }
        }
        return withResult(a);
    }

    // POST getspecialitylist: illness_id (0 = all), hospital_id (0 = all).
    static JsonObject specialities(Store s, Req r) {
        String illness = r.p("illness_id");
        String hospital = r.p("hospital_id");
        java.util.List<String> allowed = null;
        if (!illness.isEmpty() && !illness.equals("0")) {
            allowed = new java.util.ArrayList<>();
            for (JsonElement e : s.list("illnesses")) {
                JsonObject i = e.getAsJsonObject();
                if (ids(illness).contains(f(i, "id"))) allowed.addAll(idList(i, "speciality_ids"));
            }
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : s.list("specialities")) {
            JsonObject sp = e.getAsJsonObject();
            if (allowed != null && !allowed.contains(f(sp, "id"))) continue;
            if (!hospital.isEmpty() && !hospital.equals("0") && !idList(sp, "hospital_ids").contains(hospital)) continue;
            result.add(obj("id", f(sp, "id"), "name", f(sp, "name")));
        }
        JsonObject o = ok(result.size() == 0 ? "No specialities found" : "Specialities");
        o.add("result", result);
        return o;
    }

    // POST getHospital: offset, limit, search.
    static JsonObject hospitals(Store s, Req r) {
        String search = r.p("search").toLowerCase();
        int offset = r.intP(0, "offset"), limit = r.intP(90, "limit");
        JsonArray list = new JsonArray();
        int seen = 0;
        for (JsonElement e : s.list("hospitals")) {
            JsonObject h = e.getAsJsonObject();
            if (!search.isEmpty() && !f(h, "name").toLowerCase().contains(search)) continue;
            if (seen++ < offset || list.size() >= limit) continue;
            JsonArray locations = new JsonArray();
            for (JsonElement l : h.getAsJsonArray("location")) {
                JsonObject loc = l.getAsJsonObject();
                locations.add(obj("id", f(loc, "id"), "location", f(loc, "location")));
            }
            list.add(obj("id", f(h, "id"), "name", f(h, "name"), "location", locations));
        }
        JsonObject o = ok(list.size() == 0 ? "No hospitals found" : "Hospitals");
        o.add("hospitalList", list);
        o.addProperty("total_count", seen);
        return o;
    }

    static JsonObject withResult(JsonArray a) {
        JsonObject o = ok(a.size() == 0 ? "No records found" : "Records");
        o.add("result", a);
        return o;
    }

    static JsonObject byId(JsonArray a, String id) {
        for (JsonElement e : a) if (f(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    // POST getillnesslist / getDoctorIllnessList: speciality_id (optional).
    static JsonObject illnesses(Store s, Req r) {
        String sp = r.p("speciality_id");
        JsonArray a = new JsonArray();
        for (JsonElement e : s.list("illnesses")) {
            JsonObject i = e.getAsJsonObject();
            if (!sp.isEmpty() && !sp.equals("0") && java.util.Collections.disjoint(idList(i, "speciality_ids"), ids(sp))) continue;
            a.add(obj("id", f(i, "id"), "name", f(i, "name")));
        }
        return withResult(a);
    }

    static JsonObject medicines(Store s, Req r) {
        String q = r.p("search", "name", "medicine_name", "keyword").toLowerCase();
        JsonArray a = new JsonArray();
        for (JsonElement e : s.list("medicines")) {
            JsonObject m = e.getAsJsonObject();
            // Under the names PrescriptionAddActivity's MedicineList reads too (med_code is the id its lines send as med_no).
            if (f(m, "name").toLowerCase().contains(q)) a.add(obj("id", f(m, "id"), "name", f(m, "name"), "type", f(m, "type"),
                    "med_code", f(m, "id"), "medicine", f(m, "name"), "stock", m.has("stock") ? m.get("stock").getAsLong() : 0L,
                    "vendingMedicine", "true".equals(f(m, "vending"))));
        }
        return withResult(a);
    }

    /** The patient a request is about: the Bearer user, else the id sent under the app's user keys. */
    static JsonObject patient(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u != null) return u;
        String id = r.p("user_id", "userId", "patient_id", "patientId", "id");
        JsonObject byId = s.user(id);
        return byId != null ? byId : s.findBy("pid", id);
    }

    static java.util.Set<String> likedBy(Store s, JsonObject u) {
        return u == null ? new java.util.HashSet<>() : s.likes.computeIfAbsent(f(u, "id"), k -> new java.util.LinkedHashSet<>());
    }

    static String specialityNames(Store s, JsonObject d) {
        StringBuilder b = new StringBuilder();
        for (String id : idList(d, "speciality_ids")) {
            JsonObject sp = byId(s.list("specialities"), id);
            if (sp != null) b.append(b.length() == 0 ? "" : ", ").append(f(sp, "name"));
        }
        return b.toString();
    }

    static JsonObject doctorRow(Store s, JsonObject d, JsonObject viewer) {
        JsonArray sp = new JsonArray();
        for (String id : idList(d, "speciality_ids")) {
            JsonObject x = byId(s.list("specialities"), id);
            if (x != null) sp.add(obj("id", id, "name", f(x, "name")));
        }
        boolean video = !f(d, "visit_type").equalsIgnoreCase("directvisit");
        // The app writes "Dr." before doctor_name itself.
        return obj("doctor_id", f(d, "id"), "doctor_name", (f(d, "first_name") + " " + f(d, "last_name")).trim(), "doctor_image", f(d, "user_image"),
                "isliked", String.valueOf(likedBy(s, viewer).contains(f(d, "id"))),
                "average_rating", f(d, "average_rating").isEmpty() ? "0" : f(d, "average_rating"),
                "total_review", f(d, "total_review").isEmpty() ? "0" : f(d, "total_review"),
                "isVideovisit", String.valueOf(video), "speciality", sp, "speciality_name", specialityNames(s, d),
                "consult_fees", f(d, "consult_fees"), "qualification", f(d, "qualification"));
    }

    /** The insurances the doctor's hospital takes, as {id,name,sub_plan} records. */
    static JsonArray insurances(Store s, JsonObject d) {
        JsonObject h = byId(s.list("hospitals"), f(d, "hospital_id"));
        java.util.List<String> names = h == null ? new java.util.ArrayList<>() : idList(h, "insurance");
        JsonArray a = new JsonArray();
        for (JsonElement e : s.list("insurances")) if (names.contains(f(e.getAsJsonObject(), "name"))) a.add(e);
        return a;
    }

    /** FilterActivity's narrowing, as getDoctors receives it: gender, doctor_language (ids), isVideovisit, insurance_id, illness_id. */
    static boolean matchesFilter(Store s, JsonObject d, Req r) {
        String gender = r.p("gender"), insurance = r.p("insurance_id"), illness = r.p("illness_id");
        java.util.List<String> languages = ids(r.p("doctor_language"));
        if (!gender.isEmpty() && !gender.equalsIgnoreCase(f(d, "gender"))) return false;
        if (!languages.isEmpty() && java.util.Collections.disjoint(languages, idList(d, "language_ids"))) return false;
        if (r.p("isVideovisit").equalsIgnoreCase("true") && f(d, "visit_type").equalsIgnoreCase("directvisit")) return false;
        if (!insurance.isEmpty() && byId(insurances(s, d), insurance) == null) return false;
        JsonObject i = illness.isEmpty() ? null : byId(s.list("illnesses"), illness);
        return illness.isEmpty() || i != null && !java.util.Collections.disjoint(idList(i, "speciality_ids"), idList(d, "speciality_ids"));
    }

    // POST filter / getDoctors: speciality_id, search, offset, limit, and the filters of matchesFilter.
    static JsonObject doctors(Store s, Req r, String key) {
        JsonObject viewer = patient(s, r);
        String sp = r.p("speciality_id", "speciality");
        String search = r.p("search", "search_key").toLowerCase();
        int offset = r.intP(0, "offset"), limit = r.intP(15, "limit");
        JsonArray rows = new JsonArray();
        int total = 0;
        for (JsonObject d : s.doctors()) {
            if (!sp.isEmpty() && !sp.equals("0") && java.util.Collections.disjoint(idList(d, "speciality_ids"), ids(sp))) continue;
            if (!search.isEmpty() && !(s.fullName(d) + " " + specialityNames(s, d)).toLowerCase().contains(search)) continue;
            if (!matchesFilter(s, d, r)) continue;
            if (total++ >= offset && rows.size() < limit) rows.add(doctorRow(s, d, viewer));
        }
        JsonObject o = ok(rows.size() == 0 ? "No doctors found" : "Doctors");
        o.add(key, rows);
        o.addProperty("total_listcount", String.valueOf(total));
        o.addProperty("result_count", String.valueOf(total));
        return o;
    }

    // POST getLikes (Bearer): offset (a row index), limit -> one page of the caller's liked doctors.
    static JsonObject likes(Store s, Req r) {
        JsonObject u = patient(s, r);
        if (u == null) return error("Please log in");
        int offset = r.intP(0, "offset"), limit = r.intP(15, "limit"), total = 0;
        JsonArray rows = new JsonArray();
        for (String id : likedBy(s, u)) {
            JsonObject d = s.user(id);
            if (d != null && total++ >= offset && rows.size() < limit) rows.add(doctorRow(s, d, u));
        }
        JsonObject o = withResult(rows);
        o.addProperty("total_listcount", String.valueOf(total));
        return o;
    }

    // POST sendLike: toggles the doctor in the caller's liked list.
    static JsonObject sendLike(Store s, Req r) {
        JsonObject u = patient(s, r);
        if (u == null) return error("Please log in to like a doctor");
        String doctor = r.p("doctor_id");
        if (s.user(doctor) == null) return fail("No such doctor");
        java.util.Set<String> liked = likedBy(s, u);
        boolean now = liked.add(doctor) || !liked.remove(doctor);
        JsonObject o = ok(now ? "Liked successfully" : "Unliked successfully");
        o.addProperty("isliked", String.valueOf(now));
        return o;
    }

    // POST doctordetails: doctor_id.
    static JsonObject doctorDetails(Store s, Req r) {
        JsonObject d = s.user(r.p("doctor_id"));
        if (d == null || !Store.isDoctor(d)) return fail("No such doctor");
        JsonObject viewer = patient(s, r);
        JsonObject o = doctorRow(s, d, viewer);
        JsonObject h = byId(s.list("hospitals"), f(d, "hospital_id"));
        JsonObject loc = null;
        if (h != null) for (JsonElement e : h.getAsJsonArray("location")) if (f(e.getAsJsonObject(), "id").equals(f(d, "location_id"))) loc = e.getAsJsonObject();
        JsonArray languages = new JsonArray();
        for (String id : idList(d, "language_ids")) {
            JsonObject l = byId(s.list("languages"), id);
            if (l != null) languages.add(f(l, "name"));
        }
        JsonArray reviews = new JsonArray();
        for (JsonElement e : s.list("reviews")) {
            JsonObject rv = e.getAsJsonObject();
            if (f(rv, "doctor_id").equals(f(d, "id"))) {
                reviews.add(obj("review_id", f(rv, "review_id"), "rating", f(rv, "rating"), "review", f(rv, "review"),
                        "user_id", f(rv, "user_id"), "username", f(rv, "username"), "date", f(rv, "date"), "profile_image", ""));
            }
        }
        JsonArray portfolio = new JsonArray();
        for (String n : idList(d, "portfolio")) portfolio.add(obj("name", n, "image", Store.uploadUrl(r, n)));
        String visit = f(d, "visit_type").isEmpty() ? "both" : f(d, "visit_type");
        for (Object[] kv : new Object[][] {{"bio_description", f(d, "bio_description")}, {"gender", f(d, "gender")},
                {"register_number", f(d, "reg_number")}, {"skills", f(d, "skills")},
                {"location", loc == null ? "" : f(loc, "location")}, {"share_url", Store.uploadUrl(r, "doctor/" + f(d, "id"))},
                {"report_id", ""}, {"consult_type", visit}, {"consultType", visit}, {"visit_type", visit}, {"visitType", visit},
                {"currency_value", s.s("currency")}, {"offdate", new JsonArray()}, {"hospital_id", f(d, "hospital_id")},
                {"hospital_name", h == null ? "" : f(h, "name")}, {"latitude", loc == null ? "" : f(loc, "latitude")},
                {"longitude", loc == null ? "" : f(loc, "longitude")}, {"insurancelist", insurances(s, d)},
                {"languages", languages}, {"reviews", reviews}, {"portfolio_images", portfolio}}) {
            o.add((String) kv[0], el(kv[1]));
        }
        JsonObject out = ok("Doctor details");
        out.add("result", o);
        return out;
    }

    static JsonObject hospitalDetails(Store s, Req r) {
        JsonObject h = byId(s.list("hospitals"), r.p("hospital_id"));
        if (h == null) return fail("No such hospital");
        // HospitalDetailActivity reads insurance and speciality as [{id,name}].
        JsonArray sp = new JsonArray(), insurance = new JsonArray();
        for (JsonElement e : s.list("specialities")) {
            JsonObject x = e.getAsJsonObject();
            if (idList(x, "hospital_ids").contains(f(h, "id"))) sp.add(obj("id", f(x, "id"), "name", f(x, "name")));
        }
        for (JsonElement e : s.list("insurances")) {
            JsonObject x = e.getAsJsonObject();
            if (idList(h, "insurance").contains(f(x, "name"))) insurance.add(obj("id", f(x, "id"), "name", f(x, "name")));
        }
        JsonObject o = ok("Hospital details");
        o.add("result", obj("hospital_id", f(h, "id"), "hospital_name", f(h, "name"), "description", f(h, "description"),
                "image", "", "share_url", Store.uploadUrl(r, "hospital/" + f(h, "id")), "insurance", insurance, "speciality", sp,
                "location", h.get("location")));
        return o;
    }

    static boolean taken(Store s, String doctor, String date, String time) {
        for (JsonObject b : s.bookings) {
            if (f(b, "doctor_id").equals(doctor) && f(b, "date").equals(date) && f(b, "time").equals(time)
                    && !f(b, "status").matches("(?i)cancelled|declined")) return true;
        }
        return false;
    }

    /** The doctor's cancellation policy: the one of the saved calendar settings, else the site's default. */
    static JsonObject policy(Store s, JsonObject d) {
        JsonObject c = d == null ? null : DoctorApi.calendar(s, f(d, "id"));
        JsonObject p = c == null ? null : byId(s.list("policies"), f(c, "policy_id"));
        if (p == null) for (JsonElement e : s.list("policies")) if (f(e.getAsJsonObject(), "policy_name").equals(s.s("policyName"))) p = e.getAsJsonObject();
        return p != null ? p : obj("policy_name", s.s("policyName"), "content", s.s("policyContent"));
    }

    static JsonObject fees(Store s, JsonObject d) {
        double fee = Double.parseDouble(f(d, "consult_fees").isEmpty() ? "0" : f(d, "consult_fees"));
        double site = Double.parseDouble(s.s("siteFees").isEmpty() ? "0" : s.s("siteFees"));
        double tax = Math.round((fee + site) * Double.parseDouble(s.s("taxPercent").isEmpty() ? "0" : s.s("taxPercent"))) / 100.0;
        String total = String.valueOf(fee + site + tax);
        return obj("currency", s.s("currencySymbol"), "grand_total", total, "doctor_fees", String.valueOf(fee),
                "sitefees", String.valueOf(site), "tax", String.valueOf(tax), "extra_fee", "0", "extraFee", "0",
                "policy_name", f(policy(s, d), "policy_name"), "content", f(policy(s, d), "content"), "currencycode", s.s("currency"),
                "convertedcurrencycode", s.s("currency"), "price", total, "paymentprice", total,
                "cancelpercentage", s.s("cancelPercentage"), "usercurrencyrate", "1", "doctorcurrencyrate", "1");
    }

    // POST getSlot: doctor_id, date -> fees, booked times and the day's slots.
    static JsonObject slots(Store s, Req r) {
        JsonObject d = s.user(r.p("doctor_id"));
        if (d == null || !Store.isDoctor(d)) return fail("No such doctor");
        String date = r.p("date");
        JsonObject result = fees(s, d);
        result.add("holiday", new JsonArray());
        JsonArray booked = new JsonArray();
        for (JsonObject b : s.bookings) {
            if (f(b, "doctor_id").equals(f(d, "id")) && f(b, "date").equals(date) && taken(s, f(d, "id"), date, f(b, "time"))) {
                booked.add(obj("time", f(b, "time")));
            }
        }
        result.add("booked_time", booked);
        result.add("results", DoctorApi.daySlots(s, d, date));
        JsonObject o = ok("Slots");
        o.addProperty("doctor_status", "1");
        o.add("result", result);
        return o;
    }

    // POST bookAppointment (Bearer): doctor_id, date, time, illness_id, type -> stored booking.
    static JsonObject book(Store s, Req r) {
        JsonObject u = patient(s, r);
        if (u == null) return error("Please log in to book an appointment");
        JsonObject d = s.user(r.p("doctor_id"));
        if (d == null || !Store.isDoctor(d)) return fail("No such doctor");
        String date = r.p("date"), time = r.p("time");
        if (date.isEmpty() || time.isEmpty()) return fail("Please choose a date and a time slot");
        if (taken(s, f(d, "id"), date, time)) return fail("This slot has just been booked. Please choose another one");
        JsonObject b = fees(s, d);
        b.addProperty("booking_id", s.newId());
        b.addProperty("user_id", f(u, "id"));
        b.addProperty("doctor_id", f(d, "id"));
        b.addProperty("date", date);
        b.addProperty("time", time);
        b.addProperty("timezone", r.p("timezone"));
        b.addProperty("slot_type", r.p("bookingType", "booking_type", "type", "slot_type"));
        b.add("illness_ids", strings(ids(r.p("illness_id"))));
        b.addProperty("status", "pending");
        b.addProperty("orderstatus", "pending");
        b.addProperty("created", System.currentTimeMillis() / 1000);
        s.bookings.add(b);
        StubServer.log("booking " + f(b, "booking_id") + ": patient " + f(u, "id") + " with doctor " + f(d, "id") + " on " + date + " " + time);
        JsonObject o = ok("Your appointment request has been sent to the doctor");
        o.addProperty("booking_id", f(b, "booking_id"));
        return o;
    }

    static boolean isCurrent(JsonObject b) {
        if (f(b, "status").matches("(?i)cancelled|declined|completed")) return false;
        try {
            long day = Long.parseLong(f(b, "date"));
            if (day > 100_000_000_000L) day /= 1000; // milliseconds
            return day + 86_400 >= System.currentTimeMillis() / 1000;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    static JsonObject bookingRow(Store s, Req r, JsonObject b) {
        JsonObject d = s.user(f(b, "doctor_id")), u = s.user(f(b, "user_id"));
        JsonObject o = b.deepCopy();
        JsonArray reasons = new JsonArray();
        for (String id : idList(b, "illness_ids")) {
            JsonObject i = byId(s.list("illnesses"), id);
            if (i != null) reasons.add(obj("id", id, "name", f(i, "name")));
        }
        JsonObject h = d == null ? null : byId(s.list("hospitals"), f(d, "hospital_id"));
        o.add("booking_reason", reasons);
        o.addProperty("booking_date", f(b, "date"));
        o.addProperty("booking_dates", f(b, "date"));
        // A patient's lists show the other party, the doctor ("Dr." + user_name, the app adds the "Dr."); a booking's
        // details name its patient, whoever asks (BookingDetails reads user_name as the patient's name).
        JsonObject other = Store.isDoctor(AccountApi.caller(s, r)) || d == null || r.path.endsWith("getBookingDetails") ? u : d;
        o.addProperty("user_name", other == null ? "" : other == d ? (f(d, "first_name") + " " + f(d, "last_name")).trim() : s.fullName(other));
        o.addProperty("user_image", other == null ? "" : f(other, "user_image"));
        o.addProperty("patient_id", u == null ? "" : f(u, "patientId"));
        o.addProperty("doctor_name", d == null ? "" : s.fullName(d));
        o.addProperty("doctor_image", d == null ? "" : f(d, "user_image"));
        o.addProperty("speciality", d == null ? "" : specialityNames(s, d));
        o.addProperty("location", h == null ? "" : f(h, "name"));
        o.addProperty("address", d == null ? "" : f(d, "address"));
        o.addProperty("chat_id", f(b, "booking_id"));
        o.addProperty("cancel_status", f(b, "status").matches("(?i)cancelled|declined") ? "1" : "0");
        o.addProperty("isvideo", String.valueOf(d != null && !f(d, "visit_type").equalsIgnoreCase("directvisit")));
        o.addProperty("visitability", o.get("isvideo").getAsString());
        o.addProperty("last_message", "");
        // BookingDetails reads edit: "false" (the case paper is verified) keeps the case forms shut; "true" opens them
        // and lets the doctor add prescriptions (PrescriptionListActivity's add button).
        o.addProperty("edit", String.valueOf(!Boolean.parseBoolean(f(b, "verified"))));
        o.addProperty("isAbhaPresent", u != null && !f(u, "abha").isEmpty() ? "1" : "0");
        o.addProperty("abhaLinked", u != null && !f(u, "abha").isEmpty());
        o.addProperty("type", f(b, "slot_type"));
        BookingApi.forViewer(s, r, b, o);
        return o;
    }

    // POST getPrevCurrentBookings (Bearer): booking_type=current|previous, offset, limit.
    static JsonObject bookings(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        boolean doctor = Store.isDoctor(u);
        boolean current = r.p("booking_type").equalsIgnoreCase("current");
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        JsonArray rows = new JsonArray();
        int total = 0;
        for (int i = s.bookings.size() - 1; i >= 0; i--) {
            JsonObject b = s.bookings.get(i);
            String owner = doctor ? f(b, "doctor_id") : f(b, "user_id");
            if (!owner.equals(f(u, "id")) || isCurrent(b) != current) continue;
            if (total++ >= offset && rows.size() < limit) rows.add(bookingRow(s, r, b));
        }
        JsonObject o = ok(rows.size() == 0 ? "No bookings yet" : "Bookings");
        o.add("result", rows);
        o.addProperty("total_listcount", String.valueOf(total));
        return o;
    }

    static JsonObject booking(Store s, String id) {
        for (JsonObject b : s.bookings) if (f(b, "booking_id").equals(id)) return b;
        return null;
    }

    static JsonObject bookingDetails(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonObject b = booking(s, r.p("booking_id"));
        if (b == null || !(f(b, "user_id").equals(f(u, "id")) || f(b, "doctor_id").equals(f(u, "id")))) return fail("No such booking");
        JsonArray a = new JsonArray();
        a.add(bookingRow(s, r, b));
        JsonObject o = ok("Booking details");
        o.add("result", a);
        return o;
    }

    // POST cancelbooking (Bearer): booking_id, status=cancelled (patient) | declined/accepted (doctor), cancel_reason.
    static JsonObject cancel(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonObject b = booking(s, r.p("booking_id"));
        if (b == null) return fail("No such booking");
        String status = r.p("status").toLowerCase();
        boolean doctor = f(b, "doctor_id").equals(f(u, "id"));
        boolean patient = f(b, "user_id").equals(f(u, "id"));
        if (!(doctor && status.matches("accepted|declined|completed")) && !(patient && status.equals("cancelled"))) {
            return fail("This change is not allowed");
        }
        if (f(b, "status").matches("cancelled|declined|completed")) return fail("This booking is already " + f(b, "status"));
        b.addProperty("status", status);
        b.addProperty("status_time", String.valueOf(System.currentTimeMillis() / 1000));
        b.addProperty("cancel_reason", r.p("cancel_reason"));
        return ok("Booking " + status);
    }
}
