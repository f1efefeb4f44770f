/*
 * Lets the user tick amenities and safety items for a listing in four categories, then posts the
 * picked ids to the server and caches the returned data. onCreate reads a status and a list
 * position from the intent extras, and loadSelections fills the four id lists from either an
 * existing listing in MyListingsFragment.listings (status completed or incomplete) or the listing
 * being added in ListSpaceStepTwo.addListingMap (status add). Each AmenityAdapter shows one
 * category's rows and toggles ids in the activity's matching list, which is the state shared with
 * the request. Submit needs every category non-empty; on success the response arrays are written
 * back to the cache the selections came from.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import util.SessionManager;
import app.util.AppLog;
import app.parse.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the four selection lists that the adapters, loadSelections and the request parameters all
 * read. They hold id strings, and the adapters' contains checks rely on those elements being
 * Strings.
 */
public class SelectAmenities extends BaseActivity{

    ImageView backButton;
    TextView titleText,submitButton;
    AmenityAdapter commonAdapter;
    RecyclerView commonRecycler;
    AmenityAdapter additionalAdapter;
    RecyclerView additionalRecycler;
    RecyclerView safetyFeaturesRecycler;
    AmenityAdapter safetyFeaturesAdapter;
    RecyclerView safetyChecklistRecycler;
    AmenityAdapter safetyChecklistAdapter;
    /**
     * Raw ArrayLists, so remove(id) with a String argument takes the remove(Object) overload and
     * drops the matching id rather than an element at some index.
     */
    ArrayList commonAmenities = new ArrayList();
    ArrayList additionalAmenities = new ArrayList();
    ArrayList safetyFeatures = new ArrayList();
    ArrayList safetyChecklist = new ArrayList();
    /**
     * status picks which cache is read and written: completed or incomplete for an existing
     * listing, add for a new one. Any other value leaves the lists empty and skips the write-back.
     */
    String status = "";
    /**
     * Index into MyListingsFragment.listings, used only in the completed or incomplete case.
     */
    int position;
    /**
     * Stays empty unless loadSelections finds a cached list_id, and is sent as the list_id
     * parameter either way.
     */
    String listId = "";

    private void submitListing()
    {
        // Posts the four selections as form parameters. The reply is parsed as JSON with a status
        // flag and, on success, a result object holding the four arrays as the server stored them.
        Request jsonObjectRequest = new StringRequest(Request.Method.POST,
                "https://listings.example/japi/php/createlisting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.debug("res","res="+response);
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // Cached data is updated only when the server's "status" reads "true",
                    // compared case-insensitively. Any other value shows the server's message and
                    // keeps the screen open with no local change.
                    if(JsonUtils.getString(jsonObject,"status").equalsIgnoreCase("true")){
                    JSONObject resultObj = jsonObject.getJSONObject("result");
                    // optJSONArray returns null for a missing key. The toString calls below would
                    // then throw, ending in the catch and still reaching finish.
                    JSONArray c_ArrayCommon = resultObj.optJSONArray("common_amenities");
                    JSONArray c_ArrayAdditional = resultObj.optJSONArray("additional_amenities");
                    JSONArray c_ArraySafetyFeatures = resultObj.optJSONArray("safety_features");
                    JSONArray c_ArraySafetyChecklist = resultObj.optJSONArray("safety_checklist");
                    // Writes back to whichever cache loadSelections read, storing each array as a
                    // JSON string, so the previous step and a reopened screen see the saved picks.
                    if((status.equalsIgnoreCase("completed") || status.equalsIgnoreCase("incomplete")) && MyListingsFragment.listings.size() > 0)
                    {
                        MyListingsFragment.listings.get(position).put("common_amenities",c_ArrayCommon.toString());
                        MyListingsFragment.listings.get(position).put("additional_amenities",c_ArrayAdditional.toString());
                        MyListingsFragment.listings.get(position).put("safety_features",c_ArraySafetyFeatures.toString());
                        MyListingsFragment.listings.get(position).put("safety_checklist",c_ArraySafetyChecklist.toString());
                        // Marks the amenities step as done on the previous step's checkbox.
                        ListSpaceStepTwo.amenitiesCheck.setChecked(true);
                    }else if(status.equalsIgnoreCase("add") && ListSpaceStepTwo.addListingMap.size() > 0){
                        ListSpaceStepTwo.addListingMap.put("common_amenities",c_ArrayCommon.toString());
                        ListSpaceStepTwo.addListingMap.put("additional_amenities",c_ArrayAdditional.toString());
                        ListSpaceStepTwo.addListingMap.put("safety_features",c_ArraySafetyFeatures.toString());
                        ListSpaceStepTwo.addListingMap.put("safety_checklist",c_ArraySafetyChecklist.toString());
                        ListSpaceStepTwo.amenitiesCheck.setChecked(true);
                    }
                    }else{
                        MeetDocApplication.showToast(SelectAmenities.this, JsonUtils.getString(jsonObject, "message"));
                        return;
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                // This runs after a "true" status, even when parsing its result threw. Another
                // status and the error listener keep the screen open.
                finish();
            }
        }, new Response.ErrorListener() {

            // Network failures and timeouts are only logged. No toast is shown, and the screen
            // stays open with the selections intact.
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Handle error
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // The request carries the session token as a Bearer Authorization header.
                Map<String, String> headers =  new HashMap<>();
                headers.put("Authorization","Bearer "+SessionManager.getToken());
                return headers;
            }


            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<>();
                // user_id and list_id identify the listing. list_id is sent empty when no cached
                // list_id was found.
                params.put("user_id", SessionManager.getUserId());
                params.put("list_id", listId);
                // Selected ids are sent as comma-separated lists without brackets or spaces
                params.put("common_amenities", commonAmenities.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                // For example, a list holding 3, 7 and 12 prints as [3, 7, 12] and is sent as
                // 3,7,12.
                params.put("additional_amenities", additionalAmenities.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                // The safety-features picks go under the parameter name special_features, while
                // the response returns them as safety_features.
                params.put("special_features", safetyFeatures.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                params.put("safety_checklist", safetyChecklist.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                AppLog.debug("map","map="+params);
                return params;
            }

        };
        // Adding request to request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50 * 400, 0,
                1.0f));
        // The retry policy above gives a timeout of 50 × 400 = 20000 ms, zero retries and a
        // backoff multiplier of 1.0. A slow server therefore produces one error callback after
        // about 20 seconds rather than a resend.
        MeetDocApplication.getInstance().addRequestChecked(jsonObjectRequest);
    }

