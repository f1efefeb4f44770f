// Stand-in for the app's backend: room-listing endpoints (search, detail, wishlists, trips, host inbox and listings).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers the room-listing endpoints and two Google Maps web-service paths from the Store's JSON
 * data: the lists listings, listingReservations, wishlists and listingMessages, and the
 * listingCalendar object of days the host has set. Register first gives each seeded /uploads/
 * photo URL a generated plain-colour PNG, then binds each path to its handler. Helpers shape the
 * replies: card for guests' views, booking for reservations and property for the host's editor.
 * Search and typeSearch page over the listings whose status is completed, a status that
 * createListing sets through complete(), and matches applies the search filters, using booked and
 * blocked for the dates. Geocoding and listing positions both come from places, which groups the
 * coordinates of listings and towns under "City, State, Country".
 */
final class ListingApi extends Api {
    private ListingApi() {}

    static void register(Store s) {
        // The seeded listings' photos: plain solid-colour pictures, served under /uploads/.
        for (JsonElement e : s.list("listings")) {
            for (String url : idList(e.getAsJsonObject(), "photos")) {
                if (url.contains("/uploads/")) seedPicture(s, url.substring(url.lastIndexOf('/') + 1));
            }
        }
        StubServer.route("/japi/php/search", r -> search(s, r));
        StubServer.route("/japi/php/typesearch", r -> typeSearch(s, r));
        StubServer.route("/japi/php/listdetail", r -> detail(s, r));
        StubServer.route("/japi/php/checkavailability", r -> checkAvailability(s, r));
        StubServer.route("/japi/php/getwishlists", r -> wishlists(s, r));
        StubServer.route("/japi/php/createwishlist", r -> createWishlist(s, r));
        StubServer.route("/japi/php/addandremovewishlist", r -> toggleWish(s, r));
        StubServer.route("/japi/php/contacthost", r -> contactHost(s, r));
        StubServer.route("/japi/php/gettrips", r -> reservations(s, r, true));
        StubServer.route("/japi/php/getreservation", r -> reservations(s, r, false));
        StubServer.route("/japi/writeReview", r -> writeReview(s, r));
        StubServer.route("/japi/getMessages", r -> inbox(s, r));
        StubServer.route("/japi/php/hostaccess", r -> hostAccess(s, r));
        StubServer.route("/japi/php/dashboard", r -> dashboard(s, r));
        StubServer.route("/japi/php/mylistings", r -> myListings(s, r));
        StubServer.route("/japi/php/calendar", r -> hostCalendar(s, r));
        StubServer.route("/japi/php/changereservestatus", r -> changeReserveStatus(s, r));
        StubServer.route("/japi/php/createlisting", r -> createListing(s, r));
        StubServer.route("/maps/api/place/autocomplete/json", r -> autocomplete(s, r));
        StubServer.route("/maps/api/geocode/json", r -> geocode(s, r));
    }

