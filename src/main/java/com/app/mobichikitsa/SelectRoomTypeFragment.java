/*
 * Shows the room-type step of the listing wizard: up to three names and icons taken from the
 * static lists in ListSpaceStepOne. refreshRoomTypes either binds the lists already loaded, when
 * dataLoaded is set, or calls fetchRoomTypes. fetchRoomTypes hides the content and runs
 * loadRoomTypes, whose callback binds the names and reveals the content. Tapping a name stores
 * that entry's id and name in ListSpaceStepOne.spaceName and categoryValue and moves on to
 * PropertyTypeFragment, so the lists must be filled before a tap.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.ApiResponseParser;

import app.util.AppLog;
import util.SessionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SelectRoomTypeFragment extends Fragment {

    /**
     * Static and used up once: when set, the next refresh binds from the existing lists and clears
     * it, so the refresh after that fetches again.
     */
    static boolean dataLoaded = false;

    ImageView bannerImage, iconOne, iconTwo, iconThree;
    LinearLayout contentLayout;
    TextView nameOne, nameTwo, nameThree;

    /**
     * Needs selectedItems to hold at least one entry, each a HashMap with "id" and "name"; a tap
     * before loading throws IndexOutOfBoundsException.
     */
    private static void selectRoomTypeOne(ListSpaceStepOne activity, View v) {
        ListSpaceStepOne.spaceName = (String) ((HashMap) ListSpaceStepOne.selectedItems.get(0)).get("id");
        ListSpaceStepOne.categoryValue = (String) ((HashMap) ListSpaceStepOne.selectedItems.get(0)).get("name");
        activity.showFragment(new PropertyTypeFragment());
    }

    /**
     * Same as selectRoomTypeOne, but for index 1, so at least two entries are needed.
     */
    private static void selectRoomTypeTwo(ListSpaceStepOne activity, View v) {
        ListSpaceStepOne.spaceName = (String) ((HashMap) ListSpaceStepOne.selectedItems.get(1)).get("id");
        ListSpaceStepOne.categoryValue = (String) ((HashMap) ListSpaceStepOne.selectedItems.get(1)).get("name");
        activity.showFragment(new PropertyTypeFragment());
    }

    /**
     * Same again for index 2, so at least three entries are needed.
     */
    private static void selectRoomTypeThree(ListSpaceStepOne activity, View v) {
        ListSpaceStepOne.spaceName = (String) ((HashMap) ListSpaceStepOne.selectedItems.get(2)).get("id");
        ListSpaceStepOne.categoryValue = (String) ((HashMap) ListSpaceStepOne.selectedItems.get(2)).get("name");
        activity.showFragment(new PropertyTypeFragment());
    }

    /**
     * With at least one entry, all three icons are set, but names are filled only for indexes that
     * exist. For example, two entries leave nameThree with its layout text while its icon still
     * shows.
     */
    private void bindRoomTypes() {
        if (ListSpaceStepOne.selectedItems.size() > 0) {
            this.iconOne.setImageResource(DrawableIds.roomTypeOneIcon);
            this.iconTwo.setImageResource(DrawableIds.roomTypeTwoIcon);
            this.iconThree.setImageResource(DrawableIds.roomTypeThreeIcon);
            this.nameOne.setText((CharSequence) ((HashMap) ListSpaceStepOne.selectedItems.get(0)).get("name"));
            if (ListSpaceStepOne.selectedItems.size() > 1) {
                this.nameTwo.setText((CharSequence) ((HashMap) ListSpaceStepOne.selectedItems.get(1)).get("name"));
            }
            if (ListSpaceStepOne.selectedItems.size() > 2) {
                this.nameThree.setText((CharSequence) ((HashMap) ListSpaceStepOne.selectedItems.get(2)).get("name"));
            }
        }
    }

    private void fetchRoomTypes() {
        contentLayout.setVisibility(View.GONE);
        // Volley delivers the listener on the main thread, so the callback can touch the views
        // directly.
        loadRoomTypes(getActivity(), () -> {
            bindRoomTypes();
            // Content becomes visible only here; the error listener leaves it hidden and says the
            // request failed.
            contentLayout.setVisibility(View.VISIBLE);
        });
    }

    /** Loads the wizard's lists into ListSpaceStepOne (also for EditPropertyType), then runs loaded. */
    static void loadRoomTypes(Context context, Runnable loaded) {
        // A GET request, for which Volley sends no body, so the empty param map has no effect;
        // only the bearer header goes with it.
        String url = "https://app.example/japi/getAdminListingProperties";

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ApiResponseParser parser = new ApiResponseParser(context);
                        ApiResponseParser.CatalogParser catalogParser = parser.new CatalogParser();
                        // Capacity entries are merged into selectedFilters without clearing it, so
                        // keys from earlier loads stay unless overwritten. The three lists below
                        // are cleared and refilled.
                        ListSpaceStepOne.selectedFilters.putAll(catalogParser.parseCapacity(response));
                        ListSpaceStepOne.selectedItems.clear();
                        ListSpaceStepOne.selectedCategories.clear();
                        ListSpaceStepOne.selectedOptions.clear();
                        // room_type supplies the three choices shown by this fragment; home_type
                        // and country fill other lists of ListSpaceStepOne.
                        ListSpaceStepOne.selectedItems.addAll(catalogParser.parseAmenityOptions(response, "room_type"));
                        ListSpaceStepOne.selectedCategories.addAll(catalogParser.parseAmenityOptions(response, "home_type"));
                        ListSpaceStepOne.selectedOptions.addAll(catalogParser.parseAmenityOptions(response, "country"));
                        // loaded runs only after all four collections are updated, so it can read
                        // them directly.
                        loaded.run();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // On failure only a toast appears, and loaded never runs.
                MeetDocApplication.showToast(context, context.getString(StringRes.requestFailed));
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                return new HashMap();
            }
        };

        // 20 s timeout and no retries.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        MeetDocApplication.getInstance().addRequestChecked(apiRequest);
    }

    private void refreshRoomTypes() {
        if (dataLoaded) {
            dataLoaded = false;
            bindRoomTypes();
        } else {
            this.fetchRoomTypes();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bannerImage = getView().findViewById(ResourceIds2.bannerImage);
        nameOne = getView().findViewById(ResourceIds2.roomTypeOneName);
        nameTwo = getView().findViewById(ResourceIds2.roomTypeTwoName);
        nameThree = getView().findViewById(ResourceIds2.roomTypeThreeName);
        iconOne = getView().findViewById(ResourceIds2.roomTypeOneImage);
        iconTwo = getView().findViewById(ResourceIds2.roomTypeTwoImage);
        iconThree = getView().findViewById(ResourceIds2.roomTypeThreeImage);
        contentLayout = getView().findViewById(ResourceIds2.roomTypeContent);
        // ListSpaceStepOne.titleText is a static view of the wizard, so it must be set before this
        // fragment's view is created.
        ListSpaceStepOne.titleText.setText(getString(ResourceIds4.selectRoomTypeTitle));

        // An asset load failure is only printed; the banner stays empty and the rest of the setup
        // continues.
        try {
            bannerImage.setImageBitmap(MeetDocApplication.loadAssetBitmap(getActivity(), "list_your_space_banner"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The cast needs the host to be ListSpaceStepOne, and the lambdas capture this activity
        // for showFragment.
        ListSpaceStepOne activity = (ListSpaceStepOne) getActivity();
        nameOne.setOnClickListener(view -> selectRoomTypeOne(activity, view));
        nameTwo.setOnClickListener(view -> selectRoomTypeTwo(activity, view));
        nameThree.setOnClickListener(view -> selectRoomTypeThree(activity, view));

        this.refreshRoomTypes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the process-wide default handler each time this view is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View root = inflater.inflate(ResourceIds3.fragmentSelectRoomType, container, false);
        AppLog.debug("Select room type", "Select room type: onCreateView");
        return root;
    }
}
