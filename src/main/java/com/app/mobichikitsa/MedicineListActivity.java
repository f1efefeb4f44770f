/*
 * Lets the user pick a medicine name and hands it back to the calling screen as the "result" extra
 * with RESULT_OK. The source list is PrescriptionAddActivity's medicineOptions, whose entries are
 * Maps read through the keys "medicine", "stock" and "vendingMedicine". The spinner filter and the
 * search field each rebuild filteredMedicines from the full list and pass it to showMedicines.
 * showMedicines installs a fresh adapter, or shows an empty view whose add button returns the
 * typed text. Choosing the "Other's" entry opens a dialog for a custom name instead, and row
 * clicks are ignored for two seconds after initViews runs.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MedicineListActivity extends AppCompatActivity {

    /**
     * Points at the same et_search view as the local edtSearch in onCreate; showMedicines reads it
     * when a filter leaves nothing to show.
     */
    EditText searchInput;
    LinearLayout emptyView;
    MedicineAdapter adapter;

    ImageView backButton;
    ImageView addButton;

    /**
     * Set to the running activity in onCreate so other code can reach it statically.
     */
    public static MedicineListActivity instance;
    Spinner filterSpinner;
    /**
     * Assigned in initViews from the "meetdocpref" private preferences file.
     */
    public static SharedPreferences prefs;
    private Context context;

    private RecyclerView medicineList;
    private AppCompatTextView titleView;
    /**
     * The empty list created here is replaced in onCreate by the list object held by
     * PrescriptionAddActivity, so both screens see the same entries.
     */
    private ArrayList allMedicines = new ArrayList();
    /**
     * One list reused by every filter. It is cleared and refilled in place, and the adapter built
     * from it holds the same object.
     */
    private ArrayList filteredMedicines = new ArrayList();
    /**
     * Spinner positions index straight into this list, so its order must match the order of the
     * spinner's items.
     */
    List filterOptions = new ArrayList<>();

    /**
     * A name that is only spaces still counts as non-empty here. An empty name shows a toast and
     * leaves the dialog open.
     */
    private void onCustomMedicineSubmit(EditText editMedicine, AlertDialog dialog, View view) {
        String customName = editMedicine.getText().toString();
        if (customName.isEmpty()) {
            MeetDocApplication.showToast(this, "Enter Medicine Name");
        } else {
            returnResult(editMedicine.getText().toString());
            dialog.dismiss();
        }
    }

    /**
     * Returns the search text captured when the empty view was last shown, not the field's current
     * text.
     */
    private void onAddClicked(String searchKeyword, View view) {
        returnResult(searchKeyword);
    }

    /**
     * Gates row clicks. onCreate resets it to false, and the handler started in initViews sets it
     * to true after 2000 ms.
     */
    public boolean clickEnabled = false;
    /**
     * Must run after searchInput and addButton are assigned, because showMedicines reads both when
     * the list is empty. The title set here replaces the one onCreate set just before calling it.
     */
    public void initViews() {
        context = this;
        prefs = getApplicationContext().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
        titleView = (AppCompatTextView) findViewById(R.id.tv_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.title_medicine_list));
        medicineList = (RecyclerView) findViewById(R.id.rv_medicines);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        medicineList.setLayoutManager(layoutManager);
        // First display uses the unfiltered list; an empty list goes straight to the empty view.
        showMedicines(allMedicines);
        // Item clicks are ignored until the list has been shown for a moment
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickEnabled = true;
            }
        }, 2000);
    }

    public void showAddMedicineDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_medicine, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(dialogView);
        // Not cancelable, so the dialog closes only through the close icon or a successful submit.
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_background)));
        ImageView btnClose = (ImageView) dialogView.findViewById(R.id.iv_close);
        EditText editMedicine = (EditText) dialogView.findViewById(R.id.et_medicine);
        Button btnSubmit = (Button) dialogView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(view -> onCustomMedicineSubmit(editMedicine, dialog, view));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Ends the screen at once. The caller receives the name under the "result" key with RESULT_OK.
     */
    public void returnResult(String medicineName) {
        Intent intent = new Intent();
        intent.putExtra("result", medicineName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A non-empty list gets a new adapter, and the click listener closes over that same list. The
     * position a row reports is therefore looked up in the list that was shown. Null or empty
     * input switches to the empty view.
     */
    public void showMedicines(ArrayList medicines) {
        if (medicines != null && medicines.size() > 0) {
            adapter = new MedicineAdapter(this, medicines);
            // Logs the whole list at error level on every refresh.
            Log.e("Med list",medicines.toString());
            medicineList.setAdapter(adapter);
            medicineList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.setOnItemClickListener(new MedicineListActivity.OnMedicineClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps within two seconds of initViews do nothing.
                    if (clickEnabled == true) {
                        String medicineName = (String) ((Map) medicines.get(position)).get("medicine");
                        // The "Other's" row asks for a typed name instead of returning its own
                        // label.
                        if ("Other's".equalsIgnoreCase(medicineName)) {
                            showAddMedicineDialog();
                        } else {
                            returnResult(medicineName);
                        }
                    }
                }
            });

        } else {
            medicineList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The text is read now and captured by the listener, which is replaced on each empty
            // result. For example, typing "abc" with no match makes the add button return "abc".
            String searchKeyword = searchInput.getText().toString();
            addButton.setOnClickListener(view -> onAddClicked(searchKeyword, view));
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set, so the caller gets Android's default RESULT_CANCELED.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default uncaught-exception handler for the whole process, not only for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_medicine_list);
        // Assumes PrescriptionAddActivity has an instance with medicineOptions ready before this
        // screen opens.
        allMedicines = PrescriptionAddActivity.getInstance().medicineOptions;
        backButton = (ImageView)findViewById(R.id.iv_back);
        titleView = (AppCompatTextView) findViewById(R.id.tv_title);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.title_medicines));
        filterSpinner = (Spinner) findViewById(R.id.sp_filter);
        filterSpinner.setVisibility(View.VISIBLE);
        instance = this;
        clickEnabled = false;
        EditText edtSearch = (EditText) findViewById(R.id.et_search);
        addButton = (ImageView) findViewById(R.id.iv_add);
        searchInput = (EditText) findViewById(R.id.et_search);
        // Called only after searchInput and addButton are found, as initViews requires.
        initViews();
        // Names here are compared case-insensitively in onItemSelected, so the labels and those
        // comparisons must stay in step.
        filterOptions.add("All");
        filterOptions.add("Vending Machine");
        filterOptions.add("Pharmacy");
        ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, android. R.layout.simple_dropdown_item_1line, filterOptions);
        spinnerAdapter.setDropDownViewResource(android. R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(spinnerAdapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each choice rebuilds from allMedicines and ignores any search text already
                // typed.
                String selectedFilter = (String) filterOptions.get(position);
                if( selectedFilter.equalsIgnoreCase("All")){
                    filteredMedicines.clear();
                    filteredMedicines.addAll(allMedicines);
                }else if( selectedFilter.equalsIgnoreCase("Vending Machine")){
                    filteredMedicines.clear();
                    for (Object item : allMedicines) {
                        Map medicineItem = (Map) item;
                        // The flag is stored as a string. Entries whose flag is missing or is
                        // neither "true" nor "false" appear only under "All".
                        String vendingMedicine = (String) medicineItem.get("vendingMedicine");
                        if (vendingMedicine != null && vendingMedicine.equalsIgnoreCase("true")) {
                            filteredMedicines.add(medicineItem);
                        }
                    }
                }else if( selectedFilter.equalsIgnoreCase("Pharmacy")){
                    filteredMedicines.clear();
                    for (Object item : allMedicines) {
                        Map medicineItem = (Map) item;
                        String vendingMedicine = (String) medicineItem.get("vendingMedicine");
                        if (vendingMedicine != null && vendingMedicine.equalsIgnoreCase("false")) {
                            filteredMedicines.add(medicineItem);
                        }
                    }
                }
                showMedicines(filteredMedicines);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Search also starts from allMedicines and ignores the spinner choice. Only the
                // blank check trims, so "  " shows everything, while " para" must match the
                // leading space too.
                filteredMedicines.clear();
                if (charSequence.toString().trim().isEmpty()) {
                    filteredMedicines.addAll(allMedicines);
                } else {
                    for (Object item : allMedicines) {
                        Map medicineItem = (Map) item;
                        String medicineName = (String) medicineItem.get("medicine");
                        // The match is a case-insensitive substring test, so "para" matches
                        // "Paracetamol".
                        if (medicineName != null && medicineName.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredMedicines.add(medicineItem);
                        } else if ("Other's".equalsIgnoreCase(medicineName)) {
                            // The "Other's" entry is always offered
                            filteredMedicines.add(medicineItem);
                        }
                    }
                }
                showMedicines(filteredMedicines);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Lives on the activity rather than the adapter, so each adapter created by showMedicines
     * overwrites the same listener.
     */
    public OnMedicineClickListener itemClickListener;
    public interface OnMedicineClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Renders rows from the list it was given, which is the same object the activity keeps
     * mutating.
     */
    public class MedicineAdapter extends RecyclerView.Adapter {
        Context context;
        private ArrayList medicines;

        public MedicineAdapter(Context context, ArrayList medicines) {
            this.context = context;
            this.medicines = medicines;
        }

        @Override
        public int getItemCount() {
            return medicines.size();
        }

        /**
         * Stores the listener on the enclosing activity, where the row click handler in
         * bindMedicine looks it up.
         */
        public void setOnItemClickListener(OnMedicineClickListener clickListener) {
            itemClickListener = clickListener;
        }

        @Override
        public MedicineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the item layout
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medicine, parent, false);
            MedicineViewHolder vh = new MedicineViewHolder(v);
            return vh;
        }

        /**
         * The "Other's" row hides the stock text and both source badges. Any other row shows the
         * pharmacy badge unless vendingMedicine equals "true" ignoring case, so a missing flag
         * counts as pharmacy. A bad entry, such as one with a non-string value, is caught and
         * printed, leaving the row partly bound.
         */
        public void bindMedicine(MedicineViewHolder holder, int position) {
            try {
                String model = (String) ((Map) medicines.get(position)).get("medicine");
                String stock = (String) ((Map) medicines.get(position)).get("stock");
                if ("Other's".equalsIgnoreCase(model)) {
                    holder.otherLayout.setVisibility(View.VISIBLE);
                    holder.medicineName.setText("Other's");
                    holder.pharmacyLayout.setVisibility(View.GONE);
                    holder.vendingLayout.setVisibility(View.GONE);
                    holder.stockText.setVisibility(View.GONE);
                } else {
                    holder.otherLayout.setVisibility(View.GONE);
                    // An empty or missing name hides the name view but leaves the stock view as it
                    // was.
                    if (model != null && model.length() > 0) {
                        holder.medicineName.setText(model);
                        holder.stockText.setText(stock);
                        holder.stockText.setVisibility(View.VISIBLE);
                        holder.medicineName.setVisibility(View.VISIBLE);
                    } else {
                        holder.medicineName.setVisibility(View.GONE);
                    }
                    String vendingMedicine = (String) ((Map) medicines.get(position)).get("vendingMedicine");
                    if (!"true".equalsIgnoreCase(vendingMedicine)) {
                        holder.vendingLayout.setVisibility(View.GONE);
                        holder.pharmacyLayout.setVisibility(View.VISIBLE);
                    }else{
                        holder.vendingLayout.setVisibility(View.VISIBLE);
                        holder.pharmacyLayout.setVisibility(View.GONE);
                    }
                }
                // Handle click event.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // Passes the position captured at bind time; showMedicines' listener
                            // uses it to index its own list.
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates MedicineViewHolder.
            bindMedicine((MedicineViewHolder) holder, position);
        }

        public class MedicineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            LinearLayout itemLayout;
            TextView medicineName;
            TextView otherLayout;
            TextView stockText;
            LinearLayout pharmacyLayout, vendingLayout;

            public View rootView;

            /**
             * Looks up each row widget once so binding does not search the view tree again.
             */
            public MedicineViewHolder(View view) {
                super(view);
                rootView = view;
                medicineName = (TextView) view.findViewById(R.id.tv_medicine_name);
                otherLayout = (TextView) view.findViewById(R.id.tv_other);
                stockText = (TextView) view.findViewById(R.id.tv_stock);
                itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
                pharmacyLayout = (LinearLayout) view.findViewById(R.id.ll_pharmacy);
                vendingLayout = (LinearLayout) view.findViewById(R.id.ll_vending);
            }

            /**
             * Only logs for the ll_item view; the selection itself goes through the listener set
             * on itemLayout in bindMedicine.
             */
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ll_item) {
                    Log.d("llLinear", "autoclick");
                }
            }
        }

    }

}
