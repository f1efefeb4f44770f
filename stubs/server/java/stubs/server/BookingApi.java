// Stand-in for the app's backend: bookings seen by both sides (booking rows per viewer, seeded bookings), reviews,
// the inbox, video rooms, form types, the stethoscope OTP and a patient's booking history.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BookingApi extends Api {
    /** booking id -> room id of the video call the first caller created */
    private static final Map<String, String> ROOMS = new HashMap<>();

    private BookingApi() {}

    /** Registered after ListingApi: getMessages and writeReview hand the listing requests on to it. */
    static void register(Store s) {
        ROOMS.clear();
        seed(s);
        StubServer.route("/japi/getMessages", r -> r.p("type").matches("(?i)user|doctor") ? inbox(s, r) : ListingApi.inbox(s, r));
        StubServer.route("/japi/writeReview", r -> r.p("list_id").isEmpty() ? writeReview(s, r) : ListingApi.writeReview(s, r));
        StubServer.route("/japi/reviewlist", r -> reviewList(s, r));
        StubServer.route("/japi/php/readhostreview", r -> listingReviews(s, r, true));
        StubServer.route("/japi/php/readreview", r -> listingReviews(s, r, false));
        StubServer.route("/japi/checkchatroom", r -> checkRoom(s, r));
        StubServer.route("/japi/makeCall", r -> makeCall(s, r));
        StubServer.route("/japi/forms/getFormTypeList", r -> formTypes(s, r));
        StubServer.route("/japi/getStethoscopeOtp", r -> stethoscopeOtp(s, r));
        StubServer.route("/japi/getReservationBookingList", r -> patientBookings(s, r));
    }

    /** Seeded bookings: "day" is the offset in days from today (local midnight), so current ones stay current. */
    static void seed(Store s) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis() / 1000;
        for (JsonElement e : s.list("bookings")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject d = s.user(f(seed, "doctor_id"));
            JsonObject b = CareApi.fees(s, d);
            for (Map.Entry<String, JsonElement> kv : seed.entrySet()) b.add(kv.getKey(), kv.getValue());
            b.addProperty("date", String.valueOf(today + Long.parseLong(f(seed, "day")) * 86_400));
            b.remove("day");
            if (f(b, "timezone").isEmpty()) b.addProperty("timezone", java.util.TimeZone.getDefault().getID());
            // Made on its day, or today for one still to come.
            if (f(b, "created").isEmpty()) b.addProperty("created", String.valueOf(Math.min(Long.parseLong(f(b, "date")), today)));
            s.bookings.add(b);
        }
    }

    /**
     * Completes a booking row (CareApi.bookingRow) for the viewer: user_id/user_name/user_image name the other party
     * for a patient's lists (the app prefixes "Dr."), type is Current/Previous, and the visit, booking mode, payment
     * and review fields.
     */
    static void forViewer(Store s, Req r, JsonObject b, JsonObject o) {
        JsonObject viewer = AccountApi.caller(s, r);
        JsonObject d = s.user(f(b, "doctor_id"));
        if (viewer != null && !Store.isDoctor(viewer) && d != null && !r.path.endsWith("getBookingDetails")) {
            o.addProperty("user_name", (f(d, "first_name") + " " + f(d, "last_name")).trim());
            o.addProperty("user_image", f(d, "user_image"));
        }
        if (d != null) o.addProperty("doctor_name", (f(d, "first_name") + " " + f(d, "last_name")).trim());
        o.addProperty("type", CareApi.isCurrent(b) ? "Current" : "Previous");
        String visit = f(b, "slot_type").isEmpty() ? (d == null ? "directvisit" : f(d, "visit_type")) : f(b, "slot_type");
        o.addProperty("visit_type", visit);
        o.addProperty("visitability", String.valueOf(visit.equalsIgnoreCase("videovisit")));
        o.addProperty("isvideo", String.valueOf(visit.equalsIgnoreCase("videovisit")));
        String mode = f(b, "booking_mode").isEmpty() ? "request" : f(b, "booking_mode");
        o.addProperty("booking_type", mode);
        o.addProperty("booking_mode", mode);
        o.addProperty("payment_id", f(b, "payment_id"));
        o.addProperty("orderstatus", f(b, "payment_id").isEmpty() ? "pending" : "paid");
        o.addProperty("cancel_status", String.valueOf(!f(b, "status").matches("(?i)cancelled|declined|completed|refunded")));
        JsonObject review = reviewOf(s, f(b, "booking_id"));
        boolean reviewable = f(b, "status").equalsIgnoreCase("completed") || (f(b, "status").equalsIgnoreCase("accepted") && !CareApi.isCurrent(b));
        o.addProperty("review_id", review != null ? f(review, "review_id") : reviewable ? "" : "0");
        o.addProperty("review", review == null ? "" : f(review, "review"));
        o.addProperty("rating", review == null ? "" : f(review, "rating"));
        o.addProperty("opd_token_no", f(b, "opd_token_no"));
        o.addProperty("isAbhaPresent", String.valueOf(o.get("abhaLinked").getAsBoolean()));
    }

    static JsonObject reviewOf(Store s, String bookingId) {
        for (JsonElement e : s.list("reviews")) {
            if (!bookingId.isEmpty() && f(e.getAsJsonObject(), "booking_id").equals(bookingId)) return e.getAsJsonObject();
        }
        return null;
    }

    // POST getMessages (Bearer): offset, limit, type=user|doctor: one conversation per booking of the caller.
    static JsonObject inbox(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        boolean doctor = Store.isDoctor(u);
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        JsonArray a = new JsonArray();
        int seen = 0;
        for (int i = s.bookings.size() - 1; i >= 0; i--) {
            JsonObject b = s.bookings.get(i);
            if (!f(b, doctor ? "doctor_id" : "user_id").equals(f(u, "id"))) continue;
            if (seen++ < offset || a.size() >= limit) continue;
            JsonObject other = s.user(f(b, doctor ? "user_id" : "doctor_id"));
            String created = f(b, "created").isEmpty() ? f(b, "date") : f(b, "created");
            String last = f(b, "last_message").isEmpty() ? "Booking requested" : f(b, "last_message");
            // The row's date (the app reads createddate) is the booking's day, shown with its slot time; read is the
            // count of unread messages (the app shows its unread mark unless it is "0").
            a.add(obj("type", "booking", "message_id", f(b, "booking_id"), "booking_id", f(b, "booking_id"),
                    "user_id", f(other, "id"), "user_image", f(other, "user_image"),
                    "user_name", other == null ? "" : (f(other, "first_name") + " " + f(other, "last_name")).trim(),
                    "createddate", f(b, "date"), "booking_date", f(b, "date"), "last_message", last,
                    "read", String.valueOf(ChatApi.unread(s, b, f(u, "id"))),
                    "list_id", "", "list_name", "", "list_image", "", "start_date", f(b, "date"), "end_date", f(b, "date"),
                    "status", f(b, "status"), "duration_type", "", "time", String.valueOf(System.currentTimeMillis() / 1000),
                    "booking_time", f(b, "time"), "chat_time", f(b, "chat_time").isEmpty() ? created : f(b, "chat_time"),
                    "chat_type", f(b, "last_chat_type").isEmpty() ? "text" : f(b, "last_chat_type")));
        }
        JsonObject o = ok(a.size() == 0 ? "No messages yet" : "Messages");
        o.add("result", a);
        return o;
    }

    // POST reviewlist (Bearer): user_id, type=doctor (reviews of that doctor) | user (reviews the caller wrote).
    static JsonObject reviewList(Store s, Req r) {
        String id = r.p("user_id");
        boolean ofDoctor = r.p("type").equalsIgnoreCase("doctor");
        JsonArray a = new JsonArray();
        for (JsonElement e : s.list("reviews")) {
            JsonObject rv = e.getAsJsonObject();
            if (!f(rv, ofDoctor ? "doctor_id" : "user_id").equals(id)) continue;
            JsonObject other = s.user(f(rv, ofDoctor ? "user_id" : "doctor_id"));
            a.add(obj("review_id", f(rv, "review_id"), "booking_id", f(rv, "booking_id"),
                    "reviewer_id", f(other, "id"), "reviewer_name", other == null ? f(rv, "username") : (f(other, "first_name") + " " + f(other, "last_name")).trim(),
                    "reviewer_image", f(other, "user_image"), "user_review", f(rv, "review"),
                    "review_date", f(rv, "date"), "review_rating", f(rv, "rating")));
        }
        JsonObject o = ok(a.size() == 0 ? "No reviews yet" : "Reviews");
        o.add("review", a);
        return o;
    }

    // POST writeReview (Bearer): review_id (edit) or doctor_id + reservation_id (a booking of the caller), review, rating.
    static JsonObject writeReview(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        String review = r.p("review").trim();
        double rating;
        try {
            rating = Double.parseDouble(r.p("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) return fail("Please give a rating from 1 to 5");
        if (review.isEmpty() || review.length() > 250) return fail("Please write a review of up to 250 characters");
        JsonObject rv = null;
        if (!r.p("review_id").isEmpty()) {
            for (JsonElement e : s.list("reviews")) if (f(e.getAsJsonObject(), "review_id").equals(r.p("review_id"))) rv = e.getAsJsonObject();
            if (rv == null || !f(rv, "user_id").equals(f(u, "id"))) return fail("No such review");
        } else {
            JsonObject b = CareApi.booking(s, r.p("reservation_id"));
            if (b == null || !f(b, "user_id").equals(f(u, "id")) || !f(b, "doctor_id").equals(r.p("doctor_id"))) return fail("No such booking");
            if (!f(b, "status").equalsIgnoreCase("completed") && !(f(b, "status").equalsIgnoreCase("accepted") && !CareApi.isCurrent(b))) {
                return fail("You can review a doctor after the consultation");
            }
            if (reviewOf(s, f(b, "booking_id")) != null) return fail("You have already reviewed this booking");
            rv = obj("review_id", s.newId(), "doctor_id", f(b, "doctor_id"), "user_id", f(u, "id"), "booking_id", f(b, "booking_id"),
                    "username", s.fullName(u));
            s.list("reviews").add(rv);
        }
        rv.addProperty("review", review);
        rv.addProperty("rating", String.valueOf(rating));
        rv.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
        rateDoctor(s, f(rv, "doctor_id"));
        return ok("Review saved");
    }

    /** Keeps a doctor's average_rating and total_review in step with the reviews. */
    static void rateDoctor(Store s, String doctorId) {
        double sum = 0;
        int n = 0;
        for (JsonElement e : s.list("reviews")) {
            if (f(e.getAsJsonObject(), "doctor_id").equals(doctorId)) {
                sum += Double.parseDouble(f(e.getAsJsonObject(), "rating"));
                n++;
            }
        }
        JsonObject d = s.user(doctorId);
        if (d == null) return;
        d.addProperty("average_rating", n == 0 ? "0" : String.valueOf(Math.round(sum / n * 10) / 10.0));
        d.addProperty("total_review", String.valueOf(n));
    }

    // POST php/readhostreview (user_id = host) | php/readreview (list_id), offset, limit: reviews of stays.
    static JsonObject listingReviews(Store s, Req r, boolean host) {
        String id = host ? r.p("user_id") : r.p("list_id");
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        List<JsonObject> rows = new ArrayList<>();
        double sum = 0;
        for (JsonElement e : s.list("listingReservations")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject l = ListingApi.listing(s, f(b, "list_id"));
            if (l == null || f(b, "review").isEmpty() || !f(l, host ? "host_id" : "list_id").equals(id)) continue;
            JsonObject guest = s.user(f(b, "guest_id"));
            sum += Double.parseDouble(f(b, "rating"));
            rows.add(obj("reviewer_name", guest == null ? "" : s.fullName(guest), "reviewer_id", f(guest, "id"),
                    "reviewer_image", f(guest, "user_image"), "user_review", f(b, "review"), "review_date", f(b, "check_out"),
                    "review_rating", f(b, "rating"), "list_id", f(l, "list_id"), "list_name", f(l, "list_name")));
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < rows.size() && page.size() < limit; i++) page.add(rows.get(i));
        JsonObject body = obj("average_rating", rows.isEmpty() ? "" : String.valueOf(Math.round(sum / rows.size() * 10) / 10.0),
                "total_review", String.valueOf(rows.size()), "review", page);
        JsonObject o = ok(rows.isEmpty() ? "No reviews yet" : "Reviews");
        if (host) o.add("result", body);
        else for (Map.Entry<String, JsonElement> kv : body.entrySet()) o.add(kv.getKey(), kv.getValue());
        return o;
    }

    /** The booking of a request, if the caller is its patient or doctor. */
    static JsonObject ownBooking(Store s, Req r, String id) {
        JsonObject u = AccountApi.caller(s, r);
        JsonObject b = CareApi.booking(s, id);
        if (u == null || b == null) return null;
        return f(b, "user_id").equals(f(u, "id")) || f(b, "doctor_id").equals(f(u, "id")) ? b : null;
    }

    // POST checkchatroom (Bearer): sender_id, chat_id = booking id. The first caller creates the room, the other joins.
    static JsonObject checkRoom(Store s, Req r) {
        JsonObject b = ownBooking(s, r, r.p("chat_id"));
        if (b == null) return fail("No such booking");
        if (!f(b, "status").equalsIgnoreCase("accepted")) return fail("The video visit opens once the doctor accepts the booking");
        String id = f(b, "booking_id");
        boolean create = !ROOMS.containsKey(id);
        if (create) ROOMS.put(id, "room" + id + "x" + s.newId());
        JsonObject o = ok(create ? "Room created" : "Join the room");
        o.addProperty("call_status", create ? "create" : "join");
        o.addProperty("room_id", ROOMS.get(id));
        return o;
    }

    // POST makeCall (Bearer): sender_id, receiver_id, room_id = booking id: rings the doctor (logged).
    static JsonObject makeCall(Store s, Req r) {
        JsonObject b = ownBooking(s, r, r.p("room_id"));
        if (b == null) return fail("No such booking");
        StubServer.log("call for booking " + f(b, "booking_id") + " from " + r.p("sender_id") + " to " + r.p("receiver_id"));
        return ok("Calling");
    }

    // GET forms/getFormTypeList?bookingId=[&opdId=] (Bearer): the form types, each with isFilled for this booking.
    static Object formTypes(Store s, Req r) {
        JsonObject b = ownBooking(s, r, r.p("bookingId"));
        if (b == null) return new StubServer.Reply(404, "application/json; charset=utf-8", "[]".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        JsonArray a = new JsonArray();
        List<String> filled = idList(b, "filled_forms");
        for (JsonElement e : s.list("formTypes")) {
            JsonObject t = e.getAsJsonObject();
            a.add(obj("id", f(t, "id"), "name", f(t, "name"), "isFilled", filled.contains(f(t, "id")) ? "1" : "0"));
        }
        return a;
    }

    // GET getStethoscopeOtp?bookingId= (Bearer): the OTP as plain text, also printed to the log.
    static Object stethoscopeOtp(Store s, Req r) {
        JsonObject b = ownBooking(s, r, r.p("bookingId"));
        if (b == null) return StubServer.Reply.text(404, "text/plain", "No such booking");
        String otp = s.otp();
        StubServer.log("stethoscope OTP for booking " + f(b, "booking_id") + ": " + otp);
        return StubServer.Reply.text(200, "text/plain", otp);
    }

    // GET getReservationBookingList?patientId= (Bearer, a doctor): the patient's bookings with that doctor.
    static JsonObject patientBookings(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonArray a = new JsonArray();
        for (int i = s.bookings.size() - 1; i >= 0; i--) {
            JsonObject b = s.bookings.get(i);
            if (!f(b, "user_id").equals(r.p("patientId")) || !f(b, "doctor_id").equals(f(u, "id"))) continue;
            JsonObject d = s.user(f(b, "doctor_id"));
            a.add(obj("bookingId", Integer.parseInt(f(b, "booking_id")), "doctorName", s.fullName(d),
                    "bookingDate", day(f(b, "date")), "userId", f(b, "user_id"), "hostId", f(b, "doctor_id"), "time", f(b, "time")));
        }
        JsonObject o = ok(a.size() == 0 ? "No bookings found" : "Bookings");
        o.add("result", a);
        return o;
    }

    /** A booking's day (epoch seconds of its GMT midnight) as the app's booking lists show it: 13-Dec-2026. */
    static String day(String date) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format.format(new java.util.Date(Long.parseLong(date) * 1000));
    }
}
