/*
 * Lets the user assemble the photos (at most five) and an optional video link for one listing,
 * then saves them to the backend. On create, the listing's current photo URLs go into the photos
 * list, which the two-per-row PhotoListAdapter shares by reference. They come from
 * MyListingsFragment.listings at the intent's position for status "incomplete" or "completed", or
 * from ListSpaceStepTwo.addListingMap for status "add". Adding a photo runs a permission check,
 * then ImagePicker2, then onActivityResult saving the bitmap to a file, then UploadImageTask's
 * multipart upload, whose reply appends the new image URL. Submitting, or confirming a removal,
 * posts the file names and video link through Volley. A parsed reply is written back into the
 * shared listing data and ListSpaceStepTwo views before the activity finishes.
 */
package com.app.mobichikitsa;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import chat.ImagePicker2;
import app.util.AppLog;
import util.SessionManager;
import app.parse.ApiResponseParser;
import app.parse.JsonUtils;
import places.ImageStorage;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAddPhotos  extends BaseActivity {
    ImageView backButton, addPhotoButton;
    TextView headerText, submitButton;
    ListView photoList;
    PhotoListAdapter photoAdapter;
    /**
     * Image URLs shown in the grid, in display order; the adapter holds this same list, so any add
     * or remove needs notifyDataSetChanged to appear. Its size drives the five-photo limit and the
     * imagecount upload field.
     */
    ArrayList photos = new ArrayList();
    Dialog progressDialog;
    /**
     * status selects the data source and is compared against "add", "incomplete" and "completed";
     * position indexes MyListingsFragment.listings for the latter two; listId is filled by
     * loadExistingPhotos and sent with every save.
     */
    String status = "", listId = ""; int position; EditText videoUrlField;
    /**
     * photoNames collects the "name" field of each successful upload reply, alongside the URL that
     * goes into photos.
     */
    String logTag = "ListAddPhotos"; ArrayList photoNames = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default uncaught-exception handler for every thread of the process, replacing
        // any earlier one, each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activity_list_add_photos);
        MeetDocApplication.showLoadingDialog(this);
        backButton = findViewById(IdRes.back_button);
        headerText = findViewById(IdRes.header_title);
        addPhotoButton = findViewById(IdRes.add_photo_button);
        photoList = findViewById(IdRes.photo_list);
        submitButton = findViewById(IdRes.submit_button);
        videoUrlField = findViewById(IdRes.video_url);
        addPhotoButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);

        if (MeetDocApplication.isArabicLocale(this)) {
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }

        headerText.setText(getString(StringRes.photos));

        addPhotoButton.setOnClickListener(view -> {
            MeetDocApplication.disableViewTemporarily(addPhotoButton);
            // CAMERA, and below Q WRITE_EXTERNAL_STORAGE (it has no effect from Q on and is never
            // granted from Android 13; ImageStorage writes the app's own files), must be granted
            // before the picker opens. The picker is refused once five photos are listed.
            if (ContextCompat.checkSelfPermission(ListAddPhotos.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q
                    && ContextCompat.checkSelfPermission(ListAddPhotos.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                // Asks for both permissions under request code 100 even when only one is missing;
                // onRequestPermissionsResult re-checks them and opens the picker itself, so the
                // user need not tap again.
                ActivityCompat.requestPermissions(ListAddPhotos.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                if(photos.size()<5) {
                    ImagePicker2.pickImage(ListAddPhotos.this,getString(StringRes.select_image));
                }else{
                    MeetDocApplication.showToast(ListAddPhotos.this,getResources().getString(StringRes.max_photos_reached));
                }
            }
        });

        backButton.setOnClickListener(this::onBackClicked);

        submitButton.setOnClickListener(this::onSubmitClicked);

        // The launching intent must carry a "status" extra and an int "position" extra; without
        // them these lookups throw before the screen is set up.
        status = (String) getIntent().getExtras().get("status");

        position = (int) getIntent().getExtras().get("position");

        // For an existing listing the video field is prefilled from the listing map's "video_url";
        // for "add" nothing is prefilled.
        if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")) {
            photoAdapter = new PhotoListAdapter(ListAddPhotos.this, photos);
            photoList.setAdapter(photoAdapter);
            videoUrlField.setText((CharSequence) ((HashMap) MyListingsFragment.listings.get(position)).get("video_url"));
            Log.d(logTag, "onCreate: " + MyListingsFragment.listings.get(position));
        } else if (status.equalsIgnoreCase("add")) {

        }

        MeetDocApplication.hideKeyboard(this, findViewById(IdRes.root_layout));

        // Must run after status and position are read, since it picks its source from status, and
        // before the adapter below is bound, since it fills photos in place.
        loadExistingPhotos();

        // Binding after loadExistingPhotos makes the first layout show the loaded photos; this
        // adapter replaces any set above and keeps the same photos reference.
        photoAdapter = new PhotoListAdapter(ListAddPhotos.this, photos);
        photoList.setAdapter(photoAdapter);

        // The dialog is only created here; showProgressDialog sets its layout, text and size on
        // each call.
        progressDialog = new Dialog(ListAddPhotos.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Parses the listing's "photos" value, a JSON array string of objects, and appends each
     * object's "image_org" to photos; listId comes from the same map. Nothing loads when the
     * matching source is empty or status matches neither branch. A parse failure is only logged,
     * leaving photos with whatever entries were appended before it.
     */
    private void loadExistingPhotos() {
        try {
            if (MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete")
                    || status.equalsIgnoreCase("completed"))) {
                listId = (String) ((HashMap) MyListingsFragment.listings.get(position)).get("list_id");
                JSONArray photoAry = new JSONArray((String) ((HashMap) MyListingsFragment.listings.get(position)).get("photos"));
                for (int i = 0; i < photoAry.length(); i++) {
                    JSONObject propertyObj = photoAry.getJSONObject(i);
                    photos.add(JsonUtils.getString(propertyObj, "image_org"));
                }
            } else if (ListSpaceStepTwo.addListingMap.size() > 0 && status.equalsIgnoreCase("add")) {
                listId = (String) ListSpaceStepTwo.addListingMap.get("list_id");
                JSONArray photoAry = new JSONArray((String) ListSpaceStepTwo.addListingMap.get("photos"));
                for (int i = 0; i < photoAry.length(); i++) {
                    JSONObject propertyObj = photoAry.getJSONObject(i);
                    photos.add(JsonUtils.getString(propertyObj, "image_org"));
                }
            }
            AppLog.debug("addedAry", "addedAry=" + photos);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lower-cases the text and requires Patterns.WEB_URL to match all of it, so "Example.com/v"
     * passes while "see example.com" fails because of the leading word and space.
     */
    private boolean isValidUrl(String url) {
        Pattern urlPattern = Patterns.WEB_URL;
        return urlPattern.matcher(url.toLowerCase()).matches();
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Checks in order: at least one photo, then a video link that is blank or a valid web URL;
     * only then is the listing posted, otherwise a toast names the first rule that failed. A blank
     * link is sent by leaving out the video_url parameter.
     */
    private void onSubmitClicked(View view) {
        MeetDocApplication.disableViewTemporarily(submitButton);
        if(photos.size()==0){
            MeetDocApplication.showToast(ListAddPhotos.this,
                    getResources().getString(StringRes.add_photo_required));
        }else if(videoUrlField.getText().toString().equalsIgnoreCase("")
                || isValidUrl(videoUrlField.getText().toString())) {
            submitListing(false);
        }else{
            MeetDocApplication.showToast(ListAddPhotos.this,
                    getResources().getString(StringRes.invalid_video_url));
        }
    }

    /**
     * position is an index into photos, as computed by PhotoListAdapter for the tapped cancel
     * icon. Confirming removes that entry and posts the shortened list at once, so the removal is
     * saved without pressing submit; that post's reply also finishes the activity.
     */
    private void confirmRemovePhoto(int position) {
        final AlertDialog dialog = new AlertDialog.Builder(ListAddPhotos.this).create();
        dialog.setMessage(getResources().getString(StringRes.remove_photo_confirm));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(StringRes.confirm),
                (dialog1, which) -> {
                    photos.remove(position);
                    AppLog.debug("addedAry", "addedAry==" + photos);
                    // Set before the post, so the listing screen is flagged for refresh whether or
                    // not the save succeeds.
                    ListSpaceStepTwo.needsRefresh = true;
                    submitListing(true);
                    photoAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getResources().getString(StringRes.cancel),
                (dialog1, which) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Posts user_id, list_id, the photo file names and any video link to the createlisting
     * endpoint with the session's bearer token. The reply is parsed into property details, which
     * are copied with the image count into whichever shared listing data status points at. The
     * ListSpaceStepTwo photo count text and check box are then updated and the activity finishes.
     * A network error is only logged and leaves the screen open.
     */
    private void submitListing(boolean deletingPhoto) {
        try {
            StringRequest lisOwnerLoginReq;
            lisOwnerLoginReq = new StringRequest(Request.Method.POST,
                    "https://app-backend.example/japi/php/createlisting",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                AppLog.debug("res", "res=" + response);
                                ApiResponseParser parser = new ApiResponseParser(ListAddPhotos.this);
                                HashMap propertyDetails = new HashMap();
                                propertyDetails.putAll(parser.parsePropertyDetails(response));
                                // Only "incomplete" and "add" write back, and only when details
                                // were parsed and the step-two views exist; a "completed" listing,
                                // or an empty parse, keeps its old data yet still reaches finish()
                                // below.
                                if (status.equalsIgnoreCase("incomplete") && propertyDetails.size() > 0
                                        && ListSpaceStepTwo.imageCountText != null && MyListingsFragment.listings.size() > 0) {
                                    ((HashMap) MyListingsFragment.listings.get(position)).put("image_count", String.valueOf(photos.size()));
                                    ((HashMap) MyListingsFragment.listings.get(position)).put("photos", (String) propertyDetails.get("photos"));
                                    ((HashMap) MyListingsFragment.listings.get(position)).put("video_url", (String) propertyDetails.get("video_url"));
                                    ListSpaceStepTwo.imageCountText.setText(photos.size() + " " + getString(StringRes.photos));
                                    ListSpaceStepTwo.photosCheck.setChecked(true);
                                    ListSpaceStepTwo.needsRefresh = true;
                                }
                                if (status.equalsIgnoreCase("add") && ListSpaceStepTwo.addListingMap.size() > 0
                                        && ListSpaceStepTwo.imageCountText != null) {
                                    ListSpaceStepTwo.addListingMap.put("photos", (String) propertyDetails.get("photos"));
                                    ListSpaceStepTwo.addListingMap.put("image_count", String.valueOf(photos.size()));
                                    ListSpaceStepTwo.addListingMap.put("video_url", (String) propertyDetails.get("video_url"));
                                    ListSpaceStepTwo.imageCountText.setText(photos.size() + " " + getString(StringRes.photos));
                                    ListSpaceStepTwo.photosCheck.setChecked(true);
                                    ListSpaceStepTwo.needsRefresh = true;
                                }
                                // Runs after any reply that parses without an exception, including
                                // one that updated nothing.
                                finish();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Nothing is shown to the user and the activity stays open, so submit can be
                    // pressed again.
                    AppLog.info("Login Error", "Error: " + error.getMessage());
                }
            }) {

                // Read when Volley performs the request, so the token current at that moment is
                // sent.
                @Override
                public Map getHeaders() {
                    Map headers = new HashMap();
                    headers.put("Authorization", "Bearer " + SessionManager.getToken());
                    return headers;
                }

                // Built when Volley sends the request, so it reads photos and the video field as
                // they are then, not as they were when submitListing was called.
                @Override
                protected Map getParams() {
                    JSONArray photoJson = new JSONArray();
                    // Whatever the status, each URL is cut to its last path segment, so
                    // "a/b/abc.jpg" is sent as "abc.jpg"; entries with no slash are left out of
                    // the array.
                    if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")) {
                        for (int i = 0; i < photos.size(); i++) {
                            if (((String) photos.get(i)).contains("/")) {
                                String[] extract = ((String) photos.get(i)).split("/");
                                photoJson.put(extract[extract.length - 1]);
                            }
                        }
                    } else {
                        for (int i = 0; i < photos.size(); i++) {
                            if (((String) photos.get(i)).contains("/")) {
                                String[] extract = ((String) photos.get(i)).split("/");
                                photoJson.put(extract[extract.length - 1]);
                            }
                        }
                    }
                    AppLog.debug("photoJson", "photoJson=" + photoJson);

                    Map params = new HashMap();
                    params.put("user_id", SessionManager.getUserId());
                    params.put("list_id", listId);
                    // The photo parameter carries the array as JSON text, e.g.
                    // ["abc.jpg","def.jpg"].
                    params.put("photo", photoJson.toString());
                    if (!(videoUrlField).getText().toString().equals("")) {
                        params.put("video_url", videoUrlField.getText().toString());
                    }
                    AppLog.debug("map", "map=" + params);
                    return params;
                }

            };
            // 20-second timeout, zero retries, backoff multiplier 1, so a slow reply ends in the
            // error listener once instead of posting again.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy
                    (20000, 0, 1f);
            lisOwnerLoginReq.setRetryPolicy(retryPolicy);
            MeetDocApplication.getInstance().addRequestChecked(lisOwnerLoginReq);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only a successful result for request code 234. The bitmap is written under
     * ImageStorage's "profile" folder, named by the current time in seconds: 1234567 ms gives
     * "1234.jpg", so two images saved within one second share a name. That file's absolute path is
     * handed to UploadImageTask.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 234) {
            Bitmap bitmap = ImagePicker2.getImageFromResult(this, requestCode, resultCode, data);
            ImageStorage imageStorage = new ImageStorage(this);
            String currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            // saveImage returns the saved file's path, or "" when saving failed, in which case no
            // upload starts.
            if (!imageStorage.saveImage(bitmap, "profile", currentTimeStamp + ".jpg").equals("")) {
                File selectedImageFile = imageStorage.getImageFile("profile", currentTimeStamp + ".jpg");
                String selectedPath = selectedImageFile.getAbsolutePath();
                Log.i(logTag, "selectedImageFile: " + selectedPath);
                UploadImageTask uploadImageTask = new UploadImageTask();
                uploadImageTask.execute(new String[]{selectedPath});
            } else {
                MeetDocApplication.showToast(this, getResources().getString(StringRes.image_save_failed));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterNetworkReceiver(this);
    }

    /**
     * Runs after the add-photo button's request. It ignores grantResults and re-reads the
     * permission state: CAMERA must be granted, and WRITE_EXTERNAL_STORAGE too only below Android
     * Q, matching the button's check. A denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            int readStoragePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && (readStoragePermission == PackageManager.PERMISSION_GRANTED
                    || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            ) {
                if (photos.size() < 5) {
                    ImagePicker2.pickImage(ListAddPhotos.this, getString(StringRes.select_image));
                } else {
                    MeetDocApplication.showToast(ListAddPhotos.this, getResources().getString(StringRes.max_photos_reached));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.showLoadingDialog(this);
    }

    /**
     * Rebuilds the dialog's transparent background, progress_dialog layout and please-wait text on
     * every call, at 80% of the display width (1080 pixels gives 864) and non-cancelable; the flag
     * then shows or dismisses it. It relies on the dialog created in onCreate.
     */
    public void showProgressDialog(boolean shouldShow) {
        Display display = getWindowManager().getDefaultDisplay();
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        progressDialog.setContentView(LayoutRes.progress_dialog);
        progressDialog.getWindow().setLayout(display.getWidth() * 80 / 100,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressDialog.setCancelable(false);
        final TextView statusView = (TextView) progressDialog.findViewById(IdRes.progress_text);
        statusView.setText(getResources().getString(StringRes.please_wait));
        if (shouldShow) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Uploads one saved image file off the main thread and applies the reply on the main thread.
     * The reply text travels through the responseText field, not the return value, which
     * uploadImage always leaves null.
     */
    class UploadImageTask extends AsyncTask {

        /**
         * Stays empty when the upload fails before the reply is read, which makes the JSON parse
         * in handleUploadResult fail.
         */
        String responseText = "";
        JSONObject responseJson = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUploadResult((String) result);
        }

        //we will create our HTTP REQUEST with MULTIPART
        protected String uploadImage(String... filename) {
            // Sends one multipart/form-data POST with text parts user_id, type ("listing"),
            // imagecount (the photo count before this image is added) and sitename, then the file
            // under the part name images. Each part is a "--*****" line, its Content-Disposition
            // header, a blank line, the value and CRLF; the body ends with "--*****--". Reply
            // lines are joined without separators into responseText.
            String urlString = "https://app-backend.example/imageuploadapi.php";

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            // Each read takes at most 1 MiB, further bounded by available(), so a 2.5 MiB file
            // goes out in at least three writes.
            int maxBufferSize = 1 * 1024 * 1024;
            StringBuilder result = new StringBuilder();
            HttpURLConnection connection = null;
            FileInputStream fis = null;
            DataOutputStream request = null;

            try {
                String fileName = filename[0];
                AppLog.debug(logTag, "file" + fileName);
                fis = new FileInputStream(new File(fileName));
                //Now make our connection with HttpUrlConnection
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                //Now it's time for our multipart
                request = new DataOutputStream(
                        connection.getOutputStream());

                //user id
                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
                request.writeBytes(lineEnd);
                // writeBytes keeps only the low byte of each char, so every text value is sent as
                // single-byte characters.
                request.writeBytes(SessionManager.getUserId());
                request.writeBytes(lineEnd);

                //type
                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd);
                request.writeBytes(lineEnd);
                request.writeBytes("listing");
                request.writeBytes(lineEnd);

                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"imagecount\"" + lineEnd);
                request.writeBytes(lineEnd);
                request.writeBytes(String.valueOf(photos.size()));
                request.writeBytes(lineEnd);

                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + lineEnd);
                request.writeBytes(lineEnd);
                request.writeBytes("https://app-backend.example/");
                request.writeBytes(lineEnd);

                request.writeBytes(twoHyphens + boundary + lineEnd);
                // The filename attribute carries the full absolute path passed in, not just the
                // file's own name.
                request.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\""
                        + fileName + "\"" + lineEnd);
                Log.d(logTag, "exsistingFileName" + fileName);

                request.writeBytes(lineEnd);

                AppLog.info(logTag, "Headers are written");

                //write the image bytearray
                bytesAvailable = fis.available();

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                // Read file
                bytesRead = fis.read(buffer, 0, bufferSize);

                // Stops when read returns 0 or -1; an empty file therefore sends an empty file
                // part.
                while (bytesRead > 0) {
                    request.write(buffer, 0, bytesRead);
                    bytesAvailable = fis.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fis.read(buffer, 0, bufferSize);
                }

                // This CRLF ends the file part before the closing boundary line.
                request.writeBytes(lineEnd);
                request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                //read and show what server returns
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));

                AppLog.debug(logTag, "in" + in);

                String line;

                while ((line = in.readLine()) != null) {
                    result.append(line);
                }

                AppLog.info("MediaPlayer", "File is written" + result.toString());

                fis.close();
                responseText = result.toString();

                request.flush();
                request.close();
            } catch (MalformedURLException we) {
                // Any failure is only logged; responseText keeps its earlier value and the finally
                // block still closes the file and request streams.
                AppLog.debug("MediaPlayer", "error: " + we.getMessage());
            } catch (IOException ioe) {
                AppLog.debug("MediaPlayer", "error: " + ioe.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) fis.close();
                } catch (IOException ignored) {
                }
                try {
                    if (request != null) request.close();
                } catch (IOException ignored) {
                }
            }

            // Reads the connection's input again only to log lines; if opening the connection
            // failed, connection is null and the NullPointerException is caught.
            try {
                DataInputStream inStream = new DataInputStream(connection.getInputStream());

                String str;

                while ((str = inStream.readLine()) != null) {
                    AppLog.info(logTag, "Server Response" + str);
                }

                inStream.close();
            } catch (IOException ioe) {
                AppLog.info("MediaPlayer", "error: " + ioe.getMessage());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }

        /**
         * Dismisses the progress dialog, then parses responseText. A "status" of "true" appends
         * result.image to photos and result.name to photoNames and redraws the grid. "error" shows
         * the message in a dialog, and any other status shows it as a toast. Unparsable text, such
         * as the empty string left by a failed upload, is only logged.
         */
        protected void handleUploadResult(String result) {
            Log.d(logTag, "onPostExecute: " + result);
            try {
                showProgressDialog(false);
                responseJson = new JSONObject(responseText);
                AppLog.debug(logTag, "json=" + responseJson);
                // This local status shadows the activity's listing status, so only the upload
                // reply's field is compared below.
                String status = JsonUtils.getString(responseJson, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject photoObj = responseJson.optJSONObject("result");
                    photoNames.add(JsonUtils.getString(photoObj, "name"));
                    photos.add(JsonUtils.getString(photoObj, "image"));
                    photoAdapter.notifyDataSetChanged();
                } else if (status.equalsIgnoreCase("error")) {
                    Dialog dialog = MeetDocApplication.dialog;
                    // Skips the dialog when the one held in MeetDocApplication.dialog is already
                    // on screen, so repeated error replies don't stack dialogs.
                    if (dialog == null || !dialog.isShowing()) {
                        MeetDocApplication.showMessageDialog(ListAddPhotos.this,
                                JsonUtils.getString(responseJson, "message"));
                    }
                } else {
                    MeetDocApplication.showToast(ListAddPhotos.this,
                            JsonUtils.getString(responseJson, "message"));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.info(e.getClass().getName(),
                        e.getMessage());
            }

        }
    }

    /**
     * Lays photos out as a first row holding photo 0 alone, then rows of two; each cell's cancel
     * icon calls confirmRemovePhoto with that photo's index. It holds the activity's own list, so
     * changes appear after notifyDataSetChanged.
     */
    public class PhotoListAdapter extends BaseAdapter {
        /**
         * Reassigned on every getView call; it only carries the holder of the row currently being
         * bound.
         */
        ViewHolder holder = null;
        private Context context;
        ArrayList photos;

        public PhotoListAdapter(Context context, ArrayList photos) {
            this.context = context;
            this.photos = photos;
        }

        /**
         * Five photos give 5/2+1 = 3 rows showing [0], [1,2], [3,4]; four give 3 rows, the last
         * showing only [3]; two give 2 rows, [0] and [1].
         */
        @Override
        public int getCount() {
            // One row for the first photo, then one row per pair of photos.
            return photos.isEmpty() ? 0 : photos.size() / 2 + 1;
        }

        /**
         * Returns null for every row; rows are bound straight from the photos list by index.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Maps the row to its first photo index, hides all nine views, then shows either the
         * single first slot (row 0) or the left and right slots (later rows). Each URL is loaded
         * by Picasso into a centre-cropped view with a placeholder.
         */
        @Override
        public View getView(final int row, View convertView, ViewGroup parent) {
            // Row r > 0 shows photos 2r-1 and 2r, so no row is left blank.
            final int position = row == 0 ? 0 : 2 * row - 1;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates the row layout only for a new view and stores its nine views in a
            // ViewHolder tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.photo_list_item, null);
                holder = new ViewHolder();
                holder.firstPhoto = (ImageView) convertView.findViewById(IdRes.first_photo);
                holder.leftPhoto = (ImageView) convertView.findViewById(IdRes.left_photo);
                holder.rightPhoto = (ImageView) convertView.findViewById(IdRes.right_photo);

                holder.firstCancel = (ImageView) convertView.findViewById(IdRes.first_cancel);
                holder.leftCancel = (ImageView) convertView.findViewById(IdRes.left_cancel);
                holder.rightCancel = (ImageView) convertView.findViewById(IdRes.right_cancel);

                holder.firstCancelLayout = (RelativeLayout) convertView.findViewById(IdRes.first_cancel_layout);
                holder.leftCancelLayout = (RelativeLayout) convertView.findViewById(IdRes.left_cancel_layout);
                holder.rightCancelLayout = (RelativeLayout) convertView.findViewById(IdRes.right_cancel_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                Log.v("pos", "pos=" + position);
                // Everything is hidden first because a recycled row may still show the slots of
                // the row it held before.
                holder.firstPhoto.setVisibility(View.GONE);
                holder.leftPhoto.setVisibility(View.GONE);
                holder.rightPhoto.setVisibility(View.GONE);

                holder.firstCancel.setVisibility(View.GONE);
                holder.leftCancel.setVisibility(View.GONE);
                holder.rightCancel.setVisibility(View.GONE);

                holder.firstCancelLayout.setVisibility(View.GONE);
                holder.leftCancelLayout.setVisibility(View.GONE);
                holder.rightCancelLayout.setVisibility(View.GONE);

                Log.v("mod", "mod=" + position % 2);

                if (position == 0) {
                    holder.firstPhoto.setVisibility(View.VISIBLE);
                    holder.leftPhoto.setVisibility(View.GONE);
                    holder.rightPhoto.setVisibility(View.GONE);

                    holder.firstCancel.setVisibility(View.VISIBLE);
                    holder.leftCancel.setVisibility(View.GONE);
                    holder.rightCancel.setVisibility(View.GONE);

                    holder.firstCancelLayout.setVisibility(View.VISIBLE);
                    holder.leftCancelLayout.setVisibility(View.GONE);
                    holder.rightCancelLayout.setVisibility(View.GONE);

                    AppLog.debug("image", "image=" + (String) photos.get(position));
                    Picasso.get().load((String) photos.get(position))
                            .placeholder(ImageIds.placeholder).centerCrop().fit().into(holder.firstPhoto);
                } else if (position % 2 == 1) {
                    // Every row after the first starts at an odd index, so this branch covers all
                    // of them.
                    holder.firstPhoto.setVisibility(View.GONE);

                    holder.firstCancelLayout.setVisibility(View.GONE);

                    holder.firstCancel.setVisibility(View.GONE);

                    try {
                        holder.leftPhoto.setVisibility(View.VISIBLE);

                        holder.leftCancelLayout.setVisibility(View.VISIBLE);

                        holder.leftCancel.setVisibility(View.VISIBLE);
                        AppLog.debug("image", "image=" + (String) photos.get(position));
                        Picasso.get().load((String) photos.get(position))
                                .placeholder(ImageIds.placeholder).centerCrop().fit().into(holder.leftPhoto);

                        // The right slot is shown before its photo is fetched; when position+1 is
                        // past the end, photos.get throws and the catch hides it again, as in the
                        // last row of an even-sized list.
                        holder.rightPhoto.setVisibility(View.VISIBLE);
                        holder.rightCancelLayout.setVisibility(View.VISIBLE);

                        holder.rightCancel.setVisibility(View.VISIBLE);
                        AppLog.debug("image", "image=" + (String) photos.get(position + 1));
                        Picasso.get().load((String) photos.get(position + 1))
                                .placeholder(ImageIds.placeholder).centerCrop().fit().into(holder.rightPhoto);
                    } catch (Exception e) {
                        holder.rightPhoto.setVisibility(View.GONE);
                        holder.rightCancelLayout.setVisibility(View.GONE);
                        holder.rightCancel.setVisibility(View.GONE);
                    }
                }

                // Listeners are set on every bind so a recycled row's icons remove this row's
                // photos, not its earlier row's. The first and left icons both remove index
                // position, since only one of them is visible in any row.
                holder.firstCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.debug("fullCancel", "fullCancel=" + position);
                        confirmRemovePhoto(position);

                    }
                });

                holder.leftCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.debug("firstCancel", "firstCancel=" + position);
                        confirmRemovePhoto(position);
                    }
                });

                holder.rightCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.debug("secondCancel", "secondCancel=" + (position + 1));
                        confirmRemovePhoto(position + 1);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the three photo views, their cancel icons and the layouts around those icons for
         * one inflated row.
         */
        private class ViewHolder {
            ImageView firstPhoto,leftPhoto,rightPhoto;
            ImageView firstCancel,leftCancel,rightCancel;
            RelativeLayout firstCancelLayout,leftCancelLayout,rightCancelLayout;
        }
    }
}
