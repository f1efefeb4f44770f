/*
 * Multi-select picker for when a medicine is taken, chosen from six fixed meal times. onCreate
 * builds the options as maps with a fixed English "id" and a localized "name", then copies the
 * static savedDirections into the working list selectedDirections, which the adapter's row clicks
 * edit. Done requires at least one choice, copies the working list back to savedDirections and
 * returns RESULT_OK with no data; back discards the edits. The list layout and row layout are
 * shared with the language picker.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MedicineDirectionList extends BaseActivity {


    ImageView backButton;


    RecyclerView recyclerView;
    TextView titleText, doneButton;
    EditText searchEdit;
    DirectionAdapter adapter;


    /**
     * Confirmed choices shared with the caller, as maps with "id" and "name"; matching uses "id"
     * only, so a saved entry still matches after the display language changes.
     */
    public static ArrayList savedDirections = new ArrayList();
    /**
     * Working copy; only the Done button publishes it.
     */
    ArrayList selectedDirections = new ArrayList();
    /**
     * Rebuilt on every onCreate, so the names follow the current locale.
     */
    ArrayList directionOptions = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(R.layout.activity_list_language);

        Window window = this.getWindow();

        // Colors the status bar to match the toolbar.
        window.setStatusBarColor(this.getResources().getColor(R.color.ToolbarColor));


        titleText = findViewById(R.id.tvTitle);
        doneButton = findViewById(R.id.done);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        searchEdit = findViewById(R.id.search);
        backButton = findViewById(R.id.back_button);

        searchEdit.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        titleText.setText(getResources().getString(R.string.title_direction));




        if (MeetDocApplication.isArabicLocale(this)){
            backButton.setRotation(180);
        }else {
            backButton.setRotation(0);
        }


        // The ids are fixed English strings with mixed case, such as "Before lunch", and all
        // comparisons ignore case.
        HashMap beforeBreakfast = new HashMap();
        beforeBreakfast.put("id","Before Breakfast");
        beforeBreakfast.put("name",getResources().getString(R.string.before_breakfast));
        directionOptions.add(beforeBreakfast);

        HashMap afterBreakfast = new HashMap();
        afterBreakfast.put("id","After Breakfast");
        afterBreakfast.put("name",getResources().getString(R.string.after_breakfast));
        directionOptions.add(afterBreakfast);

        HashMap beforeLunch = new HashMap();
        beforeLunch.put("id","Before lunch");
        beforeLunch.put("name",getResources().getString(R.string.before_lunch));
        directionOptions.add(beforeLunch);

        HashMap afterLunch = new HashMap();
        afterLunch.put("id","After lunch");
        afterLunch.put("name",getResources().getString(R.string.after_lunch));
        directionOptions.add(afterLunch);

        HashMap beforeDinner = new HashMap();
        beforeDinner.put("id","Before Dinner");
        beforeDinner.put("name",getResources().getString(R.string.before_dinner));
        directionOptions.add(beforeDinner);

        HashMap afterDinner = new HashMap();
        afterDinner.put("id","After Dinner");
        afterDinner.put("name",getResources().getString(R.string.after_dinner));
        directionOptions.add(afterDinner);

        // A shallow copy: the maps are shared, but adding or removing here leaves savedDirections
        // unchanged until Done.
        selectedDirections.clear();
        selectedDirections.addAll(savedDirections);


        adapter = new DirectionAdapter(this,directionOptions);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);



        // Example: the user unchecks every row, so the size is 0; a toast asks for a choice and
        // the screen stays open with savedDirections unchanged.
        doneButton.setOnClickListener(v->{
            if (selectedDirections.size()>0){

                savedDirections.clear();
                savedDirections.addAll(selectedDirections);

                Intent in = new Intent();
                setResult(RESULT_OK);
                finish();
            }else {
                ToastUtil.makeText(getApplicationContext(),getResources().getString(R.string.select_medicine_direction),Toast.LENGTH_LONG).show();
            }


        });


        backButton.setOnClickListener(this::onBackButtonClick);

    }

    /**
     * Routes the toolbar back arrow to onBackPressed, so nothing is saved.
     */
    private void onBackButtonClick(View view) {
        onBackPressed();
    }


    /**
     * Binds each direction map to a row and toggles its membership in selectedDirections on tap.
     */
    public class DirectionAdapter extends RecyclerView.Adapter {

        private ArrayList<HashMap> items;
        Context context;

        public DirectionAdapter(Context context,ArrayList<HashMap> list){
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
                return new DirectionViewHolder(v);
            }
            return null;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            if(holder instanceof DirectionViewHolder) {

                DirectionViewHolder directionViewHolder = (DirectionViewHolder)holder;
                directionViewHolder.nameText.setText((CharSequence) items.get(position).get("name"));

                // A row is checked when any selected map has the same "id" ignoring case; the
                // stored "name" is not compared.
                Boolean isContain=false;
                for (int j=0;j<selectedDirections.size();j++){
                    if (((String) ((HashMap)selectedDirections.get(j)).get("id")).equalsIgnoreCase((String) items.get(position).get("id"))){
                        isContain=true;
                    }
                }

                if (isContain) {
                    directionViewHolder.checkBox.setChecked(true);
                    // The icon's tag "true" or "false" records the state for the click handler,
                    // since the CheckBox itself is not read.
                    directionViewHolder.checkIcon.setTag("true");
                    directionViewHolder.checkIcon.setImageResource(R.drawable.ic_checked);
                }else {
                    directionViewHolder.checkBox.setChecked(false);
                    directionViewHolder.checkIcon.setTag("false");
                    directionViewHolder.checkIcon.setImageResource(R.drawable.ic_unchecked);
                }



                directionViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        HashMap languageHash = new HashMap();
                        // Holds this row's option map, used only for its "id" when removing.
                        languageHash = items.get(position);
                        if (directionViewHolder.checkIcon.getTag().equals("false")){
                            directionViewHolder.checkIcon.setTag("true");
                            directionViewHolder.checkIcon.setImageResource(R.drawable.ic_checked);

                            // A new map with the same id and name is added, so selected entries
                            // are not the option maps themselves.
                            HashMap tempHash = new HashMap();
                            tempHash.put("id",items.get(position).get("id"));
                            tempHash.put("name",items.get(position).get("name"));
                            selectedDirections.add(tempHash);

                        }else if (directionViewHolder.checkIcon.getTag().equals("true")){
                            directionViewHolder.checkIcon.setImageResource(R.drawable.ic_unchecked);
                            directionViewHolder.checkIcon.setTag("false");

                            // The loop keeps the last index whose "id" matches ignoring case.
                            // Example: selected [After lunch, Before Dinner], tap Before Dinner:
                            // removeIndex becomes 1.
                            int removeIndex=0;
                            for (int k=0;k<selectedDirections.size();k++){

                                if (((String) ((HashMap) selectedDirections.get(k)).get("id")).equalsIgnoreCase((String) languageHash.get("id"))){
                                    removeIndex=k;
                                }

                            }
                            // removeIndex is an int, so this removes by position.
                            selectedDirections.remove(removeIndex);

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
        public  class DirectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameText;
            CheckBox checkBox;
            ImageView checkIcon;
            LinearLayout rowLayout;
            public DirectionViewHolder(View v) {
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
