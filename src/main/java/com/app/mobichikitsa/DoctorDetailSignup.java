/*
 * Collects a doctor's professional details as a later signup step and uploads the profile image,
 * certificates and portfolio images as soon as each is picked. It then posts everything, merged
 * into DoctorSignUpActivity.signUpParams, as one JSON profile. Pickers start through
 * startActivityForResult, and onActivityResult routes each request code to an upload. On Android Q
 * and later the upload is a Volley multipart request built from a content URI or bitmap; on older
 * versions it is an AsyncTask that streams a file path returned by the droidninja picker. Each
 * successful upload appends the server-returned file name to certificateUrls, portfolioItems or
 * profileImages, and submitForm needs all three to be non-empty. Language, speciality and hospital
 * choices arrive through static lists and result extras, and the static lists are cleared only
 * after the server accepts the profile.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import app.parse.JsonUtils;

import places.MultipartRequest;
import places.SpaceItemDecoration;

import droidninja.filepicker.utils.Orientation;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list fields are raw ArrayLists holding different element types. certificateUrls holds server
 * file names as Strings. portfolioItems and profileImages hold HashMaps with a "name" key (the
 * server file name that gets submitted) and an "image" key (used for the preview). Upload
 * callbacks mutate these lists in place.
 */
public class DoctorDetailSignup extends BaseActivity {

    ImageView backButton;
    LinearLayout loadingLayout, formLayout;

    TextView languagesView, specialitiesView, hospitalView, locationView,
            languageCountView, specialityCountView, hospitalCountView,
            submitView;
    EditText registrationNumberField, skillsField, bioField;
    RelativeLayout languageRow, specialityRow, hospitalRow,
            certificateAddButton, profileImageButton, portfolioAddButton;

    /**
     * Rebuilt from the picker's result extras on each droidninja result; only its first entry is
     * ever uploaded, matching the pickers' max count of one.
     */
    ArrayList selectedFiles = new ArrayList();
    /**
     * Server file names of uploaded certificates, from PDF or image uploads alike. addCertificate
     * stops adding at a size of 5, and submitForm sends the list as a JSON array under
     * certification_upload.
     */
    ArrayList certificateUrls = new ArrayList();
    /**
     * Each entry is a map with "name" and "image". Only the names are submitted; the image URLs
     * feed portfolioAdapter for previews.
     */
    ArrayList portfolioItems =  new ArrayList();
    /**
     * Every profile image upload appends here rather than replacing, and submitForm sends only the
     * name of the entry at index 0.
     */
    ArrayList profileImages = new ArrayList();

    /**
     * Created anew after every certificate upload and set on certificateList, so the list shows
     * nothing until the first certificate arrives.
     */
    ItemListAdapter certificateAdapter;
    ImagePreviewAdapter portfolioAdapter, profileImageAdapter;

    /**
     * Both are set only from the hospital screen's result (request 3). hospitalId is passed back
     * to that screen when it is reopened, and an empty hospitalId blocks submission.
     */
    String locationId="", hospitalId="";
    /**
     * Replaced as a whole from specialityResults on a non-empty speciality result, and sent as
     * JSON text under speciality_id. An empty result leaves the previous value in place.
     */
    JSONArray specialityIds = new JSONArray();
    /**
     * Created once in onCreate and reused. It is shown before each upload or post and dismissed in
     * that request's callbacks.
     */
    Dialog progressDialog;
    RecyclerView certificateList, portfolioList, profileImageList;

    /**
     * Public and static, so its contents outlive this activity instance. It is read when request 2
     * returns; each entry must carry "name" and "id". It is cleared only after a successful
     * profile post.
     */
    public static ArrayList<HashMap<String, String>> specialityResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default uncaught-exception handler for all threads, and does
        // so again each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activityDoctorDetailSignup);

        // One progress dialog per activity instance, shared by the profile post, both Volley
        // uploads and both AsyncTasks.
        progressDialog = MeetDocApplication.createMessageDialog(DoctorDetailSignup.this, getString(StringRes.loadingMessage));

        backButton = (ImageView) findViewById(IdRes.backButton);

        formLayout = (LinearLayout) findViewById(IdRes.formLayout);
        loadingLayout = (LinearLayout) findViewById(IdRes.loadingLayout);
        languagesView = (TextView) findViewById(IdRes.languagesText);
        registrationNumberField = (EditText) findViewById(IdRes.registrationNumber);
        profileImageButton = (RelativeLayout) findViewById(IdRes.profileImageButton);
        certificateAddButton = (RelativeLayout) findViewById(IdRes.certificateAddButton);
        certificateList = findViewById(IdRes.certificateList);
        portfolioAddButton = (RelativeLayout) findViewById(IdRes.portfolioAddButton);

        profileImageList = findViewById(IdRes.profileImageList);
        portfolioList= findViewById(IdRes.portfolioList);

        specialitiesView = (TextView) findViewById(IdRes.specialitiesText);
        skillsField = (EditText) findViewById(IdRes.skills);
        bioField = (EditText) findViewById(IdRes.bioDescription);

        hospitalView = (TextView) findViewById(IdRes.hospitalText);
        locationView = (TextView) findViewById(IdRes.locationText);

        languageCountView = (TextView) findViewById(IdRes.languageCount);
        languageRow = (RelativeLayout) findViewById(IdRes.languageRow);
        specialityRow = (RelativeLayout) findViewById(IdRes.specialityRow);
        specialityCountView = (TextView) findViewById(IdRes.specialityCount);
        hospitalCountView = (TextView) findViewById(IdRes.hospitalCount);
        hospitalRow = (RelativeLayout) findViewById(IdRes.hospitalRow);
        submitView = (TextView) findViewById(IdRes.submitButton);

        // The same preferences object is handed to submitForm, which sends its language_code
        // (default "en") as the "language" parameter.
        SharedPreferences loc = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        // For Arabic, the three selector rows and their count badges switch to right-to-left
        // backgrounds; any other code keeps the layout defaults.
        if (loc.getString("language_code", "en").equalsIgnoreCase("ar")) {
            languageRow.setBackgroundResource(DrawableRes.rtlRowBackground);
            languageCountView.setBackgroundResource(DrawableRes.rtlCountBackground);

            specialityRow.setBackgroundResource(DrawableRes.rtlRowBackground);
            specialityCountView.setBackgroundResource(DrawableRes.rtlCountBackground);

            hospitalRow.setBackgroundResource(DrawableRes.rtlRowBackground);
            hospitalCountView.setBackgroundResource(DrawableRes.rtlCountBackground);
        }