    /** Serves a seeded file name that has no upload yet under /uploads/ as a small PNG of one plain colour, picked by the name from a few soft tones. */
    static void seedPicture(Store s, String name) {
        int[] tones = {0x9EC5E8, 0xA8D5BA, 0xF2C894, 0xD7B8E0, 0xF0A8A8, 0xB8D0D8};
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(tones[Math.floorMod(name.hashCode(), tones.length)]));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        if (s.uploads.putIfAbsent(name, RecordsApi.png(img)) == null) s.uploadTypes.put(name, "image/png");
    }

    /** The caller: the Bearer user, else the user_id sent. */
    static String userId(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        return u != null ? f(u, "id") : r.p("user_id", "userId");
    }

    static JsonObject listing(Store s, String id) {
        for (JsonElement e : s.list("listings")) if (f(e.getAsJsonObject(), "list_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    static String nameOf(JsonArray a, String id) {
        for (JsonElement e : a) if (f(e.getAsJsonObject(), "id").equals(id)) return f(e.getAsJsonObject(), "name");
        return "";
    }

    static JsonArray prop(Store s, String key) {
        return s.data.getAsJsonObject("listingProperties").getAsJsonArray(key);
    }

    static boolean liked(Store s, String user, String listId) {
        for (JsonElement e : s.list("wishlists")) {
            JsonObject w = e.getAsJsonObject();
            if (f(w, "user_id").equals(user) && idList(w, "list_ids").contains(listId)) return true;
        }
        return false;
    }

    static List<JsonObject> reviewsOf(Store s, String listId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.list("listingReservations")) {
            JsonObject b = e.getAsJsonObject();
            if (f(b, "list_id").equals(listId) && !f(b, "rating").isEmpty()) l.add(b);
        }
        return l;
    }

    /** A listing under the names parseListings / parseListDetails read. */
    static JsonObject card(Store s, JsonObject l, String user) {
        JsonArray photos = new JsonArray();
        for (String url : idList(l, "photos")) photos.add(obj("image_url", url, "width", "1024", "height", "768"));
        JsonObject host = s.user(f(l, "host_id"));
        List<JsonObject> reviews = reviewsOf(s, f(l, "list_id"));
        double sum = 0;
        for (JsonObject b : reviews) sum += Double.parseDouble(f(b, "rating"));
        String[] at = position(s, l);
        JsonObject o = obj("list_id", f(l, "list_id"), "list_name", f(l, "list_name"), "description", f(l, "description"),
                "price", f(l, "price"), "hour_price", f(l, "hour_price"), "currency", f(l, "currency"),
                "currency_code", f(l, "currency_code"), "liked", liked(s, user, f(l, "list_id")) ? "yes" : "no",
                "host_id", f(l, "host_id"), "host_name", host == null ? "" : s.fullName(host),
                "host_image", host == null ? "" : f(host, "user_image"),
                "property_type", nameOf(prop(s, "home_type"), f(l, "home_type_id")),
                "room_type", nameOf(prop(s, "room_type"), f(l, "room_type_id")),
                "accommodates", f(l, "accommodates"), "bedrooms", f(l, "bedrooms"), "beds", f(l, "beds"),
                "bathrooms", f(l, "bathrooms"), "address", f(l, "address"), "lat", at[0], "lon", at[1],
                "duration_type", f(l, "duration_type"), "total_review", String.valueOf(reviews.size()),
                "average_rating", reviews.isEmpty() ? "0" : String.valueOf(sum / reviews.size()), "report_id", "");
        o.add("list_photos", photos);
        return o;
    }

    /** Where a listing is (lat, lon): the coordinates its host's app sent, else its town's from the stand-in's geocoding. */
    static String[] position(Store s, JsonObject l) {
        if (!f(l, "lat").isEmpty() && !f(l, "lon").isEmpty()) return new String[] {f(l, "lat"), f(l, "lon")};
        for (double[] p : located(s, f(l, "city")).values()) return new String[] {String.valueOf(p[0]), String.valueOf(p[1])};
        return new String[] {"", ""};
    }

    /** Whether a stay [in, out) (epoch seconds) meets a reservation of the listing that is not cancelled. */
    static boolean booked(Store s, String listId, long in, long out) {
        for (JsonElement e : s.list("listingReservations")) {
            JsonObject b = e.getAsJsonObject();
            if (!f(b, "list_id").equals(listId) || f(b, "status").equalsIgnoreCase("Cancelled")) continue;
            if (in < Long.parseLong(f(b, "check_out")) && Long.parseLong(f(b, "check_in")) < out) return true;
        }
        return false;
    }

    /** The days the host set in the calendar (php/changecalendarstatus): UTC day-start seconds -> {status, price, note}. */
    static JsonObject calendarDays(Store s, String listId) {
        JsonObject cal = s.data.getAsJsonObject("listingCalendar");
        return cal != null && cal.has(listId) ? cal.getAsJsonObject(listId) : new JsonObject();
    }

    /** The host's blocked and priced days as PlaceDetail reads special_dates: one day each, special_type Blocked or Available. */
    static JsonArray specialDates(Store s, JsonObject l) {
        JsonArray a = new JsonArray();
        for (java.util.Map.Entry<String, JsonElement> d : calendarDays(s, f(l, "list_id")).entrySet()) {
            JsonObject v = d.getValue().getAsJsonObject();
            boolean blocked = f(v, "status").equals("blocked");
            a.add(obj("start_date", d.getKey(), "end_date", d.getKey(), "special_type", blocked ? "Blocked" : "Available",
                    "duration_type", f(l, "duration_type"), "price", blocked ? "" : f(v, "price"), "special_extra", f(v, "note")));
        }
        return a;
    }

    /** Whether the host blocked a day of the stay [in, out) (UTC day-start seconds; a one-day stay when out <= in). */
    static boolean blocked(Store s, String listId, long in, long out) {
        for (java.util.Map.Entry<String, JsonElement> d : calendarDays(s, listId).entrySet()) {
            long day = num(d.getKey(), -1);
            if (f(d.getValue().getAsJsonObject(), "status").equals("blocked") && day >= in && day < Math.max(out, in + 1)) return true;
        }
        return false;
    }

    static long num(String v, long dflt) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Kilometres between two points (haversine). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static double coordinate(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The place search: every word of search_key in the listing's street, city, state or country, or the listing within 50 km of the lat/lon sent. */
    static boolean inPlace(JsonObject l, Req r) {
        String key = r.p("search_key").toLowerCase();
        double lat = coordinate(r.p("lat")), lon = coordinate(r.p("lon"));
        boolean near = lat != 0 && lon != 0;
        if (key.isEmpty() && !near) return true;
        if (near && !f(l, "lat").isEmpty() && !f(l, "lon").isEmpty()
                && km(lat, lon, coordinate(f(l, "lat")), coordinate(f(l, "lon"))) <= 50) return true;
        if (key.isEmpty()) return false;
        String place = (f(l, "address") + " " + f(l, "city") + " " + f(l, "state") + " " + f(l, "country")).toLowerCase();
        for (String w : key.split("[,\\s]+")) if (!w.isEmpty() && !place.contains(w)) return false;
        return true;
    }

    /** The search rules: the place (inPlace), guests and rooms at least, price range "min-max", type and amenity ids, duration, free and unblocked dates. */
    static boolean matches(Store s, JsonObject l, Req r) {
        if (!inPlace(l, r)) return false;
        String[][] atLeast = {{"accommodates", "accommodates"}, {"bedrooms", "bedrooms"}, {"beds", "beds"}, {"bathrooms", "bathrooms"}};
        for (String[] k : atLeast) if (num(f(l, k[1]), 0) < num(r.p(k[0]), 0)) return false;
        String range = r.p("price_range");
        if (range.contains("-")) {
            String[] p = range.split("-");
            long price = num(f(l, "price"), 0);
            long max = num(p[1], Long.MAX_VALUE);
            if (price < num(p[0], 0) || (max < 10000 && price > max)) return false;
        }
        if (!ids(r.p("room_type")).isEmpty() && !ids(r.p("room_type")).contains(f(l, "room_type_id"))) return false;
        if (!ids(r.p("property_type")).isEmpty() && !ids(r.p("property_type")).contains(f(l, "home_type_id"))) return false;
        if (!idList(l, "amenity_ids").containsAll(ids(r.p("amenities")))) return false;
        if (!r.p("duration_type").isEmpty() && !r.p("duration_type").equalsIgnoreCase(f(l, "duration_type"))) return false;
        long in = num(r.p("check_in"), 0), out = num(r.p("check_out"), 0);
        if (in <= 0) return true;
        return (out <= in || !booked(s, f(l, "list_id"), in, out)) && !blocked(s, f(l, "list_id"), in, out);
    }

    static List<JsonObject> listed(Store s) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.list("listings")) if (f(e.getAsJsonObject(), "status").equals("completed")) l.add(e.getAsJsonObject());
        return l;
    }

    // POST php/search: user_id, offset, limit, searchtype, search_key, lat, lon, check_in/out, filters.
    static JsonObject search(Store s, Req r) {
        String user = userId(s, r);
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject l : listed(s)) if (matches(s, l, r)) hits.add(l);
        JsonArray page = new JsonArray();
        for (int i = offset; i < hits.size() && page.size() < limit; i++) page.add(card(s, hits.get(i), user));
        JsonObject o = ok(hits.isEmpty() ? "No listings found" : "Listings");
        o.addProperty("result_count", String.valueOf(hits.size()));
        o.add("result", page);
        return o;
    }

    // POST php/typesearch: user_id, type=traverse|featured|recent, offset, limit.
    static JsonObject typeSearch(Store s, Req r) {
        String user = userId(s, r), type = r.p("type");
        List<JsonObject> all = listed(s);
        if (type.equalsIgnoreCase("recent")) java.util.Collections.reverse(all);
        if (type.equalsIgnoreCase("featured")) all.removeIf(l -> !f(l, "instant_book").equals("yes"));
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && page.size() < limit; i++) page.add(card(s, all.get(i), user));
        String key = type.equalsIgnoreCase("recent") ? "recently_added" : type.equalsIgnoreCase("featured") ? "featured_listing" : "popular_listing";
        JsonObject o = ok("Listings");
        o.addProperty("result_count", String.valueOf(all.size()));
        o.add("result", obj(key, page));
        return o;
    }

    // POST php/listdetail: user_id, list_id.
    static JsonObject detail(Store s, Req r) {
        String user = userId(s, r);
        JsonObject l = listing(s, r.p("list_id"));
        if (l == null) {
            JsonObject o = fail("This listing is no longer available");
            o.addProperty("block", "yes");
            return o;
        }
        JsonObject o = card(s, l, user);
        JsonArray amenities = new JsonArray();
        for (String id : idList(l, "amenity_ids")) amenities.add(obj("type_id", id, "type_name", nameOf(prop(s, "common_amenities"), id), "amenities_image", ""));
        o.add("amenities", amenities);
        JsonArray booked = new JsonArray();
        for (JsonElement e : s.list("listingReservations")) {
            JsonObject b = e.getAsJsonObject();
            if (!f(b, "list_id").equals(f(l, "list_id")) || f(b, "status").equalsIgnoreCase("Cancelled")) continue;
            booked.add(obj("startdate", f(b, "check_in"), "enddate", f(b, "check_out")));
        }
        o.add("booked_dates", booked);
        // A one-time listing's window: PlaceDetail reads availability [{startdate, enddate}] and start_date/end_date.
        boolean window = f(l, "availability").equalsIgnoreCase("onetime") && !f(l, "start_date").isEmpty() && !f(l, "end_date").isEmpty();
        JsonArray availability = new JsonArray();
        if (window) availability.add(obj("startdate", f(l, "start_date"), "enddate", f(l, "end_date")));
        o.add("availability", availability);
        o.add("hours_availabletime", new JsonArray());
        o.add("safety_features", new JsonArray());
        o.add("special_dates", specialDates(s, l));
        JsonArray similar = new JsonArray();
        for (JsonObject x : listed(s)) if (!x.equals(l) && f(x, "city").equals(f(l, "city")) && similar.size() < 3) similar.add(card(s, x, user));
        o.add("similar_listing", similar);
        for (String k : new String[] {"instant_book", "home_rules", "minimum_stay", "maximum_stay"}) o.addProperty(k, f(l, k));
        // PlaceDetail shows cancellation_type as the policy's title and opens cancellation_policy as its terms.
        JsonObject policy = null;
        for (JsonElement e : prop(s, "cancellation_policy")) if (f(e.getAsJsonObject(), "id").equals(f(l, "cancellation_type"))) policy = e.getAsJsonObject();
        o.addProperty("cancellation_type", policy == null ? "" : f(policy, "name"));
        o.addProperty("cancellation_policy", policy == null ? "" : f(policy, "description"));
        o.addProperty("product_url", "https://rooms.example/listing/" + f(l, "list_id"));
        o.addProperty("security_deposit", "0");
        o.addProperty("service_fee", s.s("siteFees"));
        o.addProperty("cleaning_fee", "0");
        o.addProperty("night_availabletime", "");
        o.addProperty("start_date", window ? f(l, "start_date") : "");
        o.addProperty("end_date", window ? f(l, "end_date") : "");
        o.addProperty("video_url", "");
        o.addProperty("report", "no");
        List<JsonObject> reviews = reviewsOf(s, f(l, "list_id"));
        if (!reviews.isEmpty()) {
            JsonObject b = reviews.get(reviews.size() - 1);
            JsonObject g = s.user(f(b, "guest_id"));
            o.add("review", obj("reviewer_id", f(b, "guest_id"), "reviewer_name", g == null ? "" : s.fullName(g),
                    "reviewer_image", "", "user_review", f(b, "review"), "review_date", f(b, "check_out")));
        }
        JsonObject res = ok("Listing");
        res.add("result", o);
        return res;
    }

    // POST php/checkavailability: list_id (+ check_in/check_out seconds): whether the dates are free, and whether the host may edit it.
    static JsonObject checkAvailability(Store s, Req r) {
        JsonObject l = listing(s, r.p("list_id"));
        if (l == null) return error("No such listing");
        long in = num(r.p("check_in", "start_date"), 0), out = num(r.p("check_out", "end_date"), 0);
        boolean free = in <= 0 || out <= in || !booked(s, f(l, "list_id"), in, out);
        boolean open = in <= 0 || !blocked(s, f(l, "list_id"), in, out);
        boolean anyBooking = booked(s, f(l, "list_id"), 0, Long.MAX_VALUE);
        JsonObject o = !free ? fail("Those dates are already booked") : !open ? fail("The host has blocked those dates") : ok("Available");
        o.addProperty("canedit", anyBooking ? "no" : "yes");
        return o;
    }

    static JsonObject wishRow(Store s, JsonObject w, String listId) {
        List<String> ids = idList(w, "list_ids");
        JsonObject first = ids.isEmpty() ? null : listing(s, ids.get(0));
        return obj("wish_id", f(w, "wish_id"), "wish_name", f(w, "wish_name"),
                "image", first == null ? "" : idList(first, "photos").get(0), "listing_count", String.valueOf(ids.size()),
                "already_added", ids.contains(listId) ? "true" : "false", "default", "no");
    }

    // POST php/getwishlists: user_id, list_id.
    static JsonObject wishlists(Store s, Req r) {
        String user = userId(s, r);
        JsonArray a = new JsonArray();
        for (JsonElement e : s.list("wishlists")) if (f(e.getAsJsonObject(), "user_id").equals(user)) a.add(wishRow(s, e.getAsJsonObject(), r.p("list_id")));
        JsonObject o = ok(a.size() == 0 ? "No wishlists yet" : "Wishlists");
        o.add("result", a);
        return o;
    }

    // POST php/createwishlist: user_id, wish_name, wish_id "0".
    static JsonObject createWishlist(Store s, Req r) {
        String name = r.p("wish_name");
        if (name.isEmpty()) return error("Please enter a name for the wishlist");
        JsonObject w = obj("wish_id", s.newId(), "user_id", userId(s, r), "wish_name", name);
        w.add("list_ids", new JsonArray());
        s.list("wishlists").add(w);
        JsonObject o = ok("Wishlist created");
        o.add("result", wishRow(s, w, ""));
        return o;
    }

    // POST php/addandremovewishlist: user_id, list_id, wish_id: toggles the listing in that wishlist.
    static JsonObject toggleWish(Store s, Req r) {
        String user = userId(s, r), listId = r.p("list_id");
        for (JsonElement e : s.list("wishlists")) {
            JsonObject w = e.getAsJsonObject();
            if (!f(w, "wish_id").equals(r.p("wish_id")) || !f(w, "user_id").equals(user)) continue;
            JsonArray ids = w.getAsJsonArray("list_ids");
            boolean removed = ids.remove(new com.google.gson.JsonPrimitive(listId));
            if (!removed) ids.add(listId);
            JsonObject o = ok(removed ? "Removed from " + f(w, "wish_name") : "Added to " + f(w, "wish_name"));
            o.addProperty("liked", liked(s, user, listId) ? "yes" : "no");
            return o;
        }
        return error("No such wishlist");
    }

    // POST php/contacthost: user_id, host_id, message, list_id, start_date, end_date, guest_count, duration_type, bookingtime.
    static JsonObject contactHost(Store s, Req r) {
        String message = r.p("message");
        JsonObject l = listing(s, r.p("list_id"));
        if (l == null || !f(l, "host_id").equals(r.p("host_id"))) return fail("No such listing");
        if (message.isEmpty()) return fail("Please write a message");
        JsonObject m = obj("message_id", s.newId(), "guest_id", userId(s, r), "host_id", r.p("host_id"), "list_id", f(l, "list_id"),
                "message", message, "start_date", r.p("start_date"), "end_date", r.p("end_date"),
                "guest_count", r.p("guest_count"), "createddate", String.valueOf(System.currentTimeMillis() / 1000));
        s.list("listingMessages").add(m);
        return ok("Your message has been sent to the host");
    }

    /** A reservation under the names parseBookings reads. */
    static JsonObject booking(Store s, JsonObject b) {
        JsonObject l = listing(s, f(b, "list_id"));
        JsonObject host = s.user(f(l, "host_id")), guest = s.user(f(b, "guest_id"));
        long nights = Math.max(1, (num(f(b, "check_out"), 0) - num(f(b, "check_in"), 0)) / 86400);
        long price = num(f(l, "price"), 0) * nights, fee = num(s.s("siteFees"), 0);
        boolean past = num(f(b, "check_out"), 0) < System.currentTimeMillis() / 1000;
        return obj("id", f(b, "id"), "order_id", f(b, "id"), "status", f(b, "status"), "price", String.valueOf(price),
                "security_deposit", "0", "service_fee", String.valueOf(fee), "grand_total", String.valueOf(price + fee),
                "host_id", f(l, "host_id"), "host_name", host == null ? "" : s.fullName(host), "host_image", "",
                "guest_id", f(b, "guest_id"), "guest_name", guest == null ? "" : s.fullName(guest), "guest_image", "",
                "list_id", f(l, "list_id"), "list_name", f(l, "list_name"), "list_image", idList(l, "photos").get(0),
                "check_in", f(b, "check_in"), "check_out", f(b, "check_out"), "checked_in", "", "checked_out", "",
                "guest_count", f(b, "guest_count"), "address", f(l, "address"), "enable_claim", String.valueOf(claimable(b)),
                "instant_book", f(l, "instant_book"), "already_claimed", "no", "claimed_by", "", "claim_message_id", "",
                "claim_status", "", "receiver_status", "", "involve_admin", "no", "duration_type", f(l, "duration_type"),
                "booked_time", "", "night_availabletime", "", "review", f(b, "review"), "rating", f(b, "rating"),
                "cancel_status", "", "review_status", past ? "true" : "false", "block", f(b, "block"),
                "currency", f(l, "currency"));
    }

    // POST php/gettrips (a guest's reservations) / php/getreservation (a host's): user_id, offset, limit.
    static JsonObject reservations(Store s, Req r, boolean guest) {
        String user = userId(s, r);
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("listingReservations")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject l = listing(s, f(b, "list_id"));
            if (guest ? f(b, "guest_id").equals(user) : l != null && f(l, "host_id").equals(user)) mine.add(b);
        }
        JsonArray a = new JsonArray();
        for (int i = offset; i < mine.size() && a.size() < limit; i++) {
            JsonObject row = booking(s, mine.get(i));
            // The host sees a stay whose deposit was claimed as Claimed; the guest's trip keeps its status.
            if (!guest && f(mine.get(i), "claimed").equals("yes")) row.addProperty("status", "Claimed");
            a.add(row);
        }
        JsonObject o = ok(a.size() == 0 ? "No trips yet" : "Trips");
        o.add("result", a);
        return o;
    }

    // POST writeReview: list_id + reservation_id (a stay the caller made, after check-out), review, rating 1-5.
    static JsonObject writeReview(Store s, Req r) {
        String review = r.p("review");
        double rating = num(r.p("rating").replaceAll("\\..*", ""), 0);
        if (rating < 1 || rating > 5) return error("Please give a rating from 1 to 5");
        if (review.isEmpty()) return error("Please write a review");
        for (JsonElement e : s.list("listingReservations")) {
            JsonObject b = e.getAsJsonObject();
            if (!f(b, "id").equals(r.p("reservation_id")) || !f(b, "list_id").equals(r.p("list_id"))) continue;
            if (num(f(b, "check_out"), 0) > System.currentTimeMillis() / 1000) return error("You can review a stay after check-out");
            b.addProperty("review", review);
            b.addProperty("rating", r.p("rating"));
            return ok("Thank you for your review");
        }
        return error("No such stay");
    }

    // POST getMessages: user_id, offset, limit, type=guest|host: the listing conversations of the caller.
    static JsonObject inbox(Store s, Req r) {
        String user = userId(s, r);
        boolean host = r.p("type").equalsIgnoreCase("host");
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("listingMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (f(m, host ? "host_id" : "guest_id").equals(user)) mine.add(0, m);
        }
        JsonArray a = new JsonArray();
        for (int i = offset; i < mine.size() && a.size() < limit; i++) {
            JsonObject m = mine.get(i);
            JsonObject other = s.user(f(m, host ? "guest_id" : "host_id"));
            JsonObject l = listing(s, f(m, "list_id"));
            a.add(obj("type", "message", "message_id", f(m, "message_id"), "booking_id", "", "user_id", f(other, "id"),
                    "user_image", f(other, "user_image"), "user_name", other == null ? "" : s.fullName(other),
                    "createddate", f(m, "createddate"), "booking_date", "", "last_message", f(m, "message"), "read", "no",
                    "list_id", f(l, "list_id"), "list_name", f(l, "list_name"), "list_image", idList(l, "photos").get(0),
                    "start_date", f(m, "start_date"), "end_date", f(m, "end_date"), "status", "Inquiry",
                    "duration_type", f(l, "duration_type"), "time", f(m, "createddate"), "booking_time", "",
                    "chat_time", f(m, "createddate"), "chat_type", "listing"));
        }
        JsonObject o = ok(a.size() == 0 ? "No messages yet" : "Messages");
        o.add("result", a);
        return o;
    }

    // POST php/hostaccess: user_id: a signed-in user may host.
    static JsonObject hostAccess(Store s, Req r) {
        return AccountApi.caller(s, r) != null ? ok("Host access granted") : fail("Please sign in to list your space");
    }

    // POST php/dashboard: user_id: the host's earnings, bookings and rating, and the verification state.
    static JsonObject dashboard(Store s, Req r) {
        String user = userId(s, r);
        JsonObject u = s.user(user);
        long earned = 0, count = 0;
        double sum = 0;
        int rated = 0;
        for (JsonElement e : s.list("listingReservations")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject l = listing(s, f(b, "list_id"));
            if (l == null || !f(l, "host_id").equals(user)) continue;
            count++;
            if (f(b, "status").equalsIgnoreCase("Accepted")) earned += num(f(booking(s, b), "price"), 0);
            if (!f(b, "rating").isEmpty()) {
                sum += Double.parseDouble(f(b, "rating"));
                rated++;
            }
        }
        JsonObject o = ok("Dashboard");
        o.add("result", obj("total_earning", String.valueOf(earned), "total_booking", String.valueOf(count),
                "average_rating", rated == 0 ? "0" : String.valueOf(sum / rated),
                "email_verified", u != null && !f(u, "email").isEmpty() ? "yes" : "no",
                "phone_verified", u != null && !f(u, "mobile").isEmpty() ? "yes" : "no", "paypal_id", ""));
        return o;
    }

    // POST php/mylistings: user_id, offset, limit: the caller's own listings, any status.
    static JsonObject myListings(Store s, Req r) {
        String user = userId(s, r);
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("listings")) if (f(e.getAsJsonObject(), "host_id").equals(user)) mine.add(e.getAsJsonObject());
        JsonArray a = new JsonArray();
        for (int i = offset; i < mine.size() && a.size() < limit; i++) a.add(property(s, mine.get(i)));
        JsonObject o = ok(a.size() == 0 ? "No listings yet" : "Listings");
        o.add("result", a);
        return o;
    }

    static JsonArray typed(Store s, JsonObject l, String field, String catalog) {
        JsonArray a = new JsonArray();
        for (String id : idList(l, field)) a.add(obj("type_id", id, "type_name", nameOf(prop(s, catalog), id)));
        return a;
    }

    /** A listing as the host edits it, under the names parsePropertyList / parsePropertyDetails read. */
    static JsonObject property(Store s, JsonObject l) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"list_id", "list_name", "description", "price", "hour_price", "currency_code", "security_deposit",
                "instant_book", "home_rules", "accommodates", "bedrooms", "beds", "bathrooms", "address", "lat", "lon", "minimum_stay",
                "maximum_stay", "apt_address", "city", "state", "country_id", "zipcode", "fire_extinguisher", "fire_alarm", "gas_shutoff",
                "emergency_instruction", "emergency_medical", "emergency_fire", "emergency_police", "availability", "start_date", "end_date",
                "duration_type", "night_availabletime", "hours_availabletime", "cleaning_fee", "video_url", "status"}) {
            o.addProperty(k, f(l, k));
        }
        o.addProperty("street_address", f(l, "address"));
        o.addProperty("currency_symbol", f(l, "currency"));
        o.addProperty("currency_id", f(l, "currency_id").isEmpty() ? "1" : f(l, "currency_id"));
        o.addProperty("service_fee", s.s("siteFees"));
        o.addProperty("cancellation_policy", f(l, "cancellation_type"));
        o.addProperty("cancellation_type", f(l, "cancellation_type"));
        o.addProperty("property_id", f(l, "home_type_id"));
        o.addProperty("property_name", nameOf(prop(s, "home_type"), f(l, "home_type_id")));
        o.addProperty("room_id", f(l, "room_type_id"));
        o.addProperty("room_name", nameOf(prop(s, "room_type"), f(l, "room_type_id")));
        o.addProperty("country_name", nameOf(prop(s, "country"), f(l, "country_id")));
        JsonArray photos = new JsonArray();
        for (String url : idList(l, "photos")) photos.add(obj("image_org", url, "image_name", url.substring(url.lastIndexOf('/') + 1)));
        if (photos.size() > 0) o.add("photos", photos);
        if (l.has("amenity_ids")) o.add("common_amenities", typed(s, l, "amenity_ids", "common_amenities"));
        if (l.has("additional_ids")) o.add("additional_amenities", typed(s, l, "additional_ids", "additional_amenities"));
        if (l.has("feature_ids")) o.add("safety_features", typed(s, l, "feature_ids", "safety_features"));
        if (l.has("checklist_ids")) o.add("safety_checklist", typed(s, l, "checklist_ids", "safety_checklist"));
        return o;
    }

    /** The booked ranges and the host's day settings of a listing, as JSON text of [{start_date, end_date(, availability_status, price)}]. */
    static String bookedRanges(Store s, String listId) {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.list("listingReservations")) {
            JsonObject b = e.getAsJsonObject();
            if (f(b, "list_id").equals(listId) && !f(b, "status").equalsIgnoreCase("Cancelled")) {
                a.add(obj("start_date", f(b, "check_in"), "end_date", String.valueOf(num(f(b, "check_out"), 0) - 86400)));
            }
        }
        return a.toString();
    }

    static String daySettings(Store s, String listId) {
        JsonArray a = new JsonArray();
        JsonObject cal = s.data.getAsJsonObject("listingCalendar");
        if (cal != null && cal.has(listId)) {
            for (java.util.Map.Entry<String, JsonElement> d : cal.getAsJsonObject(listId).entrySet()) {
                JsonObject v = d.getValue().getAsJsonObject();
                a.add(obj("start_date", d.getKey(), "end_date", d.getKey(), "availability_status",
                        f(v, "status").equals("blocked") ? "Blocked" : "Available", "price", f(v, "price")));
            }
        }
        return a.toString();
    }

    // POST php/calendar: user_id: the host's listings, each with its booked ranges and day settings (JSON text).
    static JsonObject hostCalendar(Store s, Req r) {
        String user = userId(s, r);
        JsonArray a = new JsonArray();
        String currency = "", code = "";
        for (JsonElement e : s.list("listings")) {
            JsonObject l = e.getAsJsonObject();
            if (!f(l, "host_id").equals(user)) continue;
            currency = f(l, "currency");
            code = f(l, "currency_code");
            a.add(obj("list_id", f(l, "list_id"), "list_name", f(l, "list_name"),
                    "list_image", idList(l, "photos").isEmpty() ? "" : idList(l, "photos").get(0), "price", f(l, "price"),
                    "listing_detail", f(l, "description"), "duration_type", f(l, "duration_type"), "availability", f(l, "availability"),
                    "booked_dates", bookedRanges(s, f(l, "list_id")), "calendar", daySettings(s, f(l, "list_id"))));
        }
        JsonObject o = ok(a.size() == 0 ? "No listings yet" : "Calendar");
        o.addProperty("currency", currency);
        o.addProperty("currency_code", code);
        o.add("result", a);
        return o;
    }

    // POST php/changereservestatus: user_id, status=claim, id: the host claims the deposit of a stay that is over.
    static JsonObject changeReserveStatus(Store s, Req r) {
        String user = userId(s, r);
        if (!r.p("status").equals("claim")) return fail("Unknown status " + r.p("status"));
        for (JsonElement e : s.list("listingReservations")) {
            JsonObject b = e.getAsJsonObject();
            if (!f(b, "id").equals(r.p("id"))) continue;
            JsonObject l = listing(s, f(b, "list_id"));
            if (l == null || !f(l, "host_id").equals(user)) return fail("This reservation is not for your listing");
            if (!claimable(b)) return fail("Only a finished stay can be claimed");
            b.addProperty("claimed", "yes");
            return ok("Your claim has been sent");
        }
        return fail("No such reservation");
    }

    /** A stay can be claimed by its host once it was accepted and is over, and only once. */
    static boolean claimable(JsonObject b) {
        return f(b, "status").equalsIgnoreCase("Accepted") && !f(b, "claimed").equals("yes") && num(f(b, "check_out"), 0) < System.currentTimeMillis() / 1000;
    }

    static final String[][] LISTING_FIELDS = {{"home_type", "home_type_id"}, {"room_type", "room_type_id"}, {"accomodates", "accommodates"},
        {"city", "city"}, {"state", "state"}, {"bedrooms", "bedrooms"}, {"beds", "beds"}, {"bathrooms", "bathrooms"}, {"list_name", "list_name"},
        {"list_des", "description"}, {"country_id", "country_id"}, {"street_address", "address"}, {"apt_address", "apt_address"},
        {"zipcode", "zipcode"}, {"fire_extinguisher", "fire_extinguisher"}, {"fire_alarm", "fire_alarm"}, {"gas_shutoff", "gas_shutoff"},
        {"emergency_exit", "emergency_instruction"}, {"emergency_medical", "emergency_medical"}, {"emergency_fire", "emergency_fire"},
        {"emergency_police", "emergency_police"}, {"price", "price"}, {"security_deposit", "security_deposit"}, {"instant_book", "instant_book"},
        {"home_rules", "home_rules"}, {"available_booking", "availability"}, {"start_date", "start_date"}, {"end_date", "end_date"},
        {"minimum_stay", "minimum_stay"}, {"maximum_stay", "maximum_stay"}, {"latitude", "lat"}, {"longitude", "lon"},
        {"currency_id", "currency_id"}, {"duration_type", "duration_type"}, {"hour_price", "hour_price"},
        {"hours_availabletime", "hours_availabletime"}, {"night_availabletime", "night_availabletime"},
        {"cancellation_type", "cancellation_type"}, {"cancellation_policy", "cancellation_type"}, {"video_url", "video_url"},
        {"cleaning_fee", "cleaning_fee"}};
    static final String[][] LISTING_LISTS = {{"common_amenities", "amenity_ids"}, {"additional_amenities", "additional_ids"},
        {"special_features", "feature_ids"}, {"safety_checklist", "checklist_ids"}};

    /** The steps a listing needs before guests can find it: title, description, price, address, photos, amenities, availability, booking type, cancellation. */
    static boolean complete(JsonObject l) {
        for (String k : new String[] {"list_name", "description", "address", "availability", "instant_book", "cancellation_type"}) if (f(l, k).isEmpty()) return false;
        boolean hourly = f(l, "duration_type").equals("perhour");
        return !f(l, hourly ? "hour_price" : "price").isEmpty() && !idList(l, "photos").isEmpty() && !idList(l, "amenity_ids").isEmpty();
    }

    // POST php/createlisting: user_id, list_id (none: a new listing of the caller) and any of the listing's fields.
    static JsonObject createListing(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonObject l = listing(s, r.p("list_id"));
        if (l == null) {
            if (!r.p("list_id").isEmpty()) return fail("No such listing");
            if (r.p("room_type").isEmpty() || r.p("home_type").isEmpty() || r.p("city").isEmpty()) return fail("Please choose the room type, property type and location");
            // The least capacity, until the host sends another.
            l = obj("list_id", s.newId(), "host_id", f(u, "id"), "list_name", "", "description", "", "price", "", "hour_price", "",
                    "currency", "\u20b9", "currency_code", "INR", "currency_id", "1", "duration_type", "pernight", "status", "incomplete",
                    "accommodates", "1", "bedrooms", "1", "beds", "1", "bathrooms", "1");
            l.add("photos", new JsonArray());
            s.list("listings").add(l);
        } else if (!f(l, "host_id").equals(f(u, "id"))) {
            return fail("This listing is not yours");
        }
        for (String[] k : LISTING_FIELDS) if (r.params.containsKey(k[0])) l.addProperty(k[1], r.p(k[0]));
        if (r.params.containsKey("country_id")) l.addProperty("country", nameOf(prop(s, "country"), r.p("country_id")));
        for (String[] k : LISTING_LISTS) if (r.params.containsKey(k[0])) l.add(k[1], strings(ids(r.p(k[0]))));
        if (r.params.containsKey("photo")) {
            JsonArray urls = new JsonArray();
            for (JsonElement e : com.google.gson.JsonParser.parseString(r.p("photo").isEmpty() ? "[]" : r.p("photo")).getAsJsonArray()) {
                String name = e.getAsString();
                urls.add(name.contains("/") ? name : Store.uploadUrl(r, name));
            }
            l.add("photos", urls);
        }
        l.addProperty("status", complete(l) ? "completed" : "incomplete");
        JsonObject o = ok("Listing saved");
        o.add("result", property(s, l));
        return o;
    }

    /** getAdminListingProperties: the listing choices and limits, in "result" beside the language list. */
    static JsonObject properties(Store s, JsonObject o) {
        JsonObject p = s.data.getAsJsonObject("listingProperties");
        JsonObject result = p.getAsJsonObject("max").deepCopy();
        for (String k : p.keySet()) if (!k.equals("max")) result.add(k, p.get(k));
        result.add("languages", s.list("languages"));
        o.add("result", result);
        return o;
    }

    /** The places the listings are in, "City, State, Country", each at the mean position of its listings, then the other towns the stand-in knows. */
    static java.util.Map<String, double[]> places(Store s) {
        java.util.Map<String, double[]> m = new java.util.LinkedHashMap<>();
        java.util.List<JsonElement> known = new java.util.ArrayList<>();
        s.list("listings").forEach(known::add);
        s.list("towns").forEach(known::add);
        for (JsonElement e : known) {
            JsonObject l = e.getAsJsonObject();
            if (f(l, "lat").isEmpty() || f(l, "country").isEmpty()) continue;
            double[] p = m.computeIfAbsent(f(l, "city") + ", " + f(l, "state") + ", " + f(l, "country"), k -> new double[3]);
            p[0] += Double.parseDouble(f(l, "lat"));
            p[1] += Double.parseDouble(f(l, "lon"));
            p[2]++;
        }
        return m;
    }

    // GET maps/api/place/autocomplete/json?input=: the places whose name contains the input.
    static JsonObject autocomplete(Store s, Req r) {
        String input = r.p("input").toLowerCase().trim();
        JsonArray a = new JsonArray();
        // Each prediction carries only description and a place_id made from "place-" and the
        // name's hash, unlike Google's Places Autocomplete, whose predictions also hold fields
        // such as structured_formatting, terms and types and whose place ids are opaque tokens.
        for (String place : places(s).keySet()) if (!input.isEmpty() && place.toLowerCase().contains(input)) a.add(obj("description", place, "place_id", "place-" + place.hashCode()));
        // No key parameter is read, so a request without an API key still gets OK or ZERO_RESULTS
        // here, unlike Google, which answers REQUEST_DENIED.
        JsonObject o = obj("status", a.size() == 0 ? "ZERO_RESULTS" : "OK");
        o.add("predictions", a);
        return o;
    }

    /** A country's ISO code, from the currencies' country names ("" if unknown). */
    static String countryCode(Store s, String country) {
        for (JsonElement e : s.list("currencies")) {
            if (f(e.getAsJsonObject(), "country_name").equalsIgnoreCase(country)) return f(e.getAsJsonObject(), "country_code");
        }
        return "";
    }

    static JsonObject component(String longName, String shortName, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        return obj("long_name", longName, "short_name", shortName, "types", types);
    }

    /** The known places ("City, State, Country") of a town, each at its position (lat, lon). */
    static java.util.Map<String, double[]> located(Store s, String town) {
        String city = town.trim().toLowerCase();
        java.util.Map<String, double[]> m = new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<String, double[]> e : places(s).entrySet()) {
            double[] p = e.getValue();
            if (!city.isEmpty() && e.getKey().toLowerCase().startsWith(city + ",")) m.put(e.getKey(), new double[] {p[0] / p[2], p[1] / p[2]});
        }
        return m;
    }

    // GET maps/api/geocode/json?address=: the place whose name starts with the address's first part, with its
    // address_components (locality, administrative_area_level_1, country with its ISO code) as Google answers them.
    static JsonObject geocode(Store s, Req r) {
        JsonArray a = new JsonArray();
        // Only the text before the first comma is looked up, as a case-insensitive prefix of a
        // known "City," name, and no API key is checked; Google geocodes the whole address and
        // answers REQUEST_DENIED without a valid key.
        for (java.util.Map.Entry<String, double[]> e : located(s, r.p("address").split(",")[0]).entrySet()) {
            double[] p = e.getValue();
            // The geometry holds only location, while Google's geocoding results also give
            // location_type and viewport.
            JsonObject loc = new JsonObject();
            loc.addProperty("lat", p[0]);
            loc.addProperty("lng", p[1]);
            String[] parts = e.getKey().split(", ");
            JsonArray components = new JsonArray();
            // The locality and state get the same long_name and short_name, whereas Google may
            // give an abbreviated short_name.
            components.add(component(parts[0], parts[0], "locality"));
            components.add(component(parts[1], parts[1], "administrative_area_level_1"));
            // The country's short_name comes from the currencies list and is "" when no currency
            // names that country, whereas Google gives the two-letter country code.
            components.add(component(parts[2], countryCode(s, parts[2]), "country"));
            JsonObject res = obj("formatted_address", e.getKey(), "address_components", components,
                    "geometry", obj("location", loc), "place_id", "place-" + e.getKey().hashCode());
            res.add("types", strings(java.util.List.of("locality", "political")));
            a.add(res);
        }
        JsonObject o = obj("status", a.size() == 0 ? "ZERO_RESULTS" : "OK");
        o.add("results", a);
        return o;
    }
}
