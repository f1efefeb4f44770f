// Stand-in for the app's backend: doctor-side endpoints (dashboard counts, availability calendar and its settings,
// currencies, listing date status, notifications and their settings, hospitals added by doctors, the OPD queue) and
// the hospital's PMS: its SOAP token service (CallNextToken, CallSpecificToken, UpdateTokenStatus) at the address
// getPMSUrl hands out encrypted.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

final class DoctorApi extends Api {
    private DoctorApi() {}

    static void register(Store s) {
        StubServer.route("/japi/getcalendarsetting", r -> calendarSetting(s, r));
        StubServer.route("/japi/setcalendarsetting", r -> setCalendarSetting(s, r));
        StubServer.route("/japi/getCurrencyList", r -> currencies(s, r));
        StubServer.route("/japi/php/baseprice", r -> basePrice(s, r));
        StubServer.route("/japi/php/changecalendarstatus", r -> changeCalendarStatus(s, r));
        StubServer.route("/japi/getNotifications", r -> notifications(s, r));
        StubServer.route("/japi/php/getadminmessages", r -> adminMessages(s, r));
        StubServer.route("/japi/getSettings", r -> settings(s, r));
        StubServer.route("/japi/setSettings", r -> setSettings(s, r));
        StubServer.route("/japi/php/addhospital", r -> addHospital(s, r));
        StubServer.route("/language/translate/v2/languages", r -> translateLanguages(s, r));
        StubServer.route("/japi/doctorprofile", r -> doctorProfile(s, r));
        StubServer.route("/japi/editDoctorProfile", r -> editDoctorProfile(s, r));
        // The OPD queue: today's visits with their tokens, the PMS services and the PMS's SOAP token service.
        seedOpdVisits(s);
        StubServer.route("/japi/getPrevCurrentBookings", r -> r.p("booking_type").equalsIgnoreCase("opdService")
                ? opdBookings(s, r) : CareApi.bookings(s, r));
        StubServer.route("/japi/updateBookingToken", r -> updateBookingToken(s, r));
        StubServer.route("/japi/getPMSUrl", r -> pmsUrl(s, r));
        StubServer.route("/japi/pms/getPmsServices", r -> pmsServices(s, r));
        StubServer.route(java.net.URI.create(f(s.data.getAsJsonObject("pms"), "url")).getPath(), r -> pmsSoap(s, r));
    }

    static JsonObject section(Store s, String key) {
        JsonObject o = s.data.getAsJsonObject(key);
        if (o == null) {
            o = new JsonObject();
            s.data.add(key, o);
        }
        return o;
    }

    /** The doctor's saved calendar settings, or null when none were saved yet. */
    static JsonObject calendar(Store s, String doctorId) {
        JsonElement e = section(s, "calendars").get(doctorId);
        return e == null ? null : e.getAsJsonObject();
    }

    static String day(long epochSec) {
        return java.time.Instant.ofEpochSecond(epochSec).atZone(java.time.ZoneOffset.UTC).toLocalDate().toString();
    }

    /** Epoch seconds (GMT midnight) of the days the doctor has open bookings. */
    static JsonArray bookedDays(Store s, String doctorId) {
        JsonArray a = new JsonArray();
        java.util.Set<Long> seen = new java.util.TreeSet<>();
        for (JsonObject b : s.bookings) {
            if (!f(b, "doctor_id").equals(doctorId) || f(b, "status").matches("(?i)cancelled|declined")) continue;
            try {
                long t = Long.parseLong(f(b, "date"));
                if (t > 100_000_000_000L) t /= 1000;
                seen.add(t - Math.floorMod(t, 86_400));
            } catch (NumberFormatException ignored) {
                // not a date the calendar can show
            }
        }
        for (Long t : seen) a.add(t);
        return a;
    }

