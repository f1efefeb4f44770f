package com.app.mobichikitsa;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.CallLauncher;
import app.parse.AppConfig;
import app.parse.JsonUtils;
import app.util.AppLog;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.external.RoundedImageView;

import places.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booking detail screen for both patients ("user") and doctors ("doctor"). It fetches the booking,
 * fills in the text fields, and chooses which action buttons to show based on role,
 * fragmentStatus, visit type, booking type, status, payment id and the current time against the
 * slot.
 */
public class BookingDetails extends BaseActivity {
	Dialog progressDialog;
	
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	TextView titleText;
	TextView dateText;
	TextView reasonsText;
	TextView timeText;
	TextView tokenNoText;
	TextView patientNameText;
	TextView locationText;
	TextView specialityText;
	TextView doctorFeesText;
	TextView policyNameText;
	TextView contentText;
	LinearLayout optionalLayout;
	
	TextView declineButton;
	TextView statusText;
	TextView primaryButton;
	TextView bookingListButton;
	TextView prescriptionsButton;
	TextView prescriptionsLinkButton;
	TextView testResultsButton;
	TextView questionnaireButton;
	TextView casePaperButton;

	/**
	 * True once the current time is inside the join window computed in fetchBookingDetails.
	 */
	private boolean canJoinCall = false;
	LinearLayout contentLayout;

	LinearLayout loadingLayout;
	TextView grandTotalText;
	TextView siteFeesText;
	TextView taxText;
	LinearLayout currentActionsLayout;
	LinearLayout doctorActionsLayout;
	RelativeLayout videoLayout;

	ImageView backButton;
	/**
	 * Rows from the most recent booking fetch. Being static, it is shared by every instance.
	 * Handlers read only its first entry.
	 */
	public static ArrayList bookingList = new ArrayList();
	RoundedImageView userImage;
	/**
	 * Starts as the map passed in the intent and is replaced by the last fetched row. Request
	 * parameters read booking_id and doctor_id from it.
	 */
	HashMap bookingDetails;
	String fragmentStatus;
	Intent i;
	private static final String TAG = BookingDetails.class.getSimpleName(); 
	
	TextView cancelButton;
	TextView chatButton;
	TextView messageButton;
	
	TextView editButton;
	/**
	 * Stays false until the first pause, so the first resume does not fetch twice.
	 */
	boolean needsRefresh = false;
	List formTypeList = new ArrayList();
	String isCancel;
	LinearLayout userActionsLayout;

