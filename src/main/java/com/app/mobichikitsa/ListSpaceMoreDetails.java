/*
 * Edits one section of a listing's settings and saves it to the server: tabPosition 0 picks a
 * cancellation policy, 1 instant or request booking, 2 availability (stay length, one-time dates,
 * night time, hourly ranges). onCreate binds views and builds 24 hour slots, then populateForm
 * fills the form from a shared static map: MyListingsFragment.listings for an existing listing,
 * ListSpaceStepTwo.addListingMap for a new one. Hourly ranges live in hourSlots, takenPositions
 * and selectedRanges, which must change together. onSubmitClick validates the section, and
 * createListing posts it with Volley, writes the values back into that shared map on success and
 * finishes.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.util.AppLog;
import util.SessionManager;

import chat.RecyclerTouchListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import com.roomorama.caldroid.BookingDialogCallback;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The activity is its own listener for the four checkboxes (onCheckedChanged), the night-time
 * picker (onTimeSet) and the dialog dismiss callback (onDismiss). All of these callbacks read and
 * write the fields below, so their values carry across dialogs and pickers for the life of the
 * activity.
 */
public class ListSpaceMoreDetails extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener, BookingDialogCallback {
    ImageView backButton;
    /**
     * The checkboxes act as two radio pairs: instant or request booking, and always or one-time
     * availability. onCheckedChanged unchecks the partner when one is checked.
     */
    CheckBox instantBookCheck, requestBookCheck, alwaysAvailableCheck, oneTimeAvailableCheck;
    RelativeLayout datesLayout,hoursRowLayout;
    LinearLayout instantRulesLayout,stayLengthLayout,nightTimeLayout,hoursLayout;

    LinearLayout startTimeLayout;
    TextView startDateText, endDateText, startTimeText, endTimeText;

    // "from" / "to" labels of the hours selection dialog
    TextView rangeFromText, rangeToText;

    EditText minStayField, maxStayField, homeRulesField;

    /*******CalDroid Library*********/
    Date startDate, endDate, minDate, maxDate;
    /**
     * A new fragment is created on each openDatePicker call. The field stays null until the first
     * opening, which is why onBackClick checks it before dismissing.
     */
    CaldroidFragment calendarDialog;
    Display defaultDisplay;
    TextView datesHintText;
    /**
     * These views belong to the calendar fragment and are assigned only in onCaldroidViewCreated.
     * They are null until the calendar view exists, which is why the month-change handler
     * null-checks the arrows.
     */
    ImageView prevMonthArrow, nextMonthArrow,cancelDatesButton;
    TextView startDateLabel,endDateLabel,clearDatesButton;
    /*******CalDroid Library*********/

    RecyclerView selectedHoursList;

    /**
     * The adapter is given the selectedRanges list itself, so changing selectedRanges and then
     * calling notifyDataSetChanged is how the visible list of hour ranges is refreshed.
     */
    TimeRangeAdapter rangeAdapter;

    /**
     * An empty string means no choice yet, and onSubmitClick checks for that. bookingMode becomes
     * "instant" or "request" and availabilityType "always" or "onetime" in onCheckedChanged.
     * cancellationType holds the id of the chosen policy map. nightAvailableTime and
     * selectedHoursText are written while request params are built.
     */
    String listingStatus = "", bookingMode = "", availabilityType = "", listId = "", durationType = "", cancellationType = "", selectedHoursText = "",nightAvailableTime="";

    /**
     * listingPosition indexes MyListingsFragment.listings. tabPosition selects the section shown
     * and the fields that are validated and sent.
     */
    int listingPosition = 0, tabPosition = 0;
    RelativeLayout submitLayout;
    String logTag = "ListSpaceMoreDetails";
    /**
     * Dates tapped in the calendar in the current session. The list's size (0, 1 or more) is what
     * decides, in onSelectDate, whether a tap starts a range, completes it or starts over.
     */
    ArrayList selectedDates = new ArrayList();
    /**
     * Formats the dates written to the form as day, short month name and four-digit year, matching
     * the pattern populateForm uses for stored dates.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    private TimePickerDialog timePickerDialog;
    /**
     * Both time pickers report to the same onTimeSet. This flag is set when the start picker opens
     * and cleared on its first callback, so the next callback is taken as the end time.
     */
    private boolean awaitingStartTime = false;
    RecyclerView cancellationList;
    LinearLayout cancellationSection, instantSection, availabilitySection;
    CancellationAdapter cancellationAdapter;

    /**
     * Built once in onCreate with 24 maps whose index is the hour of day. Each map holds a "hour"
     * label, an AM/PM "format", and "startPosition"/"endPosition" markers. A marker holds the
     * slot's own index as a string when a saved range starts or ends there, and "" otherwise.
     */
    ArrayList hourSlots = new ArrayList();
    // 30 marks "no hour picked yet"
    int startHourIndex = 30,endHourIndex=30,startHourPick,endHourPick,selectedCancellation = -1;
    /**
     * One map per saved hour range: "timeRange" (12 hour label), "24hrsTime" (sent to the server),
     * "startPosition" and "endPosition" (hour indices as strings) and "selectedPositions"
     * (comma-joined hours). The Done handler sorts it by start hour after each addition.
     */
    ArrayList selectedRanges = new ArrayList();
    /**
     * Policy maps with "name", "description" and "id", copied from the intent's cancellationAry
     * extra. The list is filled only when tabPosition is 0.
     */
    ArrayList cancellationPolicies = new ArrayList();
    /**
     * Hours of the range completed in the hours dialog, in the order they were walked from the
     * first tap. The list may run backwards, e.g. [10, 9, 8, 7], or wrap, e.g. [22, 23, 24, 0].
     */
    ArrayList pickedPositions=new ArrayList();
    /**
     * Integer hours that lie strictly inside saved ranges. Endpoints are left out so that two
     * ranges can share a boundary hour, such as 9-12 followed by 12-15.
     */
    ArrayList takenPositions=new ArrayList();

    /**
     * The range completed by two taps in the hours dialog but not yet committed by Done. It is an
     * empty map when there is none, and the Done handler tests exactly that.
     */
    HashMap currentRange= new HashMap();
    /**
     * GMT zone used for the calendar's opening month and for deciding when the month arrows hide.
     */
    TimeZone utcZone = TimeZone.getTimeZone("GMT");

    /**
     * Lists the saved hour ranges from selectedRanges in a two-column grid. Each row's remove icon
     * deletes its range and undoes the range's marks in hourSlots and takenPositions.
     */
    public class TimeRangeAdapter extends RecyclerView.Adapter<TimeRangeAdapter.TimeRangeHolder> {
        ArrayList items = new ArrayList();
        Context context;

        public TimeRangeAdapter(Context context, ArrayList al) {
            this.items = al;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public TimeRangeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_hours, parent, false);
            TimeRangeHolder timeRangeHolder = new TimeRangeHolder(v);

            return timeRangeHolder;
        }

        @Override
        public void onBindViewHolder(TimeRangeHolder holder, int position) {
            bindTimeRange(holder, position);
        }

        /**
         * Binds the range's 12 hour label. The stripe view is hidden at even positions and shown
         * at odd ones; in the two-column grid the odd positions fall in the right column.
         */
        public void bindTimeRange(TimeRangeHolder holder, int position) {
            HashMap hm = (HashMap) items.get(position);

            holder.rangeLabel.setText((CharSequence) hm.get("timeRange"));

            if(position%2==0){
                holder.stripeView.setVisibility(View.GONE);
            } else {
                holder.stripeView.setVisibility(View.VISIBLE);
            }

        }

        public class TimeRangeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView rangeLabel;
            ImageView removeIcon;
            View stripeView;

            public TimeRangeHolder(View itemView) {
                super(itemView);

                rangeLabel = (TextView) itemView.findViewById(R.id.time_range_text);
                removeIcon = (ImageView) itemView.findViewById(R.id.remove_icon);
                stripeView = itemView.findViewById(R.id.spacer_view);


                removeIcon.setOnClickListener(v -> removeRange(v));
            }

            @Override
            public void onClick(View v) {

            }

