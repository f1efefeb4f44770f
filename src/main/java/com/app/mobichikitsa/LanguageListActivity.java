/*
 * Multi-select picker over the language list held by DoctorSignUpActivity. The static
 * savedLanguages and savedLanguageIds keep the confirmed choice between launches; onCreate copies
 * them into the working lists selectedLanguages and selectedIds, which the adapter's row clicks
 * edit. Done copies the working lists back and returns RESULT_OK with no data, so the caller reads
 * the static lists. Back leaves the saved lists alone, except in "filter" mode, where it clears
 * them.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguageListActivity extends BaseActivity {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView titleText, doneButton;
    ImageView backButton;
    LanguageAdapter languageAdapter;
    EditText searchEdit;
    String wayType = "";

    /**
     * Confirmed selection shared with other screens: maps from the language list, keyed by "lname"
     * and "id", with ids kept at the same positions as their maps.
     */
    public static ArrayList<HashMap<String, String>> savedLanguages = new ArrayList<>();
    public static ArrayList savedLanguageIds = new ArrayList();
    /**
     * Working copies; only the Done button publishes them to the static lists.
     */
    ArrayList selectedLanguages = new ArrayList();
    ArrayList selectedIds = new ArrayList();

    /**
     * super.onBackPressed() finishes first; then "filter" mode (compared ignoring case) also drops
     * the saved selection, so the filter starts empty next time.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (wayType.equalsIgnoreCase("filter")){
            savedLanguageIds.clear();
            savedLanguages.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(R.layout.activity_list_language);

        swipeRefresh = findViewById(R.id.swipe);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.tvTitle);
        doneButton = findViewById(R.id.done);
        searchEdit = findViewById(R.id.search);

        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.select_language));
        // Shares its layout with other list screens, so search and swipe-to-refresh are turned off
        // here.
        searchEdit.setVisibility(View.GONE);
        swipeRefresh.setEnabled(false);

        if (MeetDocApplication.isArabicLocale(this)){
            backButton.setRotation(180);
        }else {
            backButton.setRotation(0);
        }

        // Read from the launching Intent and compared in onBackPressed.
        wayType = getIntent().getStringExtra("wayType");

        // The copies are shallow: the same maps are shared, but adding or removing here leaves the
        // saved lists unchanged until Done.
        selectedLanguages.clear();
        selectedLanguages.addAll(savedLanguages);

        selectedIds.clear();
        selectedIds.addAll(savedLanguageIds);

        Log.d("TAGCreate", "onCreate: "+ selectedLanguages);
        Log.d("TAGCreate", "onCreate: "+ selectedIds);

        // The adapter binds the static list from DoctorSignUpActivity directly, so it must be
        // filled before this screen opens.
        languageAdapter = new LanguageAdapter(this,DoctorSignUpActivity.languageList);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(languageAdapter);


        backButton.setOnClickListener(view -> {
            onBackPressed();
        });

        // Replaces the saved lists with the working ones; the result carries only RESULT_OK.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                savedLanguages.clear();
                savedLanguages.addAll(selectedLanguages);

                savedLanguageIds.clear();
                savedLanguageIds.addAll(selectedIds);

                Intent in = new Intent();
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * Binds each language map to a row and toggles its membership in the working lists on tap.
     */
    public class LanguageAdapter extends RecyclerView.Adapter {

        private ArrayList<HashMap<String,String>> items;
        Context context;

        public LanguageAdapter(Context context,ArrayList<HashMap<String,String>> list){
            this.items=list;
            this.context=context;
        }

        /**
         * Only one view type exists, so onCreateViewHolder always takes the first branch.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }
        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            if (viewType == 1) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View v = layoutInflater.inflate(R.layout.row_language_adapter, parent, false);
                return new LanguageViewHolder(v);
            }
            return null;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // A row is checked when any selected map has the same "lname" ignoring case. The
            // icon's tag "true" or "false" records that state for the click handler, since the
            // CheckBox itself is not read.
            if(holder instanceof LanguageViewHolder) {

                LanguageViewHolder languageViewHolder = (LanguageViewHolder)holder;
                languageViewHolder.nameText.setText(items.get(position).get("lname"));

                Log.d("TAG", "onBindViewHolder: "+items.toString());
                Log.d("TAG", "onBindViewHolder: "+selectedLanguages.toString());

                Boolean isSameLanguageName = false;
                for (int k=0;k<selectedLanguages.size();k++){
                    if (((String) ((HashMap) selectedLanguages.get(k)).get("lname")).equalsIgnoreCase(items.get(position).get("lname"))){
                        isSameLanguageName = true;
                    }
                }
                if (isSameLanguageName==true) {
                    languageViewHolder.checkBox.setChecked(true);
                    languageViewHolder.checkIcon.setTag("true");
                    languageViewHolder.checkIcon.setImageResource(R.drawable.ic_checked);
                }else {
                    languageViewHolder.checkBox.setChecked(false);
                    languageViewHolder.checkIcon.setTag("false");
                    languageViewHolder.checkIcon.setImageResource(R.drawable.ic_unchecked);
                }


                // The tag decides the action: "false" adds the row's map and its "id", "true"
                // removes them. Example: selected [Hindi, English], tap English: its tag is
                // "true", the loop ends with removeIndex 1, and English is removed.
                languageViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        HashMap languageHash = new HashMap<String,String>();
                        languageHash = items.get(position);
                        if (languageViewHolder.checkIcon.getTag().equals("false")){
                            languageViewHolder.checkIcon.setTag("true");
                            languageViewHolder.checkIcon.setImageResource(R.drawable.ic_checked);

                            selectedLanguages.add(languageHash);

                            selectedIds.add(items.get(position).get("id"));
                        }else if (languageViewHolder.checkIcon.getTag().equals("true")){
                            languageViewHolder.checkIcon.setImageResource(R.drawable.ic_unchecked);
                            languageViewHolder.checkIcon.setTag("false");

                            Log.d("TAG", "onBindViewHolderLan: "+selectedLanguages.toString());
                            Log.d("TAG", "onBindViewHolderLan: "+selectedIds.toString());

                            int removeIndex=0;
                            // The loop keeps the last index whose "lname" matches ignoring case.
                            for (int k=0;k<selectedLanguages.size();k++){

                                if (((String) ((HashMap) selectedLanguages.get(k)).get("lname")).equalsIgnoreCase((String) languageHash.get("lname"))){
                                   removeIndex=k;
                                }

                        }
                            // languageHash is a raw HashMap, so get returns Object and the remove
                            // call below resolves to remove(Object), deleting the first equal id
                            // rather than an index.
                            selectedLanguages.remove(removeIndex);
                            // The id goes too, so the ids returned match the languages returned.
                            selectedIds.remove(languageHash.get("id"));
                        }
                    }
                });


            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Its own onClick is empty; taps are handled by the rowLayout listener set in
         * onBindViewHolder.
         */
        public  class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameText;
            CheckBox checkBox;
            ImageView checkIcon;
            LinearLayout rowLayout;
            public LanguageViewHolder(View v) {
                super(v);
                nameText = (TextView) v.findViewById(R.id.title);
                checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                checkIcon = (ImageView) v.findViewById(R.id.checkIcon);
                rowLayout = (LinearLayout)v.findViewById(R.id.rowlayout);

            }

            @Override
            public void onClick(View view) {

            }
        }


    }
}
