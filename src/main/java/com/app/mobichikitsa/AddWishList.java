/*
 * Shows the wish lists returned by the server as a tappable list and lets the user add or remove
 * one item, identified by the "list_id" extra, from each wish list, or create a new wish list.
 * loadWishLists fills wishListItems and attaches a WishListAdapter over that same list. Row taps
 * and the create button both call sendRequest, which posts form parameters with a bearer header.
 * Its response handler either mirrors a confirmed add/remove back into the search or
 * similar-listings screen, or reverts the row's optimistic change. A successful create appends the
 * new row and immediately chains an add request for it.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.util.AppLog;
import util.SessionManager;
import app.parse.ApiResponseParser;
import app.parse.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWishList extends BaseActivity {
    ImageView backButton;
    TextView titleText, createButton;
    EditText nameInput;
    RelativeLayout container;
    /**
     * Rows as HashMaps with string values under keys such as wish_id, wish_name, already_added and
     * listing_count; the adapter holds this same list instance, so edits here show up after
     * notifyDataSetChanged.
     */
    ArrayList wishListItems = new ArrayList();
    RecyclerView recyclerView;
    WishListAdapter adapter;
    /**
     * Read from the intent in onCreate; listId goes into every request, while from and position
     * choose which other screen's row updateLikedStatus writes to.
     */
    String listId = "", from = "";
    int position;
    /**
     * Shared static list that is cleared at the start of every load response; the create button
     * refuses any name it already contains.
     */
    public static ArrayList wishLists = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(AddWishList.this));
        setContentView(LayoutRes.activity_add_wish_list);
        MeetDocApplication.showLoadingDialog(this);
        titleText = (TextView) findViewById(IdRes.title_text);
        backButton = (ImageView) findViewById(IdRes.back_arrow);
        nameInput = (EditText) findViewById(IdRes.wish_name_input);
        recyclerView = (RecyclerView) findViewById(IdRes.wish_list_recycler);
        // The list had no LayoutManager, so no row was laid out.
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        container = (RelativeLayout) findViewById(IdRes.wish_list_container);
        createButton = (TextView) findViewById(IdRes.create_wish_button);
        // Turning the arrow 180 degrees mirrors it for right-to-left Arabic layouts.
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180.0f : 0.0f);
        titleText.setText(getResources().getString(StringRes.add_wish_list_title));
        backButton.setVisibility(View.VISIBLE);

        MeetDocApplication.hideKeyboard(AddWishList.this, findViewById(IdRes.wish_list_root));

        // getExtras() must not be null here; a missing "list_id" or "from" gives null, and a
        // missing "position" gives 0.
        listId = getIntent().getExtras().getString("list_id");
        from = getIntent().getExtras().getString("from");
        position = getIntent().getExtras().getInt("position");

        nameInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});

        createButton.setOnClickListener(view -> {
            MeetDocApplication.disableViewTemporarily(createButton);
            MeetDocApplication.hideKeyboardForActivity(AddWishList.this);

            String name = nameInput.getText().toString().trim();
            // The name is trimmed first, so input that is only spaces counts as empty and shows
            // the alert.
            if (name.length() == 0) {
                MeetDocApplication.showAlert(AddWishList.this, getString(StringRes.alert_title), getString(StringRes.wish_name_empty));
            } else if (!wishLists.contains(name)) {
                HashMap parameters = new HashMap();
                parameters.put("user_id", SessionManager.getUserId());
                parameters.put("wish_name", name);
                parameters.put("wish_id", "0");
                sendRequest("https://api.clinic.example/japi/php/createwishlist", 0, "create", parameters);
            } else {
                MeetDocApplication.showAlert(AddWishList.this, getString(StringRes.alert_title), getString(StringRes.wish_name_exists));
            }
        });

        backButton.setOnClickListener(view -> onBackClick(view));

        loadWishLists();
    }

    /**
     * Posts parameters to url. Any action other than "addorRemove" is treated as a create
     * response, and pos is the index in wishListItems of the row that the response refers to.
     */
    private void sendRequest(String url, int pos, String action, HashMap parameters) {
        Request stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    private void handleResponse(String response) {
                        AppLog.debug("res", "res=" + response);
                        try {
                            // The add/remove response reports the server's verdict on a change the
                            // row already shows, since toggleWishList and the create branch flip
                            // the row before sending.
                            if (action.equals("addorRemove")) {
                                JSONObject object = new JSONObject(response);
                                String status = JsonUtils.getString(object, "status");
                                String msg = JsonUtils.getString(object, "message");
                                // Confirmed: the row's current already_added value, which is the
                                // new state, is pushed to the screen this one was opened from.
                                if (status.equalsIgnoreCase("true")) {
                                    updateLikedStatus((String) ((HashMap) wishListItems.get(pos)).get("already_added"));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (status.equalsIgnoreCase("false")) {
                                    HashMap item = (HashMap) wishListItems.get(pos);
                                    boolean added = ((String) item.get("already_added")).equalsIgnoreCase("true");
                                    item.put("already_added", added ? "false" : "true");
                                    adapter.notifyDataSetChanged();
                                    item.put("listing_count", Integer.toString(Integer.parseInt((String) item.get("listing_count")) + (added ? -1 : 1)));
                                    MeetDocApplication.showToast(AddWishList.this, msg);
                                } else if (JsonUtils.getString(object, "status").equalsIgnoreCase("error")) {
                                    // Returns early so a second error dialog is not stacked on one
                                    // that is already showing.
                                    if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {
                                        return;
                                    }
                                    MeetDocApplication.showMessageDialog(AddWishList.this, JsonUtils.getString(object, "message"));
                                }
                            } else {
                                MeetDocApplication.showToast(AddWishList.this, getString(StringRes.wish_list_created));
                                nameInput.setText("");
                                HashMap p = new HashMap();
                                p.putAll(new ApiResponseParser(AddWishList.this).parseWishAdd(response));
                                // The new row is marked as added before its add request runs, so a
                                // "false" reply flips it back through the branch above.
                                p.put("already_added", "true");
                                wishListItems.add(p);

                                HashMap parameters = new HashMap();
                                parameters.put("user_id", SessionManager.getUserId());
                                parameters.put("list_id", listId);
                                parameters.put("wish_id", (String) p.get("wish_id"));
                                // The appended row is the last element, so its index is size() -
                                // 1, and this follows the same add/remove path as a row tap.
                                sendRequest("https://api.clinic.example/japi/php/addandremovewishlist", wishListItems.size() - 1, "addorRemove", parameters);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.error("Login Error", "Error: " + error.getMessage());
                    }
                }) {
            @Override
            public Map getHeaders() {
                HashMap map = new HashMap();
                map.put("Authorization", "Bearer " + SessionManager.getToken());
                return map;
            }

            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.putAll(parameters);
                AppLog.debug("parameters", "parameters==" + params);
                return params;
            }
        };
        // Twenty-second timeout with zero retries (backoff multiplier 1.0), so a slow or failed
        // call is attempted only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Fetches the wish lists for the current user and listId, then builds the adapter once the
     * reply arrives.
     */
    private void loadWishLists() {
        Request stringRequest = new StringRequest(Request.Method.POST, "https://api.clinic.example/japi/php/getwishlists",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    private void handleResponse(String response) {
                        AppLog.debug("res", "res=" + response);
                        wishLists.clear();
                        ApiResponseParser parser = new ApiResponseParser(AddWishList.this);
                        // Parsed rows are appended to wishListItems rather than replacing what is
                        // already there.
                        wishListItems.addAll(parser.parseWishLists("addwish", response));
                        AppLog.debug("wishLists", "wishLists=" + wishLists);
                        // A new adapter is created over wishListItems for every response, so taps
                        // always act on the list that is on screen.
                        adapter = new AddWishList.WishListAdapter(AddWishList.this, wishListItems);
                        recyclerView.setAdapter(adapter);
                    }
                },
                new Response.ErrorListener() {
                    // Load failures are ignored, which leaves the list without an adapter and
                    // empty.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public Map getHeaders() {
                HashMap map = new HashMap();
                map.put("Authorization", "Bearer " + SessionManager.getToken());
                return map;
            }

            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", SessionManager.getUserId());
                params.put("list_id", listId);
                AppLog.debug("parameters", "parameters==" + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    private void onBackClick(View view) {
        finish();
    }

    // Mirrors the new liked state into the list this screen was opened from
    private void updateLikedStatus(String isLiked) {
        // A string equal to "true" (ignoring case) becomes "yes" and anything else becomes "no".
        // For example, "TRUE" gives "yes".
        String likedValue = isLiked.equalsIgnoreCase("true") ? "yes" : "no";
        int source = -1;
        switch (from) {
            case "homeRecent":
                source = 0;
                break;
            case "homeAdded":
                source = 1;
                break;
            case "search":
                source = 2;
                break;
            case "wishlisting":
                source = 3;
                break;
            case "detail":
                source = 4;
                break;
            case "similarlist":
                source = 5;
                break;
            case "profile":
                source = 6;
                break;
        }
        // Only the codes for "search" (2) and "similarlist" (5) change anything. Every other code,
        // and the -1 left when from matches no case, writes nothing, and position must be a valid
        // index in the chosen list.
        switch (source) {
            case 2:
                // search
                ((HashMap) SearchFragment.results.get(position)).put("liked", likedValue);
                SearchFragment.adapter.notifyDataSetChanged();
                break;
            case 5:
                // similarlist
                ((HashMap) PlaceDetail.similarListings.get(position)).put("liked", likedValue);
                PlaceDetail.similarAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the network receiver through MeetDocApplication whenever the screen leaves
        // the foreground.
        MeetDocApplication.unregisterNetworkReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog is shown again each time the screen returns to the foreground, as it
        // is in onCreate.
        MeetDocApplication.showLoadingDialog(this);
    }

    /**
     * Binds each wish list to a row with its name and an added or not-added icon; items is the
     * activity's wishListItems.
     */
    public class WishListAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList items;

        public WishListAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public WishListAdapter.WishListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View photoView = inflater.inflate(LayoutRes.item_wish_list, parent, false);
            AddWishList.WishListAdapter.WishListViewHolder viewHolder = new AddWishList.WishListAdapter.WishListViewHolder(photoView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AddWishList.WishListAdapter.WishListViewHolder vh = (AddWishList.WishListAdapter.WishListViewHolder) holder;
            bindItem(vh, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bindItem(AddWishList.WishListAdapter.WishListViewHolder viewHolder, int position) {
            try {
                HashMap m = (HashMap) items.get(position);
                viewHolder.nameText.setText((CharSequence) m.get("wish_name"));
                // The icon reflects only already_added: "true" in any case shows the added icon,
                // and any other value shows the other icon.
                viewHolder.likeIcon.setImageResource(((String) m.get("already_added")).equalsIgnoreCase("true") ? DrawableRes.ic_wish_added : DrawableRes.ic_wish_not_added);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class WishListViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView likeIcon;
            RelativeLayout rowLayout;

            public WishListViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(IdRes.wish_name_text);
                rowLayout = (RelativeLayout) itemView.findViewById(IdRes.wish_row_layout);
                likeIcon = (ImageView) itemView.findViewById(IdRes.wish_row_icon);
                likeIcon.setVisibility(View.VISIBLE);

                // Tapping anywhere on the row layout toggles membership, not only tapping the
                // icon.
                rowLayout.setOnClickListener(view -> toggleWishList(view));
            }

            private void toggleWishList(View view) {
                // A holder that is being removed or rebound reports NO_POSITION, and using it as
                // an index would fail.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Flips the row before the server answers. For example, already_added "true" with
                // listing_count "5" becomes "false" and "4", and the response handler either keeps
                // or reverts this.
                if (((String) ((HashMap) wishListItems.get(getAdapterPosition())).get("already_added")).equalsIgnoreCase("true")) {
                    ((HashMap) wishListItems.get(getAdapterPosition())).put("already_added", "false");
                    ((HashMap) wishListItems.get(getAdapterPosition())).put("listing_count", Integer.toString(Integer.parseInt((String) ((HashMap) wishListItems.get(getAdapterPosition())).get("listing_count")) - 1));
                } else {
                    ((HashMap) wishListItems.get(getAdapterPosition())).put("already_added", "true");
                    ((HashMap) wishListItems.get(getAdapterPosition())).put("listing_count", Integer.toString(Integer.parseInt((String) ((HashMap) wishListItems.get(getAdapterPosition())).get("listing_count")) + 1));
                }
                HashMap parameters = new HashMap();
                parameters.put("user_id", SessionManager.getUserId());
                parameters.put("list_id", listId);
                // items and wishListItems are the same list, so this reads the wish_id of the row
                // just flipped.
                parameters.put("wish_id", (String) ((HashMap) items.get(getAdapterPosition())).get("wish_id"));
                sendRequest("https://api.clinic.example/japi/php/addandremovewishlist", getAdapterPosition(), "addorRemove", parameters);
            }
        }
    }
}
