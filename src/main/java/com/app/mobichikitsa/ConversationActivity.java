/*
 * Shows one chat thread and keeps it live. onCreate reads the chat and booking ids from the
 * intent, builds the list with a header and footer, requests page 0 from the conversation
 * endpoint, and joins the chat's socket room. Pages are reversed and placed before the rows
 * already held in the shared messages list, which the inner MessageAdapter renders directly.
 * onScroll asks for the next older page whenever the header row is visible and no load is pending.
 * Sending both emits the text over the socket and posts it to the server, and the TextWatcher
 * callbacks emit "type" and "untype" events.
 */
package com.app.mobichikitsa;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

import chat.TimeAgoFormatter;
import places.ImageStorage;
import places.PlacesManager;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat conversation screen:
 * <ul>
 *   <li>Message list with older pages loaded when scrolled to the top</li>
 *   <li>Text message sending via API and Socket.IO</li>
 *   <li>Real-time message reception and typing events</li>
 *   <li>User avatars and timestamps</li>
 *   <li>Blocking and a link to the booking details</li>
 * </ul>
 *
 * @see BookingDetails
 */
public class ConversationActivity extends BaseActivity implements AbsListView.OnScrollListener, TextWatcher {

	String chatId;
	String fromScreen;
	String otherUserId;
	/**
	 * Block state from the server: "0" or empty means nobody is blocked, the current user's id
	 * means this user placed the block, and any other value sets isBlocked.
	 */
	String blockId = "";
	/**
	 * Set from the server's "hidechat" field; "true" shows hiddenChatLayout and hides the accept
	 * area.
	 */
	String hideChatFlag = "";
	String listId;
	/**
	 * Only filled when the conversation type is not "inquiry", so it stays empty for inquiries.
	 */
	String orderId = "";
	String bookingId = "";
	String messageText;


	ListView messageList;
	MessageAdapter adapter;
	ImageView sendButton;
	EditText messageInput;
	ImageView headerImage;
	TextView titleView;
	TextView userNameView;
	TextView subtitleView;
	TextView orderStatusView;
	TextView bookingLabel;
	ImageView backButton;
	Socket socket;
	RelativeLayout acceptLayout;
	RelativeLayout hiddenChatLayout;
	LinearLayout blockedLayout;
	ImageView menuButton;
	RelativeLayout bookingLayout;

	/**
	 * onScroll pages only while initialLoaded is true and isLoading is false. isLoading starts
	 * true, so no scroll paging happens before the first page returns.
	 */
	public boolean initialLoaded = false;
	public boolean isLoading = true;
	/**
	 * Set by onScroll before an older page is requested. loadConversation then ends with the
	 * selection at the fetched page's size, near the boundary with the older rows, instead of
	 * jumping to the last message.
	 */
	public boolean scrollToBottom = false;
	Dialog progressDialog;
	public boolean isInitialized = false;
	public boolean isBlocked=false;

	public boolean isSending = false;
	public boolean isRequesting = false;
	Handler handler = new Handler();

	/**
	 * Rows are HashMaps with keys such as "message", "user_id", "date" and "time", held oldest
	 * first. The adapter wraps this same list instance, so any change followed by
	 * notifyDataSetChanged shows up.
	 */
	ArrayList messages;
	ArrayList fetchedMessages;
	String bookedDateTime;
	String senderId = "";
	String draftValue = null;
	/**
	 * Zero-based page counter; each page holds 10 messages, so page 2 is requested with offset 20.
	 */
	int pageIndex = 0;
	int selectedIndex = -1;
	public static SharedPreferences appPrefs;
	public static String TAG = "ConversationActivity";
	private boolean isPaused;
	View headerView;
	View footerView;
	public Dialog loadingDialog;
	SharedPreferences prefs;
	Display display;

	/**
	 * The pending "untype" callback. onTextChanged cancels it, so the stop event fires only 500 ms
	 * after the last edit.
	 */
	Runnable typingStopRunnable;
	/**
	 * Both avatar URLs are filled once by the adapter from the first row seen for each side, then
	 * reused for every later row.
	 */
	String otherUserImage = "";
	String ownUserImage = "";
	/** Logged when an activity result for request 10 arrives. */
	public static String lastActivityResult = "";
	/**
	 * True from onCreate until the user leaves through back, so other screens can tell whether
	 * this chat is open.
	 */
	public static boolean isVisible=false;

