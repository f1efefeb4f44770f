/*
 * Runs the second step of adding or editing a rental listing. It shows a checklist screen whose
 * rows open sub-screens for photos, title, summary, price, address, amenities, safety, booking
 * type, availability and cancellation, and ticks show which parts are filled. The listing itself
 * lives outside the activity: in the static addListingMap for a new listing (status "add"), or in
 * the MyListingsFragment.listings entry at position for an existing one ("incomplete" or
 * "completed"). On creation it fetches the shared option lists (countries, currencies, amenities,
 * safety items, cancellation policies) into static lists unless they are already cached, then
 * ticks rows from the stored listing. Submitting, or leaving with every required field filled,
 * flattens the listing into form fields in submitList and posts them through createListing; the
 * reply either opens a success dialog leading to PlaceDetail or closes the screen.
 */
package com.app.mobichikitsa;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSpaceStepTwo extends BaseActivity {

    /**
     * The checklist ticks are static, so each onCreate points them at the views of the newest
     * instance of this screen.
     */
    public static CheckBox photosCheck, nameCheck, descriptionCheck, priceCheck, addressCheck;
    public static CheckBox amenitiesCheck, safetyCheck, cancellationCheck, instantBookCheck, availabilityCheck;
    public static TextView imageCountText;
    ImageView backButton, placeholderImage, photoImage;
    TextView headerText, actionText, extraText, submitButton, helpText;
    RelativeLayout photosLayout, titleLayout, summaryLayout;
    RelativeLayout currencyLayout, addressLayout;
    RelativeLayout amenitiesLayout, extraLayout, cancellationLayout, availabilityLayout;
    RelativeLayout spareLayout;
    Intent listingIntent;
    /**
     * Option lists are static, so they outlive this activity and are shared by every instance;
     * loadAdminProperties clears and refills them, and they are handed to edit screens as intent
     * extras.
     */
    public static ArrayList countryList = new ArrayList();
    /**
     * Read in onResume: when true it is reset to false and the photo preview is rebuilt from the
     * current listing's photos.
     */
    static boolean needsRefresh = false;
    /**
     * One of "add", "incomplete" or "completed", read from the launching intent; it picks which
     * map holds the listing.
     */
    String status = "";
    /**
     * Index into MyListingsFragment.listings; set only for "incomplete" or "completed", otherwise
     * it stays 0 but is still passed to sub-screens.
     */
    int position;
    /**
     * Draft of a new listing in "add" mode; onCreate replaces it with the intent's "data" extra.
     */
    public static HashMap addListingMap = new HashMap();
    public static ArrayList currencyList = new ArrayList();
    public static ArrayList commonAmenitiesList = new ArrayList();
    public static ArrayList additionalAmenitiesList = new ArrayList();
    public static ArrayList safetyFeaturesList = new ArrayList();
    public static ArrayList safetyChecklistList = new ArrayList();
    public static ArrayList cancellationList = new ArrayList();
    LinearLayout contentLayout;
    public static String logTag = "ListSpaceStepTwo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// Thread.setDefaultUncaughtExceptionHandler is process-wide, so this handler, bound to this
// activity, takes uncaught exceptions from every thread.
Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(R.layout.activity_list_step_two);

        MeetDocApplication.showLoadingDialog(this);

        backButton = findViewById(R.id.back_button);
        headerText = findViewById(R.id.header_text);
        actionText = findViewById(R.id.action_text);

        photosCheck = findViewById(R.id.photos_check);
        nameCheck = findViewById(R.id.name_check);
        descriptionCheck = findViewById(R.id.description_check);
        priceCheck = findViewById(R.id.price_check);
        addressCheck = findViewById(R.id.address_check);

        photosLayout = findViewById(R.id.photos_layout);
        titleLayout = findViewById(R.id.title_layout);
        summaryLayout = findViewById(R.id.summary_layout);
        currencyLayout = findViewById(R.id.currency_layout);
        addressLayout = findViewById(R.id.address_layout);

        imageCountText = findViewById(R.id.image_count_text);
        extraText = findViewById(R.id.extra_text);
        contentLayout = findViewById(R.id.content_layout);
        placeholderImage = findViewById(R.id.placeholder_image);
        photoImage = findViewById(R.id.photo_image);

        submitButton = findViewById(R.id.submit_button);

        amenitiesCheck = findViewById(R.id.amenities_check);
        safetyCheck = findViewById(R.id.safety_check);
        cancellationCheck = findViewById(R.id.cancellation_check);
        instantBookCheck = findViewById(R.id.instant_book_check);
        availabilityCheck = findViewById(R.id.availability_check);

        amenitiesLayout = findViewById(R.id.amenities_layout);
        extraLayout = findViewById(R.id.extra_layout);
        cancellationLayout = findViewById(R.id.cancellation_layout);
        availabilityLayout = findViewById(R.id.availability_layout);
        spareLayout = findViewById(R.id.spare_layout);

        helpText = findViewById(R.id.help_text);
        // Mend: listingIntent was never created, so the title/summary/currency/address rows threw; they open the edit screen.
        listingIntent = new Intent(this, ListingEditActivity.class);

        // The back arrow is turned 180 degrees when isArabicLocale returns true, so it points the
        // other way for right-to-left text.
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180f : 0f);

        headerText.setText(getString(R.string.add_listing));
        actionText.setText(getString(R.string.save_exit));
        backButton.setVisibility(View.VISIBLE);
        actionText.setVisibility(View.VISIBLE);

        // The click listeners read status and position when they run, not when they are
        // registered, so assigning both later in onCreate still reaches them.
        backButton.setOnClickListener(view -> {

            MeetDocApplication.disableViewTemporarily(backButton);
            HashMap map = new HashMap();
            // The listing comes from the shared list in edit modes or from the draft in add mode;
            // in any other case the map stays empty and the screen just closes.
            if (MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
                map.putAll((Map) MyListingsFragment.listings.get(position));
            } else if (addListingMap.size() > 0 && status.equalsIgnoreCase("add")) {
                map.putAll(addListingMap);
            }

            // Any blank required field, or an image_count of "0", closes the screen without
            // saving. Unlike onBackPressed, this check does not look at the fire and emergency
            // fields.
            if (map.isEmpty() || ((String) map.get("list_id")).equals("") || (((String) map.get("list_name")).equals("")) ||
                    (((String) map.get("description")).equals("")) || ((String) map.get("price")).equals("") ||
                    (((String) map.get("street_address")).equals("")) || ((String) map.get("image_count")).equals("0") ||
                    (((String) map.get("common_amenities")).equals("")) || ((String) map.get("additional_amenities")).equals("") ||
                    (((String) map.get("safety_features")).equals("")) || ((String) map.get("safety_checklist")).equals("") ||
                    ((String) map.get("availability")).equals("") ||
                    (((String) map.get("minimum_stay")).equals("")) || ((String) map.get("maximum_stay")).equals("") ||
                    (((String) map.get("instant_book")).equals("")) || ((String) map.get("cancellation_type")).equals("")) {
                finish();
            } else {
                // Same rule as onBackPressed: save when not in host mode or when editing an
                // existing listing; a new listing in host mode closes without saving.
                if (!AppConstants.hostMode || MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
                    submitList(map);
                } else {
                    finish();
                }
            }
        });

        photosLayout.setOnClickListener(view -> onPhotosClick(view));
        titleLayout.setOnClickListener(view -> onTitleClick(view));
        summaryLayout.setOnClickListener(view -> onSummaryClick(view));
        currencyLayout.setOnClickListener(view -> onCurrencyClick(view));
        addressLayout.setOnClickListener(view -> onAddressClick(view));
        submitButton.setOnClickListener(view -> onSubmitClick(view));

        amenitiesLayout.setOnClickListener(view -> onAmenitiesClick(view));
        cancellationLayout.setOnClickListener(view -> onCancellationClick(view));
        availabilityLayout.setOnClickListener(view -> onAvailabilityClick(view));
        // The home-safety row (its safety tick) opens HomeSafety; the booking-type row (its instant-book tick) opens tab 1 of ListSpaceMoreDetails.
        extraLayout.setOnClickListener(view -> startActivity(new Intent(this, HomeSafety.class).putExtra("status", status).putExtra("position", position)));
        spareLayout.setOnClickListener(view -> startActivity(new Intent(this, ListSpaceMoreDetails.class).putExtra("status", status).putExtra("position", position).putExtra("tabPosition", 1)));

        helpText.setOnClickListener(view -> onHelpClick(view));

        // getExtras must be present with a "status" string; the position and data extras are read
        // only for the matching statuses.
        status = (String) getIntent().getExtras().get("status");
        if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")) {
            // The position extra is boxed as an Integer and unboxed by this cast.
            position = (int) getIntent().getExtras().get("position");
        } else if (status.equalsIgnoreCase("add")) {
            addListingMap = (HashMap) getIntent().getExtras().get("data");
        }

        // Runs after status, position and addListingMap are set, because checkListingState and
        // fillCheckboxes read them.
        checkListingState();

    }

    private void onPhotosClick(View view) {

        MeetDocApplication.disableViewTemporarily(photosLayout);
        Intent listPic = new Intent(ListSpaceStepTwo.this, ListAddPhotos.class);
        // When the photo count label still shows the "none" string, the photo screen is opened in
        // "add" mode whatever the listing's status is.
        listPic.putExtra("status", imageCountText.getText().toString().equals(getString(R.string.none)) ? "add" : status);
        listPic.putExtra("position", position);
        startActivity(listPic);

    }

    /**
     * Title, summary, currency and address share the same listingIntent and overwrite its extras
     * on each click, so a "data" or "durationType" extra left by an earlier row stays on the
     * intent.
     */
    private void onTitleClick(View view) {

        MeetDocApplication.disableViewTemporarily(titleLayout);
        listingIntent.putExtra("from", "listing");
        listingIntent.putExtra("type", "title");
        listingIntent.putExtra("status", status);
        listingIntent.putExtra("position", position);
        startActivity(listingIntent);

    }

    private void onSummaryClick(View view) {

        MeetDocApplication.disableViewTemporarily(summaryLayout);
        listingIntent.putExtra("from", "listing");
        listingIntent.putExtra("type", "summary");
        listingIntent.putExtra("status", status);
        listingIntent.putExtra("position", position);
        startActivity(listingIntent);

    }

    private void onCurrencyClick(View view) {

        MeetDocApplication.disableViewTemporarily(currencyLayout);
        listingIntent.putExtra("from", "listing");
        listingIntent.putExtra("type", "currency");
        // "both" is sent as the duration type so the edit screen can handle nightly and hourly
        // prices.
        listingIntent.putExtra("durationType", "both");
        listingIntent.putExtra("data", currencyList);
        listingIntent.putExtra("status", status);
        listingIntent.putExtra("position", position);
        startActivity(listingIntent);

    }

    private void onAddressClick(View view) {

        MeetDocApplication.disableViewTemporarily(addressLayout);
        listingIntent.putExtra("from", "listing");
        listingIntent.putExtra("type", "address");
        listingIntent.putExtra("data", countryList);
        listingIntent.putExtra("status", status);
        listingIntent.putExtra("position", position);
        startActivity(listingIntent);

    }

    private void onSubmitClick(View view) {

        MeetDocApplication.disableViewTemporarily(submitButton);
        HashMap map = new HashMap();
        // Same source selection as the back button: the edited listing or the add-mode draft.
        if (MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
            map.putAll((Map) MyListingsFragment.listings.get(position));
        } else if (addListingMap.size() > 0 && status.equalsIgnoreCase("add")) {
            map.putAll(addListingMap);
        }
        // Warn about the first missing detail; the submission below runs either way
        if (((String) map.get("list_id")).equals("") || (((String) map.get("list_name")).equals("")) ||
                (((String) map.get("description")).equals("")) || ((String) map.get("street_address")).equals("")) {
            MeetDocApplication.showToast(ListSpaceStepTwo.this, getString(R.string.please_fill_all_details));
        } else if (((String) map.get("price")).equals("") && (((String) map.get("duration_type")).equals("pernight") || ((String) map.get("duration_type")).equals("perday")) ||
                ((String) map.get("hour_price")).equals("") && (((String) map.get("duration_type")).equals("perhour") || ((String) map.get("duration_type")).equals("perday"))) {
            MeetDocApplication.showToast(ListSpaceStepTwo.this, getString(R.string.please_enter_price));
        } else if (((String) map.get("image_count")).equals("0")) {
            MeetDocApplication.showToast(ListSpaceStepTwo.this, getString(R.string.upload_list_photos));
        } else if (((String) map.get("common_amenities")).equals("") || ((String) map.get("additional_amenities")).equals("") ||
                ((String) map.get("safety_features")).equals("") || ((String) map.get("safety_checklist")).equals("")) {
            MeetDocApplication.showToast(ListSpaceStepTwo.this, getString(R.string.please_enter_amenity_details));
        } else if (((String) map.get("availability")).equals("")) {
            MeetDocApplication.showToast(ListSpaceStepTwo.this, getString(R.string.enter_listing_availability));
        } else if (((String) map.get("instant_book")).equals("")) {
            MeetDocApplication.showToast(ListSpaceStepTwo.this, getString(R.string.select_booking_type));
        } else if (((String) map.get("cancellation_type")).equals("")) {
            MeetDocApplication.showToast(ListSpaceStepTwo.this, getString(R.string.set_cancellation_policy));
        }

        // A host-mode new listing is not posted from here: with a non-empty draft it goes straight
        // to the success dialog, otherwise a message asks the user to choose a host state.
        if (AppConstants.hostMode && !(MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")))) {
            if (addListingMap.size() > 0 && status.equalsIgnoreCase("add")) {
                showSuccessDialog();
            } else {
                MeetDocApplication.showToast(ListSpaceStepTwo.this, getString(R.string.choose_host_state));
            }
        } else {
            // The submit button stays disabled until createListing's reply or failure enables it
            // again, which blocks double posting.
            submitButton.setEnabled(false);
            submitList(map);
        }

    }

    private void onAmenitiesClick(View view) {

        MeetDocApplication.disableViewTemporarily(amenitiesLayout);
        Intent amenities = new Intent(ListSpaceStepTwo.this, SelectAmenities.class);
        amenities.putExtra("status", status);
        amenities.putExtra("position", position);
        startActivity(amenities);

    }

    private void onCancellationClick(View view) {

        MeetDocApplication.disableViewTemporarily(cancellationLayout);
        Intent edit = new Intent(ListSpaceStepTwo.this, ListSpaceMoreDetails.class);
        edit.putExtra("status", status);
        edit.putExtra("position", position);
        // Tab 0 of ListSpaceMoreDetails is the cancellation policy, tab 1 the booking type and tab 2 the availability.
        edit.putExtra("tabPosition", 0);
        edit.putExtra("cancellationAry", cancellationList);
        startActivity(edit);

    }

    private void onAvailabilityClick(View view) {

        MeetDocApplication.disableViewTemporarily(availabilityLayout);
        Intent edit = new Intent(ListSpaceStepTwo.this, ListSpaceMoreDetails.class);
        edit.putExtra("status", status);
        edit.putExtra("position", position);
        // Tab 2 of ListSpaceMoreDetails is availability; no option list is sent for it.
        edit.putExtra("tabPosition", 2);
        startActivity(edit);

    }

    private void onHelpClick(View view) {

        MeetDocApplication.disableViewTemporarily(helpText);

    }

    @Override
    public void onBackPressed() {

        HashMap map = new HashMap();
        // Builds the same map as the toolbar back button, so both exits follow one save-or-close
        // decision.
        if (MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
            map.putAll((Map) MyListingsFragment.listings.get(position));
        } else if (addListingMap.size() > 0 && status.equalsIgnoreCase("add")) {
            map.putAll(addListingMap);
        }

        // This check also requires the fire extinguisher and emergency fields, which the toolbar
        // back button does not check.
        if (map.isEmpty() || ((String) map.get("list_id")).equals("") || (((String) map.get("list_name")).equals("")) ||
                (((String) map.get("description")).equals("")) || ((String) map.get("price")).equals("") ||
                (((String) map.get("street_address")).equals("")) || ((String) map.get("image_count")).equals("0") ||
                (((String) map.get("common_amenities")).equals("")) || ((String) map.get("additional_amenities")).equals("") ||
                (((String) map.get("safety_features")).equals("")) || ((String) map.get("safety_checklist")).equals("") ||
                (((String) map.get("fire_extinguisher")).equals("")) || ((String) map.get("emergency_instruction")).equals("") ||
                (((String) map.get("emergency_medical")).equals("")) || ((String) map.get("emergency_fire")).equals("") ||
                (((String) map.get("availability")).equals("")) ||
                (((String) map.get("minimum_stay")).equals("")) || ((String) map.get("maximum_stay")).equals("") ||
                (((String) map.get("instant_book")).equals("")) || ((String) map.get("cancellation_type")).equals("")) {
            finish();
        } else {
            // Because && binds tighter than ||, this submits when not in host mode or when editing
            // an existing listing. The toolbar back button uses the same rule.
            if (!AppConstants.hostMode || MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
                submitList(map);
            } else {
                finish();
            }
        }

    }

    private void checkListingState() {

        // One empty list among countries, currencies and common amenities is enough to refetch all
        // seven lists; otherwise the cached lists are used with no network call.
        if (countryList.size() == 0 || currencyList.size() == 0 || commonAmenitiesList.size() == 0) {
            loadAdminProperties();
        } else {
            // Only incomplete listings get their ticks filled from stored data; for "add" and
            // "completed" the ticks are left as they are.
            if (status.equalsIgnoreCase("incomplete")) {
                fillCheckboxes();
            }
        }

    }

    private void loadAdminProperties() {

        // A GET with an empty parameter map. Volley only sends getParams in request bodies, so no
        // parameters reach the server here.
        Request<String> stringRequest = new StringRequest(Request.Method.GET,
                "https://listings.example/japi/getAdminListingProperties",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

// CatalogParser is an inner class of ApiResponseParser, so it needs an outer instance bound to
// this activity.
ApiResponseParser.CatalogParser parser = new ApiResponseParser(ListSpaceStepTwo.this).new CatalogParser();
countryList.clear();
currencyList.clear();
commonAmenitiesList.clear();
additionalAmenitiesList.clear();
safetyFeaturesList.clear();
safetyChecklistList.clear();
cancellationList.clear();
// Countries come from the same option parser as amenities, keyed "country", and currencies and
// cancellation policies use their own parsers.
countryList.addAll(parser.parseAmenityOptions(response, "country"));
currencyList.addAll(parser.parseCurrencies(response));
commonAmenitiesList.addAll(parser.parseAmenityOptions(response, "common_amenities"));
additionalAmenitiesList.addAll(parser.parseAmenityOptions(response, "additional_amenities"));
safetyFeaturesList.addAll(parser.parseAmenityOptions(response, "safety_features"));
safetyChecklistList.addAll(parser.parseAmenityOptions(response, "safety_checklist"));
// addAll appends to the static lists, which are cleared first.
cancellationList.addAll(parser.parseCancellationPolicies(response));

                        if (status.equalsIgnoreCase("incomplete")) {
                            fillCheckboxes();
                        }
                        // The form is shown only after the lists are refilled, so no row can open
                        // an edit screen with half-filled options.
                        contentLayout.setVisibility(View.VISIBLE);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Login Error", "Error: " + error.getMessage());
                // On failure the stored listing is still ticked and the form is shown with
                // whatever option lists were cached before.
                if (status.equalsIgnoreCase("incomplete")) {
                    fillCheckboxes();
                }
                contentLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                // Volley calls getHeaders when it sends the request, so the session token is read
                // at that moment, not when the request is built.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // The form stays hidden until the options arrive. After a failure the error listener shows
        // it without the options.
        contentLayout.setVisibility(View.GONE);

        // 20-second timeout, zero retries and a backoff multiplier of 1, so a slow or failed call
        // reaches the error listener after one attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);

    }

    /**
     * Ticks each checklist row whose data in the listing at position is filled. It only ever sets
     * ticks to checked and never clears one.
     */
    private void fillCheckboxes() {

        if (MyListingsFragment.listings.size() > 0) {

            HashMap data = (HashMap) MyListingsFragment.listings.get(position);
            AppLog.debug("map", "map=" + data);

            // The label joins the raw count and the photos string, e.g. "3" becomes "3 " followed
            // by that string.
            imageCountText.setText((String) data.get("image_count") + " " + getString(R.string.photos));

            if (Integer.parseInt(((String) data.get("image_count"))) > 0) {
                photosCheck.setChecked(true);
                photoImage.setVisibility(View.VISIBLE);
                placeholderImage.setVisibility(View.GONE);
                // The listing's image_org URL is loaded as the cover, cropped to fill photoImage,
                // with a placeholder while it loads.
                Picasso.get().load((String) data.get("image_org")).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(photoImage);
            } else {
                photoImage.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.VISIBLE);
            }

            if (((String) data.get("list_name")).length() > 0) {
                nameCheck.setChecked(true);
            }

            if (((String) data.get("description")).length() > 0) {
                descriptionCheck.setChecked(true);
            }
            // Which price counts depends on duration_type: "perday" needs both price and
            // hour_price, "perhour" needs hour_price, and any other value needs price.
            if (((String) data.get("duration_type")).equals("perday")) {
                if (((String) data.get("price")).length() > 0 && ((String) data.get("hour_price")).length() > 0) {
                    priceCheck.setChecked(true);
                }
            } else if (((String) data.get("duration_type")).equals("perhour")) {
                if (((String) data.get("hour_price")).length() > 0) {
                    priceCheck.setChecked(true);
                }
            } else {
                if (((String) data.get("price")).length() > 0) {
                    priceCheck.setChecked(true);
                }
            }

            if (((String) data.get("street_address")).length() > 0) {
                addressCheck.setChecked(true);
            }

            // The safety tick needs fire_extinguisher and emergency_medical only; the other safety
            // fields are not checked here.
            if (((String) data.get("fire_extinguisher")).length() > 0 && ((String) data.get("emergency_medical")).length() > 0) {
                safetyCheck.setChecked(true);
            }

            if (((String) data.get("instant_book")).length() > 0) {
                instantBookCheck.setChecked(true);
            }

            // Availability is ticked only if availability is set and at least one of
            // night_availabletime or hours_availabletime is non-empty.
            if (!((String) data.get("availability")).equals("")) {
                if (!((String) data.get("night_availabletime")).equals("") || !((String) data.get("hours_availabletime")).equals("")) {
                    availabilityCheck.setChecked(true);
                }
            }

            if (!((String) data.get("cancellation_type")).equals("")) {
                cancellationCheck.setChecked(true);
            }

            // The amenities tick needs non-empty common_amenities and safety_checklist arrays;
            // additional amenities and safety features are not considered. Text that is not valid
            // JSON is logged and leaves the tick unchanged.
            try {
                JSONArray commonJson = new JSONArray((String) data.get("common_amenities"));
                JSONArray safetyJson = new JSONArray((String) data.get("safety_checklist"));
                if (commonJson.length() > 0 && safetyJson.length() > 0) {
                    amenitiesCheck.setChecked(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    private void showSuccessDialog() {

        // The dialog cannot be cancelled, so OK is its only way out.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(R.string.completed));

        dialog.setMessage(getResources().getString(R.string.ready_listing));
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent = new Intent(ListSpaceStepTwo.this, PlaceDetail.class);
                // In "add" mode the new listing's id comes from the draft, otherwise from the
                // listing at position; PlaceDetail gets only that list_id.
                HashMap map = (status.equalsIgnoreCase("add")) ? addListingMap : (HashMap) MyListingsFragment.listings.get(position);
                intent.putExtra("list_id", (String) map.get("list_id"));
                startActivity(intent);

                // Buttons are enabled again after finish is called; they were disabled by submit
                // or by temporary click blocking.
                finish();
                submitButton.setEnabled(true);
                backButton.setEnabled(true);
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Turns the stored listing map into the flat string fields the create endpoint expects,
     * renaming some keys and reducing JSON arrays to id lists, then hands them to createListing.
     */
    private void submitList(HashMap data) {

Log.d(logTag, "submitList: " + data);
        HashMap map = new HashMap();
        JSONArray photoJson = new JSONArray();
        ArrayList amenityList = new ArrayList(), additionalList = new ArrayList(), safetyFeatureList = new ArrayList(), checklistList = new ArrayList();

        // The photo array is parsed in its own try block; the other four share one. If one of those
        // fails to parse, the arrays after it stay empty, and the request is still sent with empty
        // id strings.
        try {
            JSONArray photoAry = new JSONArray((String) data.get("photos"));
            for (int i = 0; i < photoAry.length(); i++) {
                JSONObject photoObj = photoAry.getJSONObject(i);
                String imageStr = JsonUtils.getString(photoObj, "image_org");
                // Only the last path segment of each photo URL is sent, e.g. "a/b/c.jpg" becomes
                // "c.jpg"; an entry with no "/" is skipped.
                if (imageStr.contains("/")) {
                    String[] urlAry = imageStr.split("/");
                    photoJson.put(urlAry[urlAry.length - 1]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray safetyArray = new JSONArray((String) data.get("safety_checklist"));
            for (int j = 0; j < safetyArray.length(); j++) {
                JSONObject safetyObj = safetyArray.getJSONObject(j);
                checklistList.add(JsonUtils.getString(safetyObj, "type_id"));
            }
            JSONArray amenityArray = new JSONArray((String) data.get("common_amenities"));
            for (int k = 0; k < amenityArray.length(); k++) {
                JSONObject amenityObj = amenityArray.getJSONObject(k);
                amenityList.add(JsonUtils.getString(amenityObj, "type_id"));
            }
            JSONArray additionalArray = new JSONArray((String) data.get("additional_amenities"));
            for (int l = 0; l < additionalArray.length(); l++) {
                JSONObject additionalObj = additionalArray.getJSONObject(l);
                additionalList.add(JsonUtils.getString(additionalObj, "type_id"));
            }
            JSONArray specialArray = new JSONArray((String) data.get("safety_features"));
            for (int m = 0; m < specialArray.length(); m++) {
                JSONObject specialObj = specialArray.getJSONObject(m);
                safetyFeatureList.add(JsonUtils.getString(specialObj, "type_id"));
            }

            AppLog.debug("photoJson", "photoJson==" + photoJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Some keys are renamed for the server: property_id to home_type, room_id to room_type,
        // description to list_des, availability to available_booking, lat and lon to latitude and
        // longitude.
        map.put("list_id", (String) data.get("list_id"));
        map.put("home_type", (String) data.get("property_id"));
        map.put("room_type", (String) data.get("room_id"));
        map.put("accomodates", (String) data.get("accommodates"));
        map.put("city", (String) data.get("city"));
        map.put("bedrooms", (String) data.get("bedrooms"));
        map.put("beds", (String) data.get("beds"));
        map.put("bathrooms", (String) data.get("bathrooms"));
        map.put("list_name", (String) data.get("list_name"));
        map.put("list_des", (String) data.get("description"));
        map.put("country_id", (String) data.get("country_id"));
        map.put("street_address", (String) data.get("street_address"));
        map.put("apt_address", (String) data.get("apt_address"));
        map.put("state", (String) data.get("state"));
        map.put("zipcode", (String) data.get("zipcode"));
        // The regex removes the brackets and the spaces after commas from List.toString, e.g. ids
        // 3, 7 and 12 print as "[3, 7, 12]" and are sent as "3,7,12"; an empty list becomes "".
        map.put("common_amenities", amenityList.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
        map.put("additional_amenities", additionalList.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
        // Safety features go out under the key "special_features".
        map.put("special_features", safetyFeatureList.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
        // Photos, unlike the amenity fields, go out as a JSON array string such as ["c.jpg"].
        map.put("photo", photoJson.toString());
        map.put("safety_checklist", checklistList.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
        map.put("fire_extinguisher", (String) data.get("fire_extinguisher"));
        map.put("fire_alarm", (String) data.get("fire_alarm"));
        map.put("gas_shutoff", (String) data.get("gas_shutoff"));
        // emergency_instruction from the listing is sent as emergency_exit.
        map.put("emergency_exit", (String) data.get("emergency_instruction"));
        map.put("emergency_medical", (String) data.get("emergency_medical"));
        map.put("emergency_fire", (String) data.get("emergency_fire"));
        map.put("emergency_police", (String) data.get("emergency_police"));
        map.put("price", (String) data.get("price"));
        map.put("security_deposit", (String) data.get("security_deposit"));
        map.put("instant_book", (String) data.get("instant_book"));
        map.put("available_booking", (String) data.get("availability"));
        map.put("start_date", (String) data.get("start_date"));
        map.put("end_date", (String) data.get("end_date"));
        map.put("minimum_stay", (String) data.get("minimum_stay"));
        map.put("maximum_stay", (String) data.get("maximum_stay"));
        map.put("latitude", (String) data.get("lat"));
        map.put("longitude", (String) data.get("lon"));
        map.put("currency_id", (String) data.get("currency_id"));
        map.put("duration_type", (String) data.get("duration_type"));
        map.put("hour_price", (String) data.get("hour_price"));
        map.put("hours_availabletime", (String) data.get("hours_availabletime"));
        map.put("night_availabletime", (String) data.get("night_availabletime"));
        map.put("cancellation_type", (String) data.get("cancellation_type"));
        // Both video keys are sent only when present, so a listing without a video leaves them out
        // of the request.
        if (data.get("video_url") != null) {
            map.put("video_url", (String) data.get("video_url"));
        }
        if (data.get(AppConstants.VIDEO_URL) != null) {
            map.put(AppConstants.VIDEO_URL, (String) data.get(AppConstants.VIDEO_URL));
        }
        map.put("cleaning_fee", (String) data.get("cleaning_fee"));
        map.put("service_fee", (String) data.get("service_fee"));

        createListing(map);

    }

    private void createListing(final Map map) {

        try {
            // A POST whose form fields come from getParams below; the same endpoint takes both new
            // and edited listings, told apart by list_id.
            Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://listings.example/japi/php/createlisting", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

Log.d(logTag, "onResponse: " + response);
ApiResponseParser parser = new ApiResponseParser(ListSpaceStepTwo.this);
HashMap listMap = new HashMap();
listMap.putAll(parser.parsePropertyDetails(response));
// The reply's status decides the outcome: "completed" leads to the success dialog, and any other
// value closes the screen without a message.
if (((String) listMap.get("status")).equalsIgnoreCase("completed")) {
    // When an incomplete listing becomes completed, its shared entry is changed in place and the
    // adapter is refreshed so the listings screen shows the new status.
    if (MyListingsFragment.listings.size() > 0 && status.equalsIgnoreCase("incomplete") && MyListingsFragment.listingsAdapter != null) {
        ((HashMap) MyListingsFragment.listings.get(position)).put("status", (String) listMap.get("status"));
        MyListingsFragment.listingsAdapter.notifyDataSetChanged();
    } else if (status.equalsIgnoreCase("add")) {

    }
    showSuccessDialog();
} else {
    // Buttons are enabled again before finish so the screen is not left blocked.
    submitButton.setEnabled(true);
    backButton.setEnabled(true);
    finish();
}

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the screen stays open with its buttons enabled,
                    // so the user can try again.
                    AppLog.error("Login Error", "Error: " + error.getMessage());

                    submitButton.setEnabled(true);
                    backButton.setEnabled(true);
                }
            }) {

                @Override
                public Map getHeaders() {
                    HashMap headers = new HashMap();
                    headers.put("Authorization", "Bearer " + SessionManager.getToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    // user_id is put first and the listing fields are added after it, so a listing
                    // key of the same name would replace it.
                    params.put("user_id", SessionManager.getUserId());
                    params.putAll(map);

                    AppLog.debug("createlisting_map", "map=" + params);

                    return params;
                }

            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    1.0f));
            MeetDocApplication.getInstance().addRequestChecked(stringRequest);
        } catch (NullPointerException ex) {
            submitButton.setEnabled(true);
            backButton.setEnabled(true);
            ex.printStackTrace();
        } catch (Exception e) {
            submitButton.setEnabled(true);
            backButton.setEnabled(true);
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The network receiver is unregistered each time the screen leaves the foreground.
        MeetDocApplication.unregisterNetworkReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MeetDocApplication.showLoadingDialog(this);

        if (needsRefresh) {

            needsRefresh = false;
            HashMap imageMap = new HashMap();
            // In "add" mode the draft is read; otherwise the shared listing at position.
            if (status.equalsIgnoreCase("add")) {
                imageMap = addListingMap;
            } else {
                imageMap = (HashMap) MyListingsFragment.listings.get(position);
            }

            String image = "";
            Log.d(logTag, "onResume: " + (String) imageMap.get("photos"));
            // An empty photos string means every photo was removed: the placeholder returns, the
            // photos tick is cleared and the rest of the refresh is skipped.
            if (imageMap.get("photos") != null && ((String) imageMap.get("photos")).equalsIgnoreCase("")) {
                placeholderImage.setVisibility(View.VISIBLE);
                photoImage.setVisibility(View.GONE);
                photosCheck.setChecked(false);
                return;
            }
            try {
                JSONArray imageJson = new JSONArray((String) imageMap.get("photos"));
                // Each pass overwrites image, so the preview shows the image_org of the last photo
                // in the array.
                for (int i = 0; i < imageJson.length(); i++) {
                    JSONObject imageObj = imageJson.getJSONObject(i);
                    image = JsonUtils.getString(imageObj, "image_org");
                    AppLog.debug("image_org", "image_org==" + image);
                }
                photoImage.setVisibility(View.VISIBLE);
                placeholderImage.setVisibility(View.GONE);
                Picasso.get().load(image).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(photoImage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
