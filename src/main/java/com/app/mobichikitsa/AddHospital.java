/*
 * Collects the details of a new hospital (name, description, location, specialities, insurances
 * and one logo) and posts them to the server. On success it hands the new hospital's id, name,
 * location and location id back to the calling screen through setResult and finishes. Each picker
 * is opened with startActivityForResult under its own request code: 1 for insurance, 2 for
 * speciality, 3 for location, and 153 or 155 for the image. onActivityResult copies each result
 * into fields that the submit request's getParams reads later. The logo is uploaded as soon as it
 * is picked: on Android 10 and above through the system picker and a Volley multipart request, and
 * on older versions through an image picker and a hand-built multipart AsyncTask. Both upload
 * paths add a name/image map to images, which feeds the preview list, caps picking at one logo,
 * and supplies hospital_logo.
 */
package com.app.mobichikitsa;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import places.MultipartRequest;
import places.SpaceItemDecoration;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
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

import imagepicker.ImagePicker;
import imagepicker.PickerStrings;

import imageutil.BitmapUtil;
import imageutil.Orientation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHospital extends BaseActivity {
    ImageView backArrow;
    EditText nameInput, descriptionInput;
    TextView locationView, specialityView, insuranceView, uploadText, submitButton;
    RelativeLayout logoLayout, uploadLayout;
    RecyclerView logoList;
    
    Dialog progressDialog;
    ImagePreviewAdapter imageAdapter;
    /**
     * Holds one HashMap<String,String> with keys "name" and "image" per uploaded logo. pickImage
     * refuses a second pick once the size is 1, validateAndSubmit requires at least one entry, and
     * submitHospital sends the "name" of entry 0.
     */
    ArrayList images = new ArrayList<>();
    
    /**
     * Sent to the insurance picker as "insurance_id". No method here reassigns it, so the picker
     * receives an empty string.
     */
    String insuranceId = "";
    /**
     * Public and static, so the list outlives this activity and is visible to other screens.
     * onActivityResult reads it for request code 2 instead of reading the result Intent, and
     * expects HashMaps with "name" and "id" keys.
     */
    public static ArrayList selectedSpecialities = new ArrayList<>();
    /**
     * Replaced with a fresh list on every request-153 result. Only its first path is uploaded.
     */
    ArrayList selectedPhotos=new ArrayList();
    /**
     * JSON arrays of id strings, sent as their JSON text; ids "4" and "9" become ["4","9"]. They
     * start empty and are rebuilt only when the matching picker returns at least one entry.
     */
    JSONArray specialityIds=new JSONArray(), insuranceIds=new JSONArray();
    /**
     * Filled only by the location picker result (request code 3). location, latitude and longitude
     * go into the submit params, while the location text view is what validation checks.
     */
    String location="", latitude="", longitude="", country="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call superclass first
        super.onCreate(savedInstanceState);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so each onCreate replaces
        // whatever handler was installed before for every thread.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.ac_add_hospital);

        // Initialize views
        backArrow = findViewById(R.id.backIcon);
        nameInput = findViewById(R.id.name);
        // The description text comes from the view whose layout id is location.
        descriptionInput = findViewById(R.id.location);
        locationView = findViewById(R.id.locAdd);
        specialityView = findViewById(R.id.specialityAdd);
        insuranceView = findViewById(R.id.insuranceAdd);
        uploadText = findViewById(R.id.upload);
        logoLayout = findViewById(R.id.logoView);
        uploadLayout = findViewById(R.id.uploadPickLyt);
        logoList = findViewById(R.id.logoList);
        submitButton = findViewById(R.id.add);
        
        // Configure back arrow
        backArrow.setVisibility(View.VISIBLE);
        // A 180-degree rotation mirrors the back arrow for the right-to-left layout.
        if (MeetDocApplication.isArabicLocale(AddHospital.this))
            backArrow.setRotation(180);
        else
            backArrow.setRotation(0);
        
        // Initialize image adapter and setup RecyclerView
        imageAdapter = new ImagePreviewAdapter(this, images);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        logoList.setLayoutManager(layoutManager);
        logoList.setAdapter(imageAdapter);
        logoList.addItemDecoration(new SpaceItemDecoration(10));
        
        // For Arabic language, adjust layout
        SharedPreferences languagePrefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        String getLang = languagePrefs.getString("language_code", "en");
        if (getLang.equalsIgnoreCase("ar")){
            uploadLayout.setBackgroundResource(R.drawable.rtl_upload_background);
            uploadText.setBackgroundResource(R.drawable.rtl_upload_text_background);
        }
        
        // Set click listeners
        backArrow.setOnClickListener(v -> onBackPressed());
        locationView.setOnClickListener(v -> openLocationPicker(v));
        specialityView.setOnClickListener(v -> openSpecialityPicker(v));
        insuranceView.setOnClickListener(v -> openInsurancePicker(v));
        logoLayout.setOnClickListener(v -> pickImage(v));
        submitButton.setOnClickListener(v -> validateAndSubmit(v));
        
        // Set input filters for text fields
        nameInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(30)});
        descriptionInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(170)});
        
        // Initialize progress dialog
        progressDialog = MeetDocApplication.createMessageDialog(AddHospital.this, getString(R.string.loading));
    }

    /**
     * Uses request code 3. onActivityResult reads the "name", "lat", "lon" and "country" extras
     * from the returned Intent.
     */
    private void openLocationPicker(View v){
        Intent locationIntent = new Intent(AddHospital.this, ChooseLocation.class);
        locationIntent.putExtra("wayType", "addhospital");
        startActivityForResult(locationIntent, 3);        
    }
    
    /**
     * Uses request code 2. The chosen specialities are read back from the static
     * selectedSpecialities list, not from the returned Intent.
     */
    private void openSpecialityPicker(View v){
        Intent specialityActivty = new Intent(AddHospital.this, SpecialityActivity.class);
        specialityActivty.putExtra("wayType","addhospital");
        startActivityForResult(specialityActivty, 2);        
    }

    /**
     * Uses request code 1. The chosen insurances are read back from
     * InsuranceListActivity.selectedInsurances.
     */
    private void openInsurancePicker(View v){ 
        Intent insuranceIntent = new Intent(AddHospital.this, InsuranceListActivity.class);
        insuranceIntent.putExtra("insurance_id", insuranceId);
        insuranceIntent.putExtra("wayType", "");
        startActivityForResult(insuranceIntent, 1);         
    }

    /**
     * From API 29 (Q) up, the screen needs READ_EXTERNAL_STORAGE and uses the system picker; below
     * that it needs WRITE_EXTERNAL_STORAGE and uses the library picker. Both ask with request code
     * 107. onRequestPermissionsResult never reopens the picker, so after granting the user must
     * tap the logo area again.
     */
    private void pickImage(View v){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(AddHospital.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        107);
            } else {
                // Only one logo is allowed: with one image already uploaded, the limit toast is
                // shown instead. The network is checked before picking because the upload starts
                // as soon as the image comes back.
                if (images.size() != 1) {
                    if (checkNetwork()) {
                        // Open default pick image
                        Uri contentUri = MediaStore.Images.Media.getContentUri("external_primary");
                        Intent intent = new Intent(Intent.ACTION_PICK, contentUri);
                        intent.setType("image/jpeg");
                        Intent chooser = Intent.createChooser(intent, "Select a picture");
                        if (chooser.resolveActivity(getPackageManager()) != null)
                            startActivityForResult(chooser, 155);
                    }
                } else {
                    ToastUtil.makeText(getApplicationContext(), getString(R.string.image_limit_message), Toast.LENGTH_LONG).show();
                }

            }
        } else {
            if (ContextCompat.checkSelfPermission(AddHospital.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        107);
            } else {
                if (images.size() != 1) {
                    if (checkNetwork()) {
                        // Opens a single-select, gallery-only picker under request code 153.
                        // onActivityResult reads the chosen file paths from the "SELECTED_PHOTOS"
                        // extra.
                        ImagePicker.builder()
                                .setMaxCount(1)
                                .setTheme(R.style.themeDialog)
                                .setTitle(getString(PickerStrings.picker_title))
                                .setCameraEnabled(false)
                                .setPreviewEnabled(true)
                                .setGifEnabled(false)
                                .setVideoEnabled(false)
                                .setCropEnabled(false)
                                .setMultiSelectEnabled(false)
                                .setOrientation(Orientation.UNSPECIFIED)
                                .start(this, 153);
                    }
                } else {
                    ToastUtil.makeText(getApplicationContext(), getString(R.string.image_limit_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    /**
     * A network that is CONNECTED or still CONNECTING counts as available. When there is none, the
     * method shows the no-connection toast itself, so callers only act on the boolean. The Volley
     * error callback calls it just for that toast.
     */
    private boolean checkNetwork() {
        ConnectivityManager cm =
                (ConnectivityManager) AddHospital.this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                (activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
                        activeNetwork.getState() == NetworkInfo.State.CONNECTING);
        if (isConnected) {

            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.showToast(AddHospital.this,
                    getString(R.string.noserver_connection_toast));
            return false;
        }

    }

    /**
     * The checks run in a fixed order and only the first failure is reported. For example, a name
     * "ab" fails the 3-character check even if every other field is blank. The checks test
     * untrimmed text, so whitespace-only input passes them, while getParams sends trimmed values.
     */
    private void validateAndSubmit(View v) {
        String hosName = nameInput.getText().toString();
        String description = descriptionInput.getText().toString();
        // This local variable hides the location field: validation checks the displayed text,
        // while the request sends the field set by the picker.
        String location = locationView.getText().toString();
        String speciality = specialityView.getText().toString();
        String insurance = insuranceView.getText().toString();

        String errorMsg = "";
        if (hosName.isEmpty()) {
            errorMsg = getString(R.string.field_required);
        } else if (hosName.length() < 3) {
            errorMsg = "Hospital should be minimum 3 characters";
        } else if (description.isEmpty()) {
            errorMsg = getString(R.string.field_required);
        } else if (location.isEmpty()) {
            errorMsg = getString(R.string.select_location);
        } else if (speciality.isEmpty()) {
            errorMsg = getString(R.string.select_speciality);
        } else if (insurance.isEmpty()) {
            errorMsg = getString(R.string.select_insurance);
        } else if (images.size() == 0) {
            errorMsg = getString(R.string.upload_logo);
        } else {
            // The request is sent only when every check passes. errorMsg then stays empty, so no
            // toast follows.
            submitHospital();
        }
        
        if (!errorMsg.isEmpty()){
            MeetDocApplication.showToast(AddHospital.this, errorMsg);
        }
    }

    /**
     * Volley's method code 1 is POST. A "true" status returns the new hospital to the caller. A
     * "false" or "error" status shows the server's message in an alert, and any other status only
     * closes the dialog. JSON or other failures are printed and the user sees nothing further.
     */
    private void submitHospital() {
        progressDialog.show();
        Request postRequest =
                new StringRequest(
                        1,
                        "https://clinic-app.example/japi/php/addhospital",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The dialog is dismissed before parsing, so it closes even
                                    // when parsing throws.
                                    progressDialog.dismiss();
                                    JSONObject jsonObject = new JSONObject(response);
                                    AppLog.debug("AddHospital", "response==" + jsonObject);
                                    String hosId = "";
                                    String status = JsonUtils.getString(jsonObject, "status");
                                    if (status.equalsIgnoreCase("true")) {
                                        JSONObject userObject = jsonObject.getJSONObject("result");
                                        hosId = JsonUtils.getString(userObject, "hospital_id");
                                        String hosName = JsonUtils.getString(userObject, "hospital_name");
                                        String location = JsonUtils.getString(userObject, "location");
                                        String locationId = JsonUtils.getString(userObject, "location_id");
                                        
                                        Intent intent = new Intent();
                                        intent.putExtra("hospital_id", hosId);
                                        intent.putExtra("hospital", hosName);
                                        intent.putExtra("location", location);
                                        intent.putExtra("location_id", locationId);
                                        
                                        // setResult must come before finish so the caller receives
                                        // these extras.
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        Log.v("responseee", "responsee==" + jsonObject);
                                    } else if (status.equalsIgnoreCase("false")) {
                                        MeetDocApplication.showAlert(
                                                AddHospital.this,
                                                getString(R.string.error_title),
                                                JsonUtils.getString(jsonObject, "message"));
                                    } else if (status.equalsIgnoreCase("error")) {
                                        MeetDocApplication.showAlert(
                                                AddHospital.this,
                                                getString(R.string.error_title),
                                                JsonUtils.getString(jsonObject, "message"));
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
                                // After dismissing the dialog, checkNetwork shows a toast only
                                // when the device is offline. A timeout or server error with the
                                // network up leaves the user without a message.
                                progressDialog.dismiss();
                                checkNetwork();
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        // The token is fetched from SessionManager each time Volley builds the
                        // headers.
                        headers.put("Authorization", "Bearer " + SessionManager.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("hospital_name", nameInput.getText().toString().trim());
                        params.put("description", descriptionInput.getText().toString().trim());
                        params.put("location", location);
                        params.put("latitude", latitude);
                        params.put("longitude", longitude);
                        params.put("speciality_id", specialityIds.toString());
                        params.put("insurance_id", insuranceIds.toString());
                        
                        // Get first image name
                        HashMap<String, String> firstImage = (HashMap<String, String>) images.get(0);
                        params.put("hospital_logo", firstImage.get("name"));
                        
                        SharedPreferences languagePrefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                        String getLang = languagePrefs.getString("language_code", "en");
                        params.put("language", getLang);

                        Log.d("AddHospital", "getParams: " + params);
                        return params;
                    }
                };
        // 20000 ms timeout with 0 retries, so the 1.0 backoff multiplier never applies and a slow
        // server gets exactly one attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(postRequest);
    }
    
    /**
     * Used for the Android 10+ path. Sends the form fields user_id (empty), type (ImageFor,
     * "hospital" from every caller here) and sitename, plus the bitmap as a PNG part named
     * "images". The reply is handled the same way as ImageUploadTask.onPostExecute.
     */
    private void uploadImage(Bitmap bitmap, String ImageFor){
        Request multipartRequest = new MultipartRequest(
                1,
                "https://clinic-app.example/imageuploadapi.php",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            progressDialog.dismiss();
                            // new String(byte[]) decodes the reply with the platform default
                            // charset.
                            JSONObject obj = new JSONObject(new String(response.data));
                            AppLog.debug("json", "json=" + obj);
                            // On success, the stored name/image pair is appended and the preview
                            // list refreshed. That entry is what unlocks submission and blocks
                            // further picks.
                            if (JsonUtils.getString(obj, "status").equalsIgnoreCase("true")) {
                                JSONObject userObject = obj.optJSONObject("result");
                                String fileName = JsonUtils.getString(userObject, "name");
                                String imageUrl = JsonUtils.getString(userObject, "image");
                                HashMap<String, String> imageMap = new HashMap<>();
                                imageMap.put("name", fileName);
                                imageMap.put("image", imageUrl);
                                images.add(imageMap);
                                imageAdapter.notifyDataSetChanged();
                            } else if (JsonUtils.getString(obj, "status").equalsIgnoreCase("error")) {
                                // The shared message dialog is opened only if none is already
                                // showing, so repeated errors do not stack dialogs.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.showMessageDialog(AddHospital.this,
                                            JsonUtils.getString(obj, "message"));
                                }
                            } else {
                                ToastUtil.makeText(AddHospital.this, JsonUtils.getString(obj, "message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.error(e.getClass().getName(), e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        MeetDocApplication.showToast(AddHospital.this,
                                getString(R.string.noserver_connection_toast));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", "");
                params.put("type", ImageFor);
                params.put("sitename", "https://clinic-app.example/");
                return params;
            }

            @Override
            protected Map getByteData() {
                Map<String, MultipartRequest.ImagePart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                // The part's file name is the current epoch milliseconds plus ".png". The bitmap
                // is compressed only when Volley asks for the body bytes.
                params.put("images", new MultipartRequest.ImagePart(imagename + ".png", toPngBytes(bitmap)));
                return params;
            }
        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(multipartRequest);
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value 80 for this format. The output
     * size depends only on the bitmap's pixels.
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(
                Bitmap.CompressFormat.PNG,
                80,
                out
        );
        return out.toByteArray();
    }

    /**
     * Accepts null and swallows IOException on close. The finally block in doInBackground can
     * therefore run it on streams that were never opened or were already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Results are routed by request code. For codes 1, 2, 3 and 153 only RESULT_OK is handled,
     * while 155 is handled whenever data is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

           // The upload runs only when the network is up at return time. Only the first returned
           // path is used, and the dialog is shown before the task starts; onPostExecute dismisses
           // it.
           if (resultCode == RESULT_OK && requestCode == 153) {
               if (checkNetwork()) {
                   selectedPhotos = new ArrayList<>();
                   selectedPhotos.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                   if (selectedPhotos.size() > 0) {
                       Log.v("AddHospital", "File");
                       String selectedFile = (String) selectedPhotos.get(0);
                       Log.i("AddHospital", "selectedFile: " + selectedFile);
                       try {
                           progressDialog.show();
                           new ImageUploadTask("hospital").execute(selectedFile);
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   } else {
                       ToastUtil.makeText(this, getString(R.string.no_image_selected), Toast.LENGTH_SHORT).show();
                   }
               }

           }
        else if ((requestCode == 2) && (resultCode == RESULT_OK)) {
               if (selectedSpecialities.size() > 0) {
                   String specialities = "";
                   ArrayList<String> specIdArray = new ArrayList<>();
                   for (int i = 0; i < selectedSpecialities.size(); i++) {
                       if (i == selectedSpecialities.size() - 1) {
                           specialities += ((HashMap<String, String>) selectedSpecialities.get(i)).get("name");
                       } else {
                           specialities += ((HashMap<String, String>) selectedSpecialities.get(i)).get("name") + ", ";
                       }
                       specIdArray.add(((HashMap<String, String>) selectedSpecialities.get(i)).get("id"));
                   }
                   specialityView.setText(specialities);
                   specialityIds = new JSONArray(specIdArray);
                   Log.e("specialityGet", "-" + specialities);
               } else {
                   specialityView.setText("");
               }
           }
        else if (requestCode == 1 && resultCode == RESULT_OK){
                if (InsuranceListActivity.selectedInsurances.size() > 0) {
                    String insuranceNames = "";
                    ArrayList<String> insIdArray = new ArrayList<>();
                    for (int i = 0; i < InsuranceListActivity.selectedInsurances.size(); i++) {
                        if (i == InsuranceListActivity.selectedInsurances.size() - 1) {
                            insuranceNames += ((HashMap<String, String>) InsuranceListActivity.selectedInsurances.get(i)).get("name");
                        } else {
                            insuranceNames += ((HashMap<String, String>) InsuranceListActivity.selectedInsurances.get(i)).get("name") + ", ";
                        }
                        insIdArray.add(((HashMap<String, String>) InsuranceListActivity.selectedInsurances.get(i)).get("id"));
                    }
                    insuranceView.setText(insuranceNames);
                    insuranceIds = new JSONArray(insIdArray);
                    Log.e("insuranceGet","-"+insuranceNames);
                } else {
                    insuranceView.setText("");
                }
            }

        else if (requestCode == 3 && resultCode == RESULT_OK){
                location = data.getStringExtra("name");
                latitude = data.getStringExtra("lat");
                longitude = data.getStringExtra("lon");
                country = data.getStringExtra("country");
                locationView.setText(location);
            }

        else if (requestCode == 155 && data != null) {
            String mimeType = getContentResolver().getType(data.getData());
            if (mimeType != null && mimeType.startsWith("image")) {
                Log.d("AddHospital", "onActivityResult: " + data.getData());
                Bitmap bitmap = BitmapUtil.fromUri(AddHospital.this, data.getData());
                progressDialog.show();
                uploadImage(bitmap,"hospital");
            }
        }

    }

    /**
     * Used for the pre-Android 10 path. doInBackground writes the multipart body by hand and
     * stores the server reply in the field res while returning null; onPostExecute then works from
     * res.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {
        JSONObject result = null;
        String res = "";
        String type;
        ImageUploadTask(String s) {
            type = s;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Sends the same fields as uploadImage, separated by the boundary "*****". The file part's
         * filename is the full local path that was passed in.
         */
        protected String doInBackground(String... vals) {
            StringBuilder sb = new StringBuilder();
            HttpURLConnection conn = null;
            FileInputStream fileInputStream = null;
            DataOutputStream outputStream = null;
            try {
                String existingFileName = vals[0];
                AppLog.debug(" exsistingFileName", "file" + existingFileName);
                fileInputStream = new FileInputStream(new File(existingFileName));

                // Multipart bodies need CRLF line endings. Every part is a boundary line, headers,
                // a blank line, the value, then CRLF.
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String boundary = "*****";

                URL urlToRequest = new URL("https://clinic-app.example/imageuploadapi.php");
                conn = (HttpURLConnection) urlToRequest.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                outputStream = new DataOutputStream(conn.getOutputStream());

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("");
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(type);
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("https://clinic-app.example/");
                outputStream.writeBytes(lineEnd);


                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" + existingFileName + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                Log.e("AddHospital", "doInBackground: " + outputStream);
                // Each chunk size is the bytes still available, capped at 1 MiB, and the buffer
                // keeps its first size. A 2.5 MiB file is sent in reads of 1 MiB, 1 MiB and 0.5
                // MiB, and the loop ends when read returns 0 or -1.
                int bytesAvailable = fileInputStream.available();

                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {

                    outputStream.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                }
                outputStream.writeBytes(lineEnd);
                // The closing delimiter is the boundary with two hyphens on both sides, which ends
                // the multipart body.
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                AppLog.debug("in", "in11");
                // Response from the server
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                AppLog.debug("in", "in15");
                AppLog.debug("in", "in" + in);
                String line = null;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                AppLog.error("MediaPlayer", "File is written");
                fileInputStream.close();
                res = sb.toString();
                outputStream.flush();
                outputStream.close();

            } catch (MalformedURLException ex) {
                AppLog.debug("MediaPlayer", "MalformedURL: " + ex.getMessage());
            } catch (IOException ioe) {
                AppLog.debug("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                closeQuietly(fileInputStream);
                closeQuietly(outputStream);
            }

            // Reads the connection's input again only to log it. If the connection was never
            // opened, conn is null and the resulting NullPointerException is caught.
            DataInputStream inStream = null;

            try {
                inStream = new DataInputStream(conn.getInputStream());
                String str = "";

                while ((str = inStream.readLine()) != null) {
                    AppLog.error("MediaPlayer", "Server Response" + str);
                }

                inStream.close();

            } catch (IOException ioex) {
                AppLog.error("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException npe) {
                // no connection was opened
                npe.printStackTrace();
            }

            // Releases the connection whether or not the upload succeeded. doInBackground returns
            // null on every path.
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. On a "true" status it appends the uploaded
         * file's name/image map to images and refreshes the preview, just like the Volley path.
         */
        protected void onPostExecute(String result) {
            try {
                progressDialog.dismiss();
                // Parses the field res, not the result argument, which doInBackground always
                // returns as null. If the upload failed, res is still "" and the user is told so
                // before any parsing.
                if (res.isEmpty()) {
                    MeetDocApplication.showToast(AddHospital.this,
                            getString(R.string.noserver_connection_toast));
                    return;
                }
                JSONObject obj = new JSONObject(res);
                AppLog.debug("json", "json=" + obj);
                if (JsonUtils.getString(obj, "status").equalsIgnoreCase("true")) {


                    JSONObject userObject = obj.optJSONObject("result");
                    String filename = JsonUtils.getString(userObject, "name");
                    String image = JsonUtils.getString(userObject, "image");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", filename);
                    map.put("image", image);
                    images.add(map);
                    imageAdapter.notifyDataSetChanged();

                } else if (JsonUtils.getString(obj, "status").equalsIgnoreCase("error")) {
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                        MeetDocApplication.showMessageDialog(AddHospital.this,
                                JsonUtils.getString(obj, "message"));
                    }

                } else {
                    ToastUtil.makeText(AddHospital.this, JsonUtils.getString(obj, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error(e.getClass().getName(), e.getMessage());
            }
        }

    }

    /**
     * Handles only request code 107. Granted permissions trigger nothing. A denied one whose
     * rationale should not be shown gets a snackbar with a Settings action, and checkAlert keeps
     * it to one snackbar per callback even if several permissions were denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestpermission resul", "-" + requestCode + " permi" + permissions.length + " st " + (permissions.length > 0 ? permissions[0] : ""));
        boolean showRationale = false;
        boolean checkAlert = true;
        if (requestCode == 107) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    Log.e("requestpermission resul", "-boolean " + showRationale + " st " + permission);
                    if (!showRationale) {
                        // user also CHECKED "never ask again"
                        if (checkAlert) {
                            // In Snackbar, duration 0 is LENGTH_LONG. The Settings action opens
                            // this package's app-details screen, where the storage permission can
                            // be granted.
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "You have previously declined this permission.\nYou must approve this permission in Storage in the app settings on your device.", 0).setAction("Settings", new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + "com.app.mobichikitsa")));
                                }
                            });
                            // Up to 5 lines are allowed so the two-sentence message is not cut off
                            // at the snackbar's default line limit.
                            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                            textView.setMaxLines(5);
                            snackbar.show();
                        }
                        checkAlert = false;
                    } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // user did NOT check "never ask again"
                    }
                }
            }
        }
    }
}