        // The form is visible from the start, with no loading phase. The back button is hidden,
        // but its listener below still forwards to onBackPressed if it is ever shown.
        formLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

        backButton.setOnClickListener(view -> onBackPressed());

        profileImageButton.setOnClickListener(view -> {
            pickProfileImage(view);
        });
        certificateAddButton.setOnClickListener(view -> {
            addCertificate(view);
        });
        portfolioAddButton.setOnClickListener(view -> {
            pickPortfolioImage(view);
        });

        languagesView.setOnClickListener(view -> openLanguageList(view));
        specialitiesView.setOnClickListener(view -> openSpecialityList(view));
        hospitalView.setOnClickListener(view -> openHospitalList(view));

        // The location text is not a picker of its own. It is filled together with the hospital
        // (request 3), and tapping it only shows a reminder while no hospital text is set.
        locationView.setOnClickListener(this::showHospitalRequired);
        submitView.setOnClickListener(view -> {
            submitForm(loc, view);
        });

        // The portfolio and profile adapters wrap the live field lists, so the upload callbacks
        // only need notifyDataSetChanged after appending. SpaceItemDecoration(10) adds spacing
        // between rows.
        portfolioAdapter = new ImagePreviewAdapter(this, portfolioItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        portfolioList.setLayoutManager(layoutManager);
        portfolioList.setAdapter(portfolioAdapter);
        portfolioList.addItemDecoration(new SpaceItemDecoration(10));

        profileImageAdapter = new ImagePreviewAdapter(this, profileImages);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        profileImageList.setLayoutManager(layoutManager2);
        profileImageList.setAdapter(profileImageAdapter);
        profileImageList.addItemDecoration(new SpaceItemDecoration(10));

        // Together with submitForm's minimum of 3, a registration number must be 3 to 30
        // characters.
        registrationNumberField.setFilters(new InputFilter[] {
                MeetDocApplication.unsupportedCharFilter,
                new InputFilter.LengthFilter(30)
        });
        // setFilters replaces the whole filter array, so the skills filters set two lines below
        // are the ones in effect.
        skillsField.setFilters(new InputFilter[] {
                MeetDocApplication.unsupportedCharFilter
        });

        // The bio is capped at 500 characters here. It is trimmed in submitForm, so
        // whitespace-only input counts as empty.
        bioField.setFilters(new InputFilter[] { MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(500) });
        // Skills end up limited to 50 characters; with submitForm's minimum of 4, valid input is 4
        // to 50 characters.
        skillsField.setFilters(new InputFilter[] { MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(50) });

        // Lets taps on the root layout dismiss the soft keyboard.
        MeetDocApplication.attachKeyboardDismissActivity(DoctorDetailSignup.this, findViewById(IdRes.rootLayout));
    }