	/**
	 * Socket callbacks do not run on the UI thread, so the subtitle is changed inside
	 * runOnUiThread. Events whose receiver is not the current user are ignored.
	 */
	private final Emitter.Listener typingListener = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject object = (JSONObject) args[0];
						Log.d(TAG, "onTyping: " + object);
						if (object.getString("receiver").equals(SessionManager.getUserId())) {
							String message = object.getString("message");
							// The header subtitle shows the other side typing until "untype" comes.
							subtitleView.setText(message.equals("type") ? getString(R.string.chat_typing) : "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * Builds the row map on the socket thread, but the list add and the refresh run on the UI
	 * thread so the adapter never sees the list change mid-layout.
	 */
	private final Emitter.Listener messageListener = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			JSONObject object = (JSONObject) args[0];
			Log.d(TAG, "onMessage: " + object);
			Log.d(TAG, "onMessage: " + args.toString());
			try {
				// Only messages addressed to this user's id are added. Date and time are
				// "0", so the adapter formats a zero timestamp for live messages until the list is
				// reloaded from the server.
				if (object.getString("receiver").equals(SessionManager.getUserId())) {
					HashMap map = new HashMap();
					map.put("message", object.getString("message"));
					map.put("user_id", object.getString("sender"));
					map.put("receiver", object.getString("receiver"));
					map.put("date", "0");
					map.put("time", "0");
					// Older payloads without these keys fall back to a text message with no audio
					// duration.
					map.put("chat_type", object.has("chat_type") ? object.getString("chat_type") : "text");
					map.put("audio_duration", object.has("audio_duration") ? object.getString("audio_duration") : "");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							messages.add(map);
							if (messages.size() > 0) {
								adapter.notifyDataSetChanged();
								messageList.smoothScrollToPosition(messages.size() - 1);
								messageList.setSelection(messages.size() - 1);
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The connect and disconnect listeners only log; no state is kept per connection.
	 */
	private final Emitter.Listener connectListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.v("EVENT_CONNECT", "EVENT_CONNECT");

		}
	};

	private final Emitter.Listener disconnectListener = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			Log.v("EVENT_DISCONNECT", "EVENT_DISCONNECT");

		}
	};

	/**
	 * True between the "type" and "untype" emits, so a burst of keystrokes sends just one "type"
	 * event.
	 */
	public boolean isTyping;

	/**
	 * The lists are created here so the listeners, the adapter and loadConversation never meet a
	 * null list.
	 */
	public ConversationActivity() {
		messages = new ArrayList();
		fetchedMessages = new ArrayList();
	}

	/**
	 * The same endpoint both blocks and unblocks; only chat_id is sent. The direction is read from
	 * the screen: if acceptLayout is visible the chat is now blocked by this user, otherwise it is
	 * unblocked. The caller shows progressDialog first, and every path here, including no network,
	 * dismisses it.
	 */
	private void blockUser()
	{
		if(isNetworkAvailable())
		{
			StringRequest myReq = new StringRequest(Request.Method.POST,
					"https://api.example/japi/block",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							try
							{
								progressDialog.dismiss();
								Log.e("response", "- cancelBook "
										+ response);

								JSONObject resp=new JSONObject(response);

								String status= JsonUtils.getString(resp, "status");
								String msg=JsonUtils.getString(resp, "message");
								if(status.equalsIgnoreCase("true"))
								{
									// For example, with the accept area visible, a "true" reply
									// stores the user's own id in blockId, so the menu then offers
									// unblock.
									if(acceptLayout.getVisibility()==View.VISIBLE)
									{
										blockId=SessionManager.getUserId();
										acceptLayout.setVisibility(View.INVISIBLE);
										blockedLayout.setVisibility(View.VISIBLE);
									}
									else
									{
										blockId="0";
										acceptLayout.setVisibility(View.VISIBLE);
										blockedLayout.setVisibility(View.GONE);
									}

								}
								else if(status.equalsIgnoreCase("error"))
								{
									MeetDocApplication.showInfoDialog(ConversationActivity.this, getResources().getString(StringRes.dialog_title), resp.getString("message"));
								}
								else if(status.equalsIgnoreCase("false"))
								{
									MeetDocApplication.showInfoDialog(ConversationActivity.this, getResources().getString(StringRes.dialog_title), msg);
								}
							}
							catch (Exception e)
							{
								ToastUtil.makeText(ConversationActivity.this,
										getResources().getString(StringRes.error_message),
										Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							ToastUtil.makeText(ConversationActivity.this,
									getResources().getString(StringRes.error_message),
									Toast.LENGTH_SHORT).show();
							AppLog.error("Error", "Error: " + error.getMessage());
							progressDialog.dismiss();
						}

					}) {

				/**
				 * Adds the bearer token header.
				 */
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Authorization", "Bearer "+SessionManager.getToken());
					return params;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("chat_id",chatId);
					Log.e("parameters"," blocl api "+params.toString());

					return params;
				}

			};
			// A 20 s timeout with zero retries, so a slow block request is never sent a second
			// time.
			myReq.setRetryPolicy(new DefaultRetryPolicy(20000,
					0,
					1.0f));
			MeetDocApplication.getInstance().addRequestChecked(myReq);
		}
		else
		{
			progressDialog.dismiss();
		}
	}
	/**
	 * Removes the socket listeners and disconnects.
	 */
	private void disconnectSocket() {
		// off(event) without a listener drops every listener for that event on the shared socket,
		// not only this screen's.
		if (socket != null) {
			socket.off("message");
			socket.off("messageTyping");
			socket.disconnect();
		}
	}

	/**
	 * Emits a chat message over the socket.
	 */
	private void emitMessageSocket(String text, String chatType, String recordingTime) {


		try {
			JSONObject topicObject = new JSONObject();

			topicObject.put(AppConstants.CHAT_ID_KEY,chatId);
			topicObject.put(AppConstants.RECEIVER_KEY,otherUserId);
			if(SessionManager.getUserType().equalsIgnoreCase("user"))
			{
				topicObject.put(AppConstants.SENDER_KEY,SessionManager.getUserId());
			}
			else {
				topicObject.put(AppConstants.SENDER_KEY,SessionManager.getUserId());
			}
			topicObject.put("message", text);
			topicObject.put("chat_type",chatType);
			topicObject.put("audio_duration",recordingTime);
			topicObject.put(AppConstants.ROOM_ID_KEY,chatId);

			Log.v(TAG, "sendjsoninsocket=" + topicObject);
			socket.emit("message", topicObject);
		} catch (Exception e) {
			Log.e("socketExecption", "-" + e.toString());

			e.printStackTrace();
		}
	}

