/*
 * Loads the stored payload records for one patient and consent and shows them as a list, from
 * which a record can be opened in AbhaPayloadView. onCreate reads the patient and consent ids from
 * the launching intent and attaches PayloadAdapter to payloadItems. It then calls
 * fetchPayloadList, which sends an authorised GET and, on a "true" status, fills payloadItems and
 * the static payloadIds in the same loop. payloadIds is state shared with AbhaPayloadView, which
 * reads it by index to page between records, so its order must match the adapter rows. The search
 * button replaces patientId with the typed text and fetches again with the same consentId.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbhaPayloadList extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Row data for the adapter, one map per record with the keys payloadStorageId,
     * contextReferenceId, date and fileName. The adapter holds this same list object, so the list
     * is cleared and refilled in place and must not be reassigned.
     */
    List payloadItems = new ArrayList<>();
    PayloadAdapter adapter;
    String patientId, consentId;
    /**
     * Static so that AbhaPayloadView can reach it. Index i holds the id of row i because both
     * lists are filled in one loop, and the contents remain until the next response clears them.
     */
    public static List payloadIds = new ArrayList<>();
    Dialog progressDialog;
    LinearLayout emptyView;
    TextView headerTitle;
    ImageView backButton;
    EditText patientIdInput;
    Button searchButton;

    /**
     * A network that is still CONNECTING also counts as available, so a request can still fail and
     * end in the error listener. On false the no-internet toast has already been shown, so callers
     * only need to skip their request.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
                activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.showToast(this, getString(StringRes.no_internet_connection));
            return false;
        }
    }

    private void fetchPayloadList() {
        if (isNetworkAvailable()) {
            progressDialog.show();

            // Both ids go through Uri.encode, so a typed patient id containing spaces or & stays
            // inside its own query parameter.
            String url = "https://records.example/japi/getAbhaPayloadList?patientId=" + Uri.encode(patientId) + "&consentId=" + Uri.encode(consentId);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            // Everything is cleared before parsing, so a failed or non-true
                            // response leaves an empty screen instead of the previous patient's
                            // rows, and the static ids stay in step with the rows.
                            payloadIds.clear();
                            payloadItems.clear();
                            adapter.notifyDataSetChanged();
                            Log.e("response data :", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String status = JsonUtils.getString(jsonObject, "status");
                                // Rows load only when status equals "true", ignoring case.
                                // Otherwise the server's message is toasted, and if message is
                                // absent getString throws and the generic failure toast in the
                                // catch is shown instead.
                                if (status.equalsIgnoreCase("true")) {
                                    payloadItems.clear();
                                    JSONArray dataArray = jsonObject.getJSONArray("abhaPayloadStorageList");
                                    Log.e("array==>", dataArray.toString());
                                    // Visibility is decided before the loop: a zero-length array
                                    // adds no rows and leaves the empty view showing in place of
                                    // the list.
                                    if (dataArray.length() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        Map item = new HashMap<>();
                                        JSONObject jsonObject2 = dataArray.getJSONObject(i);
                                        // The id is stored both in the row map and in payloadIds,
                                        // so the detail screen can open by row position and then
                                        // page by index through the same ids.
                                        item.put("payloadStorageId", JsonUtils.getString(jsonObject2, "id"));
                                        item.put("contextReferenceId", JsonUtils.getString(jsonObject2, "contextReference"));
                                        item.put("date", JsonUtils.getString(jsonObject2, "createdAt"));
                                        item.put("fileName", JsonUtils.getString(jsonObject2, "file"));
                                        payloadItems.add(item);
                                        payloadIds.add(JsonUtils.getString(jsonObject2, "id"));


                                    }
                                    // A single notify after the loop redraws all rows at once,
                                    // after payloadItems and payloadIds are both complete.
                                    adapter.notifyDataSetChanged();
                                } else {

                                    ToastUtil.makeText(AbhaPayloadList.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e) {
                                // A body that is not JSON, or that lacks the
                                // abhaPayloadStorageList array, ends here with the rows already
                                // cleared.
                                ToastUtil.makeText(AbhaPayloadList.this, "API Request Failed. Please try again later.", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            ToastUtil.makeText(AbhaPayloadList.this, "API Request Failed. Please try again later.", Toast.LENGTH_SHORT).show();

                            AppLog.debug("ErrorResponse", "Error: " + error.getMessage());
                        }
                    }
            ) {

                @Override
                public Map getHeaders() {
                    Map headers = new HashMap();
                    headers.put("Authorization", "Bearer " + SessionManager.getToken());
                    return headers;
                }

                @Override
                protected Map getParams() {
                    return new HashMap();
                }
            };
            // A 20000 ms timeout with 0 retries: a slow server fails once after 20 seconds and
            // goes to the error listener, and the multiplier of 1 has no effect without retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            MeetDocApplication.getInstance().addRequestChecked(stringRequest);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_abha_payload_list);
        // The dialog must exist before fetchPayloadList runs, because that method shows it
        // straight away.
        progressDialog = MeetDocApplication.createMessageDialog(AbhaPayloadList.this, getString(StringRes.please_wait));

        backButton = findViewById(IdRes.back_button);
        headerTitle = findViewById(IdRes.header_title);
        backButton.setVisibility(android.view.View.VISIBLE);
        headerTitle.setVisibility(android.view.View.VISIBLE);
        headerTitle.setText("Record");
        recyclerView = findViewById(IdRes.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter receives the same list reference that the response handler clears and
        // refills.
        adapter = new PayloadAdapter(payloadItems);
        recyclerView.setAdapter(adapter);

        // Get data from intent

        patientId = getIntent().getStringExtra("patient_id");
        consentId = getIntent().getStringExtra("consentId");
        // Looked up before the fetch because the response handler sets this view's visibility.
        emptyView = findViewById(IdRes.empty_view);
        fetchPayloadList();



        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onBackPressed();
            }
        });


        patientIdInput = findViewById(IdRes.patient_id_input);
        searchButton = findViewById(IdRes.search_button);

        searchButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Only patientId changes; consentId from the intent is kept. An empty box searches
                // with an empty patient id.
                patientId = patientIdInput.getText().toString();
                fetchPayloadList();
            }
        });

    }


    /**
     * Binds each row map to an item_abha_payload view, and its two buttons open AbhaPayloadView
     * with the row's id, its position and a tag that picks which server rendering is loaded.
     */
    public class PayloadAdapter extends RecyclerView.Adapter<PayloadAdapter.PayloadViewHolder> {
        private final List items;

        public PayloadAdapter(List items) {
            this.items = items;
        }

        @Override
        public PayloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_abha_payload, parent, false);
            return new PayloadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PayloadViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bindItem(PayloadViewHolder holder, int position) {
            // Values come straight from the row map, so a missing key gives a null, which TextView
            // shows as empty text.
            holder.payloadIdText.setText((CharSequence) ((Map) items.get(position)).get("payloadStorageId"));
            holder.contextRefText.setText((CharSequence) ((Map) items.get(position)).get("contextReferenceId"));
            holder.dateText.setText((CharSequence) ((Map) items.get(position)).get("date"));
            holder.fileNameText.setText((CharSequence) ((Map) items.get(position)).get("fileName"));
            // position is captured when the row is bound. It selects the id to open and is also
            // passed as the detail screen's starting index into payloadIds.
            holder.newViewButton.setOnClickListener(v -> openNewPayload(position, v));
            holder.oldViewButton.setOnClickListener(v -> openOldPayload(position, v));
        }

        /**
         * The tag "old" makes AbhaPayloadView use the getAbhaPayloadViewOld endpoint, both for
         * this record and for each record it pages to.
         */
        private void openOldPayload(int position, View v) {
            Intent intent = new Intent(AbhaPayloadList.this, AbhaPayloadView.class);
            intent.putExtra("payloadStorageId", (String) ((Map) items.get(position)).get("payloadStorageId"));
            intent.putExtra("position", position);
            intent.putExtra("tag", "old");
            startActivity(intent);
        }

        /**
         * Same as openOldPayload but with the tag "new", so the detail screen calls
         * getAbhaPayloadView.
         */
        private void openNewPayload(int position, View v) {
            Intent intent = new Intent(AbhaPayloadList.this, AbhaPayloadView.class);
            intent.putExtra("payloadStorageId", (String) ((Map) items.get(position)).get("payloadStorageId"));
            intent.putExtra("position", position);
            intent.putExtra("tag", "new");
            startActivity(intent);
        }

        /**
         * Caches the row's view lookups so that binding only sets text and listeners.
         */
        public class PayloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView payloadIdText;
            TextView contextRefText;
            TextView dateText;
            TextView fileNameText;

            ImageView newViewButton, oldViewButton;

            public PayloadViewHolder(View itemView) {
                super(itemView);
                payloadIdText = itemView.findViewById(IdRes.payload_id_text);
                contextRefText = itemView.findViewById(IdRes.context_ref_text);
                dateText = itemView.findViewById(IdRes.date_text);
                fileNameText = itemView.findViewById(IdRes.file_name_text);
                newViewButton = itemView.findViewById(IdRes.new_view_button);
                oldViewButton = itemView.findViewById(IdRes.old_view_button);
            }

            @Override
            public void onClick(View v) {
                // The position is read at click time, and it is NO_POSITION while the row is being
                // removed or the adapter is updating, so the guard skips such clicks.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Map clickedItem = (Map) items.get(position);

                    Log.e("clickedItem:", String.valueOf(v.getId()) + IdRes.new_view_button);
                    Intent intent = new Intent(AbhaPayloadList.this, AbhaPayloadView.class);
                    intent.putExtra("payloadStorageId", (String) clickedItem.get("payloadStorageId"));
                    startActivity(intent);
                    Log.e("view", "View icon hit");
                }
            }
        }
    }
}