    // POST admindata (Bearer): user_id -> approval and calendar status, payout, the dashboard's counts.
    static JsonObject adminData(Store s, Req r) {
        JsonObject u = CareApi.patient(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonObject result = obj("currency_code", s.s("currency"), "admin_value", s.s("hospitalStatus"),
                "contact_details", MiscApi.contact(s), "terms_conditions", MiscApi.inviteTerms(s));
        if (Store.isDoctor(u)) {
            String id = f(u, "id");
            JsonObject hospital = CareApi.byId(s.list("hospitals"), f(u, "hospital_id"));
            boolean approved = !f(u, "approved").equals("false") && hospital != null && !f(hospital, "approved").equals("false");
            int reviews = 0, bookings = 0;
            for (JsonElement e : s.list("reviews")) if (f(e.getAsJsonObject(), "doctor_id").equals(id)) reviews++;
            for (JsonObject b : s.bookings) if (f(b, "doctor_id").equals(id) && CareApi.isCurrent(b)) bookings++;
            result.addProperty("hospital_status", String.valueOf(approved));
            result.addProperty("isCalendar", String.valueOf(calendar(s, id) != null));
            result.addProperty("ispayout", String.valueOf(!f(u, "payout").isEmpty()));
            result.addProperty("message_count", String.valueOf(ChatApi.unread(s, u)));
            result.addProperty("review_count", String.valueOf(reviews));
            result.addProperty("booking_count", String.valueOf(bookings));
            result.addProperty("notification_count", String.valueOf(notificationRows(s, u).size()));
        } else {
            result.addProperty("hospital_status", s.s("hospitalStatus"));
        }
        JsonObject o = ok("Admin data");
        o.add("result", result);
        return o;
    }

    // POST getcalendarsetting: user_id -> the saved settings (slots, holidays, off dates as JSON text) and booked days.
    static JsonObject calendarSetting(Store s, Req r) {
        String id = r.p("user_id");
        JsonObject d = s.user(id);
        if (d == null || !Store.isDoctor(d)) return fail("No such doctor");
        JsonObject c = calendar(s, id);
        JsonObject result = new JsonObject();
        result.addProperty("id", c == null ? "" : id);
        for (String k : new String[] {"offdate_flag", "booking_type", "slots", "duration", "fee", "holidays", "policy_id", "policy_name"}) {
            result.addProperty(k, c == null ? "" : f(c, k));
        }
        if (c == null) result.addProperty("fee", f(d, "consult_fees"));
        JsonArray holidays = new JsonArray();
        for (String h : c == null ? new ArrayList<String>() : ids(f(c, "holidays"))) holidays.add(h.toLowerCase());
        result.addProperty("holidays", holidays.toString());
        result.add("holiday", holidays);
        result.addProperty("offdate", c == null ? "" : f(c, "offdate"));
        result.addProperty("booked_dates", bookedDays(s, id).toString());
        JsonObject o = ok(c == null ? "No calendar settings yet" : "Calendar settings");
        o.add("result", result);
        return o;
    }

    // POST setcalendarsetting: the full settings (offdate_flag=false) or only the off dates (offdate_flag=true).
    static JsonObject setCalendarSetting(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        String id = r.p("user_id");
        if (u == null || !f(u, "id").equals(id)) return error("Your session has expired. Please log in again");
        JsonObject c = calendar(s, id);
        if (r.p("offdate_flag").equalsIgnoreCase("true")) {
            if (c == null) return fail("Please set up your calendar first");
            JsonArray off = new JsonArray();
            for (String t : ids(r.p("offdate"))) off.add(Long.parseLong(t));
            c.addProperty("offdate", off.toString());
            return ok("Off days saved");
        }
        String fee = r.p("fee");
        JsonArray slots;
        try {
            slots = JsonParser.parseString(r.p("slots")).getAsJsonArray();
            Double.parseDouble(fee);
        } catch (RuntimeException e) {
            return fail("Please enter your slots and fee");
        }
        if (slots.size() == 0 || r.intP(0, "duration") <= 0) return fail("Please add a slot and a duration");
        for (JsonElement e : slots) {
            JsonObject range = e.getAsJsonObject();
            try {
                if (!time(f(range, "slot_fromtime")).isBefore(time(f(range, "slot_totime")))) return fail("A slot must end after it starts");
            } catch (RuntimeException bad) {
                return fail("Please enter the slot times");
            }
        }
        JsonObject n = obj("slots", slots.toString(), "offdate_flag", "false", "booking_type", r.p("booking_type"),
                "duration", r.p("duration"), "fee", fee, "holidays", r.p("holidays"), "policy_id", r.p("policy_id"),
                "policy_name", policyName(s, r.p("policy_id")), "timezone", r.p("timezone"),
                "offdate", c == null ? "" : f(c, "offdate"));
        section(s, "calendars").add(id, n);
        s.user(id).addProperty("consult_fees", fee);
        return ok("Calendar settings saved");
    }

    static String policyName(Store s, String id) {
        JsonObject p = CareApi.byId(s.list("policies"), id);
        return p == null ? "" : f(p, "policy_name");
    }

    static final String[] PERIODS = {"earlymorning", "morning", "afternoon", "evening", "night"};

    static String period(LocalTime t) {
        int h = t.getHour();
        return h < 9 ? PERIODS[0] : h < 12 ? PERIODS[1] : h < 17 ? PERIODS[2] : h < 20 ? PERIODS[3] : PERIODS[4];
    }

    /**
     * The slots a patient is offered on a day (epoch seconds or text): the doctor's saved ranges cut into pieces of
     * the saved duration, grouped by part of day; none on the doctor's weekly holidays and off dates. A doctor with no
     * saved calendar offers the seeded slots.
     */
    static JsonObject daySlots(Store s, JsonObject d, String date) {
        JsonObject c = calendar(s, f(d, "id"));
        if (c == null) return s.data.getAsJsonObject("slots");
        JsonObject out = new JsonObject();
        for (String p : PERIODS) out.add(p, new JsonArray());
        try {
            long t = Long.parseLong(date);
            if (t > 100_000_000_000L) t /= 1000;
            String weekday = java.time.LocalDate.parse(day(t)).getDayOfWeek().name();
            for (String h : ids(f(c, "holidays"))) if (h.equalsIgnoreCase(weekday)) return out;
            for (String off : ids(f(c, "offdate"))) if (day(Long.parseLong(off)).equals(day(t))) return out;
        } catch (RuntimeException notEpoch) {
            // a date text: no holiday check
        }
        int minutes = Integer.parseInt(f(c, "duration"));
        for (JsonElement e : JsonParser.parseString(f(c, "slots")).getAsJsonArray()) {
            JsonObject range = e.getAsJsonObject();
            LocalTime from = time(f(range, "slot_fromtime")), to = time(f(range, "slot_totime"));
            for (LocalTime a = from; !a.plusMinutes(minutes).isAfter(to) && a.plusMinutes(minutes).isAfter(a); a = a.plusMinutes(minutes)) {
                out.getAsJsonArray(period(a)).add(obj("start_time", a.toString(), "end_time", a.plusMinutes(minutes).toString(),
                        "type", f(range, "type")));
            }
        }
        return out;
    }

    /** A time as the app writes it: "9:05" or "09:05". */
    static LocalTime time(String t) {
        return LocalTime.parse(t, java.time.format.DateTimeFormatter.ofPattern("H:mm"));
    }

    static JsonObject currencies(Store s, Req r) {
        JsonObject o = ok("Currencies");
        JsonArray list = s.list("currencies");
        String dflt = "";
        JsonObject u = AccountApi.caller(s, r);
        // The caller's own choice (php/changecurrency), else the site's currency.
        String code = u != null && u.has("currency_code") ? f(u, "currency_code") : s.s("currency");
        for (JsonElement e : list) if (f(e.getAsJsonObject(), "currency_code").equals(code)) dflt = f(e.getAsJsonObject(), "currency_id");
        o.addProperty("default_currency", dflt);
        o.add("currencylist", list);
        return o;
    }

    // POST php/baseprice: currency_code -> the lowest price allowed in that currency.
    static JsonObject basePrice(Store s, Req r) {
        for (JsonElement e : s.list("currencies")) {
            JsonObject c = e.getAsJsonObject();
            if (f(c, "currency_code").equalsIgnoreCase(r.p("currency_code"))) {
                JsonObject o = ok("Base price");
                o.addProperty("price", (int) Double.parseDouble(f(c, "minimum_amount")));
                return o;
            }
        }
        return fail("Unknown currency " + r.p("currency_code"));
    }

    // POST php/changecalendarstatus: user_id, list_id, dates (JSON text), status, price, note.
    static JsonObject changeCalendarStatus(Store s, Req r) {
        if (AccountApi.caller(s, r) == null) return error("Your session has expired. Please log in again");
        String status = r.p("status");
        if (!status.matches("available|blocked|default")) return fail("Unknown status " + status);
        JsonObject listing = section(s, "listingCalendar");
        String key = r.p("list_id");
        JsonObject days = listing.has(key) ? listing.getAsJsonObject(key) : new JsonObject();
        for (JsonElement e : JsonParser.parseString(r.p("dates")).getAsJsonArray()) {
            String date = e.isJsonObject() ? f(e.getAsJsonObject(), "date") : e.getAsString();
            if (status.equals("default")) days.remove(date);
            else days.add(date, obj("status", status, "price", r.p("price"), "note", r.p("note")));
        }
        listing.add(key, days);
        return ok("Calendar updated");
    }

    /**
     * A booking's notification to one side, named by the booking's state as the app's notification types read it:
     * pending "request", accepted "accepted"; to the doctor a patient's "cancelled", to the patient the doctor's
     * "declined". What a side did itself (a doctor declining or completing, a patient cancelling) is not notified to
     * it, and the app has no notification for a completed consultation ("" = none).
     */
    static String bookingNotice(JsonObject b, boolean doctor) {
        String status = f(b, "status").toLowerCase();
        if (status.equals("pending")) return "request";
        if (status.equals("accepted")) return "accepted";
        if (status.equals(doctor ? "cancelled" : "declined")) return status;
        return "";
    }

    /**
     * The notifications of a user, newest first: one per booking, named by its state (bookingNotice), dated when the
     * booking was made or last changed state; one "prescription" per booking (which opens PrescriptionActivity with the
     * booking id): to its patient for the prescriptions and medicine lines written at it, to its doctor for his
     * prescriptions; to a doctor, the reviews of the doctor.
     */
    static List<JsonObject> notificationRows(Store s, JsonObject u) {
        List<JsonObject> rows = new ArrayList<>();
        String id = f(u, "id");
        boolean doctor = Store.isDoctor(u);
        for (JsonObject b : s.bookings) {
            JsonObject other = s.user(doctor ? f(b, "user_id") : f(b, "doctor_id"));
            if (other == null || !f(b, doctor ? "doctor_id" : "user_id").equals(id)) continue;
            String type = bookingNotice(b, doctor);
            if (type.isEmpty()) continue;
            String text = type.equals("request") ? (doctor ? "sent you a booking request" : "received your booking request")
                    : "has " + type + " the booking";
            String when = type.equals("request") || f(b, "status_time").isEmpty() ? f(b, "created") : f(b, "status_time");
            rows.add(notification(s, b, other, type, text, when));
        }
        // One "prescription" per booking, dated by its latest prescription or medicine line: to the patient, for both, from
        // the doctor; to the doctor, for the prescriptions he wrote, naming the patient.
        java.util.Map<String, JsonObject> latest = new java.util.LinkedHashMap<>();
        for (String list : doctor ? new String[] {"prescriptions"} : new String[] {"prescriptions", "prescriptionLines"}) {
            for (JsonElement e : s.list(list)) {
                JsonObject p = e.getAsJsonObject();
                if (f(p, "booking_id").isEmpty() || !f(p, doctor ? "doctor_id" : "patient_id").equals(id) || s.user(f(p, "doctor_id")) == null) continue;
                JsonObject seen = latest.get(f(p, "booking_id"));
                if (seen == null || MiscApi.num(f(p, "created")) > MiscApi.num(f(seen, "created"))) latest.put(f(p, "booking_id"), p);
            }
        }
        for (JsonObject p : latest.values()) {
            String text = doctor ? "You wrote a prescription for " + s.fullName(s.user(f(p, "patient_id"))) : "wrote you a prescription";
            rows.add(notification(s, p, s.user(f(p, doctor ? "patient_id" : "doctor_id")), "prescription", text, f(p, "created")));
        }
        for (JsonElement e : s.list("reviews")) {
            JsonObject rv = e.getAsJsonObject();
            JsonObject by = s.user(f(rv, "user_id"));
            if (doctor && f(rv, "doctor_id").equals(id) && by != null) {
                rows.add(notification(s, rv, by, "review", "wrote a review: " + f(rv, "review"), f(rv, "date")));
            }
        }
        rows.sort((a, b) -> Long.compare(Long.parseLong(f(b, "date")), Long.parseLong(f(a, "date"))));
        return rows;
    }

    /** A notification row: "date" is when it happened, "time" the server's now (the app shows how long ago, from the two). */
    static JsonObject notification(Store s, JsonObject src, JsonObject from, String type, String text, String date) {
        long t = MiscApi.num(date);
        return obj("type", type, "notification_id", type + "-" + f(src, type.equals("review") ? "review_id" : "booking_id"),
                "user_id", f(from, "id"), "user_image", f(from, "user_image"), "user_name", s.fullName(from),
                "date", String.valueOf(t), "time", String.valueOf(System.currentTimeMillis() / 1000), "booking_id", f(src, "booking_id"),
                "notifymessage", text, "message_id", f(src, "booking_id"), "message", text,
                "list_id", "", "list_name", "", "list_image", "", "block", "0");
    }

    static JsonObject page(Req r, List<JsonObject> rows) {
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        JsonArray a = new JsonArray();
        for (int i = offset; i < rows.size() && a.size() < limit; i++) a.add(rows.get(i));
        JsonObject o = ok(a.size() == 0 ? "No notifications" : "Notifications");
        o.add("result", a);
        o.addProperty("total_count", String.valueOf(rows.size()));
        return o;
    }

    static JsonObject notifications(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        return page(r, notificationRows(s, u));
    }

    static JsonObject adminMessages(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.list("adminMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (f(m, "to").isEmpty() || f(m, "to").equalsIgnoreCase(f(u, "type"))) {
                rows.add(obj("admin_image", "", "message", f(m, "message"), "date", f(m, "date"),
                        "time", String.valueOf(System.currentTimeMillis() / 1000)));
            }
        }
        return page(r, rows);
    }

