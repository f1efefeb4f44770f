/*
 * Shows a single-choice list of chat languages fetched from the Cloud Translation languages
 * endpoint and stores the picked language code. onCreate wires the views and an adapter over the
 * initially empty languages list, then starts LanguageLoadTask. That task sends the request on a
 * worker thread and turns data.languages into maps with "language" and "name" keys, placed after a
 * leading "none" row, before appending them on the UI thread. Tapping a row writes its code to the
 * "chat_language" preference and to ConversationActivity.lastActivityResult, then finishes with
 * RESULT_OK.
 */
package com.app.mobichikitsa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import util.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatLanguageActivity extends BaseActivity {
    /**
     * Handle to the "MeetDocPref" preferences file, which the adapter reads to decide which row is
     * drawn as selected.
     */
    private SharedPreferences prefs;
    ImageView backButton;
    TextView titleView;
    TextView confirmView;
    EditText searchInput;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    ProgressDialog loadingDialog;

    /**
     * Rows for the adapter, each a HashMap with "language" (code) and "name" keys; the adapter
     * holds this same list object, so appending to it and notifying is enough to show new rows.
     */
    public ArrayList languages = new ArrayList();
    /**
     * Holds the launching intent's "wayType" extra, or null when the intent carries none.
     */
    String wayType = "";

    LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for uncaught exceptions on every thread with the
        // application's handler, bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        // The layout is shared with a filter overlay; the search field and confirm text are hidden
        // below so only the title, back button and list remain visible.
        setContentView(R.layout.filter_popup_overlay);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        backButton = (ImageView) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title_text);
        confirmView = (TextView) findViewById(R.id.confirm_text);
        searchInput = (EditText) findViewById(R.id.search_input);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.chat_language));

        searchInput.setVisibility(View.GONE);
        confirmView.setVisibility(View.GONE);
        prefs = this.getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE);
        // Pull-to-refresh is turned off, so the list loads once per activity creation.
        refreshLayout.setEnabled(false);
        // Under an Arabic locale the back arrow is turned 180 degrees so it points the other way
        // for right-to-left reading.
        if (MeetDocApplication.isArabicLocale(this)) {
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }
        wayType = getIntent().getStringExtra("wayType");
        adapter = new LanguageAdapter(this, languages);

        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // The dialog can't be cancelled by back or an outside tap, so the screen stays blocked
        // until onPostExecute dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        backButton.setOnClickListener(arg -> onBackPressed());
        // Finishes with RESULT_OK without storing any language; the view is hidden above, so this
        // path is only reachable if it is made visible.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Intent();
                setResult(RESULT_OK);
                finish();
            }
        });
        // Rows stay empty until onPostExecute appends the fetched languages.
        new LanguageLoadTask().execute();

    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog before the activity goes away keeps its window from
        // outliving the activity when loading has not finished.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    public class LanguageAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        Context context;

        public LanguageAdapter( Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses view type 1, the only type onCreateViewHolder inflates.
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof LanguageViewHolder) {
                LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
                final LanguageViewHolder holder1 = (LanguageViewHolder) holder;

                viewHolder.nameView.setText(
                        (CharSequence) ((HashMap) items.get(position)).get("name"));

                // The stored code (default "none") is compared to the row's code ignoring case;
                // with nothing stored, the default matches the leading "none" row, so that row
                // appears selected; with "fr" stored, the row whose language is "fr" does.
                if (prefs.getString("chat_language", "none").equalsIgnoreCase(
                        (String) ((HashMap) items.get(position)).get("language"))) {
                    viewHolder.checkBox.setChecked(true);
                    // The tag mirrors the checked state as the strings "true" or "false" so the
                    // click listener can toggle the icon without re-reading preferences.
                    viewHolder.iconView.setTag("true");
                    viewHolder.iconView.setImageResource(R.drawable.ic_radio_checked);
                } else {
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.iconView.setTag("false");
                    viewHolder.iconView.setImageResource(R.drawable.ic_radio_unchecked);
                }
                ((LanguageViewHolder) holder).container.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                // The map comes from the position captured at bind time, so it is
                                // the row this holder was last bound to.
                                map = ((HashMap) items.get(position));
                                if (holder1.iconView.getTag().equals("false")) {
                                    holder1.iconView.setTag("true");
                                    holder1.iconView.setImageResource(R.drawable.ic_radio_checked);
                                } else if (holder1.iconView.getTag().equals("true")) {
                                    holder1.iconView.setImageResource(R.drawable.ic_radio_unchecked);
                                    holder1.iconView.setTag("false");
                                }
                                SharedPreferences.Editor editor =
                                        context.getSharedPreferences(
                                                "MeetDocPref", Context.MODE_PRIVATE).edit();
                                // The choice is published both here and in the preference; picking
                                // the leading row stores the literal string "none".
                                ConversationActivity.lastActivityResult =
                                        map.get("language");
                                editor.putString("chat_language", map.get("language"));
                                editor.commit();
                                editor.apply();
                                Intent navigationintent = new Intent();
                                // The result intent has no extras; the caller must read the choice
                                // from the preference or the static field.
                                setResult(RESULT_OK, navigationintent);
                                finish();
                            }
                        });


            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // Any viewType other than 1 yields a null holder.
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 1) {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.simple_lang_layout, parent, false);
                viewHolder = new LanguageViewHolder(v1);
            }
            return viewHolder;
        }

        /**
         * Caches the row's name, checkbox, radio icon and clickable container so binding does not
         * search the view tree again.
         */
        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;

            CheckBox checkBox;
            ImageView iconView;
            LinearLayout container;

            public LanguageViewHolder(View itemview) {
                super(itemview);

                nameView = (TextView) itemview.findViewById(R.id.language_name);

                checkBox = (CheckBox) itemview.findViewById(R.id.language_check);
                container = (LinearLayout) itemview.findViewById(R.id.language_item);
                iconView = (ImageView) itemview.findViewById(R.id.check_icon);
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * which keeps network and parsing off the UI thread.
     */
    private class LanguageLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled only on the worker thread; if the request or parsing fails before any row is
         * added, it stays empty and onPostExecute adds nothing.
         */
        private final ArrayList loaded = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (loadingDialog != null && loadingDialog.isShowing() == false) {
                loadingDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String line = "";
            StringBuilder urlString = new StringBuilder();
            urlString.append("https://translation.googleapis.com/language/translate/v2/languages");

            urlString.append("?key=");
            // The API key is sent as the "key" query parameter rather than in the body.
            urlString.append(SessionManager.getApiKey());
            HttpURLConnection urlConnection = null;
            try {
                int statusCode = 200;
                URL url = new URL(urlString.toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                // Output must be enabled before getOutputStream can send the JSON body;
                // {"target":"en"} asks for language names written in English.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("target", "en");
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(jsonParam.toString());
                wr.close();

                // Reading the response code completes the request; any status other than 200 skips
                // parsing and leaves the list empty.
                statusCode = urlConnection.getResponseCode();
                if (statusCode == 200) {
                    StringBuilder response = new StringBuilder();
                    BufferedReader input = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream(),
                                    StandardCharsets.UTF_8));
                    try {
                        // Each line is re-joined with a newline; JSON parsing ignores that
                        // whitespace.
                        while ((line = input.readLine()) != null) {
                            response.append(line);
                            response.append('\n');
                        }
                    } finally {
                        input.close();
                    }

                    // Rows are collected in a separate list off the UI thread and moved into the
                    // list the adapter holds in onPostExecute, followed by notifyDataSetChanged.
                    JSONObject jsonObj = new JSONObject(response.toString());
                    JSONArray languageStr =
                            jsonObj.getJSONObject("data").getJSONArray("languages");
                    // Inserted only after data.languages has parsed, so the list starts with a
                    // "none" choice whenever the response has that array.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("language", "none");
                    map.put("name", "none");
                    loaded.add(map);
                    // Each entry such as {"language":"fr","name":"French"} becomes a map with
                    // those two keys, kept in response order; a missing key throws JSONException
                    // and leaves only the rows added so far.
                    for (int i = 0; i < languageStr.length(); i++) {
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        map1.put("language",
                                languageStr.getJSONObject(i).getString("language"));
                        map1.put("name", languageStr.getJSONObject(i).getString("name"));
                        loaded.add(map1);
                    }
                    Log.e("languageStr", "-" + languageStr);

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();

            } finally {
                // Runs on success and failure alike, so the connection is released on every path
                // once it has been opened.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Rows are appended rather than replacing existing ones; since the adapter shares this
            // list, notifyDataSetChanged redraws every row from it.
            languages.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }
}