	String timezone = "";
	public static BookingDetails instance;
	

	
	public String[] permissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK
	};
	String serviceId = "";
	String doctorId = "";
	String patientId = "";
	String patientName = "";
	/**
	 * Server's "edit" flag. It is "true" until the first fetch completes.
	 */
	String editable = "true";
	TextView stethoscopeButton;
	TextView abhaButton;
	String abhaPresent = "false";
	TextView abhaLinkStatusText, abhaVerifiedAtText;

	private AlertDialog formDialog;
	
	/**
	 * CONNECTED and CONNECTING both count as online. Otherwise this shows a toast and returns
	 * false, and callers skip their request.
	 */
	private boolean checkNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && (networkInfo.getState() == android.net.NetworkInfo.State.CONNECTED
                || networkInfo.getState() == android.net.NetworkInfo.State.CONNECTING)) {
			Log.v("we are connected", "we are connected");
			return true;
		} else {
			MeetDocApplication.showToast(this, getString(StringRes.check_internet_connection));
			return false;
		}

	}

	/**
	 * Asks the server whether to start or join the video room for this booking, then opens the
	 * call screen. The caller shows progressDialog first; both response paths dismiss it.
	 */
	private void joinVideoRoom() {
		StringRequest checkApi = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/checkchatroom", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.v("Param", "checkApiRes" + response);
				try {
					progressDialog.dismiss();
					JSONObject checkApiRes = new JSONObject(response);
					Toast msg = null;
					if (JsonUtils.getString(checkApiRes, "status").equalsIgnoreCase("true")) {
						Log.e("checkReceiveId", "-" + bookingDetails.get("user_id"));
						String call_status = JsonUtils.getString(checkApiRes, "call_status");

						String room_id= JsonUtils.getString(checkApiRes, "room_id");
						// room_id is stored in bookingDetails before the map goes into the intent
						// as "data", so the call screen receives it along with the booking.
						bookingDetails.put("room_id",room_id);

						// "create" means this side starts the call ("send"). Any other call_status
						// joins an existing call ("receive").
						if (call_status.equalsIgnoreCase("create")){
							if (SessionManager.getUserType().equalsIgnoreCase("user")) {
								// A patient also posts makeCall before the call screen opens.
								requestCall();
								if (NetworkUtil.isConnected(getApplicationContext())) {
									Intent intent =
											new CallLauncher(getApplicationContext()).createCallIntent(
													room_id, "send", "video", (String) bookingDetails.get("chat_id"));
									intent.putExtra("data", bookingDetails);
									intent.putExtra("wayType", "patient");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
											Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(intent);
									return;
								} else {
									msg = ToastUtil.makeText(
											BookingDetails.this.getApplicationContext(),
											BookingDetails.this.getString(StringRes.no_network),
											Toast.LENGTH_SHORT);
								}
							} else {

		                if (NetworkUtil.isConnected(getApplicationContext())){
							Intent intent =
									new CallLauncher(getApplicationContext()).createCallIntent(room_id, "send",
											"video", (String) bookingDetails.get("chat_id"));
		                	intent.putExtra("data",  bookingDetails);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		                	startActivity(intent);
		                	return;

		                }else{
		                	msg = ToastUtil.makeText(BookingDetails.this.getApplicationContext(),
		                			BookingDetails.this.getString(StringRes.no_network), Toast.LENGTH_SHORT);
		                }
			        }
						} else {
							if (NetworkUtil.isConnected(getApplicationContext())){
								Intent intent =
										new CallLauncher(getApplicationContext()).createCallIntent(room_id, "receive", "video", (String) bookingDetails.get("chat_id"));
								intent.putExtra("data",  bookingDetails);
								intent.putExtra("room_id",room_id);
								intent.putExtra("platform","android");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								return;
							}else{
								 msg = ToastUtil.makeText(BookingDetails.this.getApplicationContext(),
										BookingDetails.this.getString(StringRes.no_network), Toast.LENGTH_SHORT);
							}
						}
					} else {
						String reason = JsonUtils.getString(checkApiRes, "message");
						msg = ToastUtil.makeText(BookingDetails.this, reason, Toast.LENGTH_SHORT);
					}
					// Reached only when no call screen was started. Every such path has assigned
					// msg before this point.
					msg.show();

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception  e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the progress dialog is closed; no message is shown.
				VolleyLog.e("TAG", "Error: " + error.getMessage());
				progressDialog.dismiss();
			}
		}) {			

			/*Passing some request headers*/
			@Override
			public Map getHeaders() {
				HashMap headers = new HashMap();
				headers.put("Authorization", "Bearer " + SessionManager.getToken());
				return headers;
			}

			@Override
			protected Map getParams() {
				Map params = new HashMap();
				params.put(AppConfig.KEY_SENDER_ID, SessionManager.getUserId());
				// chat_id carries the booking id.
				params.put("chat_id", (String) bookingDetails.get("booking_id"));

				SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);

				Log.v("TAG", "checkApirooms: " + params);
				return params;
			}
		};

		MeetDocApplication.getInstance().addRequestWithTag(checkApi, TAG);
	}

	/**
	 * Loads the form types for the booking in bookingList's first row into formTypeList. The list
	 * is cleared first. Both the success and error paths dismiss the progress dialog shown here.
	 */
	private void fetchFormTypes() {
		progressDialog.show();
		formTypeList.clear();

		String url;

		// A null or empty opdId leaves the parameter out. Any other value is appended as opdId.
		if (SessionManager.getOpdId()==null || SessionManager.getOpdId().isEmpty()) {
			url = "https://clinic-api.example/japi/forms/getFormTypeList" + "?bookingId=" + ((HashMap) bookingList.get(0)).get("booking_id");
		} else {
			url = "https://clinic-api.example/japi/forms/getFormTypeList" + "?bookingId=" + (String) ((HashMap) bookingList.get(0)).get("booking_id") + "&opdId=" + SessionManager.getOpdId();
		}
		Log.e("url", url);

		JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (JSONArray) null, (Response.Listener<JSONArray>) response -> {
			parseFormTypes(response);
		}, (Response.ErrorListener) error -> {
			dismissOnFormError(error);
		}) {
			@Override
			public Map getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + SessionManager.getToken());
				return headers;
			}
		};

		// 20-second timeout with zero retries, so a timed-out request is not resent.
		request.setRetryPolicy(new DefaultRetryPolicy(
				20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		MeetDocApplication.getInstance().addRequestChecked(request);
	}
	/**
	 * Server dates are epoch seconds, hence the factor of 1000: 1,700,000,000 s becomes
	 * 1,700,000,000,000 ms. The day is taken in GMT, as booking_date is the GMT midnight of the
	 * booked day.
	 */
	private String formatDate(long dateInMillis) {
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		calendar.setTimeInMillis(dateInMillis * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(calendar.getTime());
	}

	/**
	 * Locale.US keeps month abbreviations in English whatever the device language is. The returned
	 * text is the SimpleDateFormat result, in GMT like formatDate.
	 */
	private String formatDisplayDate(long dateInMillis) {
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		calendar.setTimeInMillis(dateInMillis * 1000);
		String date = DateFormat.format("dd-MMM-yyyy", calendar).toString();
		String myFormat = "dd-MMM-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateStr = sdf.format(calendar.getTime());

		Log.e("dateStr", "-" + dateStr);
		return dateStr;
	}

	/**
	 * Posts for the booking's details and fills bookingList, then sets every text and button from
	 * the fetched rows. A status of "error" shows a dialog. Any other status that is not "true"
	 * clears the text fields and toasts the server message.
	 */
	private void fetchBookingDetails() {
		StringRequest checkApi = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/getBookingDetails", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					loadingLayout.setVisibility(View.VISIBLE);
					JSONObject checkApiRes = new JSONObject(response);

					if (JsonUtils.getString(checkApiRes, "status").equalsIgnoreCase("true")) {

						contentLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
						// bookingList is static, so clearing it also empties it for every other
						// BookingDetails instance until this loop refills it. Click handlers that
						// read bookingList.get(0) need at least one parsed row.
						bookingList.clear();
						JSONArray resultArray = checkApiRes.getJSONArray("result");

						String bookingTime = "";
						String bookingDate = "";
						// Each row overwrites doctorId, patientId, editable, abhaPresent,
						// timezone, fragmentStatus, serviceId, bookingDate, bookingTime and
						// bookingDetails. After the loop they all describe the last row.
						for (int i = 0; i < resultArray.length(); i++) {

							HashMap bookingMap = new HashMap();
							JSONObject resultArrayObj = resultArray.getJSONObject(i);
							bookingMap.put("booking_id", JsonUtils.getString(resultArrayObj, "booking_id"));
							bookingMap.put("orderstatus", JsonUtils.getString(resultArrayObj, "orderstatus"));
							bookingMap.put("doctor_id", JsonUtils.getString(resultArrayObj, "doctor_id"));
							doctorId = JsonUtils.getString(resultArrayObj, "doctor_id");
							patientId = JsonUtils.getString(resultArrayObj, "user_id");
							editable=JsonUtils.getString(resultArrayObj,"edit");
							abhaPresent=JsonUtils.getString(resultArrayObj,"isAbhaPresent");
							if(abhaPresent.equalsIgnoreCase("true")){
								abhaButton.setVisibility(View.VISIBLE);
								}
							patientName = JsonUtils.getString(resultArrayObj, "user_name");
							// user_id, user_name and user_image always hold the other party: the
							// patient when a doctor is viewing, the doctor when a user is.
							// doctor_id is stored separately, because requestCall reads it.
							if (SessionManager.getUserType().equals("doctor")) {
								bookingMap.put(AppConfig.KEY_USER_ID, JsonUtils.getString(resultArrayObj, "user_id"));
								bookingMap.put( "user_name",
										JsonUtils.getString(resultArrayObj, "user_name"));
								bookingMap.put("user_image",  JsonUtils.getString(resultArrayObj, "user_image"));
							} else {
								bookingMap.put(AppConfig.KEY_USER_ID,  JsonUtils.getString(resultArrayObj, "doctor_id"));
								bookingMap.put( "user_name",
										JsonUtils.getString(resultArrayObj, "doctor_name"));
								bookingMap.put("user_image",  JsonUtils.getString(resultArrayObj, "doctor_image"));
							}

							bookingMap.put("speciality", JsonUtils.getString(resultArrayObj, "speciality"));
							bookingMap.put("location", JsonUtils.getString(resultArrayObj, "location"));
							bookingMap.put(AppConfig.KEY_PAYMENT_DATA,  JsonUtils.getString(resultArrayObj, AppConfig.KEY_PAYMENT_DATA));
							bookingMap.put(AppConfig.KEY_PAYMENT_ID,  JsonUtils.getString(resultArrayObj, AppConfig.KEY_PAYMENT_ID));
							bookingMap.put("booking_date",  JsonUtils.getString(resultArrayObj, "booking_date"));

							bookingMap.put("slot_type",  JsonUtils.getString(resultArrayObj, "slot_type"));

							timezone = JsonUtils.getString(resultArrayObj, "timezone");

							fragmentStatus = JsonUtils.getString(resultArrayObj, "type");
							serviceId = JsonUtils.getString(resultArrayObj, "service_id");
							SessionManager.setServiceId(serviceId);
							String dataReason = "";

							// booking_reason is kept as JSON array text. A missing, null or
							// non-array value becomes "[]", which later renders as an empty
							// reasons line.
							if (resultArrayObj.has("booking_reason") && !resultArrayObj.isNull("booking_reason")) {
								try {
									Object json = resultArrayObj.get("booking_reason");
									if (json instanceof JSONArray) {
										dataReason = json.toString();
									} else {
										dataReason = new JSONArray().toString();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								dataReason = new JSONArray().toString();
							}

							bookingMap.put("booking_reason", dataReason);

							bookingDate = JsonUtils.getString(resultArrayObj, "booking_date");
							bookingTime = JsonUtils.getString(resultArrayObj, "time");
							bookingMap.put("time", JsonUtils.getString(resultArrayObj, "time"));

							bookingMap.put("status", JsonUtils.getString(resultArrayObj, "status"));
							bookingMap.put("last_message", JsonUtils.getString(resultArrayObj, "last_message"));
							bookingMap.put("chat_id",  JsonUtils.getString(resultArrayObj, "chat_id"));
							bookingMap.put("currency",  JsonUtils.getString(resultArrayObj, "currency"));
							bookingMap.put("policy_name",  JsonUtils.getString(resultArrayObj, "policy_name"));
							bookingMap.put(AppConfig.KEY_BOOKING_TYPE,  JsonUtils.getString(resultArrayObj, AppConfig.KEY_BOOKING_TYPE));
							bookingMap.put(AppConfig.KEY_VISIT_TYPE,  JsonUtils.getString(resultArrayObj, AppConfig.KEY_VISIT_TYPE));
							bookingMap.put("content",  JsonUtils.getString(resultArrayObj, "content"));
							bookingMap.put("grand_total",  JsonUtils.getString(resultArrayObj, "grand_total"));
							bookingMap.put("doctor_fees",  JsonUtils.getString(resultArrayObj, "doctor_fees"));
							bookingMap.put("sitefees",  JsonUtils.getString(resultArrayObj, "sitefees"));

							bookingMap.put("tax",  JsonUtils.getString(resultArrayObj, "tax"));
							bookingMap.put("currencycode",  JsonUtils.getString(resultArrayObj, "currencycode"));
							bookingMap.put("convertedcurrencycode",  JsonUtils.getString(resultArrayObj, "convertedcurrencycode"));
							bookingMap.put("price",  JsonUtils.getString(resultArrayObj, "price"));
							bookingMap.put("isvideo",  JsonUtils.getString(resultArrayObj, "isvideo")); 
							bookingMap.put("opd_token_no", JsonUtils.getString(resultArrayObj, "opd_token_no"));
							// A missing or non-boolean abhaLinked reads as not linked.
							bookingMap.put("abhaLinkStatus", resultArrayObj.optBoolean("abhaLinked") ? "Yes" : "No");
							// An empty verifiedAt is shown as "NA".
							bookingMap.put("abhaVerifiedAt", !JsonUtils.getString(resultArrayObj, "verifiedAt").isEmpty() ? JsonUtils.getString(resultArrayObj, "verifiedAt") : "NA");

							
							bookingDetails = bookingMap;
							bookingList.add(bookingDetails);
						}
						
						// Must run after bookingList is refilled, because fetchFormTypes reads the
						// booking id from its first row.
						if (!bookingList.isEmpty()) {
							fetchFormTypes();
						}

						
						// Current wall-clock time as HH:mm. Doctors use the booking's timezone and
						// users use the device zone. An empty or unknown timezone ID makes
						// TimeZone.getTimeZone fall back to GMT.
						java.text.DateFormat formatter = new SimpleDateFormat("HH:mm");
						Date utcDate = new Date();
						if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
							formatter.setTimeZone(TimeZone.getTimeZone(timezone));
						} else {
							formatter.setTimeZone(TimeZone.getDefault());
						}

						String localTime = formatter.format(utcDate);
						String splitLocalTime[] = localTime.split(":");
						int localHour = Integer.parseInt(splitLocalTime[0]);
						int localMin = Integer.parseInt(splitLocalTime[1]);

						boolean checkDateAvailability = false;
						if (!bookingTime.equalsIgnoreCase("")) {

							String splitTime[] = bookingTime.split(":");
							int serviceHour = 0;
							int serviceMinute = 0;

							// booking_date arrives as epoch seconds and must be numeric whenever
							// time is non-empty. This parse sits outside the try below.
							bookingDate = formatDate(Long.parseLong(bookingDate));
							try {

								SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
								Date date = inputFormat.parse(bookingDate);
								String parsedDate = inputFormat.format(date);

								Calendar c = Calendar.getInstance();
								SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
								Date outFormat = outputFormat.parse(outputFormat.format(c.getTime()));
								outputFormat.setTimeZone(SessionManager.getUserType().equalsIgnoreCase("doctor") ? TimeZone.getTimeZone(timezone) : TimeZone.getDefault());
								String outputDate = outputFormat.format(utcDate);
								Date todayDate = outputFormat.parse(outputDate);

								// Both sides are dd-MM-yyyy strings, so only the calendar day is
								// compared. On any other day checkDateAvailability stays false and
								// canJoinCall is not touched.
								if (outputDate.equalsIgnoreCase(parsedDate)) {
									// The time must be "HH:mm". A missing minute part or
									// non-numeric text throws here, and the catch below leaves
									// both flags unchanged.
									serviceHour = Integer.parseInt(splitTime[0]);
									serviceMinute = Integer.parseInt(splitTime[1]);

									// checkDateAvailability means the unshifted slot has already
									// started within its own hour. A 10:30 slot gives true from
									// 10:30 to 10:59 and false from 11:00 on, because the hours no
									// longer match. It decides below whether Pay, Accept, Cancel
									// and Decline are still offered.
									if (serviceHour == localHour && (localMin == serviceMinute ||
											localMin > serviceMinute)) {
										checkDateAvailability = true;
									}

									// Joining opens five minutes before the slot time
									if (serviceMinute != 0) {
										if (serviceMinute >= 5) {
											serviceMinute = serviceMinute - 5;
										}
									} else if (serviceMinute == 0 && serviceHour != 0) {

										serviceMinute = 55;
										serviceHour = serviceHour - 1;
									}

									// The current time gets the same borrow only when its minute
									// is exactly 0. So 11:00 is read as 10:55, which still counts
									// inside a window that opened at 10:25.
									if (localMin == 0 && localHour != 0) {
										localMin = 55;
										localHour = localHour - 1;
									}

									// Joining is allowed only while the shifted slot hour equals
									// the current hour and the current minute has reached the
									// shifted minute. For a 10:30 slot, shifted to 10:25, every
									// time from 10:25 through 11:00 allows joining; 10:20 and
									// 11:01 do not. When the hours differ, canJoinCall keeps
									// whatever value it already had.
									if (serviceHour == localHour) {
										canJoinCall = localMin == serviceMinute || localMin > serviceMinute;
									}
								}
							} catch (Exception e) {
								Log.e("bookingException", "-" + e.toString());
							}

						}

						// Every row writes to the same views, so the last row's values are what
						// stay on screen. contentText always comes from row 0.
						for (int i = 0; i < bookingList.size(); i++) {

							dateText.setText(formatDisplayDate(Long.parseLong((String) ((HashMap) bookingList.get(i)).get("booking_date"))));
							abhaLinkStatusText.setText((String) ((HashMap) bookingList.get(i)).get("abhaLinkStatus"));
							abhaVerifiedAtText.setText((String) ((HashMap) bookingList.get(i)).get("abhaVerifiedAt"));
							tokenNoText.setText((String) ((HashMap) bookingList.get(i)).get("opd_token_no"));

							timeText.setText((String) ((HashMap) bookingList.get(i)).get("time"));
							specialityText.setText((String) ((HashMap) bookingList.get(i)).get("speciality"));
							locationText.setText((String) ((HashMap) bookingList.get(i)).get("location"));
							if (SessionManager.getUserType().equalsIgnoreCase("user")) {
								patientNameText.setText("Dr." + (String) ((HashMap) bookingList.get(i)).get("user_name"));
							} else {
								patientNameText.setText((String) ((HashMap) bookingList.get(i)).get("user_name"));
							}

							doctorFeesText.setText((String) ((HashMap) bookingList.get(i)).get("currency") + " " + (String) ((HashMap) bookingList.get(i)).get("doctor_fees"));
							taxText.setText((String) ((HashMap) bookingList.get(i)).get("currency") + " " + (String) ((HashMap) bookingList.get(i)).get("tax"));
							siteFeesText.setText((String) ((HashMap) bookingList.get(i)).get("currency") + " " + (String) ((HashMap) bookingList.get(i)).get("sitefees"));
							grandTotalText.setText((String) ((HashMap) bookingList.get(i)).get("currency") + " " + (String) ((HashMap) bookingList.get(i)).get("grand_total"));
							policyNameText.setText((String) ((HashMap) bookingList.get(i)).get("policy_name"));

							contentText.setText((String) ((HashMap) bookingList.get(0)).get("content"));


							// Only "pending" and "paid" map to localized labels. Any other order
							// status is shown exactly as the server sent it.
							if (((String) ((HashMap) bookingList.get(i)).get("orderstatus")).equalsIgnoreCase("pending")) {
								statusText.setText(getResources().getString(StringRes.payment_pending));
							} else if (((String) ((HashMap) bookingList.get(i)).get("orderstatus")).equalsIgnoreCase("paid")) {
								statusText.setText(getResources().getString(StringRes.payment_paid));
							} else {
								statusText.setText((String) ((HashMap) bookingList.get(i)).get("orderstatus"));
							}

							if (SessionManager.getUserType().equalsIgnoreCase("user")) {
								if (fragmentStatus.equalsIgnoreCase("Previous")) {
									primaryButton.setVisibility(View.GONE);
									declineButton.setVisibility(View.GONE);
									userActionsLayout.setVisibility(View.VISIBLE);
									if(!AppConfig.RESTRICTED_MODE){
										messageButton.setVisibility(View.VISIBLE);
									}
									cancelButton.setVisibility(View.GONE);
									onUserActionsUpdated();
									if (((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_BOOKING_TYPE)).equalsIgnoreCase("request")) {
										if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("pending")) {

										} else if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("cancelled")
												|| ((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("refunded")) {

										} else {
											((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_PAYMENT_ID)).equalsIgnoreCase("");
										}
									} else {

										if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("cancelled")
												|| ((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("refunded")) {

										} else if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("completed")) {

										}
									}


								} else {

									if(!AppConfig.RESTRICTED_MODE){
									messageButton.setVisibility(View.VISIBLE);}

									if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("declined") ||
											((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("cancelled")
											|| ((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("refunded")) {
										cancelButton.setVisibility(View.GONE);
										primaryButton.setVisibility(View.GONE);
										onUserActionsUpdated();
									} else {

										// Video visit on the patient side. A pending request can
										// be cancelled only until the join window opens.
										if (((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_VISIT_TYPE)).equalsIgnoreCase("videovisit")) {


											if (((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_BOOKING_TYPE)).equalsIgnoreCase("request")) {

												if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("pending")) {

													primaryButton.setVisibility(View.GONE);
													if (!canJoinCall) {
														cancelButton.setVisibility(View.VISIBLE);
													} else {
														cancelButton.setVisibility(View.GONE);
														onUserActionsUpdated();
													}

												} else if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("accepted")) {

													// An accepted request with no payment id shows Pay
													// until the slot has started; after that no actions
													// remain.
													if (((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_PAYMENT_ID)).equalsIgnoreCase("")) {
														primaryButton.setText(getResources().getString(StringRes.pay));
														primaryButton.setTag("Pay");
														if (!checkDateAvailability) {
															if(!AppConfig.RESTRICTED_MODE)
															primaryButton.setVisibility(View.VISIBLE);
														} else {
															primaryButton.setVisibility(View.GONE);
															cancelButton.setVisibility(View.GONE);
															onUserActionsUpdated();
														}

													} else {
														primaryButton.setVisibility(View.GONE);
														// Once paid, the join button appears only inside the
														// join window. Outside it, the button stays hidden
														// and gets the inactive background.
														if (canJoinCall) {
																	primaryButton.setText(getResources().getString(StringRes.video_visit));
																	primaryButton.setTag("Video Visit");
																	if(!AppConfig.RESTRICTED_MODE)
										                        	        primaryButton.setVisibility(View.VISIBLE);
															cancelButton.setVisibility(View.GONE);
															onUserActionsUpdated();
														} else {
															primaryButton.setVisibility(View.GONE);
																			if (!AppConfig.RESTRICTED_MODE) {

														primaryButton.setBackgroundColor(getColor(ColorRes.button_inactive));

											}
														}

													}
												}
											} else if (((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_BOOKING_TYPE)).equalsIgnoreCase("instant")) {

												// Instant booking: cancelling is offered until the
												// join window opens.
												if (canJoinCall) {
													primaryButton.setVisibility(View.GONE);
													cancelButton.setVisibility(View.GONE);
													onUserActionsUpdated();

												} else {
													cancelButton.setVisibility(View.VISIBLE);
													if (!AppConfig.RESTRICTED_MODE)
														primaryButton.setVisibility(View.GONE);
													primaryButton.setBackgroundColor(getColor(ColorRes.button_inactive));
												}


											}
										} else {

											if (((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_BOOKING_TYPE)).equalsIgnoreCase("request")) {

												if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("pending")) {

													// Non-video visits: cancelling is offered until the
													// slot has started.
													if (!checkDateAvailability) {

														cancelButton.setVisibility(View.VISIBLE);
													} else {
														cancelButton.setVisibility(View.GONE);
														onUserActionsUpdated();
													}

													primaryButton.setVisibility(View.GONE);

												} else if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("accepted")) {

													if (((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_PAYMENT_ID)).equalsIgnoreCase("")) {
														primaryButton.setText(getResources().getString(StringRes.pay));
														primaryButton.setTag("Pay");
														if (!checkDateAvailability) {
															if (!AppConfig.RESTRICTED_MODE)
																primaryButton.setVisibility(View.VISIBLE);
														} else {
															primaryButton.setVisibility(View.GONE);
															cancelButton.setVisibility(View.GONE);
															onUserActionsUpdated();
														}

													} else {
														primaryButton.setVisibility(View.GONE);
														if (!checkDateAvailability) {

															cancelButton.setVisibility(View.VISIBLE);

														} else {
															cancelButton.setVisibility(View.GONE);
															onUserActionsUpdated();
														}
													}
												}


											} else {
												primaryButton.setVisibility(View.GONE);
												if (!checkDateAvailability) {

													cancelButton.setVisibility(View.VISIBLE);
												} else {
													cancelButton.setVisibility(View.GONE);
													onUserActionsUpdated();
												}
											}
										}
									}

								}

								try {
									// Joins the reason names with commas:
									// [{"name":"Fever"},{"name":"Cough"}] gives "Fever,Cough", and
									// "[]" gives an empty string. An entry without "name" throws,
									// and the catch logs it and leaves the previous text in place.
									if (!((String) ((HashMap) bookingList.get(i)).get("booking_reason")).equalsIgnoreCase("")) {
										JSONArray bookingReasonArray = new JSONArray((String) ((HashMap) bookingList.get(i)).get("booking_reason"));
										String bookingReason = "";
										for (int j = 0; j < bookingReasonArray.length(); j++) {
											if ((bookingReasonArray.length() - 1) == j) {
												bookingReason += (bookingReason.equalsIgnoreCase("") ? "" : ",") + bookingReasonArray.getJSONObject(j).getString("name");
											} else {
												if (bookingReason.equalsIgnoreCase("")) {
													bookingReason = bookingReasonArray.getJSONObject(j).getString("name");
												} else {
													bookingReason += "," + bookingReasonArray.getJSONObject(j).getString("name");
												}
											}

										}
										
										reasonsText.setText(bookingReason);
									} else {
										
										reasonsText.setText("");
									}

								} catch (Exception e) {
									Log.e(TAG, "-doctor " + e.toString());
								}
								// An empty image URL shows the placeholder without a load. The
								// loader is given the session token.
								if (((String) ((HashMap) bookingList.get(i)).get("user_image")).equalsIgnoreCase("")) {
									userImage.setImageResource(DrawableRes.doctor_placeholder);
								} else {
									new ImageLoader(SessionManager.getToken(), BookingDetails.this).getPicasso().load((String) ((HashMap) bookingList.get(i)).get("user_image")).
											error(DrawableRes.doctor_placeholder).
											placeholder(DrawableRes.doctor_placeholder).
											fit().centerCrop().into(userImage);
								}

								if (((String) ((HashMap) bookingList.get(i)).get("isvideo")).equalsIgnoreCase("true")) {
									videoLayout.setVisibility(View.VISIBLE);
								} else {
									videoLayout.setVisibility(View.GONE);
								}
							} else {

								if (!AppConfig.RESTRICTED_MODE) {
									chatButton.setText(getResources().getString(StringRes.chat));
									chatButton.setTag("Chat");
									chatButton.setVisibility(View.VISIBLE);
								}
								prescriptionsLinkButton.setVisibility(View.VISIBLE);
								currentActionsLayout.setVisibility(View.VISIBLE);
								doctorActionsLayout.setVisibility(View.VISIBLE);
								videoLayout.setVisibility(View.GONE);

								if (fragmentStatus.equalsIgnoreCase("Previous")) {
									declineButton.setVisibility(View.GONE);
									primaryButton.setVisibility(View.GONE);
									onActionsUpdated();
									currentActionsLayout.setVisibility(View.VISIBLE);
									doctorActionsLayout.setVisibility(View.VISIBLE);

									if (((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_BOOKING_TYPE)).equalsIgnoreCase("request")) {

										if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("pending")) {

										} else if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("cancelled")
												|| ((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("refunded")) {

										}
									} else {

										if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("cancelled")
												|| ((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("refunded")) {

										} else if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("completed")) {

										} else if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("accepted")) {

										}
									}


								} else {
									if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("declined") ||
											((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("cancelled")
											|| ((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("refunded")) {

										declineButton.setVisibility(View.GONE);
										primaryButton.setVisibility(View.GONE);
										onActionsUpdated();

									} else {
										// Doctor, non-video visit: a pending request shows Accept
										// until the slot has started.
										if (!((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_VISIT_TYPE)).equalsIgnoreCase("videovisit")) {
											if (((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_BOOKING_TYPE)).equalsIgnoreCase("request")) {

												if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("pending")) {
													primaryButton.setText(getResources().getString(StringRes.accept));
													primaryButton.setTag("Accept");
													if (!checkDateAvailability) {

														if(!AppConfig.RESTRICTED_MODE)
														primaryButton.setVisibility(View.VISIBLE);
													} else {
														primaryButton.setVisibility(View.GONE);
														declineButton.setVisibility(View.GONE);
														onActionsUpdated();
													}
												}
												if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("Accepted")) {
													if (((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_PAYMENT_ID)).equalsIgnoreCase("")) {

													} else {

													}
													declineButton.setVisibility(View.GONE);
													onActionsUpdated();
													chatButton.setVisibility(View.VISIBLE);
													prescriptionsLinkButton.setVisibility(View.VISIBLE);
													primaryButton.setVisibility(View.GONE);
												}
											} else {

												if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("Accepted")) {

													if (!checkDateAvailability) {
														declineButton.setVisibility(View.VISIBLE);
													} else {
														declineButton.setVisibility(View.GONE);
														onActionsUpdated();
													}
													primaryButton.setVisibility(View.GONE);
												}
											}
										} else if (!((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_BOOKING_TYPE)).equalsIgnoreCase("request")) {

											if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("Accepted")) {

												if (!checkDateAvailability) {
													declineButton.setVisibility(View.VISIBLE);
												} else {
													declineButton.setVisibility(View.GONE);
													onActionsUpdated();
												}

												// Paid and inside the join window gives an active
												// Video Visit button. Otherwise it is shown with the
												// inactive background.
												if (!((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_PAYMENT_ID)).equalsIgnoreCase("") && canJoinCall) {
													if(!AppConfig.RESTRICTED_MODE){
														primaryButton.setVisibility(View.VISIBLE);
														primaryButton.setText(getResources().getString(StringRes.video_visit));
														primaryButton.setTag("Video Visit");
													}
												} else {

													if(!AppConfig.RESTRICTED_MODE){
													primaryButton.setText(getResources().getString(StringRes.video_visit));
													primaryButton.setTag("Video Visit");
													primaryButton.setVisibility(View.VISIBLE);}
													primaryButton.setBackgroundColor(getColor(ColorRes.button_inactive));
												}
											}
										} else {

											if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("pending")) {
												primaryButton.setText(getResources().getString(StringRes.accept));
												primaryButton.setTag("Accept");
												if (!checkDateAvailability) {
													if(!AppConfig.RESTRICTED_MODE)
													primaryButton.setVisibility(View.VISIBLE);
												} else {
													primaryButton.setVisibility(View.GONE);
													declineButton.setVisibility(View.GONE);
													onActionsUpdated();
												}

											}
											if (((String) ((HashMap) bookingList.get(i)).get("status")).equalsIgnoreCase("Accepted")) {
												declineButton.setVisibility(View.GONE);
												if (!((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_PAYMENT_ID)).equalsIgnoreCase("") && canJoinCall) {

													if(!AppConfig.RESTRICTED_MODE){
									primaryButton.setVisibility(View.VISIBLE);
							}
													((String) ((HashMap) bookingList.get(i)).get(AppConfig.KEY_PAYMENT_ID)).equalsIgnoreCase("");

													primaryButton.setText(getResources().getString(StringRes.video_visit));
													primaryButton.setTag("Video Visit");
												} else {

													if(!AppConfig.RESTRICTED_MODE){
													primaryButton.setText(getResources().getString(StringRes.video_visit));
													primaryButton.setTag("Video Visit");
													primaryButton.setVisibility(View.VISIBLE);}
													primaryButton.setBackgroundColor(getColor(ColorRes.button_inactive));
												}

												onActionsUpdated();
											}
										}
									}
								}
								if (((String) ((HashMap) bookingList.get(i)).get("user_image")).equalsIgnoreCase("")) {
									userImage.setImageResource(DrawableRes.patient_placeholder);
								} else {
									new ImageLoader(SessionManager.getToken(), BookingDetails.this).getPicasso().load((String) ((HashMap) bookingList.get(i)).get("user_image")).
											error(DrawableRes.patient_placeholder).
											placeholder(DrawableRes.patient_placeholder).
											fit().centerCrop().into(userImage);
								}

								try {
									if (!((String) ((HashMap) bookingList.get(i)).get("booking_reason")).equalsIgnoreCase("")) {
										JSONArray bookingReasonArray = new JSONArray((String) ((HashMap) bookingList.get(i)).get("booking_reason"));
										String bookingReason = "";
										for (int j = 0; j < bookingReasonArray.length(); j++) {
											if ((bookingReasonArray.length() - 1) == j) {
												bookingReason += (bookingReason.equalsIgnoreCase("") ? "" : ",") + bookingReasonArray.getJSONObject(j).getString("name");
											} else {
												if (bookingReason.equalsIgnoreCase("")) {
													bookingReason = bookingReasonArray.getJSONObject(j).getString("name");
												} else {
													bookingReason += "," + bookingReasonArray.getJSONObject(j).getString("name");
												}
											}

										}
										
										reasonsText.setText(bookingReason);

									} else {
										
										reasonsText.setText("");
									}
								} catch (Exception e) {
									Log.e(TAG, "-doctor " + e.toString());
								}
							}


						}

					} else if (JsonUtils.getString(checkApiRes, "status").equalsIgnoreCase("error")) {


						// Skipped while a dialog is already showing, so repeated refreshes do not
						// stack dialogs.
						if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
							MeetDocApplication.showMessageDialog(BookingDetails.this,
									JsonUtils.getString(checkApiRes, "message"));
						}

					} else {

						dateText.setText("");
						abhaLinkStatusText.setText("");
						abhaVerifiedAtText.setText("");
						tokenNoText.setText("");

						timeText.setText("");
						specialityText.setText("");
						locationText.setText("");
						patientNameText.setText("");

						doctorFeesText.setText("");
						
						policyNameText.setText("");

						MeetDocApplication.showToast(BookingDetails.this, JsonUtils.getString(checkApiRes, "message"));

					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.makeText(BookingDetails.this, getResources().getString(StringRes.something_went_wrong), Toast.LENGTH_SHORT).show();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.makeText(BookingDetails.this, getResources().getString(StringRes.something_went_wrong), Toast.LENGTH_SHORT).show();
				AppLog.error("ErrorResponse", "Error: " + error.getMessage());

			}
		}) {

			/*Passing some request headers*/
			@Override
			public Map getHeaders() {
				HashMap headers = new HashMap();
				headers.put("Authorization", "Bearer " + SessionManager.getToken());
				return headers;
			}

			@Override
			protected Map getParams() {
				Map params = new HashMap();
				params.put(AppConfig.KEY_USER_ID, SessionManager.getUserId());
				params.put("type", SessionManager.getUserType());
				params.put("booking_id", (String) bookingDetails.get("booking_id"));
				SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);
				// The language comes from the LangPref preference, or "en" when none is stored.
				params.put("language", prefs.getString("language_code", "en"));
				return params;
			}
		};

		int socketTimeout = 20000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		checkApi.setRetryPolicy(policy);
		MeetDocApplication.getInstance().addRequestChecked(checkApi);
	}

	/**
	 * Appends rows to formTypeList. The progress dialog is dismissed in finally, so it closes even
	 * when a row fails to parse; rows parsed before the failure stay in the list.
	 */
	private void parseFormTypes(JSONArray response) {
		try {
			// Parse the response
			try {
				for (int i = 0; i < response.length(); i++) {
					JSONObject formType = response.getJSONObject(i);
					HashMap formMap = new HashMap();
					formMap.put("id", JsonUtils.getString(formType, "id"));
					formMap.put("name", JsonUtils.getString(formType, "name"));
					formMap.put("isFilled", JsonUtils.getString(formType, "isFilled"));
					formTypeList.add(formMap); // Add each form type to the list
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			progressDialog.dismiss();
			// A form-type dialog opened before the types arrived shares formTypeList: show them.
			if (formDialog != null && formDialog.isShowing()) {
				((RecyclerView) formDialog.findViewById(IdRes.form_type_recycler)).getAdapter().notifyDataSetChanged();
			}
		}
	}

	private void dismissOnFormError(VolleyError error) {
		progressDialog.dismiss();

	}
	/**
	 * Lists the form types in the edit dialog, and a tap opens DiagnosisForm for the chosen type.
	 * The adapter keeps the list it is given, not a copy.
	 */
	public class FormTypeAdapter extends RecyclerView.Adapter<FormTypeAdapter.FormViewHolder> {

		List items;

		public FormTypeAdapter(List items) {
			this.items = items;
		}

		@Override
		public FormViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(LayoutRes.item_form_type, parent, false);
			return new FormViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(FormViewHolder holder, int position) {
			HashMap formTypeMap = (HashMap) items.get(position);
			String formTypeName = (String) formTypeMap.get("name");
			String formTypeId = (String) formTypeMap.get("id");
			String fillStatus = (String) formTypeMap.get("isFilled");

			holder.titleText.setText(formTypeName);
			// Only "1" counts as filled. Every other value gets the empty-form icon.
			if (fillStatus.equals("1")) {
				holder.iconView.setImageDrawable(ContextCompat.getDrawable(BookingDetails.this, DrawableRes.form_filled));
			} else {
				holder.iconView.setImageDrawable(ContextCompat.getDrawable(BookingDetails.this, DrawableRes.form_empty));
			}

			holder.titleText.setOnClickListener(view -> {
				openForm(formTypeId, formTypeName, view);
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public class FormViewHolder extends RecyclerView.ViewHolder {
			TextView titleText;  // Form type name
			ImageView iconView;

			public FormViewHolder(View itemView) {

				super(itemView);
				titleText = itemView.findViewById(IdRes.form_type_name);
				iconView = itemView.findViewById(IdRes.form_type_icon);
			}
		}

		/**
		 * Opens the form for the booking in bookingList's first row, then closes the form dialog
		 * if it is showing.
		 */
		private void openForm(String formTypeId, String formTypeName, View view) {
			// Logic to open the form based on the selected form type
			Intent intent = new Intent(BookingDetails.this, DiagnosisForm.class);
			intent.putExtra("booking_id", (String) ((HashMap) bookingList.get(0)).get("booking_id"));
			intent.putExtra("doctor_id", doctorId);
			intent.putExtra("patient_id", patientId);
			intent.putExtra("user_name", patientName);
			intent.putExtra("form_type_id", formTypeId);  // Passing selected form type
			intent.putExtra("form_name", formTypeName);
			startActivity(intent);
			if (formDialog != null && formDialog.isShowing()) {
				formDialog.dismiss();
			}

		}
	}

	/**
	 * The whole response body is passed on as the OTP.
	 */
	private void openOtpScreen(String otp) {
		Intent intent = new Intent(this, ChestoWebView.class);
		intent.putExtra("OTP", otp);
		startActivity(intent);
		progressDialog.dismiss();
	}

	private void onStethoscopeError(VolleyError error) {
		progressDialog.dismiss();
	}

	/**
	 * Opens ChestoWebView straight away with no OTP. When the OTP request succeeds, openOtpScreen
	 * starts ChestoWebView again, this time carrying the OTP.
	 */
	private void onStethoscopeClicked(View view) {
		fetchStethoscopeOtp();
		Intent intent = new Intent(this, ChestoWebView.class);
		startActivity(intent);
	}

	private void openCasePaper() {
		Intent intent = new Intent(this, CasePaperView.class);
		intent.putExtra("BOOKING_ID", (String) ((HashMap) bookingList.get(0)).get("booking_id"));
		startActivity(intent);
	}

	/**
	 * Posts makeCall with the doctor as receiver. room_id here is the booking id, not the room_id
	 * returned by checkchatroom. A successful response is parsed but changes nothing.
	 */
	private void requestCall(){

			StringRequest checkApi = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/makeCall", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.v("Param", "callApiRes" + response);
					try {
						JSONObject checkApiRes = new JSONObject(response);
						if (JsonUtils.getString(checkApiRes,"status").equalsIgnoreCase("true")){

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.makeText(BookingDetails.this,getResources().getString(StringRes.something_went_wrong),Toast.LENGTH_SHORT).show();
					VolleyLog.e("TAG", "Error: " + error.getMessage());
				}
			}) {

				/*Passing some request headers*/
				@Override
				public Map getHeaders() {
					HashMap headers = new HashMap();
					headers.put("Authorization", "Bearer " + SessionManager.getToken());
					return headers;
				}

				@Override
				protected Map getParams() {
					Map params = new HashMap();
					params.put(AppConfig.KEY_SENDER_ID, SessionManager.getUserId());
					params.put(AppConfig.KEY_RECEIVER_ID,(String)bookingDetails.get("doctor_id"));
					params.put("platform","android");
					params.put("room_id",(String)bookingDetails.get("booking_id"));
					params.put("trigger_type","request");

					SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);

					Log.v("TAG", "requestcallapi: " + params);
					return params;
				}
			};

			MeetDocApplication.getInstance().addRequestWithTag(checkApi, TAG);

	}

	/**
	 * Sends a status change such as accepted, cancelled or declined, and updates the buttons when
	 * it succeeds. Callers show progressDialog first. With no network nothing is sent, the
	 * dialog is closed and checkNetwork's toast is the only feedback.
	 */
	private void changeBookingStatus(final String status, final String reason) {
		if (!checkNetwork()) {
			progressDialog.dismiss();
		} else {

			Request request = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/cancelbooking", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					progressDialog.dismiss();
					try {
						JSONObject res = new JSONObject(response);
						String resultStatus = JsonUtils.getString(res, "status");
						String message = JsonUtils.getString(res, "message");
						if (resultStatus.equalsIgnoreCase("true")) {							
							
							// Status comparisons ignore case, so "cancelled" from the cancel
							// button also matches "Cancelled" below.
							if (status.equalsIgnoreCase("cancelled")) {
								MeetDocApplication.showToast(BookingDetails.this, getResources().getString(StringRes.booking_cancelled));
							} else if (status.equalsIgnoreCase("declined")) {
								MeetDocApplication.showToast(BookingDetails.this, getResources().getString(StringRes.booking_declined));
							} else if (status.equalsIgnoreCase("accepted")) {
								MeetDocApplication.showToast(BookingDetails.this, getResources().getString(StringRes.booking_accepted));
							} else {
								MeetDocApplication.showToast(BookingDetails.this, message);
							}
														
							if (status.equalsIgnoreCase("Cancelled")) {
								cancelButton.setVisibility(View.GONE);
								declineButton.setVisibility(View.GONE);
								primaryButton.setVisibility(View.GONE);
								onUserActionsUpdated();
							} else if (status.equalsIgnoreCase("Accepted")) {

								chatButton.setVisibility(View.VISIBLE);
								prescriptionsLinkButton.setVisibility(View.VISIBLE);
								
								primaryButton.setVisibility(View.GONE);
								declineButton.setVisibility(View.GONE);
								onActionsUpdated();

								
							} else if (status.equalsIgnoreCase("pending")) {
								cancelButton.setVisibility(View.VISIBLE);
								declineButton.setVisibility(View.VISIBLE);

							} else if (status.equalsIgnoreCase("declined")) {


								primaryButton.setVisibility(View.GONE);
								declineButton.setVisibility(View.GONE);
								onActionsUpdated();

							}

						} else if (resultStatus.equalsIgnoreCase("error")) {

							MeetDocApplication.showInfoDialog(BookingDetails.this, getResources().getString(StringRes.error_title), res.getString("message"));

						} else if (resultStatus.equalsIgnoreCase("false")) {

							MeetDocApplication.showInfoDialog(BookingDetails.this, getResources().getString(StringRes.error_title), message);
						}

					} catch (Exception e) {
						progressDialog.dismiss();
						e.printStackTrace();
						ToastUtil.makeText(BookingDetails.this, getResources().getString(StringRes.something_went_wrong), Toast.LENGTH_SHORT).show();

					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AppLog.error("Error", "Error: " + error.getMessage());
					progressDialog.dismiss();
					ToastUtil.makeText(BookingDetails.this, getResources().getString(StringRes.something_went_wrong), Toast.LENGTH_SHORT).show();
				}
			}) {

				/*Passing some request headers*/
				@Override
				public Map getHeaders() {
					HashMap headers = new HashMap();
					headers.put("Authorization", "Bearer " + SessionManager.getToken());
					return headers;
				}

				@Override
				protected Map getParams() {
					Map params = new HashMap();

					params.put(AppConfig.KEY_USER_ID, SessionManager.getUserId());
					params.put("booking_id", (String) bookingDetails.get("booking_id"));
					params.put("type", SessionManager.getUserType());
					params.put("language", "en");
					params.put("status", status);
					// Epoch milliseconds as text, from currentTimestamp.
					params.put("date", currentTimestamp());
					params.put("cancel_reason", reason);
					Log.e("parameters", " Filter api " + params.toString());
					return params;
				}
			};

			request.setRetryPolicy(new DefaultRetryPolicy(
					20000,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			MeetDocApplication.getInstance().addRequestChecked(request);

		}
	}

	/**
	 * Epoch milliseconds as a decimal string, e.g. "1700000000000". The GMT calendar does not
	 * change the value, because epoch millis do not depend on time zone. Returns "" only if an
	 * exception is thrown.
	 */
	public String currentTimestamp() {
		try {
			Log.e("getCurrentTi", "-" + new Date().getTime());
			return String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Receives the outcome of showCancelReasonDialog.
	 */
	public interface CancelReasonListener {
		void onReasonSubmitted(String reason);

		void onDismiss();
	}
	
	/**
	 * Shows a reason dialog that back and outside taps cannot close. The reason must be 5 to 15
	 * characters inclusive: "Busy" (4) is rejected and "Running late" (12) is accepted. After
	 * submit, the caller's progress dialog stays up until changeBookingStatus answers. The close
	 * icon dismisses it.
	 */
	public void showCancelReasonDialog(final CancelReasonListener listener) {
		final AlertDialog.Builder builder;
		View dialogView;

		LayoutInflater inflater = LayoutInflater.from(BookingDetails.this);
		dialogView = inflater.inflate(LayoutRes.dialog_cancel_reason, null);
		builder = new AlertDialog.Builder(BookingDetails.this);
		builder.setCancelable(false);

		builder.setView(dialogView);

		AlertDialog dialog = builder.create();

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.dialog_background)));
		dialog.show();

		final EditText reasonInput = dialogView.findViewById(IdRes.reason_input);
		final TextView submitButton = dialogView.findViewById(IdRes.submit_button);
		final ImageView closeButton = dialogView.findViewById(IdRes.close_button);

		submitButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String reason = reasonInput.getText().toString();

						if (TextUtils.isEmpty(reason)) {
							reasonInput.setError("Required");
						} else {
							if (reason.length() < 5 || reason.length() > 15) {
								reasonInput.setError("Reason should be between 5 - 15 characters");
							} else {
								listener.onReasonSubmitted(reason);
								dialog.dismiss();
							}
						}
					}
				});

		closeButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						progressDialog.dismiss();
						dialog.dismiss();
						listener.onDismiss();
					}
				});

	}

	/**
	 * Requests the stethoscope OTP for the booking in bookingList's first row. The response body
	 * goes to openOtpScreen; an error only closes the progress dialog.
	 */
	public void fetchStethoscopeOtp() {
		progressDialog.show();

		String url  =  "https://clinic-api.example/japi/getStethoscopeOtp" + "?bookingId=" + (String) ((HashMap) bookingList.get(0)).get("booking_id");

		StringRequest request = new StringRequest(Request.Method.GET, url,
				(response) -> {
					// Handle the success response

					openOtpScreen(response);
				},
				(error) -> {
					// Handle any errors
					onStethoscopeError(error);
				}) {
			@Override
			public Map getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + SessionManager.getToken());
				return headers;
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(
				20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		));

		MeetDocApplication.getInstance().addRequestChecked(request);
	}

	/**
	 * Called after the doctor-side action buttons change visibility. The body is empty.
	 */
	public void onActionsUpdated() {

	}

	/**
	 * Called after the patient-side action buttons change visibility. The body is empty.
	 */
	public void onUserActionsUpdated() {

	}

	/**
	 * When this is the only activity in its task, back opens the role's main screen in a fresh
	 * task instead of leaving the app. An unknown role does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (isTaskRoot()) {
			Intent i;
			if (SessionManager.getUserType().equalsIgnoreCase("user")) {
				finish();
				i = new Intent(BookingDetails.this, UserMainActivity.class);
			}
			else if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
				finish();
				i = new Intent(BookingDetails.this, DoctorMainActivity.class);
			}
			else
			return ;
			// NEW_TASK together with CLEAR_TASK discards the current task, so the main activity
			// becomes its root.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default uncaught-exception handler every time this activity is
		// created.
		Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
	    setContentView(LayoutRes.activity_booking_details);
	    getWindow().setStatusBarColor(getResources().getColor(ColorRes.status_bar));

	    // Reset on every create. Only the booking fetch sets it back to true.
	    canJoinCall = false;
		instance = this;
		backButton = (ImageView) findViewById(IdRes.back_button);
		titleText = (TextView) findViewById(IdRes.title_text);

		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(StringRes.booking_details_title));


		userImage = findViewById(IdRes.user_image);
		videoLayout = findViewById(IdRes.video_layout);
		contentLayout = findViewById(IdRes.content_layout);
		loadingLayout = findViewById(IdRes.loading_layout);

		chatButton = findViewById(IdRes.chat_button);
		chatButton.setTag("Chat");

		declineButton = findViewById(IdRes.decline_button);

		dateText = findViewById(IdRes.date_text);
		abhaLinkStatusText =findViewById(IdRes.abha_link_status_text);
		abhaVerifiedAtText = findViewById(IdRes.abha_verified_at_text);
		locationText = findViewById(IdRes.location_text);
		patientNameText = findViewById(IdRes.patient_name_text);
		doctorFeesText = findViewById(IdRes.doctor_fees_text);
		optionalLayout=(LinearLayout)findViewById(IdRes.optional_layout);
		if(!SessionManager.isOptionalEnabled()){
			optionalLayout.setVisibility(View.GONE);
		}
		taxText = findViewById(IdRes.tax_text);
		siteFeesText = findViewById(IdRes.site_fees_text);
		grandTotalText = findViewById(IdRes.grand_total_text);
		reasonsText = findViewById(IdRes.reasons_text);
		specialityText = findViewById(IdRes.speciality_text);
		policyNameText = findViewById(IdRes.policy_name_text);

		primaryButton = findViewById(IdRes.primary_button);

		statusText = findViewById(IdRes.status_text);

		contentText = findViewById(IdRes.content_text);

		timeText = findViewById(IdRes.time_text);

		messageButton = findViewById(IdRes.message_button);
		prescriptionsButton = findViewById(IdRes.prescriptions_button);
		prescriptionsLinkButton = findViewById(IdRes.prescriptions_link_button);
		cancelButton = findViewById(IdRes.cancel_button);

		userActionsLayout = findViewById(IdRes.user_actions_layout);

		currentActionsLayout = findViewById(IdRes.current_actions_layout);
		doctorActionsLayout = findViewById(IdRes.doctor_actions_layout);
		testResultsButton = findViewById(IdRes.test_results_button);
		questionnaireButton = findViewById(IdRes.questionnaire_button);
		editButton = findViewById(IdRes.edit_button);
		casePaperButton=findViewById(IdRes.case_paper_button);
		tokenNoText = findViewById(IdRes.token_no_text);
		stethoscopeButton = findViewById(IdRes.stethoscope_button);




		currentActionsLayout.setVisibility(View.GONE);
		doctorActionsLayout.setVisibility(View.GONE);
		userActionsLayout.setVisibility(View.GONE);
		specialityText.setVisibility(View.GONE);

		bookingListButton = findViewById(IdRes.booking_list_button);

		// The action is chosen by the tag, not the label, because the label is a localized string.
		// Both request paths show the progress dialog that their responses dismiss.
		primaryButton.setOnClickListener((view) -> {
			if (primaryButton.getTag().toString().equalsIgnoreCase("Pay")) {

				HashMap bookingDate = new HashMap();
				bookingDate.put(AppConfig.KEY_USER_ID, SessionManager.getUserId());
				bookingDate.put("doctor_id", bookingDetails.get("doctor_id"));
				bookingDate.put(AppConfig.KEY_PAYMENT_DATA, bookingDetails.get(AppConfig.KEY_PAYMENT_DATA));
				bookingDate.put("grand_total", bookingDetails.get("grand_total"));
				bookingDate.put("doctor_fees", bookingDetails.get("doctor_fees"));
				bookingDate.put("sitefees", bookingDetails.get("sitefees"));
				bookingDate.put("tax", bookingDetails.get("tax"));
				bookingDate.put("currency", bookingDetails.get("currency"));
				bookingDate.put("booking_id", bookingDetails.get("booking_id"));
				bookingDate.put("language", "en");
				bookingDate.put("currencycode", bookingDetails.get("currencycode"));
				bookingDate.put("convertedcurrencycode", bookingDetails.get("convertedcurrencycode"));
				bookingDate.put("price", bookingDetails.get("price"));
				Log.e("paymentPend", "-" + bookingDate.toString());
				// The payment step takes the booking's payment map; it answers whether the booking was paid.
				startActivity(new Intent(BookingDetails.this, ProceedToPay.class).putExtra("from", TAG)
						.putExtra("order_id", (String) bookingDetails.get("booking_id")).putExtra(app.parse.AppConstants.EXTRA_DATA, bookingDate));
			} else if (primaryButton.getTag().toString().equalsIgnoreCase("Video Visit")) {

				
				if (SessionManager.getUserType().equalsIgnoreCase("user")) {
					
					progressDialog.show();
					 joinVideoRoom();
				} else if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
					
					progressDialog.show();
					joinVideoRoom();
				}
			} else if (primaryButton.getTag().toString().equalsIgnoreCase("Accept")) {

				
				if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
					
					progressDialog.show();
					changeBookingStatus("accepted", "");
				}
			}
		});

		loadingLayout.setVisibility(View.GONE);
		if(AppConfig.RESTRICTED_MODE){
			primaryButton.setVisibility(View.GONE);
			questionnaireButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

        // Must run before the getUserType checks below, which read the role that this block
        // restores from MeetDocPref.
        prefs = this.getApplicationContext().getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        if (prefs.getBoolean("isLogged", false)) {
            SessionManager.setLoggedIn(true);
            SessionManager.setUserType(prefs.getString("user_type", ""));

            SessionManager.setUserId(prefs.getString("user_id", null));
            SessionManager.setUserName(prefs.getString(AppConfig.KEY_USER_NAME, null));


        }
		// Arabic reads right to left, so the back arrow is flipped.
		if (MeetDocApplication.isArabicLocale(BookingDetails.this)) {
			backButton.setRotation(180);
		} else {
			backButton.setRotation(0);
		}

		if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
			specialityText.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			casePaperButton.setVisibility(View.VISIBLE);
			bookingListButton.setVisibility(View.VISIBLE);
		}
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// "false" comes from the server's edit field and blocks opening the forms.
				if(editable.equalsIgnoreCase("false")){
					ToastUtil.makeText(BookingDetails.this,"This case paper is verified and cannot be edited.",Toast.LENGTH_SHORT).show();
				}else{
					LayoutInflater inflater = LayoutInflater.from(BookingDetails.this);
					View dialogView = inflater.inflate(LayoutRes.dialog_form_types, null);

					AlertDialog.Builder builder = new AlertDialog.Builder(BookingDetails.this);
					builder.setCancelable(true);
					builder.setView(dialogView);

					formDialog = builder.create();
					formDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.dialog_background)));
					formDialog.show();

					final ImageView closeButton = dialogView.findViewById(IdRes.close_button);
					RecyclerView formTypeRecyclerView = dialogView.findViewById(IdRes.form_type_recycler);

					// Set up RecyclerView
					formTypeRecyclerView.setLayoutManager(new LinearLayoutManager(BookingDetails.this));
					// The adapter shares formTypeList, so it shows whatever the last form-type
					// fetch loaded.
					FormTypeAdapter adapter = new FormTypeAdapter(formTypeList);
					formTypeRecyclerView.setAdapter(adapter);

					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							formDialog.dismiss();
						}
					});

					formDialog.show();
				}

			}
		});

		stethoscopeButton.setOnClickListener((view)->{
					onStethoscopeClicked(view);
				}
		);

		casePaperButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
	openCasePaper();
}
});



		// Expects a "FragmentStatus" string and a "ValuesBookingDetails" map as extras.
		// bookingDetails must hold booking_id before fetchBookingDetails runs, because that
		// request's parameters read it.
		i = getIntent();
		if (i != null) {

			fragmentStatus = i.getStringExtra("FragmentStatus");
			bookingDetails = (HashMap) i.getSerializableExtra("ValuesBookingDetails");
			bookingList.clear();
			bookingList.add(bookingDetails);

			isCancel = (String) bookingDetails.get("iscancel");

			if (SessionManager.getUserType().equalsIgnoreCase("user")) {
				if(!AppConfig.RESTRICTED_MODE){
				primaryButton.setVisibility(View.VISIBLE);
				}
				if (fragmentStatus.equalsIgnoreCase("Previous")) {

				}

				userActionsLayout.setVisibility(View.VISIBLE);

				
				currentActionsLayout.setVisibility(View.GONE);
				doctorActionsLayout.setVisibility(View.GONE);

				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						progressDialog.show();
						showCancelReasonDialog(new CancelReasonListener() {
							@Override
							public void onReasonSubmitted(String reason) {
								changeBookingStatus("cancelled", reason);
							}

							@Override
							public void onDismiss() {

							}
						});
					}
				});

				messageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
						Log.d("CHECKCHATID", (String) ((HashMap) bookingList.get(0)).get("chat_id"));
						intent.putExtra("id", (String) ((HashMap) bookingList.get(0)).get("chat_id"));
						intent.putExtra("from", BookingDetails.TAG);
						String StringBookedDateTime = dateText.getText().toString() + " - " + "Time: " + timeText.getText().toString();
						intent.putExtra("StringBookedDateTime", StringBookedDateTime);
						intent.putExtra("booking_id", (String) ((HashMap) bookingList.get(0)).get("booking_id"));
						startActivity(intent);
						finish();
					}
				});

				prescriptionsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(getApplicationContext(), PrescriptionListActivity.class);
						Log.d("CHECKCHATID", (String) ((HashMap) bookingList.get(0)).get("chat_id"));
						intent.putExtra("id", (String) ((HashMap) bookingList.get(0)).get("chat_id"));
						intent.putExtra("from", BookingDetails.TAG);
						String StringBookedDateTime = dateText.getText().toString() + " - " + "Time: " + timeText.getText().toString();
						intent.putExtra("StringBookedDateTime", StringBookedDateTime);
						intent.putExtra("booking_id", (String) ((HashMap) bookingList.get(0)).get("booking_id"));
						intent.putExtra("doctor_id", doctorId);
						intent.putExtra("patient_id", patientId);
						intent.putExtra("user_name", patientName);
						intent.putExtra("editPrescription", editable);
						startActivity(intent);
					}
				});

			} else {
				if(!AppConfig.RESTRICTED_MODE){
				primaryButton.setVisibility(View.VISIBLE);
				primaryButton.setText(getResources().getString(StringRes.video_visit));
				primaryButton.setTag("Video Visit");}
				



				
				chatButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// onCreate and the fetch response set the tag to "Chat", and the match ignores case.
						// Any other tag accepts the booking instead.
						if (chatButton.getTag().toString().equalsIgnoreCase("chat")) {
							Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
							Log.d("CHECKCHATID", (String) ((HashMap) bookingList.get(0)).get("chat_id"));
							intent.putExtra("id", (String) ((HashMap) bookingList.get(0)).get("chat_id"));
							intent.putExtra("from", BookingDetails.TAG);
							String StringBookedDateTime = dateText.getText().toString() + " - " + "Time: " + timeText.getText().toString();
							intent.putExtra("StringBookedDateTime", StringBookedDateTime);
							intent.putExtra("booking_id", (String) ((HashMap) bookingList.get(0)).get("booking_id"));
							startActivity(intent);
						} else {
							progressDialog.show();
							changeBookingStatus("accepted", "");
						}


					}
				});

				prescriptionsLinkButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(getApplicationContext(), PrescriptionListActivity.class);
						Log.d("CHECKCHATID", (String) ((HashMap) bookingList.get(0)).get("chat_id"));
						intent.putExtra("id", (String) ((HashMap) bookingList.get(0)).get("chat_id"));
						intent.putExtra("from", BookingDetails.TAG);
						String StringBookedDateTime = dateText.getText().toString() + " - " + "Time: " + timeText.getText().toString();
						intent.putExtra("StringBookedDateTime", StringBookedDateTime);
						intent.putExtra("booking_id", (String) ((HashMap) bookingList.get(0)).get("booking_id"));
						intent.putExtra("doctor_id", doctorId);
						intent.putExtra("patient_id", patientId);
						intent.putExtra("user_name", patientName);
						intent.putExtra("editPrescription", editable);
						startActivity(intent);
					}
				});

				declineButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						progressDialog.show();
						showCancelReasonDialog(new CancelReasonListener() {
							@Override
							public void onReasonSubmitted(String reason) {
								changeBookingStatus("declined", reason);
							}

							@Override
							public void onDismiss() {

							}
						});
					}
				});

				// Matched without regard to case, since the fetch response later overwrites
				// fragmentStatus with the server's type.
				if (fragmentStatus.equalsIgnoreCase("Current")) {

					currentActionsLayout.setVisibility(View.VISIBLE);
					doctorActionsLayout.setVisibility(View.VISIBLE);
					userActionsLayout.setVisibility(View.GONE);
				} else if (fragmentStatus.equalsIgnoreCase("previous")) {
					currentActionsLayout.setVisibility(View.VISIBLE);
					doctorActionsLayout.setVisibility(View.VISIBLE);
					userActionsLayout.setVisibility(View.GONE);
					declineButton.setVisibility(View.GONE);

					chatButton.setVisibility(View.VISIBLE);

					prescriptionsLinkButton.setVisibility(View.VISIBLE);
					
					primaryButton.setVisibility(View.GONE);
					onActionsUpdated();
				}
 
			}

			if (SessionManager.getUserType().equalsIgnoreCase("user")) {
				userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BookingDetails.this, DoctorDetailsActivity.class);
						intent.putExtra("doctor_id", (String) bookingDetails.get("doctor_id"));
						intent.putExtra("name", (String) (bookingDetails.get("doctor_name") != null ? bookingDetails.get("doctor_name") : bookingDetails.get("user_name")));
						startActivity(intent);

					}
				});
			} else {
				userImage.setClickable(false);
			}
		}

		if (checkNetwork()) {
			fetchBookingDetails();
		}
		testResultsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BookingDetails.this, TestResultList.class);
				intent.putExtra("booking_id", (String) ((HashMap) bookingList.get(0)).get("booking_id"));
				intent.putExtra("doctor_id", doctorId);
				intent.putExtra("patient_id", patientId);
				intent.putExtra("user_name", patientName);
				startActivity(intent);
			}
		});

		questionnaireButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BookingDetails.this, QuestionnaireList.class);
				intent.putExtra("booking_id", (String) ((HashMap) bookingList.get(0)).get("booking_id"));
				intent.putExtra("doctor_id", doctorId);
				intent.putExtra("patient_id", patientId);
				intent.putExtra("user_name", patientName);
				startActivity(intent);
			}
		});
		// The booking fetch queued above dismisses this dialog from its callbacks. It therefore
		// has to be assigned before any response is delivered, and must stay inside onCreate.
		progressDialog = MeetDocApplication.createMessageDialog(BookingDetails.this, getString(StringRes.loading));

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		contentLayout.setVisibility(View.GONE);

		loadingLayout.setVisibility(View.GONE);
		// The booking fetch response also shows this button, so it has to be bound before a
		// response can arrive.
		abhaButton=findViewById(IdRes.abha_button);
		abhaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BookingDetails.this, AbhaRecordConsents.class);
				intent.putExtra("patient_id", patientId);
				startActivity(intent);

			}
		});

		bookingListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(BookingDetails.this,BookingList.class);
				i.putExtra("patient_id", patientId);
				startActivity(i);
			}
		});
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Set on pause so that only later resumes refetch. The resume that follows onCreate skips
		// the refetch, since onCreate has already fetched.
		needsRefresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The booking fetch's response loads the form types again, once.
		if (needsRefresh) {
			fetchBookingDetails();
		}
	}

	@Override
	public String toString() {
		return "RenderScript";
	}
}
