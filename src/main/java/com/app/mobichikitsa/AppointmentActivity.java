/*
 * Lets the user pick a day and a time slot for one doctor and book it through two POST requests.
 * The doctor map arrives as an intent extra and fills the header views. Each day chosen in the
 * calendar fragment is turned by toServerTimestamp into a GMT day start in seconds, which
 * loadSlots sends to getSlot. The reply adds pricing and status fields to that same doctor map,
 * records the booked start times and refills five slot lists, each feeding a SlotAdapter in a
 * four-column grid. A tapped slot sets starttime and endtime, which onBookClick requires before
 * submitBooking builds the parameters that bookAppointment posts.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;
import app.parse.AppConstants;
import app.parse.JsonUtils;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import places.GridSpacingItemDecoration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentActivity extends BaseActivity 
{

	/**
	 * Each of the first five wraps one time-of-day section, and loadSlots hides a section whose
	 * list came back empty. booktypelayout and videocalllayout are hidden in onCreate when no user
	 * is logged in.
	 */
	LinearLayout morninglayout,afternoonlayout,eveninglayout,nightlayout,earlymorninglayout,booktypelayout,videocalllayout;
	SlotAdapter earlymorningAdapter,morningAdapter, afternoonAdapter, eveningAdapter, nightAdapter;
	/**
	 * Holds the start times from the booked_time array of the last successful getSlot reply. The
	 * slot click handler refuses any slot whose start time equals one of them, ignoring case.
	 */
	ArrayList bookedtimes	= new ArrayList();

	RecyclerView morningslotView, afternoonslotView, eveningslotView, nightslotView, earlymorningslotView;
	GridLayoutManager mgridlayout;

	CaldroidFragment calendarFragment;
	Date datestart = null;
	Date dateend = null;
	ArrayList bookeddates = new ArrayList();
	ArrayList availabledates = new ArrayList();
	ArrayList offdates = new ArrayList();
	String logtag= "AppointmentActivity";


	/**
	 * starttime and endtime hold the chosen slot. An empty endtime means nothing is chosen;
	 * onBookClick checks for this and clearSelection restores it. serverstamp keeps the last value
	 * made by toServerTimestamp, and timezoneId is the device zone ID set in setCurrentTime.
	 */
	String endtime="",starttime="",serverstamp="",specialityparam="",wayType="",timezoneId="";
	/**
	 * Ids of the illnesses picked on the illness screen, rebuilt in onActivityResult and sent as
	 * JSON text such as ["4","9"]. It starts empty, which sends [].
	 */
	JSONArray illnessparam = new JSONArray();
	/**
	 * Starts as the doctor map from the intent. Each successful getSlot reply writes its pricing,
	 * policy and doctor_status fields into this same map, which submitBooking later reads.
	 */
	HashMap doctorDetails = new HashMap();
	RelativeLayout illnessList,videoVisitLayout;
	/**
	 * todaydate is today at local midnight and is set once in calenderSetup; selectedDate is the
	 * day in use. The two are compared by exact millisecond value to tell whether the chosen day
	 * is today.
	 */
	Date selectedDate,todaydate;
	String timezonename="";
	ImageView backImage,doctorImage;
	TextView headerText,illnessText,specialityText,locationText,reviewCount,doctorName,totalChargeText,consultFees,policyNameText,policyContenttext;
	RatingBar ratingBar;
	/**
	 * Nothing in this class adds to this list. onCreate clears it, and onActivityResult reads each
	 * entry's name and id after the illness screen returns.
	 */
	public static ArrayList illnessArray = new ArrayList();
	Dialog progressbDialog;
	/**
	 * Backing lists for the five SlotAdapters. Each holds one HashMap per slot with starttime,
	 * endtime and show_time, plus an isSelect flag of "true" or "false" once the row has been
	 * bound.
	 */
	public ArrayList earlymorningListAdapter = new ArrayList();
	public ArrayList morningListAdapter = new ArrayList();
	public ArrayList afternoonListAdapter = new ArrayList();
	public ArrayList eveningListAdapter = new ArrayList();
	public ArrayList nightListAdapter = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);


		Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

		// The return value is not used here; the call only fills timezonename. submitBooking calls
		// it again to get the value it sends.
		getTimeZoneName();

		setContentView(R.layout.activity_appointment);

		illnessList = (RelativeLayout)findViewById(R.id.appointment_illness_layout);
		videoVisitLayout = (RelativeLayout)findViewById(R.id.video_call_layout);
		backImage = (ImageView)findViewById(R.id.header_backimage);
		doctorImage = (ImageView)findViewById(R.id.appointment_doctor_image);
		doctorName = (TextView)findViewById(R.id.appointment_doctor_name);
		consultFees = (TextView)findViewById(R.id.appointment_doctor_fees);
		videocalllayout = (LinearLayout)findViewById(R.id.video_type_layout);
		headerText = (TextView)findViewById(R.id.header_label_text);
		illnessText = (TextView)findViewById(R.id.illness_name_text);
		specialityText = (TextView)findViewById(R.id.appointment_speciality_text);
		locationText = (TextView)findViewById(R.id.appointment_location_text);
		reviewCount = (TextView)findViewById(R.id.appointment_reviews_count_text);
		ratingBar = (RatingBar)findViewById(R.id.appointment_doctor_rating_bar);
		morningslotView=  (RecyclerView)findViewById(R.id.availablemorningslot);
		earlymorningslotView = (RecyclerView)findViewById(R.id.availableearlymorningslot);
		afternoonslotView =  (RecyclerView)findViewById(R.id.availableafternoonslot);
		eveningslotView =  (RecyclerView)findViewById(R.id.availableeveningslot);
		nightslotView =  (RecyclerView)findViewById(R.id.availablenightslot);
		earlymorninglayout = (LinearLayout)findViewById(R.id.availableearlymorninglayout);
		morninglayout = (LinearLayout)findViewById(R.id.availablemorninglayout);
		afternoonlayout = (LinearLayout)findViewById(R.id.availableafternooonlayout);
		eveninglayout = (LinearLayout)findViewById(R.id.availableeveninglayout);
		nightlayout = (LinearLayout)findViewById(R.id.availablenightlayout);
		totalChargeText = (TextView)findViewById(R.id.appointment_total_charge);
		booktypelayout = (LinearLayout)findViewById(R.id.book_type_layout);

		policyNameText = (TextView)findViewById(R.id.policy_name_text);
		policyContenttext= (TextView)findViewById(R.id.policy_content_text);

		// Fills timezoneId before calenderSetup queues the first getSlot request, whose parameters
		// send it as timezone_code.
		setCurrentTime();

		// Clears illness choices left in the static list by an earlier visit, so onActivityResult
		// only sees names picked on this screen.
		illnessArray.clear();


		// Created before calenderSetup, which shows it while the first slot request runs. The
		// reply and error paths dismiss it.
		progressbDialog  = MeetDocApplication.createMessageDialog(AppointmentActivity.this,getString(R.string.loading_dialog_msg));

		// Without a session the charge text shows the login prompt instead of a price. loadSlots
		// leaves it that way, because it writes the buy text only when a user is logged in.
		if(!SessionManager.isLoggedIn())
		{
			totalChargeText.setText(getResources().getString(R.string.need_login_text));
			booktypelayout.setVisibility(View.GONE);
			videocalllayout.setVisibility(View.GONE);
		}

		backImage.setVisibility(View.VISIBLE);
		headerText.setVisibility(View.VISIBLE);
		headerText.setText(getResources().getString(R.string.appointment_page_header));

		// wayType goes out with every request: as type in getSlot, as the booking type in
		// submitBooking and as slot_type to the success screen.
		specialityparam = getIntent().getStringExtra("specialityparam");
		wayType = getIntent().getStringExtra("wayType");
		doctorDetails = (HashMap)getIntent().getSerializableExtra(AppConstants.DOCTOR_DATA_KEY);
		// Must run after the views are bound and doctorDetails is read, since it writes straight
		// into those views.
		setData();

		if (MeetDocApplication.isArabicLocale(this)) 
		{
			backImage.setRotation(180);
		}
		else
		{
			backImage.setRotation(0);
		}

		Log.e("specialityparam","-"+specialityparam);
		// Opens the illness picker for the doctor's speciality under request code 2, the code
		// onActivityResult checks for.
		illnessList.setOnClickListener((v)->
		{

			Intent illnessIntent = new Intent(AppointmentActivity.this,IllnessList.class);

			illnessIntent.putExtra("speciality_id",specialityparam);
			illnessIntent.putExtra("illness_id","");
			illnessIntent.putExtra("wayType","book");
			startActivityForResult(illnessIntent, 2);
		});

		backImage.setOnClickListener((v)->onBackClick(v));

		// Booking starts when the total charge text is tapped; there is no separate button.
		totalChargeText.setOnClickListener((v)->onBookClick(v));


		if(MeetDocApplication.isArabicLocale(this))
		{
			backImage.setRotation(180);
		}
		else
		{
			backImage.setRotation(0);
		}




		// Sets todaydate and selectedDate to today, highlights today and queues the first getSlot
		// request, all before the adapters below exist.
		calenderSetup();


		try
		{
			DateFormat format = new SimpleDateFormat("HH:mm");

			Date startdate = format.parse("4:00");
			Date enddate = format.parse("2:00");

			Log.e("chkkk","-"+startdate.getTime()+" totime "+enddate.getTime());

		}
		catch(Exception ex){}

		// The slot response handler calls notifyDataSetChanged on all five adapters, so they must
		// be assigned here before that first reply is handled. All five grids get the same setup:
		// four columns, fixed size, nested scrolling off so the page scrolls as one, and equal
		// spacing.
		earlymorningAdapter = new SlotAdapter(getApplicationContext(),earlymorningListAdapter);
		GridLayoutManager earlymorningGrid = new GridLayoutManager(getApplicationContext(),4);
		earlymorningslotView.setLayoutManager(earlymorningGrid);
		earlymorningslotView.setAdapter(earlymorningAdapter);
		earlymorningslotView.setHasFixedSize(true);
		earlymorningslotView.setNestedScrollingEnabled(false);
		// A spacing of 10 is passed through MeetDocApplication.toPixels and applied to every grid,
		// edges included.
		int spanCount =4;
		int spacing = MeetDocApplication.toPixels(getApplicationContext(),10);
		boolean includeEdge = true;
		earlymorningslotView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));


		morningAdapter = new SlotAdapter(getApplicationContext(),morningListAdapter);
		mgridlayout = new GridLayoutManager(getApplicationContext(),4);
		morningslotView.setLayoutManager(mgridlayout);
		morningslotView.setAdapter(morningAdapter);
		morningslotView.setHasFixedSize(true);
		morningslotView.setNestedScrollingEnabled(false);
		morningslotView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

		afternoonAdapter = new SlotAdapter(getApplicationContext(),afternoonListAdapter);
		GridLayoutManager afternoonGrid = new GridLayoutManager(getApplicationContext(),4);
		afternoonslotView.setLayoutManager(afternoonGrid);
		afternoonslotView.setAdapter(afternoonAdapter);
		afternoonslotView.setHasFixedSize(true);
		afternoonslotView.setNestedScrollingEnabled(false);
		afternoonslotView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

		eveningAdapter = new SlotAdapter(getApplicationContext(),eveningListAdapter);
		GridLayoutManager eveningGrid = new GridLayoutManager(getApplicationContext(),4);
		eveningslotView.setLayoutManager(eveningGrid);
		eveningslotView.setAdapter(eveningAdapter);
		eveningslotView.setHasFixedSize(true);
		eveningslotView.setNestedScrollingEnabled(false);
		eveningslotView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

		nightAdapter = new SlotAdapter(getApplicationContext(),nightListAdapter);
		GridLayoutManager nightGrid = new GridLayoutManager(getApplicationContext(),4);
		nightslotView.setLayoutManager(nightGrid);
		nightslotView.setAdapter(nightAdapter);
		nightslotView.setHasFixedSize(true);
		nightslotView.setNestedScrollingEnabled(false);
		nightslotView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));


	}

	/**
	 * Set by setCurrentTime when the screen is created. timezoneId is taken from the zone of this
	 * calendar.
	 */
	private Calendar cal;
	private long currenttimemills;
	/**
	 * Used by calenderSetup so that the calendar's opening month and year are read in GMT rather
	 * than in the device zone.
	 */
	TimeZone gmtZone = TimeZone.getTimeZone("GMT");

	/**
	 * Builds the Caldroid calendar, marks today as the selected day and starts the slot load for
	 * it. It also attaches a listener that reloads the slots for each tapped day. Along the way it
	 * resets the date range fields and availabledates, and it replaces whatever fragment sits in
	 * calendar_container_main.
	 */
	private void calenderSetup()
	{
		// Setup calendar
		final Calendar cal = Calendar.getInstance(Locale.US);


		cal.setTimeZone(gmtZone);

		// Calendar.MONTH counts from 0, while Caldroid is given a month counted from 1, hence the
		// + 1. For example, January gives 0 + 1 = 1.
		calendarFragment = CaldroidFragment.newInstance("Select a date",
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));


		calendarFragment.setTag("appointment");

		// Reset selection

		datestart = null;
		dateend = null;

		availabledates.clear();
		HashMap cativities = new HashMap();
		ArrayList newdates=new ArrayList();

		AppLog.debug("bookedDates","bookedDates=="+bookeddates);
		

			Log.e("offDat","-"+offdates);

			// Days before the current moment and days more than one year ahead are outside the
			// selectable range.
			Calendar availablecal = Calendar.getInstance();
			calendarFragment.setMinDate(availablecal.getTime());
			availablecal.add(Calendar.YEAR,1);
			calendarFragment.setMaxDate(availablecal.getTime());

		try
		{
			Calendar c = Calendar.getInstance();
			SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");

			// Formatting to dd-MM-yyyy and parsing back drops the time of day, which gives local
			// midnight today. Later millisecond comparisons with todaydate therefore match only a
			// date at that exact midnight.
			Date date = dateformat.parse(dateformat.format(c.getTime()));

			availabledates.add(date);

			// todaydate and selectedDate start as the same object; onSelectDate later points
			// selectedDate at the tapped Date.
			todaydate=date;
			selectedDate = date;
			if(date != null)
			{

				// Highlights today with the selected background and white text before the calendar
				// is first drawn. It then loads today's slots while the progress dialog is shown.
				calendarFragment.setBackgroundDrawableForDate(getDrawable(R.drawable.selected_slot_bg), selectedDate);
				calendarFragment.setSelectedDate(selectedDate);
				calendarFragment.setTextColorForDate(getColor(R.color.colorWhite), selectedDate);

				Log.e("Chkoftime","-today date "+selectedDate.getTime());
				progressbDialog.show();
				loadSlots(toServerTimestamp(date));
			}
			else
			{
				nightlayout.setVisibility(View.GONE);
				morninglayout.setVisibility(View.GONE);
				afternoonlayout.setVisibility(View.GONE);
				eveninglayout.setVisibility(View.GONE);
				earlymorninglayout.setVisibility(View.GONE);
				ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.doctor_not_available_text), Toast.LENGTH_LONG).show();
			}

		}
		catch(Exception ex)
		{}

		calendarFragment.refreshView();

		// Only onSelectDate changes state; the other callbacks hide the month arrows and log.
		final CaldroidListener listener = new CaldroidListener()
		{
			@Override
			public void onCaldroidViewCreated() 
			{
				super.onCaldroidViewCreated();
				calendarFragment.setShowNavigationArrows(false);

				AppLog.debug("calendarText.getMonth()","=="+calendarFragment.getMonthTitle());
				AppLog.debug("Calendar.MONTH","=="+cal.get(Calendar.MONTH));
			}

			@Override
			public void onChangeMonth(int month, int year) 
			{
				super.onChangeMonth(month, year);
				AppLog.debug("onChangeMonth","month=="+month+" year=="+year);
			}

			@Override
			public void onSelectDate(Date date, View view) 
			{
				// Removes the old day's highlight and restores the theme text colour on it before
				// marking the tapped day, so only one day looks selected.
				calendarFragment.clearSelectedDates();

					if(selectedDate != null)
					{
						calendarFragment.clearSelectedDate(selectedDate);
						calendarFragment.clearBackgroundDrawableForDate(selectedDate);
						calendarFragment.setTextColorForDate(getColor(R.color.colorThemePrimary), selectedDate);
					}

					calendarFragment.setBackgroundDrawableForDate(getDrawable(R.drawable.selected_slot_bg), date);
					calendarFragment.setSelectedDate(date);
					calendarFragment.setTextColorForDate(getColor(R.color.colorWhite), date);
					calendarFragment.refreshView();
					selectedDate = date;


					Log.e("timeSelect","- "+selectedDate.getTime()+" todaydate "+todaydate.getTime());
					// The slot choice is reset through clearSelection only when the tapped day is
					// today. For any other day, starttime and endtime keep their values while the
					// new lists load.
					if(selectedDate.getTime()==todaydate.getTime())
					{
						clearSelection();
					}

				// Each tap sends a fresh getSlot request for the GMT day start of the tapped day,
				// and the reply replaces all five lists.
				progressbDialog.show();
				String serverTimestamp = toServerTimestamp(selectedDate);
				loadSlots(serverTimestamp);
				Log.e("calendarSelect","-"+date.getTime()+" server"+toServerTimestamp(selectedDate));
			}


		}; 


		calendarFragment.setCaldroidListener(listener);


		// The fragment is added with replace, so calling calenderSetup again swaps in a new
		// calendar instead of stacking a second one.
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar_container_main, calendarFragment);
		t.commit();

	}



	/**
	 * Records the current time and the device time zone. timezoneId is the zone's ID, for example
	 * Europe/Paris.
	 */
	private void setCurrentTime()
	{
		cal = Calendar.getInstance();
		currenttimemills = cal.getTimeInMillis();
		TimeZone tz = cal.getTimeZone();
		timezoneId=tz.getID();
		Log.e("getTimeZone","-"+tz.getID());

	}


	private void onBackClick(View view)
	{
		onBackPressed();
	}

	/**
	 * Books only when a day is set and endtime is non-empty; otherwise a toast asks for the
	 * missing choice. The progress dialog shown here is dismissed by bookAppointment's listeners,
	 * or by submitBooking when the doctor is disabled.
	 */
	private void onBookClick(View view)
	{
		if(selectedDate == null)
		{
			ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.iser_select_date_text), Toast.LENGTH_SHORT).show();
		}
		else if(!endtime.equalsIgnoreCase(""))
		{
			progressbDialog.show();
			submitBooking();

		}
		else
		{
			ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.user_select_time_slot), Toast.LENGTH_SHORT).show();
		}

	}



	/**
	 * Posts the chosen day, as a GMT day start in seconds, to getSlot and rebuilds the slot
	 * sections from the reply. The reply also refreshes the fee fields in doctorDetails that
	 * submitBooking sends, so a booking uses the figures from the last successful load.
	 */
	private void loadSlots(final String serverstampDate)
	{
		Request appointmentTimeRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/japi/getSlot", new Response.Listener<String>()
				{
				@Override
				public void onResponse(String response) 
				{
					try
					{
				
				
						// Dismissed before parsing, so the dialog closes on every reply status and
						// also when parsing throws.
						progressbDialog.dismiss();

						Log.d(logtag, "onResponse: "+response);
						ArrayList newslots = new ArrayList();
						JSONObject mainObject = new JSONObject(response);
						// Only a status of true, in any letter case, updates the fees and slots.
						// error shows the server message, and any other status hides every
						// section.
						if (JsonUtils.getString(mainObject, "status").equalsIgnoreCase("true")) {

							
							String tempcurrency="",temptotalamount="",sitefees="",taxfees="",policyname="",policycontent="",price="",doctorfees="";
							String extrafee ="",currencycode="",convertedcurrencycode="",paymentprice="",cancelpercentage="",doctor_currency_rate="",user_currency_rate="";
							String doctorStatus = "";

							// result itself is required; without it getJSONObject throws and the
							// catch below shows the generic error. Each optional field missing
							// from result stays an empty string, so on this path doctorDetails
							// receives all sixteen keys with a String value.
							JSONObject timeObject = mainObject.getJSONObject("result");
							if(timeObject.has("currency"))
								tempcurrency= timeObject.getString("currency");
							if(timeObject.has("grand_total"))
								temptotalamount= timeObject.getString("grand_total");
							if(timeObject.has("doctor_fees"))
								doctorfees= timeObject.getString("doctor_fees");
							if(timeObject.has("sitefees"))
								sitefees= timeObject.getString("sitefees");
							if(timeObject.has("tax"))
								taxfees= timeObject.getString("tax");
							if(timeObject.has(AppConstants.extraFee))
								extrafee= timeObject.getString(AppConstants.extraFee);
							if(timeObject.has("policy_name"))
								policyname= timeObject.getString("policy_name");
							if(timeObject.has("content"))
								policycontent= timeObject.getString("content");
							if(timeObject.has("currencycode"))
								currencycode= timeObject.getString("currencycode");
							if(timeObject.has("convertedcurrencycode"))
								convertedcurrencycode= timeObject.getString("convertedcurrencycode");
							if(timeObject.has("price"))
								price= timeObject.getString("price");
							if(timeObject.has("paymentprice"))
								paymentprice= timeObject.getString("paymentprice");
							if(timeObject.has("cancelpercentage"))
								cancelpercentage= timeObject.getString("cancelpercentage");
							if(timeObject.has("usercurrencyrate"))
								user_currency_rate= timeObject.getString("usercurrencyrate");
							if(timeObject.has("doctorcurrencyrate"))
								doctor_currency_rate= timeObject.getString("doctorcurrencyrate");

							// doctor_status is read from the top level of the reply, not from
							// result. submitBooking refuses to book when it is "false".
							if(mainObject.has("doctor_status"))
								doctorStatus = mainObject.getString("doctor_status");

							doctorDetails.put("currency",tempcurrency);
							doctorDetails.put("grand_total",temptotalamount);
							doctorDetails.put(AppConstants.extraFee,extrafee);
							doctorDetails.put("doctor_fees",doctorfees);
							doctorDetails.put("sitefees",sitefees);
							doctorDetails.put("tax",taxfees);
							doctorDetails.put("policy_name",policyname);
							doctorDetails.put("content",policycontent);
							doctorDetails.put("currencycode",currencycode);
							doctorDetails.put("convertedcurrencycode",convertedcurrencycode);
							doctorDetails.put("price",price);
							doctorDetails.put("paymentprice",paymentprice);
							doctorDetails.put("doctor_status",doctorStatus);
							doctorDetails.put("cancelpercentage",cancelpercentage);
							doctorDetails.put("usercurrencyrate",user_currency_rate);
							doctorDetails.put("doctorcurrencyrate",doctor_currency_rate);

							policyNameText.setText(policyname+"");
							policyContenttext.setText(policycontent+"");
							// The button text joins the buy label, a space, the currency and the
							// grand total, with no space between the last two. For example, a
							// currency of $ and a total of 150 end the text with $150.
							if(SessionManager.isLoggedIn()) totalChargeText.setText(getResources().getString(R.string.appointment_buynow_text)+" "+
									doctorDetails.get("currency")+doctorDetails.get("grand_total"));

							if(timeObject.has("holiday"))
								timeObject.getJSONArray("holiday");
							else
							{
								new JSONArray();
							}

							calendarFragment.refreshView();

							// booked_time is optional, but each entry must carry a time string.
							// These strings are what the slot click compares start times against.
							JSONArray timesArray = new JSONArray();
							if(timeObject.has("booked_time"))
								timesArray = timeObject.getJSONArray("booked_time");



							bookedtimes.clear();
							for(int i=0;i<timesArray.length();i++)
							{

								JSONObject realObject = timesArray.getJSONObject(i);
								String bookedTime = realObject.getString("time");
								bookedtimes.add(bookedTime);
							}

							// All five lists are emptied before refilling, so slots from the
							// previous day do not linger. The adapters hold these same list
							// objects, so they see the in-place changes after
							// notifyDataSetChanged.
							earlymorningListAdapter.clear();
							morningListAdapter.clear();
							afternoonListAdapter.clear();
							eveningListAdapter.clear();
							nightListAdapter.clear();
							JSONObject timeJobject=null;
							
								// A missing results object or a missing section yields an empty
								// array, so that section ends up with no slots and is hidden
								// below.
								if(timeObject.has("results"))
									timeJobject = timeObject.getJSONObject("results");
								else
								{
									timeJobject = new JSONObject();
								}
								
								JSONArray earlyMrngSlots=null;
								
								if (timeJobject.has("earlymorning"))
									earlyMrngSlots = timeJobject.getJSONArray("earlymorning");
								else {
									earlyMrngSlots = new JSONArray();
								}
								// Each slot needs start_time and end_time. show_time holds the
								// 12-hour form of the start time, while the grid itself displays
								// starttime.
								for (int i = 0; i < earlyMrngSlots.length(); i++) {

									HashMap morningHashMap = new HashMap();
									morningHashMap.put("starttime", "" + earlyMrngSlots.getJSONObject(i).getString("start_time"));
									morningHashMap.put("endtime", "" + earlyMrngSlots.getJSONObject(i).getString("end_time"));
									morningHashMap.put("show_time", MeetDocApplication.convertTo12Hour("" + earlyMrngSlots.getJSONObject(i).getString("start_time")));
									earlymorningListAdapter.add(morningHashMap);
								}
								JSONArray morningSlots=null;
								
								if (timeJobject.has("morning"))
									morningSlots = timeJobject.getJSONArray("morning");
								else {
									morningSlots = new JSONArray();
								}
								for (int i = 0; i < morningSlots.length(); i++) {

									HashMap morningHashMap = new HashMap();
									morningHashMap.put("starttime", "" + morningSlots.getJSONObject(i).getString("start_time"));
									morningHashMap.put("endtime", "" + morningSlots.getJSONObject(i).getString("end_time"));
									morningHashMap.put("show_time", MeetDocApplication.convertTo12Hour("" + morningSlots.getJSONObject(i).getString("start_time")));
									morningListAdapter.add(morningHashMap);
								}

								JSONArray afternoonSlots=null;
								
								if (timeJobject.has("afternoon"))
									afternoonSlots = timeJobject.getJSONArray("afternoon");
								else {
									afternoonSlots = new JSONArray();
								}
								for (int i = 0; i < afternoonSlots.length(); i++) {

									HashMap morningHashMap = new HashMap();
									morningHashMap.put("starttime", "" + afternoonSlots.getJSONObject(i).getString("start_time"));
									morningHashMap.put("endtime", "" + afternoonSlots.getJSONObject(i).getString("end_time"));
									morningHashMap.put("show_time", MeetDocApplication.convertTo12Hour("" + afternoonSlots.getJSONObject(i).getString("start_time")));
									afternoonListAdapter.add(morningHashMap);
								}

								JSONArray eveningSlots=null;
								
								if (timeJobject.has("evening"))
									eveningSlots = timeJobject.getJSONArray("evening");
								else {
									eveningSlots = new JSONArray();
								}
								for (int i = 0; i < eveningSlots.length(); i++) {

									HashMap morningHashMap = new HashMap();
									morningHashMap.put("starttime", "" + eveningSlots.getJSONObject(i).getString("start_time"));
									morningHashMap.put("endtime", "" + eveningSlots.getJSONObject(i).getString("end_time"));
									morningHashMap.put("show_time", MeetDocApplication.convertTo12Hour("" + eveningSlots.getJSONObject(i).getString("start_time")));
									eveningListAdapter.add(morningHashMap);
								}

								JSONArray nightSlots=null;
								
								if (timeJobject.has("night"))
									nightSlots = timeJobject.getJSONArray("night");
								else {
									nightSlots = new JSONArray();
								}
								for (int i = 0; i < nightSlots.length(); i++) {

									HashMap morningHashMap = new HashMap();
									morningHashMap.put("starttime", "" + nightSlots.getJSONObject(i).getString("start_time"));
									morningHashMap.put("endtime", "" + nightSlots.getJSONObject(i).getString("end_time"));
									morningHashMap.put("show_time", MeetDocApplication.convertTo12Hour("" + nightSlots.getJSONObject(i).getString("start_time")));
									nightListAdapter.add(morningHashMap);
								}
								Log.e("listChk","-"+newslots);
							// Rebinding recomputes every row's isSelect flag from endtime. A slot
							// chosen earlier therefore stays highlighted if the new day has a slot
							// with the same end time.
							earlymorningAdapter.notifyDataSetChanged();
							morningAdapter.notifyDataSetChanged();
							afternoonAdapter.notifyDataSetChanged();
							eveningAdapter.notifyDataSetChanged();
							nightAdapter.notifyDataSetChanged();

							// The not-available toast appears only when every section is empty.
							// Each section is then shown or hidden according to its own list size.
							if(earlymorningListAdapter.size()==0&&morningListAdapter.size()==0&&afternoonListAdapter.size()==0&&eveningListAdapter.size()==0
									&&nightListAdapter.size()==0)
							{
								ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.doctor_not_available_text), Toast.LENGTH_LONG).show();
							}
							earlymorninglayout.setVisibility(earlymorningListAdapter.size()==0?View.GONE:View.VISIBLE);
							morninglayout.setVisibility(morningListAdapter.size()==0?View.GONE:View.VISIBLE);
							afternoonlayout.setVisibility(afternoonListAdapter.size()==0?View.GONE:View.VISIBLE);
							eveninglayout.setVisibility(eveningListAdapter.size()==0?View.GONE:View.VISIBLE);
							nightlayout.setVisibility( nightListAdapter.size()==0?View.GONE:View.VISIBLE);

						}
						else if (JsonUtils.getString(mainObject, "status").equalsIgnoreCase("error"))
						{
							// An error reply shows the server message in the shared application
							// dialog. If that dialog is already on screen, nothing more happens.
							if (MeetDocApplication.dialog != null&& MeetDocApplication.dialog.isShowing()) {
								return;
							}
						 else {
						 MeetDocApplication.showMessageDialog(AppointmentActivity.this, JsonUtils.getString(mainObject, "message"));
						}
						}

						else
						{
							// Any other status hides all sections and shows the not-available
							// toast. The list contents stay in memory until the next successful
							// reply.
							earlymorninglayout.setVisibility(View.GONE);
							morninglayout.setVisibility(View.GONE);
							afternoonlayout.setVisibility(View.GONE);
							eveninglayout.setVisibility(View.GONE);
							nightlayout.setVisibility(View.GONE);
							ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.doctor_not_available_text), Toast.LENGTH_LONG).show();
						}
					}
					catch(JSONException e)
					{
						// Malformed JSON, a missing result object, or a slot or booked entry
						// without its required fields ends here with a generic toast.
						ToastUtil.makeText(AppointmentActivity.this, getResources().getString(R.string.something_went_wrong_text), Toast.LENGTH_SHORT).show();
						Log.e("appointException", "-"+e.toString());
						e.printStackTrace();
					}
				}
				}, new Response.ErrorListener()
		{
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network failures and timeouts show a generic toast and close the dialog, and the
			// slot lists keep their previous contents.
			ToastUtil.makeText(AppointmentActivity.this, getResources().getString(R.string.something_went_wrong_text), Toast.LENGTH_SHORT).show();
			AppLog.error("Login Error","Error: " + error.getMessage());
			progressbDialog.dismiss();
		}
	})
		{
		// The session token is sent as a bearer token with each request.
		@Override
		public Map<String, String> getHeaders() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Authorization", "Bearer " + SessionManager.getToken());
			return params;
		}

		@Override
		protected Map<String, String> getParams()
		{
			// Built when Volley writes the request body, so doctor_id and wayType are read at send
			// time rather than when loadSlots is called. serverstampDate is fixed by the caller.
			Map<String, String> params = new HashMap<String, String>();

			params.put(AppConstants.userId, SessionManager.getUserId());
			params.put("doctor_id", (String)doctorDetails.get("doctor_id"));
			params.put("date",serverstampDate);
			params.put("type", wayType);

			// The language comes from the private LangPref preferences and defaults to en when
			// none is saved.
			String languagecode = getSharedPreferences("LangPref", 0).getString("language_code", "en");

			params.put("language",languagecode);

			params.put("timezone_code",timezoneId);

			Log.e("parameters","getslot = "+params);
			return params;
		}
		};


		// Sets a 20000 ms timeout with zero retries and a backoff multiplier of 1, so a slow reply
		// fails once and goes to the error listener.
		appointmentTimeRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		MeetDocApplication.getInstance().addRequestChecked(appointmentTimeRequest);
	}

	/**
	 * Shows one section's slots as tappable time cells. Its click handler writes the activity's
	 * starttime and endtime and refreshes all five adapters, so a single choice is shared across
	 * all sections.
	 */
	public class SlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		Context context;
		private final int slotViewType =1;
		private final int otherViewType = 2;

		/**
		 * The same list object the activity clears and refills in place, because the constructor
		 * stores the reference it is given.
		 */
		private ArrayList menuEntries;

		public SlotAdapter(Context context, ArrayList menuEntries) 
		{
			this.menuEntries = menuEntries;
			this.context = context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
		                                                  int viewType)
		{
			RecyclerView.ViewHolder slotHolder = null;

			// getItemViewType returns 1 for every position, so this method inflates timeslot_model
			// each time.
			if (viewType == slotViewType)
			{
				View rowView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.timeslot_model, parent, false);

					slotHolder = new SlotViewHolder(rowView);
			}
			else if (viewType == otherViewType)
			{
				View rowView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.blank_view, parent, false);

					slotHolder = new PlaceholderViewHolder(rowView);
			}



			return slotHolder;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
		{

				if (holder instanceof SlotViewHolder)
				{
					final SlotViewHolder slotHolder = (SlotViewHolder) holder;
					// The cell shows the raw starttime string, not show_time.
					slotHolder.timetext.setText((String)((HashMap)menuEntries.get(position)).get("starttime"));
					// The highlight depends only on endtime, matched without regard to case. After
					// a slot ending at 10:30 is picked, every bound row in any section whose
					// endtime is 10:30 is drawn as selected and gets isSelect set to true.
					if(endtime.equalsIgnoreCase((String)((HashMap)menuEntries.get(position)).get("endtime")))
					{
						slotHolder.timetext.setBackgroundResource(R.drawable.selected_slot_bg);
						slotHolder.timetext.setTextColor(getResources().getColor(R.color.colorWhite));
						((HashMap)menuEntries.get(position)).put("isSelect","true");
					}
					else
					{
						slotHolder.timetext.setBackgroundResource(R.drawable.unselected_slot_bg);
						slotHolder.timetext.setTextColor(getResources().getColor(R.color.colorTextPrimary));
						((HashMap)menuEntries.get(position)).put("isSelect","false");
					}
					// A tap is checked first against the booked times, then against the clock when
					// the day is today, and only then toggles the selection.
					slotHolder.timetext.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String getStartime = (String) ((HashMap) menuEntries.get(position)).get("starttime");
							Log.e("timecheck", "-" + getStartime + "- " + bookedtimes);

							// The loop keeps going after a match; any equal entry, ignoring case,
							// marks the slot as booked.
							boolean alreadyBooked = false;
							for (int i = 0; i < bookedtimes.size(); i++) {
								if (((String) bookedtimes.get(i)).equalsIgnoreCase(getStartime)) {
									alreadyBooked = true;
								}
							}
							if (!alreadyBooked) {
								// The current hour and minute are read from the device clock, in
								// the device zone, as HH:mm.
								Date currentdate = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
								String currenttime = sdf.format(currentdate);
								String getHourArray[] = currenttime.split(":");
								int getHr = Integer.parseInt(getHourArray[0]);
								int current_m = Integer.parseInt(getHourArray[1]);

							String slotTimes = (String) ((HashMap) menuEntries.get(position)).get("starttime");

							// On today's date, slots that have already started cannot be picked
							if (selectedDate != null && selectedDate.getTime() == todaydate.getTime() && !slotTimes.equalsIgnoreCase("")) {
									// Slot start times must be in H:mm or HH:mm form; text without
									// a colon or without digits throws here.
									String getHourArray1[] = slotTimes.split(":");
									int getHr1 = Integer.parseInt(getHourArray1[0]);
									int getMins = Integer.parseInt(getHourArray1[1]);
									Log.e("ckoo", "- current " + getHr + " getHr " + getHr1 + " mins " + getMins + " currentmns " + current_m);

									// A slot is refused when its hour is earlier than now, or when
									// it is in the current hour and its minute is not after the
									// current minute. With the clock at 14:20, slots at 15:00 and
									// 14:30 pass, while 14:20 and 13:45 get the toast.
									if (getHr1 <= getHr) {
										if (getHr1 == getHr && current_m < getMins) {

										} else {
											ToastUtil.makeText(getApplicationContext(), "Choose valid time", Toast.LENGTH_SHORT).show();
											return;
										}
									}
								}


							// Only the entries of this section are reset here. Other sections lose
							// their highlight when their adapters rebind below and compare against
							// the new endtime.
							for (int i = 0; i < menuEntries.size(); i++) {
									if (position != i) {
										((HashMap) menuEntries.get(i)).put("isSelect", "false");
									}
								}
								// Tapping the selected slot again clears starttime and endtime;
								// tapping any other slot makes it the choice.
								if (((String) ((HashMap) menuEntries.get(position)).get("isSelect")).equalsIgnoreCase("true")) {
									starttime = "";
									endtime = "";
									((HashMap) menuEntries.get(position)).put("isSelect", "false");
									slotHolder.timetext.setBackgroundResource(R.drawable.unselected_slot_bg);
									slotHolder.timetext.setTextColor(getResources().getColor(R.color.colorTextPrimary));
								} else {
									starttime = (String) ((HashMap) menuEntries.get(position)).get("starttime");
									endtime = (String) ((HashMap) menuEntries.get(position)).get("endtime");
									slotHolder.timetext.setBackgroundResource(R.drawable.selected_slot_bg);
									slotHolder.timetext.setTextColor(getResources().getColor(R.color.colorWhite));
									((HashMap) menuEntries.get(position)).put("isSelect", "true");
								}
								// Refreshing all five adapters makes every section redraw from the
								// single endtime value.
								earlymorningAdapter.notifyDataSetChanged();
								morningAdapter.notifyDataSetChanged();
								afternoonAdapter.notifyDataSetChanged();
								eveningAdapter.notifyDataSetChanged();
								nightAdapter.notifyDataSetChanged();

							} else {
								ToastUtil.makeText(getApplicationContext(), "Already booked time", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else if (holder instanceof PlaceholderViewHolder) {
					PlaceholderViewHolder holder1 = (PlaceholderViewHolder) holder;


				}
		}

		@Override
		public int getItemViewType(int position) 
		{
			// Every row uses the slot layout.
			return 1;
		}

		@Override
		public int getItemCount() 
		{
			return menuEntries.size();
		}

		public class SlotViewHolder extends RecyclerView.ViewHolder 
		{
			TextView timetext;

			public SlotViewHolder(View itemLayoutView)
			{
				super(itemLayoutView);
				timetext =  (TextView)itemLayoutView.findViewById(R.id.timeslot_text);
			}

		}


		class PlaceholderViewHolder extends RecyclerView.ViewHolder {
			public PlaceholderViewHolder(View itemView) {
				super(itemView);

			}
		}

	}

	/**
	 * Resets isSelect in the morning, afternoon, evening and night lists and empties endtime, the
	 * value that onBookClick and the slot binding test. starttime keeps its old value until
	 * another slot is tapped.
	 */
	public void clearSelection()
	{
		for(int i=0;i<morningListAdapter.size();i++)
		{
			((HashMap)morningListAdapter.get(i)).put("isSelect","false");
		}

		for(int i=0;i<afternoonListAdapter.size();i++)
		{
			((HashMap)afternoonListAdapter.get(i)).put("isSelect","false");
		}
		for(int i=0;i<eveningListAdapter.size();i++)
		{
			((HashMap)eveningListAdapter.get(i)).put("isSelect","false");
		}
		for(int i=0;i<nightListAdapter.size();i++)
		{
			((HashMap)nightListAdapter.get(i)).put("isSelect","false");
		}

		endtime ="";


		morningAdapter.notifyDataSetChanged();
		afternoonAdapter.notifyDataSetChanged();
		eveningAdapter.notifyDataSetChanged();
		nightAdapter.notifyDataSetChanged();

	}

	// Start of the given day read as a GMT date, in seconds
	public String toServerTimestamp(Date date)
	{
		// Formats the date as dd-MM-yyyy in the device zone and reads that text back as midnight
		// GMT. The second GMT round trip leaves the value unchanged. Dividing by 1000 gives whole
		// seconds, so a day N days after the epoch yields N * 86400 whatever the device zone is.
		try
		{

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
			sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
			cal.setTime(sdf1.parse(sdf.format(date)));

			Date mData = sdf1.parse(sdf1.format(cal.getTime()));
			long timeInMilliseconds = mData.getTime()/1000;


			serverstamp = ""+timeInMilliseconds;
			Log.e("timest","- "+timeInMilliseconds);

		}
		catch (ParseException e)
		{
			e.printStackTrace();

		}

		// A parse failure leaves serverstamp as it was, so the previous timestamp is returned, or
		// an empty string if none was made before.
		return String.valueOf(serverstamp);

	}

	/**
	 * Combines the selected day with the hour and minute of endtime into a local epoch time in
	 * seconds, which is sent as appdate. When endtime is empty or cannot be parsed, the caught
	 * exception makes it return an empty string.
	 */
	public String getAppDateTimestamp()
	{
		try
		{
			String getDate = (String) android.text.format.DateFormat.format("dd", selectedDate);
			String getMonth = (String) android.text.format.DateFormat.format("MM", selectedDate);
			String getYear = (String) android.text.format.DateFormat.format("yyyy", selectedDate);

			String slotTimeArray[] = endtime.split(":");
			int slotHour = Integer.parseInt(slotTimeArray[0]);
			int slotMinute = Integer.parseInt(slotTimeArray[1]);


			Calendar cal1 = Calendar.getInstance();
			cal1.set(Calendar.YEAR, Integer.parseInt(getYear));
			cal1.set(Calendar.MONTH, (Integer.parseInt(getMonth) - 1));
			cal1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(getDate));

			// With AM_PM set to AM, the lenient calendar adds HOUR to hour 0, so an hour past 11
			// still lands on the right time: an endtime of 14:30 gives 14:30 on the selected day.
			// Seconds and milliseconds are not reset, so they keep the values of the current
			// moment.
			cal1.set(Calendar.AM_PM,0);
			cal1.set(Calendar.HOUR,slotHour);

			cal1.set(Calendar.MINUTE,slotMinute);
			Long millisecond = cal1.getTime().getTime()/1000;
			Log.e("getCurrentTi","-   calendar "+ millisecond+" ss"+getDate+" mm"+getMonth+" yar"+getYear);

			return String.valueOf(cal1.getTimeInMillis()/1000);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Collects the booking parameters from the chosen day, the slot, the illnesses and the fee
	 * data of the last getSlot reply. It then either stops or hands the parameters to
	 * bookAppointment.
	 */
	public void submitBooking()
	{
		HashMap paramsmap = new HashMap();
		paramsmap.put("doctor_id",doctorDetails.get("doctor_id"));
		// timezone is the short zone name with any text from GMT onward removed, while
		// time_zone_code below is the full zone ID.
		paramsmap.put("timezone",getTimeZoneName());
		paramsmap.put("illness_id",illnessparam.toString());
		// date is the day start in GMT seconds, in the same form used for getSlot; appdate below
		// is the slot end as a local time in seconds.
		paramsmap.put("date",toServerTimestamp(selectedDate));
		// time carries the slot start, while appdate is built from the slot end.
		paramsmap.put("time",starttime);
		// The doctor details hold no time zone code (a null value makes Volley fail the request), so
		// the device zone ID sent with getSlot goes here too.
		paramsmap.put(AppConstants.time_zone_code_param,timezoneId);
		paramsmap.put(AppConstants.bookingType,wayType);
		paramsmap.put("appdate",getAppDateTimestamp());

		// Both rates come from the last successful getSlot reply and are empty strings when that
		// reply lacked them.
		paramsmap.put("usercurrencyrate",doctorDetails.get("usercurrencyrate"));
		paramsmap.put("doctorcurrencyrate",doctorDetails.get("doctorcurrencyrate"));

		String languagecode = getSharedPreferences("LangPref", 0).getString("language_code", "en");

		paramsmap.put("language",languagecode);

		// doctor_status comes from the last successful getSlot response. "false" stops the booking
		// with a toast and closes the progress dialog.
		if(((String)doctorDetails.get("doctor_status")).equalsIgnoreCase("false"))
		{
			progressbDialog.dismiss();
			ToastUtil.makeText(getApplicationContext(), "Doctor account disabled. check other doctor", Toast.LENGTH_LONG).show();
		}
		else
		{
			bookAppointment("",paramsmap);
		}
	}



	/**
	 * Posts the prepared parameters to bookAppointment and acts on the reply status: true, error,
	 * false and anything else each take their own path below. The progress dialog is shown again
	 * here and closed by either listener.
	 */
	private void bookAppointment(String authToken,final HashMap params)
	{
		progressbDialog.show();
		StringRequest appointmentRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/japi/bookAppointment", new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				progressbDialog.dismiss();
				try
				{
					JSONObject mainObject=new JSONObject(response);

					// On success, opens PaymentSuccess as a new task with the previous task
					// cleared and closes this screen, so going back does not return here.
					if(JsonUtils.getString(mainObject, "status").equalsIgnoreCase("true"))
					{
						Intent in = new Intent(AppointmentActivity.this, PaymentSuccess.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						in.putExtra("type","request");
						in.putExtra("slot_type",wayType);
						startActivity(in);
						finish();
					}
					else if (JsonUtils.getString(mainObject, "status").equalsIgnoreCase("error"))
					{
						if (MeetDocApplication.dialog != null&& MeetDocApplication.dialog.isShowing()) {
							return;
						}
						else {
							MeetDocApplication.showMessageDialog(AppointmentActivity.this, JsonUtils.getString(mainObject, "message"));
						}
					}

					else if(JsonUtils.getString(mainObject, "status").equalsIgnoreCase("false"))
					{

						// A false status goes to showErrorDialog, which chooses the wording and
						// buttons from the message text.
						showErrorDialog(JsonUtils.getString(mainObject, "message"));
					}
					else
					{
						// Any other status shows the message as a toast and closes the screen.
						MeetDocApplication.showToast(AppointmentActivity.this, JsonUtils.getString(mainObject, "message"));
						finish();
					}


				}
				catch(JSONException e)
				{
					ToastUtil.makeText(AppointmentActivity.this, getResources().getString(R.string.something_went_wrong_text), Toast.LENGTH_SHORT).show();
					e.printStackTrace();

				}
			}}, new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError error) 
			{

				Log.d(logtag, "onErrorResponse: "+error.getMessage());
				ToastUtil.makeText(AppointmentActivity.this, getResources().getString(R.string.something_went_wrong_text), Toast.LENGTH_SHORT).show();
				progressbDialog.dismiss();
			}

		}
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + SessionManager.getToken());
				return params;
			}

			@Override
			protected Map<String, String> getParams()
			{
				// Adds slot_id, user_id and an empty paytoken to the map built in submitBooking,
				// and returns that same map as the request body.
				params.put(AppConstants.slot_id,SessionManager.getSlotId());
				try
				{
					params.put(AppConstants.userId,SessionManager.getUserId());
				}
				catch(Exception ex)
				{
					params.put(AppConstants.userId, SessionManager.getUserId());
				}

				params.put("paytoken","");

				return params;
			}
		};

		appointmentRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		MeetDocApplication.getInstance().addRequestChecked(appointmentRequest);
	}

	/**
	 * Shows a booking failure. The two account messages get a single OK button that only closes
	 * the dialog. Every other message is replaced by either the cannot-book text or a generic
	 * technical error, with OK opening EditProfile and Cancel closing the dialog.
	 */
	private void showErrorDialog(String messagetxt)
	{
		final AlertDialog alertDialog = new AlertDialog.Builder(AppointmentActivity.this).create();

		alertDialog.setMessage(messagetxt);

		int dialogbtnText = DialogInterface.BUTTON_POSITIVE;
		String btntxt = "";
		DialogInterface.OnClickListener dialogLis = null;
		// The message is compared with the two resource strings, ignoring case; only an exact text
		// match takes this branch.
		if(messagetxt.equalsIgnoreCase(getResources().getString(R.string.no_stripe_acc_txt))||messagetxt.equalsIgnoreCase(getResources().getString(R.string.no_stripe_acc_txt1)))
		{
			btntxt = getResources().getString(R.string.ok_txt);
			dialogLis = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					alertDialog.dismiss();
				}
			};
		}
		else
		{
			alertDialog.setMessage(messagetxt.equalsIgnoreCase(getResources().getString(R.string.cant_book_appointment_text))?
					getResources().getString(R.string.cant_book_appointment_text):getResources().getString(R.string.some_technical_error));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					alertDialog.dismiss();
					Intent intent = new Intent(AppointmentActivity.this,EditProfile.class);
					startActivity(intent);

				}
			});
			btntxt = getResources().getString(R.string.cancel_txt);
			dialogLis = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					alertDialog.dismiss();
				}
			};
			dialogbtnText = DialogInterface.BUTTON_NEGATIVE;
		}

		// Adds the one button still pending: the positive OK for the account messages, or the
		// negative Cancel in every other case.
		alertDialog.setButton(dialogbtnText, btntxt,dialogLis);
		alertDialog.show();


	}


	/**
	 * Returns the device zone's short standard-time name with everything from the first GMT onward
	 * cut off, and stores the full name in timezonename.
	 */
	public String getTimeZoneName()
	{
		Calendar cal1 = Calendar.getInstance();
		TimeZone tz = cal1.getTimeZone();

		timezonename = tz.getDisplayName(false,TimeZone.SHORT);

		// A name such as IST comes back unchanged. An offset-only name such as GMT+03:00 splits
		// into an empty first part, so an empty string is sent.
		return timezonename.split("GMT", -1)[0];
	}




	/**
	 * Fills the header views from doctorDetails. doctor_image and isVideovisit must be present as
	 * strings, since each is cast and compared. The fee text joins currency_symbol and
	 * consult_fees, so $ and 150 give $150.
	 */
	public void setData()
	{
		Log.d(logtag, "setData: "+this.doctorDetails.toString());
		doctorName.setText("Dr."+doctorDetails.get("doctor_name"));
		try
		{
			JSONArray specialityArray = new JSONArray((String)doctorDetails.get("speciality"));
		}
		catch(Exception ex)
		{}
		locationText.setText((String)doctorDetails.get("location"));
		reviewCount.setText((String)doctorDetails.get("total_review"));
		consultFees.setText((String)doctorDetails.get("currency_symbol")+doctorDetails.get("consult_fees"));
		// The rating is parsed only when average_rating is present and non-empty; otherwise the
		// bar keeps its default.
		if(doctorDetails.get("average_rating")!=null && !(((String)doctorDetails.get("average_rating")).equalsIgnoreCase("")))
			ratingBar.setRating(Float.parseFloat((String)doctorDetails.get("average_rating")));


		// An empty image URL shows the placeholder. Otherwise Picasso loads the image
		// centre-cropped to fit the view, showing the same placeholder while it loads.
		if(((String)doctorDetails.get("doctor_image")).equalsIgnoreCase(""))
		{
			doctorImage.setImageResource(R.drawable.doctor_placeholder);
		}
		else
		{
			Picasso.get().load((String)doctorDetails.get("doctor_image")).placeholder(R.drawable.doctor_placeholder).centerCrop().fit().into(doctorImage);
		}

		videoVisitLayout.setVisibility(((String)doctorDetails.get("isVideovisit")).equalsIgnoreCase("true")?View.VISIBLE:View.GONE);
		Log.e("chksce","-"+(String)doctorDetails.get("offdate"));

	}

	/**
	 * Handles the illness picker under request code 2. On RESULT_OK with a non-empty illnessArray,
	 * it joins the names for display and rebuilds illnessparam from the ids. A cancel or an empty
	 * list leaves the earlier choice in place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 2)
		{
			if (resultCode == RESULT_OK)
			{
				if(illnessArray.size()>0)
				{
					String illness = "";
					ArrayList idarray = new ArrayList();
					for(int i=0;i<illnessArray.size();i++)
					{
						 // Names are joined with a comma and a space, except after the last one,
						 // so Fever and Cough give "Fever, Cough".
						 illness = i==(illnessArray.size()-1)?illness+(String)((HashMap)illnessArray.get(i)).get("name"):illness+(String)((HashMap)illnessArray.get(i)).get("name")+", ";
						idarray.add((String)((HashMap)illnessArray.get(i)).get("id"));
					}

					// Replaces the ids from any earlier pick rather than adding to them.
					illnessparam = new JSONArray(idarray);

					illnessText.setText(illness);
				}
				Log.e("illnesspara","-"+illnessparam);


			}
		}

	}


	/**
	 * Reloads the slots for the current day whenever the screen resumes. On first launch
	 * calenderSetup has already set selectedDate, so this adds a second getSlot request alongside
	 * the one it queued. Whichever reply is handled last fills the lists, and no progress dialog
	 * is shown for this request.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		if(selectedDate != null)
		{
			loadSlots(toServerTimestamp(selectedDate));
		}
	}
}
