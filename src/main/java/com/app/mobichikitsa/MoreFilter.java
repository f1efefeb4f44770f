/*
 * Lets the user build search filters on one screen and hands them back to the search screen
 * through shared static fields in AppConstants. onCreate reads the current search parameters from
 * the launching intent and wires the price slider, the counters and the duration toggles. It then
 * fetches the allowed maxima and the option lists over the network. The response fills three
 * FilterAdapter lists, and only after that calls restoreFilterValues, which needs those adapters.
 * The counters and the three selected-id lists are static, so they outlive the screen and every
 * adapter reads them. Apply (createFilters) turns this state into a string map and flags
 * SearchFragment to reload; back and close roll it back through discardSelections, and clear
 * resets it to defaults.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import chat.RangeSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoreFilter extends BaseActivity {
    ImageView backButton;
    TextView clearButton;
    LinearLayout priceRangeContainer;
    RecyclerView roomTypeList;
    RecyclerView amenityList;
    RecyclerView propertyTypeList;
    TextView guestsText;
    ImageView guestsPlusButton;
    ImageView guestsMinusButton;
    TextView bedroomsText;
    ImageView bedroomsPlusButton;
    ImageView bedroomsMinusButton;
    TextView bedsText;
    ImageView bedsPlusButton;
    ImageView bedsMinusButton;
    TextView bathroomsText;
    ImageView bathroomsPlusButton;
    ImageView bathroomsMinusButton;
    TextView priceRangeText;
    TextView applyButton;
    /**
     * Option rows for property types, room types and amenities, as parsed from the response; each
     * real option is a map with "name" and "id". When more than four options arrive, a map holding
     * only the show-more name is appended as a sentinel row.
     */
    ArrayList _subItemsP= new ArrayList();
    ArrayList _subItemsR= new ArrayList();
    ArrayList _subItemsA= new ArrayList();
    FilterAdapter propertyTypeAdapter;
    FilterAdapter amenityAdapter;
    FilterAdapter roomTypeAdapter;
    RelativeLayout perHourRow;
    RelativeLayout perNightRow;
    ImageView perHourCheck;
    ImageView perNightCheck;
    /**
     * Selected option ids per list. They are static, so selections persist after the screen
     * finishes and carry into the next instance. Adapters toggle them on tap, and createFilters
     * joins them into comma-separated strings.
     */
    static ArrayList roomTypeFilters = new ArrayList();
    static ArrayList propertyTypeFilters = new ArrayList();
    static ArrayList amenityFilters = new ArrayList();
    RangeSlider priceRangeBar;
    /**
     * Output map that createFilters rebuilds from filterData plus the current selections; it
     * becomes both AppConstants.filterData and searchParams.
     */
    HashMap data  = new HashMap();
    String query = "";
    public static String lastSearchQuery = "";
    /**
     * Maximum counter values keyed accommodates, bedrooms, beds and bathrooms, held as strings and
     * parsed on each increment. The map stays empty until the network response arrives, so every
     * plus button refuses until then.
     */
    HashMap maxAllowedFilterValues = new HashMap();
    /**
     * Search parameters passed in by the launching screen: the baseline when changes are discarded
     * and the starting copy when filters are applied.
     */
    HashMap filterData = new HashMap();
    /**
     * Selected price span as "min-max", e.g. "500-2000"; empty means no price filter.
     */
    String priceRange="";
    boolean perHour = false;
    boolean perNight = false;
    String tag = "MoreFilter";
    /**
     * Counter values with a floor of 1. Like the id lists they are static, so they persist across
     * instances until they are cleared or restored.
     */
    static int accommodates = 1;
    static int bedrooms = 1;
    static int beds = 1;
    static int bathrooms = 1;
    /**
     * Number of non-default filters, counted in createFilters and sent as the filter count.
     */
    int filterCount = 0;
    NestedScrollView scrollView;
    RelativeLayout progressLayout;
    LinearLayout contentLayout;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Rolls back unapplied edits after the default back handling. This is the system back
        // path; the on-screen back arrow goes through closeFilters instead.
        discardSelections();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the handler process-wide, bound to this activity, for every thread that has no
        // handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(MoreFilter.this));
        setContentView(R.layout.more_filter);
        MeetDocApplication.showLoadingDialog(MoreFilter.this);
        backButton = findViewById(R.id.back_button);
        clearButton = findViewById(R.id.text_clear_filter);
        priceRangeContainer = findViewById(R.id.price_range_container);
        roomTypeList = findViewById(R.id.room_type_list);
        amenityList = findViewById(R.id.amenities_list);
        propertyTypeList = findViewById(R.id.property_type_list);
        guestsText = findViewById(R.id.guests_text);
        guestsPlusButton = findViewById(R.id.guests_plus_button);
        guestsMinusButton = findViewById(R.id.guests_minus_button);
        bedroomsText = findViewById(R.id.bedrooms_text);
        bedroomsPlusButton = findViewById(R.id.bedrooms_plus_button);
        bedroomsMinusButton = findViewById(R.id.bedrooms_minus_button);
        bedsText = findViewById(R.id.beds_text);
        bedsPlusButton = findViewById(R.id.beds_plus_button);
        bedsMinusButton = findViewById(R.id.beds_minus_button);
        bathroomsText = findViewById(R.id.bathrooms_text);
        bathroomsPlusButton = findViewById(R.id.bathrooms_plus_button);
        bathroomsMinusButton = findViewById(R.id.bathrooms_minus_button);
        priceRangeText = findViewById(R.id.price_range_text);
        applyButton = findViewById(R.id.apply_filter);
        scrollView = findViewById(R.id.scroll_view);
        progressLayout = findViewById(R.id.progress_layout);
        contentLayout = findViewById(R.id.content_layout);
        perHourRow = findViewById(R.id.per_hour_background);
        perNightRow = findViewById(R.id.per_night_background);
        perHourCheck = findViewById(R.id.per_hour_check);
        perNightCheck = findViewById(R.id.per_night_check);
        

        // Flips the back arrow for Arabic so it points the other way in a right-to-left layout.
        if(MeetDocApplication.isArabicLocale(MoreFilter.this)){
            backButton.setRotation(180);
        }else{
            backButton.setRotation(0);
        }

        backButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        // The lists sit inside the outer NestedScrollView; turning off their own nested scrolling
        // lets the whole page scroll as one.
        roomTypeList.setNestedScrollingEnabled(false);
        amenityList.setNestedScrollingEnabled(false);
        propertyTypeList.setNestedScrollingEnabled(false);
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws.
        query = getIntent().getExtras().getString("query");
        filterData = (HashMap) getIntent().getExtras().get(AppConstants.SEARCH_PARAMS_KEY);
        Log.d(tag,"data: "+filterData);
        // The slider starts at the full span with the label "0 - 10000+"; createFilters treats
        // that exact label as no price filter.
        priceRangeBar = new RangeSlider(0,10000,MoreFilter.this);
        // Notifying while dragging keeps the label live, while the listener below stores
        // priceRange only after release.
        priceRangeBar.setNotifyWhileDragging(true);
        priceRangeBar.setSelectedMinValue(0);
        priceRangeBar.setSelectedMaxValue(10000);
        priceRangeText.setText("0 - 10000+");

        priceRangeBar.setOnRangeSeekBarChangeListener(new RangeSlider.RangeChangeListener<Integer>() {
            @Override
            public void onRangeChanged(RangeSlider<?> rangeSlider, Integer leftValue, Integer rightValue) {
                updateRangeLabel(rangeSlider, leftValue, rightValue);
            }

            public void updateRangeLabel(RangeSlider<?> rangeSlider, Integer left, Integer right) {

                // Only the top value 10000 passes this test, so a span of 0 and 10000 reads "0 -
                // 10000+", while 500 and 2000 reads "500 - 2000".
                if (right > 9999) {
                    priceRangeText.setText(Integer.toString(left)+" - "+Integer.toString(right)+"+");

                } else {
                    priceRangeText.setText(Integer.toString(left)+" - "+Integer.toString(right));

                }
                // only store the range once the thumb is released
                if (!rangeSlider.isDragging()) {
                    priceRange = left+"-"+right;
                }
            }
        });
        priceRangeContainer.addView(priceRangeBar);
        applyButton.setOnClickListener(
                view->createFilters(view)
        );
        backButton.setOnClickListener(
                view->closeFilters(view)
        );
        guestsPlusButton.setOnClickListener(
                view -> incrementGuests(view)
        );
        guestsMinusButton.setOnClickListener(
                view -> decrementGuests(view)
        );
        bedroomsPlusButton.setOnClickListener(
                view -> incrementBedrooms(view)
        );
        bedroomsMinusButton.setOnClickListener(
                view -> decrementBedrooms(view)
        );
        bedsPlusButton.setOnClickListener(
                view -> incrementBeds(view)
        );
        bedsMinusButton.setOnClickListener(
                view -> decrementBeds(view)
        );
        bathroomsPlusButton.setOnClickListener(
                view -> incrementbathrooms(view)
        );
        bathroomsMinusButton.setOnClickListener(
                view -> decrementbathrooms(view)
        );
        clearButton.setOnClickListener(
                view -> discardFilters(view)
        );
        perNightRow.setOnClickListener(
                view-> selectPerNight(view)
        );
        perHourRow.setOnClickListener(
                view-> selectPerHour(view)
        );
        // Called last, because the response handler uses the slider, the check views and the lists
        // wired above.
        fetchFilterData();
    }

    /**
     * Toggles per-night independently of per-hour; if both end up on, createFilters sends an empty
     * duration.
     */
    private void selectPerNight(View view) {
        if(!perNight){
            perNight = true;
            perNightCheck.setImageResource(R.drawable.check);
        }
        else{
            perNight = false;
            perNightCheck.setImageResource(R.drawable.no_check);
        }
    }

    private void selectPerHour(View view) {
        if(!perHour){
            perHour = true;
            perHourCheck.setImageResource(R.drawable.check);
        }
        else{
            perHour = false;
            perHourCheck.setImageResource(R.drawable.no_check);
        }
    }

    private void decrementbathrooms(View view) {
        // The floor is 1: at 1 the tap does nothing and shows no message.
        if(1<bathrooms){
            bathrooms--;
            bathroomsText.setText(String.valueOf(bathrooms));
        }
    }

    private void incrementbathrooms(View view) {
        // Goes up only after the limits have loaded and while below the server maximum. With a
        // maximum of "3", the count stops at 3 and further taps show the max-allowed toast. Before
        // the limits arrive, every tap lands in the toast branch. The other three increment
        // methods follow the same rule with their own keys.
        if (maxAllowedFilterValues.size() > 0 && bathrooms < Integer.parseInt((String) maxAllowedFilterValues.get("bathrooms"))) {
            bathrooms++;
            bathroomsText.setText(String.valueOf(bathrooms));
        }
        else{
            MeetDocApplication.showToast(MoreFilter.this, getString(R.string.max_allowed) + " " + (String) maxAllowedFilterValues.get("bathrooms") + " " + getString(R.string.bathrooms));
        }
    }

    private void decrementBeds(View view) {
        if(1<beds){
            beds--;
            bedsText.setText(String.valueOf(beds));
        }
    }

    private void incrementBeds(View view) {
        if (maxAllowedFilterValues.size() > 0 && beds < Integer.parseInt((String) maxAllowedFilterValues.get("beds"))) {
            beds++;
            bedsText.setText(String.valueOf(beds));
        }
        else{
            MeetDocApplication.showToast(MoreFilter.this, getString(R.string.max_allowed) + " " + (String) maxAllowedFilterValues.get("beds") + " " + getString(R.string.beds_));
        }
    }

    private void decrementBedrooms(View view) {
        if(1<bedrooms){
            bedrooms--;
            bedroomsText.setText(String.valueOf(bedrooms));
        }
    }

    private void incrementBedrooms(View view) {
        if (maxAllowedFilterValues.size() > 0 && bedrooms < Integer.parseInt((String) maxAllowedFilterValues.get("bedrooms"))) {
            bedrooms++;
            bedroomsText.setText(String.valueOf(bedrooms));
        }
        else{
            MeetDocApplication.showToast(MoreFilter.this, getString(R.string.max_allowed) + " " + (String) maxAllowedFilterValues.get("bedrooms") + " " + getString(R.string.bedrooms_));
        }
    }

    private void decrementGuests(View view) {
        if(1<accommodates){
            accommodates--;
            guestsText.setText(String.valueOf(accommodates));
        }
    }

    private void incrementGuests(View view) {
        if (maxAllowedFilterValues.size() > 0 && accommodates < Integer.parseInt((String) maxAllowedFilterValues.get("accommodates"))) {
            accommodates++;
            guestsText.setText(String.valueOf(accommodates));
        }
        else{
            MeetDocApplication.showToast(MoreFilter.this, getString(R.string.max_allowed) + " " + (String) maxAllowedFilterValues.get("accommodates") + " " + getString(R.string.guests));
        }
    }

    /**
     * Pushes the saved filterData back into the views. It must run after the three adapters exist,
     * because it refreshes them so the check icons reflect the static id lists.
     */
    private void restoreFilterValues() {
        Log.d(tag,"setData: "+filterData);
        if((filterData.containsKey("price_range")) && !filterData.get("price_range").equals("")){
            // The saved range splits on the dash: "500-2000" gives min 500 and max 2000, and
            // "0-10000" is labelled "0 - 10000+".
            String[] range = ((String)filterData.get("price_range")).split("-");
            priceRangeBar.setSelectedMinValue(Integer.parseInt(range[0]));
            priceRangeBar.setSelectedMaxValue(Integer.parseInt(range[1]));
            priceRange = (String) filterData.get("price_range");
            if(range[1].equalsIgnoreCase("10000")){
                range[1] = "10000+";
            }
            priceRangeText.setText(range[0]+" - "+range[1]);
        }
        if((filterData.containsKey("duration_type")) && !filterData.get("duration_type").equals("")){
            // Any non-empty duration other than "pernight" (compared ignoring case) selects
            // per-hour.
            if(((String)filterData.get("duration_type")).equalsIgnoreCase("pernight")){
                perNight = true;
                perNightCheck.setImageResource(R.drawable.check);
            }
            else{
                perHour = true;
                perHourCheck.setImageResource(R.drawable.check);
            }
        }
        propertyTypeAdapter.notifyDataSetChanged();
        roomTypeAdapter.notifyDataSetChanged();
        amenityAdapter.notifyDataSetChanged();
    }

    /**
     * Undoes unapplied changes to the static state when leaving without apply. With no saved
     * filter count, everything goes back to defaults. Otherwise the counters go back to their
     * saved values, and any other field is reset only when its saved value is an empty string.
     * Such a field saved with a non-empty value keeps whatever is current.
     */
    private void discardSelections() {
        // A missing filter count means the last applied set counted no filters, or nothing was
        // applied, so a full reset is the rollback.
        if(filterData.get(AppConstants.KEY_FILTER_COUNT) == null){
            clearFilterValues();
        }
        else{
            if(filterData.get("accommodates") != null){
                // Saved counters are strings such as "3", parsed back into the static fields.
                accommodates = Integer.parseInt((String)filterData.get("accommodates"));
            }
            if(filterData.get("bathrooms") != null){
                bathrooms = Integer.parseInt((String)filterData.get("bathrooms"));
            }
            if(filterData.get("beds") != null){
                beds = Integer.parseInt((String)filterData.get("beds"));
            }
            if(filterData.get("bedrooms") != null){
                bedrooms = Integer.parseInt((String)filterData.get("bedrooms"));
            }
            if(filterData.get("duration_type") != null && ((String)filterData.get("duration_type")).equals("")){
                if(perHour || perNight){
                    perHour = false;
                    perNight = false;
                }
            }
            if(filterData.get("property_type") != null && ((String)filterData.get("property_type")).equals("")){
                if(!propertyTypeFilters.isEmpty()){
                    propertyTypeFilters.clear();
                }
            }
            if(filterData.get("room_type") != null && ((String)filterData.get("room_type")).equals("")){
                if(!roomTypeFilters.isEmpty()){
                    roomTypeFilters.clear();
                }
            }
            if(filterData.get("amenities") != null && ((String)filterData.get("amenities")).equals("")){
                if(!amenityFilters.isEmpty()){
                    amenityFilters.clear();
                }
            }
            if(filterData.get("price_range") != null && ((String)filterData.get("price_range")).equals("")){
                if(!priceRange.equalsIgnoreCase("")){
                    priceRange = "";
                }
            }
        }
    }

    private void fetchFilterData() {
        // Loads the capacity maxima and all three option lists in one GET carrying the session
        // token.
        final String url = "https://api.example/japi/getAdminListingProperties";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                contentLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                ApiResponseParser.CatalogParser apiResponseParser = new ApiResponseParser(MoreFilter.this).new CatalogParser();

                // Counter labels are written only when limits came back, and they show the static
                // values carried over from earlier instances.
                maxAllowedFilterValues.putAll(apiResponseParser.parseCapacity(response));
                if(maxAllowedFilterValues.size() > 0) {
                    guestsText.setText(String.valueOf(accommodates));
                    bedroomsText.setText(String.valueOf(bedrooms));
                    bedsText.setText(String.valueOf(beds));
                    bathroomsText.setText(String.valueOf(bathrooms));
                }
                // Options for each list are appended. With more than four, a name-only show-more
                // sentinel is added last, so 7 options become 8 rows, which the adapter first
                // shows as 5.
                _subItemsP.addAll(apiResponseParser.parseAmenityOptions(response,"home_type"));
                if(_subItemsP.size() > 4){
                    HashMap moreItem = new HashMap();
                    moreItem.put("name",getString(R.string.show_more));
                    _subItemsP.add(moreItem);
                }

                // Each adapter is built right after its items are filled, so it sees the sentinel
                // too.
                setupPropertyList();
                _subItemsR.addAll(apiResponseParser.parseAmenityOptions(response,"room_type"));
                if(_subItemsR.size() > 4){
                    HashMap moreItem = new HashMap();
                    moreItem.put("name",getString(R.string.show_more));
                    _subItemsR.add(moreItem);
                }
                setupRoomTypeList();
                _subItemsA.addAll(apiResponseParser.parseAmenityOptions(response,"common_amenities"));
                if(_subItemsA.size() > 4){
                    HashMap moreItem = new HashMap();
                    moreItem.put("name",getString(R.string.show_more));
                    _subItemsA.add(moreItem);
                }
                setupAmenityList();
                // Runs last because it refreshes the adapters created just above.
                restoreFilterValues();
            }


        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the content shows without option lists or limits, so the plus buttons
                // keep refusing; the progress layout stays hidden.
                AppLog.error("Login Error", "Error: " + error.getMessage());
                contentLayout.setVisibility(View.VISIBLE);
                ToastUtil.makeText(MoreFilter.this, MoreFilter.this.getResources().getString(R.string.invalid_login), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // The bearer token from the session is the only header sent.
                params.put("Authorization", "Bearer "+ SessionManager.getToken());

                return params;
            }

        };
        // Both layouts stay hidden until the response arrives. onResponse shows them again, and
        // the error listener shows the content.
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        // A 20-second timeout with zero retries, so one failed attempt goes straight to the error
        // listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    private void closeFilters(View view) {
        // Rolls back unapplied changes before finishing so the static state matches what was last
        // applied.
        MeetDocApplication.disableViewTemporarily(backButton);
        discardSelections();
        finish();
    }

    private void discardFilters(View view) {
        // Resets everything to defaults but keeps the screen open; nothing reaches the search
        // screen until apply.
        MeetDocApplication.disableViewTemporarily(clearButton);
        clearFilterValues();
    }

    /**
     * Resets the counters to 1, empties the three id lists, unticks both durations and returns the
     * slider to its full span. Removing price_range from filterData also drops it from the
     * baseline that discardSelections and createFilters read. Rebuilding the adapters redraws
     * every check icon and collapses each list back to five rows.
     */
    public void clearFilterValues() {
        accommodates = 1;
        bedrooms = 1;
        beds = 1;
        bathrooms = 1;
        propertyTypeFilters.clear();
        roomTypeFilters.clear();
        amenityFilters.clear();
        if(perHour){
            perHour = false;
            perHourCheck.setImageResource(R.drawable.unchecked_box);
        }
        if(perNight){
            perNight = false;
            perNightCheck.setImageResource(R.drawable.unchecked_box);
        }
        filterData.remove("price_range");
        priceRange="";
        priceRangeBar.setSelectedMinValue(0);
        priceRangeBar.setSelectedMaxValue(10000);
        setupPropertyList();
        setupAmenityList();
        setupRoomTypeList();
        priceRangeText.setText("0 - 10000+");
        // These counter labels carry a leading space, unlike the other places that set them.
        guestsText.setText(" "+accommodates);
        bedroomsText.setText(" "+bedrooms);
        bedsText.setText(" "+beds);
        bathroomsText.setText(" "+bathrooms);
    }

    public void setupAmenityList() {
        LinearLayoutManager linearLayoutManagerA = new LinearLayoutManager(MoreFilter.this, RecyclerView.VERTICAL,false);
        amenityList.setLayoutManager(linearLayoutManagerA);
        // Each call creates a fresh adapter, so showAll starts false and the list collapses again.
        amenityAdapter = new FilterAdapter(MoreFilter.this, _subItemsA,"common_amenities");
        amenityList.setAdapter(amenityAdapter);
    }

    public void setupPropertyList() {
        LinearLayoutManager linearLayoutManagerP = new LinearLayoutManager(MoreFilter.this, RecyclerView.VERTICAL,false)  ;
        propertyTypeList.setLayoutManager(linearLayoutManagerP);
        propertyTypeAdapter = new FilterAdapter(MoreFilter.this, _subItemsP,"property_type");
        propertyTypeList.setAdapter(propertyTypeAdapter);
    }

    public void setupRoomTypeList() {
        LinearLayoutManager linearLayoutManagerR = new LinearLayoutManager(MoreFilter.this, RecyclerView.VERTICAL,false) ;
        roomTypeList.setLayoutManager(linearLayoutManagerR);
        roomTypeAdapter = new FilterAdapter(MoreFilter.this, _subItemsR,"room_type");
        roomTypeList.setAdapter(roomTypeAdapter);
    }

    /**
     * Resets the same state as clearFilterValues without touching any view or the slider.
     */
    public void clearFilter(){
        accommodates = 1;
        bedrooms = 1;
        beds = 1;
        bathrooms = 1;
        propertyTypeFilters.clear();
        roomTypeFilters.clear();
        amenityFilters.clear();
        priceRange="";
        perHour = false;
        perNight = false;

    }

    /**
     * Builds the applied parameter map, publishes it and closes the screen.
     */
    private void createFilters(View view) {
        MeetDocApplication.disableViewTemporarily(applyButton);
        Log.d(tag,"data "+ filterData);
        data.clear();
        // Starts from the incoming params so that keys this screen doesn't edit carry through
        // unchanged.
        data.putAll(filterData);
        // A label of "0 - 10000+" means the slider spans everything, so no price filter is sent.
        if(priceRangeText.getText().equals("0 - 10000+")){
            priceRange = "";
        }
        data.put("price_range",priceRange);
        data.put("bedrooms",Integer.toString(bedrooms));
        data.put("beds",Integer.toString(beds));
        data.put("bathrooms",Integer.toString(bathrooms));
        data.put("accommodates",Integer.toString(accommodates));
        data.remove("property_type");
        data.remove("room_type");
        data.remove("amenities");

        // ArrayList.toString gives "[3, 7]"; stripping the brackets sends "3, 7", and an empty
        // list sends an empty string.
        data.put("property_type",propertyTypeFilters.toString().replaceAll("\\[|\\]", ""));
        data.put("room_type",roomTypeFilters.toString().replaceAll("\\[|\\]", ""));
        data.put("amenities",amenityFilters.toString().replaceAll("\\[|\\]", ""));
        // A duration is sent only when exactly one is ticked; both or neither send an empty value.
        if(perHour && !perNight){
            data.put("duration_type","perhour");
        }else if(perNight && !perHour){
            data.put("duration_type","pernight");
        }else {
            data.put("duration_type","");
        }
        // Flags SearchFragment to reload with the new parameters.
        SearchFragment.pendingReload = true;

        // Counts each filter that differs from its default; for example 3 guests, price "500-2000"
        // and per-night alone give 3.
        if(accommodates!=1){
            filterCount++;
        }
        if(bedrooms!=1){
            filterCount++;
        }
        if(beds!=1){
            filterCount++;
        }
        if(bathrooms!=1){
            filterCount++;
        }
        if(!data.get("price_range").equals("")){
            filterCount++;
        }
        if(!propertyTypeFilters.isEmpty()){
            filterCount++;
        }
        if(!roomTypeFilters.isEmpty()){
            filterCount++;
        }
        if(!amenityFilters.isEmpty()){
            filterCount++;
        }
        if(!data.get("duration_type").equals("")){
            filterCount++;
        }

        // A zero count removes the key, which discardSelections later reads as nothing applied.
        if(filterCount != 0){
            data.put(AppConstants.KEY_FILTER_COUNT,Integer.toString(filterCount));
        }
        else{
            data.remove(AppConstants.KEY_FILTER_COUNT);
        }
        // Empties the old shared map in place before the field is pointed at data, which
        // searchParams then shares.
        AppConstants.filterData.clear();
        AppConstants.filterData = data;
        // The search screen reloads from AppConstants.searchParams.
        AppConstants.searchParams = data;
        Log.d(tag,"filterData: "+AppConstants.filterData);
        finish();
    }

    /**
     * Draws one option list and toggles ids in the static list chosen by filterType:
     * "property_type", "room_type" or "common_amenities". A list longer than four rows shows five
     * rows until it is expanded. Row 4 then acts as a "show all" entry, and once the list is
     * expanded, the show-more sentinel at its end collapses it again.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
        Context context;
        ArrayList items;
        String filterType;
        /**
         * False means collapsed to five rows whenever the list is longer than four.
         */
        boolean showAll = false ;

        public FilterAdapter(Context context, ArrayList items,String filterType) {
            this.context = context;
            this.items = items;
            this.filterType = filterType;
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_drop_down_row, parent, false);
            return new FilterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // For example, 8 rows (7 options plus the sentinel) report 5 while collapsed and 8
            // once expanded.
            if(items.size() > 4 && !showAll) {
                return 5;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            bindItem(holder,position);

        }


        // Method to bind data to the ViewHolder

        public void bindItem(FilterViewHolder holder, int position){

            // Any exception while binding, such as an option without a name, is printed and
            // swallowed. The row keeps whatever was set before the failure, possibly with no click
            // listener.
            try {
                // The sentinel map has no "id", so id is null for it and never matches a selected
                // id.
                final HashMap _item = (HashMap) items.get(position);
                String id = (String) _item.get("id");
                // Row 4 of a collapsed list covers the real option at that position and acts as
                // the expand control.
                if(position == 4 && !showAll) {
                    holder.label.setText(getString(R.string.show_all));
                    holder.label.setTextColor(ContextCompat.getColor(context, R.color.colorMuted));
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                }else if(!((String)_item.get("name")).equals(getString(R.string.show_more))){
                    holder.label.setText((CharSequence)_item.get("name"));
                    holder.label.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.checkIcon.setVisibility(View.VISIBLE);
                }
                else{
                    holder.label.setText(getString(R.string.show_more));
                    holder.label.setTextColor(ContextCompat.getColor(context, R.color.colorMuted));
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                }
                // The check icon follows the static list for this filterType, so each rebind
                // reflects the current selection.
                if(filterType.equals("property_type")){
                    if(propertyTypeFilters.contains(id)){
                        holder.checkIcon.setImageResource(R.drawable.check);
                    }
                    else{
                        holder.checkIcon.setImageResource(R.drawable.no_check);
                    }
                }
                else if(filterType.equals("room_type")){
                    if(roomTypeFilters.contains(id)){
                        holder.checkIcon.setImageResource(R.drawable.check);
                    }
                    else{
                        holder.checkIcon.setImageResource(R.drawable.no_check);
                    }
                }
                else if(filterType.equals("common_amenities")){
                    if(amenityFilters.contains(id)){
                        holder.checkIcon.setImageResource(R.drawable.check);
                    }
                    else{
                        holder.checkIcon.setImageResource(R.drawable.no_check);
                    }
                }
                holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Expands only while row 4 is still labelled show all. After expanding,
                        // row 4 rebinds as a real option, and this check lets a tap on it toggle
                        // that option.
                        if(position == 4 && holder.label.getText().toString().equalsIgnoreCase(getString(R.string.show_all))) {
                            showAll = true;
                            notifyDataSetChanged();
                        }
                        else {
                            // A tap on a real option toggles its id in the matching list and
                            // updates the icon in place; checking contains before add keeps each
                            // id in the list at most once.
                            if(!((String)_item.get("name")).equals(getString(R.string.show_more))) {
                                if (filterType.equals("property_type")) {
                                    if (!propertyTypeFilters.contains(id)) {
                                        propertyTypeFilters.add(id);
                                        holder.checkIcon.setImageResource(R.drawable.check);
                                    } else {
                                        propertyTypeFilters.remove(id);
                                        holder.checkIcon.setImageResource(R.drawable.no_check);
                                    }

                                } else if (filterType.equals("room_type")) {
                                    if (!roomTypeFilters.contains(id)) {
                                        roomTypeFilters.add(id);
                                        holder.checkIcon.setImageResource(R.drawable.check);
                                    } else {
                                        roomTypeFilters.remove(id);
                                        holder.checkIcon.setImageResource(R.drawable.no_check);
                                    }

                                } else if (filterType.equals("common_amenities")) {
                                    if (!amenityFilters.contains(id)) {
                                        amenityFilters.add(id);
                                        holder.checkIcon.setImageResource(R.drawable.check);
                                    } else {
                                        amenityFilters.remove(id);
                                        holder.checkIcon.setImageResource(R.drawable.no_check);
                                    }
                                }
                            }
                            else{
                                // Tapping the sentinel collapses the list back to five rows.
                                showAll = false;
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            } catch (NullPointerException exception){
                exception.printStackTrace();
            } catch (NumberFormatException exception){
                exception.printStackTrace();
            } catch (Exception exception){
                exception.printStackTrace();
            }

        }

        public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView label;
            ImageView checkIcon;
            RelativeLayout row;
            public FilterViewHolder(View v) {
                super(v);
                label = v.findViewById(R.id.filter_item);
                row = v.findViewById(R.id.filter_row);
                checkIcon = v.findViewById(R.id.filterCheck);
                // The icon starts visible; bindItem hides it for the expand and collapse rows.
                checkIcon.setVisibility(View.VISIBLE);

            }

            @Override
            public void onClick(View view) {
                view.getId();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the loading dialog again each time the screen returns to the foreground.
        MeetDocApplication.showLoadingDialog(MoreFilter.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the network receiver whenever the screen leaves the foreground.
        MeetDocApplication.unregisterNetworkReceiver(MoreFilter.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
