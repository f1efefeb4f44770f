/*
 * Lets a signed-in user ask for changes to their profile and attach documents to that request.
 * onCreate wires the views and calls loadProfile, whose POST fills the form through
 * populateProfile. The save button validates the fields, writes them into the static requestParams
 * map and calls submitRequest. Only a "true" reply stores userEditRequestId and opens the success
 * dialog, from which the user picks files that onActivityResult appends to documentNames and
 * documentUris at matching indexes. Each row's upload button then sends one file tagged with that
 * id through the Upload classes, and every request in the file carries the session token as a
 * Bearer Authorization header.
 */
package com.app.mobichikitsa;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.parse.AppConfig;
import app.parse.JsonUtils;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

import places.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProfileEditRequestActivity extends AppCompatActivity {

    ImageView profileImage;
    TextView nameText, saveButton;
    EditText aadharEdit, addressEdit, houseNameEdit, houseNoEdit, cityEdit, stateEdit, pincodeEdit;
    RadioGroup genderGroup;
    /**
     * Starts as "male". populateProfile and the radio group's change listener overwrite it, and
     * the save button sends whatever it holds at that moment.
     */
    String gender = "male";

    /**
     * Because this map is static, one map is shared by every instance of this activity and keeps
     * its entries between submits. The save button overwrites the same eight keys each time, and
     * submitRequest sends the map itself as its form fields.
     */
    public static HashMap requestParams=new HashMap();

    /**
     * Stays empty until a successful submitRequest stores the server's id. UploadRequest reads it
     * at send time, so each upload goes out with the id from the latest successful submit, or with
     * the empty string if there was none.
     */
    String userEditRequestId = "";
    /**
     * Fetches the user's details with a POST that carries the session user id and token. A "true"
     * status hands the result object to populateProfile, while "false" and "error" show the
     * server's message in an alert. Any other status does nothing, and unparsable JSON or a
     * network error shows a generic toast.
     */
    private void loadProfile() {
        Request getProfileReq = new StringRequest(Request.Method.POST, "https://clinic.example/japi/getPatientDetail",
                (Response.Listener<String>) response -> {
                    try {

                        JSONObject obj = new JSONObject(response);

                        String status = JsonUtils.getString(obj, "status");

                        if (status.equalsIgnoreCase("true")) {
                            JSONObject result = obj.getJSONObject("result");
                            populateProfile(result);

                        } else if (status.equalsIgnoreCase("false")) {
                            MeetDocApplication.showAlert(
                                    ProfileEditRequestActivity.this,
                                    getString(StringRes.errorTitle),
                                    JsonUtils.getString(obj,"message"));
                        } else if (status.equalsIgnoreCase("error")) {
                            MeetDocApplication.showAlert(
                                    ProfileEditRequestActivity.this,
                                    getString(StringRes.errorTitle),
                                    JsonUtils.getString(obj,"message"));

                        }

                    } catch (Exception e) {
                        ToastUtil.makeText(ProfileEditRequestActivity.this, getResources().getString(StringRes.genericError), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }, (Response.ErrorListener) error -> {
            ToastUtil.makeText(ProfileEditRequestActivity.this, getResources().getString(StringRes.genericError), Toast.LENGTH_SHORT).show();
        }) {
            // These are the form fields Volley encodes into the POST body when it builds the
            // request.
            protected Map getParams() {
                Map params = new HashMap();
                params.put("userId", SessionManager.getUserId());
                params.put("patient_mobile_no", "0");
                params.put("type", "user");
                return params;
            }

            public Map getHeaders() {
                HashMap headers = new HashMap();
                String auth = "Bearer " + SessionManager.getToken();
                headers.put("Authorization", auth);
                return headers;
            }
        };

        // Sets a 30 s timeout, zero retries and a backoff multiplier of 1.0, so a slow reply fails
        // once after 30 s instead of being resent.
        getProfileReq.setRetryPolicy(new DefaultRetryPolicy(30000,0,1.0f));
        MeetDocApplication.getInstance().addRequestChecked(getProfileReq);
    }

    /**
     * Copies the fetched fields into the form. Gender matches "male" and "female" without regard
     * to case; any other value, including an empty one, selects the "other" button.
     */
    private void populateProfile(JSONObject result) {
        aadharEdit.setText(JsonUtils.getString(result,"aadhar_no"));
        if (JsonUtils.getString(result,"gender").equalsIgnoreCase("male")) {
            gender = "male";
            // Once the change listener from onCreate is set, each check() call fires it, and the
            // listener then replaces gender with the checked button's label text.
            genderGroup.check(IdRes.maleRadio);

        } else if (JsonUtils.getString(result,"gender").equalsIgnoreCase("female")) {
            gender = "female";
            genderGroup.check(IdRes.femaleRadio);

        } else {
            gender = "other";
            genderGroup.check(IdRes.otherRadio);
        }

        // The name is shown here, not edited: the first name and "last_name" joined with one
        // space.
        nameText.setText(JsonUtils.getString(result,AppConfig.firstNameKey) + " " + JsonUtils.getString(result,"last_name"));
        addressEdit.setText(JsonUtils.getString(result,"address"));
        pincodeEdit.setText(JsonUtils.getString(result,"pincode"));
        stateEdit.setText(JsonUtils.getString(result,"state"));
        cityEdit.setText(JsonUtils.getString(result,"city"));
        houseNameEdit.setText(JsonUtils.getString(result,"house_name"));
        houseNoEdit.setText(JsonUtils.getString(result,"house_no"));

        // An empty user_image shows the placeholder drawable. Otherwise the URL loads through the
        // Picasso instance from an ImageLoader built with the session token, fitted and
        // center-cropped into the view.
        if (JsonUtils.getString(result,"user_image").isEmpty()) {
            profileImage.setImageResource(DrawableRes.profilePlaceholder);
        } else {

            ImageLoader imageLoader= new ImageLoader(SessionManager.getToken(), this);

            imageLoader.getPicasso()
                    .load(JsonUtils.getString(result,"user_image"))
                    .placeholder(DrawableRes.profilePlaceholder)
                    .centerCrop().fit()
                    .into(profileImage);
        }


    }

    String familyMemberUserId;
    Boolean editFamilyMemberDetails = false;

    /**
     * Sends requestParams as a multipart POST that creates the edit request. runOnUiThread runs
     * the block at once when it is called from the save button's click on the main thread. Every
     * reply that parses has its server message toasted, and a parse failure or network error shows
     * the generic toast.
     */
    private void submitRequest() {

        try {
            runOnUiThread(() -> {
                Request updateProfileReq =
                        new MultipartRequest(Request.Method.POST, "https://clinic.example/japi/sendUserEditRequest",
                                (Response.Listener<NetworkResponse>) response -> {
                                    Toast toast;
                                    try {
                                        JSONObject obj = new JSONObject(new String(response.data));
                                        String status = obj.optString("status");
                                        String message = obj.optString("message");

                                        if (status.equalsIgnoreCase("true")) {
                                            // The id must be stored before the dialog opens,
                                            // because uploads started from that dialog read it.
                                            userEditRequestId = obj.optString("userEditRequestId");
                                            showSuccessDialog();
                                            toast = ToastUtil.makeText(ProfileEditRequestActivity.this, message, Toast.LENGTH_SHORT);
                                        } else {
                                            toast = ToastUtil.makeText(ProfileEditRequestActivity.this, message, Toast.LENGTH_SHORT);
                                        }

                                        toast.show();

                                    } catch (Exception e) {
                                        ToastUtil.makeText(ProfileEditRequestActivity.this, getResources().getString(StringRes.genericError), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                },
                                (Response.ErrorListener) error -> {
                                    ToastUtil.makeText(ProfileEditRequestActivity.this, getResources().getString(StringRes.genericError), Toast.LENGTH_SHORT).show();
                                }) {
                            // Returns the shared static map itself, so the request sends the
                            // values last written by the save button.
                            protected Map getParams() {
                                return requestParams;
                            }

                            public Map getHeaders() {
                                HashMap headers = new HashMap();
                                String auth = "Bearer " + SessionManager.getToken();
                                headers.put("Authorization", auth);
                                return headers;
                            }
                        };

                // Sets a 20 s timeout with no retries, so a slow reply goes to the error listener
                // instead of being resent.
                updateProfileReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                MeetDocApplication.getInstance().addRequestChecked(updateProfileReq);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all the bytes read. For example,
     * a 2500-byte file takes reads of 1024, 1024 and 452 before read returns -1. UploadRequest
     * uses this to load a picked file into memory.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Shows a dialog that lists the picked documents and lets the user add more. Each call builds
     * a fresh DocumentAdapter over documentNames, so the list shows files that were picked
     * earlier.
     */
    public void showSuccessDialog() {

        View dialogView = LayoutInflater.from(this).inflate(LayoutRes.dialogLayout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // Cancelable is turned off on both the builder and the dialog, so back presses and outside
        // taps do not close it; the close icon dismisses it.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();

        Window dlWindow = dialog.getWindow();
        dlWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.dialogBackground)));
        dialog.setCancelable(false);

        ImageView close = dialogView.findViewById(IdRes.closeImage);

        LinearLayout uploadDocumentLayout = dialogView.findViewById(IdRes.uploadDocumentLayout);

        RecyclerView recyclerView = dialogView.findViewById(IdRes.documentRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the documentNames list object itself, so removals in the adapter also
        // change documentNames, and onActivityResult refreshes this adapter after adding files.
        documentAdapter = new DocumentAdapter(documentNames);
        recyclerView.setAdapter(documentAdapter);

        uploadDocumentLayout.setOnClickListener(v -> {

            openFilePicker(v);
        });


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The dialog is dismissed first, and then onBackPressed leaves the activity, which
                // by default finishes it.
                onBackPressed();

            }
        });


        dialog.show();
    }

    /**
     * onActivityResult matches this code to recognise the picker's result.
     */
    private static final int REQUEST_CODE_PICK_FILES = 2;

    /**
     * Opens a chooser for openable content limited to the PDF, JPEG and PNG types in
     * EXTRA_MIME_TYPES, with multiple selection allowed.
     */
    private void openFilePicker(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "image/jpeg", "image/png"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true); // Allow multiple files to be selected
        startActivityForResult(Intent.createChooser(intent, "Select a Document"), REQUEST_CODE_PICK_FILES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_FILES && resultCode == RESULT_OK) {
            if (data != null ) {
                if (data.getData() != null && data.getClipData() == null) {
                    Uri uri = data.getData();

                    documentUris.add(uri);

                    // Handle single file selection
                    // Get the file name
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    String fileName = null;
                    // The name comes from the provider's DISPLAY_NAME column. If the query returns
                    // no row, the Uri's last path segment is used instead.
                    if (cursor != null && cursor.moveToFirst()) {
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    documentNames.add(fileName != null ? fileName : uri.getLastPathSegment());

                }
                // A multi-select result comes in ClipData, a single pick in getData. ClipData is
                // used when present, and getData only when it is absent.
                if (data.getClipData() != null) {
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        documentUris.add(uri);

                        // Get file name
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        String fileName = null;
                        // Takes the same name lookup and fallback as a single pick, repeated for
                        // each item in the selection.
                        if (cursor != null && cursor.moveToFirst()) {
                            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        documentNames.add(fileName != null ? fileName : uri.getLastPathSegment());

                    }
                }
                // Notify adapter about data changes
                documentAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Holds the display names of picked files. It is created in onCreate, and the adapter's
     * documents field refers to this same list.
     */
    private ArrayList documentNames;
    /**
     * Runs parallel to documentNames: entry i is the content Uri of the file whose name is at
     * index i.
     */
    List<Uri> documentUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler for uncaught exceptions with the app's
        // handler, bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(LayoutRes.profileEditLayout);


        editFamilyMemberDetails = getIntent().getBooleanExtra("editFamilyMemberDetails", false);
        familyMemberUserId = getIntent().getStringExtra("familyMemberUserId");

        saveButton = findViewById(IdRes.saveButton);
        // Validates the fields in a fixed order and stops at the first failure, which puts an
        // error on that field and focuses it. Only when every check passes are the values stored
        // and submitted.
        saveButton.setOnClickListener(v -> {

            MeetDocApplication.disableViewTemporarily(saveButton);

            String addressd = addressEdit.getText().toString().trim();
            String houseNameed = houseNameEdit.getText().toString().trim();
            String houseNoed = houseNoEdit.getText().toString().trim();
            String cityed = cityEdit.getText().toString().trim();
            String stateed = stateEdit.getText().toString().trim();
            String pincodeed = pincodeEdit.getText().toString().trim();
            String aadharrrr = aadharEdit.getText().toString().trim();

            View focusView = null;

            // The Aadhar field must be exactly 4 characters after trimming and the pincode exactly
            // 6. Address, city and state must be non-empty, while house name and house number may
            // be empty.
            if (aadharrrr.isEmpty() || aadharrrr.length() != 4) {
                aadharEdit.setError("Please Enter Valid Aadhar Number");
                focusView = aadharEdit;
            } else if (addressd.isEmpty()) {
                addressEdit.setError("Please Enter Address");
                focusView = addressEdit;
            } else if (cityed.isEmpty()) {
                cityEdit.setError("Please Enter City");
                focusView = cityEdit;
            } else if (stateed.isEmpty()) {
                stateEdit.setError("Please Enter State");
                focusView = stateEdit;
            } else if (pincodeed.length() != 6) {
                pincodeEdit.setError("Please Enter valid Pincode");
                focusView = pincodeEdit;
            } else {
                MeetDocApplication.hideKeyboardForActivity(this);

                // Overwrites these keys in the shared static map; any other keys already in it
                // stay and are sent too.
                requestParams.put("address", addressd);
                requestParams.put("house_name", houseNameed);
                requestParams.put("house_no", houseNoed);
                requestParams.put("city", cityed);
                requestParams.put("state", stateed);
                requestParams.put("pincode", pincodeed);
                requestParams.put("aadhar_no", aadharrrr);
                requestParams.put("gender", gender);

                submitRequest();

                // Returning here skips the focus step below, which runs only when a check failed.
                return;
            }
            if (focusView != null) {
                focusView.requestFocus();
            }

        });

        // The views are looked up after the save listener is attached; this works because the
        // listener reads them only when it is clicked.
        profileImage = findViewById(IdRes.profileImage);
        aadharEdit = findViewById(IdRes.aadharEdit);
        genderGroup = findViewById(IdRes.genderGroup);
        addressEdit = findViewById(IdRes.addressEdit);
        houseNameEdit = findViewById(IdRes.houseNameEdit);
        houseNoEdit = findViewById(IdRes.houseNoEdit);
        cityEdit = findViewById(IdRes.cityEdit);
        stateEdit = findViewById(IdRes.stateEdit);
        pincodeEdit = findViewById(IdRes.pincodeEdit);
        nameText = findViewById(IdRes.nameText);

        // The profile POST is asynchronous, so the reply reaches populateProfile only after the
        // rest of onCreate, including the change listener below, has run.
        loadProfile();

        documentNames = new ArrayList<String>();

        // Keeps gender equal to the checked button's visible text, so the value sent depends on
        // the layout's labels.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedButton = findViewById(checkedId);
                gender = checkedButton.getText().toString();
            }
        });
    }

    /**
     * Created in showSuccessDialog; onActivityResult notifies it after adding files.
     */
    DocumentAdapter documentAdapter;

    // Adapter class for RecyclerView
    public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

        /**
         * This is the same list object as documentNames, passed in by showSuccessDialog.
         */
        List<String> documents;

        // Enclosing activity, used by the upload listeners
        final ProfileEditRequestActivity activity = ProfileEditRequestActivity.this;

        public DocumentAdapter(List<String> documents) {
            this.documents = documents;
        }

        @Override
        public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.documentItemLayout, parent, false);
            return new DocumentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DocumentViewHolder holder, int position) {

            // Each row shows the name at its position, and its remove and upload listeners capture
            // that position at bind time.
            String documentName = documents.get(position);
            holder.nameText.setText(documentName);

            // Set up click listeners
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Handle remove document
                    documents.remove(position);
                    // Removing the Uri at the same index keeps documentUris aligned with
                    // documents. notifyDataSetChanged then rebinds every row, so each listener
                    // gets its new position.
                    documentUris.remove(position);
                    documentAdapter.notifyDataSetChanged();
                }
            });

            // The listener keeps this holder and position, so the reply can change this row's
            // icons and the request can pick the file at this index.
            holder.uploadButton.setOnClickListener(new DocumentClickListener(this, holder, position));
        }

        @Override
        public int getItemCount() {
            return documents.size();
        }

        // ViewHolder class
        public class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameText;
            /**
             * Remove and upload stay visible until an upload succeeds; UploadResponseListener then
             * hides them and shows uploadedIcon.
             */
            ImageView removeButton, uploadButton, uploadedIcon;

            public DocumentViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(IdRes.documentNameText);
                removeButton = itemView.findViewById(IdRes.removeButton);
                uploadButton = itemView.findViewById(IdRes.uploadButton);
                uploadedIcon = itemView.findViewById(IdRes.uploadedIcon);
            }

            @Override
            public void onClick(View v) {
            }


        }

    }

}
