/*
 * Shows a fixed list of seven medicine-dosing frequencies and returns the one the user taps. Each
 * row's id is an English key and its name a localized label, and both go back in the result intent
 * before the screen closes. The "frequency_id" extra marks the current choice with a tick. The
 * static selectedFrequencies list is copied into a working list on open and copied back only
 * through the done view, which onCreate hides.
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLog;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FrequencyList extends BaseActivity {

    TextView titleView;
    TextView doneView;
    EditText searchInput;
    RecyclerView recyclerView;
    FrequencyListAdapter adapter;
    ImageView backIcon;

    /**
     * Working copy of the selections for this screen, seeded from selectedFrequencies in onCreate.
     */
    ArrayList selectedItems = new ArrayList();
    /**
     * Rows as HashMaps with an "id" key (the English frequency text) and a "name" key (the
     * localized label).
     */
    ArrayList frequencyItems = new ArrayList();
    /**
     * Static, so its contents outlive this activity and are shared with every instance and with
     * other classes.
     */
    public static ArrayList selectedFrequencies = new ArrayList();

    /**
     * Compared with each row's id when binding, to decide which row shows the tick.
     */
    String selectedId = "";

    private void onBackClicked(View view) {

        onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_doctor_speciality_list);

        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));

        titleView = (TextView) findViewById(R.id.toolbar_title);
        doneView = (TextView) findViewById(R.id.done);
        recyclerView = (RecyclerView) findViewById(R.id.label_list_recycler);
        searchInput = (EditText) findViewById(R.id.emoji_text_edit);
        backIcon = (ImageView) findViewById(R.id.back);

        searchInput.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);

        selectedId = getIntent().getStringExtra("frequency_id");


        titleView.setText(getResources().getString(R.string.frequency));

        // Rotates the back arrow by 180° under an Arabic locale, so it points the right way in a
        // right-to-left layout.
        if (MeetDocApplication.isArabicLocale(this)) {
            backIcon.setRotation(180);
        } else {
            backIcon.setRotation(0);
        }


        // The id stays in English and the name comes from resources, so the returned id does not
        // change with the app language.
        HashMap map = new HashMap();
        map.put("id", "Once Daily");
        map.put("name", getResources().getString(R.string.once_daily));
        frequencyItems.add(map);

        HashMap map2 = new HashMap();
        map2.put("id", "Twice Daily");
        map2.put("name", getResources().getString(R.string.twice_daily));
        frequencyItems.add(map2);

        HashMap map3 = new HashMap();
        map3.put("id", "Three times daily");
        map3.put("name", getResources().getString(R.string.three_times_daily));
        frequencyItems.add(map3);


        HashMap map4 = new HashMap();
        map4.put("id", "Four times daily");
        map4.put("name", getResources().getString(R.string.four_times_daily));
        frequencyItems.add(map4);


        HashMap map5 = new HashMap();
        map5.put("id", "Alternate days");
        map5.put("name", getResources().getString(R.string.alternate_days));
        frequencyItems.add(map5);

        HashMap map6 = new HashMap();
        map6.put("id", "At bedtime");
        map6.put("name", getResources().getString(R.string.at_bedtime));
        frequencyItems.add(map6);

        HashMap map7 = new HashMap();
        map7.put("id", "When the pain is severe");
        map7.put("name", getResources().getString(R.string.when_the_pain_is_severe));
        frequencyItems.add(map7);

        // Clears first so reopening the screen does not stack old entries on top of the shared
        // list.
        selectedItems.clear();
        selectedItems.addAll(selectedFrequencies);
        adapter = new FrequencyListAdapter(this, frequencyItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // Accepts only a non-empty selection and copies it back to the static list. It finishes
        // with RESULT_OK and no data intent.
        doneView.setOnClickListener(view -> {
            if (selectedItems.size() > 0) {
                selectedFrequencies.clear();
                selectedFrequencies.addAll(selectedItems);
                new Intent();
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.add_items_label_text), Toast.LENGTH_LONG).show();
            }


        });

        backIcon.setOnClickListener(v -> onBackClicked(v));



        // Hidden, so the only way to return a choice is a row tap.
        doneView.setVisibility(View.GONE);


    }


    /**
     * Binds each frequency map to a row and handles the tap that returns the result.
     */
    public class FrequencyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList items;
        Context context;

        public FrequencyListAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses view type 1, the only type onCreateViewHolder inflates a layout for.
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof ItemViewHolder) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                String item = (String) ((HashMap) items.get(position)).get("name");
                viewHolder.nameView.setText(item);

                // Ids are compared without case: a selectedId of "once daily" still ticks the
                // "Once Daily" row.
                if (selectedId.equalsIgnoreCase((String) ((HashMap) items.get(position)).get("id"))) {
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.iconView.setTag("true");
                    viewHolder.iconView.setImageResource(R.drawable.ic_tick);
                    AppLog.debug("position=== >", "TRUE >>>>>>>>>>>>>>>>> " + position);
                } else {
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.iconView.setTag("false");
                    viewHolder.iconView.setImageResource(R.drawable.ic_add);
                    AppLog.debug("position=== >", "FALSE >>>>>>>>>>>>>>>>> " + position);
                }

                // Shows the tick, puts the row's id and name into the result and closes the
                // screen. The position captured at bind stays valid because the list never changes
                // after onCreate.
                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.iconView.setImageResource(R.drawable.ic_tick);
                        viewHolder.iconView.setTag("true");

                        Intent intent = new Intent();
                        intent.putExtra("id", (String) ((HashMap) items.get(position)).get("id"));
                        intent.putExtra("name", (String) ((HashMap) items.get(position)).get("name"));
                        FrequencyList.this.setResult(RESULT_OK, intent);
                        FrequencyList.this.finish();
                    }
                });
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frequency_list_row, parent, false);
                return new ItemViewHolder(view);
            } else {
                return null;
            }

        }

        /**
         * Holds the row's views. Its own onClick is empty because taps are handled by the listener
         * on rootLayout.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            LinearLayout rootLayout;
            ImageView iconView;
            CheckBox checkBox;

            public ItemViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.name);
                checkBox = (CheckBox) view.findViewById(R.id.check_box);
                iconView = (ImageView) view.findViewById(R.id.icon);
                rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            }

            @Override
            public void onClick(View v) {

            }
        }
    }

}
