/*
 * Shows a list of help topics fetched from the backend, and opens a tapped topic's title and
 * combined content in AboutUs. onCreate binds the views, hands the shared helpItems list to a
 * HelpAdapter, then fires two POST requests: one fills the list, the other only raises an alert
 * when the server reports an error. The help response appends parsed items to the same list the
 * adapter holds and then notifies the adapter, so the adapter must exist before that request goes
 * out. Both the back arrow and the system back key go through handleBackPress, which leaves mode 1
 * for the list or else closes the screen.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.ApiResponseParser;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity {

	ListView listView;
	HelpAdapter adapter;
	WebView webView;
	ImageView backButton;
	TextView titleText;
	int mode = 0;
	LinearLayout contentLayout;
	ArrayList helpItems = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs an application-level handler for uncaught exceptions on every thread, built
		// with this activity.
		Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
		setContentView(LayoutRes.activity_help);
		MeetDocApplication.showLoadingDialog(HelpActivity.this);
		listView = (ListView) findViewById(IdRes.help_list);
		backButton = (ImageView) findViewById(IdRes.back_button);
		titleText = (TextView) findViewById(IdRes.title_text);
		webView = (WebView) findViewById(IdRes.help_web_view);
		contentLayout = (LinearLayout) findViewById(IdRes.content_layout);
		// In an Arabic locale the back arrow is turned 180 degrees so it points the other way for
		// right-to-left reading.
		if (MeetDocApplication.isArabicLocale(this)) {
			backButton.setRotation(180);
		} else {
			backButton.setRotation(0);
		}
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		// Mode 0 means the list is showing; handleBackPress treats 1 as the content state.
		mode = 0;
		titleText.setText(getString(StringRes.help_title));
		backButton.setOnClickListener((view) -> handleBackPress() );
		// Clearing first and building the adapter before loadHelpItems matters: the response
		// handler calls adapter.notifyDataSetChanged and appends rather than replaces.
		helpItems.clear();
		setupAdapter();
		loadHelpItems();
		requestAdminData();
	}

	private void handleBackPress() {
		// From mode 1, back restores the help title, resets the mode, shows the list and hides the
		// content layout; in any other mode it finishes the activity.
		if (mode == 1) {
			titleText.setText(getString(StringRes.help_title));
			mode = 0;
			listView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * Posts the user id and language; a status of "error" (any case) shows the server's "message"
	 * in a non-cancelable alert, while "true" changes nothing; a body that is not JSON is only
	 * printed.
	 */
	private void requestAdminData() {
		final String url = "https://backend.example/japi/admindata";
		Request strReq = new StringRequest(Request.Method.POST, url, new Response.Listener() {
			public void handleResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String status = JsonUtils.getString(obj, "status");
					if (status.equalsIgnoreCase("true")) {

					} else if (status.equalsIgnoreCase("error")) {
						MeetDocApplication.showAlertNonCancelable(HelpActivity.this, getString(StringRes.alert_title), JsonUtils.getString(obj, "message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.error("Admin Error", "Error: " + error.getMessage());
			}
		}) {

			@Override
			public Map getHeaders() {
				Map params = new HashMap();
				// The token is read each time Volley asks for headers, not when the request object
				// is built.
				params.put("Authorization", "Bearer " + SessionManager.getToken());
				return params;
			}

			@Override
			protected Map getParams() {
				Map params = new HashMap();
					params.put("user_id", SessionManager.getUserId());
					// The language code comes from the LangPref preferences and falls back to "en"
					// when none was saved.
					SharedPreferences pref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
					String lang_code = pref.getString("language_code", "en");
					params.put("language", lang_code);
				return params;
			}
		};

		// A 20000 ms timeout with 0 retries and a 1.0 backoff multiplier gives a single attempt.
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		MeetDocApplication.getInstance().addRequestChecked(strReq);
	}

	private void loadHelpItems() {
		final String url = "https://backend.example/japi/php/help";
		Request strReq;
		strReq = new StringRequest(Request.Method.POST,
				url, new Response.Listener() {
			public void handleResponse(String response) {
				AppLog.debug("res", "res=" + response);
				ApiResponseParser apiResponseParser = new ApiResponseParser(HelpActivity.this);
				// addAll appends to the list the adapter reads, so a second response without
				// clearing first would list every topic twice.
				helpItems.addAll(apiResponseParser.parseHelp(response));
				AppLog.debug("gethelp", "gethelp=" + helpItems);
				// The adapter is told about the change on the UI thread, where list views must be
				// updated.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.error("Error", "Error: " + error.getMessage());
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
				SharedPreferences pref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
				String lang_code = pref.getString("language_code", "en");
				params.put("language", lang_code);
				Log.e("helpparam", "-"+params);
				return params;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		MeetDocApplication.getInstance().addRequestChecked(strReq);
	}

	public void setupAdapter() {
			adapter = new HelpAdapter(HelpActivity.this, helpItems);
			listView.setAdapter(adapter);
		}

	/**
	 * Keeps a reference to the caller's list, not a copy, so items added to helpItems show up
	 * after notifyDataSetChanged.
	 */
	public class HelpAdapter extends BaseAdapter {
		Context context;
		ArrayList items;
		ArrayList values = new ArrayList();
		/**
		 * One holder field is reused across all getView calls and reassigned on each call.
		 */
		HelpAdapter.ViewHolder holder = null;

		public HelpAdapter(Context context, ArrayList arrayList) {
			this.context = context;
			this.items = arrayList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a row only when there is no recycled view, caching its child views in the
			// tag so later calls skip the findViewById lookups.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(LayoutRes.help_list_item, parent, false);
				holder = new HelpAdapter.ViewHolder();
				holder.title = (TextView) view.findViewById(IdRes.help_item_title);
				holder.container = (RelativeLayout) view.findViewById(IdRes.help_item_container);
				holder.divider = view.findViewById(IdRes.help_item_divider);
				view.setTag(holder);
			} else {
				holder = (HelpAdapter.ViewHolder) view.getTag();
			}
			try {
				// Each item is a HashMap read by the keys "title", "main_content" and
				// "sub_content".
				HashMap item = (HashMap) items.get(position);
				holder.title.setText((CharSequence) item.get("title"));
				holder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
							if (helpItems.size() > 0) {
								MeetDocApplication.disableViewTemporarily(view);
								Intent intent = new Intent(HelpActivity.this, AboutUs.class);
								intent.putExtra("title",(String)item.get("title"));
								// Main and sub content are joined with a newline, so "A" and "B"
								// give "A\nB"; a missing key becomes the text "null" through
								// string concatenation.
								intent.putExtra("main_content",(String)item.get("main_content")+"\n"+(String)item.get("sub_content"));
								startActivity(intent);
							}
					}
				});
				// Only the last row hides its divider: with 3 items, position 2 hides it. The else
				// branch is needed because a recycled row may still carry a hidden divider.
				if (position == items.size() - 1) {
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		public class ViewHolder {
			TextView title;
			RelativeLayout container;
			View divider;
		}
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the network receiver while the screen is not in the foreground.
		MeetDocApplication.unregisterNetworkReceiver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loading dialog is shown again on every resume, not only on first creation.
		MeetDocApplication.showLoadingDialog(HelpActivity.this);
	}
}