    /**
     * Shows a toast only while the hospital text is empty. Once a hospital is chosen, tapping the
     * location does nothing, because location changes only through the hospital screen.
     */
    private void showHospitalRequired(View view) {
        String hospitalLocation = hospitalView.getText().toString();
        if(hospitalLocation.equalsIgnoreCase("")) {
            ToastUtil.makeText(getApplicationContext(), getString(StringRes.selectHospitalFirst), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure. Text problems set an inline error
     * and move focus; a missing upload shows a toast and returns at once. Only when every check
     * passes are the values written into signUpParams, serialized with Gson and posted. For
     * example, with languages chosen and registration "AB", the length check fails, focus moves to
     * that field, and none of the later checks run.
     */
    private void submitForm(SharedPreferences loc, View view) {
        String languagesString = languagesView.getText().toString();
        String registrationNumberString = registrationNumberField.getText().toString();
        String specialityString = specialitiesView.getText().toString();
        String skillsString = skillsField.getText().toString();
        // This local String shadows the bioField widget, so the widget below is reached through
        // this.bioField.
        String bioField = this.bioField.getText().toString().trim();

        // A local JSONArray shadowing the field; the emptiness checks below use
        // this.certificateUrls, the ArrayList.
        JSONArray certificateUrls = new JSONArray(this.certificateUrls);
        // Only each portfolio entry's "name" is kept for submission, so a single entry {name:
        // x.png, image: <url>} becomes the JSON text ["x.png"].
        ArrayList portfolioItemsArray = new ArrayList();
        for(int i = 0; i < portfolioItems.size(); i++) {
            HashMap<String, String> portfolioItem = (HashMap<String, String>) portfolioItems.get(i);
            String portfolioName = portfolioItem.get("name");
            portfolioItemsArray.add(portfolioName);
        }

        JSONArray portfolioItems = new JSONArray(portfolioItemsArray);

        // Stays null when every check passes, or when an upload check has already returned; a
        // non-null value means an inline error was set.
        View focusView = null;

        if (languagesString.isEmpty()) {
            languagesView.setError(getString(StringRes.selectLanguage));
            focusView = languagesView;
        } else if (registrationNumberString.isEmpty()) {
            registrationNumberField.setError("Enter Register Number.");
            focusView = registrationNumberField;
        } else if (registrationNumberString.length() < 3) {
            registrationNumberField.setError("Registration should be minimum 3 characters.");
            focusView = registrationNumberField;
        } else if (profileImages.size() == 0) {
            String msg = "Please upload profile image";
            MeetDocApplication.showToast(this, msg);
            return;
        } else if (this.certificateUrls.size() == 0) {
            String msg = getString(StringRes.uploadCertificateRequired);
            MeetDocApplication.showToast(this, msg);
            return;
        } else if (this.portfolioItems.size() == 0) {
            String msg = getString(StringRes.uploadPortfolioRequired);
            MeetDocApplication.showToast(this, msg);
            return;
        } else if (specialityString.isEmpty()) {
            specialitiesView.setError(getString(StringRes.selectSpeciality));
            focusView = specialitiesView;
        } else if (skillsString.isEmpty()) {
            skillsField.setError("Enter Skills.");
            focusView = skillsField;
        } else if (skillsString.length() < 4) {
            skillsField.setError("Skill should be minimum 4 characters.");
            focusView = skillsField;
        } else if (bioField.isEmpty()) {
            this.bioField.setError("Enter Bio Description.");
            focusView = this.bioField;
        } else if (hospitalId.isEmpty()) {
            hospitalView.setError("Select Hospital.");
            focusView = hospitalView;
        } else if (locationView.getText().toString().isEmpty()) {
            locationView.setError("Select Location.");
            focusView = locationView;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            // Writes into the static map owned by DoctorSignUpActivity, so this step's values are
            // merged with whatever that map already holds. A second submit overwrites the same
            // keys.
            DoctorSignUpActivity.signUpParams.put("doctor_language", getLanguagesJson());
            DoctorSignUpActivity.signUpParams.put("register_number", registrationNumberString);
            // Only the first uploaded profile image is submitted, even if several were uploaded.
            DoctorSignUpActivity.signUpParams.put("profile_image", (String) ((HashMap) profileImages.get(0)).get("name"));
            DoctorSignUpActivity.signUpParams.put("certification_upload", certificateUrls.toString());
            DoctorSignUpActivity.signUpParams.put("portfolio_images", portfolioItems.toString());
            // specialityIds is still the empty array "[]" if no non-empty speciality result was
            // ever received, but the specialitiesView check above blocks that case.
            DoctorSignUpActivity.signUpParams.put("speciality_id", specialityIds.toString());
            DoctorSignUpActivity.signUpParams.put("skills", skillsString);
            DoctorSignUpActivity.signUpParams.put("bio_description", bioField);
            DoctorSignUpActivity.signUpParams.put("hospital_id", hospitalId);
            DoctorSignUpActivity.signUpParams.put("location_id", locationId);
            DoctorSignUpActivity.signUpParams.put("language", loc.getString("language_code", "en"));
            Log.e("SignupParam", "-" + DoctorSignUpActivity.signUpParams);

            // Gson turns the map into a JSON string, which postDoctorProfile parses into a
            // JSONObject for Volley. The array values added above are Strings, so they travel as
            // JSON text inside string fields, not as nested arrays.
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String gsonString = gson.toJson(DoctorSignUpActivity.signUpParams);
            postDoctorProfile(gsonString);
        }
    }

    /**
     * Posts the full profile with a single attempt. A "true" status clears the shared selection
     * lists and closes both signup screens. "false" and "error" show the server's message in a
     * non-cancelable alert. Any other status only dismisses the progress dialog. A response that
     * throws while being read falls to a generic toast.
     */
    private void postDoctorProfile(String gsonString) {
        progressDialog.show();
        try {
            JSONObject refreshObject = new JSONObject(gsonString);

            String addProfile = "https://api.example/japi/addDoctorProfile";

            Request request = new JsonObjectRequest(Request.Method.POST, addProfile, refreshObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    try {
                        String status = JsonUtils.getString(response, "status");
                        if(status.equalsIgnoreCase("true")) {
                            // Clears the static selections shared with the picker screens, so a
                            // later signup starts with empty lists.
                            specialityResults.clear();
                            AddHospital.selectedSpecialities.clear();
                            LanguageListActivity.savedLanguages.clear();
                            InsuranceListActivity.selectedInsurances.clear();
                            ToastUtil.makeText(getApplicationContext(),getResources().getString(StringRes.profileSubmitted), Toast.LENGTH_LONG).show();
                            // Finishes the earlier signup screen through its static instance
                            // reference, then finishes this activity.
                            DoctorSignUpActivity.instance.finish();
                            finish();
                        } else if(status.equalsIgnoreCase("false")) {
                            String message = JsonUtils.getString(response, "message");
                            MeetDocApplication.showAlertNonCancelable(DoctorDetailSignup.this, getString(com.app.mobichikitsa.StringRes.alertTitle), message);
                        } else if(status.equalsIgnoreCase("error")) {
                            String message = JsonUtils.getString(response, "message");
                            MeetDocApplication.showAlertNonCancelable(DoctorDetailSignup.this, getString(com.app.mobichikitsa.StringRes.alertTitle), message);
                        }
                    } catch (Exception e) {
                        ToastUtil.makeText(DoctorDetailSignup.this, getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.makeText(DoctorDetailSignup.this, getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    // Called for its side effect: with no active or connecting network it adds a
                    // no-connection toast after the generic one. The boolean it returns is
                    // ignored.
                    isNetworkAvailable();
                }

            });
            // A 20-second timeout with zero retries, so the POST is sent at most once per submit.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addRequestChecked(request);


        } catch (Exception exp) {

        }
    }

    /**
     * Sends a PDF's raw bytes as a multipart "file" part along with clientId and type. On a "true"
     * status, the "name" of the first entry in the response's "result" array is appended to
     * certificateUrls and the certificate list is rebuilt. Request failures only dismiss the
     * progress dialog, without a message.
     */
    private void uploadCertificatePdf(final byte[] data, final String type) {
        Request stringRequest = new MultipartRequest(Request.Method.POST, "https://api.example/japi/uploadFileTypeForDoctor",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        progressDialog.dismiss();
                        try {
                            // The body is decoded with the platform default charset before JSON
                            // parsing.
                            JSONObject object = new JSONObject(new String(response.data));
                            AppLog.debug("json", "json=" + object);

                            String status = JsonUtils.getString(object, "status");
                            if (status.equalsIgnoreCase("true")) {

                                // If "result" is missing or empty, the next line throws, the catch
                                // below logs it, and no certificate is added.
                                JSONArray jaArray = object.optJSONArray("result");
                                JSONObject jobj = jaArray.getJSONObject(0);
                                String name = jobj.getString("name");
                                // The only caller in this class passes "doctor_certificate", so
                                // this branch is the one that runs.
                                if (type.equalsIgnoreCase("doctor_certificate")) {

                                    certificateUrls.add(name);
                                    certificateAdapter = new ItemListAdapter (DoctorDetailSignup.this, certificateUrls);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                                            LinearLayoutManager.VERTICAL, false);
                                    certificateList.setLayoutManager(layoutManager);
                                    certificateList.setAdapter(certificateAdapter);
                                }
                            } else if (status.equalsIgnoreCase("error")) {
                                // Skips the message when the application-wide dialog is already
                                // showing, so upload errors do not stack dialogs.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                    MeetDocApplication.showMessageDialog(DoctorDetailSignup.this, JsonUtils.getString(object, "message"));
                            } else {
                                ToastUtil.makeText(DoctorDetailSignup.this, JsonUtils.getString(object, "message"), Toast.LENGTH_SHORT).show();
                            }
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
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", SessionManager.getClientId());
                params.put("type", type);
                Log.d("DoctorDetailSignup", "getParams pdf: "+params);
                return params;
            }

            @Override
            protected Map<String, DataPart> getFileParams() {
                Map<String, DataPart> params = new HashMap<>();
                // The file part is named after the current time in milliseconds plus ".pdf", so
                // two uploads get different names unless they fall in the same millisecond.
                long imagename = System.currentTimeMillis();

                params.put("file", new DataPart(imagename + ".pdf", data));
                Log.d("DoctorDetailSignup", "getParamsData: "+params);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Uploads a decoded bitmap as PNG to the same endpoint as the PDF upload. The type argument
     * decides which list receives the result: "doctor" goes to profileImages, "doctor_certificate"
     * to certificateUrls, and "portfolio" to portfolioItems. The response's "pathUrl" is kept as
     * the preview "image".
     */
    private void uploadImage(final Bitmap bitmap, final String type) {
        Request stringRequest = new MultipartRequest(Request.Method.POST, "https://api.example/japi/uploadFileTypeForDoctor",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // The dialog is dismissed before parsing, so the NullPointerException
                            // handler below does not need to dismiss it again.
                            progressDialog.dismiss();
                            JSONObject object = new JSONObject(new String(response.data));
                            AppLog.debug("json", "json=" + object);

                            String status = JsonUtils.getString(object, "status");
                            if (status.equalsIgnoreCase("true")) {

                                JSONArray jaArray = object.optJSONArray("result");
                                JSONObject jobj = jaArray.getJSONObject(0);
                                String name = jobj.getString("name");
                                String image = jobj.getString("pathUrl");
                                // Appends rather than replaces, so picking a new profile image
                                // adds a second preview while submitForm still sends index 0.
                                if (type.equalsIgnoreCase("doctor")) {
                                    HashMap<String, String> image_obj = new HashMap<>();
                                    image_obj.put("name", name);
                                    image_obj.put("image", image);
                                    profileImages.add(image_obj);
                                    profileImageAdapter.notifyDataSetChanged();
                                } else if (type.equalsIgnoreCase("doctor_certificate")) {

                                    certificateUrls.add(name);
                                    certificateAdapter = new ItemListAdapter (DoctorDetailSignup.this, certificateUrls);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                                            LinearLayoutManager.VERTICAL, false);
                                    certificateList.setLayoutManager(layoutManager);
                                    certificateList.setAdapter(certificateAdapter);
                                } else if (type.equalsIgnoreCase("portfolio")) {
                                    HashMap<String, String> image_obj = new HashMap<>();
                                    image_obj.put("name", name);
                                    image_obj.put("image", image);
                                    portfolioItems.add(image_obj);
                                    portfolioAdapter.notifyDataSetChanged();
                                }
                            } else if (status.equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                    MeetDocApplication.showMessageDialog(DoctorDetailSignup.this, JsonUtils.getString(object, "message"));
                            } else {
                                ToastUtil.makeText(DoctorDetailSignup.this, JsonUtils.getString(object, "message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException exc) {
                            exc.printStackTrace();
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AppLog.error(e.getClass().getName(), e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("clientId", SessionManager.getClientId());
                params.put("type", type);
                Log.e("params:", params.toString());
                return params;
            }

            @Override
            protected Map<String, DataPart> getFileParams() {

                Map<String, DataPart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();

                // The bitmap is re-encoded as PNG by AddHospital.toPngBytes regardless of the
                // picked file's format, and the part is named after the current time in
                // milliseconds plus ".png".
                params.put("file", new DataPart(imagename + ".png", AddHospital.toPngBytes(bitmap)));
                Log.e("datapart file:", params.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Counts the active network as available when it is CONNECTED or CONNECTING. Otherwise it
     * shows a no-connection toast and returns false. Callers use it both as a gate before opening
     * pickers and, in error paths, for the toast alone.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) DoctorDetailSignup.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED || activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            String msg = getString(StringRes.noInternetConnection);
            MeetDocApplication.showToast(this, msg);
            return false;
        }
    }

    /**
     * Copies a stream into memory in reads of up to 1024 bytes until read returns -1. For example,
     * a 2500-byte stream usually arrives as 1024 + 1024 + 452 bytes. The caller owns the stream
     * and closes it.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int readLen;
        while ((readLen = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, readLen);
        }

        return outputStream.toByteArray();
    }

    /**
     * Returns the saved language ids as JSON array text, such as ["3","7"], or "" when there are
     * none or reading them throws.
     */
    private String getLanguagesJson() {
        JSONArray languageIdArray = null;
        String langId = "";
        try {
            ArrayList arrayList = new ArrayList<>();
            for (int i = 0; i < LanguageListActivity.savedLanguages.size(); i++) {
                HashMap obj = (HashMap) LanguageListActivity.savedLanguages.get(0);
                String name = (String) obj.get("name");
                arrayList.add(name);
            }

            // The ids come from the static LanguageListActivity.savedLanguageIds list, not from
            // savedLanguages.
            languageIdArray = new JSONArray(LanguageListActivity.savedLanguageIds);
            // An empty id list yields "" rather than "[]". submitForm validates only the visible
            // language text, so this value is not checked before sending.
            if(languageIdArray.length()!=0) {
                langId = languageIdArray.toString();
            }
            AppLog.debug("LANGUAGE ARRY", "  ..------->" + langId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return langId;
    }

    /**
     * Does nothing without network. On Q and later it opens a chooser over the shared image
     * collection under request 210; on older versions it opens the droidninja single-photo picker
     * under request 110. If no app can handle the chooser intent, nothing opens.
     */
    private void pickProfileImage(View view) {
        if (isNetworkAvailable()) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            if (currentApiVersion >= Build.VERSION_CODES.Q) {
                Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Intent gallery = new Intent(Intent.ACTION_PICK, collection);
                gallery.setType("image/jpeg");
                Intent pickerIntent = Intent.createChooser(gallery, "Select a picture");

                if (pickerIntent.resolveActivity(getPackageManager()) != null)
                    startActivityForResult(pickerIntent, 210);
            }
            else {
                droidninja.filepicker.FilePickerBuilder.getInstance()
                        .setMaxCount(1)
                        .setCameraPlaceholder(currentApiVersion)
                        .setActivityTheme(StyleRes.themeDialog)
                        .setActivityTitle(getString(droidninja.filepicker.R.string.select_photo_text))
                        .enableVideoPicker(false)
                        .enableImagePicker(true)
                        .enableCameraSupport(false)
                        .showGifs(false)
                        .showFolderView(false)
                        .enableSelectAll(false)
                        .withOrientation(Orientation.UNSPECIFIED)
                        .pickPhoto(DoctorDetailSignup.this, 110);
            }
        }
    }

    private void addCertificate(View view) {
        // Uses an exact comparison with 5. Certificates are only ever added by uploads started
        // from here, so the count reaches 5 and further adds are refused.
        if (certificateUrls.size() == 5) {
            ToastUtil.makeText(getApplicationContext(), getString(StringRes.certificateLimitReached), Toast.LENGTH_LONG).show();
        } else {
            showUploadOptions(DoctorDetailSignup.this);
        }
    }

    /**
     * Same flow as pickProfileImage, with request codes 253 on Q and later and 153 below. No
     * portfolio limit is enforced here.
     */
    private void pickPortfolioImage(View view) {
        if (isNetworkAvailable()) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            if (currentApiVersion >= Build.VERSION_CODES.Q) {
                Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Intent gallery = new Intent(Intent.ACTION_PICK, collection);
                gallery.setType("image/jpeg");
                Intent pickerIntent = Intent.createChooser(gallery, "Select a picture");

                if (pickerIntent.resolveActivity(getPackageManager()) != null)
                    startActivityForResult(pickerIntent, 253);
            }
            else {
                droidninja.filepicker.FilePickerBuilder.getInstance()
                        .setMaxCount(1)
                        .setCameraPlaceholder(currentApiVersion)
                        .setActivityTheme(StyleRes.themeDialog)
                        .setActivityTitle(getString(droidninja.filepicker.R.string.select_photo_text))
                        .enableVideoPicker(false)
                        .enableImagePicker(true)
                        .enableCameraSupport(false)
                        .showGifs(false)
                        .showFolderView(false)
                        .enableSelectAll(false)
                        .withOrientation(Orientation.UNSPECIFIED)
                        .pickPhoto(DoctorDetailSignup.this, 153);
            }
        }
    }

    /**
     * The result (request 1) is read from the static LanguageListActivity.savedLanguages rather
     * than from result extras.
     */
    private void openLanguageList(View view) {
        Intent intent = new Intent(DoctorDetailSignup.this, LanguageListActivity.class);
        intent.putExtra("wayType", "signup");
        startActivityForResult(intent, 1);
    }

    /**
     * The result (request 2) is read from the static specialityResults list.
     */
    private void openSpecialityList(View view) {
        Intent intent = new Intent(DoctorDetailSignup.this, SpecialityActivity.class);
        intent.putExtra("wayType", "signup");
        startActivityForResult(intent, 2);
    }

    /**
     * Passes the current hospitalId, which is an empty string before any hospital is chosen, and
     * expects the choice back as extras under request 3.
     */
    private void openHospitalList(View view) {
        Intent intent = new Intent(DoctorDetailSignup.this, HospitalListActivity.class);
        intent.putExtra("wayType", "signup");
        intent.putExtra("hospital_id", hospitalId);
        startActivityForResult(intent, 3);
    }

    /**
     * A two-option dialog for adding a certificate. The imageOption view checks the network, then
     * picks an image (request 250 on Q and later, 150 below). The pdfOption view picks a PDF (111
     * on Q and later, 151 below) and opens without a network check; only the 151 result checks the
     * network later. Both options dismiss the dialog before launching.
     */
    public void showUploadOptions(final Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(LayoutRes.dialogUploadOptions, null);
        builder.setView(dialoglayout);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        final TextView mCamera = (TextView) dialoglayout.findViewById(IdRes.imageOption);
        final TextView mGallery = (TextView) dialoglayout.findViewById(IdRes.pdfOption);

        mCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    dialog.dismiss();
                    int currentApiVersion = Build.VERSION.SDK_INT;
                    if (currentApiVersion >= Build.VERSION_CODES.Q) {
                        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                        Intent gallery = new Intent(Intent.ACTION_PICK, collection);
                        gallery.setType("image/jpeg");
                        Intent pickerIntent = Intent.createChooser(gallery, "Select a picture");

                        if (pickerIntent.resolveActivity(getPackageManager()) != null)
                            startActivityForResult(pickerIntent, 250);
                    }
                    else {
                        droidninja.filepicker.FilePickerBuilder.getInstance()
                                .setMaxCount(1)
                                .setCameraPlaceholder(currentApiVersion)
                                .setActivityTheme(StyleRes.themeDialog)
                                .setActivityTitle(getString(droidninja.filepicker.R.string.select_photo_text))
                                .enableVideoPicker(false)
                                .enableImagePicker(true)
                                .enableCameraSupport(false)
                                .showGifs(false)
                                .showFolderView(false)
                                .enableSelectAll(false)
                                .withOrientation(Orientation.UNSPECIFIED)
                                .pickPhoto(DoctorDetailSignup.this, 150);
                    }
                }
            }
        });
        mGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                int currentApiVersion = Build.VERSION.SDK_INT;
                if (currentApiVersion >= Build.VERSION_CODES.Q) {
                    Intent intent = new Intent();
                    // Opens the system document picker restricted to the PDF MIME type; its result
                    // is read as a content URI under request 111.
                    intent.setType("application/pdf");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getString(droidninja.filepicker.R.string.select_doc_text)), 111);
                }
                else {
                    // Below Q the droidninja document picker returns file paths in SELECTED_DOCS,
                    // and those are uploaded by FileUploadTask.
                    droidninja.filepicker.FilePickerBuilder.getInstance().setMaxCount(1)
                            .setCameraPlaceholder(currentApiVersion)
                            .enableDocSupport(true)
                            .setActivityTitle(getString(droidninja.filepicker.R.string.select_doc_text))
                            .enableSelectAll(true)
                            .setActivityTheme(StyleRes.themeDialog)
                            .pickFile(DoctorDetailSignup.this, 151);
                }
            }
        });
        dialog.show();
    }