            /**
             * Undoes everything the Done handler recorded for the range at this row: its interior
             * hours in takenPositions, its boundary markers in hourSlots and its entry in
             * selectedRanges. The three must be cleared together, or the hours grid would keep
             * showing the range as booked.
             */
            private void removeRange(View v) {
                // getAdapterPosition returns NO_POSITION while a data change is pending layout.
                // Tapping then would index selectedRanges with -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // selectedPositions is "" only when no hours were recorded. Otherwise it is a list
                // such as "9,10,11,12". Ranges loaded in "add" mode store only the interior hours.
                if (!((String) ((HashMap) selectedRanges.get(getAdapterPosition())).get("selectedPositions")).equalsIgnoreCase("")) {
                    String[] removePositions = ((String)((HashMap)selectedRanges.get(getAdapterPosition())).get("selectedPositions")).split(",");
                    for (int a = 0; a < removePositions.length; a++) {
                        // Integer.valueOf makes this remove(Object) rather than remove(int index).
                        // An hour not present in takenPositions, such as an endpoint, is skipped
                        // silently.
                        takenPositions.remove(Integer.valueOf(removePositions[a]));
                    }
                }
                // The boundary slots are found from the range's own start and end, e.g. "9" and
                // "12", and their markers are reset to "" so those hours show as free again.
                int startPosition = Integer.parseInt((String) (((HashMap) selectedRanges.get(getAdapterPosition())).get("startPosition")));
                int endPosition = Integer.parseInt((String) ((HashMap) selectedRanges.get(getAdapterPosition())).get("endPosition"));

                ((HashMap)hourSlots.get(startPosition)).put("startPosition", "");
                ((HashMap)hourSlots.get(endPosition)).put("endPosition", "");

                // The range is removed last, because every step above looks it up by the same
                // adapter position.
                selectedRanges.remove(getAdapterPosition());

                rangeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the 24 entries of hourSlots as tappable cells in the hours dialog. Each cell's colour
     * comes from the shared pick state (startHourIndex, pickedPositions) and the saved-range state
     * (markers, takenPositions).
     */
    public class HourGridAdapter extends RecyclerView.Adapter<HourGridAdapter.HourHolder> {
        ArrayList items = new ArrayList();
        Context context;

        public HourGridAdapter(Context context, ArrayList al) {
            this.items = al;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour, parent, false);
            HourHolder hourHolder = new HourHolder(v);

            return hourHolder;
        }

        @Override
        public void onBindViewHolder(HourHolder holder, int position) {
            bindHour(holder, position);
        }

        /**
         * Sets the cell's labels and picks one of three looks. A pending pick is highlighted. A
         * free hour, or one that is only a start or only an end of a saved range, stays plain or
         * takes the booked colour at its boundary. A taken hour, or one that is both a start and
         * an end, is booked.
         */
        public void bindHour(HourHolder holder, int position) {
            HashMap hm = (HashMap) items.get(position);

            holder.hourLabel.setText((CharSequence) hm.get("hour"));
            holder.formatLabel.setText((CharSequence) hm.get("format"));
            // Recycled views may still carry the highlight text colour from a previous bind, so
            // the default colours captured in the holder are restored first.
            holder.hourLabel.setTextColor(holder.hourColors);
            holder.formatLabel.setTextColor(holder.formatColors);

            // The first clause is false only when the slot is marked as both a start and an end,
            // i.e. one range ends and another starts there. Such an hour, like any hour in
            // takenPositions, falls through to the booked colour.
            if((!((String) hm.get("startPosition")).equals(String.valueOf(position)) || !((String) hm.get("endPosition")).equals(String.valueOf(position))) && !takenPositions.contains(position)){
                // The tapped start hour, or any hour of the just-completed range, is highlighted
                // and the labels switch to the background colour for contrast. Returning skips the
                // boundary colouring below.
                if (startHourIndex == position || pickedPositions.contains(position)) {
                    holder.cell.setBackgroundColor(getResources().getColor(R.color.rd_date_range_color));
                    holder.formatLabel.setTextColor(getResources().getColor(R.color.cell_background));
                    holder.hourLabel.setTextColor(getResources().getColor(R.color.cell_background));
                    return;
                }
                // Only a slot with neither marker set gets the plain background. A slot that is
                // the start or the end of a saved range gets the booked colour, though it can
                // still be tapped to begin or end a new range.
                if (!((String) hm.get("startPosition")).equals(String.valueOf(position)) && !((String) hm.get("endPosition")).equals(String.valueOf(position))) {
                    holder.cell.setBackgroundColor(getResources().getColor(R.color.cell_background));
                } else {
                    holder.cell.setBackgroundColor(getResources().getColor(R.color.cell_booked));
                }
            } else {
                holder.cell.setBackgroundColor(getResources().getColor(R.color.cell_booked));
            }
        }

        public class HourHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView hourLabel, formatLabel;
            RelativeLayout cell;
            ColorStateList hourColors, formatColors;

            /**
             * The labels' default text colours are captured once per holder so bindHour can
             * restore them after highlighting.
             */
            public HourHolder(View itemView) {
                super(itemView);

                hourLabel = (TextView) itemView.findViewById(R.id.hour_text);
                formatLabel = (TextView) itemView.findViewById(R.id.format_text);
                cell = (RelativeLayout) itemView.findViewById(R.id.layout_main);
                hourColors = hourLabel.getTextColors();
                formatColors = formatLabel.getTextColors();
            }

            @Override
            public void onClick(View v) {

            }
        }
    }

    /**
     * Sets up the screen for the section named by the tabPosition extra. The steps run in order:
     * bind views, read extras, register listeners, build hour slots, attach adapters, then
     * populate the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the process-wide default handler with one bound to this activity instance
        // each time the activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(
                ListSpaceMoreDetails.this));
        setContentView(R.layout.activity_list_space_more_details);

        MeetDocApplication.showLoadingDialog(this);

        backButton = (ImageView) findViewById(R.id.back_button);

        instantSection = (LinearLayout) findViewById(R.id.instant_section);
        cancellationSection = (LinearLayout) findViewById(R.id.layout_main);

        availabilitySection = (LinearLayout) findViewById(R.id.availability_section);
        instantBookCheck = (CheckBox) findViewById(R.id.instant_book_check);
        requestBookCheck = (CheckBox) findViewById(R.id.request_book_check);

        alwaysAvailableCheck = (CheckBox) findViewById(R.id.always_available_check);
        oneTimeAvailableCheck = (CheckBox) findViewById(R.id.one_time_check);

        minStayField = (EditText) findViewById(R.id.min_stay_field);
        maxStayField = (EditText) findViewById(R.id.max_stay_field);

        instantRulesLayout = (LinearLayout) findViewById(R.id.home_rules_layout);
        homeRulesField = (EditText) findViewById(R.id.home_rules_field);

        datesLayout = (RelativeLayout) findViewById(R.id.dates_layout);
        startDateText = (TextView) findViewById(R.id.start_date_text);
        endDateText = (TextView) findViewById(R.id.end_date_text);

        startTimeText = (TextView) findViewById(R.id.start_time_text);
        endTimeText = (TextView) findViewById(R.id.end_time_text);

        startTimeLayout = (LinearLayout) findViewById(R.id.time_picker_layout);

        selectedHoursList = (RecyclerView) findViewById(R.id.hours_recycler);


        hoursRowLayout = (RelativeLayout) findViewById(R.id.hours_row);
        stayLengthLayout = (LinearLayout) findViewById(R.id.stay_length_layout);

        hoursLayout = (LinearLayout) findViewById(R.id.hours_layout);
        nightTimeLayout = (LinearLayout) findViewById(R.id.night_time_layout);

        submitLayout = (RelativeLayout) findViewById(R.id.submit_layout);
        cancellationList = (RecyclerView) findViewById(R.id.cancellation_recycler);

        // The launching intent must carry "status", "position" and "tabPosition". The int casts
        // unbox the values, so a missing extra throws here.
        listingStatus = (String) getIntent().getExtras().get("status");
        listingPosition = (int) getIntent().getExtras().get("position");
        tabPosition = (int) getIntent().getExtras().get("tabPosition");
        // In an Arabic locale the layout runs right to left, so the back arrow is turned to point
        // the other way.
        if(MeetDocApplication.isArabicLocale(ListSpaceMoreDetails.this)){
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }
        // Policies are read only for the cancellation section, so the list stays empty for the
        // other tabs.
        if (tabPosition == 0) {
            cancellationPolicies.addAll((Collection) getIntent().getExtras().get("cancellationAry"));
        }
        MeetDocApplication.hideKeyboard(this, findViewById(R.id.root_layout));


        // Listeners are registered before populateForm runs. Its setChecked calls therefore fire
        // onCheckedChanged, which sets bookingMode and availabilityType from the stored listing
        // exactly as a user tap would.
        backButton.setOnClickListener(v -> onBackClick(v));
        instantBookCheck.setOnCheckedChangeListener(this);
        requestBookCheck.setOnCheckedChangeListener(this);
        alwaysAvailableCheck.setOnCheckedChangeListener(this);
        oneTimeAvailableCheck.setOnCheckedChangeListener(this);
        datesLayout.setOnClickListener(v -> onDateSectionClick(v));
        startTimeLayout.setOnClickListener(v -> onStartTimeClick(v));
        hoursRowLayout.setOnClickListener(v -> onHoursClick(v));
        submitLayout.setOnClickListener(v -> onSubmitClick(v));

        backButton.setVisibility(View.VISIBLE);

        defaultDisplay = getWindowManager().getDefaultDisplay();

        // 24 hour slots: index is the hour of day, labelled in 12 hour format
        String format = "PM";
        // Trace: the first pass has hour 12 and formatCounter 12, so the format flips to AM and
        // gives "12 AM". Hour then reaches 13 and wraps to 1 ("1 AM"), and so on up to "11 AM". At
        // the thirteenth pass the counter reaches 12 again and flips the format, giving "12 PM"
        // and then "1 PM" through "11 PM".
        int hour = 12;
        int formatCounter = 12;
        for (int h = 0; h < 24; h++) {
            if(hour>12){
                hour = hour-12;
            }
            if(formatCounter>=12){
                formatCounter = formatCounter-12;
                if(format.equals("PM")){
                    format = "AM";
                } else {
                    format = "PM";
                }
            }
            formatCounter++;
            HashMap hm = new HashMap();

            hm.put("hour", String.valueOf(hour));
            hm.put("format", format);
            hm.put("startPosition", "");
            hm.put("endPosition", "");

            hourSlots.add(hm);

            hour++;
        }

        selectedHoursList.setHasFixedSize(true);
        // The saved ranges are shown two per row. TimeRangeAdapter relies on this layout to stripe
        // the right column.
        GridLayoutManager glm = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        selectedHoursList.setLayoutManager(glm);
        rangeAdapter = new TimeRangeAdapter(this, selectedRanges);
        selectedHoursList.setAdapter(rangeAdapter);

        LinearLayoutManager llm= new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        cancellationList.setLayoutManager(llm);
        cancellationAdapter = new CancellationAdapter(this, cancellationPolicies);
        cancellationList.setAdapter(cancellationAdapter);

        // Only the statuses "incomplete", "add" and "completed" populate the form and show the
        // section. Any other status leaves the layout as inflated.
        if (listingStatus.equalsIgnoreCase("incomplete") || listingStatus.equalsIgnoreCase("add")) {
            populateForm();
            setAvailability();
        }

        if (listingStatus.equalsIgnoreCase("completed")) {
            populateForm();
            setAvailability();
        }
    }

    /**
     * Shows the cancellation policies as a single-choice list with radio icons. The chosen row
     * sets selectedCancellation and cancellationType, which onSubmitClick and getParams read.
     */
    public class CancellationAdapter extends RecyclerView.Adapter<CancellationAdapter.CancellationHolder> {
        private Context context;
        ArrayList items = new ArrayList();

        public CancellationAdapter(Context context, ArrayList al) {
            this.context = context;
            this.items = al;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public CancellationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cancellation_policy, parent, false);
            CancellationHolder cancellationHolder = new CancellationHolder(v);

            return cancellationHolder;
        }

        @Override
        public void onBindViewHolder(CancellationHolder holder, int position) {

            if (holder instanceof CancellationHolder) {
                HashMap hsh;

                // A malformed policy map is caught here and logged, so that row is left partly
                // bound instead of stopping the list.
                try {
                    hsh = (HashMap) items.get(position);

                    holder.title.setText((CharSequence) hsh.get("name"));
                    holder.description.setText((CharSequence) hsh.get("description"));
                    int icon = R.drawable.radio_unselected;

                    // A row is selected when it was tapped in this session, or when its id equals
                    // cancellationType, which covers a policy loaded by populateForm. Tapping
                    // another row changes cancellationType, so the loaded row no longer matches
                    // and shows unselected.
                    if(position == selectedCancellation || (!cancellationType.equals("") && cancellationType.equals(hsh.get("id")))){
                        icon = R.drawable.radio_selected;
                    }

                    holder.icon.setImageResource(icon);

                    // The divider under the last row is hidden, so it only separates rows.
                    if (position == items.size() - 1) {
                        holder.divider.setVisibility(View.GONE);
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public class CancellationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView title, description;
            ImageView icon;
            View divider;
            RelativeLayout row;
            LinearLayout container;


            public CancellationHolder(View itemView) {
                super(itemView);

                title = (TextView) itemView.findViewById(R.id.title_text);
                row = (RelativeLayout) itemView.findViewById(R.id.layout_main);
                description = (TextView) itemView.findViewById(R.id.description_text);
                container = (LinearLayout) itemView.findViewById(R.id.description_layout);
                icon = (ImageView) itemView.findViewById(R.id.radio_icon);
                divider = itemView.findViewById(R.id.divider);

                icon.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);

                // The whole row reacts to taps, not just the radio icon.
                row.setOnClickListener(v -> selectCancellation(v));
            }

            @Override
            public void onClick(View v) {
            }

            /**
             * Tapping the row that is already selected does nothing. Otherwise the policy id is
             * stored and every row is rebound so only one radio shows as selected.
             */
            private void selectCancellation(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if(getAdapterPosition() != selectedCancellation) {
                    selectedCancellation = getAdapterPosition();
                    cancellationType = (String) ((HashMap) items.get(getAdapterPosition())).get("id");

                    cancellationAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows exactly one of the three sections, matching tabPosition: 0 is cancellation, 1 is
     * instant booking, and any other value is availability. The submit bar is shown in every case.
     */
    private void setAvailability() {
        if(tabPosition == 0){
            cancellationSection.setVisibility(View.VISIBLE);
            instantSection.setVisibility(View.GONE);
            availabilitySection.setVisibility(View.GONE);
        } else if(tabPosition == 1){
            cancellationSection.setVisibility(View.GONE);
            instantSection.setVisibility(View.VISIBLE);
            availabilitySection.setVisibility(View.GONE);
        } else {
            cancellationSection.setVisibility(View.GONE);
            instantSection.setVisibility(View.GONE);
            availabilitySection.setVisibility(View.VISIBLE);
        }

        submitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the stored settings into the form. For "incomplete" or "completed" it reads
     * MyListingsFragment.listings at listingPosition. For "add" it reads
     * ListSpaceStepTwo.addListingMap. If the chosen source is empty, nothing is loaded and listId
     * stays "".
     */
    private void populateForm() {
        if(MyListingsFragment.listings.size()>0 && (listingStatus.equalsIgnoreCase("incomplete") || listingStatus.equalsIgnoreCase("completed"))){
            HashMap hm = (HashMap) MyListingsFragment.listings.get(listingPosition);

            listId = (String) hm.get("list_id");
            // Checking a box here triggers onCheckedChanged, which sets bookingMode. The home
            // rules are shown and filled only for instant booking.
            if (((String) hm.get("instant_book")).equalsIgnoreCase("true")) {
                instantBookCheck.setChecked(true);
                instantRulesLayout.setVisibility(View.VISIBLE);
                homeRulesField.setText((CharSequence) hm.get("home_rules"));
            } else if(hm.get("instant_book") != null && ((String) hm.get("instant_book")).equalsIgnoreCase("false")){
                requestBookCheck.setChecked(true);
            }

            // An empty availability leaves both boxes unchecked. Any value other than "always" is
            // treated as one-time, and the date row is shown.
            if (!((String) hm.get("availability")).equalsIgnoreCase("")) {
                if (((String) hm.get("availability")).equalsIgnoreCase("always")) {
                    alwaysAvailableCheck.setChecked(true);
                } else {
                    oneTimeAvailableCheck.setChecked(true);
                    datesLayout.setVisibility(View.VISIBLE);
                }
            }

            // With hourly booking enabled, "perhour" listings hide the stay-length and night-time
            // rows and "pernight" listings hide the hours row. With it disabled, the hours row is
            // always hidden.
            durationType = (String) hm.get("duration_type");
            if(AppConstants.hourlyBook) {
                if (durationType.equals("perhour")) {
                    stayLengthLayout.setVisibility(View.GONE);
                    nightTimeLayout.setVisibility(View.GONE);
                } else if (durationType.equals("pernight")) {
                    hoursLayout.setVisibility(View.GONE);
                }
            } else {
                hoursLayout.setVisibility(View.GONE);
            }

            // The stored night time is a 24 hour range containing " - ". It is converted to 12
            // hour form and ":00" is stripped, so each side shows as an hour and AM/PM, the same
            // shape onStartTimeClick parses.
            String nightTime = (String) hm.get("night_availabletime");
            if(!nightTime.equalsIgnoreCase("")  && nightTime.contains(" - ")) {
                String[] nightTimeRange = MeetDocApplication.convertRangeTo12Hour(nightTime).split(" - ");
                startTimeText.setText(nightTimeRange[0].replace(":00", ""));
                endTimeText.setText(nightTimeRange[1].replace(":00", ""));
            }

            minStayField.setText((CharSequence) hm.get("minimum_stay"));
            maxStayField.setText((CharSequence) hm.get("maximum_stay"));

            // Trace for a stored range "9:00 - 12:00": the start becomes "9" and the end "12", the
            // difference is 3, and al becomes [9, 10, 11, 12]. The code then records
            // selectedPositions "9,10,11,12", marks slot 9 as a start and slot 12 as an end, and
            // adds the interior hours [10, 11] to takenPositions.
            String hoursText = (String) hm.get("hours_availabletime");
            if(!hoursText.equals("")) {
                String[] ranges = hoursText.split(",");
                for (int a = 0; a < ranges.length; a++) {
                    String selectedHourRange = ranges[a];
                    HashMap hsh = new HashMap();
                    String hr = MeetDocApplication.convertRangeTo12Hour(selectedHourRange);
                    String [] hrAry = selectedHourRange.split(" - ");
                    String startPosition = hrAry[0].replace(":00", "").trim();
                    String endPosition = hrAry[1].replace(":00", "").trim();

                    int i = Integer.parseInt(endPosition) - Integer.parseInt(startPosition);
                    int x = Integer.parseInt(startPosition);

                    ArrayList al = new ArrayList();

                    for (int c = 0; c <= i; c++) {
                        al.add(x);
                        x++;
                    }

                    hsh.put("timeRange", hr);
                    hsh.put("24hrsTime", selectedHourRange);
                    hsh.put("startPosition", startPosition);
                    hsh.put("endPosition", endPosition);
                    // The regex drops the brackets and the spaces after commas from List.toString,
                    // turning "[9, 10, 11, 12]" into "9,10,11,12". It runs before the endpoints
                    // are removed, so this branch stores all the hours.
                    hsh.put("selectedPositions", al.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));

                    selectedRanges.add(hsh);

                    ((HashMap) (hourSlots.get(Integer.parseInt(startPosition)))).put("startPosition", String.valueOf(Math.round(Integer.parseInt(startPosition))));
                    ((HashMap) (hourSlots.get(Integer.parseInt(endPosition)))).put("endPosition", String.valueOf(Math.round(Integer.parseInt(endPosition))));

                    // Only the interior hours are marked taken. The endpoints stay free so that
                    // another range can begin or end on them.
                    al.remove(0);
                    al.remove(al.size() - 1);
                    takenPositions.addAll(al);
                }
            }
            rangeAdapter.notifyDataSetChanged();

            // Dates are stored as epoch seconds. Formatting and then reparsing as "dd-MM-yyyy"
            // keeps only the local calendar day, so startDate and endDate land at local midnight.
            if (!((String) hm.get("start_date")).equals("") && !((String) hm.get("end_date")).equals("")) {
                long startLong = Long.parseLong((String) hm.get("start_date"));
                long endLong = Long.parseLong((String) hm.get("end_date"));

                SimpleDateFormat formatted = new SimpleDateFormat("dd-MM-yyyy");

                try {
                    startDate = formatted.parse(MeetDocApplication.formatLocal(startLong, "dd-MM-yyyy"));
                    endDate = formatted.parse(MeetDocApplication.formatLocal(endLong, "dd-MM-yyyy"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                startDateText.setText(MeetDocApplication.formatLocal(startLong, "dd-MMM-yyyy"));
                endDateText.setText(MeetDocApplication.formatLocal(endLong, "dd-MMM-yyyy"));
            }
            // The cancellation type is copied only when present and non-empty, so a loaded listing
            // without a policy leaves every row unselected.
            if(hm.get("cancellation_type") != null && !((String) hm.get("cancellation_type")).equalsIgnoreCase("")){
                cancellationType = (String) hm.get("cancellation_type");
            }
        } else if (ListSpaceStepTwo.addListingMap.size()>0 && listingStatus.equalsIgnoreCase("add")){
            listId = (String) ListSpaceStepTwo.addListingMap.get("list_id");
            if (((String) ListSpaceStepTwo.addListingMap.get("instant_book")).equalsIgnoreCase("true")) {
                instantBookCheck.setChecked(true);
                instantRulesLayout.setVisibility(View.VISIBLE);
                homeRulesField.setText((CharSequence) ListSpaceStepTwo.addListingMap.get("home_rules"));
            } else if(ListSpaceStepTwo.addListingMap.get("instant_book") != null && ((String) ListSpaceStepTwo.addListingMap.get("instant_book")).equalsIgnoreCase("false")){
                requestBookCheck.setChecked(true);
            }

            if (!((String) ListSpaceStepTwo.addListingMap.get("availability")).equalsIgnoreCase("")) {
                if (((String) ListSpaceStepTwo.addListingMap.get("availability")).equalsIgnoreCase("always")) {
                    alwaysAvailableCheck.setChecked(true);
                } else {
                    oneTimeAvailableCheck.setChecked(true);
                    datesLayout.setVisibility(View.VISIBLE);
                }
            }

            durationType = (String) ListSpaceStepTwo.addListingMap.get("duration_type");
            if(AppConstants.hourlyBook) {
                if (durationType.equals("perhour")) {
                    stayLengthLayout.setVisibility(View.GONE);
                    nightTimeLayout.setVisibility(View.GONE);
                } else if (durationType.equals("pernight")) {
                    hoursLayout.setVisibility(View.GONE);
                }
            } else {
                hoursLayout.setVisibility(View.GONE);
            }

            String nightTime = (String) ListSpaceStepTwo.addListingMap.get("night_availabletime");
            if(!nightTime.equalsIgnoreCase("")  && nightTime.contains(" - ")) {
                String[] nightTimeRange = MeetDocApplication.convertRangeTo12Hour(nightTime).split(" - ");
                startTimeText.setText(nightTimeRange[0].replace(":00", ""));
                endTimeText.setText(nightTimeRange[1].replace(":00", ""));
            }

            minStayField.setText((CharSequence) ListSpaceStepTwo.addListingMap.get("minimum_stay"));
            maxStayField.setText((CharSequence) ListSpaceStepTwo.addListingMap.get("maximum_stay"));

            // Ranges are parsed inside a try block here, so a malformed hours string is logged and
            // skipped instead of stopping the screen. In this branch selectedPositions is recorded
            // after the endpoints are removed, so it lists only interior hours.
            try {
                String hoursText = (String) ListSpaceStepTwo.addListingMap.get("hours_availabletime");
                if (!hoursText.equals("")) {
                    String[] ranges = hoursText.split(",");

                    for (int a = 0; a < ranges.length; a++) {
                        String selectedHourRange = ranges[a];
                        HashMap hsh = new HashMap();
                        String hr = MeetDocApplication.convertRangeTo12Hour(selectedHourRange);
                        String[] hrAry = selectedHourRange.split(" - ");
                        String startPosition = hrAry[0].replace(":00", "").trim();
                        String endPosition = hrAry[1].replace(":00", "").trim();

                        int i = Integer.parseInt(endPosition) - Integer.parseInt(startPosition);
                        int x = Integer.parseInt(startPosition);
                        ArrayList al = new ArrayList();

                        for (int c = 0; c <= i; c++) {
                            al.add(x);
                            x++;
                        }

                        ((HashMap) (hourSlots.get(Integer.parseInt(startPosition)))).put("startPosition", String.valueOf(Math.round(Integer.parseInt(startPosition))));
                        ((HashMap) (hourSlots.get(Integer.parseInt(endPosition)))).put("endPosition", String.valueOf(Math.round(Integer.parseInt(endPosition))));

                        al.remove(0);
                        al.remove(al.size() - 1);
                        takenPositions.addAll(al);

                        hsh.put("timeRange", hr);
                        hsh.put("24hrsTime", selectedHourRange);
                        hsh.put("startPosition", startPosition);
                        hsh.put("endPosition", endPosition);
                        hsh.put("selectedPositions", al.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));

                        selectedRanges.add(hsh);

                    }
                    rangeAdapter.notifyDataSetChanged();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            if (!((String) ListSpaceStepTwo.addListingMap.get("start_date")).equals("") && !((String) ListSpaceStepTwo.addListingMap.get("end_date")).equals("")) {
                long startLong = Long.parseLong((String) ListSpaceStepTwo.addListingMap.get("start_date"));
                long endLong = Long.parseLong((String) ListSpaceStepTwo.addListingMap.get("end_date"));

                // Stored seconds are multiplied by 1000 for Date. Unlike the branch above, the
                // time of day is kept as stored.
                startDate = new Date(startLong * 1000);
                endDate = new Date(endLong * 1000);
                startDateText.setText(MeetDocApplication.formatLocal(startLong, "dd-MMM-yyyy"));
                endDateText.setText(MeetDocApplication.formatLocal(endLong, "dd-MMM-yyyy"));
            }
            if(ListSpaceStepTwo.addListingMap.get("cancellation_type") != null && !((String) ListSpaceStepTwo.addListingMap.get("cancellation_type")).equalsIgnoreCase("")){
                cancellationType = (String) ListSpaceStepTwo.addListingMap.get("cancellation_type");
            }
        }
    }

    private void onDateSectionClick(View v) {
        openDatePicker();
    }

    /**
     * Opens the calendar dialog for picking the one-time date range. The listener below updates
     * startDate and endDate live as dates are tapped; Apply copies them to the form, and Cancel
     * restores the values that were shown when the dialog opened.
     */
    private void openDatePicker() {
        AppLog.debug("openChooseDates", "openChooseDates");
        // Snapshot of the range at opening time. The cancel button puts these values back, because
        // taps below overwrite the fields immediately.
        final Date shownStartDate = startDate;
        final Date shownEndDate = endDate;
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(utcZone);
        // Calendar.MONTH is zero-based, so adding 1 gives the calendar's opening month in the form
        // it expects (January is 1).
        calendarDialog = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        cal.add(Calendar.DATE, 0);
        // Selectable dates run from now to one year later. onChangeMonth hides the arrows at the
        // same two months.
        minDate = cal.getTime();
        cal.add(Calendar.YEAR, 1);
        maxDate = cal.getTime();
        calendarDialog.setMinDate(minDate);
        calendarDialog.setMaxDate(maxDate);

        Map<Date, Drawable> drawableMap = new HashMap<>();
        selectedDates.clear();
        // An existing range is drawn with start and end corner drawables, swapped in right-to-left
        // locales. selectedDates is then cleared, so the first tap after opening starts a new
        // range instead of extending the old one.
        if (startDate != null && endDate != null) {
            selectedDates.add(startDate);
            selectedDates.add(endDate);
            if (MeetDocApplication.isArabicLocale(ListSpaceMoreDetails.this)) {
                for (int index = 0; index < selectedDates.size(); index++) {
                    if (index == 0) {
                        drawableMap.put((Date) selectedDates.get(index), getResources().getDrawable(R.drawable.cell_end_date_corner_gradient));
                    } else if (index != selectedDates.size() - 1) {
                        drawableMap.put((Date) selectedDates.get(index), new ColorDrawable(getResources().getColor(R.color.rd_date_range_color)));
                    } else {
                        drawableMap.put((Date) selectedDates.get(index), getResources().getDrawable(R.drawable.cell_start_date_corner_gradient));
                    }
                }
            } else {
                for (int index = 0; index < selectedDates.size(); index++) {
                    if (index == 0) {
                        drawableMap.put((Date) selectedDates.get(index), getResources().getDrawable(R.drawable.cell_start_date_corner_gradient));
                    } else if (index != selectedDates.size() - 1) {
                        drawableMap.put((Date) selectedDates.get(index), new ColorDrawable(getResources().getColor(R.color.rd_date_range_color)));
                    } else {
                        drawableMap.put((Date) selectedDates.get(index), getResources().getDrawable(R.drawable.cell_end_date_corner_gradient));
                    }
                }
            }
            calendarDialog.refreshView();
            calendarDialog.setSelectedDates(startDate, endDate);
            calendarDialog.setBackgroundDrawableForDates(drawableMap);
            drawableMap.clear();
            selectedDates.clear();
        }
        calendarDialog.refreshView();

        // The listener's methods run only after the fragment's view exists. onCaldroidViewCreated
        // assigns datesHintText and the labels that onSelectDate uses.
        calendarDialog.setCaldroidListener( new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {

                if (datesHintText.getVisibility() == View.VISIBLE) {
                    datesHintText.setVisibility(View.GONE);
                }
                SimpleDateFormat startEndDateFormat;
                // The size of selectedDates drives the steps. With 0 dates, the tap becomes the
                // start. With 2, the old range is cleared and the tap starts a new one. With 1,
                // the tap completes the range.
                if (selectedDates.isEmpty()) {
                    /***check-in date is select****/
                    calendarDialog.clearSelectedDates();
                    startDate = date;
                    endDate = null;
                    selectedDates.add(date);
                    calendarDialog.setSelectedDate(startDate);
                    calendarDialog.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.cell_selected_date_gradient), startDate);
                    startEndDateFormat = new SimpleDateFormat("EEE dd MMM");
                } else if(selectedDates.size() >1) {
                    AppLog.debug("onSelectDate", "else if1==" + date);
                    calendarDialog.clearSelectedDate(startDate);
                    calendarDialog.clearSelectedDate(endDate);
                    calendarDialog.clearSelectedDates();
                    calendarDialog.clearBackgroundDrawableForDate(startDate);
                    selectedDates.clear();
                    startDate = date;
                    endDate = null;
                    selectedDates.add(date);
                    calendarDialog.setSelectedDate(startDate);
                    calendarDialog.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.cell_selected_date_gradient), startDate);
                    startEndDateFormat = new SimpleDateFormat("EEE dd MMM");
                }else {
                    // Tapping the start date again changes nothing, since a range needs two
                    // different days.
                    if (!date.before(startDate) && !date.after(startDate)) {
                        calendarDialog.refreshView();
                        return;
                    }
                    Map<Date, Drawable> drawableMap = new HashMap<>();
                    datesHintText.setVisibility(View.VISIBLE);
                    AppLog.debug("onSelectDate", "else==" + date);
                    drawableMap.clear();
                    // A second tap before the start swaps the two dates, so startDate is always
                    // the earlier one. The old start becomes the end and selectedDates stays in
                    // [start, end] order.
                    if (date.before(startDate)) {
                        Date temp = startDate;
                        startDate = date;
                        selectedDates.remove(0);
                        selectedDates.add(startDate);//do not sort
                        date = temp;
                    }
                    endDate = date;
                    selectedDates.add(endDate);

                    final SimpleDateFormat checkInOutFormat = new SimpleDateFormat("EEE dd MMM");
                    startDateLabel.setText(checkInOutFormat.format(startDate));
                    endDateLabel.setText(checkInOutFormat.format(endDate));
                    // In right-to-left locales the first date takes the end-corner drawable and
                    // the last the start-corner one, so the rounded corners face the right way on
                    // screen.
                    if (MeetDocApplication.isArabicLocale(ListSpaceMoreDetails.this)) {
                        for (int index = 0; index < selectedDates.size(); index++) {
                            if (index == 0) {
                                drawableMap.put((Date) selectedDates.get(index), getResources().getDrawable(R.drawable.cell_end_date_corner_gradient));
                            } else if (index != selectedDates.size() - 1) {
                                drawableMap.put((Date) selectedDates.get(index), new ColorDrawable(getResources().getColor(R.color.rd_date_range_color)));
                            } else {
                                drawableMap.put((Date) selectedDates.get(index), getResources().getDrawable(R.drawable.cell_start_date_corner_gradient));
                            }
                        }
                    } else {
                        for (int index = 0; index < selectedDates.size(); index++) {
                            if (index == 0) {
                                drawableMap.put((Date) selectedDates.get(index), getResources().getDrawable(R.drawable.cell_start_date_corner_gradient));
                            } else if (index != selectedDates.size() - 1) {
                                drawableMap.put((Date) selectedDates.get(index), new ColorDrawable(getResources().getColor(R.color.rd_date_range_color)));
                            } else {
                                drawableMap.put((Date) selectedDates.get(index), getResources().getDrawable(R.drawable.cell_end_date_corner_gradient));
                            }
                        }
                    }

                    calendarDialog.refreshView();
                    calendarDialog.setSelectedDates(startDate, endDate);
                    calendarDialog.setBackgroundDrawableForDates(drawableMap);
                    drawableMap.clear();

                    calendarDialog.refreshView();
                    return;
                }

                // Reached only from the first two branches, since the third returns early.
                // startEndDateFormat is therefore always assigned here. The check-out label resets
                // because only a start is chosen.
                startDateLabel.setText(startEndDateFormat.format(startDate));
                endDateLabel.setText(getString(R.string.label_checkout));
                calendarDialog.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                if (prevMonthArrow != null) {
                    if ((month == Calendar.getInstance(utcZone).get(Calendar.MONTH) + 1) && (year == Calendar.getInstance(utcZone).get(Calendar.YEAR)) ) {
                        prevMonthArrow.setVisibility(View.INVISIBLE);
                    } else {
                        prevMonthArrow.setVisibility(View.VISIBLE);
                    }
                }
                if (nextMonthArrow != null) {
                    if ((month == Calendar.getInstance(utcZone).get(Calendar.MONTH) + 1) && (year == Calendar.getInstance(utcZone).get(Calendar.YEAR) + 1) ) {
                        nextMonthArrow.setVisibility(View.INVISIBLE);
                    } else {
                        nextMonthArrow.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                calendarDialog.setShowNavigationArrows(false);
                prevMonthArrow = calendarDialog.getLeftArrowButton();
                nextMonthArrow = calendarDialog.getRightArrowButton();
                cancelDatesButton = calendarDialog.getCloseButton();
                clearDatesButton = calendarDialog.getResetButton();
                datesHintText = calendarDialog.getApplyButton();
                startDateLabel = calendarDialog.getCheckInTextView();
                endDateLabel = calendarDialog.getCheckOutTextView();
                datesHintText.setText(getString(R.string.label_select_end_date));
                float angle = 0;
                if(MeetDocApplication.isArabicLocale(getBaseContext())){
                    angle = 180;
                }
                prevMonthArrow.setRotation(angle);
                nextMonthArrow.setRotation(angle);
                datesHintText.setVisibility(View.GONE);
                if (datesHintText != null) {
                    datesHintText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Apply writes the dates to the form only when the range is complete.
                            // With just a start picked it only closes, though startDate has
                            // already been changed.
                            if (endDate != null) {
                                AppLog.debug("check_in", "check_in==" + startDate + "  check_out==" + endDate);
                                startDateText.setText(dateFormat.format(startDate));
                                endDateText.setText(dateFormat.format(endDate));
                            }
                            calendarDialog.dismiss();
                        }
                    });
                }

                prevMonthArrow.setVisibility(View.INVISIBLE);

                if (cancelDatesButton != null) {
                    cancelDatesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel empties selectedDates and puts back the dates shown on
                            // the form.
                            selectedDates.clear();
                            // The snapshot was taken when openDatePicker ran, so Cancel restores
                            // the form's range even after several new dates were tapped.
                            startDate = shownStartDate;
                            endDate = shownEndDate;
                            calendarDialog.dismiss();
                        }
                    });
                }

                if (clearDatesButton != null) {
                    clearDatesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clear empties both the calendar's marks and the fields, leaving
                            // startDate and endDate null, so submitting a one-time listing then
                            // asks for dates.
                            datesHintText.setVisibility(View.GONE);
                            calendarDialog.clearTextColorForDates(selectedDates);
                            calendarDialog.clearSelectedDates();
                            selectedDates.clear();
                            startDate = null;
                            endDate = null;
                            calendarDialog.refreshView();
                            startDateLabel.setText(getString(R.string.label_check_in));
                            endDateLabel.setText(getString(R.string.label_checkout));
                        }
                    });
                }
            }
        });

        calendarDialog.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");

    }

    /**
     * Opens the picker for the night start time, preset to the hour already shown or to the
     * current hour. onTimeSet receives the result and then opens the end picker.
     */
    private void onStartTimeClick(View v) {
        final Calendar calendar = Calendar.getInstance();
        int hour;

        if (startTimeText.getText().equals("")) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            String timeText = startTimeText.getText().toString();

            String[] spliter = timeText.split(" ");
            String hourPos = spliter[0];
            String timePos = spliter[1];

            int hrs = Integer.parseInt(hourPos);

            // Converts a shown "h AM/PM" to 24 hour form: "3 PM" gives 15 and "12 PM" stays 12.
            // "12 AM" gives 24, which the lenient Calendar below turns into hour 0 of the next
            // day, so HOUR_OF_DAY reads 0.
            if((timePos.equals("PM") && hrs!=12) || (timePos.equals("AM") && hrs==12)){
                hrs = hrs+12;
            }

            final Calendar c = Calendar.getInstance();
            c.set(calendar.get(Calendar.DAY_OF_YEAR), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH), hrs, calendar.get(Calendar.MINUTE));

            hour = c.get(Calendar.HOUR_OF_DAY);
        }

        // The picker opens in 12 hour mode with the current minute. Only the hour is kept, since
        // onTimeSet writes just the hour and AM/PM.
        timePickerDialog = TimePickerDialog.newInstance(this, hour, calendar.get(Calendar.MINUTE), false);
        timePickerDialog.vibrate(false);

        timePickerDialog.setTitle(getResources().getString(R.string.label_select_start_time));

        // Set before showing, so the first onTimeSet call is taken as the start time.
        awaitingStartTime = true;

        timePickerDialog.show(getFragmentManager(), "TimePickerDialog");
    }

    private void onHoursClick(View v) {
        showHoursDialog();
    }

    /**
     * Validates only the open section and shows the first failing message. If every check passes
     * it calls createListing, which finishes the activity once the server answers.
     */
    private void onSubmitClick(View v) {
        int toastMsg = -1;

        if (tabPosition == 2) {
            // For availability the checks run in order: a choice made and both stay lengths filled
            // (when shown), neither equal to "0", min not above max (e.g. 5 and 3 fails), dates
            // for one-time, both night times (when shown), and at least one hour range (when
            // shown).
            if (availabilityType.equals("") || (stayLengthLayout.getVisibility() == View.VISIBLE && (minStayField.getText().toString().trim().length() == 0 || maxStayField.getText().toString().trim().length() == 0))) {
                toastMsg = R.string.msg_select_option;
            } else if (stayLengthLayout.getVisibility() == View.VISIBLE && (minStayField.getText().toString().trim().equals("0") || maxStayField.getText().toString().trim().equals("0"))) {
                toastMsg = R.string.msg_stay_not_zero;
            } else if (stayLengthLayout.getVisibility() == View.VISIBLE && (minStayField.getText().toString().trim().length() != 0 || maxStayField.getText().toString().trim().length() != 0) && (Integer.parseInt(minStayField.getText().toString().trim()) > Integer.parseInt(maxStayField.getText().toString().trim()))) {
                toastMsg = R.string.msg_min_stay_greater;
            } else if (availabilityType.equals("onetime") && (startDate == null || endDate == null)) {
                toastMsg = R.string.msg_select_dates;
            } else if (nightTimeLayout.getVisibility() == View.VISIBLE && (startTimeText.getText().toString().equals("") || endTimeText.getText().toString().equals(""))) {
                toastMsg = R.string.msg_select_night_time;
            } else if (hoursLayout.getVisibility() == View.VISIBLE && selectedRanges.size() == 0) {
                toastMsg = R.string.msg_select_hours;
            } else {
                createListing();

                return;
            }
            MeetDocApplication.showToast(ListSpaceMoreDetails.this, getString(toastMsg));
        } else if (tabPosition == 1) {
            // bookingMode keeps its last value after a box is unchecked, so this only fails if
            // neither box was ever checked.
            if (bookingMode.equals("")) {
                toastMsg = R.string.msg_select_option;
                MeetDocApplication.showToast(ListSpaceMoreDetails.this, getString(toastMsg));
            } else {
                createListing();
            }
        } else if (tabPosition == 0) {
            // A policy must have been tapped or loaded, since cancellationType is what gets sent.
            if (cancellationType.equals("")) {
                toastMsg = R.string.msg_select_cancellation_policy;
                MeetDocApplication.showToast(ListSpaceMoreDetails.this, getString(toastMsg));
            } else {
                createListing();
            }
        }
    }

    /**
     * Posts the open section's fields to the createlisting endpoint. On success it mirrors them
     * into the shared listing map and finishes. On error it only logs, and the activity stays open
     * so the user can submit again.
     */
    private void createListing() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/japi/php/createlisting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.debug(logTag, "createlisting+res:" + response);

                ApiResponseParser apiResponseParser = new ApiResponseParser(ListSpaceMoreDetails.this);

                HashMap hm =  new HashMap();
                // The server's answer is parsed into hm. The night and hourly times cached below
                // come from this response, not from the form.
                hm.putAll(apiResponseParser.parsePropertyDetails(response));

                // The same source rule as populateForm decides which shared map is updated: the
                // listings list for "incomplete" or "completed", the add map for "add".
                if (MyListingsFragment.listings.size()>0 && (listingStatus.equalsIgnoreCase("incomplete") || listingStatus.equalsIgnoreCase("completed"))) {
                    if (tabPosition == 1) {
                        if (bookingMode.equals("instant")) {
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("instant_book", "true");
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("home_rules", homeRulesField.getText().toString().trim());
                        } else {
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("instant_book", "false");
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("home_rules", "");
                        }

                        // For an incomplete listing the matching step checkbox on ListSpaceStepTwo
                        // is ticked. A completed listing leaves those boxes as they are.
                        if(listingStatus.equalsIgnoreCase("incomplete")){
                            ListSpaceStepTwo.instantBookCheck.setChecked(true);
                        }
                    } else if (tabPosition == 2) {
                        ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("availability", availabilityType);
                        ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("minimum_stay", minStayField.getText().toString().trim());
                        ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("maximum_stay", maxStayField.getText().toString().trim());

                        // Cached dates are epoch seconds from getTime()/1000, the unit
                        // populateForm multiplies back by 1000. The values sent to the server
                        // instead come from getDayStartSeconds.
                        if (availabilityType.equals("onetime") && startDate != null && endDate != null) {
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("start_date", Long.toString(startDate.getTime() / 1000));
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("end_date", Long.toString(endDate.getTime() / 1000));
                        } else{
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("start_date", "");
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("end_date", "");
                        }

                        // The night time is cached when its row is visible and either label
                        // differs from its placeholder string.
                        if(nightTimeLayout.getVisibility() == View.VISIBLE && (!startTimeText.getText().equals(getString(R.string.label_time_from)) || !endTimeText.getText().equals(getString(R.string.label_time_to)))) {
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("night_availabletime",(String) hm.get("night_availabletime"));
                        } else {
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("night_availabletime","");
                        }

                        // A missing or empty hours value in the response is cached as "" so
                        // populateForm's equals("") check still works.
                        if(hm.get("hours_availabletime") == null || ((String) hm.get("hours_availabletime")).equalsIgnoreCase("")) {
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("hours_availabletime","");
                        } else {
                            ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("hours_availabletime",(String) hm.get("hours_availabletime"));
                        }

                        if(listingStatus.equalsIgnoreCase("incomplete")){
                            ListSpaceStepTwo.availabilityCheck.setChecked(true);
                        }
                    } else if (tabPosition == 0) {
                        ((HashMap)MyListingsFragment.listings.get(listingPosition)).put("cancellation_type", cancellationType);

                        if(listingStatus.equalsIgnoreCase("incomplete")){
                            ListSpaceStepTwo.cancellationCheck.setChecked(true);
                        }
                    }
                } else if (ListSpaceStepTwo.addListingMap.size() > 0 && listingStatus.equalsIgnoreCase("add")) {
                    if (tabPosition == 1) {
                        if (bookingMode.equals("instant")) {
                            ListSpaceStepTwo.addListingMap.put("instant_book", "true");
                            ListSpaceStepTwo.addListingMap.put("home_rules", homeRulesField.getText().toString().trim());
                        } else {
                            ListSpaceStepTwo.addListingMap.put("instant_book", "false");
                            ListSpaceStepTwo.addListingMap.put("home_rules", "");
                        }

                        ListSpaceStepTwo.instantBookCheck.setChecked(true);
                    } else if (tabPosition == 2) {
                        ListSpaceStepTwo.addListingMap.put("availability", availabilityType);
                        ListSpaceStepTwo.addListingMap.put("minimum_stay", minStayField.getText().toString().trim());
                        ListSpaceStepTwo.addListingMap.put("maximum_stay", maxStayField.getText().toString().trim());

                        if (availabilityType.equals("onetime") && startDate != null && endDate != null) {
                            ListSpaceStepTwo.addListingMap.put("start_date", Long.toString(startDate.getTime() / 1000));
                            ListSpaceStepTwo.addListingMap.put("end_date", Long.toString(endDate.getTime() / 1000));
                        } else{
                            ListSpaceStepTwo.addListingMap.put("start_date", "");
                            ListSpaceStepTwo.addListingMap.put("end_date", "");
                        }

                        if(nightTimeLayout.getVisibility() == View.VISIBLE && (!startTimeText.getText().equals(getString(R.string.label_time_from)) || !endTimeText.getText().equals(getString(R.string.label_time_to)))) {
                            ListSpaceStepTwo.addListingMap.put("night_availabletime",(String) hm.get("night_availabletime"));
                        } else {
                            ListSpaceStepTwo.addListingMap.put("night_availabletime","");
                        }

                        if(hm.get("hours_availabletime") == null || ((String) hm.get("hours_availabletime")).equalsIgnoreCase("")) {
                            ListSpaceStepTwo.addListingMap.put("hours_availabletime","");
                        } else {
                            ListSpaceStepTwo.addListingMap.put("hours_availabletime",(String) hm.get("hours_availabletime"));
                        }

                        ListSpaceStepTwo.availabilityCheck.setChecked(true);
                    } else if (tabPosition == 0) {
                            ListSpaceStepTwo.addListingMap.put("cancellation_type", cancellationType);
                            ListSpaceStepTwo.cancellationCheck.setChecked(true);
                    }
                }

                MeetDocApplication.hideKeyboardForActivity(ListSpaceMoreDetails.this);

                // The activity closes only after a successful response, so the caller sees the
                // updated shared map.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }){
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("user_id", SessionManager.getUserId());
                params.put("list_id", listId);

                if (tabPosition == 1) {
                    if (bookingMode.equals("instant")) {
                        params.put("instant_book", "true");
                        params.put("home_rules", homeRulesField.getText().toString().trim());
                    } else {
                        params.put("instant_book", "false");
                        params.put("home_rules", "");
                    }
                } else if (tabPosition == 2) {
                    // The availability choice is sent under "available_booking", while the shared
                    // maps keep it under "availability".
                    params.put("available_booking", availabilityType);
                    params.put("minimum_stay", minStayField.getText().toString().trim());
                    params.put("maximum_stay", maxStayField.getText().toString().trim());

                    if (availabilityType.equals("onetime") && startDate != null && endDate != null) {
                        params.put("start_date", String.valueOf(MeetDocApplication.getDayStartSeconds(startDate)));
                        params.put("end_date", String.valueOf(MeetDocApplication.getDayStartSeconds(endDate)));
                    } else{
                        params.put("start_date", "");
                        params.put("end_date", "");
                    }

                    if(nightTimeLayout.getVisibility() == View.VISIBLE && (!startTimeText.getText().equals(getString(R.string.label_time_from)) || !endTimeText.getText().equals(getString(R.string.label_time_to)))) {
                        // "9 PM - 6 AM" style text is joined with " - ", converted to 24 hour
                        // form, and then stripped of all spaces before sending.
                        nightAvailableTime = startTimeText.getText().toString() + " - " + endTimeText.getText().toString();
                        nightAvailableTime = MeetDocApplication.convertRangeTo24Hour(nightAvailableTime);
                        nightAvailableTime = nightAvailableTime.replaceAll(" ", "");
                        params.put("night_availabletime",nightAvailableTime);
                    } else {
                        params.put("night_availabletime","");
                    }

                    if(hoursLayout.getVisibility() == View.VISIBLE && selectedRanges.size()>0) {
                        ArrayList al = new ArrayList();
                        for(int a = 0; a<selectedRanges.size(); a++) {
                            String str = (String) ((HashMap) selectedRanges.get(a)).get("24hrsTime");
                            str = str.replaceAll(" ", "");
                            al.add(str);
                        }

                        // Each range's 24hrsTime loses its spaces, e.g. "9:00 - 12:00" becomes
                        // "9:00-12:00". The list toString is then stripped of brackets and
                        // post-comma spaces, giving "9:00-12:00,14:00-16:00" for two ranges.
                        selectedHoursText = al.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", "");

                        // Building the params leaves selectedRanges as it is.
                        params.put("hours_availabletime", selectedHoursText);
                    } else {
                        params.put("hours_availabletime", "");
                    }
                } else {
                    // Any tab other than 1 or 2 reaches here. A policy is sent only when one is
                    // chosen.
                    if(!cancellationType.equals("")) {
                        params.put("cancellation_policy", cancellationType);
                    }
                }

                Log.d(logTag, "createlisting+getParams: " + params);

                return params;
            }
        };
        // A 20 second timeout with zero retries, so a slow save is not posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    /**
     * Handles taps in the hours dialog as a two-tap pick. The first tap sets startHourIndex. The
     * second sets endHourIndex, lists the hours between them and, if they clash with no saved
     * range, stores them in pickedPositions and currentRange for Done to commit.
     */
    private RecyclerTouchListener createHourTouchListener(Context context, RecyclerView recyclerView) {
        return new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on hours inside saved ranges, and taps that hit no item, are ignored. The
                // grid is still refreshed below.
                if (!takenPositions.contains(position) && position != -1) {
                    // A new pick starts. Any earlier completed but uncommitted range is dropped by
                    // clearing pickedPositions and replacing currentRange.
                    if (startHourIndex == 30) {
                        Log.v("if", "if");
                        rangeFromText.setText((String) ((HashMap) hourSlots.get(position)).get("hour") + " " + (String) ((HashMap) hourSlots.get(position)).get("format"));
                        rangeToText.setText(getString(R.string.label_to_time));
                        pickedPositions.clear();
                        currentRange = new HashMap();
                        startHourIndex = position;
                    } else if (endHourIndex == 30 && position != startHourIndex) {

                        Log.v("else if", "else if");
                        endHourIndex = position;

                        ArrayList al = new ArrayList();
                        boolean invalidRange = false;

                        // When the second tap is the earlier hour, the labels are swapped so
                        // "from" shows the earlier time, but al is still walked from the first
                        // tap.
                        if (startHourIndex > endHourIndex) {
                            rangeToText.setText(rangeFromText.getText().toString());
                            rangeFromText.setText((String) ((HashMap) hourSlots.get(position)).get("hour") + " " + (String) ((HashMap) hourSlots.get(position)).get("format"));
                            int hourIndex = startHourIndex;

                            // With an end of hour 0, the range wraps to midnight. For a start of
                            // 22 the count is 2, so al becomes [22, 23, 24, 0]. 24 stands for the
                            // end of the day and has no slot of its own.
                            if(endHourIndex == 0) {
                                // range runs up to midnight
                                int count = 24 - startHourIndex;
                                for (int b = 0; b <= count; b++) {
                                    al.add(hourIndex);
                                    hourIndex++;
                                }
                                al.add(0);
                            } else {
                                // Otherwise the hours are walked downward from the first tap: a
                                // start of 10 and an end of 7 give [10, 9, 8, 7].
                                int count = startHourIndex - endHourIndex;
                                for (int b = 0; b <= count; b++) {
                                    al.add(hourIndex);
                                    hourIndex--;
                                }
                            }
                        } else {
                            // For a forward pick of 7 then 10, al becomes [7, 8, 9, 10].
                            rangeToText.setText((String) ((HashMap) hourSlots.get(position)).get("hour") + " " + (String) ((HashMap) hourSlots.get(position)).get("format"));

                            int hourIndex = startHourIndex;
                            int count = endHourIndex - startHourIndex;
                            for (int b = 0; b <= count; b++) {
                                al.add(hourIndex);
                                hourIndex++;
                            }
                        }

                        // a range may not cover hours of another range
                        for (int i = 0; i < al.size(); i++) {
                            // Every hour in al, including both ends, must lie outside the
                            // interiors of saved ranges.
                            if (takenPositions.contains(al.get(i))) {
                                invalidRange = true;
                                break;
                            }
                            // Interior hours of the new range must not be a saved range's start or
                            // end, so ranges may touch only at their own ends. 24 is skipped
                            // because hourSlots holds only indices 0 to 23.
                            if(i!=0 && i != al.size()-1 && (int)al.get(i)!=24) {
                                String start = (String) ((HashMap) hourSlots.get((int) al.get(i))).get("startPosition");
                                String end = (String) ((HashMap) hourSlots.get((int) al.get(i))).get("endPosition");

                                if (start.equals(String.valueOf(al.get(i))) || end.equals(String.valueOf(al.get(i)))) {
                                    invalidRange = true;
                                    break;
                                }
                            }
                        }

                        // Boundary markers of the two tapped slots, read to detect a one-hour pick
                        // that runs from one saved range's start to another's end.
                        String firstStart = (String) ((HashMap) hourSlots.get(startHourIndex)).get("startPosition");
                        String tappedEnd = (String) ((HashMap) hourSlots.get(position)).get("endPosition");
                        String firstEnd = (String) ((HashMap) hourSlots.get(startHourIndex)).get("endPosition");
                        String tappedStart = (String) ((HashMap) hourSlots.get(position)).get("startPosition");

                        int diff = Math.abs(endHourIndex - startHourIndex);

                        // A clash, or a one-hour pick whose two slots are a saved start and a
                        // saved end, is rejected. The tapped hour becomes the new start, so the
                        // user continues from it instead of starting over.
                        if((((firstStart.equals(String.valueOf(startHourIndex)) && tappedEnd.equals(String.valueOf(endHourIndex))) || (firstEnd.equals(String.valueOf(startHourIndex)) && tappedStart.equals(String.valueOf(endHourIndex)))) && diff == 1) || invalidRange){

                            startHourIndex = position;
                            endHourIndex = 30;
                            currentRange = new HashMap();
                            rangeFromText.setText((String) ((HashMap) hourSlots.get(position)).get("hour") + ":00 " + (String) ((HashMap) hourSlots.get(position)).get("format"));
                        } else {
                            // The pick is complete. Resetting both indices to 30 makes the next
                            // tap start a fresh pick, and the hours stay highlighted through
                            // pickedPositions.
                            startHourIndex = 30;
                            endHourIndex = 30;

                            pickedPositions.addAll(al);

                            currentRange.put("timeRange",rangeFromText.getText().toString() + " - " + rangeToText.getText().toString());
                            currentRange.put("24hrsTime", MeetDocApplication.convertRangeTo24Hour(rangeFromText.getText().toString() + " - " + rangeToText.getText().toString()));
                            // currentRange still lacks startPosition and endPosition. The Done
                            // handler adds them after it has worked out which end is lower.
                            currentRange.put("selectedPositions", pickedPositions.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));

                        }
                    } else {
                        // Reached when the start is tapped again while choosing the end.
                        Log.v("else","else");
                    }
                }

                // Every cell is rebound, because the highlight depends on shared fields rather
                // than on the tapped cell alone.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Opens the full-screen hours dialog. Its grid adapter works on the shared hourSlots list, and
     * the from and to labels are stored in fields so the touch listener can update them.
     */
    private void showHoursDialog() {
        final Dialog bookingDialog = new Dialog(this);
        bookingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        bookingDialog.setContentView(R.layout.dialog_select_hours);
        // Set after setContentView so the dialog window fills the screen.
        bookingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        bookingDialog.setCancelable(true);


        RecyclerView hours = (RecyclerView) bookingDialog.findViewById(R.id.hours_recycler);
        TextView done = (TextView) bookingDialog.findViewById(R.id.done_button);
        ImageView close = (ImageView) bookingDialog.findViewById(R.id.close_button);

        rangeFromText = (TextView) bookingDialog.findViewById(R.id.from_time_text);
        rangeToText = (TextView) bookingDialog.findViewById(R.id.to_time_text);

        hours.setHasFixedSize(true);
        // Six columns lay the 24 hours out in four rows.
        GridLayoutManager glm = new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false);
        hours.setLayoutManager(glm);
        hours.addOnItemTouchListener(createHourTouchListener(this, hours));
        hours.setAdapter(new HourGridAdapter(this, hourSlots));

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done commits currentRange: it marks interior hours taken, sets the boundary
                // markers, adds the range to selectedRanges and sorts it by start. With no
                // completed pick it only clears a half-made start.
                bookingDialog.dismiss();

                if(!currentRange.isEmpty()) {
                    for (int a = 0; a < pickedPositions.size(); a++) {
                        // Only interior hours become taken: [7, 8, 9, 10] adds 8 and 9, and the
                        // wrapped [22, 23, 24, 0] adds 23 and 24.
                        if (a != 0 && a != pickedPositions.size() - 1) {
                            Log.v("i", "i=" + a);
                            takenPositions.add((int) pickedPositions.get(a));
                        }
                    }

                    int startPosition, endPosition;

                    startPosition = (int) pickedPositions.get(0);
                    endPosition = (int) pickedPositions.get(pickedPositions.size() - 1);

                    // A downward pick such as [10, 9, 8, 7] is flipped to a start of 7 and an end
                    // of 10. A wrapped range ending at 0 keeps a start of 22 and an end of 0, so
                    // slot 0 gets the end marker.
                    if (startPosition > endPosition && endPosition != 0) {
                        startPosition = (int) pickedPositions.get(pickedPositions.size() - 1);
                        endPosition = (int) pickedPositions.get(0);
                    }

                    ((HashMap) hourSlots.get(startPosition)).put("startPosition", String.valueOf(startPosition));
                    ((HashMap) hourSlots.get(endPosition)).put("endPosition", String.valueOf(endPosition));
                    currentRange.put("startPosition", String.valueOf(startPosition));
                    currentRange.put("endPosition", String.valueOf(endPosition));

                    pickedPositions.clear();
                    // currentRange is added as it is, then replaced with a new map so later picks
                    // do not change the saved entry.
                    selectedRanges.add(currentRange);
                    currentRange = new HashMap();
                    Log.v("selectedHours", "selectedHours=" + selectedRanges);

                    // order the ranges by start hour
                    HashMap hh = new HashMap();
                    // An exchange sort on the numeric startPosition. Both values are parsed, so
                    // "9" sorts before "12".
                    for (int s = 0; s < selectedRanges.size(); s++) {
                        for (int a = s + 1; a < selectedRanges.size(); a++) {
                            if (Integer.parseInt((String) ((HashMap) selectedRanges.get(s)).get("startPosition")) > Integer.parseInt((String) ((HashMap) selectedRanges.get(a)).get("startPosition"))) {
                                hh = (HashMap) selectedRanges.get(s);

                                selectedRanges.set(s, (HashMap) selectedRanges.get(a));
                                selectedRanges.set(a, hh);
                            }
                        }
                    }
                    Log.v("selectedHours", "selectedHours=" + selectedRanges);
                    rangeAdapter.notifyDataSetChanged();
                } else {
                    // Closing with only a start picked discards that start, so the next opening
                    // begins fresh.
                    startHourIndex = 30;
                    endHourIndex = 30;
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close leaves startHourIndex, endHourIndex and currentRange unchanged, so a
                // pending pick carries over to the next opening of the dialog.
                bookingDialog.dismiss();
            }
        });

        bookingDialog.show();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String hour;
        String format;

        Log.v("onTimeSet", "hour="+hourOfDay+"& minute="+minute);

        // Trace: hour 0 gives "12 AM", 9 gives "9 AM", 12 gives "12 PM" and 15 gives "3 PM".
        // Minutes are ignored.
        if(hourOfDay>12){
            format = "PM";
            hour = String.valueOf(hourOfDay-12);
        } else if(hourOfDay==0){
            format = "AM";
            hour = "12";
        } else if(hourOfDay==12) {
            format = "PM";
            hour = String.valueOf(hourOfDay);
        } else {
            format = "AM";
            hour = String.valueOf(hourOfDay);
        }

        // The flag is cleared first, so the end picker opened below reports to the else branch.
        if(awaitingStartTime) {
            awaitingStartTime = false;

            int hrs;

            final Calendar calendar = Calendar.getInstance();

            if (endTimeText.getText().equals("")) {
                hrs = calendar.get(Calendar.HOUR_OF_DAY);
            } else {
                String timeText = endTimeText.getText().toString();

                String[] spliter = timeText.split(" ");
                // ":00" is stripped before parsing, so text in either "9 PM" or "9:00 PM" form
                // parses. "12 AM" becomes 24 and the lenient Calendar below turns it into hour 0.
                String hourPos = spliter[0].replace(":00","");
                String timePos = spliter[1].replace(":00","");

                int hrs1 = Integer.parseInt(hourPos);

                if((timePos.equals("PM") && hrs1!=12) || (timePos.equals("AM") && hrs1==12)){
                    hrs1 = hrs1+12;
                }

                final Calendar c = Calendar.getInstance();
                c.set(calendar.get(Calendar.DAY_OF_YEAR), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH), hrs1, calendar.get(Calendar.MINUTE));

                hrs = c.get(Calendar.HOUR_OF_DAY);
            }

            // the end time is picked right after the start time
            timePickerDialog = TimePickerDialog.newInstance(this, hrs, calendar.get(Calendar.MINUTE), false);
            timePickerDialog.vibrate(false);

            timePickerDialog.setTitle(getString(R.string.label_select_end_time));
            timePickerDialog.show(getFragmentManager(), "TimePickerDialog");

            // The start text is set after the end picker is shown. Both steps run in this same
            // callback, so the form shows the start while the end is being picked.
            startTimeText.setText(String.valueOf(hour) + " " + format);
            startHourPick = hourOfDay;
        } else {
            // startHourPick and endHourPick keep the raw 24 hour values, while the form text holds
            // the 12 hour labels that getParams converts when sending.
            endTimeText.setText(String.valueOf(hour) + " " + format);
            endHourPick = hourOfDay;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        getSupportFragmentManager().beginTransaction().remove(calendarDialog).commitAllowingStateLoss();
    }

    /**
     * The keyboard is hidden and any open calendar dismissed before finishing, so nothing is left
     * attached to the closing activity.
     */
    private void onBackClick(View v) {
        MeetDocApplication.hideKeyboardForActivity(this);

        if (calendarDialog != null) {
            calendarDialog.dismiss();
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.instant_book_check) {
            MeetDocApplication.disableViewTemporarily(instantBookCheck);
            if (isChecked) {
                instantRulesLayout.setVisibility(View.VISIBLE);
                bookingMode = "instant";
                // The partner is unchecked only if it is checked, so the callback it fires does
                // not cycle back to this box.
                if (requestBookCheck.isChecked()) {
                    requestBookCheck.setChecked(false);
                }
            } else {
                // Unchecking instant booking hides the home rules, and the keyboard is closed
                // first in case the rules field had focus.
                MeetDocApplication.hideKeyboardForActivity(this);
                instantRulesLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.request_book_check) {
            MeetDocApplication.disableViewTemporarily(requestBookCheck);
            if (isChecked) {
                bookingMode = "request";
                if (instantBookCheck.isChecked()) {
                    instantBookCheck.setChecked(false);
                }
            }
        } else if (id == R.id.always_available_check) {
            MeetDocApplication.disableViewTemporarily(alwaysAvailableCheck);
            // Choosing "always" hides the date row when it replaces one-time. The chosen dates
            // stay in the fields, and createListing sends them as "" for "always".
            if (isChecked) {
                availabilityType = "always";
                if (oneTimeAvailableCheck.isChecked()) {
                    oneTimeAvailableCheck.setChecked(false);
                    datesLayout.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.one_time_check) {
            MeetDocApplication.disableViewTemporarily(oneTimeAvailableCheck);
            // Choosing one-time shows the date row, and unchecking it hides the row again.
            if (isChecked) {
                availabilityType = "onetime";
                datesLayout.setVisibility(View.VISIBLE);
                if (alwaysAvailableCheck.isChecked()) {
                    alwaysAvailableCheck.setChecked(false);
                }
            } else {
                datesLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterNetworkReceiver(ListSpaceMoreDetails.this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        MeetDocApplication.showLoadingDialog(this);
    }
}
