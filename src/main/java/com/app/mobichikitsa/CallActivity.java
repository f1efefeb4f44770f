/*
 * Sets up the room from the intent, adds the controls fragment on first creation and posts the
 * join request; the reply records the client id and sets joined. Two flags guard leaving: joined
 * allows at most one leave post per successful join, and leaving makes a join reply that arrives
 * after the call has ended leave at once. Ending the call, pressing back and destroying the screen
 * all go through leaveRoom, and ending the call unmutes the mic.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import app.parse.AppConstants;

/**
 * Call screen started by app.call.CallLauncher. The intent data is the room server, the
 * AppConstants.EXTRA_ROOMID extra the room, "chat_type" video or audio and "from" send/receive.
 * It joins the room with POST {server}/join/{room}, shows the state and hosts
 * CallControlsFragment, whose buttons land here; ending the call leaves the room with
 * POST {server}/leave/{room}/{client_id} and closes the screen. The media engine is a plain
 * stand-in: the mic button mutes the device microphone and the video button only switches the
 * local video state.
 */
public class CallActivity extends BaseActivity implements CallControlsFragment.CallActionListener {
    private static final String TAG = "CallActivity";

    TextView statusText, roomText;
    String roomServer, roomId, clientId, chatType, from;
    /**
     * joined is true only between a SUCCESS join reply and the leave post; leaving is set by
     * onEndCall and onDestroy and never cleared.
     */
    boolean videoEnabled, joined, leaving;
    AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_call);
        statusText = findViewById(R.id.call_status_text);
        roomText = findViewById(R.id.call_room_text);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Uri data = getIntent().getData();
        roomServer = data == null ? "" : data.toString();
        // Trailing slashes are stripped so paths append cleanly: "server//" becomes "server", and
        // the join goes to "server/join/room".
        while (roomServer.endsWith("/")) {
            roomServer = roomServer.substring(0, roomServer.length() - 1);
        }
        roomId = getIntent().getStringExtra(AppConstants.EXTRA_ROOMID);
        chatType = getIntent().getStringExtra("chat_type");
        if (chatType == null) {
            chatType = "video";
        }
        from = getIntent().getStringExtra("from");
        // A missing chat type counts as video, so video starts on; an audio chat starts with video
        // off.
        videoEnabled = chatType.equals("video");

        roomText.setText(getString(R.string.call_room_label, roomId == null ? "" : roomId));

        // Added only on first creation; on recreation the fragment manager restores the existing
        // fragment instead of adding a second one.
        if (savedInstanceState == null) {
            CallControlsFragment controls = new CallControlsFragment();
            Bundle args = new Bundle();
            args.putString("from", from == null ? "send" : from);
            args.putString("chat_type", chatType);
            // The "audio" argument carries the starting video state, which is true only for a
            // video chat.
            args.putBoolean("audio", videoEnabled);
            controls.setArguments(args);
            controls.setContext(this);
            controls.setListener(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.call_controls_container, controls)
                    .commit();
        }

        // Without a server or room the screen shows failure and never joins, so later leave calls
        // do nothing.
        if (roomServer.isEmpty() || roomId == null || roomId.isEmpty()) {
            statusText.setText(R.string.call_failed);
            return;
        }
        joinRoom();
    }

    private void joinRoom() {
        statusText.setText(R.string.call_connecting);
        StringRequest request = new StringRequest(Request.Method.POST, roomServer + "/join/" + Uri.encode(roomId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "join: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A result other than SUCCESS (in any case), or a reply that cannot be
                            // parsed, counts as a failed join and leaves joined false.
                            if (!"SUCCESS".equalsIgnoreCase(obj.optString("result"))) {
                                statusText.setText(R.string.call_failed);
                                return;
                            }
                            JSONObject params = obj.optJSONObject("params");
                            clientId = params == null ? "" : params.optString("client_id", "");
                            // is_initiator is read as a string; only "true" (in any case) shows
                            // the waiting state, and anything else shows connected.
                            boolean initiator = params != null && "true".equalsIgnoreCase(params.optString("is_initiator"));
                            joined = true;
                            // The call was ended while the join was in flight, so the room is left
                            // right away instead of showing a state.
                            if (leaving) {
                                leaveRoom();
                                return;
                            }
                            statusText.setText(initiator ? R.string.call_waiting : R.string.call_connected);
                        } catch (Exception e) {
                            statusText.setText(R.string.call_failed);
                        }
                    }
                }, error -> {
                    Log.e(TAG, "join failed: " + error);
                    statusText.setText(R.string.call_failed);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    private void leaveRoom() {
        if (!joined) {
            return;
        }
        // Cleared before posting, so onEndCall followed by onDestroy posts the leave only once.
        joined = false;
        StringRequest request = new StringRequest(Request.Method.POST,
                roomServer + "/leave/" + Uri.encode(roomId) + "/" + Uri.encode(clientId),
                response -> Log.d(TAG, "left room " + roomId), error -> Log.e(TAG, "leave failed: " + error));
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    @Override
    public boolean onMicToggled(boolean isOn) {
        if (audioManager != null) {
            // Mic on means unmuted; the passed state is returned unchanged.
            audioManager.setMicrophoneMute(!isOn);
        }
        return isOn;
    }

    @Override
    public void onEndCall() {
        leaving = true;
        if (audioManager != null) {
            // Unmuted on the way out so the device microphone is not left muted after the call.
            audioManager.setMicrophoneMute(false);
        }
        leaveRoom();
        statusText.setText(R.string.call_ended);
        finish();
    }

    @Override
    public void onVideoToggled() {
        videoEnabled = !videoEnabled;
        statusText.setText(videoEnabled ? R.string.call_video_on : R.string.call_video_off);
    }

    /** In an audio chat the video button switches video on or off; the new state is returned. */
    @Override
    public boolean isAudioEnabled() {
        // Each call flips the video state, so two calls return it to where it started.
        onVideoToggled();
        return videoEnabled;
    }

    @Override
    public void onBackPressed() {
        onEndCall();
    }

    @Override
    protected void onDestroy() {
        leaving = true;
        leaveRoom();
        // On a configuration change the mic mute is left as it is, but leaveRoom has still run.
        if (!isChangingConfigurations() && audioManager != null) {
            audioManager.setMicrophoneMute(false);
        }
        super.onDestroy();
    }
}