    /**
     * Routes each returning screen by request code: 1 languages, 3 hospital and location, 2
     * specialities. Codes 110, 151, 150 and 153 are older-version picker results holding file
     * paths, and they need RESULT_OK. Codes 111, 210, 250 and 253 are Q-and-later results holding
     * content URIs; they check only for null data, not resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reused as a scratch string for the joined language names and later for the hospital
        // name.
        String speciality = "";
        String speciality1 = "";
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Joins every "lname" with ", " and adds no separator after the last, so [English,
            // Hindi] becomes "English, Hindi".
            for (int i = 0; i < LanguageListActivity.savedLanguages.size(); i++) {
                if (i == LanguageListActivity.savedLanguages.size() - 1) {
                    speciality = speciality + (String) ((HashMap) LanguageListActivity.savedLanguages.get(i)).get("lname");
                } else {
                    speciality = speciality + (String) ((HashMap) LanguageListActivity.savedLanguages.get(i)).get("lname") + ", ";
                }
            }
            languagesView.setText(speciality);
            Log.e("languageParam", "-" + speciality + " langugeId ");
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // The hospital screen returns two shapes. With a "type" extra, the location text comes
            // from "location"; without it, from "name". Both shapes set hospitalId and locationId.
            if(data.hasExtra("type")) {
                hospitalId = data.getStringExtra("hospital_id");
                speciality = data.getStringExtra("hospital");
                String location = data.getStringExtra("location");
                locationId = data.getStringExtra("location_id");
                hospitalView.setText(speciality);
                locationView.setText(location);
                Log.e("hospitalGet", "-" + speciality + " location ");
            } else {
                speciality = data.getStringExtra("hospital");
                hospitalId = data.getStringExtra("hospital_id");
                locationId = data.getStringExtra("location_id");
                String address = data.getStringExtra("name");
                hospitalView.setText(speciality);
                locationView.setText(address);

                Log.e("hospitalGet", "-" + speciality + " location " + address);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // An empty result writes "" into the speciality text, which makes submitForm stop at
            // the speciality check, and leaves specialityIds unchanged.
            if (specialityResults.size() <= 0) {
                specialitiesView.setText(speciality1);
            } else {
                ArrayList id = new ArrayList();
                for (int i = 0; i < specialityResults.size(); i++) {
                    if (i == specialityResults.size() - 1) {
                        speciality1 = speciality1 + (String) ((HashMap) specialityResults.get(i)).get("name");
                    } else {
                        speciality1 = speciality1 + (String) ((HashMap) specialityResults.get(i)).get("name") + ", ";
                    }
                    // Collects the "id" of each entry alongside its name; for example,
                    // [{Cardiology, 4}, {ENT, 9}] shows "Cardiology, ENT" and stores ["4","9"].
                    id.add((String) ((HashMap) specialityResults.get(i)).get("id"));
                }
                specialitiesView.setText(speciality1);
                specialityIds = new JSONArray(id);
                Log.e("specialityGet", "-" + speciality1);
            }
        } else {
            if (resultCode == RESULT_OK && requestCode == 110) {
                if (!isNetworkAvailable()) {
                    return;
                }
                // Only the first path in SELECTED_PHOTOS is uploaded; an empty list gives a
                // no-file toast without showing the dialog.
                selectedFiles = new ArrayList<>();
                selectedFiles.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                if (selectedFiles.size() > 0) {
                    Log.v("DoctorDetailSignup", "File");
                    String selectedFile = (String) selectedFiles.get(0);
                    Log.i("DoctorDetailSignup", "selectedFile: " + selectedFile);

                    try {
                        progressDialog.show();
                        Log.e("Compressed file", "-" + selectedFile);
                        // The task's type is "doctors", and a "true" response adds the result to
                        // profileImages regardless of the type.
                        new ProfileImageUploadTask("doctors").execute(selectedFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.makeText(this, getString(StringRes.noFileSelected), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 151 && resultCode == RESULT_OK) {
                if (!isNetworkAvailable()) {
                    return;
                }
                selectedFiles = new ArrayList<>();
                selectedFiles.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                if (selectedFiles.size() > 0) {
                    Log.v("DoctorDetailSignup", "File");
                    String selectedFile = (String) selectedFiles.get(0);
                    Log.i("DoctorDetailSignup", "selectedImageFile: " + selectedFile);

                    progressDialog.show();
                    try {
                        new FileUploadTask("doctor_certificate").execute(selectedFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.makeText(this, getString(StringRes.noFileSelected), Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_OK && (requestCode == 150 || requestCode == 153)) {
                if (!isNetworkAvailable()) {
                    return;
                }
                selectedFiles = new ArrayList<>();
                selectedFiles.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                if (selectedFiles.size() > 0) {
                    Log.v("DoctorDetailSignup", "File");
                    String selectedFile = (String) selectedFiles.get(0);
                    Log.i("DoctorDetailSignup", "selectedFile: " + selectedFile);

                    try {
                        progressDialog.show();
                        Log.e("Compressed file", "-" + selectedFile);
                        // Request 153 came from the portfolio picker and 150 from the certificate
                        // image option; only the upload type differs.
                        if (requestCode == 153)
                            new FileUploadTask("portfolio").execute(selectedFile);

                        else
                            new FileUploadTask("doctor_certificate").execute(selectedFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.makeText(this, getString(StringRes.noFileSelected), Toast.LENGTH_SHORT).show();
                }
            } else if(requestCode == 111) {
                if (data != null) {
                    progressDialog.show();
                    Uri returnUri = data.getData();

                    byte[] inputData = null;
                    // try-with-resources closes the stream whether or not reading succeeds.
                    try (InputStream in = getContentResolver().openInputStream(returnUri)) {
                        inputData = readAllBytes(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        ToastUtil.makeText(DoctorDetailSignup.this, getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    uploadCertificatePdf(inputData, "doctor_certificate");
                }
            } else if(requestCode == 210) {
                if (data == null)
                    return;

                String mimeType = getContentResolver().getType(data.getData());
                if (mimeType != null && mimeType.startsWith("image")) {
                    Log.d("DoctorDetailSignup", "onActivityResult: "+data.getData());
                    // The image is decoded into a Bitmap on the main thread and re-encoded as PNG
                    // inside uploadImage.
                    Bitmap getSelectedImage = imageutil.BitmapUtil.fromUri(this, data.getData());
                    progressDialog.show();
                    uploadImage(getSelectedImage, "doctor");
                }
            } else if(requestCode == 250) {
                if (data != null) {
                    String mimeType = getContentResolver().getType(data.getData());
                    if (mimeType != null && mimeType.startsWith("image")) {
                        Log.d("DoctorDetailSignup", "onActivityResult: " + data.getData());
                        Bitmap getSelectedImage = imageutil.BitmapUtil.fromUri(this, data.getData());
                        progressDialog.show();
                        uploadImage(getSelectedImage, "doctor_certificate");
                    }
                }
            } else if(requestCode == 253) {
                if (data == null)
                    return;

                String mimeType = getContentResolver().getType(data.getData());
                if (mimeType != null && mimeType.startsWith("image")) {
                    Log.d("DoctorDetailSignup", "onActivityResult: " + data.getData());
                    Bitmap getSelectedImage = imageutil.BitmapUtil.fromUri(this, data.getData());
                    progressDialog.show();
                    uploadImage(getSelectedImage, "portfolio");
                }
            }
        }
    }

    /**
     * Builds a multipart POST by hand on a background thread. The four parts are an empty user_id,
     * the upload type, a sitename value and the file under "images". The raw response text is left
     * in responseText for onPostExecute to parse on the main thread. A "doctor_certificate" type
     * adds to certificateUrls; any other type adds to portfolioItems.
     */
    class FileUploadTask extends AsyncTask<String, String, String> {
        /**
         * Remains "" when the upload fails, and then parsing "" in onPostExecute throws a
         * JSONException, which is logged without a message to the user.
         */
        String responseText = "";
        JSONObject response = null;
        String type;