    static final String[] SETTINGS = {"text_notification", "push_notification", "notification_messages",
            "notification_reservation", "email_reservation"};

    static JsonObject userSettings(Store s, String id) {
        JsonObject all = section(s, "notificationSettings");
        if (!all.has(id)) {
            JsonObject o = new JsonObject();
            for (String k : SETTINGS) o.addProperty(k, "enable");
            all.add(id, o);
        }
        return all.getAsJsonObject(id);
    }

    static JsonObject settings(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonObject o = ok("Settings");
        o.add("result", userSettings(s, f(u, "id")).deepCopy());
        return o;
    }

    // POST setSettings (Bearer): the changed settings as "1"/"0".
    static JsonObject setSettings(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonObject mine = userSettings(s, f(u, "id"));
        for (String k : SETTINGS) {
            if (r.has(k)) mine.addProperty(k, r.p(k).equals("1") || r.p(k).equalsIgnoreCase("enable") ? "enable" : "disable");
        }
        StubServer.log("settings of " + f(u, "id") + ": " + mine);
        return ok("Settings saved");
    }

    // POST php/addhospital (Bearer): hospital_name, description, location, latitude, longitude, speciality_id, insurance_id, hospital_logo.
    static JsonObject addHospital(Store s, Req r) {
        if (AccountApi.caller(s, r) == null) return error("Your session has expired. Please log in again");
        String name = r.p("hospital_name");
        if (name.length() < 3 || r.p("location").isEmpty()) return fail("Please enter the hospital's name and location");
        List<String> specialities = ids(r.p("speciality_id"));
        if (specialities.isEmpty()) return fail("Please choose the hospital's specialities");
        String id = s.newId(), locationId = s.newId();
        JsonArray location = new JsonArray();
        location.add(obj("id", locationId, "location", r.p("location"), "latitude", r.p("latitude"), "longitude", r.p("longitude")));
        JsonArray insurance = new JsonArray();
        for (String i : ids(r.p("insurance_id"))) {
            JsonObject ins = CareApi.byId(s.list("insurances"), i);
            if (ins != null) insurance.add(f(ins, "name"));
        }
        s.list("hospitals").add(obj("id", id, "name", name, "description", r.p("description"), "insurance", insurance,
                "location", location, "logo", r.p("hospital_logo")));
        for (JsonElement e : s.list("specialities")) {
            JsonObject sp = e.getAsJsonObject();
            if (specialities.contains(f(sp, "id"))) sp.getAsJsonArray("hospital_ids").add(id);
        }
        JsonObject o = ok("Hospital added");
        o.add("result", obj("hospital_id", id, "hospital_name", name, "location", r.p("location"), "location_id", locationId));
        return o;
    }