    private void onSubmitClick(View clickedView)
    {
        // The button is disabled before validation, so this applies on both the request path and
        // the toast path.
        MeetDocApplication.disableViewTemporarily(submitButton);
        // Submission needs at least one pick in each of the four categories. An empty list in any
        // of them shows the fill-all-fields message and sends nothing.
        if(commonAmenities.size() != 0 && additionalAmenities.size() != 0 && safetyFeatures.size() != 0 && safetyChecklist.size() != 0){
            submitListing();
        }else{
            MeetDocApplication.showToast(this,getString(StringRes.fill_all_fields));
        }
    }

    /**
     * Restores earlier picks from the cached JSON arrays by collecting each element's type_id. A
     * row shows as checked only if that value equals the row's id field.
     */
    private void loadSelections(){
        try{
        // The existing-listing branch needs a non-empty listings cache, and the add branch needs a
        // non-empty addListingMap.
        if(MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))){
            // listId is taken before the emptiness check, so it is set even when no selections are
            // restored.
            listId = MyListingsFragment.listings.get(position).get("list_id");
            // Restoring is all or nothing: if any of the four cached strings is empty, all four
            // lists stay empty. A null value here throws NullPointerException, which is caught
            // below.
            if(!MyListingsFragment.listings.get(position).get("common_amenities").equals("") && !MyListingsFragment.listings.get(position).get("additional_amenities").equals("")
                    && !MyListingsFragment.listings.get(position).get("safety_features").equals("") && !MyListingsFragment.listings.get(position).get("safety_checklist").equals("")){
                // Each array must hold objects, and only their type_id is kept. An element that is
                // not an object makes getJSONObject throw, leaving the categories already parsed
                // filled and the rest empty.
                JSONArray c_ArrayCommon = new JSONArray(MyListingsFragment.listings.get(position).get("common_amenities"));
                for (int in = 0; in < c_ArrayCommon.length(); in++) {
                    JSONObject jObj = c_ArrayCommon.getJSONObject(in);
                    commonAmenities.add(JsonUtils.getString(jObj, "type_id"));
                }
                JSONArray c_ArrayAdditional = new JSONArray(MyListingsFragment.listings.get(position).get("additional_amenities"));
                for (int in = 0; in < c_ArrayAdditional.length(); in++) {
                    JSONObject jObj = c_ArrayAdditional.getJSONObject(in);
                    additionalAmenities.add(JsonUtils.getString(jObj, "type_id"));
                }
                JSONArray c_ArraySafetyFeatures = new JSONArray(MyListingsFragment.listings.get(position).get("safety_features"));
                for (int in = 0; in < c_ArraySafetyFeatures.length(); in++) {
                    JSONObject jObj = c_ArraySafetyFeatures.getJSONObject(in);
                    safetyFeatures.add(JsonUtils.getString(jObj, "type_id"));
                }
                JSONArray c_ArraySafetyChecklist = new JSONArray(MyListingsFragment.listings.get(position).get("safety_checklist"));
                for (int in = 0; in < c_ArraySafetyChecklist.length(); in++) {
                    JSONObject jObj = c_ArraySafetyChecklist.getJSONObject(in);
                    safetyChecklist.add(JsonUtils.getString(jObj, "type_id"));
                }
            }

        }else if(status.equalsIgnoreCase("add") && ListSpaceStepTwo.addListingMap.size() > 0){
            // Same restore as the branch above, reading from the add-listing map instead of the
            // listings cache.
            listId = (String) ListSpaceStepTwo.addListingMap.get("list_id");
            if(!ListSpaceStepTwo.addListingMap.get("common_amenities").equals("") && !ListSpaceStepTwo.addListingMap.get("additional_amenities").equals("")
                    && !ListSpaceStepTwo.addListingMap.get("safety_features").equals("") && !ListSpaceStepTwo.addListingMap.get("safety_checklist").equals("")){
                JSONArray c_ArrayCommon = new JSONArray(ListSpaceStepTwo.addListingMap.get("common_amenities"));
                for (int in = 0; in < c_ArrayCommon.length(); in++) {
                    JSONObject jObj = c_ArrayCommon.getJSONObject(in);
                    commonAmenities.add(JsonUtils.getString(jObj, "type_id"));
                }
                JSONArray c_ArrayAdditional = new JSONArray(ListSpaceStepTwo.addListingMap.get("additional_amenities"));
                for (int in = 0; in < c_ArrayAdditional.length(); in++) {
                    JSONObject jObj = c_ArrayAdditional.getJSONObject(in);
                    additionalAmenities.add(JsonUtils.getString(jObj, "type_id"));
                }
                JSONArray c_ArraySafetyFeatures = new JSONArray(ListSpaceStepTwo.addListingMap.get("safety_features"));
                for (int in = 0; in < c_ArraySafetyFeatures.length(); in++) {
                    JSONObject jObj = c_ArraySafetyFeatures.getJSONObject(in);
                    safetyFeatures.add(JsonUtils.getString(jObj, "type_id"));
                }
                JSONArray c_ArraySafetyChecklist = new JSONArray(ListSpaceStepTwo.addListingMap.get("safety_checklist"));
                for (int in = 0; in < c_ArraySafetyChecklist.length(); in++) {
                    JSONObject jObj = c_ArraySafetyChecklist.getJSONObject(in);
                    safetyChecklist.add(JsonUtils.getString(jObj, "type_id"));
                }
            }

        }
        }catch (JSONException ex){
            // Any failure is only printed, and the screen still opens with whatever was restored
            // before it.
            ex.printStackTrace();
        }catch(NullPointerException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the application's handler as the default for uncaught exceptions on every
        // thread of the process, replacing any earlier default.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activity_select_amenities);

        MeetDocApplication.showLoadingDialog(this);

        backButton = findViewById(IdRes.back_button);
        titleText = findViewById(IdRes.title_text);
        submitButton = findViewById(IdRes.submit_button);
        commonRecycler = findViewById(IdRes.common_recycler);
        additionalRecycler = findViewById(IdRes.additional_recycler);
        safetyFeaturesRecycler = findViewById(IdRes.safety_features_recycler);
        safetyChecklistRecycler = findViewById(IdRes.safety_checklist_recycler);

        // Show the back button, mirrored for Arabic
        backButton.setVisibility(View.VISIBLE);
        if(MeetDocApplication.isArabicLocale(this)){
            backButton.setRotation(180f);
        } else{
            backButton.setRotation(0f);
        }

        backButton.setOnClickListener(view -> finish());
        submitButton.setOnClickListener(view -> onSubmitClick(view));

        // The intent must carry extras. position must be present and boxed as an Integer, or the
        // cast throws.
        status = (String) getIntent().getExtras().get("status");
        position = (int) getIntent().getExtras().get("position");
        // Runs before the adapters are attached, so the first bind of each row reads the restored
        // ids.
        loadSelections();

        for (RecyclerView list : new RecyclerView[] {safetyChecklistRecycler, commonRecycler, additionalRecycler, safetyFeaturesRecycler}) {
            list.setLayoutManager(new LinearLayoutManager(this));   // each category list needs its own layout manager to show rows
        }
        // Each adapter shows a row list held statically by ListSpaceStepTwo. Its category string
        // routes clicks to the matching selection list.
        safetyChecklistAdapter = new AmenityAdapter(this, ListSpaceStepTwo.safetyChecklistList, "safety_checklist");
        safetyChecklistRecycler.setAdapter(safetyChecklistAdapter);

        commonAdapter = new AmenityAdapter(this, ListSpaceStepTwo.commonAmenitiesList, "common_amenities");
        commonRecycler.setAdapter(commonAdapter);

        additionalAdapter = new AmenityAdapter(this, ListSpaceStepTwo.additionalAmenitiesList, "additional_amenities");
        additionalRecycler.setAdapter(additionalAdapter);

        safetyFeaturesAdapter = new AmenityAdapter(this, ListSpaceStepTwo.safetyFeaturesList, "safety_features");
        safetyFeaturesRecycler.setAdapter(safetyFeaturesAdapter);


    }

    /**
     * Adapter for one category, whose rows are maps with id and name. As an inner class it reads
     * and writes the activity's selection lists directly, and the check icon shows whether the
     * row's id is in the list for its category.
     */
    public class AmenityAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList items;
        String category;

        public AmenityAdapter(Context context, ArrayList items, String category) {
            this.context = context;
            this.items = items;
            this.category = category;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AmenityViewHolder vh = (AmenityViewHolder) holder;
            bindItem(vh, position);
        }

        @Override
        public AmenityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without attaching them to the parent, because RecyclerView
            // attaches them itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_amenity,parent, false);
            return new AmenityViewHolder(view);
        }

        public void bindItem(AmenityViewHolder vh, int position) {
            try {
                // Rows are expected to be HashMap<String, String>. Any other element type makes
                // the cast throw, which is caught below and leaves that row unbound.
                final HashMap<String, String> map = (HashMap<String, String>) items.get(position);
                final String id = map.get("id");
                vh.nameText.setText(map.get("name"));

                // Recycled holders keep their previous icon, so both branches set it on every
                // bind.
                if(category.equals("safety_checklist")){
                    if (safetyChecklist.contains(id)) {
                        vh.checkIcon.setImageResource(DrawableRes.ic_checked);
                    } else {
                        vh.checkIcon.setImageResource(DrawableRes.ic_unchecked);
                    }
                }
                else if(category.equals("additional_amenities")){
                    if (additionalAmenities.contains(id)) {
                        vh.checkIcon.setImageResource(DrawableRes.ic_checked);
                    } else {
                        vh.checkIcon.setImageResource(DrawableRes.ic_unchecked);
                    }
                }
                else if(category.equals("common_amenities")){
                    if (commonAmenities.contains(id)) {
                        vh.checkIcon.setImageResource(DrawableRes.ic_checked);
                    } else {
                        vh.checkIcon.setImageResource(DrawableRes.ic_unchecked);
                    }
                }
                else if(category.equals("safety_features")){
                    if (safetyFeatures.contains(id)) {
                        vh.checkIcon.setImageResource(DrawableRes.ic_checked);
                    } else {
                        vh.checkIcon.setImageResource(DrawableRes.ic_unchecked);
                    }
                }

                // A new listener is set on each bind and captures this row's id, so a recycled
                // holder toggles the id of the row it now shows. A click flips membership and
                // updates the icon in place without notifying the adapter.
                vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(category.equals("safety_checklist")){
                            // The contains check means a click never adds a second copy of an id.
                            if (!safetyChecklist.contains(id)) {
                                safetyChecklist.add(id);
                                vh.checkIcon.setImageResource(DrawableRes.ic_checked);
                            } else {
                                safetyChecklist.remove(id);
                                vh.checkIcon.setImageResource(DrawableRes.ic_unchecked);
                            }
                        }
                        else if(category.equals("additional_amenities")){
                            if (!additionalAmenities.contains(id)) {
                                additionalAmenities.add(id);
                                vh.checkIcon.setImageResource(DrawableRes.ic_checked);
                            } else {
                                additionalAmenities.remove(id);
                                vh.checkIcon.setImageResource(DrawableRes.ic_unchecked);
                            }
                        }
                        else if(category.equals("common_amenities")){
                            if (!commonAmenities.contains(id)) {
                                commonAmenities.add(id);
                                vh.checkIcon.setImageResource(DrawableRes.ic_checked);
                            } else {
                                commonAmenities.remove(id);
                                vh.checkIcon.setImageResource(DrawableRes.ic_unchecked);
                            }
                        }
                        else if(category.equals("safety_features")){
                            if (!safetyFeatures.contains(id)) {
                                safetyFeatures.add(id);
                                vh.checkIcon.setImageResource(DrawableRes.ic_checked);
                            } else {
                                safetyFeatures.remove(id);
                                vh.checkIcon.setImageResource(DrawableRes.ic_unchecked);
                            }
                        }
                    }
                });
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public class AmenityViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            RelativeLayout itemLayout;
            ImageView checkIcon;

            public AmenityViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(IdRes.name_text);
                itemLayout = itemView.findViewById(IdRes.item_layout);
                checkIcon = itemView.findViewById(IdRes.check_icon);

                // Forced visible so every row can show its checked state.
                checkIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the network receiver whenever the screen leaves the foreground.
        MeetDocApplication.unregisterNetworkReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the loading dialog on each resume, including straight after onCreate on first
        // launch.
        MeetDocApplication.showLoadingDialog(this);

    }
}
