/*
 * Fills one confirmation screen from intent extras and answers the Pay button with a notice.
 * onCreate reads the from extra and passes the bundle to one of two methods. showNewBooking builds
 * the listing name, dates, guest count and a computed total. showReservation shows the order id,
 * the payment map's total and the status text. Both write the same five text views, and
 * onPayClicked resets the status to unpaid whichever path ran.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import app.parse.AppConstants;

/**
 * Payment step of a room booking. From PlaceDetail it shows the listing, the dates (MM/dd/yyyy),
 * guests, nights or hour slot and the amount; from the trips and host calendar screens it shows
 * the reservation's order id and status. The app has no payment gateway, so "Pay" always answers
 * that the payment was not made and the booking stays unpaid.
 */
public class ProceedToPay extends BaseActivity {
    ImageView backButton;
    TextView titleText, listingText, datesText, guestsText, totalText, statusText;
    Button payButton;
    String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_proceed_to_pay);
        backButton = findViewById(R.id.pay_back_button);
        titleText = findViewById(R.id.pay_title_text);
        listingText = findViewById(R.id.pay_listing_text);
        datesText = findViewById(R.id.pay_dates_text);
        guestsText = findViewById(R.id.pay_guests_text);
        totalText = findViewById(R.id.pay_total_text);
        statusText = findViewById(R.id.pay_status_text);
        payButton = findViewById(R.id.pay_button);

        // The back arrow is turned 180 degrees under an Arabic locale so it points right-to-left.
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);
        backButton.setOnClickListener(v -> finish());
        titleText.setText(R.string.pay_title);

        // A missing extras bundle becomes an empty one, so every getString below falls back to its
        // default.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        from = extras.getString("from", "");
        if ("PlaceDetail".equals(from)) {
            showNewBooking(extras);
        } else {
            showReservation(extras);
        }
        payButton.setOnClickListener(v -> onPayClicked());
    }

    private void showNewBooking(Bundle extras) {
        // An absent listing map is replaced by an empty one, leaving the name and currency blank
        // and the total empty.
        HashMap listing = (HashMap) extras.getSerializable(AppConstants.EXTRA_DATA);
        if (listing == null) {
            listing = new HashMap();
        }
        String durationType = extras.getString("duration_type", "");
        String currency = valueOf(listing.get("currency"));
        listingText.setText(valueOf(listing.get("list_name")));
        String start = extras.getString("start_date", "");
        String end = extras.getString("end_date", "");
        // Hourly bookings show the start date with the time slot; others show the start and end
        // dates.
        if ("perhour".equalsIgnoreCase(durationType)) {
            datesText.setText(start + "  " + extras.getString("booking_timing", ""));
        } else {
            datesText.setText(start + " - " + end);
        }
        guestsText.setText(getString(R.string.pay_guests, extras.getString("guest_count", "1")));

        int nights = extras.getInt("total_days", 0);
        double price = parse(valueOf(listing.get("price")));
        if (price > 0) {
            // An hourly price is charged once; otherwise it is multiplied by at least one night.
            // Example: a price of 50 over 3 nights gives 150, and 0 nights still gives 50.
            int units = "perhour".equalsIgnoreCase(durationType) ? 1 : Math.max(1, nights);
            // Locale.ENGLISH keeps a dot as the decimal separator, so a currency of USD and a
            // total of 150 print as "USD 150.00".
            totalText.setText(String.format(Locale.ENGLISH, "%s %.2f", currency, price * units));
        } else {
            totalText.setText("");
        }
        statusText.setText(R.string.pay_status_unpaid);
    }

    private void showReservation(Bundle extras) {
        listingText.setText(getString(R.string.pay_order_id, extras.getString("order_id", "")));
        datesText.setText("");
        guestsText.setText("");
        // A booking's payment map (BookingDetails) carries its amount.
        HashMap payment = (HashMap) extras.getSerializable(AppConstants.EXTRA_DATA);
        // A missing payment map leaves the total blank rather than showing an empty currency and
        // amount.
        totalText.setText(payment == null ? "" : valueOf(payment.get("currency")) + " " + valueOf(payment.get("grand_total")));
        String status = extras.getString("status", "");
        statusText.setText(status.isEmpty() ? getString(R.string.pay_status_unpaid) : status);
    }

    /** No gateway: the booking is never marked paid. */
    private void onPayClicked() {
        MeetDocApplication.disableViewTemporarily(payButton);
        statusText.setText(R.string.pay_status_unpaid);
        new AlertDialog.Builder(this)
                .setTitle(R.string.pay_title)
                .setMessage(R.string.pay_unavailable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static String valueOf(Object o) {
        // Null becomes an empty string, so parse and setText never get null.
        return o == null ? "" : String.valueOf(o);
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            // Blank or non-numeric prices count as 0, which leaves the total empty in
            // showNewBooking.
            return 0;
        }
    }
}