    // POST translation.googleapis.com/language/translate/v2/languages (JSON body {target}): the languages chat
    // messages can be translated into, named in English, as Google's answer reads: data.languages[]{language, name}.
    static Object translateLanguages(Store s, Req r) {
        // A target other than "en" gets an HTTP 400 error in this stub. Google's service instead
        // answers with the language names written in that target language.
        if (!r.p("target").isEmpty() && !r.p("target").equalsIgnoreCase("en")) {
            return StubServer.Reply.text(400, "application/json", "{\"error\":{\"code\":400,\"message\":\"Only English names are kept\"}}");
        }
        // No API key is checked here, though Google's service refuses a request without a key or
        // token. The stored list is also returned unchanged when no target is given, whereas
        // Google's service then lists only the language codes, without names.
        JsonObject data = new JsonObject();
        data.add("languages", s.list("translateLanguages"));
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    // ---- OPD queue and PMS ----

    /** Seeded OPD visits: "day" is the offset in days from today (local midnight), as for the seeded bookings. */
    static void seedOpdVisits(Store s) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        for (JsonElement e : s.list("opdVisits")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.has("day")) continue;
            v.addProperty("date", String.valueOf(c.getTimeInMillis() / 1000 + v.get("day").getAsLong() * 86_400));
            v.addProperty("created", f(v, "date"));
            v.addProperty("timezone", java.util.TimeZone.getDefault().getID());
            v.remove("day");
        }
    }

    /** Today's OPD visits of a service ("" = every service) in token order. */
    static List<JsonObject> opdVisits(Store s, String serviceId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.list("opdVisits")) {
            JsonObject v = e.getAsJsonObject();
            if (CareApi.isCurrent(v) && (serviceId.isEmpty() || f(v, "service_id").equals(serviceId))) l.add(v);
        }
        l.sort((a, b) -> f(a, "opd_token_no").compareTo(f(b, "opd_token_no")));
        return l;
    }

    // POST getPrevCurrentBookings with booking_type=opdService (Bearer): serviceId (absent = all), offset, limit, filterText.
    static JsonObject opdBookings(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        String text = r.p("filterText").toLowerCase();
        int offset = r.intP(0, "offset"), limit = r.intP(15, "limit"), total = 0;
        JsonArray rows = new JsonArray();
        for (JsonObject v : opdVisits(s, r.p("serviceId"))) {
            if (!f(v, "doctor_id").equals(f(u, "id"))) continue;
            JsonObject row = CareApi.bookingRow(s, r, v);
            String words = f(row, "user_name") + " " + f(v, "opd_token_no") + " " + f(v, "opd_serial_no");
            if (!words.toLowerCase().contains(text)) continue;
            if (total++ >= offset && rows.size() < limit) rows.add(row);
        }
        JsonObject o = ok(rows.size() == 0 ? "No patients in the queue" : "OPD patients");
        o.add("result", rows);
        o.addProperty("total_listcount", String.valueOf(total));
        return o;
    }

    // POST updateBookingToken (Bearer): tokenNo, tokenStatus=called|complete|skip -> the token of the doctor's queue today.
    static JsonObject updateBookingToken(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        String token = r.p("tokenNo"), status = r.p("tokenStatus");
        if (!status.matches("called|complete|skip")) return fail("Unknown token status " + status);
        for (JsonObject v : opdVisits(s, "")) {
            if (f(v, "doctor_id").equals(f(u, "id")) && f(v, "opd_token_no").equals(token)) {
                v.addProperty("token_status", status);
                return ok("Token " + token + " " + status);
            }
        }
        return fail("No token " + token + " in today's queue");
    }

    static byte[] pmsKey() throws Exception {
        return java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256")
                .digest("com.app.mobichikitsa".getBytes(java.nio.charset.StandardCharsets.UTF_8)), 16);
    }

    // GET getPMSUrl (Bearer): the PMS address, Base64 of a random IV and its AES-128/CBC cipher text.
    static Object pmsUrl(Store s, Req r) {
        if (AccountApi.caller(s, r) == null) return error("Your session has expired. Please log in again");
        try {
            byte[] iv = new byte[16];
            new java.security.SecureRandom().nextBytes(iv);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(pmsKey(), "AES"),
                    new javax.crypto.spec.IvParameterSpec(iv));
            byte[] text = c.doFinal(f(s.data.getAsJsonObject("pms"), "url").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            byte[] out = java.util.Arrays.copyOf(iv, 16 + text.length);
            System.arraycopy(text, 0, out, 16, text.length);
            return StubServer.Reply.text(200, "text/plain", java.util.Base64.getEncoder().encodeToString(out));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // GET pms/getPmsServices (Bearer): the services of the caller's hospital, as the app's ServiceResponse reads them.
    static JsonObject pmsServices(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonArray list = new JsonArray();
        for (JsonElement e : s.data.getAsJsonObject("pms").getAsJsonArray("services")) {
            if (f(e.getAsJsonObject(), "hospital_id").equals(f(u, "hospital_id"))) list.add(e);
        }
        JsonObject o = ok(list.size() == 0 ? "No services" : "Services");
        o.addProperty("status", true);
        o.add("pmsServicesList", list);
        return o;
    }

    /** The PMS's own state of a token (waiting until it is called). */
    static String pmsState(Store s, JsonObject visit) {
        JsonObject states = section(s, "pmsTokens");
        String key = f(visit, "service_id") + "/" + f(visit, "opd_token_no");
        return states.has(key) ? states.get(key).getAsString() : "waiting";
    }

    static String setPmsState(Store s, JsonObject visit, String state) {
        section(s, "pmsTokens").addProperty(f(visit, "service_id") + "/" + f(visit, "opd_token_no"), state);
        return f(visit, "opd_token_no");
    }

    /** The PMS's SOAP token service: one operation per request; a refused operation answers text starting "Error". */
    static Object pmsSoap(Store s, Req r) {
        String op;
        java.util.Map<String, String> in = new java.util.HashMap<>();
        try {
            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            org.w3c.dom.Element body = (org.w3c.dom.Element) dbf.newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(r.body)).getDocumentElement()
                    .getElementsByTagNameNS("*", "Body").item(0);
            org.w3c.dom.Element call = firstElement(body.getFirstChild());
            op = call.getLocalName();
            for (org.w3c.dom.Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
                in.put(p.getLocalName(), p.getTextContent().trim());
            }
        } catch (Exception bad) {
            return soap(500, "soap:Fault", "<faultcode>soap:Client</faultcode><faultstring>Malformed request</faultstring>");
        }
        String result = pmsOperation(s, op, in.getOrDefault("serviceId", ""), in.getOrDefault("tokenNo", ""),
                in.getOrDefault("status", ""));
        StubServer.log("PMS " + op + " " + in + " -> " + result);
        return soap(200, op + "Response xmlns=\"http://tempuri.org/\"", "<" + op + "Result>"
                + result.replace("&", "&amp;").replace("<", "&lt;") + "</" + op + "Result>");
    }

    static org.w3c.dom.Element firstElement(org.w3c.dom.Node n) {
        while (n != null && !(n instanceof org.w3c.dom.Element)) n = n.getNextSibling();
        return (org.w3c.dom.Element) n;
    }

    static StubServer.Reply soap(int code, String element, String content) {
        String name = element.split(" ")[0];
        return StubServer.Reply.text(code, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + element + ">"
                + content + "</" + name + "></soap:Body></soap:Envelope>");
    }

    /** CallNextToken, CallSpecificToken and UpdateTokenStatus over today's visits of a service. */
    static String pmsOperation(Store s, String op, String serviceId, String tokenNo, String status) {
        List<JsonObject> queue = opdVisits(s, serviceId);
        if (serviceId.isEmpty() || queue.isEmpty()) return "Error: no OPD queue for service " + serviceId;
        if (op.equals("CallNextToken")) {
            for (JsonObject v : queue) if (pmsState(s, v).equals("waiting")) return setPmsState(s, v, "called");
            return "Error: no token is waiting";
        }
        JsonObject visit = null;
        for (JsonObject v : queue) if (f(v, "opd_token_no").equals(tokenNo)) visit = v;
        if (visit == null) return "Error: no token " + tokenNo + " in service " + serviceId;
        String now = pmsState(s, visit);
        if (op.equals("CallSpecificToken")) {
            return now.equals("complete") ? "Error: token " + tokenNo + " is complete" : setPmsState(s, visit, "called");
        }
        if (!op.equals("UpdateTokenStatus")) return "Error: unknown operation " + op;
        if (!status.matches("called|complete|skip")) return "Error: unknown status " + status;
        if (now.equals("complete") || (!status.equals("called") && !now.equals("called"))) {
            return "Error: token " + tokenNo + " is " + now;
        }
        setPmsState(s, visit, status);
        return "Token " + tokenNo + " " + status;
    }

    // ---- the doctor's own profile ----

    /** Stored file names as the app's lists read them: [{name, image}]. */
    static JsonArray files(Store s, Req r, JsonObject d, String key) {
        JsonArray a = new JsonArray();
        for (String n : idList(d, key)) a.add(obj("name", n, "image", Store.uploadUrl(r, n)));
        return a;
    }

    // POST doctorprofile (Bearer): user_id, language -> the doctor's own profile, lists as JSON text.
    static JsonObject doctorProfile(Store s, Req r) {
        JsonObject d = AccountApi.caller(s, r);
        if (d == null || !f(d, "id").equals(r.p("user_id"))) return error("Your session has expired. Please log in again");
        if (!Store.isDoctor(d)) return fail("Only doctors have a doctor profile");
        JsonObject h = CareApi.byId(s.list("hospitals"), f(d, "hospital_id"));
        JsonObject loc = null;
        if (h != null) for (JsonElement e : h.getAsJsonArray("location")) if (f(e.getAsJsonObject(), "id").equals(f(d, "location_id"))) loc = e.getAsJsonObject();
        JsonArray languages = new JsonArray(), specialities = new JsonArray();
        for (String id : idList(d, "language_ids")) {
            JsonObject l = CareApi.byId(s.list("languages"), id);
            if (l != null) languages.add(obj("name", f(l, "name"), "lname", f(l, "lname"), "id", id));
        }
        for (String id : idList(d, "speciality_ids")) {
            JsonObject sp = CareApi.byId(s.list("specialities"), id);
            if (sp != null) specialities.add(obj("name", f(sp, "name"), "id", id));
        }
        JsonObject o = ok("Doctor profile");
        o.add("result", obj("first_name", f(d, "first_name"), "last_name", f(d, "last_name"), "full_name", s.fullName(d),
                "user_image", f(d, "user_image"), "email", f(d, "email"), "phone_number", f(d, "mobile"), "gender", f(d, "gender"),
                "is_verified", String.valueOf(f(d, "mobile_verified").equals("true")), "qualification", f(d, "qualification"),
                "register_number", f(d, "reg_number"), "skills", f(d, "skills"), "bio_description", f(d, "bio_description"),
                "hospital_id", f(d, "hospital_id"), "hospital_name", h == null ? "" : f(h, "name"),
                "location", loc == null ? "" : f(loc, "location"), "latitude", loc == null ? "" : f(loc, "latitude"),
                "longitude", loc == null ? "" : f(loc, "longitude"), "dob", f(d, "birthday"), "languages", languages.toString(),
                "certification_upload", files(s, r, d, "certificates").toString(),
                "portfolio_images", files(s, r, d, "portfolio").toString(), "speciality", specialities.toString()));
        return o;
    }

    // POST editDoctorProfile (Bearer, JSON body): the form's fields; lists as JSON text (languages as ids or names).
    static JsonObject editDoctorProfile(Store s, Req r) {
        JsonObject d = AccountApi.caller(s, r);
        if (d == null || !Store.isDoctor(d)) return error("Your session has expired. Please log in again");
        String phone = r.p("phone_number");
        JsonObject other = s.findBy("mobile", phone);
        if (Store.digits(phone).length() < 10 || (other != null && other != d)) return fail("Phone number invalid");
        List<String> languages = new ArrayList<>(), specialities = ids(r.p("speciality_id"));
        for (String l : ids(r.p("doctor_language"))) {
            for (JsonElement e : s.list("languages")) {
                if (f(e.getAsJsonObject(), "id").equals(l) || f(e.getAsJsonObject(), "name").equalsIgnoreCase(l)) languages.add(f(e.getAsJsonObject(), "id"));
            }
        }
        List<String> certificates = ids(r.p("certification_upload")), portfolio = ids(r.p("portfolio_images"));
        for (String n : concat(certificates, portfolio)) if (!s.uploads.containsKey(n) && !idList(d, "certificates").contains(n)
                && !idList(d, "portfolio").contains(n)) return fail("Unknown file " + n);
        if (languages.isEmpty() || specialities.isEmpty() || certificates.isEmpty() || portfolio.isEmpty()) {
            return fail("Please choose your languages and specialities and add a certificate and a portfolio image");
        }
        String[][] fields = {{"first_name", "first_name"}, {"last_name", "last_name"}, {"gender", "gender"}, {"birthday", "birthday"},
                {"qualification", "qualification"}, {"reg_number", "register_number"}, {"skills", "skills"}, {"bio_description", "bio_description"}};
        for (String[] kv : fields) if (r.p(kv[1]).isEmpty()) return fail("Please fill in " + kv[1].replace('_', ' '));
        for (String[] kv : fields) d.addProperty(kv[0], r.p(kv[1]));
        d.addProperty("mobile", Store.digits(phone).substring(Store.digits(phone).length() - 10));
        d.add("language_ids", strings(languages));
        d.add("speciality_ids", strings(specialities));
        d.add("certificates", strings(certificates));
        d.add("portfolio", strings(portfolio));
        // A hospital and location chosen in the form (a location of that hospital); else they stay.
        JsonObject h = CareApi.byId(s.list("hospitals"), r.p("hospital_id"));
        if (h != null && CareApi.byId(h.getAsJsonArray("location"), r.p("location_id")) != null) {
            d.addProperty("hospital_id", r.p("hospital_id"));
            d.addProperty("location_id", r.p("location_id"));
        }
        return ok("Profile updated");
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> l = new ArrayList<>(a);
        l.addAll(b);
        return l;
    }
}