        FileUploadTask(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param) {
            StringBuilder response = new StringBuilder();
            HttpURLConnection connection = null;
            FileInputStream fileInputStream = null;

            try {
                String exsistingFileName = param[0];
                AppLog.debug(" exsistingFileName", "file" + exsistingFileName);
                int bytesAvailable;
                int bufferSize;
                // Caps each read at 1 MB, so large files are streamed in chunks rather than loaded
                // whole.
                final int maxBufferSize = 1024 * 1024;

                fileInputStream = new FileInputStream(new File(exsistingFileName));
                URL url = new URL("https://api.example/imageuploadapi.php");

                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");

                // Every part opens with "--*****" plus CRLF, and the body ends with "--*****--"
                // plus CRLF, as multipart/form-data needs.
                String boundary = "*****";
                String crlf = "\r\n";
                String twoHyphens = "--";
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream request = new DataOutputStream(connection.getOutputStream());

                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + crlf);
                request.writeBytes(crlf);
                request.writeBytes("");
                request.writeBytes(crlf);

                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"type\"" + crlf);
                request.writeBytes(crlf);
                request.writeBytes(type);
                request.writeBytes(crlf);

                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + crlf);
                request.writeBytes(crlf);
                request.writeBytes("https://api.example/");
                request.writeBytes(crlf);

