package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import stubs.server.ChatRelay;
import stubs.server.StubServer;

/**
 * Chat and video call: one side through the app's screens, the other as a second device would be, a plain
 * socket.io client on the chat relay plus HTTP calls to the stand-in. Booking 9002: Asha Verma (101) with Dr. Meera
 * Iyer (202), an accepted video visit whose chat (chat id = booking id) has 12 seeded messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    static final String[] PATIENT = BookingJobsTest.PATIENT;
    static final String[] MEERA = BookingJobsTest.MEERA;
    Socket device;
    final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
        ChatRelay.start();
    }

    @After
    public void tearDown() {
        if (device != null) device.disconnect();
        Socket app = ((MeetDocApplication) RuntimeEnvironment.getApplication()).getSocket();
        app.off();
        app.disconnect();
    }

    // ---- helpers ----

    /** The other party's phone: a socket.io client in the chat's room, noting what it hears as "event:json". */
    void otherDevice(String chatId) throws Exception {
        IO.Options o = new IO.Options();
        o.forceNew = true;
        device = IO.socket("https://api.example:" + ChatRelay.port(), o);
        boolean[] joined = {false};
        device.on(Socket.EVENT_CONNECT, a -> {
            try {
                device.emit("join", new JSONObject().put("joinId", chatId));
                joined[0] = true;
            } catch (Exception e) {
                heard.add("error:" + e);
            }
        });
        device.on("message", a -> heard.add("message:" + a[0]));
        device.on("messageTyping", a -> heard.add("messageTyping:" + a[0]));
        device.connect();
        AppDriver.waitUntil(() -> joined[0]);
        Thread.sleep(200); // the relay handles the join before anything else from the room
    }

    boolean heard(String event, String sender, String message) {
        for (String h : heard) {
            if (h.startsWith(event + ":") && h.contains("\"sender\":\"" + sender + "\"") && h.contains("\"message\":\"" + message + "\"")) {
                return true;
            }
        }
        return false;
    }

    /** Emits as the other device: {chat_id, receiver, sender, message, room_id}. */
    void emit(String event, String chatId, String from, String to, String message) throws Exception {
        device.emit(event, new JSONObject().put("chat_id", chatId).put("receiver", to).put("sender", from)
                .put("message", message).put("chat_type", "text").put("room_id", chatId));
    }

    static String call(String url, String jwt, String... kv) throws Exception {
        return BookingJobsTest.call(url, jwt, kv);
    }

    static String post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + path).openConnection();
        c.setRequestMethod("POST");
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    static String lastShown(ConversationActivity chat) {
        return (String) ((HashMap) chat.messages.get(chat.messages.size() - 1)).get("message");
    }

    /** The chat of the inbox row showing `last` (its last message), from the messages tab. */
    static ConversationActivity chatFromInbox(String[] who, int tab, String last) throws Exception {
        Activity home = BookingJobsTest.startAs(who);
        AppDriver.tab(home, R.id.bottom_navigation, tab);
        AppDriver.tap(home, last);
        ConversationActivity chat = (ConversationActivity) AppDriver.next(home);
        AppDriver.waitUntil(() -> chat.initialLoaded && chat.messages.size() >= 10);
        return chat;
    }

    @Test
    public void theChatLanguageIsChosenFromTheChatHeader() throws Exception {
        ConversationActivity chat = chatFromInbox(PATIENT, R.id.navigation_messages, "Thank you, doctor.");
        AppDriver.tap(chat, R.id.header_image);
        Activity languages = AppDriver.next(chat);
        AppDriver.waitFor(languages, "Marathi");
        AppDriver.tap(languages, "Tamil");
        assertTrue(languages.isFinishing());
        assertEquals("ta", languages.getSharedPreferences("MeetDocPref", 0).getString("chat_language", ""));
        assertEquals("ta", ConversationActivity.lastActivityResult);
        shadowOf(chat).receiveResult(languages.getIntent(), shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
    }


    static void menu(ConversationActivity chat, int item) {
        AppDriver.tap(chat, R.id.menu_button);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu m = popup.getMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(m.findItem(item));
        AppDriver.idle();
    }

    // ---- job 1: the chat, both ways ----

    @Test
    public void patientAndDoctorChatLive() throws Exception {
        otherDevice("9002"); // Dr. Meera's phone
        ConversationActivity chat = chatFromInbox(PATIENT, R.id.navigation_messages, "Thank you, doctor.");
        assertEquals("Thank you, doctor.", lastShown(chat));
        assertTrue(AppDriver.text(chat).contains("Dr. Meera Iyer"));

        // Typing goes to the doctor live, then the message: live over the relay, stored over HTTP.
        EditText input = chat.findViewById(R.id.message_input);
        AppDriver.shown(input);
        input.setText("Peak flow 320 this morning.");
        AppDriver.waitUntil(() -> heard("messageTyping", "101", "type"));
        AppDriver.tap(chat, R.id.send_button);
        AppDriver.waitUntil(() -> heard("message", "101", "Peak flow 320 this morning."));
        AppDriver.waitUntil(() -> "Peak flow 320 this morning.".equals(lastShown(chat)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // 500 ms after the last key
        AppDriver.waitUntil(() -> heard("messageTyping", "101", "untype"));

        // The doctor types and answers: the patient sees the typing state and the answer at once.
        emit("messageTyping", "9002", "202", "101", "type");
        TextView subtitle = chat.findViewById(R.id.subtitle_text);
        AppDriver.waitUntil(() -> subtitle.getText().toString().equals("typing…"));
        String jwt = BookingJobsTest.jwt(MEERA);
        call("/japi/sendconversation", jwt, "user_id", "202", "id", "9002", "message", "Good, that is in range.",
                "receiver", "101", "room_id", "9002", "chat_type", "text");
        emit("message", "9002", "202", "101", "Good, that is in range.");
        emit("messageTyping", "9002", "202", "101", "untype");
        AppDriver.waitUntil(() -> "Good, that is in range.".equals(lastShown(chat)));
        AppDriver.waitUntil(() -> subtitle.getText().length() == 0);

        // Both are stored, newest first, and the patient's inbox shows the last one.
        JSONObject thread = new JSONObject(call("/japi/getconversation", jwt, "user_id", "202", "id", "9002", "limit", "10", "offset", "0"));
        assertEquals("Good, that is in range.", thread.getJSONArray("result").getJSONObject(0).getString("message"));
        assertEquals("101", thread.getJSONArray("result").getJSONObject(1).getString("user_id"));
        AppDriver.tap(chat, R.id.back_button);
        assertTrue(chat.isFinishing());
        Activity home = BookingJobsTest.startAs(PATIENT);
        AppDriver.tab(home, R.id.bottom_navigation, R.id.navigation_messages);
        AppDriver.waitFor(home, "Good, that is in range.");
    }

    // ---- job 2: the video visit, from the doctor's chat ----

    @Test
    public void doctorStartsAVideoCallFromTheChat() throws Exception {
        ConversationActivity chat = chatFromInbox(MEERA, R.id.nav_messages, "Thank you, doctor.");
        menu(chat, R.id.action_booking_details);
        Activity details = AppDriver.next(chat);
        AppDriver.waitUntil(() -> "Video Visit".equals(details.findViewById(R.id.primary_button).getTag()));
        AppDriver.tap(details, R.id.primary_button);
        CallActivity call = (CallActivity) AppDriver.next(details);
        AppDriver.waitUntil(() -> AppDriver.text(call).contains("Waiting for the other participant"));
        String room = call.roomId;
        assertEquals("9002", call.getIntent().getStringExtra("chat_id"));

        // The patient's phone joins the same room and finds the doctor there.
        JSONObject check = new JSONObject(call("/japi/checkchatroom", BookingJobsTest.jwt(PATIENT), "sender_id", "101", "chat_id", "9002"));
        assertEquals("join", check.getString("call_status"));
        assertEquals(room, check.getString("room_id"));
        JSONObject joined = new JSONObject(post("/join/" + room)).getJSONObject("params");
        assertEquals("false", joined.getString("is_initiator"));
        assertEquals("[\"" + call.clientId + "\",\"" + joined.getString("client_id") + "\"]", joined.getJSONArray("members").toString());

        // Mic and video toggles, then end call: the doctor leaves the room and is back on the booking.
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        AppDriver.tap(call, R.id.btn_mic);
        assertTrue(audio.isMicrophoneMute());
        AppDriver.tap(call, R.id.btn_video);
        assertTrue(AppDriver.text(call).contains("Video off"));
        AppDriver.tap(call, R.id.btn_end_call);
        assertTrue(call.isFinishing());
        assertFalse(audio.isMicrophoneMute());
        AppDriver.waitUntil(() -> {
            try {
                return new JSONObject(post("/join/" + room)).getJSONObject("params").getJSONArray("members").length() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(details.isFinishing());
    }

    // ---- rules ----

    @Test
    public void blockingStopsTheChatForBothSidesUntilLifted() throws Exception {
        ConversationActivity chat = chatFromInbox(PATIENT, R.id.navigation_messages, "Thank you, doctor.");
        menu(chat, R.id.action_block);
        AppDriver.waitUntil(() -> chat.findViewById(R.id.blocked_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.accept_layout).getVisibility());
        String doctor = BookingJobsTest.jwt(MEERA);
        JSONObject send = new JSONObject(call("/japi/sendconversation", doctor, "user_id", "202", "id", "9002", "message", "Hello?"));
        assertEquals("This chat is blocked", send.getString("message"));
        // Only the side that blocked can lift it; its menu then offers Unblock.
        assertEquals("false", new JSONObject(call("/japi/block", doctor, "chat_id", "9002")).getString("status"));
        AppDriver.tap(chat, R.id.menu_button);
        assertEquals("Unblock", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_block).getTitle().toString());
        menu(chat, R.id.action_block);
        AppDriver.waitUntil(() -> chat.findViewById(R.id.accept_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.blocked_layout).getVisibility());
        assertEquals("true", new JSONObject(call("/japi/sendconversation", doctor, "user_id", "202", "id", "9002", "message", "Hello?")).getString("status"));
    }

    @Test
    public void olderPagesLoadAtTheTopAndOnlyOwnLiveMessagesShow() throws Exception {
        otherDevice("9002");
        ConversationActivity chat = chatFromInbox(PATIENT, R.id.navigation_messages, "Thank you, doctor.");
        // Reaching the top asks for the next page of 10 and puts it above (a short list shows its top at once).
        if (chat.messages.size() == 10) chat.onScroll(chat.messageList, 0, 5, 12);
        AppDriver.waitUntil(() -> chat.messages.size() == 12 && !chat.isLoading);
        assertEquals("Appointment created", ((HashMap) chat.messages.get(0)).get("message"));
        assertEquals("Thank you, doctor.", lastShown(chat));
        // An empty page ends the paging: the top asks no more.
        chat.onScroll(chat.messageList, 0, 5, 14);
        AppDriver.waitUntil(() -> chat.isLoading && chat.initialLoaded);
        chat.onScroll(chat.messageList, 0, 5, 14);
        assertEquals(2, chat.pageIndex);
        assertEquals(12, chat.messages.size());
        // A live message for someone else in the room is not shown; one for this patient is.
        emit("message", "9002", "202", "102", "For another patient");
        emit("message", "9002", "202", "101", "For Asha");
        AppDriver.waitUntil(() -> "For Asha".equals(lastShown(chat)));
        assertEquals(13, chat.messages.size());
        // An empty message is not sent.
        AppDriver.tap(chat, R.id.send_button);
        assertEquals(chat.getString(R.string.enter_message), ((EditText) chat.findViewById(R.id.message_input)).getError().toString());
        assertFalse(heard.toString().contains("\"message\":\"\""));
    }
}
