/*
 * Shows a confirmation screen whose image and message are chosen from the intent's type and
 * slot_type extras. For users of type "user" it returns to BookingActivity as a fresh task, either
 * after three seconds or at once when the home button is pressed. The shared Handler links the two
 * paths: the button clears the pending callback so the timed redirect doesn't open a second
 * BookingActivity. Other user types stay on this screen, and the home button does nothing for
 * them.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import util.SessionManager;

public class PaymentSuccess extends BaseActivity implements View.OnClickListener {

    TextView messageText;
    ImageView imageView;
    Button homeButton;
    Handler handler;

    // Return patients to their bookings after a short delay
    private void scheduleRedirect() {
        // The 3000 ms delay counts from onCreate. The user type is checked when the Runnable
        // fires, not when it is scheduled.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                    Intent intent = new Intent(PaymentSuccess.this, BookingActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from
                    // BookingActivity can't return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        },3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.payment_success);

        this.messageText = (TextView) findViewById(R.id.textViewMessage);
        this.imageView = (ImageView) findViewById(R.id.imageViewPaymentSuccess);
        this.homeButton = (Button) findViewById(R.id.buttonHome);

        // A Handler created with no argument binds to the calling thread's looper, here the main
        // thread, so the redirect runs on the UI thread.
        handler = new Handler();
        scheduleRedirect();
        Intent intent = getIntent();
        String notificationType = intent.getStringExtra("type");

        // For "request", a videovisit slot shows the booked image and text, and any other slot
        // shows the request-sent ones. For every other type only a videovisit slot changes the
        // screen; otherwise the layout's own image and text remain.
        if (notificationType.equalsIgnoreCase("request")) {
            String slotType = intent.getStringExtra("slot_type");
            if (slotType.equalsIgnoreCase("videovisit")) {
                imageView.setImageResource(R.drawable.appointment_booked);
                messageText.setText(getResources().getString(R.string.your_appointment_has_been_booked));
            } else {
                imageView.setImageResource(R.drawable.request_sent);
                messageText.setText(getResources().getString(R.string.your_request_has_been_sent));
            }
        } else {
            String slotType = intent.getStringExtra("slot_type");
            if (slotType.equalsIgnoreCase("videovisit")) {
                imageView.setImageResource(R.drawable.appointment_booked);
                messageText.setText(getResources().getString(R.string.your_appointment_has_been_booked));
            }
        }

        this.homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                    // A null token removes every pending callback and message on this handler,
                    // which cancels the timed redirect.
                    handler.removeCallbacksAndMessages(null);
                    Intent intent = new Intent(PaymentSuccess.this, BookingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
    }
}