                request.writeBytes(twoHyphens + boundary + crlf);

                // The filename sent is the full local path of the picked file.
                request.writeBytes("Content-Disposition: form-data; name=" + "\"images\";filename=" + "\"" + exsistingFileName + "\"" + crlf);
                request.writeBytes(crlf);
                Log.e("DoctorDetailSignup", "doInBackground: "+request);

                // Each chunk is sized from available(). For a 2.5 MB file the reads are 1 MB, 1 MB
                // and 0.5 MB; then available() returns 0, a read of length 0 returns 0, and the
                // loop ends.
                bytesAvailable = fileInputStream.available();

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    request.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                request.writeBytes(crlf);
                request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

                AppLog.debug("in", "in11");
                // Asking for the input stream completes the request and waits for the response,
                // whose lines are concatenated without line breaks.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                AppLog.debug("in", "in15");
                AppLog.debug("in", "in" + reader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                AppLog.error("MediaPlayer", "File is written");
                fileInputStream.close();
                responseText = response.toString();
                request.flush();
                request.close();
            } catch (MalformedURLException ex) {
                AppLog.debug("MediaPlayer", "MalformedURL: " + ex.getMessage());
            } catch (IOException ioe) {
                AppLog.debug("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            try {
                // Reads the response stream again only to log it. When the connection was never
                // opened, the NullPointerException is caught here.
                DataInputStream inStream = new DataInputStream(connection.getInputStream());
                String str = "";

                while ((str = inStream.readLine()) != null) {
                    AppLog.error("MediaPlayer", "Server Response" + str);
                }

                inStream.close();
            } catch (IOException ioex) {
                AppLog.error("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException exc) {
                exc.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Returns null; the result reaches onPostExecute through the responseText field
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                response = new JSONObject(responseText);
                AppLog.debug("json", "json=" + response);

                String status = JsonUtils.getString(response, "status");
                if (status.equalsIgnoreCase("true")) {

                    JSONObject jObject = response.optJSONObject("result");
                    String name = JsonUtils.getString(jObject, "name");
                    String image = JsonUtils.getString(jObject, "image");

                    // The certificate adapter is rebuilt, while portfolio entries go through the
                    // existing adapter's notifyDataSetChanged.
                    if (type.equalsIgnoreCase("doctor_certificate")) {
                        certificateUrls.add(name);
                        certificateAdapter = new ItemListAdapter (DoctorDetailSignup.this, certificateUrls);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                                LinearLayoutManager.VERTICAL, false);
                        certificateList.setLayoutManager(layoutManager);
                        certificateList.setAdapter(certificateAdapter);
                    } else {
                        HashMap<String, String> image_obj = new HashMap<>();
                        image_obj.put("name", name);
                        image_obj.put("image", image);
                        portfolioItems.add(image_obj);
                        portfolioAdapter.notifyDataSetChanged();
                    }
                } else if (status.equalsIgnoreCase("error")) {
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                        MeetDocApplication.showMessageDialog(DoctorDetailSignup.this, JsonUtils.getString(response, "message"));
                } else {
                    ToastUtil.makeText(DoctorDetailSignup.this, JsonUtils.getString(response, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException exc) {
                exc.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error(e.getClass().getName(), e.getMessage());
            }
        }
    }

    /**
     * Uses the same hand-built multipart protocol as FileUploadTask, but a "true" response always
     * appends to profileImages, whatever type it was created with.
     */
    class ProfileImageUploadTask extends AsyncTask<String, String, String> {
        String responseText = "";
        JSONObject response = null;
        String type;

        ProfileImageUploadTask(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param) {
            StringBuilder response = new StringBuilder();
            HttpURLConnection connection = null;
            FileInputStream fileInputStream = null;

            try {
                // The single parameter is the local file path chosen with the older picker.
                String exsistingFileName = param[0];
                AppLog.debug(" exsistingFileName", "file" + exsistingFileName);
                int bytesAvailable;
                int bufferSize;
                final int maxBufferSize = 1024 * 1024;

                fileInputStream = new FileInputStream(new File(exsistingFileName));
                URL url = new URL("https://api.example/imageuploadapi.php");

                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");

                String boundary = "*****";
                String crlf = "\r\n";
                String twoHyphens = "--";
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream request = new DataOutputStream(connection.getOutputStream());

                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + crlf);
                request.writeBytes(crlf);
                request.writeBytes("");
                request.writeBytes(crlf);

                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"type\"" + crlf);
                request.writeBytes(crlf);
                request.writeBytes(type);
                request.writeBytes(crlf);

                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + crlf);
                request.writeBytes(crlf);
                request.writeBytes("https://api.example/");
                request.writeBytes(crlf);

                request.writeBytes(twoHyphens + boundary + crlf);

                // As in FileUploadTask, the full local path becomes the multipart filename.
                request.writeBytes("Content-Disposition: form-data; name=" + "\"images\";filename=" + "\"" + exsistingFileName + "\"" + crlf);
                request.writeBytes(crlf);
                Log.e("DoctorDetailSignup", "doInBackground: "+request);

                bytesAvailable = fileInputStream.available();

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    request.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                request.writeBytes(crlf);
                request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

                AppLog.debug("in", "in11");
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                AppLog.debug("in", "in15");
                AppLog.debug("in", "in" + reader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                AppLog.error("MediaPlayer", "File is written");
                fileInputStream.close();
                // responseText is set only after the whole response has been read, so any earlier
                // exception leaves it "".
                responseText = response.toString();
                request.flush();
                request.close();
            } catch (MalformedURLException ex) {
                AppLog.debug("MediaPlayer", "MalformedURL: " + ex.getMessage());
            } catch (IOException ioe) {
                AppLog.debug("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            try {
                DataInputStream inStream = new DataInputStream(connection.getInputStream());
                String str = "";

                while ((str = inStream.readLine()) != null) {
                    AppLog.error("MediaPlayer", "Server Response" + str);
                }

                inStream.close();
            } catch (IOException ioex) {
                AppLog.error("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException exc) {
                exc.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismissed without checking isShowing, unlike FileUploadTask.
                progressDialog.dismiss();
                response = new JSONObject(responseText);
                AppLog.debug("json", "json=" + response);

                String status = JsonUtils.getString(response, "status");
                if (status.equalsIgnoreCase("true")) {

                    JSONObject jObject = response.optJSONObject("result");
                    String name = JsonUtils.getString(jObject, "name");
                    String image = JsonUtils.getString(jObject, "image");

                    HashMap<String, String> image_obj = new HashMap<>();
                    image_obj.put("name", name);
                    image_obj.put("image", image);
                    // The new map is appended to profileImages, so the first image uploaded stays
                    // the one submitForm sends.
                    profileImages.add(image_obj);
                    profileImageAdapter.notifyDataSetChanged();
                } else if (status.equalsIgnoreCase("error")) {
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                        MeetDocApplication.showMessageDialog(DoctorDetailSignup.this, JsonUtils.getString(response, "message"));
                } else {
                    ToastUtil.makeText(DoctorDetailSignup.this, JsonUtils.getString(response, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException exc) {
                exc.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error(e.getClass().getName(), e.getMessage());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The arrays are empty when the permission request is interrupted
        Log.e("requestpermission resul", "-" + requestCode + " permi" + permissions.length + " st " + (permissions.length > 0 ? permissions[0] : ""));
        // Only request 107 is handled.
        if (requestCode == 107) {
            // Makes sure at most one snackbar appears per callback, even when several permissions
            // are denied.
            boolean showMessage = false;
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    // A false rationale result for a denied permission means the system will not
                    // prompt again, so the user is sent to the app settings instead.
                    boolean show = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    Log.e("requestpermission resul", "-boolean " + show + " st " + permission);
                    if (!show) {
                        if (!showMessage) {
                            Snackbar snackbar =
                                    Snackbar.make(findViewById(android.R.id.content),
                                            "You have previously declined this permission.\nYou must approve this permission in Storage in the app settings on your device.",
                                            Snackbar.LENGTH_LONG).setAction("Settings", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens this app's details page in system settings,
                                            // with the package name written out in full in the
                                            // URI.
                                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:com.app.mobichikitsa"));
                                            startActivity(intent);
                                        }
                                    });

                            // Raises the snackbar text's line limit to 5 so the two-line message
                            // is not cut off.
                            TextView textView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                            textView.setMaxLines(5);

                            snackbar.show();
                        }
                        showMessage = true;
                    } else {
                        "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission);
                    }
                }
            }
        }
    }
}
