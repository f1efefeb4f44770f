/*
 * Edits seven home-safety fields for a listing and writes them back to the in-memory listing data
 * they were loaded from. The intent extra "status" picks the source: "incomplete" or "completed"
 * read the map at "position" in MyListingsFragment.listings, and "add" reads
 * ListSpaceStepTwo.addListingMap. populateFields fills the fields and sets listId. Submitting
 * needs every field non-blank; it then posts them, and any success response copies the trimmed
 * values back into that same map and closes the screen. An error response only logs, and the
 * screen stays open for another try.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class HomeSafety extends BaseActivity {

	ImageView backButton;
	EditText fireExtinguisher, fireAlarm, gasShutoff, emergencyExit, emergencyMedical, emergencyPolice, emergencyFire;
	TextView submitButton;
	String status = "";
	String listId = "";
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
		setContentView(LayoutRes.activity_home_safety);
		MeetDocApplication.showLoadingDialog(HomeSafety.this);
		backButton = (ImageView) findViewById(IdRes.back_button);
		fireExtinguisher = (EditText) findViewById(IdRes.fire_extinguisher_input);
		fireAlarm = (EditText) findViewById(IdRes.fire_alarm_input);
		gasShutoff = (EditText) findViewById(IdRes.gas_shutoff_input);
		emergencyExit = (EditText) findViewById(IdRes.emergency_exit_input);
		emergencyMedical = (EditText) findViewById(IdRes.emergency_medical_input);
		emergencyPolice = (EditText) findViewById(IdRes.emergency_police_input);
		emergencyFire = (EditText) findViewById(IdRes.emergency_fire_input);
		submitButton = (TextView) findViewById(IdRes.submit_button);
		if (MeetDocApplication.isArabicLocale(this)) {
			backButton.setRotation(180);
		} else {
			backButton.setRotation(0);
		}
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener((view) -> finish() );
		submitButton.setOnClickListener((view) -> validateAndSubmit(view) );
		// Both extras must be present: getExtras returning null, or a missing "position" cast to
		// int, throws here.
		status = (String) getIntent().getExtras().get("status");
		position = (int) getIntent().getExtras().get("position");
		// Hides the soft keyboard against the root layout when the screen opens.
		MeetDocApplication.hideKeyboard(this, findViewById(IdRes.root_layout));
		// Must follow reading status and position, since populateFields selects its source by them
		// and sets listId.
		populateFields();
	}

	private void validateAndSubmit(View view) {
		MeetDocApplication.disableViewTemporarily(submitButton);
		// Trimmed length 0 means a field of only spaces counts as empty; one blank field shows the
		// toast and no request is sent.
		if (fireExtinguisher.getText().toString().trim().length() == 0 || fireAlarm.getText().toString().trim().length() == 0 || gasShutoff.getText().toString().trim().length() == 0 ||
				emergencyExit.getText().toString().trim().length() == 0 || emergencyMedical.getText().toString().trim().length() == 0 || emergencyPolice.getText().toString().trim().length() == 0 ||
				emergencyFire.getText().toString().trim().length() == 0) {
			ToastUtil.makeText(HomeSafety.this, getString(StringRes.fill_all_fields), Toast.LENGTH_SHORT).show();
		} else {
			submitListing();
		}
	}

	private void submitListing() {
		final String url = "https://backend.example/japi/php/createlisting";
		Request strReq = new StringRequest(Request.Method.POST, url, new Response.Listener() {
			public void handleResponse(String response) {
				AppLog.debug("res", "res=" + response);
				// Uses the same condition as populateFields, so values return to the map they came
				// from.
				if (MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
					((HashMap) MyListingsFragment.listings.get(position)).put("fire_extinguisher", fireExtinguisher.getText().toString().trim());
					((HashMap) MyListingsFragment.listings.get(position)).put("fire_alarm", fireAlarm.getText().toString().trim());
					((HashMap) MyListingsFragment.listings.get(position)).put("gas_shutoff", gasShutoff.getText().toString().trim());
					((HashMap) MyListingsFragment.listings.get(position)).put("emergency_instruction", emergencyExit.getText().toString().trim());
					((HashMap) MyListingsFragment.listings.get(position)).put("emergency_medical", emergencyMedical.getText().toString().trim());
					((HashMap) MyListingsFragment.listings.get(position)).put("emergency_police", emergencyPolice.getText().toString().trim());
					((HashMap) MyListingsFragment.listings.get(position)).put("emergency_fire", emergencyFire.getText().toString().trim());
					// Only "incomplete" ticks the safety checkbox on ListSpaceStepTwo; "completed"
					// only updates the stored listing.
					if (status.equalsIgnoreCase("incomplete")) {
						ListSpaceStepTwo.safetyCheck.setChecked(true);
					}
				} else if (ListSpaceStepTwo.addListingMap.size() > 0 && status.equalsIgnoreCase("add")) {
					ListSpaceStepTwo.addListingMap.put("fire_extinguisher", fireExtinguisher.getText().toString().trim());
					ListSpaceStepTwo.addListingMap.put("fire_alarm", fireAlarm.getText().toString().trim());
					ListSpaceStepTwo.addListingMap.put("gas_shutoff", gasShutoff.getText().toString().trim());
					ListSpaceStepTwo.addListingMap.put("emergency_instruction", emergencyExit.getText().toString().trim());
					ListSpaceStepTwo.addListingMap.put("emergency_medical", emergencyMedical.getText().toString().trim());
					ListSpaceStepTwo.addListingMap.put("emergency_police", emergencyPolice.getText().toString().trim());
					ListSpaceStepTwo.addListingMap.put("emergency_fire", emergencyFire.getText().toString().trim());
					ListSpaceStepTwo.safetyCheck.setChecked(true);
				}
				// Runs whichever branch matched, including neither, so any success response closes
				// the screen.
				finish();
			}

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged; the activity stays open and the entered text is kept.
				AppLog.error("Login Error", "Error: " + error.getMessage());
			}
		}) {
			@Override
			public Map getHeaders() {
				Map params = new HashMap();
				params.put("Authorization", "Bearer " + SessionManager.getToken());
				return params;
			}

			@Override
			protected Map getParams() {
				Map params = new HashMap();
				params.put("user_id", SessionManager.getUserId());
				// listId stays "" when populateFields matched neither source.
				params.put("list_id", listId);
				params.put("fire_extinguisher", fireExtinguisher.getText().toString().trim());
				params.put("fire_alarm", fireAlarm.getText().toString().trim());
				params.put("gas_shutoff", gasShutoff.getText().toString().trim());
				// Sent as "emergency_exit", while the local maps store the same value under
				// "emergency_instruction".
				params.put("emergency_exit", emergencyExit.getText().toString().trim());
				params.put("emergency_medical", emergencyMedical.getText().toString().trim());
				params.put("emergency_police", emergencyPolice.getText().toString().trim());
				params.put("emergency_fire", emergencyFire.getText().toString().trim());
				AppLog.debug("map", "map=" + params);
				return params;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		MeetDocApplication.getInstance().addRequestChecked(strReq);
	}

	private void populateFields() {
		// The "incomplete" and "completed" statuses read the listing at position, which must be
		// within the list; a non-empty list is the only check made.
		if (MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
			HashMap listing = (HashMap) MyListingsFragment.listings.get(position);
			listId = (String) listing.get("list_id");
			fireExtinguisher.setText((CharSequence) listing.get("fire_extinguisher"));
			fireAlarm.setText((CharSequence) listing.get("fire_alarm"));
			gasShutoff.setText((CharSequence) listing.get("gas_shutoff"));
			emergencyExit.setText((CharSequence) listing.get("emergency_instruction"));
			emergencyMedical.setText((CharSequence) listing.get("emergency_medical"));
			emergencyPolice.setText((CharSequence) listing.get("emergency_police"));
			emergencyFire.setText((CharSequence) listing.get("emergency_fire"));
		} else if (ListSpaceStepTwo.addListingMap.size() > 0 && status.equalsIgnoreCase("add")) {
			listId = (String) ListSpaceStepTwo.addListingMap.get("list_id");
			fireExtinguisher.setText((CharSequence) ListSpaceStepTwo.addListingMap.get("fire_extinguisher"));
			fireAlarm.setText((CharSequence) ListSpaceStepTwo.addListingMap.get("fire_alarm"));
			gasShutoff.setText((CharSequence) ListSpaceStepTwo.addListingMap.get("gas_shutoff"));
			emergencyExit.setText((CharSequence) ListSpaceStepTwo.addListingMap.get("emergency_instruction"));
			emergencyMedical.setText((CharSequence) ListSpaceStepTwo.addListingMap.get("emergency_medical"));
			emergencyPolice.setText((CharSequence) ListSpaceStepTwo.addListingMap.get("emergency_police"));
			emergencyFire.setText((CharSequence) ListSpaceStepTwo.addListingMap.get("emergency_fire"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the network receiver while this screen is paused.
		MeetDocApplication.unregisterNetworkReceiver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the loading dialog again each time the screen resumes.
		MeetDocApplication.showLoadingDialog(HomeSafety.this);
	}
}
