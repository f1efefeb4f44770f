/*
 * Shows the choices made in the space-listing wizard and posts them to the server to create the
 * listing. onCreateView fills three labels from static fields of ListSpaceStepOne and wires
 * Continue to createListing. createListing builds a Volley POST whose body is read from other
 * static fields of that class when the request is sent. The reply decides the outcome: a true
 * status parses the listing details and hands them to the next activity, any other status or an
 * unparsable reply shows a message dialog, and a network error shows a connection message. The
 * button stays disabled while a request is in flight.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.parse.ApiResponseParser;
import app.parse.JsonUtils;
import util.SessionManager;

/**
 * Last step of ListSpaceStepOne: shows the room type, property type and location chosen in the
 * earlier steps and, on Continue, creates the listing with createlisting. The new listing's
 * details then open in ListSpaceStepTwo (status "add", data = the parsed details) to be
 * completed, and the step-one flow closes.
 */
public class ListSpaceStepTwoFragment extends Fragment {
    private static final String TAG = "ListSpaceStepTwoFrag";

    TextView roomTypeText, propertyTypeText, locationText;
    Button continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Installs the app's handler for uncaught exceptions on all threads each time the view is
        // created, replacing any handler set before.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View view = inflater.inflate(R.layout.fragment_list_space_step_two, container, false);
        roomTypeText = view.findViewById(R.id.step_two_room_type);
        propertyTypeText = view.findViewById(R.id.step_two_property_type);
        locationText = view.findViewById(R.id.step_two_location);
        continueButton = view.findViewById(R.id.step_two_continue);

        // The labels show display values, while getParams sends the separate spaceName, spaceType
        // and location fields, so both sets must be filled before this step.
        roomTypeText.setText(ListSpaceStepOne.categoryValue);
        propertyTypeText.setText(ListSpaceStepOne.subcategoryValue);
        locationText.setText(ListSpaceStepOne.currentSelection);
        continueButton.setOnClickListener(v -> createListing());
        return view;
    }

    private void createListing() {
        // Disabling here blocks a second tap from sending a duplicate create; both listeners
        // enable it again.
        continueButton.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/japi/php/createlisting",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "createlisting: " + response);
                        // Enabled first so every reply path, including the detached one, leaves
                        // the button usable.
                        continueButton.setEnabled(true);
                        // A fragment detached while the request ran has no activity to start or
                        // finish, so the reply is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = JsonUtils.getString(obj, "status");
                            // Only a status that reads true, in any letter case, counts as
                            // success; other values show the server's message.
                            if (status.equalsIgnoreCase("true")) {
                                HashMap details = new ApiResponseParser(getActivity()).parsePropertyDetails(response);
                                Intent intent = new Intent(getActivity(), ListSpaceStepTwo.class);
                                intent.putExtra("status", "add");
                                intent.putExtra("data", details);
                                startActivity(intent);
                                // Finishing the host activity removes the wizard's first step from
                                // the back stack, so Back from the details screen does not return
                                // here.
                                getActivity().finish();
                            } else if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                MeetDocApplication.showMessageDialog(getActivity(), JsonUtils.getString(obj, "message"));
                            }
                        } catch (Exception e) {
                            // Invalid JSON or a parser failure lands here and shows a generic
                            // message instead of crashing the request callback.
                            Log.e(TAG, "bad reply", e);
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                MeetDocApplication.showMessageDialog(getActivity(), getString(R.string.something_went_wrong_text));
                            }
                        }
                    }
                }, error -> {
                    continueButton.setEnabled(true);
                    Log.e(TAG, "createlisting failed: " + error);
                    if (getActivity() != null && (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())) {
                        MeetDocApplication.showMessageDialog(getActivity(), getString(R.string.noserver_connection_toast));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // LocationPickerFragment keeps the city in priceValue, the state in rangeValue
                // and the matched country's id in areaValue.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getUserId());
                params.put("room_type", ListSpaceStepOne.spaceName);
                params.put("home_type", ListSpaceStepOne.spaceType);
                params.put("city", ListSpaceStepOne.priceValue.trim());
                params.put("state", ListSpaceStepOne.rangeValue.trim());
                params.put("country_id", ListSpaceStepOne.areaValue);
                params.put("street_address", ListSpaceStepOne.currentSelection);
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // 20 s timeout and no retries, so one tap creates at most one listing.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }
}
