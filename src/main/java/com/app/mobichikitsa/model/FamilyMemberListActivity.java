/*
 * Screen listing the accounts linked to the signed-in user, each with options to edit or delink.
 * Each onResume GETs the linked patients, flattens every JSON entry into a String map in
 * familyListMapData, and shows the maps through the inner RecyclerViewAdapter, or shows the empty
 * layout when none come back. The add button opens SignUpActivity with FamilySignUp set and raises
 * isRefresh, so the reload on return updates the existing adapter. Delinking sends its own GET and
 * then reloads the list; progressDialog is shown at the start of each request and dismissed in its
 * listeners.
 */
package com.app.mobichikitsa.model;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.mobichikitsa.EditProfile;
import com.app.mobichikitsa.MeetDocApplication;
import com.app.mobichikitsa.SignUpActivity;
import com.app.mobichikitsa.ColorIds;
import com.app.mobichikitsa.DrawableIds;
import com.app.mobichikitsa.LayoutIds;
import com.app.mobichikitsa.ResourceIds2;
import com.app.mobichikitsa.StringIds;

import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMemberListActivity extends AppCompatActivity {

    ImageView back;
    TextView title;
    ImageView addMember;

    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    List<Map<String, String>> familyListMapData = new ArrayList<>();
    Dialog progressDialog;
    LinearLayout noDataLay;
    /**
     * Boxed flag, false until the add button is pressed; nothing shown sets it back, so every
     * later load after that press notifies the existing adapter.
     */
    Boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityFamilyMemberList);

        back = findViewById(ResourceIds2.backButton);
        back.setVisibility(View.VISIBLE);
        title = findViewById(ResourceIds2.toolbarTitle);
        title.setText("Family Member");
        title.setVisibility(View.VISIBLE);
        addMember = findViewById(ResourceIds2.addMemberButton);
        addMember.setVisibility(View.VISIBLE);
        addMember.setColorFilter(getResources().getColor(ColorIds.addMemberTint));
        // One dialog is built here and reused by every request, so the show and dismiss calls from
        // list loads and delinks all act on the same instance.
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(StringIds.loadingMessage));

        noDataLay =findViewById(ResourceIds2.emptyLayout);
        recyclerView = findViewById(ResourceIds2.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        addMember.setOnClickListener(view -> {

            Intent intent = new Intent(this, SignUpActivity.class);
            intent.putExtra("FamilySignUp", true);
            startActivity(intent);
            // Set right after the sign-up screen is started, so it is already true when onResume
            // reloads on return.
            isRefresh = true;
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    /**
     * Reloads on every return to the foreground, including the first start after onCreate; this is
     * both the first load and the refresh after other screens close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        patientSelectionList();
    }

    /**
     * Shows the dialog, then fetches asynchronously; Volley runs the listeners on the main thread,
     * where they dismiss it.
     */
    public void patientSelectionList() {
        progressDialog.show();
        // A GET sends no params, so the user id goes in the query string.
        Request stringRequest = new StringRequest(Request.Method.GET, "https://health-portal.example/japi/getLinkedPatients?userId=" + SessionManager.getUserId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            JSONArray resArray = mainObject.getJSONArray("result");
                            // An empty result array skips the clear, so maps from an earlier load
                            // stay in familyListMapData while the empty layout covers the list.
                            if (resArray.length() != 0) {
                                // Cleared before refilling, so repeated onResume loads replace the
                                // rows instead of appending duplicates.
                                familyListMapData.clear();
                                for (int i = 0; i < resArray.length(); i++) {
                                    JSONObject jsonObject = resArray.getJSONObject(i);
                                    Map<String, String> map = new HashMap<>();

                                    // getString and getBoolean throw JSONException when a key is
                                    // missing, which sends control to the catch below with the
                                    // maps added so far left in the list; keys read with optString
                                    // fall back to "".
                                    map.put("user_id", jsonObject.getString("user_id"));
                                    map.put("patientId", jsonObject.getString("patientId"));
                                    map.put("first_name", jsonObject.getString("first_name"));
                                    map.put("last_name", jsonObject.getString("last_name"));
                                    map.put("middle_name", jsonObject.optString("middle_name", ""));
                                    map.put("aadhar_no", jsonObject.optString("aadhar_no", ""));
                                    map.put("abha", jsonObject.optString("abha", ""));
                                    map.put("house_name", jsonObject.optString("house_name", ""));
                                    map.put("house_no", jsonObject.optString("house_no", ""));
                                    map.put("user_image", jsonObject.optString("user_image", ""));
                                    map.put("email", jsonObject.optString("email", ""));
                                    map.put("gender", jsonObject.getString("gender"));
                                    map.put("reg_number", jsonObject.optString("reg_number", ""));
                                    map.put("qualifications", jsonObject.optString("qualifications", ""));
                                    map.put("phone_number", jsonObject.optString("phone_number", ""));
                                    map.put("address", jsonObject.optString("address", ""));
                                    map.put("referal_url", jsonObject.optString("referal_url", ""));
                                    map.put("type", jsonObject.getString("type"));
                                    map.put("dob", jsonObject.getString("dob"));
                                    map.put("kiosk_id", jsonObject.optString("kiosk_id", ""));
                                    map.put("kiosk_location", jsonObject.optString("kiosk_location", ""));
                                    // Booleans are stored as "true" or "false" strings, which
                                    // onBindViewHolder compares against; the server's mobileVerify
                                    // is stored under phone_verified.
                                    map.put("email_verified", String.valueOf(jsonObject.getBoolean("email_verified")));
                                    map.put("phone_verified", String.valueOf(jsonObject.getBoolean("mobileVerify")));
                                    map.put("pincode", jsonObject.optString("pincode", ""));
                                    map.put("city", jsonObject.optString("city", ""));
                                    map.put("clientId", jsonObject.optString("clientId", ""));
                                    map.put("healthWorker", String.valueOf(jsonObject.getBoolean("healthWorker")));
                                    map.put("state", jsonObject.optString("state", ""));
                                    map.put("_dob_calculated", String.valueOf(jsonObject.getBoolean("_dob_calculated")));
                                    map.put("relation", jsonObject.optString("relation", ""));
                                    familyListMapData.add(map);
                                    Log.e("map", "count " + familyListMapData.size());

                                    noDataLay.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                // On the first load isRefresh is false, so a new adapter is built
                                // over familyListMapData and attached. After the add button,
                                // isRefresh is true and the adapter exists, so only
                                // notifyDataSetChanged runs. Any later load with isRefresh still
                                // false attaches a fresh adapter over the same list.
                                if (isRefresh && adapter != null) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter = new RecyclerViewAdapter(familyListMapData);
                                    recyclerView.setAdapter(adapter);
                                }
                            } else {
                                noDataLay.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            noDataLay.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            // The views are restored first. The parse error is then logged.
                            Log.e("Error", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog and logs; the list and empty layout
                // keep the state left by the previous load.
                progressDialog.dismiss();
                Log.e("Error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map params = new HashMap();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", SessionManager.getUserId());
                return params;
            }
        };
        // 20000 ms timeout, no retries and backoff multiplier 1.0, so a slow reply fails after a
        // single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);


    }


    /**
     * The target user id goes in the query string and the request has no body. On success it
     * closes the dialog, reloads the list through patientSelectionList, which shows the dialog
     * again, and shows a toast. On failure it shows a toast and closes the dialog.
     */
    private void delink(String familyUserId) {
        progressDialog.show();
        String apiUrl = "https://health-portal.example/japi/removeParentLink?user_id=" + familyUserId;
        Request stringRequest = new StringRequest(Request.Method.GET, apiUrl,
                response -> {
                    progressDialog.dismiss();
                    patientSelectionList();
                    ToastUtil.makeText(this, "Account successfully delinked.", Toast.LENGTH_LONG).show();
                },
                error -> {
                    ToastUtil.makeText(this, "Failed to delink account. Please try again.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Keeps the list reference it is given, the activity's familyListMapData, so clearing and
     * refilling that list in patientSelectionList changes what the adapter shows once it is
     * notified or replaced.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        private final List<Map<String, String>> data;

        /**
         * One listener serves the row, the edit button and the delink button. onClick tells them
         * apart by view id; a tap on the row itself matches neither branch and only logs the
         * position.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView puid, name, relation;
            ImageView editProfile, roundedImageViewPicture, delinkProfile;

            public ViewHolder(View itemView) {
                super(itemView);
                puid = itemView.findViewById(ResourceIds2.puidText);
                name = itemView.findViewById(ResourceIds2.nameText);
                relation = itemView.findViewById(ResourceIds2.relationText);

                editProfile = itemView.findViewById(ResourceIds2.editProfileButton);
                delinkProfile = itemView.findViewById(ResourceIds2.delinkProfileButton);
                roundedImageViewPicture = itemView.findViewById(ResourceIds2.profilePicture);

                itemView.setOnClickListener(this);
                editProfile.setOnClickListener(this);
                delinkProfile.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // NO_POSITION is returned while the row has no adapter position, for example
                // during removal; such clicks are ignored instead of indexing data with -1.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Map<String, String> clickedItem = data.get(position);
                    Log.e("clickedItem:", String.valueOf(position));

                    if (view.getId() == ResourceIds2.delinkProfileButton) {
                        delink(clickedItem.get("user_id").toString());
                    }

                    if (view.getId() == ResourceIds2.editProfileButton) {
                        Log.e("iv_edit_profile", "iv_edit_profile");
                        Intent intent = new Intent(FamilyMemberListActivity.this, EditProfile.class);
                        // True for a row whose user_id differs from the signed-in user's: signed
                        // in as "15", a row with "22" passes true and the row with "15" passes
                        // false.
                        intent.putExtra("editFamilyMemberDetails", !data.get(position).get("user_id").equals(SessionManager.getUserId()));
                        intent.putExtra("familyMemberUserId", clickedItem.get("user_id").toString());
                        startActivity(intent);
                    }

                }
            }
        }

        public RecyclerViewAdapter(List<Map<String, String>> data) {
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemFamilyMember, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            String puIDStr = data.get(position).get("patientId");
            String nameStr = data.get(position).get("first_name") + " " + data.get(position).get("last_name");
            String relationStr = data.get(position).get("relation");

            holder.puid.setText(puIDStr);
            holder.name.setText(nameStr);
            holder.relation.setText(relationStr);

            // A missing user_image was stored as "" by optString, so that row gets the placeholder
            // drawable. Otherwise Picasso loads the URL through an ImageLoader built with the
            // session token, shows the placeholder until the image arrives, and fits it
            // centre-cropped into the view.
            if (data.get(position).get("user_image").equalsIgnoreCase("")) {
                holder.roundedImageViewPicture.setImageResource(DrawableIds.profilePlaceholder);
            } else {
                ImageLoader imageLoader = new ImageLoader(SessionManager.getToken(), FamilyMemberListActivity.this);
                imageLoader.getPicasso().load(data.get(position).get("user_image")).
                        placeholder(DrawableIds.profilePlaceholder).
                        centerCrop().
                        fit().into(holder.roundedImageViewPicture);
            }

            // Only verified family members other than the signed-in user can be delinked
            if (!data.get(position).get("user_id").equals(SessionManager.getUserId()) &&
                    (data.get(position).get("email_verified").equals("true") ||
                            data.get(position).get("phone_verified").equals("true"))) {
                // For example, the signed-in user's own row never shows the button; another row
                // with email_verified "false" and phone_verified "true" shows it; a row with both
                // "false" hides it.
                holder.delinkProfile.setVisibility(View.VISIBLE);
            } else {
                holder.delinkProfile.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the activity's map list directly, so it matches whatever patientSelectionList
            // last left in it.
            return data.size();
        }
    }
}
