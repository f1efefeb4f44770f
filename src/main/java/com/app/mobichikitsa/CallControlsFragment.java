/*
 * Shows the in-call control bar (mic, end call, video) and passes each tap to a
 * CallActionListener, while keeping the mic and video button images in step with local state.
 * onCreateView installs the app's global exception handler for the life of the view and reads the
 * "from", "audio" and "chat_type" arguments to set the overlay and the first look of the video
 * button. It then wires the click handlers, and onDestroyView puts the earlier handler back. The
 * click handlers call listener directly, so setListener must run before the first tap.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

public class CallControlsFragment extends Fragment {

    private CallActionListener listener;
    private Context context;
    private RelativeLayout controlsLayout, overlayLayout;
    private ImageView micButton, endCallButton, videoButton;
    /**
     * micOn starts true, so the first tap mutes. audioMode holds the last state drawn on the video
     * button.
     */
    private boolean micOn = true, audioMode = false;
    private Animation fadeInAnimation, fadeOutAnimation, slideAnimation;
    private String chatType;
    /**
     * previousHandler is kept so onDestroyView can restore it. ownHandler is kept so onDestroyView
     * can tell whether the current default handler is still this fragment's.
     */
    private Thread.UncaughtExceptionHandler previousHandler, ownHandler;
    Bundle arguments;

    /**
     * Undoes the hiding that onCreateView applies to received calls. overlayLayout is only
     * assigned in onCreateView, so calling this earlier fails.
     */
    public void showOverlay(){
        overlayLayout.setVisibility(View.VISIBLE);
    }

    public interface CallActionListener {
        boolean onMicToggled(boolean isOn);
        void onEndCall();
        void onVideoToggled();
        /**
         * Asked by onVideoClicked in audio chats. The answer decides which video button state is
         * drawn.
         */
        boolean isAudioEnabled();
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Takes a CallActivity but stores it as a CallActionListener, so CallActivity must implement
     * that interface.
     */
    public void setListener(CallActivity listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Capture the current default handler before replacing it, so it can be restored later.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        ownHandler = new MeetDocApplication.GlobalExceptionHandler(getActivity());
        Thread.setDefaultUncaughtExceptionHandler(ownHandler);
        View view = inflater.inflate(LayoutRes.fragment_call_controls, container, false);

        arguments = getArguments();

        controlsLayout = view.findViewById(IdRes.controls_layout);
        overlayLayout = view.findViewById(IdRes.overlay_layout);
        micButton = view.findViewById(IdRes.btn_mic);
        endCallButton = view.findViewById(IdRes.btn_end_call);
        videoButton = view.findViewById(IdRes.btn_video);

        if(arguments != null){
            // Only the exact value "receive" hides the overlay. A missing key or any other value
            // leaves the layout's default visibility.
            if(arguments.containsKey("from") && arguments.getString("from").equals("receive")){
                overlayLayout.setVisibility(View.GONE);
            }
            if(arguments.containsKey("audio")){
                audioMode = arguments.getBoolean("audio");
                // With "audio" true, the video button gets the active background and icon. With
                // false, it gets the normal ones.
                updateVideoButton(audioMode);
            }
            if(arguments.containsKey("chat_type")){
                chatType = arguments.getString("chat_type");
                // This runs after the "audio" branch, so for a "video" chat its icon and normal
                // background win even when "audio" was true.
                if(chatType.equals("video")) {
                    videoButton.setImageResource(DrawableRes.ic_video_call);
                    videoButton.setBackground(getResources().getDrawable(DrawableRes.bg_button_normal));
                }
            }
        }

        micButton.setOnClickListener(v -> onMicClicked(v));
        endCallButton.setOnClickListener(v -> onEndCallClicked(v));
        videoButton.setOnClickListener(v -> onVideoClicked(v));

        // Loaded from the context set in onAttach or setContext.
        fadeOutAnimation = AnimationUtils.loadAnimation(context, AnimIds.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(context, AnimIds.fade_in);
        slideAnimation = AnimationUtils.loadAnimation(context, AnimIds.slide);

        return view;
    }

    /**
     * Flips micOn, redraws, then reports the new value. For example, the first tap turns true into
     * false, shows ic_mic_off on the active background, and calls onMicToggled(false).
     */
    private void onMicClicked(View v){
        if (micOn) {
            micOn = false;
            micButton.setBackground(getResources().getDrawable(DrawableRes.bg_button_active));
            micButton.setImageResource(DrawableRes.ic_mic_off);
        } else {
            micOn = true;
            micButton.setBackground(getResources().getDrawable(DrawableRes.bg_button_normal));
            micButton.setImageResource(DrawableRes.ic_mic_on);
        }
        listener.onMicToggled(micOn);
    }

    private void onEndCallClicked(View v){
        listener.onEndCall();
    }

    private void onVideoClicked(View v){
        // In audio chats the button asks the listener for the current state and redraws itself. In
        // other chats it only calls onVideoToggled and leaves the button image unchanged.
        if(chatType.equals("audio")) {
            audioMode = listener.isAudioEnabled();
            updateVideoButton(audioMode);
        }else{
            listener.onVideoToggled();
        }
    }

    private void updateVideoButton(boolean isEnabled){
        if (isEnabled) {
            videoButton.setBackground(getResources().getDrawable(DrawableRes.bg_button_active));
            videoButton.setImageResource(DrawableRes.ic_video_active);
        } else {
            videoButton.setImageResource(DrawableRes.ic_video_inactive);
            videoButton.setBackground(getResources().getDrawable(DrawableRes.bg_button_normal));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Restore only when the default is still this fragment's handler, so a handler installed
        // later by another component stays in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == ownHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        ownHandler = null;
        previousHandler = null;
        super.onDestroyView();
    }
}
