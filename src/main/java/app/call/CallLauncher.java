/*
 * Reads call settings from the app's default SharedPreferences and packs them, with the caller's
 * room, sender, chat type and chat id, into an Intent that starts CallActivity. Each setting's key
 * and fallback come from string resources, so a missing preference yields the resource default.
 * Numeric settings that fail to parse fall back to a default or to 0 and log an error.
 * createCallIntent checks a fixed server URL through checkUrl before building anything. If
 * checkUrl rejects it, a dialog is shown on the stored Context and the method returns null.
 */
package app.call;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;

import com.app.mobichikitsa.CallActivity;
import com.app.mobichikitsa.R;

import app.parse.AppConstants;

public final class CallLauncher {
    /**
     * Log tag for the error messages written when a stored setting fails to parse.
     */
    private static final String TAG = "a";
    // Permissions needed for a video call.
    public static final String[] VIDEO_CALL_PERMISSIONS = new String[]{"android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO", "android.permission.INTERNET", "android.permission.WAKE_LOCK"};
    // Permissions needed for an audio-only call.
    public static final String[] AUDIO_CALL_PERMISSIONS = new String[]{"android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET", "android.permission.WAKE_LOCK"};

    /**
     * Default SharedPreferences of the given context; every setting read in this class comes from
     * this one store.
     */
    private SharedPreferences prefs;
    /**
     * Used to resolve string resources and as the owner of the invalid-URL AlertDialog, so it must
     * be a Context able to show an AppCompat dialog, such as an Activity with an AppCompat theme.
     */
    private Context context;

    /**
     * Preference keys resolved once in the constructor; createCallIntent reads resolution, fps and
     * the four bitrate settings through these, while other settings resolve their keys on each
     * call inside the helper methods.
     */
    private String videoCodecKey;
    private String audioCodecKey;
    private String videoBitrateKey;
    private String videoBitrateTypeKey;
    private String fpsKey;
    private String audioBitrateKey;
    private String audioBitrateTypeKey;
    private String resolutionKey;
    private String roomKey;

    public CallLauncher(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.resolutionKey = context.getString(R.string.pref_resolution_key);
        this.fpsKey = context.getString(R.string.pref_fps_key);
        this.videoBitrateTypeKey = context.getString(R.string.pref_maxvideobitrate_type_key);
        this.videoBitrateKey = context.getString(R.string.pref_maxvideobitrate_key);
        this.audioBitrateTypeKey = context.getString(R.string.pref_startaudiobitrate_type_key);
        this.audioBitrateKey = context.getString(R.string.pref_startaudiobitrate_key);
        this.videoCodecKey = context.getString(R.string.video_codec_key);
        this.audioCodecKey = context.getString(R.string.audio_codec_key);
        this.roomKey = context.getString(R.string.pref_room_key);
        this.context = context;
    }

    /**
     * Throws whether or not JVM assertions are enabled, unlike the assert statement.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     * Formats the current thread as @[name=<name>, id=<id>].
     */
    public static String describeThread() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    /**
     * A missing key falls back to the resource default, which parses as true only if it equals
     * "true" ignoring case; any other text gives false.
     */
    private boolean getBooleanSetting(int keyResId, String debugName, int defaultResId) {
        boolean defaultValue = Boolean.parseBoolean(this.context.getString(defaultResId));
        String key = this.context.getString(keyResId);
        return this.prefs.getBoolean(key, defaultValue);
    }

    /**
     * Int settings are stored as strings. The resource default is parsed with no guard, so a
     * non-numeric default throws, while a stored value that fails to parse logs and yields the
     * default: stored "abc" with default "5" returns 5.
     */
    private int getIntSetting(int keyResId, String debugName, int defaultResId) {
        String defaultValueString = this.context.getString(defaultResId);
        int defaultValue = Integer.parseInt(defaultValueString);
        String key = this.context.getString(keyResId);
        String valueString = this.prefs.getString(key, defaultValueString);
        try {
            return Integer.parseInt(valueString);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Wrong setting for: " + key + ":" + valueString);
            return defaultValue;
        }
    }

    /**
     * Returns the stored string, or the resource default when the key is absent.
     */
    private String getStringSetting(int keyResId, String debugName, int defaultResId, boolean extra) {
        String defaultValue = this.context.getString(defaultResId);
        String key = this.context.getString(keyResId);
        return this.prefs.getString(key, defaultValue);
    }

