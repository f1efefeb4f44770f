/*
 * Shows a checkable list of entries parsed from the launching intent's "data" extra and hands the
 * tapped entry back to the caller. Selection lives in two lists: the static selectedItems keeps
 * the last confirmed picks across instances, and the instance list selected is a working copy
 * seeded from it in onCreate. A tap on a row or on its checkbox updates the working copy, sets
 * RESULT_OK with that row's id and name, and finishes at once. The confirm handler is the only
 * code that copies the working copy back into selectedItems, and its button starts hidden.
 */
package com.app.mobichikitsa;

import android.app.Activity;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.parse.ApiResponseParser;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SubPlanActivity extends BaseActivity {

    RecyclerView recyclerView;
    ImageView backButton;
    /**
     * Working copy of {name} maps; HashMap equality means remove drops the first map whose single
     * name entry matches, whichever map object was added.
     */
    ArrayList selected = new ArrayList();
    SelectionAdapter adapter;
    TextView confirmButton, titleView;
    /**
     * Static, so it outlives each activity instance; onBindViewHolder reads it to decide which
     * rows show as ticked.
     */
    public static ArrayList selectedItems = new ArrayList();
    /**
     * Rows parsed from the extra, read below as HashMaps holding "id" and "name"; the adapter
     * keeps this same list reference.
     */
    ArrayList plans = new ArrayList();
    EditText searchField;
    /**
     * Raw "data" extra; it is both the parser input and the value tested against "signup" on
     * confirm.
     */
    String extraData = "";
    String className = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.sub_plan_layout);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        backButton = (ImageView) findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.titleView);
        confirmButton = (TextView) findViewById(R.id.confirmButton);
        searchField = (EditText) findViewById(R.id.searchField);

        // Only the list and the back button start visible; the title text is still set, so showing
        // the title later needs no other change.
        searchField.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);

        titleView.setText(getString(R.string.titleText));


        extraData = getIntent().getStringExtra("data");
        // Parse failures are logged. The list then stays empty and the screen shows no rows.
        try {
            ApiResponseParser jsonParser = new ApiResponseParser(SubPlanActivity.this);
            ApiResponseParser.CatalogParser speciality = jsonParser.new CatalogParser();
            // The parsed rows are appended before the adapter is built, so the first layout
            // already has them.
            plans.addAll(speciality.parseIdNames(extraData));
        } catch (Exception e) {
            AppLog.debug(className, "Could not parse data extra: " + e);
        }

        // Under an Arabic locale the back arrow is turned 180 degrees to point the other way;
        // otherwise it is reset to 0.
        if (MeetDocApplication.isArabicLocale(SubPlanActivity.this)) {
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }


        // Seeds the working copy from the shared list; later taps change only this copy, so
        // selectedItems stays as it was unless confirm runs.
        selected.clear();
        selected.addAll(selectedItems);

        adapter = new SelectionAdapter(SubPlanActivity.this, plans);

        LinearLayoutManager mLayoutmanager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutmanager);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(v -> onBackPressed());

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the shared list wholesale with the working copy, so deselected entries
                // drop out too.
                selectedItems.clear();
                selectedItems.addAll(selected);

                // For "signup" the result is RESULT_OK with no data intent; other values finish
                // without setting a result here.
                if (extraData.equalsIgnoreCase("signup")) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK);
                }

                finish();

            }
        });
    }

    /**
     * Binds plans rows to checkable views; click logic is attached on every bind because holders
     * are recycled.
     */
    public class SelectionAdapter extends RecyclerView.Adapter {
        /**
         * The only view type getItemViewType returns, so onCreateViewHolder's null fallback is not
         * reached through it.
         */
        public static final int ITEM_VIEW_TYPE_BASIC = 1;

        private ArrayList items;

        public class SelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameText;
            CheckBox checkBox;
            LinearLayout rowContainer;
            ImageView iconView;

            public SelectionViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.nameText);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                iconView = (ImageView) itemView.findViewById(R.id.iconView);
                rowContainer = (LinearLayout) itemView.findViewById(R.id.rowContainer);
            }

            /**
             * Empty; the holder is not registered as a listener, and taps go to the listeners set
             * in onBindViewHolder.
             */
            @Override
            public void onClick(View view) {

            }
        }

        Context context;

        public SelectionAdapter(Context context, ArrayList array) {
            this.items = array;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_VIEW_TYPE_BASIC;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof SelectionViewHolder) {
                    final SelectionViewHolder holder = (SelectionViewHolder) viewHolder;

                    // The name value is cast to CharSequence, so item maps must hold it as a
                    // string or other CharSequence.
                    holder.nameText.setText((CharSequence) ((HashMap) items.get(position)).get("name"));

                    // The tick reflects the shared, last-confirmed list, not the working copy. The
                    // row's name is looked up as a {name} map, the form that list holds.
                    if (selectedItems.contains(java.util.Collections.singletonMap("name", ((HashMap) items.get(position)).get("name")))) {
                        (holder.checkBox).setChecked(true);
                        // The tag "true" or "false" records the tick for the row-click toggle
                        // below; it is rewritten on every bind, so a recycled holder never keeps
                        // another row's state.
                        holder.iconView.setTag("true");
                        holder.iconView.setImageResource(R.drawable.ic_checked);
                    } else {
                        (holder.checkBox).setChecked(false);
                        holder.iconView.setTag("false");
                        holder.iconView.setImageResource(R.drawable.ic_unchecked);
                    }

                    // Row tap: tag "false" turns into "true" with the checked icon and adds
                    // {name}, tag "true" does the reverse; e.g. an unticked "Basic" row adds
                    // {name=Basic} to selected before the screen closes.
                    holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A fresh {name} map equals the one stored earlier, which is what lets
                            // remove find it.
                            HashMap hashMap = new HashMap();
                            hashMap.put("name", holder.nameText.getText().toString());
                            if (holder.iconView.getTag().equals("false")) {
                                holder.iconView.setTag("true");
                                holder.iconView.setImageResource(R.drawable.ic_checked);
                                selected.add(hashMap);
                            } else if (holder.iconView.getTag().equals("true")) {
                                holder.iconView.setImageResource(R.drawable.ic_unchecked);
                                holder.iconView.setTag("false");
                                selected.remove(hashMap);
                            }

                            // The result carries this row's id and name; because finish follows
                            // and confirm does not run, selectedItems is left unchanged.
                            Intent intent = new Intent();
                            intent.putExtra("id", (String) ((HashMap) items.get(position)).get("id"));
                            intent.putExtra("name", (String) ((HashMap) items.get(position)).get("name"));
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        }
                    });

                    // Checkbox tap follows the same path as the row tap but reads the box's own
                    // state instead of the icon tag.
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap hashMap = new HashMap();
                            hashMap.put("name", holder.nameText.getText().toString());

                            // The box has already toggled when this listener runs, so isChecked is
                            // the new state: checked adds, unchecked removes.
                            if (holder.checkBox.isChecked()) {
                                selected.add(hashMap);
                            } else {
                                selected.remove(hashMap);
                            }

                            AppLog.debug("languagearray", "====" + selected);

                            Intent intent = new Intent();
                            intent.putExtra("id", (String) ((HashMap) items.get(position)).get("id"));
                            intent.putExtra("name", (String) ((HashMap) items.get(position)).get("name"));
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        }
                    });

            }

        }


        /**
         * Inflates sub_plan_item_layout for the basic type; any other type yields null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {

                case ITEM_VIEW_TYPE_BASIC:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_plan_item_layout, parent, false);
                    return new SelectionViewHolder(view);
            }
            return null;
        }

    }
}