	/**
	 * Checks for a connected or connecting network; shows a message if there is none.
	 */
	private boolean isNetworkAvailable() {
		// CONNECTING also counts as available, so a request can still fail later and reach its
		// error listener.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info != null
				&& (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING)) {
			Log.v("we are connected", "we are connected");
			return true;
		} else {
			MeetDocApplication.showToast(this, getString(StringRes.no_internet));
			return false;
		}
	}

	/**
	 * Disables the button briefly against double taps and sets the refresh flags so the message
	 * list screens reload on return.
	 */
	private void onBackClick(View view) {
		MeetDocApplication.disableViewTemporarily(backButton);
		isVisible=false;
		MessageFragment3.refreshNeeded = true;
		DoctorMessageFragment.refreshNeeded = true;
		MessageFragment2.reloadOnResume = true;
		onBackPressed();
		disconnectSocket();
	}

	/**
	 * The booking id goes in a HashMap extra. This screen finishes, so back from the details does
	 * not return here.
	 */
	private void onBookingClick(View view) {
		MeetDocApplication.disableViewTemporarily(bookingLayout);
		MeetDocApplication.hideKeyboard(this, view);

		HashMap<String,String> bookingParams = new HashMap // values for booking details
				<String,String>();

		bookingParams.put("booking_id", bookingId);
		Intent bookintents = new Intent(ConversationActivity.this,
				BookingDetails.class);
		bookintents.putExtra("ValuesBookingDetails", bookingParams);
		bookintents.putExtra("FragmentStatus", "");
		bookintents.putExtra("StringBookedDateTime", bookedDateTime);
		startActivity(bookintents);

		finish();
	}

	/**
	 * Fetches one page of the conversation and puts it in front of the loaded messages.
	 */
	private void loadConversation(int page)
	{
		initialLoaded = false;
		isLoading = true;

		Request<String> myReq = new StringRequest(Request.Method.POST,
				"https://api.example/japi/getconversation",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject object = new JSONObject(response);
							// Header fields, block state and the hidden flag are only read on a
							// "true" status. The messages are still parsed below whatever the
							// status is.
							if (JsonUtils.getString(object, "status")
									.equalsIgnoreCase("true")) {
								otherUserId = JsonUtils.getString(object,
										"user_id");
								listId = JsonUtils.getString(object, "list_id");
								blockId = JsonUtils.getString(object, "block_id");

								hideChatFlag= JsonUtils.getString(object, "hidechat");
								String type= JsonUtils.getString(object, "type");

								if(!type.equalsIgnoreCase("inquiry"))
								{
									orderId= JsonUtils.getString(object, "order_id");
								}

								userNameView.setText(JsonUtils.getString(object, "user_name"));
								orderStatusView.setText(MeetDocApplication.localizeValue(ConversationActivity.this,JsonUtils.getString(object, "order_status"),"status"));
								if(hideChatFlag.equalsIgnoreCase("true"))
								{
									hiddenChatLayout.setVisibility(View.VISIBLE);
									acceptLayout.setVisibility(View.INVISIBLE);

								}
								// An empty or "0" blockId hides the blocked layout. A non-zero id
								// shows it whoever placed the block, but only someone else's block
								// sets isBlocked.
								if(blockId!=null)
								{
									if(!blockId.equalsIgnoreCase("0")&&!blockId.equalsIgnoreCase(""))
									{
										if(blockId.equalsIgnoreCase(SessionManager.getUserId()))
										{
											acceptLayout.setVisibility(View.INVISIBLE);
											blockedLayout.setVisibility(View.VISIBLE);
										}
										else
										{
											isBlocked=true;
											acceptLayout.setVisibility(View.INVISIBLE);
											blockedLayout.setVisibility(View.VISIBLE);
										}
									}
									else
									{
										blockedLayout.setVisibility(View.GONE);
									}
								}





							}

							ApiResponseParser api = new ApiResponseParser(ConversationActivity.this);

							fetchedMessages.clear();
							fetchedMessages.addAll(api.parseChatMessages(response));

							// The parsed page is reversed and then placed before the rows already
							// held. For example, with m11 to m20 loaded and m1 to m10 after the
							// reverse, the list becomes m1 to m20.
							Collections.reverse(fetchedMessages);

							ArrayList temp = new ArrayList();
							temp.addAll(messages);

							messages.clear();

							messages.addAll(fetchedMessages);
							messages.addAll(temp);

							// Paging branch: the existing rows keep their order, and the selection
							// ends at the fetched page's size so the view stays near where the
							// user was rather than at the end.
							if (scrollToBottom) {
								scrollToBottom = false;
								messageList.setSelection(messages.size() - 1);

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
								messageList.setSelection(fetchedMessages.size());
							} else {
								// First-load branch: after the refresh it jumps to the newest
								// message.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										adapter.notifyDataSetChanged();

										if (messages.size() > 0) {
											messageList.setSelection(messages
													.size() - 1);
											messageList
													.smoothScrollToPosition(messages
															.size() - 1);

										}
									}
								});
							}

							initialLoaded = true;
							isLoading = false;

							// An empty page leaves isLoading true, so onScroll never asks again
							// and older history is treated as exhausted.
							if (fetchedMessages.size() == 0) {
								isLoading = true;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Rolling pageIndex back makes the next scroll retry the same page.
							// For example, if page 2 fails, pageIndex becomes 1 and the next ++
							// gives 2 again. If page 0 fails, it becomes -1 and the retry is page
							// 0.
							pageIndex = page - 1;
							isLoading = false;
							initialLoaded = true;
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				ToastUtil.makeText(ConversationActivity.this,
						getResources().getString(StringRes.error_message),
						Toast.LENGTH_SHORT).show();
				// Same rollback as the JSON failure, so a network error does not skip a page.
				pageIndex = page - 1;
				isLoading = false;
				initialLoaded = true;
			}
		}) {
			/**
			 * Adds the bearer token header.
			 */
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + SessionManager.getToken());
				return headers;
			}

			/**
			 * Paging parameters for the requested page.
			 */
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();

				params.put("user_id",
						SessionManager.getUserType().equalsIgnoreCase("user") ? SessionManager.getUserId()
								: SessionManager.getUserId());
				params.put("id", chatId);
				params.put("limit", "10");
				// Offset grows by the page size of 10, matching the "limit" above.
				params.put("offset", Integer.toString(page * 10));

				// The server gets the language code saved under "LangPref", with "en" as the
				// default.
				SharedPreferences pref = getSharedPreferences("LangPref", MODE_PRIVATE);
				String code = pref.getString("language_code", "en");
				params.put("language",code);

				return params;
			}

		};

		myReq.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				1.0f));
		MeetDocApplication.getInstance().addRequestChecked(myReq);

	}


	/**
	 * Posts a message to the server and appends the returned entry to the list.
	 */
	private void sendMessage(final HashMap params){

		Request<String> myReq = new StringRequest(Request.Method.POST,
				"https://api.example/japi/sendconversation",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						ApiResponseParser api = new ApiResponseParser(ConversationActivity.this);
						HashMap message = api.parseChatDetail(response);

						messages.add(message);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								adapter.notifyDataSetChanged();
								messageList.smoothScrollToPosition(messages
										.size() - 1);
								messageList.setSelection(messages.size() - 1);
							}
						});

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				ToastUtil.makeText(ConversationActivity.this,
						getResources().getString(StringRes.error_message),
						Toast.LENGTH_SHORT).show();
			}
		}) {
			/**
			 * Adds the bearer token header.
			 */
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + SessionManager.getToken());
				return params;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> submitParams = new HashMap<String, String>();
				// Copies the caller's untyped map into the typed map Volley expects; the values
				// are put in as strings in onCreate.
				submitParams.putAll(params);
				return submitParams;
			}

		};

		myReq.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				1.0f));
		MeetDocApplication.getInstance().addRequestChecked(myReq);

	}

	/**
	 * The adapter wraps messages itself, so later mutation plus notifyDataSetChanged is enough to
	 * refresh.
	 */
	private void setupAdapter() {
		adapter = new MessageAdapter(ConversationActivity.this, messages);
		messageList.setAdapter(adapter);
	}
	/**
	 * Sends "untype" once no further text change happens within 500 ms.
	 */
	public void afterTextChanged(Editable s) {
		typingStopRunnable = new Runnable() {
			public void run() {
				Log.v(TAG, "stop typing");
				isTyping = false;
				JSONObject start = new JSONObject();
				try {
					start.put(AppConstants.CHAT_ID_KEY, chatId);
					start.put(AppConstants.RECEIVER_KEY, otherUserId);
					start.put(AppConstants.SENDER_KEY, SessionManager.getUserId());
					start.put("message", "untype");
					start.put(AppConstants.ROOM_ID_KEY, chatId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Emitting also resets nothing else; isTyping goes false above, so the next edit
				// sends a fresh "type".
				socket.emit("messageTyping",start);

			}
		};
		handler.postDelayed(typingStopRunnable, 500);
	}

	/**
	 * Required by TextWatcher; typing state is handled in the other two callbacks.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after)
	{
	}

	/**
	 * Refreshes the list when request 10 returns OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK) {
			if (requestCode == 10) {
				Log.d(TAG, "onActivityResult: "+lastActivityResult);
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Handles back button navigation.
	 */
	@Override
	public void onBackPressed() {
		disconnectSocket();
		isVisible=false;
		MessageFragment3.refreshNeeded = true;
		DoctorMessageFragment.refreshNeeded = true;
		MessageFragment2.reloadOnResume = true;

		if (isTaskRoot()) {
			Intent intent = null;
			if (SessionManager.getUserType().equalsIgnoreCase("user")) {
				finish();
				intent = new Intent(this, UserMainActivity.class);
			} else if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
				finish();
				intent = new Intent(this, DoctorMainActivity.class);
			} else {

				return;
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Initializes the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Global crash handler
		Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
		setContentView(LayoutRes.activity_conversation);
		prefs = getApplicationContext().getSharedPreferences("MeetDocPref", MODE_PRIVATE);
		boolean isLogged = prefs.getBoolean("isLogged", false);
		if (!isLogged) {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
			return;
		} else {
			String id = prefs.getString("user_id", "");
			// The loading dialog is only shown when the stored user id matches the session's id.
			if (id.equalsIgnoreCase(SessionManager.getUserId())) {
				MeetDocApplication.showLoadingDialog(this);
			}
		}
		new File(getCacheDir(), "folder").mkdir();
		progressDialog = MeetDocApplication.createMessageDialog(
				ConversationActivity.this,
				getString(StringRes.loading_text));
		isBlocked = false;
		display = getWindowManager().getDefaultDisplay();
		menuButton = (ImageView)findViewById(IdRes.menu_button);
		menuButton.setVisibility(View.VISIBLE);
		bookingLabel = (TextView) findViewById(IdRes.booking_label);
		bookingLabel.setVisibility(View.VISIBLE);
		bookingLabel.setText("Booking Details");
		// The label is made visible, given its text, then hidden again, so it starts out GONE.
		bookingLabel.setVisibility(View.GONE);
		bookingLabel.setTextColor(getColor(ColorRes.booking_label_text));
		headerImage = (ImageView) findViewById(IdRes.header_image);
		// The chat-language choice returns as request 10 (see onActivityResult).
		headerImage.setOnClickListener(view -> startActivityForResult(new Intent(this, ChatLanguageActivity.class), 10));
		titleView = (TextView) findViewById(IdRes.title_text);
		userNameView = (TextView) findViewById(IdRes.user_name_text);
		messageList = (ListView) findViewById(IdRes.message_list);
		messageInput = (EditText) findViewById(IdRes.message_input);
		sendButton = (ImageView) findViewById(IdRes.send_button);
		backButton = (ImageView) findViewById(IdRes.back_button);
		acceptLayout = (RelativeLayout) findViewById(IdRes.accept_layout);
		orderStatusView = (TextView) findViewById(IdRes.order_status_text);
		hiddenChatLayout = (RelativeLayout) findViewById(IdRes.hidden_chat_layout);
		blockedLayout = (LinearLayout) findViewById(IdRes.blocked_layout);
		backButton.setRotation((MeetDocApplication.isArabicLocale(this)) ? 180 : 0);
		subtitleView = (TextView) findViewById(IdRes.subtitle_text);
		bookingLayout = (RelativeLayout) findViewById(IdRes.booking_layout);

		LayoutInflater layoutInflater = getLayoutInflater();
		headerView = layoutInflater.inflate(LayoutRes.conversation_header,
				null, false);
		// The header takes list position 0, so list positions run one ahead of adapter positions.
		// onScroll's check for firstVisibleItem 0 therefore means the header is showing.
		messageList.addHeaderView(headerView);

		footerView = getLayoutInflater().inflate(LayoutRes.conversation_footer, null);
		messageList.addFooterView(footerView);
		// Caps input at 500 characters; the filter below also strips unsupported characters.
		MeetDocApplication.setMaxLength(messageInput, 500);


		sendButton.setOnClickListener(view -> {

			MeetDocApplication.disableViewTemporarily(sendButton);

			messageText = messageInput.getText().toString().trim();

			// Text that trims to empty shows an error that clears itself after 3 s, and nothing is
			// sent.
			if (messageText.length() == 0) {
				messageInput.setError(getString(StringRes.enter_message));
				messageInput.postDelayed(new Runnable() {

					@Override
					public void run() {
						messageInput.setError(null);
					}
				}, 3000);

			} else {

				// The socket emit goes first, so the other side can see the text before the REST
				// call returns. The trimmed text is already in messageText, so clearing the input
				// below does not lose it.
				emitMessageSocket(messageText, "text","");

				sendButton.setEnabled(false);

				AppLog.info("Message is ready to be sent", "Ready");

				// Clearing the field also fires the TextWatcher, which sends a "type" event
				// followed by a delayed "untype".
				messageInput.setText("");

				HashMap params = new HashMap();

				params.put("user_id", SessionManager.getUserType().equalsIgnoreCase("user") ? SessionManager.getUserId() : SessionManager.getUserId());
				params.put("id", chatId);
				params.put("message", messageText);
				params.put(AppConstants.RECEIVER_KEY, otherUserId);
				params.put(AppConstants.ROOM_ID_KEY, listId);
				params.put("chat_type", "text");
				sendMessage(params);


				// The button is enabled again right away, since sendMessage only queues the
				// request and returns.
				sendButton.setEnabled(true);
			}

		});

		backButton.setOnClickListener(view -> {
			onBackClick(view);
		});
		bookingLabel.setOnClickListener(view -> {
			onBookingClick(view);
		});

		messageList.setOnScrollListener(this);

		backButton.setVisibility(View.VISIBLE);
		userNameView.setVisibility(View.VISIBLE);

		isVisible=true;

		messageInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
		messageInput.addTextChangedListener(this);
		MeetDocApplication.hideKeyboard(this, findViewById(IdRes.content_layout));
		MeetDocApplication.hideKeyboard(this, findViewById(IdRes.booking_layout));


		// The intent must carry extras; "id" becomes chatId, which every request and socket event
		// uses.
		fromScreen = getIntent().getExtras().getString("from");
		chatId = getIntent().getExtras().getString("id");
		bookingId = getIntent().getExtras().getString("booking_id");
		if(getIntent().hasExtra("StringBookedDateTime")){
			bookedDateTime=getIntent().getStringExtra("StringBookedDateTime");
			Log.d("StringBookingDateTime", "onResume: "+bookedDateTime);
		}else
			bookedDateTime="";

		setupAdapter();
		// Paging starts at page 0, giving offset 0.
		loadConversation(pageIndex);
		appPrefs = getApplicationContext().getSharedPreferences("MeetDocPref", MODE_PRIVATE);

		boolean logged = appPrefs.getBoolean("isLogged", false);
		// Restores the session's login state, type, id and device token from the stored prefs when
		// the login flag is set.
		if(logged)
		{
			SessionManager.setLoggedIn(true);
			SessionManager.setUserType(appPrefs.getString("user_type", ""));
			SessionManager.setUserId(appPrefs.getString("user_id", null));
			SessionManager.setDeviceToken(appPrefs.getString(AppConstants.DEVICE_TOKEN_KEY, null));
		}

		/*========================= Socket Logic ========================*/
		JSONObject start = new JSONObject();
		try {
			start.put("joinId", chatId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}


		// The socket belongs to the application. Listeners are added before connect so early
		// events are not missed, and the join for this chat's room is emitted right after.
		socket = ((MeetDocApplication) getApplication()).getSocket();
		socket.on("message", messageListener);
		socket.on("messageTyping", typingListener);
		socket.on(Socket.EVENT_CONNECT, connectListener).on(Socket.EVENT_DISCONNECT, disconnectListener);
		socket.connect();
		socket.emit("join",start);

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Item index 1 of the inflated menu is treated as the block entry.
				PopupMenu popupMenu = new PopupMenu(ConversationActivity.this,menuButton);
				popupMenu.getMenuInflater().inflate(ButtonResourceIds.chat_options,popupMenu.getMenu());
				MenuItem menuItem = popupMenu.getMenu().getItem(1);
				// Hidden when the other user placed the block. Otherwise the title reads unblock
				// when this user's id is in blockId, and block when blockId is "0" or empty.
				if(isBlocked)
				{
					menuItem.setVisible(false);
				}
				if(!blockId.equalsIgnoreCase("0")&&!blockId.equalsIgnoreCase(""))
				{
					if(blockId.equalsIgnoreCase(SessionManager.getUserId()))

					{

						menuItem.setTitle(getResources().getString(StringRes.unblock));
					}
				}
				else
				{
					menuItem.setTitle(getResources().getString(StringRes.block));
				}
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						if (item.getItemId() == IdRes.action_booking_details)
						{
							MeetDocApplication.hideKeyboard(ConversationActivity.this, v);

							HashMap<String,String> bookingParams = new HashMap //values for booking details
									<String,String>();
							bookingParams.put("booking_id", bookingId);
							Intent bookintents = new Intent(ConversationActivity.this, BookingDetails.class);
							bookintents.putExtra("ValuesBookingDetails", bookingParams);
							bookintents.putExtra("FragmentStatus", "");
							bookintents.putExtra("StringBookedDateTime", bookedDateTime);
							startActivity(bookintents);

							finish();
						}
						else if(item.getItemId()==IdRes.action_block)
						{
							// The dialog shown here is dismissed by blockUser on every outcome.
							progressDialog.show();
							blockUser();
						}
						return true;
					}
				});
				popupMenu.show();

			}
		});


		loadingDialog = MeetDocApplication.createMessageDialog(
				ConversationActivity.this,
				getString(StringRes.loading_text));
	}
	/**
	 * Stops and releases the PlacesManager if it is active.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (socket != null) {
			socket.off("message", messageListener);
			socket.off("messageTyping", typingListener);
			socket.off(Socket.EVENT_CONNECT, connectListener);
			socket.off(Socket.EVENT_DISCONNECT, disconnectListener);
		}
		if (PlacesManager.isActive()) {
			PlacesManager.stop();
			PlacesManager.release();
		}
	}
	/**
	 * Keeps the latest intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	@Override
	protected void onPause() {
		// Pairs with registration done elsewhere; stops network change callbacks while paused.
		super.onPause();
		MeetDocApplication.unregisterNetworkReceiver(this);
	}
	/**
	 * Checks the audio and storage permissions after request 111.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 111:

				if (ContextCompat.checkSelfPermission(ConversationActivity.this,
						Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				}
				if (ContextCompat.checkSelfPermission(ConversationActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				}
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MeetDocApplication.showLoadingDialog(ConversationActivity.this);
	}
	/**
	 * Loads the next older page when the list reaches the top.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		if (initialLoaded && firstVisibleItem == 0 && !isLoading) {
			isLoading = true;
			int page = ++pageIndex;

			scrollToBottom = true;
			loadConversation(page);
		}
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	/**
	 * Clears the input error and sends "type" when typing starts.
	 */
	public void onTextChanged(CharSequence s, int start, int before,
							  int count)
	{
		messageInput.setError(null);
		if(typingStopRunnable != null)
		{
			handler.removeCallbacks(typingStopRunnable);
		}
		if(!isTyping) {
			isTyping = true;
			JSONObject start1 = new JSONObject();
			try
			{
				start1.put(AppConstants.CHAT_ID_KEY, chatId);
				start1.put(AppConstants.RECEIVER_KEY, otherUserId);
				start1.put(AppConstants.SENDER_KEY, SessionManager.getUserId());
				start1.put("message", "type");
				start1.put(AppConstants.ROOM_ID_KEY, chatId);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			socket.emit("messageTyping",start1);
		}

	}

	/**
	 * Binds the shared message rows, including typing and socket additions, to chat bubbles.
	 * Positions here are adapter positions, without the header offset.
	 */
	public class MessageAdapter extends BaseAdapter {

		/**
		 * A single holder field is reused and reassigned on every getView call.
		 */
		MessageViewHolder viewHolder = null;
		private final Context context;

		ArrayList items;
		ImageStorage helper;

		public MessageAdapter(Context context, ArrayList items) {

			this.context = context;
			this.items = items;

			helper = new ImageStorage(context);

		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View tempView;
			// New rows inflate the layout and store their holder as a tag; recycled rows reuse the
			// tagged holder.
			if (convertView == null) {
				tempView = inflater.inflate(LayoutRes.conversation_item, parent,
						false);

				viewHolder = new MessageViewHolder();

				viewHolder.bubbleLayout = (RelativeLayout) tempView
						.findViewById(IdRes.bubble_layout);
				viewHolder.otherAvatar = (ImageView) tempView
						.findViewById(IdRes.other_avatar);
				viewHolder.ownAvatar = (ImageView) tempView
						.findViewById(IdRes.own_avatar);
				viewHolder.messageView = (TextView) tempView
						.findViewById(IdRes.message_text);
				viewHolder.timeView = (TextView) tempView
						.findViewById(IdRes.time_text);
				viewHolder.rowLayout = (LinearLayout) tempView
						.findViewById(IdRes.row_layout);
				viewHolder.spacerView = tempView
						.findViewById(IdRes.spacer_view);
				viewHolder.languageIcon = (ImageView) tempView
						.findViewById(IdRes.language_icon);
				viewHolder.playIcon = (ImageView) tempView
						.findViewById(IdRes.play_icon);

				tempView.setTag(viewHolder);

			} else {
				tempView = convertView;
				viewHolder = (MessageViewHolder) tempView.getTag();
			}

			try {

				HashMap values = (HashMap) items.get(position);

				viewHolder.messageView.setGravity(Gravity.START);
				viewHolder.timeView.setGravity(Gravity.START);


				// The first row gets the booked date and time appended. Two known server texts are
				// swapped for localized strings, so "Booking requested" shows as the localized
				// text, a comma, then bookedDateTime.
				if(position==0)
				{
					if(((String)values.get("message")).equalsIgnoreCase("Appointment created"))
					{
						viewHolder.messageView.setText(context.getResources().getString(StringRes.appointment_created)+","+bookedDateTime);
					}
					else if(((String)values.get("message")).equalsIgnoreCase("Booking requested")){

						viewHolder.messageView.setText(context.getResources().getString(StringRes.booking_requested)+","+bookedDateTime);
					}
					else
					{
						viewHolder.messageView.setText((String) values.get("message")+","+bookedDateTime);
					}

				}
				else
				{
					viewHolder.messageView.setText((String) values.get("message"));
				}


				long sentDate = 0;
				long sentTime = 0;

				// Both values must be present, or the time formatter gets zeros. Socket rows carry
				// "0" and so format as zero too. A non-numeric value jumps to the
				// NumberFormatException catch and leaves the row partly bound.
				if (values.get("date") != null && values.get("time") != null) {
					sentDate = Long.parseLong((String) values.get("date")) ;
					sentTime = Long.parseLong((String) values.get("time")) ;
				}

				TimeAgoFormatter timeFormatter = new TimeAgoFormatter(context);

				viewHolder.timeView
						.setText(timeFormatter.format(sentDate, sentTime));

				viewHolder.bubbleLayout.setVisibility(View.VISIBLE);

				String userId = "";
				userId = SessionManager.getUserType().equalsIgnoreCase("user") ? SessionManager
						.getUserId() : SessionManager.getUserId();

				senderId = (String) values.get("user_id");

				// Own messages sit at the end edge and never show the language icon.
				if (senderId.equals(userId)) {// message sent by self
					viewHolder.languageIcon.setVisibility(View.GONE);
					viewHolder.messageView.setTextColor(ContextCompat.getColor(context,ColorRes.own_message_text));
					viewHolder.timeView.setTextColor(ContextCompat.getColor(context,ColorRes.own_message_text));
					viewHolder.rowLayout.setGravity(Gravity.END);
					viewHolder.bubbleLayout.setGravity(Gravity.START);

					// The first own row with an image fixes ownUserImage for the rest of the list.
					if (ownUserImage.equals(""))
					{
						ownUserImage = (String) values.get("user_image");
					}
					int imgResource = MeetDocApplication
							.getUserType(SessionManager.getUserType());
					ImageLoader imageLoader = new ImageLoader(SessionManager.getToken(),ConversationActivity.this);
					imageLoader.getPicasso().load(ownUserImage).fit().centerCrop().placeholder(imgResource)
							.into(viewHolder.ownAvatar);


					if(MeetDocApplication.isArabicLocale(getBaseContext()))
					{
						viewHolder.bubbleLayout.setBackground(getResources().getDrawable(DrawableRes.bubble_own_rtl));
					}
					else
					{
						viewHolder.bubbleLayout.setBackground(getResources().getDrawable(DrawableRes.bubble_own));
					}

					viewHolder.otherAvatar.setVisibility(View.GONE);
					// Avatars mark the last row of a run from one sender. For rows A, A, B, the
					// first A hides its avatar with a 5 dp spacer, and the second A shows it with
					// 10 dp.
					if (position == getCount() - 1)
					{
						viewHolder.ownAvatar.setVisibility(View.VISIBLE);
						android.view.ViewGroup.LayoutParams ln = viewHolder.spacerView.getLayoutParams();
						ln.height = MeetDocApplication.toPixels(context, 10);
					}
					else if (((HashMap) items.get(position + 1)).get("user_id")
							.equals(senderId))
					{
						viewHolder.ownAvatar.setVisibility(View.INVISIBLE);
						android.view.ViewGroup.LayoutParams ln = viewHolder.spacerView.getLayoutParams();
						ln.height = MeetDocApplication.toPixels(context, 5);
					}
					else
					{
						viewHolder.ownAvatar.setVisibility(View.VISIBLE);
						android.view.ViewGroup.LayoutParams ln = viewHolder.spacerView.getLayoutParams();
						ln.height = MeetDocApplication.toPixels(context, 10);

					}
				}
				else
				{
					SharedPreferences pref = context.getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE);
					Log.d(TAG, "getViewChatLanguageValue: "+pref.getString("chat_language",""));
					// The language icon shows on the other user's rows only when "chat_language"
					// is set to something other than empty or "none".
					if(pref.getString("chat_language","").equalsIgnoreCase("none")||pref.getString("chat_language","").equalsIgnoreCase("")) {
						viewHolder.languageIcon.setVisibility(View.GONE);
					}else
						viewHolder.languageIcon.setVisibility(View.VISIBLE);
					viewHolder.messageView.setTextColor(ContextCompat.getColor(context,ColorRes.other_message_text));
					viewHolder.timeView.setTextColor(ContextCompat.getColor(context,ColorRes.other_message_text));
					// message sent by the other user
					if (otherUserImage != null)
					{
						if (otherUserImage.equals(""))
						{
							otherUserImage = (String) values.get("user_image");
						}

						ImageLoader imageLoader = new ImageLoader(SessionManager.getToken(),ConversationActivity.this);
						imageLoader.getPicasso().load(otherUserImage).fit().centerCrop().into(viewHolder.otherAvatar);
					}

					viewHolder.rowLayout.setGravity(Gravity.START);



					if(MeetDocApplication.isArabicLocale(getBaseContext()))
					{
						viewHolder.bubbleLayout.setBackground(getResources().getDrawable(DrawableRes.bubble_other_rtl));
					}
					else
					{
						viewHolder.bubbleLayout.setBackground(getResources().getDrawable(DrawableRes.bubble_other));
					}
					viewHolder.ownAvatar.setVisibility(View.GONE);
					if (position == getCount() - 1)
					{
						viewHolder.otherAvatar.setVisibility(View.VISIBLE);
						android.view.ViewGroup.LayoutParams ln = viewHolder.spacerView.getLayoutParams();
						ln.height = MeetDocApplication.toPixels(context, 10);

					}
					else if (((HashMap) items.get(position + 1)).get("user_id")
							.equals(senderId))
					{
						viewHolder.otherAvatar.setVisibility(View.INVISIBLE);
						android.view.ViewGroup.LayoutParams ln = viewHolder.spacerView.getLayoutParams();
						ln.height = MeetDocApplication.toPixels(context, 5);
					}
					else
					{
						viewHolder.otherAvatar.setVisibility(View.VISIBLE);
						android.view.ViewGroup.LayoutParams ln = viewHolder.spacerView.getLayoutParams();
						ln.height = MeetDocApplication.toPixels(context, 10);
					}

					// A row marked "isPlaying" with the string "true" shows the pause icon; every
					// other row shows play.
					if (values.containsKey("isPlaying")) {
						if (values.get("isPlaying").equals("true")) {
							viewHolder.playIcon.setImageDrawable(ContextCompat.getDrawable(context,DrawableRes.ic_pause));
						} else {
							viewHolder.playIcon.setImageDrawable(ContextCompat.getDrawable(context,DrawableRes.ic_play));
						}
					} else {
						viewHolder.playIcon.setImageDrawable(ContextCompat.getDrawable(context,DrawableRes.ic_play));
					}
				}


			} catch (NullPointerException ex) {

				ex.printStackTrace();
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {

				ex.printStackTrace();
			}

			return tempView;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		private class MessageViewHolder {

			RelativeLayout bubbleLayout;
			ImageView otherAvatar;
			ImageView ownAvatar;

			TextView timeView;
			TextView messageView;
			LinearLayout rowLayout;
			View spacerView;
			ImageView playIcon;// play button in chat audio
			ImageView languageIcon;// shown when a chat language is set
		}

	}
}
