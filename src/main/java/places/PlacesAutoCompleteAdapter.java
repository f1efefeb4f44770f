/*
 * Fills a text field's dropdown with place suggestions fetched over HTTP from the Places
 * Autocomplete endpoint. Each change of text runs the Filter: performFiltering calls autocomplete
 * on the filter's worker thread, which downloads the JSON and turns each prediction into its
 * description string, and publishResults then swaps the adapter's own results list on the UI
 * thread. getCount and getItem read that list, not the ArrayAdapter's internal storage, so add or
 * clear on the superclass does not change what is shown. lastQuery is static and shared by every
 * instance, and this class never writes it.
 */
package places;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import util.SessionManager;

/**
 * Suggestions for a place text field from the Places Autocomplete API. The mode names the screen:
 * "search" suggests cities and regions to search in, "listing" full addresses for a new listing.
 * lastQuery keeps the text the user last picked or submitted, for the geocoding that follows.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private static final String TAG = "PlacesAutoComplete";
    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

    public static String lastQuery = "";

    private final String mode;
    /**
     * Replaced as a whole by publishResults and never changed in place, so getItem indexes always
     * match getCount for the list being shown.
     */
    private List<String> results = new ArrayList<>();

    public PlacesAutoCompleteAdapter(Context context, int layout, String mode) {
        super(context, layout);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public String getItem(int index) {
        return results.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint gives a result with count 0, which publishResults
                // treats as no suggestions.
                if (constraint != null && constraint.length() > 0) {
                    List<String> found = autocomplete(constraint.toString());
                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                if (filterResults != null && filterResults.count > 0) {
                    // The cast holds because performFiltering only ever stores a List of String in
                    // values.
                    results = (List<String>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    results = new ArrayList<>();
                    // Clearing the list and invalidating makes the dropdown show nothing rather
                    // than stale entries from the previous text.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /** Runs on the filter's worker thread; an error gives an empty list. */
    private List<String> autocomplete(String input) {
        List<String> list = new ArrayList<>();
        HttpURLConnection conn = null;
        try {
            // Any mode other than "listing", including null, asks for "(regions)"; only "listing"
            // asks for "address".
            String types = "listing".equals(mode) ? "address" : "(regions)";
            // The input and the types value are URL-encoded, so "(regions)" goes out as
            // "%28regions%29"; the key is appended as getApiKey returns it, "" when unset.
            URL url = new URL(AUTOCOMPLETE_URL + "?input=" + URLEncoder.encode(input, "UTF-8")
                    + "&types=" + URLEncoder.encode(types, "UTF-8")
                    + "&key=" + SessionManager.getApiKey());
            conn = (HttpURLConnection) url.openConnection();
            StringBuilder json = new StringBuilder();
            // Both streams close when the block ends, even if reading fails; the body is read in
            // chunks of 1024 chars.
            try (InputStream in = conn.getInputStream(); Reader reader = new InputStreamReader(in, "UTF-8")) {
                char[] buf = new char[1024];
                int read;
                while ((read = reader.read(buf)) != -1) {
                    json.append(buf, 0, read);
                }
            }
            // A response without a "predictions" array throws here and yields an empty list; a
            // prediction without "description" adds "".
            JSONArray predictions = new JSONObject(json.toString()).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                list.add(predictions.getJSONObject(i).optString("description", ""));
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so to the filter a network or parse failure looks
            // the same as no match.
            Log.e(TAG, "autocomplete failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return list;
    }
}
