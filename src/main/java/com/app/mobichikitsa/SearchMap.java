/*
 * Shows search results as a map of price markers and a swipeable strip of cards below it, fetching
 * results ten at a time from a POST endpoint. onCreate copies the search parameters from the
 * launching intent, builds the pager over the shared results list and requests the first page,
 * while the map arrives separately through onMapReady. Each response is appended to results, the
 * cards are refreshed and markers are added for the new entries. Swiping a card highlights its
 * marker, centres the map on it and may fetch the next page; tapping a marker selects the matching
 * card, and tapping a card opens PlaceDetail.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.app.external.RoundedImageView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.util.AppLog;
import util.SessionManager;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchMap extends BaseActivity implements com.google.android.gms.maps.OnMapReadyCallback{

    String tag = "SearchMap";

    Display display;
    com.google.android.gms.maps.GoogleMap googleMap;
    ImageView backButton;
    SearchMap.SearchResultAdapter adapter;
    int cardWidth, cardHeight, mapHeight, mapWidth;
    ViewPager viewPager;
    /**
     * Index of the current card, written by the page listener and read both by highlightMarker and
     * by the adapter to decide which card shows its selection border.
     */
    int selectedPosition = 0;
    SupportMapFragment mapFragment;
    String query;
    int edgePadding;
    /**
     * Number of server pages, set only once the first response gives the total count; while it is
     * 0, no further page can be requested.
     */
    int pageCount = 0;
    int totalCount;
    int pageMargin;
    /**
     * Highest page offset requested so far; it is raised before a request is sent and lowered
     * again by the error listener, so a failed page is requested again.
     */
    int loadedPages = 0;
    /**
     * Set before a follow-up page request and cleared by both listeners, so only one extra page is
     * in flight at a time.
     */
    boolean pageLoading = false;
    /**
     * List of result maps shared by reference with the adapter, so adding to it and notifying the
     * adapter is how new cards appear.
     */
    ArrayList results = new ArrayList();
    /**
     * Search parameters from the intent; getParams adds the user id, offset and limit to this same
     * map on every request.
     */
    HashMap params = new HashMap();

    /**
     * Markers keyed by their result index, so index i here lines up with card i in the pager.
     */
    Map markers = new HashMap();


    /**
     * Adds one price marker for each result from offset*10 to the end of the list, e.g. offset 1
     * with 20 results covers indices 10 to 19; does nothing until the map exists.
     */
    private void addMarkers(int offset) {
        if (googleMap != null) {
            Drawable trasparentDrawable = getResources().getDrawable(R.drawable.transparent_color);
            com.google.maps.android.ui.IconGenerator iconFactory = new com.google.maps.android.ui.IconGenerator(this);

            iconFactory.setBackground(trasparentDrawable);
            iconFactory.setColor(Color.WHITE);

            // Both arrays are sized to the whole list and indexed by the absolute result index, so
            // slots before offset*10 stay null.
            LatLng positions[] = new LatLng[results.size()];

            Bitmap icons[] = new Bitmap[results.size()];
            for (int i = offset * 10; i < results.size(); i++) {
                HashMap mapp = new HashMap();
                mapp = (HashMap) results.get(i);

                LatLng coordinate = new LatLng(Double.parseDouble((String) mapp.get("lat")), Double.parseDouble((String) mapp.get("lon")));

                positions[i] = coordinate;

                icons[i] =  iconFactory.makeIcon((String) mapp.get("currency") + " " + (String) mapp.get("price"));

                Marker plcae = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(icons[i])).position(coordinate).anchor(0.5f,0.5f));

                markers.put(i, plcae);

                // Only the very first result moves the camera, at zoom 10, so later pages add
                // markers without moving the map.
                if (i == 0) {
                    com.google.android.gms.maps.CameraUpdate cu = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(coordinate, 10);
                    googleMap.moveCamera(cu);
                }
            }
            Log.d(tag, "addMarkers: " + markers);
            Log.d(tag, "addMarkers: " + positions);
        }
    }

    /**
     * Redraws every marker icon so that only the one at index gets the accent style and all others
     * revert to the white style; it relies on markers and results sharing the same indices.
     */
    private void highlightMarker(int index) {
        if (googleMap != null) {
            Drawable trasparentDrawable = getResources().getDrawable(R.drawable.transparent_color);
            com.google.maps.android.ui.IconGenerator iconFactory = new com.google.maps.android.ui.IconGenerator(this);

            iconFactory.setBackground(trasparentDrawable);

            Bitmap bitmap;

            for (int i = 0; i < markers.size(); i++) {
                HashMap mapp = new HashMap();
                mapp = (HashMap) results.get(i);

                String priceText = (String) mapp.get("currency") + " " + (String) mapp.get("price");


                if (i == index) {
                    // The selected marker gets the accent colour
                    iconFactory.setColor(Color.parseColor("#115e68"));
                    iconFactory.setTextAppearance(R.style.iconGenStyleTransp);
                } else {
                    iconFactory.setColor(Color.WHITE);
                    iconFactory.setTextAppearance(R.style.iconGenStyleOverlay);
                }

                // One IconGenerator is reused for all markers, so the colour and text style must
                // be set again on each pass before makeIcon.
                bitmap =  iconFactory.makeIcon(priceText);

                ((Marker) markers.get(i)).setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
    }

    /**
     * Sends a POST for the page at the given offset to the URL in params and merges the parsed
     * listings into results.
     */
    private void fetchPage(final int offset) {
        Request postRequest = new StringRequest(Request.Method.POST,
                (String) params.get("url"), new Response.Listener() {

            public void handleResponse(String response) {
                Log.d(tag, "onResponse: " + response);
                // Cleared on success as soon as the response arrives, so a later swipe can request
                // the following page.
                pageLoading = false;
                    ApiResponseParser apiResponseParser = new ApiResponseParser(SearchMap.this);
                    ArrayList searchResult = new ArrayList();

                    // The parser mode follows the URL and type: the type-search endpoint uses
                    // traverse, featured or recent, and any other URL uses search; an unrecognised
                    // type adds nothing.
                    if (((String) params.get("url")).endsWith("/japi/php/typesearch")){
                        if (((String) params.get("type")).equalsIgnoreCase("traverse")) {
                            searchResult = apiResponseParser.parseListings(response, "traverse");
                            results.addAll(searchResult);
                        } else if (((String) params.get("type")).equalsIgnoreCase("featured")) {
                            searchResult = apiResponseParser.parseListings(response, "featured");
                            results.addAll(searchResult);
                        }else if (((String) params.get("type")).equalsIgnoreCase("recent")) {
                            searchResult = apiResponseParser.parseListings(response, "recent");
                            results.addAll(searchResult);
                        }
                    } else {
                        searchResult = apiResponseParser.parseListings(response, "search");
                        results.addAll(searchResult);
                    }

                    if(results.size() == 1) {
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                    adapter.notifyDataSetChanged();
                    if (!results.isEmpty()) {
                        // Only the first page sets the total: pageCount is totalCount / 10 + 1, so
                        // 25 results give 3 pages and 30 give 4.
                        if (offset == 0) {
                            totalCount = Integer.parseInt(apiResponseParser.getResultCount());
                            pageCount = (totalCount / 10) + 1;
                            // The marker listener is installed here as well as in onMapReady
                            // because the map and the first page can arrive in either order.
                            if (googleMap != null) googleMap.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener(){
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    // Marker ids have the form "m<index>"
                                    viewPager.setCurrentItem(Integer.parseInt(marker.getId().replace("m", "")));
                                    // Returning false lets the map also run its default marker
                                    // handling after the card is selected.
                                    return false;
                                }
                            });
                        }
                        // If the map is not ready yet, nothing is added here and onMapReady adds
                        // the markers for what has loaded instead.
                        addMarkers(offset);
                    }
            };

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                AppLog.error("Login Error", "Error: " + volleyError.getMessage());
                pageLoading = false;
                if (offset > 0) {
                    // Steps loadedPages back so that the next trigger in onPageSelected asks for
                    // the same offset again; page 0 is not retried.
                    loadedPages = offset - 1;
                }
            }
        }) {
            @Override
            protected Map getParams() {
                params.put("user_id", SessionManager.getUserId());
                params.put("offset", Integer.toString(offset * 10));
                params.put("limit", "10");
                Log.e(tag, "search+getParams: " + params);
                return params;
            }
        };

        // 20-second timeout with no retries, so a slow page goes straight to the error listener.
        postRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                20000, 0, 1f));

        MeetDocApplication.getInstance().addRequestChecked(postRequest);

    }

    /**
     * The adapter holds the results list itself, so later additions only need a notify call.
     */
    private void setupPager() {
        AppLog.debug("searchAry", "searchAry=" + results);
        adapter = new SearchMap.SearchResultAdapter(SearchMap.this, results);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(pageMargin);
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        if (!results.isEmpty()) {
            this.googleMap.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener(){
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Marker ids have the form "m<index>"
                    viewPager.setCurrentItem(Integer.parseInt(marker.getId().replace("m", "")));
                    return false;
                }
            });
            addMarkers(0);
        }

        Log.d(tag,"onMapReady: " + this.googleMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends any uncaught exception on any thread to the application's global handler, which
        // takes this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(SearchMap.this));
        setContentView(R.layout.add_places_v2);

        MeetDocApplication.showLoadingDialog(SearchMap.this);

        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setRotation(MeetDocApplication.isArabicLocale(getBaseContext()) ? 180 : 0);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered asynchronously to onMapReady, so googleMap is still null in the
        // code below.
        mapFragment.getMapAsync(SearchMap.this);

        Bundle bundle = getIntent().getExtras();
        query = (String) bundle.get("query");
        // The extras must contain the search parameter map, which must hold "url" and, for the
        // type-search URL, "type", since fetchPage reads both.
        params.putAll((HashMap) getIntent().getExtras().get(AppConstants.SEARCH_PARAMS_KEY));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        display = getWindowManager().getDefaultDisplay();
        // Sizes are converted from dp to pixels; edgePadding pads the last card and pageMargin
        // separates cards.
        edgePadding = MeetDocApplication.toPixels(SearchMap.this, 15);
        pageMargin = MeetDocApplication.toPixels(SearchMap.this, 5);
        cardHeight = MeetDocApplication.toPixels(SearchMap.this, 100);
        cardWidth = MeetDocApplication.toPixels(SearchMap.this, 100);

        mapWidth = display.getWidth() - MeetDocApplication.toPixels(SearchMap.this, 80);
        mapHeight = display.getHeight() - MeetDocApplication.toPixels(SearchMap.this, 190);

        AppLog.debug("map", "map==" + googleMap);
        if (googleMap != null) {
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }

        try {
            com.google.android.gms.maps.MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        setupPager();
        // Only page 0 is requested here; later pages are requested from the page listener,
        // starting at offset 1.
        fetchPage(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Load the next page of results before the end of the current one is reached
                if (position % 10 == 7) {
                    if (!pageLoading && loadedPages < pageCount) {
                        loadedPages++;
                        pageLoading = true;
                        fetchPage(loadedPages);
                    }
                }

                // Stored before the notify call below so that the recreated cards draw their
                // border at the new position.
                selectedPosition = position;
                highlightMarker(selectedPosition);

                double lat = Double.parseDouble((String)((HashMap)results.get(position)).get("lat"));
                double lon = Double.parseDouble((String)((HashMap)results.get(position)).get("lon"));
                com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(lat, lon));
                googleMap.moveCamera(cameraUpdate);

                // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild
                // every card, which refreshes the selection border.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public class SearchResultAdapter extends androidx.viewpager.widget.PagerAdapter {
        ArrayList items;
        private Context context;

        public SearchResultAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public float getPageWidth(int position) {
            // Each card takes 65% of the pager width, so part of the next card stays visible.
            return 0.65f;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes each notifyDataSetChanged destroy and recreate
            // all cards instead of reusing them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            final View view = inflater.inflate(R.layout.search_item2, container, false);

            RoundedImageView ivProfilePic = view.findViewById(R.id.imageView);
            final TextView tvTime = view.findViewById(R.id.price);
            final TextView tvLocation = view.findViewById(R.id.list_name);
            final TextView tvProperty = view.findViewById(R.id.propertyDetails);
            RelativeLayout layout = view.findViewById(R.id.sectionSearch);
            LinearLayout boarderLayout = view.findViewById(R.id.selectedBoarderLayout);

            final HashMap item = (HashMap) items.get(position);

            // Only the last card gets right padding so it does not sit against the screen edge.
            if(position == items.size() - 1) {
                layout.setPadding(0, 0, edgePadding, 0);
            }

            Picasso.get().load((String) item.get("image_url"))
                    .fit()
                    .centerCrop()
                    .into(ivProfilePic);

            tvTime.setText((String) item.get("currency") + " " + (String) item.get("price"));
            tvLocation.setText((CharSequence) item.get("list_name"));

            String propertyType = (String) item.get("room_type");
            tvProperty.setText(propertyType + "/" + (String) item.get("property_type"));

            // Replaces the price text set above with one that adds the localised duration type.
            tvTime.setText((String) item.get("currency") + " " + (String) item.get("price") + " " + MeetDocApplication.localizeValue(SearchMap.this, (String) item.get("duration_type"), "duration_type"));

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click reads the list entry again at click time to pass its list_id and
                    // list_name to PlaceDetail.
                    if (items.size() > 0) {
                        // Briefly disables the card so repeated taps start the detail screen only
                        // once.
                        MeetDocApplication.disableViewTemporarily(layout);
                        Intent intent = new Intent(SearchMap.this, PlaceDetail.class);
                        final String listId = (String) (((HashMap) items.get(position)).get("list_id"));
                        intent.putExtra("list_id", listId);
                        intent.putExtra("list_name", (String) (((HashMap) items.get(position)).get("list_name")));
                        startActivity(intent);
                    }
                }
            });

            if (selectedPosition == position) {
                boarderLayout.setVisibility(View.VISIBLE);
            } else {
                boarderLayout.setVisibility(View.GONE);
            }

            // The card is added to the container and also returned as the key object, which is
            // what isViewFromObject compares.
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so nothing of the pager is restored from this adapter.
            return null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the network receiver registered by the application while this screen is in the
        // background.
        MeetDocApplication.unregisterNetworkReceiver(SearchMap.this);
    }

    @Override
    public void onResume() {
        // The map fragment is resumed first and the loading dialog is shown again on every resume,
        // not only on first launch.
        mapFragment.onResume();
        MeetDocApplication.showLoadingDialog(SearchMap.this);
        super.onResume();
    }
}
