// Stand-in for the app's backend: the booking chats (one thread per booking, chat id = booking id: history, sending,
// block/unblock) and the video-call room server (AppRTC-style join/leave) that CallActivity reaches at the
// documentation address its data URI names (routed here by stubs.net).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatApi extends Api {
    /** room id -> client ids in the order they joined (at most two: the patient and the doctor). */
    private static final Map<String, List<String>> ROOMS = new LinkedHashMap<>();
    /** "bookingId/userId" -> when that user last opened the thread (Unix seconds). */
    private static final Map<String, Long> OPENED = new java.util.concurrent.ConcurrentHashMap<>();

    private ChatApi() {}

    static void register(Store s) {
        synchronized (ROOMS) {
            ROOMS.clear();
        }
        OPENED.clear();
        seed(s);
        StubServer.route("/japi/getconversation", r -> conversation(s, r));
        StubServer.route("/japi/sendconversation", r -> send(s, r));
        StubServer.route("/japi/block", r -> block(s, r));
        StubServer.route("/join/*", r -> join(s, r));
        StubServer.route("/leave/*", r -> leave(r));
    }

    /** Seeded messages carry "ago" (seconds before now); they get their date (Unix seconds) here. */
    static void seed(Store s) {
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : s.list("chatMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("ago")) m.addProperty("date", String.valueOf(now - m.remove("ago").getAsLong()));
            if (f(m, "msg_id").isEmpty()) m.addProperty("msg_id", s.newId());
        }
        for (JsonElement e : s.list("chatMessages")) {
            JsonObject b = CareApi.booking(s, f(e.getAsJsonObject(), "chat_id"));
            if (b != null) lastMessage(b, e.getAsJsonObject());
        }
    }

    /** The inbox (BookingApi.inbox) shows a thread's last message, its type and time. */
    static void lastMessage(JsonObject b, JsonObject m) {
        b.addProperty("last_message", f(m, "message"));
        b.addProperty("last_chat_type", f(m, "chat_type"));
        b.addProperty("chat_time", f(m, "date"));
    }

    /**
     * The messages of a booking's thread the user has not read: the other party's, sent after the user last opened
     * the thread or last wrote in it.
     */
    static int unread(Store s, JsonObject b, String userId) {
        String id = f(b, "booking_id");
        long read = OPENED.getOrDefault(id + "/" + userId, 0L);
        for (JsonElement e : s.list("chatMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (f(m, "chat_id").equals(id) && f(m, "user_id").equals(userId)) read = Math.max(read, Long.parseLong(f(m, "date")));
        }
        int n = 0;
        for (JsonElement e : s.list("chatMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (f(m, "chat_id").equals(id) && !f(m, "user_id").equals(userId) && Long.parseLong(f(m, "date")) > read) n++;
        }
        return n;
    }

    /** The unread messages of all the user's threads (the dashboard's message_count). */
    static int unread(Store s, JsonObject u) {
        int n = 0;
        for (JsonObject b : s.bookings) {
            if (f(b, "user_id").equals(f(u, "id")) || f(b, "doctor_id").equals(f(u, "id"))) n += unread(s, b, f(u, "id"));
        }
        return n;
    }

    /** The booking of the chat, if the caller is its patient or doctor. */
    static JsonObject thread(Store s, Req r, String chatId) {
        return BookingApi.ownBooking(s, r, chatId);
    }

    static String blockId(JsonObject b) {
        return f(b, "block_id").isEmpty() ? "0" : f(b, "block_id");
    }

    static JsonObject row(Store s, JsonObject m, long now) {
        JsonObject u = s.user(f(m, "user_id"));
        return obj("chat_id", f(m, "msg_id"), "user_id", f(m, "user_id"), "user_image", f(u, "user_image"),
                "user_name", u == null ? "" : s.fullName(u), "date", f(m, "date"), "message", f(m, "message"),
                "time", String.valueOf(now), "chat_type", f(m, "chat_type").isEmpty() ? "text" : f(m, "chat_type"),
                "audio_duration", f(m, "audio_duration"));
    }

    // POST getconversation (Bearer): user_id, id = chat id, limit, offset. The thread's header and one page, newest first.
    static JsonObject conversation(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonObject b = thread(s, r, r.p("id"));
        if (b == null) return fail("No such conversation");
        boolean doctor = f(b, "doctor_id").equals(f(u, "id"));
        JsonObject other = s.user(f(b, doctor ? "user_id" : "doctor_id"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("chatMessages")) {
            if (f(e.getAsJsonObject(), "chat_id").equals(f(b, "booking_id"))) all.add(e.getAsJsonObject());
        }
        // Newest first; within one second, the later stored first.
        all.sort((x, y) -> Long.parseLong(f(x, "date")) != Long.parseLong(f(y, "date"))
                ? Long.compare(Long.parseLong(f(y, "date")), Long.parseLong(f(x, "date")))
                : Long.compare(Long.parseLong(f(y, "msg_id")), Long.parseLong(f(x, "msg_id"))));
        int offset = r.intP(0, "offset"), limit = r.intP(10, "limit");
        long now = System.currentTimeMillis() / 1000;
        // Opening the thread (its newest page) reads it.
        if (offset <= 0) OPENED.put(f(b, "booking_id") + "/" + f(u, "id"), now);
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, offset); i < all.size() && page.size() < limit; i++) page.add(row(s, all.get(i), now));
        JsonObject o = ok(page.size() == 0 ? "No more messages" : "Messages");
        o.addProperty("user_id", f(other, "id"));
        o.addProperty("list_id", f(b, "booking_id"));
        o.addProperty("block_id", blockId(b));
        o.addProperty("hidechat", "false");
        o.addProperty("type", "booking");
        o.addProperty("order_id", f(b, "booking_id"));
        o.addProperty("user_name", other == null ? "" : s.fullName(other));
        o.addProperty("order_status", f(b, "status"));
        o.add("result", page);
        return o;
    }

    // POST sendconversation (Bearer): user_id, id = chat id, message, receiver, room_id, chat_type. Stores the message.
    static JsonObject send(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonObject b = thread(s, r, r.p("id"));
        if (b == null) return fail("No such conversation");
        if (!blockId(b).equals("0")) return fail("This chat is blocked");
        String text = r.p("message");
        if (text.isEmpty()) return fail("Please enter a message");
        if (text.length() > 500) return fail("A message has at most 500 characters");
        JsonObject m = obj("msg_id", s.newId(), "chat_id", f(b, "booking_id"), "user_id", f(u, "id"), "message", text,
                "chat_type", r.p("chat_type").isEmpty() ? "text" : r.p("chat_type"), "audio_duration", r.p("audio_duration"),
                "date", String.valueOf(System.currentTimeMillis() / 1000));
        s.list("chatMessages").add(m);
        lastMessage(b, m);
        JsonObject o = ok("Message sent");
        o.add("result", row(s, m, System.currentTimeMillis() / 1000));
        return o;
    }

    // POST block (Bearer): chat_id. Blocks the chat for both sides, or lifts the caller's own block.
    static JsonObject block(Store s, Req r) {
        JsonObject u = AccountApi.caller(s, r);
        if (u == null) return error("Your session has expired. Please log in again");
        JsonObject b = thread(s, r, r.p("chat_id"));
        if (b == null) return fail("No such conversation");
        String by = blockId(b);
        if (by.equals("0")) {
            b.addProperty("block_id", f(u, "id"));
            return ok("Blocked");
        }
        if (!by.equals(f(u, "id"))) return fail("The other party has blocked this chat");
        b.addProperty("block_id", "0");
        return ok("Unblocked");
    }

    /** The room named in /join/{room} or /leave/{room}/{client}. */
    private static String[] parts(Req r) {
        String[] p = r.path.split("/");
        return new String[] {p.length > 2 ? p[2] : "", p.length > 3 ? p[3] : ""};
    }

    // POST /join/{room}: a client id; the first member is the initiator, the second sees the first; a third is refused.
    static JsonObject join(Store s, Req r) {
        String room = parts(r)[0];
        JsonObject o = new JsonObject();
        if (room.isEmpty()) {
            o.addProperty("result", "ERROR");
            return o;
        }
        synchronized (ROOMS) {
            List<String> members = ROOMS.computeIfAbsent(room, k -> new ArrayList<>());
            if (members.size() >= 2) {
                o.addProperty("result", "FULL");
                return o;
            }
            String client = s.newId();
            members.add(client);
            StubServer.log("room " + room + ": " + members);
            o.addProperty("result", "SUCCESS");
            o.add("params", obj("room_id", room, "client_id", client, "is_initiator", String.valueOf(members.size() == 1),
                    "members", strings(members)));
        }
        return o;
    }

    // POST /leave/{room}/{client}
    static JsonObject leave(Req r) {
        String[] p = parts(r);
        JsonObject o = new JsonObject();
        synchronized (ROOMS) {
            List<String> members = ROOMS.get(p[0]);
            boolean left = members != null && members.remove(p[1]);
            if (members != null && members.isEmpty()) ROOMS.remove(p[0]);
            o.addProperty("result", left ? "SUCCESS" : "UNKNOWN_CLIENT");
        }
        return o;
    }
}
