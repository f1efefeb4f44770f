/*
 * Lets the user change one field of an existing listing, held at index position in
 * MyListingsFragment.listings: its property type, room type or duration type. onCreate reads the
 * status, position and from extras, picks the option list and seeds selectedValue from the
 * listing. PropertyTypeAdapter shows the options and writes taps back into the activity's
 * selectedIndex and selectedValue fields. Save sends the choice to createlisting. A duration
 * choice first goes through checkAvailability, which calls createListing only when the server
 * answers canedit yes.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditPropertyType extends BaseActivity implements View.OnClickListener {
    /**
     * selectedIndex is the row tapped in the adapter, with -1 meaning no tap yet; position indexes
     * MyListingsFragment.listings and comes from the intent.
     */
    int selectedIndex = -1, position;
    ImageView backButton;
    TextView titleText;
    TextView saveButton;
    RecyclerView recyclerView;
    RelativeLayout secondOption,firstOption;
    CheckBox firstCheckBox,secondCheckBox;
    /**
     * selectedValue holds the id of the chosen option and is sent to the server; an empty string
     * means nothing is chosen, and save then shows a toast instead of sending.
     */
    String status = "", from = "",selectedValue = "",listId = "",selectedName = "",tag = "EditPropertyType";
    /**
     * Set to true only in createListing after a duration save succeeds; nothing in this class
     * resets it.
     */
    public static boolean durationSaved;
    LinearLayout containerLayout;
    PropertyTypeAdapter adapter;
    /**
     * Raw list of maps with name and id keys, filled in onCreate only for the duration screen.
     */
    ArrayList durationOptions = new ArrayList();

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterNetworkReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the loading dialog on every resume, on top of the call made in onCreate.
        MeetDocApplication.showLoadingDialog(EditPropertyType.this);
    }

    /**
     * Posts only the list id; the server's canedit answer decides whether the chosen duration may
     * be saved before createListing is called.
     */
    private void checkAvailability(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/japi/php/checkavailability",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.debug(tag + "res", "res=" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // When status is true but canedit is not yes, nothing is updated and
                            // the screen just closes at the end of this method.
                            if (JsonUtils.getString(obj, "status").equalsIgnoreCase("true")) {
                                if (JsonUtils.getString(obj,"canedit").equalsIgnoreCase("yes")) {
                                    // The local listing gets the new duration_type at once, before
                                    // createListing's reply; a selectedValue other than the two
                                    // known ids changes nothing locally but still reaches
                                    // createListing.
                                    if (selectedValue.equals("perhour")) {
                                        MyListingsFragment.listings.get(position).put("duration_type", selectedValue);
                                        MeetDocApplication.showToast(EditPropertyType.this, getString(StringRes.durationPerHourUpdated));
                                    } else if (selectedValue.equals("pernight")) {
                                        MyListingsFragment.listings.get(position).put("duration_type", selectedValue);
                                        MeetDocApplication.showToast(EditPropertyType.this, getString(StringRes.durationPerNightUpdated));
                                    }
                                    createListing();
                                }
                            } else if (JsonUtils.getString(obj, "status").equalsIgnoreCase("error")) {
                                // Skips the message when a dialog is already on screen, so replies
                                // never stack two dialogs.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.showMessageDialog(EditPropertyType.this, JsonUtils.getString(obj, "message"));
                                }
                            } else {
                                MeetDocApplication.showToast(EditPropertyType.this, getString(StringRes.requestFailed));
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every response, including the canedit-not-yes case and JSON
                        // parse failures.
                        EditPropertyType.this.finish();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the screen stays open so the user can try
                // again.
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("list_id", listId);
                AppLog.debug(tag, "craete+map=" + map);
                return map;
            }
        };
        // 20 second timeout with zero retries, so a slow POST is never resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activityEditPropertyType);
        MeetDocApplication.showLoadingDialog(EditPropertyType.this);
        backButton = findViewById(IdRes.backButton);
        titleText = findViewById(IdRes.titleText);
        saveButton = findViewById(IdRes.saveButton);
        recyclerView = findViewById(IdRes.recyclerView);
        secondOption = findViewById(IdRes.secondOption);
        firstOption = findViewById(IdRes.firstOption);
        containerLayout = findViewById(IdRes.containerLayout);
        secondCheckBox = findViewById(IdRes.secondCheckBox);
        firstCheckBox = findViewById(IdRes.firstCheckBox);

        backButton.setVisibility(View.VISIBLE);
        // Mirror the back arrow for right-to-left layouts
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);

        backButton.setOnClickListener(v->finish());
        saveButton.setOnClickListener(this::onSaveClick);
        firstCheckBox.setOnClickListener(this);
        secondCheckBox.setOnClickListener(this);
        firstOption.setOnClickListener(this::onClick);
        secondOption.setOnClickListener(this::onClick);

        // getExtras() must be non-null and hold status, position (an int) and from; a missing
        // position would fail the unboxing cast.
        status = (String) getIntent().getExtras().get("status");
        position = (int) getIntent().getExtras().get("position");
        from = (String) getIntent().getExtras().get("from");

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // from is compared with a localized string, so the caller must pass the same resource
        // text; this branch reads property_id only when the list is non-empty.
        if (from.equals(getString(StringRes.propertyType))) {
            if (MyListingsFragment.listings.size()>0) {
                listId = MyListingsFragment.listings.get(position).get("list_id");
                selectedValue = MyListingsFragment.listings.get(position).get("property_id");
            }
            adapter = new PropertyTypeAdapter(EditPropertyType.this, ListSpaceStepOne.selectedCategories);
        }
        else if (from.equals("duration")) {
            // Unlike the other two branches, this one has no size check, so listings must already
            // hold an entry at position.
            listId = MyListingsFragment.listings.get(position).get("list_id");
            selectedValue = MyListingsFragment.listings.get(position).get("duration_type");

            // The ids perhour and pernight match the values that checkAvailability tests when it
            // picks its toast.
            HashMap temp = new HashMap();
            temp.put("name", getString(StringRes.perHour));
            temp.put("id", "perhour");
            durationOptions.add(temp);

            temp = new HashMap();
            temp.put("name", getString(StringRes.perNight));
            temp.put("id", "pernight");
            durationOptions.add(temp);

            adapter = new PropertyTypeAdapter(EditPropertyType.this, durationOptions);
        } else {
            // The fallback branch edits the room type, seeding selectedValue from room_id and
            // listing ListSpaceStepOne.selectedItems.
            if (MyListingsFragment.listings.size()>0) {
                listId = MyListingsFragment.listings.get(position).get("list_id");
                selectedValue = MyListingsFragment.listings.get(position).get("room_id");
            }
            adapter = new PropertyTypeAdapter(EditPropertyType.this, ListSpaceStepOne.selectedItems);
        }
        recyclerView.setAdapter(adapter);
    }

    private void onSaveClick(View v) {
        // Briefly disables save so a double tap does not send two requests.
        MeetDocApplication.disableViewTemporarily(saveButton);
        if (selectedValue.equals(""))
            MeetDocApplication.showToast(EditPropertyType.this, getString(from.equals("duration") ? StringRes.selectDuration : StringRes.selectType));
        else{
            // Only the duration screen needs the availability check; property and room types go
            // straight to createListing.
            if (from.equals("duration"))
                checkAvailability();
            else
                createListing();
        }
    }

    /**
     * The checkboxes and both option rows are wired here, so tapping them has no effect; choices
     * come only from the adapter rows.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Posts the user id, list id and exactly one field, whose key depends on from, then copies the
     * server's result back into the shared listing map.
     */
    private void createListing() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/japi/php/createlisting",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.debug("res", "res=" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (JsonUtils.getString(obj, "status").equalsIgnoreCase("true")) {
                                JSONObject result = obj.getJSONObject("result");

                                // Property and room ids and names are copied from the result only
                                // for listings whose status is incomplete or completed.
                                if (MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
                                    MyListingsFragment.listings.get(position).put("property_id", JsonUtils.getString(result, "property_id"));
                                    MyListingsFragment.listings.get(position).put("property_name", JsonUtils.getString(result, "property_name"));
                                    MyListingsFragment.listings.get(position).put("room_id", JsonUtils.getString(result, "room_id"));
                                    MyListingsFragment.listings.get(position).put("room_name", JsonUtils.getString(result, "room_name"));
                                }
                                // A saved duration marks the listing incomplete and opens
                                // ListSpaceStepTwo at the same position before this screen
                                // finishes.
                                if (from.equals("duration")) {
                                    durationSaved = true;
                                    MyListingsFragment.listings.get(position).put("duration_type", JsonUtils.getString(result, "duration_type"));
                                    MyListingsFragment.listings.get(position).put("status", "incomplete");
                                    Intent intent = new Intent(EditPropertyType.this, ListSpaceStepTwo.class);
                                    intent.putExtra("status", "incomplete");
                                    intent.putExtra("position", position);
                                    startActivity(intent);
                                    finish();
                                }
                            }else if (JsonUtils.getString(obj, "status").equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.showMessageDialog(EditPropertyType.this, JsonUtils.getString(obj, "message"));
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Like checkAvailability, the screen closes after any response, whether
                        // the status was true, error or unparseable.
                        EditPropertyType.this.finish();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", SessionManager.getUserId());
                map.put("list_id", listId);
                // Uses the same three-way test as onCreate, so the param key matches the list the
                // user chose from: home_type, duration_type or room_type.
                if (from.equals(getString(StringRes.propertyType)))
                    map.put("home_type",selectedValue);
                else if (from.equals("duration"))
                    map.put("duration_type",selectedValue);
                else
                    map.put("room_type",selectedValue);

                AppLog.debug(tag, "getparams=" + map);
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Items are raw maps read by the name and id keys; selection state lives in the outer
     * activity's fields, not in the adapter.
     */
    public class PropertyTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        ArrayList items;

        public class TypeViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView iconView;
            RelativeLayout container;

            public TypeViewHolder(View view) {
                super(view);
                titleView = view.findViewById(IdRes.itemTitle);
                container = view.findViewById(IdRes.itemContainer);
                iconView = view.findViewById(IdRes.itemIcon);
                // The icon is always shown because it is the only selected or unselected marker.
                iconView.setVisibility(View.VISIBLE);
            }
        }

        public PropertyTypeAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof TypeViewHolder) {
                TypeViewHolder viewHolder = (TypeViewHolder) holder;
                try {
                    final Map item = (Map) this.items.get(position);
                    viewHolder.titleView.setText((String) item.get("name"));
                    // A row shows as selected if it is the tapped row or its id equals
                    // selectedValue. For example, a listing with duration_type pernight marks row
                    // 1 before any tap; tapping row 0 sets selectedIndex 0 and selectedValue
                    // perhour, so only row 0 stays marked.
                    if (position == selectedIndex || (!selectedValue.equals("") && selectedValue.equals(item.get("id"))))
                        viewHolder.iconView.setImageResource(DrawableRes.iconSelected);
                    else
                        viewHolder.iconView.setImageResource(DrawableRes.iconUnselected);

                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MeetDocApplication.disableViewTemporarily(v);
                            // A tap on the row already selected is ignored; otherwise
                            // notifyDataSetChanged rebinds every row, which clears the old row's
                            // icon.
                            if (position != selectedIndex){
                                selectedIndex = position;
                                selectedValue = (String) item.get("id");
                                selectedName = (String) item.get("name");
                                notifyDataSetChanged();
                            }
                        }
                    });
                }catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.itemPropertyType, parent, false);
            return new TypeViewHolder(itemView);
        }
    }
}
