package com.app.mobichikitsa;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that delays calling onDebouncedText until the user
 * has stopped typing for a specified delayMillis milliseconds,
 * and only if the text actually changed.
 */
public abstract class DebouncedTextWatcher implements TextWatcher {
    /**
     * Uses the main looper so onDebouncedText always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMillis;
    private Runnable pendingRunnable;
    /**
     * Starts empty. Text edited back to empty before any dispatch fires nothing.
     */
    private String lastText = "";

    /**
     * @param delayMillis debounce interval in milliseconds
     */
    public DebouncedTextWatcher(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // no-op
    }

    /** Override to handle debounced text */
    public abstract void onDebouncedText(String text);

    @Override
    public void beforeTextChanged(CharSequence s,
                                  int start,
                                  int count,
                                  int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s,
                              int start,
                              int before,
                              int count) {
        // Takes a snapshot now, because the Editable keeps changing.
        final String text = s.toString();

        // Cancel any pending callback
        if (pendingRunnable != null) {
            // Only the last change inside the delay fires. With 300 ms and keys 100 ms apart, one
            // call comes 300 ms after the last key.
            handler.removeCallbacks(pendingRunnable);
        }

        // Schedule a new callback that dispatches only on an actual change
        pendingRunnable = () -> dispatchIfChanged(text);
        handler.postDelayed(pendingRunnable, delayMillis);
    }

    /**
     * Compares newText to lastText and only fires
     * onDebouncedText(newText) when they differ.
     */
    private void dispatchIfChanged(String newText) {
        // Typing and then undoing back to the last dispatched text causes no call.
        if (!newText.equals(lastText)) {
            lastText = newText;
            onDebouncedText(newText);
        }
    }
}