    private boolean checkUrl(String url) {
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
            return true;
        }
        // The dialog does not block, so false is returned at once; setCancelable(false) stops back
        // press and outside touch from closing it, leaving only the Ok button, which cancels it.
        new AlertDialog.Builder(this.context)
                .setTitle(this.context.getText(R.string.invalid_url_title))
                .setMessage(this.context.getString(R.string.invalid_url_text, url))
                .setCancelable(false)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
        return false;
    }

    /**
     * Returns null when checkUrl rejects the URL, so callers must check the result. chat must be
     * non-null because chat.equals is called on it, and only the exact string "video" marks a
     * video call.
     */
    public Intent createCallIntent(String roomName, String f_from, String chat, String chatId) {
        boolean loopback = chat.equals("video");
        boolean screenCapture = getBooleanSetting(R.string.pref_screencapture_key, "org.appspot.apprtc.SCREENCAPTURE", R.string.pref_screencapture_default);
        boolean useCamera2 = getBooleanSetting(R.string.pref_camera2_key, "org.appspot.apprtc.CAMERA2", R.string.pref_camera2_default);
        boolean captureToTexture = getBooleanSetting(R.string.pref_capturetotexture_key, "org.appspot.apprtc.CAPTURETOTEXTURE", R.string.pref_capturetotexture_default);

        // Codec names are passed on as stored, with no check against any list of known codecs.
        String videoCodec = getStringSetting(R.string.pref_videocodec_key, "org.appspot.apprtc.VIDEOCODEC", R.string.pref_videocodec_default, false);
        String audioCodec = getStringSetting(R.string.pref_audiocodec_key, "org.appspot.apprtc.AUDIOCODEC", R.string.pref_audiocodec_default, false);
        boolean hwCodec = getBooleanSetting(R.string.pref_hwcodec_key, "org.appspot.apprtc.HWCODEC", R.string.pref_hwcodec_default);
        boolean flexfec = getBooleanSetting(R.string.pref_flexfec_key, "org.appspot.apprtc.FLEXFEC", R.string.pref_flexfec_default);
        boolean noAudioProcessing = getBooleanSetting(R.string.pref_noaudioprocessing_key, "org.appspot.apprtc.NOAUDIOPROCESSING", R.string.pref_noaudioprocessing_default);
        boolean aecDump = getBooleanSetting(R.string.pref_aecdump_key, "org.appspot.apprtc.AECDUMP", R.string.pref_aecdump_default);
        boolean saveInputAudioToFile = getBooleanSetting(R.string.pref_enable_save_input_audio_to_file_key, "org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", R.string.pref_enable_save_input_audio_to_file_default);
        boolean useOpenSLES = getBooleanSetting(R.string.pref_opensles_key, "org.appspot.apprtc.OPENSLES", R.string.pref_opensles_default);
        boolean disableBuiltInAEC = getBooleanSetting(R.string.pref_disable_built_in_aec_key, "org.appspot.apprtc.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default);
        boolean disableBuiltInAGC = getBooleanSetting(R.string.pref_disable_built_in_agc_key, "org.appspot.apprtc.DISABLE_BUILT_IN_AGC", R.string.pref_disable_built_in_agc_default);
        boolean disableBuiltInNS = getBooleanSetting(R.string.pref_disable_built_in_ns_key, "org.appspot.apprtc.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default);
        boolean disableWebRtcAGCAndHPF = getBooleanSetting(R.string.pref_disable_webrtc_agc_and_hpf_key, "org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", R.string.pref_disable_webrtc_agc_and_hpf_default);

        // Splitting on runs of spaces and x turns "1280 x 720" or "1280x720" into ["1280", "720"],
        // giving 1280 by 720; any other part count or a non-number leaves both at 0.
        String resolution = this.prefs.getString(this.resolutionKey, this.context.getString(R.string.pref_resolution_default));
        String[] dimensions = resolution.split("[ x]+");
        int videoWidth = 0;
        int videoHeight = 0;
        if (dimensions.length == 2) {
            try {
                videoWidth = Integer.parseInt(dimensions[0]);
                videoHeight = Integer.parseInt(dimensions[1]);
            } catch (NumberFormatException e) {
                videoWidth = 0;
                videoHeight = 0;
                Log.e(TAG, "Wrong video resolution setting: " + resolution);
            }
        }
        // Only the first number of a two-part value is used: "30 fps" splits into ["30", "fps"]
        // and gives 30, while a value with one part or more than two leaves 0.
        String fps = this.prefs.getString(this.fpsKey, this.context.getString(R.string.pref_fps_default));
        String[] fpsValues = fps.split("[ x]+");
        int cameraFps = 0;
        if (fpsValues.length == 2) {
            try {
                cameraFps = Integer.parseInt(fpsValues[0]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Wrong camera fps setting: " + fps);
            }
        }
        boolean enableCaptureFormatChange = getBooleanSetting(R.string.pref_enable_capturequalityslider_key, "org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", R.string.pref_enable_capturequalityslider_default);

        String bitrateTypeDefault = this.context.getString(R.string.pref_maxvideobitrate_type_default);
        String bitrateType = prefs.getString(videoBitrateTypeKey, bitrateTypeDefault);
        int videoStartBitrate = 0;
        // The default bitrate type leaves the start bitrate at 0; only another type reads the
        // numeric setting, and a value that does not parse as an int leaves 0.
        if (!bitrateType.equals(bitrateTypeDefault)) {
            String bitrateValue = this.prefs.getString(videoBitrateKey, this.context.getString(R.string.pref_maxvideobitrate_default));
            try {
                videoStartBitrate = Integer.parseInt(bitrateValue);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Wrong video bitrate setting: " + bitrateValue);
            }
        }
        String audioBitrateTypeDefault = context.getString(R.string.pref_startaudiobitrate_type_default);
        String audioBitrateType = this.prefs.getString(this.audioBitrateTypeKey, audioBitrateTypeDefault);
        int audioStartBitrate = 0;
        // Same rule as the video bitrate: only a non-default audio bitrate type reads the numeric
        // value, otherwise 0 is sent.
        if (!audioBitrateType.equals(audioBitrateTypeDefault)) {
            String bitrateValue = this.prefs.getString(this.audioBitrateKey, this.context.getString(R.string.pref_startaudiobitrate_default));
            try {
                audioStartBitrate = Integer.parseInt(bitrateValue);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Wrong audio bitrate setting: " + bitrateValue);
            }
        }
        boolean displayHud = getBooleanSetting(R.string.pref_displayhud_key, "org.appspot.apprtc.DISPLAY_HUD", R.string.pref_displayhud_default);
        boolean enableTracing = getBooleanSetting(R.string.pref_tracing_key, "org.appspot.apprtc.TRACING", R.string.pref_tracing_default);

        boolean enableRtcEventLog = getBooleanSetting(R.string.pref_enable_rtceventlog_key, "org.appspot.apprtc.ENABLE_RTCEVENTLOG", R.string.pref_enable_rtceventlog_default);
        boolean dataChannelEnabled = getBooleanSetting(R.string.pref_enable_datachannel_key, "org.appspot.apprtc.DATA_CHANNEL_ENABLED", R.string.pref_enable_datachannel_default);
        boolean ordered = getBooleanSetting(R.string.pref_ordered_key, "org.appspot.apprtc.ORDERED", R.string.pref_ordered_default);
        boolean negotiated = getBooleanSetting(R.string.pref_negotiated_key, "org.appspot.apprtc.NEGOTIATED", R.string.pref_negotiated_default);

        // Read on every call, but put into the Intent only when the data channel is enabled.
        int maxRetrMs = getIntSetting(R.string.pref_max_retransmit_time_ms_key, "org.appspot.apprtc.MAX_RETRANSMITS_MS", R.string.pref_max_retransmit_time_ms_default);
        int maxRetr = getIntSetting(R.string.pref_max_retransmits_key, "org.appspot.apprtc.MAX_RETRANSMITS", R.string.pref_max_retransmits_default);
        int id = getIntSetting(R.string.pref_data_id_key, "org.appspot.apprtc.ID", R.string.pref_data_id_default);
        String protocol = getStringSetting(R.string.pref_data_protocol_key, "org.appspot.apprtc.PROTOCOL", R.string.pref_data_protocol_default, false);
        String url = "http://203.0.113.10:8080";
        if (checkUrl(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(this.context, CallActivity.class);
            intent.setData(uri);
            // CLEAR_TOP removes activities stacked above an existing CallActivity in the task, so
            // that instance is reused rather than stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The video-call flag carries the loopback value, true only for chat type "video".
            intent.putExtra("org.appspot.apprtc.VIDEO_CALL", loopback);
            intent.putExtra("org.appspot.apprtc.SCREENCAPTURE", screenCapture);
            intent.putExtra("org.appspot.apprtc.CAMERA2", useCamera2);
            // A 0 width, height or fps here means the stored value was missing its expected shape
            // or did not parse.
            intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
            intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
            intent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
            intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", enableCaptureFormatChange);
            intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoStartBitrate);
            intent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
            intent.putExtra("org.appspot.apprtc.HWCODEC", hwCodec);
            intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", captureToTexture);
            intent.putExtra("org.appspot.apprtc.FLEXFEC", flexfec);
            intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
            intent.putExtra("org.appspot.apprtc.AECDUMP", aecDump);
            intent.putExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", saveInputAudioToFile);
            intent.putExtra("org.appspot.apprtc.OPENSLES", useOpenSLES);
            intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
            intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
            intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", disableBuiltInNS);
            intent.putExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);
            intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioStartBitrate);
            intent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
            intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
            intent.putExtra("org.appspot.apprtc.TRACING", enableTracing);
            intent.putExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", enableRtcEventLog);
            intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", dataChannelEnabled);
            // Caller-supplied identifiers are passed through unchanged alongside the settings.
            intent.putExtra(AppConstants.EXTRA_ROOMID, roomName);
            intent.putExtra("from", f_from);
            intent.putExtra("chat_type", chat);
            intent.putExtra("chat_id", chatId);
            // When the data channel is disabled these tuning extras are absent from the Intent
            // rather than set to defaults.
            if (dataChannelEnabled) {
                intent.putExtra("org.appspot.apprtc.ORDERED", ordered);
                intent.putExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", maxRetrMs);
                intent.putExtra("org.appspot.apprtc.MAX_RETRANSMITS", maxRetr);
                intent.putExtra("org.appspot.apprtc.PROTOCOL", protocol);
                intent.putExtra("org.appspot.apprtc.NEGOTIATED", negotiated);
                intent.putExtra("org.appspot.apprtc.ID", id);
            }
            return intent;
        }
        return null;
    }
}
