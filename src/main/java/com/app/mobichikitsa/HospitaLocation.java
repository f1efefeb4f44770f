/*
 * Lists hospital locations parsed from the string passed in the "data" extra and hands the tapped
 * location's id and name back to the caller in the result intent. onCreate parses the string into
 * allLocations, copies the static selectedLocations into the working list `selected`, and binds
 * the adapter, which draws a tick on rows whose location is in selectedLocations. Tapping a row or
 * its checkbox updates `selected`, sets RESULT_OK with "id" and "name" extras and finishes at
 * once, so each visit returns one location. The done button, hidden at start, copies `selected`
 * back into the static list and serializes it with selectedAsJson.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parse.ApiResponseParser;
import app.util.AppLog;

public class HospitaLocation extends BaseActivity {

    RecyclerView recyclerView;
    ImageView backButton;
    TextView titleText,doneButton;
    LocationAdapter adapter;
    EditText searchInput;

    ArrayList selected=new ArrayList();
    ArrayList allLocations = new ArrayList();
    /**
     * Static, so the selection outlives this activity and is read back when the screen next opens.
     */
    public static ArrayList selectedLocations = new ArrayList();
    String wayType="";

    String logTag = getClass().getName();



    // Serializes the selected locations as a JSON array of {"name": ...} objects
    private String selectedAsJson() {
        // Starts empty, so any exception below makes the method return "" instead of a JSON
        // string. A String entry "North" yields [{"name":"North"}].
        String str = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < selectedLocations.size(); i++) {
                JSONObject userDetails = new JSONObject();
                userDetails.put("name", selectedLocations.get(i));
                jsonArray.put(userDetails);
            }
            str = jsonArray.toString();
            AppLog.debug("LANGUAGE ARRY","  ..------->"+str);
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.speciality_pop_view);
        recyclerView = findViewById(R.id.specialities_Recycler);
        backButton = findViewById(R.id.back_image);
        titleText = findViewById(R.id.title_Text);
        doneButton = findViewById(R.id.done_btn);
        searchInput = findViewById(R.id.edt_search_speciality);
        // Location lists have no search box; the shared layout's input is hidden.
        searchInput.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        titleText.setText(getString(R.string.location));

        if (MeetDocApplication.isArabicLocale(HospitaLocation.this)) {
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }

        // Holds the raw "data" extra. It is both parsed for locations and compared with "signup"
        // when done is pressed.
        wayType = getIntent().getStringExtra("data");
        try {
            ApiResponseParser.CatalogParser p = new ApiResponseParser(this).new CatalogParser();
            // Any parse failure is swallowed, leaving allLocations and the list empty.
            allLocations.addAll(p.parseLocations(wayType));
        } catch (Exception e) {
        }
        // `selected` starts as a copy of the static selection, so row toggles change only the
        // working list until done copies it back.
        selected.clear();
        selected.addAll(selectedLocations);
        adapter = new LocationAdapter(this, allLocations);
        LinearLayoutManager l = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(l);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(v -> onBackPressed());
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes the working selection back to the static list so the next visit shows the
                // same ticks.
                selectedLocations.clear();
                selectedLocations.addAll(selected);
                String lang= selectedAsJson();

                // Only the signup path sets RESULT_OK; otherwise finish leaves Android's default
                // RESULT_CANCELED.
                if(wayType.equalsIgnoreCase("signup"))
                {
                    Intent i= new Intent();
                    setResult(RESULT_OK);
                }
                finish();



            }
        });
    }


    /**
     * Binds allLocations to speciality_item rows. getItemViewType always returns 1, so
     * onCreateViewHolder never takes its null path.
     */
    public class LocationAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        Context context;

        /*********
         * CONSTRUCTOR
         *********/
        public LocationAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speciality_item, parent, false);
                viewHolder = new LocationViewHolder(v);

            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

            if ((holder instanceof LocationViewHolder)) {

                final LocationViewHolder viewHolder = (LocationViewHolder) holder;

                // Rows are labelled from the "location" key of each parsed map.
                viewHolder.nameText.setText((CharSequence) ((HashMap) items.get(position)).get("location"));

                // Ticks are checked against the static list, not the working one. Both branches
                // set the checkbox, tag and icon because recycled holders would otherwise keep a
                // previous row's tick.
                if(selectedLocations.contains(((HashMap) items.get(position)).get("location")))
                {
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.iconView.setTag("true");
                    viewHolder.iconView.setImageResource(R.drawable.newlme_i_tick_blue);

                }
                else{
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.iconView.setTag("false");
                    viewHolder.iconView.setImageResource(R.drawable.location_icon);
                }
                // Picking a row returns the chosen location's id and name to the caller
                viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final HashMap mapList = new HashMap();

                        mapList.put("name", viewHolder.nameText.getText().toString());

                        // The icon's tag string records the tick state, "true" or "false", and
                        // this tap flips it.
                        if (viewHolder.iconView.getTag().equals("false")) {
                            viewHolder.iconView.setTag("true");
                            viewHolder.iconView.setImageResource(R.drawable.newlme_i_tick_blue);
                            selected.add(mapList);

                        } else if (viewHolder.iconView.getTag().equals("true")) {
                            viewHolder.iconView.setImageResource(R.drawable.location_icon);
                            viewHolder.iconView.setTag("false");
                            selected.remove(viewHolder.nameText.getText().toString());
                        }

                        // The result carries the row's "id" and its "location" value under "name",
                        // and finish follows at once, so the toggle above lasts only until the
                        // screen closes.
                        Intent i=new Intent();
                        i.putExtra("id",(String) ((HashMap) items.get(position)).get("id"));
                        i.putExtra("name",(String) ((HashMap) items.get(position)).get("location"));
                        setResult(RESULT_OK,i);
                        finish();
                    }
                });

                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final HashMap mapList = new HashMap();
                        mapList.put("name", viewHolder.nameText.getText().toString());
                        // The checkbox state after the click decides the toggle: checked adds a
                        // {"name": ...} map, unchecked removes by name.
                        if (viewHolder.checkBox.isChecked())
                        {
                            selected.add(mapList);
                        }
                        else{
                            selected.remove(viewHolder.nameText.getText().toString());
                        }

                        AppLog.debug("languagearray","===="+selected);

                        // Like a row tap, a checkbox tap returns this row's id and name and closes
                        // the screen.
                        Intent i = new Intent();
                        i.putExtra("id", (String) ((HashMap) items.get(position)).get("id"));
                        i.putExtra("name", (String) ((HashMap) items.get(position)).get("location"));
                        setResult(RESULT_OK, i);
                        finish();


                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Holds the name, checkbox, icon and row container looked up once from the inflated
         * speciality_item view; the adapter sets the click handlers.
         */
        public class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameText;
            CheckBox checkBox;
            ImageView iconView;
            LinearLayout rowLayout;


            public LocationViewHolder(@NonNull View view) {
                super(view);
                nameText = view.findViewById(R.id.speciality_name_text);
                checkBox = view.findViewById(R.id.cb);
                iconView = view.findViewById(R.id.speciality_icon_image);
                rowLayout = view.findViewById(R.id.speciality_item_layout);

            }

            @Override
            public void onClick(View view) {

            }
        }

    }

}
