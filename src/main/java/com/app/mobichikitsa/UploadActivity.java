/*
 * Lets a user add portfolio images or certificate files, uploads each pick to the server, and
 * lists the shared collections held on DoctorEditProfile. The intent extra wayType sets the mode
 * once in onCreate: "portfolio" (in any case) gives a horizontal image list, and any other value
 * gives a vertical certificate list. Pickers return through onActivityResult, which sends each
 * request code either to a Volley multipart upload (uploadBitmap, uploadDocument) or to the
 * hand-built HTTP upload in UploadFileTask. Each successful upload appends a map tagged type=add
 * to the shared list. Done keeps those items and returns the count, while the back paths strip
 * them again. Tapping a saved item opens a cached copy under myFolder or fetches it first with
 * DownloadFileTask.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import app.util.AppLog;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

import app.parse.JsonUtils;

import places.MultipartRequest;
import places.SpaceItemDecoration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen state lives partly in these fields and partly in the lists on DoctorEditProfile, which
 * both adapters use directly rather than copying.
 */
public class UploadActivity extends BaseActivity {

    ImageView backIcon;
    TextView titleText;
    CardView addCard;
    LinearLayout pickerLayout, emptyLayout;
    RecyclerView itemList;
    TextView headerText;
    /**
     * onCreate replaces the initial "" with the launching intent's extra. Every branch compares it
     * case-insensitively with "portfolio", and any other value means certificate mode.
     */
    String wayType = "";
    TextView doneButton;
    /**
     * Built once in onCreate. Each upload or download shows it, and the matching response, error
     * or post-execute handler dismisses it, so those handlers depend on onCreate having run.
     */
    Dialog progressDialog;

    /**
     * Raw list of paths that the file picker library returns. onActivityResult replaces it on
     * every result and uploads only element 0.
     */
    ArrayList selectedFiles = new ArrayList();
    CertificateAdapter certificateAdapter;
    PortfolioAdapter portfolioAdapter;
    /**
     * Written by showPickerDialog each time the dialog opens.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Treats both CONNECTED and CONNECTING as online. With no active network, getActiveNetworkInfo
     * gives null, which also lands in the toast branch. Callers rely on the toast already being
     * shown and simply return on false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager  = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED || activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.showToast(UploadActivity.this, getString(R.string.no_internet_connection));
            return false;
        }
    }

    /**
     * Used from finally blocks. A null stream that was never opened is skipped, and a failing
     * close is only printed, so the caller's return value is unchanged.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Portfolio mode goes straight to an image picker: request 253 on Android 10 and later, 153
     * through the picker library below that. Certificate mode first applies the five-item cap and
     * then offers the image or document choice dialog.
     */
    private void onAddClick(View v) {
        if (wayType.equalsIgnoreCase("portfolio")) {
            if (!isNetworkAvailable()) {
                return;
            }
            int sdkVersion = Build.VERSION.SDK_INT;
            // On Q and later the system gallery chooser returns a content Uri, which
            // onActivityResult decodes into a bitmap. Older versions use the picker library, whose
            // paths onActivityResult reads from the SELECTED_PHOTOS extra.
            if (sdkVersion>= Build.VERSION_CODES.Q) {
                Uri galleryImageUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Intent intent=new Intent(Intent.ACTION_PICK,galleryImageUri);
                intent.setType("image/jpeg");
                Intent chooser = Intent.createChooser(intent, "Select a picture");
                // The chooser starts only when some activity can resolve it. Otherwise the tap
                // does nothing.
                if (chooser.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(chooser, 253);
                }
            } else {
                Log.e("TAG", "Filepicker");

                droidninja.filepicker.FilePickerBuilder.getInstance()
                        .setMaxCount(1)
                        .setCameraPlaceholder(sdkVersion)
                        .setActivityTheme(R.style.FilePickerTheme)
                        .setActivityTitle(getString(droidninja.filepicker.R.string.select_photo_text))
                        .enableVideoPicker(false)
                        .enableImagePicker(true)
                        .enableCameraSupport(false)
                        .showGifs(false)
                        .showFolderView(false)
                        .enableSelectAll(false)
                        .withOrientation(droidninja.filepicker.utils.Orientation.UNSPECIFIED)
                        .pickPhoto(this, 153);
            }
        } else {
            // The test is size() == 5. With 4 items the dialog opens and a fifth upload goes
            // through, after which further taps show the limit toast.
            if (DoctorEditProfile.certificationList.size() == 5) {
                ToastUtil.makeText(getApplicationContext(), getString(R.string.certificate_limit_reached), Toast.LENGTH_LONG).show();
            } else {
                showPickerDialog(UploadActivity.this);
            }
        }
    }

    /**
     * Returns RESULT_OK with the size of the matching shared list and a type of "portfolio" or
     * "certify". Items tagged type=add stay in the list, unlike the back paths, which remove them.
     * For example, three saved certificates plus one new one return count "4".
     */
    private void onDoneClick(View v) {
        Intent resultData = new Intent();
        if (wayType.equalsIgnoreCase("portfolio")) {
            // The count is concatenated with "", so it travels as a String extra rather than an
            // int.
            resultData.putExtra("count", DoctorEditProfile.portfolioImageList.size()+"");
            resultData.putExtra("type", "portfolio");
        } else {
            resultData.putExtra("count", DoctorEditProfile.certificationList.size()+"");
            resultData.putExtra("type", "certify");
        }
        setResult(RESULT_OK, resultData);
        finish();
    }

    /**
     * Posts raw bytes through Volley as one multipart file part, with a type form field beside it.
     * Only the 111 (system PDF chooser) result calls this. The response handling is the same as
     * uploadBitmap's.
     */
    private void uploadDocument(final byte[] bytes, final String type) {
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, "https://app-host.example/japi/uploadFileType", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    // The dialog is dismissed before parsing, so an exception later in this block
                    // still leaves it closed.
                    progressDialog.dismiss();

                    JSONObject jsonObject = new JSONObject(new String(response.data));
                    AppLog.info("json", "json=" + jsonObject);
                    String status = JsonUtils.getString(jsonObject, "status");

                    // There are three outcomes. "true" appends the new item. "error" shows a
                    // message dialog unless the application-wide dialog is already visible. Any
                    // other status shows the server message as a toast. An unparsable body only
                    // reaches the catch blocks and is logged.
                    if (status.equalsIgnoreCase("true")) {
                        // Only the first entry of the result array is read, for its name and
                        // pathUrl. If the array is absent, optJSONArray gives null and the call
                        // throws into the NullPointerException handler.
                        JSONObject resultData = jsonObject.optJSONArray("result").getJSONObject(0);
                        String name = resultData.getString("name");
                        String image = resultData.getString("pathUrl");

                        // The certificate branch builds a fresh adapter and layout manager. The
                        // portfolio branch instead notifies the portfolioAdapter that onCreate
                        // created, which exists only in portfolio mode.
                        if (type.equalsIgnoreCase("doctor_certificate")) {
                            HashMap<String, String> item = new HashMap();
                            item.put("name", name);
                            item.put("image", image);
                            // The "type" key marks an item added on this screen.
                            // CertificateAdapter shows a remove icon for it, and the back paths
                            // delete every item whose type is "add".
                            item.put("type", "add");
                            DoctorEditProfile.certificationList.add(item);
                            certificateAdapter = new CertificateAdapter(UploadActivity.this, DoctorEditProfile.certificationList);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                            itemList.setLayoutManager(mLayoutManager);
                            itemList.setAdapter(certificateAdapter);

                        } else {
                            HashMap<String, String> item = new HashMap();
                            item.put("name", name);
                            item.put("image", image);
                            item.put("type", "add");
                            DoctorEditProfile.portfolioImageList.add(item);
                            portfolioAdapter.notifyDataSetChanged();
                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.showMessageDialog(UploadActivity.this, JsonUtils.getString(jsonObject, "message"));
                        }
                    } else {
                        ToastUtil.makeText(UploadActivity.this, JsonUtils.getString(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.error(e.getClass().getName(), e.getMessage());
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            // The token is read from SessionManager whenever the request asks for its headers, not
            // when uploadDocument builds the request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params1 = new HashMap<String, String>();
                String auth = "Bearer " + SessionManager.getToken();
                params1.put("Authorization", auth);
                return params1;
            }

            // Sends the upload type, "doctor_certificate" here, as a plain form field next to the
            // file part.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", type);
                Log.d("UploadActivity", "getParams: " + params);
                return params;
            }

            /*
             * Here we are passing the file by renaming it with a unique name
             * */
            @Override
            protected Map<String, MultipartRequest.ImagePart> getByteData() {
                Map<String, MultipartRequest.ImagePart> params = new HashMap<>();
                // The part is named file, and its filename is the current millisecond clock plus
                // .pdf, for example 12345.pdf. The extension is fixed whatever the bytes contain.
                long imageName = System.currentTimeMillis();
                params.put("file", new MultipartRequest.ImagePart(imageName + ".pdf", bytes));
                Log.d("UploadActivity", "getParamsData: " + params);
                return params;

            }
        };
        // A 20-second timeout, zero retries and a backoff multiplier of 1, so a slow upload fails
        // once instead of being posted a second time.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(multipartRequest);
    }

    /**
     * Same request shape and reply handling as uploadDocument. Here the file part is the bitmap
     * passed through AddHospital.toPngBytes and named with .png. It is called from the 250
     * (certificate) and 253 (portfolio) gallery results.
     */
    private void uploadBitmap(final Bitmap bitmap, String type) {
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, "https://app-host.example/japi/uploadFileType", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                Log.d("UploadActivity", "onResponseUploadImage: " + response.toString());

                try {

                    // Dismissed first, as in uploadDocument, so every outcome below leaves the
                    // dialog closed.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(new String(response.data));
                    AppLog.info("json", "json=" + jsonObject);
                    String status = JsonUtils.getString(jsonObject, "status");

                    if (status.equalsIgnoreCase("true")) {
                        // Like the document upload, this reads result[0].name and
                        // result[0].pathUrl. The pathUrl value becomes the item's "image" entry,
                        // which the adapters later display or download.
                        JSONObject resultData = jsonObject.optJSONArray("result").getJSONObject(0);
                        String name = resultData.getString("name");
                        String image = resultData.getString("pathUrl");

                        // type is the caller's argument, so the same response decides which shared
                        // list grows: certificates for doctor_certificate, portfolio for anything
                        // else.
                        if (type.equalsIgnoreCase("doctor_certificate")) {
                            HashMap<String, String> item = new HashMap();
                            item.put("name", name);
                            item.put("image", image);
                            item.put("type", "add");
                            DoctorEditProfile.certificationList.add(item);
                            certificateAdapter = new CertificateAdapter(UploadActivity.this, DoctorEditProfile.certificationList);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                            itemList.setLayoutManager(mLayoutManager);
                            itemList.setAdapter(certificateAdapter);

                        } else {
                            HashMap<String, String> item = new HashMap();
                            item.put("name", name);
                            item.put("image", image);
                            item.put("type", "add");
                            DoctorEditProfile.portfolioImageList.add(item);
                            portfolioAdapter.notifyDataSetChanged();
                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        // The check keeps a second message dialog from opening over one that
                        // MeetDocApplication is already showing.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.showMessageDialog(UploadActivity.this, JsonUtils.getString(jsonObject, "message"));
                        }
                    } else {
                        ToastUtil.makeText(UploadActivity.this, JsonUtils.getString(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.error(e.getClass().getName(), e.getMessage());
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            // Adds an Authorization header of the form Bearer plus the session token to the bitmap
            // upload.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params1 = new HashMap<>();
                String auth = "Bearer " + SessionManager.getToken();
                params1.put("Authorization", auth);
                return params1;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", type);
                Log.d("UploadActivity", "getParams: " + params);
                return params;
            }

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, MultipartRequest.ImagePart> getByteData() {
                Map<String, MultipartRequest.ImagePart> params = new HashMap<>();
                long imageName = System.currentTimeMillis();
                // The bitmap is converted here, when the request asks for its byte parts, rather
                // than when uploadBitmap is called. The clock-based name gives, for example,
                // 12345.png.
                params.put("file", new MultipartRequest.ImagePart(imageName + ".png", AddHospital.toPngBytes(bitmap)));
                Log.d("UploadActivity", "getParams: " + params);
                return params;
            }
        };
        // Same single-attempt 20-second policy as the document upload.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(multipartRequest);
    }

    /**
     * Offers two options in a cancelable dialog. Image uses request 250 on Q and later, or 150
     * below it. Document uses request 111 on Q and later, or 151 below it.
     */
    public void showPickerDialog(final Context context) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        // Stores 80% of the display width, for example 1080 px gives 864. The height is stored
        // whole.
        screenWidth = displaymetrics.widthPixels * 80 / 100;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dialog_upload_type, null);
        builder.setCancelable(true);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        TextView image = (TextView) v.findViewById(R.id.image_option);
        TextView doc = (TextView) v.findViewById(R.id.document_option);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked before dismissing, so an offline tap keeps the choice on
                // screen next to the no-internet toast.
                if (!isNetworkAvailable()) {
                    return;
                }
                dialog.dismiss();
                int sdkVersion = Build.VERSION.SDK_INT;
                // On Q and later the gallery Uri comes back under 250. Older versions go through
                // the picker library, whose path list arrives under 150 in SELECTED_PHOTOS.
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    Uri galleryImageUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    Intent intent=new Intent(Intent.ACTION_PICK,galleryImageUri);
                    intent.setType("image/jpeg");
                    Intent chooser = Intent.createChooser(intent, "Select a picture");
                    if (chooser.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(chooser, 250);
                    }
                } else {
                    Log.e("TAG", "Filepicker");

                    droidninja.filepicker.FilePickerBuilder.getInstance()
                            .setMaxCount(1)
                            .setCameraPlaceholder(sdkVersion)
                            .setActivityTheme(R.style.FilePickerTheme)
                            .setActivityTitle(getString(droidninja.filepicker.R.string.select_photo_text))
                            .enableVideoPicker(false)
                            .enableImagePicker(true)
                            .enableCameraSupport(false)
                            .showGifs(false)
                            .showFolderView(false)
                            .enableSelectAll(false)
                            .withOrientation(droidninja.filepicker.utils.Orientation.UNSPECIFIED)
                            .pickPhoto(UploadActivity.this, 150);
                }
            }
        });

        doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkAvailable()) {
                    return;
                }
                dialog.dismiss();
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    // On Q and later the system content chooser is limited to PDF. Its Uri result
                    // is read as bytes under request 111.
                    Intent intent = new Intent();
                    intent.setType("application/pdf");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getString(droidninja.filepicker.R.string.select_doc_text)), 111);
                } else {
                    Log.e("TAG", "Filepicker");
                    // The picker library's document mode returns under 151. onActivityResult takes
                    // only the first path from SELECTED_DOCS.
                    droidninja.filepicker.FilePickerBuilder.getInstance()
                            .setMaxCount(1)
                            .setCameraPlaceholder(sdkVersion)
                            .enableDocSupport(true)
                            .setActivityTitle(getString(droidninja.filepicker.R.string.select_doc_text))
                            .enableSelectAll(true)
                            .setActivityTheme(R.style.FilePickerTheme)
                            .pickFile(UploadActivity.this, 151);
                }
            }
        });



        dialog.show();
    }

    /**
     * Requests 151 (library documents) and 150/153 (library photos) need RESULT_OK and read paths
     * from the extras for UploadFileTask. Requests 111, 250 and 253 come from system choosers and
     * fall to the last branch, which checks data instead of the result code. The no-file toast at
     * the end is reached only when an OK library result carries an empty list, because every other
     * route returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (requestCode == 151)) {
            //doc
            if (!isNetworkAvailable()) {
                return;
            }
            // A fresh list each time, so a path from an earlier pick is never reused.
            selectedFiles = new ArrayList<>();
            selectedFiles.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
            if (selectedFiles.size() > 0) {
                Log.v("UploadActivity", "File");
                String selectedFile = (String) selectedFiles.get(0);
                Log.i("UploadActivity", "selectedImageFile: " + selectedFile);
                try {
                    progressDialog.show();
                    // Certificate documents go through UploadFileTask with type
                    // doctor_certificate. That task dismisses the dialog in handleUploadResult.
                    new UploadFileTask("doctor_certificate").execute(new String[]{selectedFile});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        } else if ((resultCode == RESULT_OK) && (requestCode == 150 || requestCode == 153)) {
            //photo
            if (!isNetworkAvailable()) {
                return;
            }
            selectedFiles = new ArrayList<>();
            selectedFiles.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
            if (selectedFiles.size() > 0) {
                Log.v("UploadActivity", "File");
                String selectedFile = (String) selectedFiles.get(0);
                Log.i("UploadActivity", "selectedFile: " + selectedFile);
                try {
                    progressDialog.show();
                    String fileNamecpmpressed = selectedFile;
                    Log.e("Compressed file", "-" + fileNamecpmpressed);
                    // onAddClick in portfolio mode uses 153, and the certificate image option uses
                    // 150, so the request code alone decides the upload type.
                    if (requestCode == 153) {
                        new UploadFileTask("portfolio").execute(new String[]{fileNamecpmpressed});
                    } else {
                        new UploadFileTask("doctor_certificate").execute(new String[]{fileNamecpmpressed});

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        } else {
            // resultCode is not examined in this branch. The data null check is what skips a
            // result that carries no Uri.
            if (requestCode == 111 && data != null) {
                progressDialog.show();
                Uri selectedfile = data.getData(); //The uri with the location of the file
                //Get the bytes of the file
                byte[] inputDataByte = null;
                try {
                    // The whole PDF is read into memory before uploading. On IOException the
                    // dialog closes, a generic error toast appears, and nothing is sent.
                    inputDataByte = DoctorDetailSignup.readAllBytes(this.getContentResolver().openInputStream(selectedfile));
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ToastUtil.makeText(UploadActivity.this, getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
                    return;
                }

                uploadDocument(inputDataByte, "doctor_certificate");
            } else if (requestCode == 250) {
                if (data == null) {
                    return;
                }
                String mimeType = getContentResolver().getType(data.getData());

                // The content resolver's MIME type must start with "image". A null or any other
                // type returns silently, before the dialog is shown.
                if (mimeType == null || !mimeType.startsWith("image")) {
                    return;
                }

                Log.d("UploadActivity", "onActivityResult: " + data.getData());

                // The bitmap is decoded before progressDialog appears and is uploaded with type
                // doctor_certificate. The 253 branch below repeats this for portfolio.
                Bitmap bitmap = imageutil.BitmapUtil.fromUri(this, data.getData());
                progressDialog.show();
                uploadBitmap(bitmap, "doctor_certificate");

            } else if (requestCode == 253 && data != null) {
                // Portfolio gallery result. It uses the same MIME check and decoding as 250, but
                // its null data check is part of the branch condition.
                String mimeType = getContentResolver().getType(data.getData());

                if (mimeType == null || !mimeType.startsWith("image")) {
                    return;
                }

                Log.d("UploadActivity", "onActivityResult: " + data.getData());

                Bitmap bitmap = imageutil.BitmapUtil.fromUri(this, data.getData());
                progressDialog.show();
                uploadBitmap(bitmap, "portfolio");
            }
            // Every system-chooser result ends here, so none of them reaches the no-file toast
            // below.
            return;
        }
        ToastUtil.makeText(UploadActivity.this, getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls super first, then strips every item tagged type=add from the current mode's shared
     * list, so uploads from this visit are dropped when the user leaves without Done.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (wayType.equalsIgnoreCase("portfolio")) {
            // Removing by index while walking forward needs the decrement. With [saved, new1,
            // new2], index 1 removes new1 and drops to 0. The loop then raises it to 1, where new2
            // now sits, and removes it too.
            for (int index = 0; index < DoctorEditProfile.portfolioImageList.size(); index++) {
                // Items with no "type" key, which are those already saved, fail the null check and
                // stay.
                if (((HashMap) DoctorEditProfile.portfolioImageList.get(index)).get("type") != null && ((String) ((HashMap) DoctorEditProfile.portfolioImageList.get(index)).get("type")).equalsIgnoreCase("add")) {
                    DoctorEditProfile.portfolioImageList.remove(index);
                    // the next item has moved into this position
                    index--;
                }
            }
        } else {
            for (int index = 0; index < DoctorEditProfile.certificationList.size(); index++) {
                if (((HashMap) DoctorEditProfile.certificationList.get(index)).get("type") != null && ((String) ((HashMap) DoctorEditProfile.certificationList.get(index)).get("type")).equalsIgnoreCase("add")) {
                    DoctorEditProfile.certificationList.remove(index);
                    // the next item has moved into this position
                    index--;
                }
            }
        }
    }

    /**
     * Binds the views, reads wayType and builds the one progressDialog before any handler can use
     * it. It then attaches the current mode's adapter directly to the shared DoctorEditProfile
     * list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default handler for uncaught exceptions on every thread of the process, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_upload);
        headerText = (TextView) findViewById(R.id.header_text);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        titleText = (TextView) findViewById(R.id.title_text);
        itemList = (RecyclerView) findViewById(R.id.item_list);
        pickerLayout = (LinearLayout) findViewById(R.id.picker_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        addCard = (CardView) findViewById(R.id.add_card);
        doneButton = (TextView) findViewById(R.id.done_button);
        wayType = getIntent().getStringExtra("wayType");
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(R.string.please_wait));
        // Turns the back arrow 180 degrees for an Arabic locale, so it points the other way in
        // right-to-left layouts.
        backIcon.setRotation(MeetDocApplication.isArabicLocale(this) ? 180f : 0f);
        if (wayType.equalsIgnoreCase("portfolio")) {
            titleText.setText(getString(R.string.portfolio_title));
        } else {
            titleText.setText(getString(R.string.certificates_title));
        }
        headerText.setVisibility(View.VISIBLE);
        pickerLayout.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        // Only one adapter is created per instance, so portfolioAdapter stays null in certificate
        // mode and certificateAdapter stays null in portfolio mode until an upload replaces it.
        if (wayType.equalsIgnoreCase("portfolio")) {
            portfolioAdapter = new PortfolioAdapter(this, DoctorEditProfile.portfolioImageList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            itemList.setLayoutManager(mLayoutManager);
            itemList.setAdapter(portfolioAdapter);
            itemList.addItemDecoration(new SpaceItemDecoration(10));

        } else {
            certificateAdapter = new CertificateAdapter(this, DoctorEditProfile.certificationList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            itemList.setLayoutManager(mLayoutManager);
            itemList.setAdapter(certificateAdapter);
        }

        // The back icon runs the same add-item sweep and then calls onBackPressed. That second
        // sweep then finds no "add" items left.
        backIcon.setOnClickListener((v) -> {
            if (wayType.equalsIgnoreCase("portfolio")) {
                for (int index = 0; index < DoctorEditProfile.portfolioImageList.size(); index++) {
                    if (((HashMap) DoctorEditProfile.portfolioImageList.get(index)).get("type") != null && ((String) ((HashMap) DoctorEditProfile.portfolioImageList.get(index)).get("type")).equalsIgnoreCase("add")) {
                        DoctorEditProfile.portfolioImageList.remove(index);
                        // the next item has moved into this position
                        index--;
                    }
                }
            } else {
                for (int index = 0; index < DoctorEditProfile.certificationList.size(); index++) {
                    if (((HashMap) DoctorEditProfile.certificationList.get(index)).get("type") != null && ((String) ((HashMap) DoctorEditProfile.certificationList.get(index)).get("type")).equalsIgnoreCase("add")) {
                        DoctorEditProfile.certificationList.remove(index);
                        // the next item has moved into this position
                        index--;
                    }
                }
            }
            onBackPressed();
        });
        addCard.setOnClickListener((v) -> {
            onAddClick(v);
        });
        doneButton.setOnClickListener((v) -> {
            onDoneClick(v);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestpermission resul","-"+requestCode+ " permi" +permissions.length+ " st "+(permissions.length > 0 ? permissions[0] : ""));
        // Only request 107 is handled. The loop pairs permissions[index] with grantResults[index].
        if (requestCode == 107) {
            boolean showSnackbar = false;
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a false rationale is taken to mean the user cannot be asked
                    // again. The code therefore points the user to settings instead.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    Log.e("requestpermission resul","-boolean "+showRationale+ " st "+permission);
                    if (showRationale) {
                        "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission);
                    } else {
                        // the settings hint is shown only for the first permanently denied permission
                        if (!showSnackbar) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                    "You have previously declined this permission.\n" +
                                            "You must approve this permission in " + permission + " in the app settings on your device.", Snackbar.LENGTH_LONG).setAction("Settings", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the system app-details screen for this package, where
                                    // the permission can be granted by hand.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.app.mobichikitsa"));
                                    startActivity(intent);
                                }
                            });
                            // The line limit is raised to 5 so the two-line message, which
                            // includes the permission name, is not cut short.
                            TextView textView = (TextView) (snackbar.getView()).findViewById(com.google.android.material.R.id.snackbar_text);
                            textView.setMaxLines(5);
                            snackbar.show();
                        }
                        // Set after the first hint, so later permanently denied permissions in the
                        // same result add no further snackbars.
                        showSnackbar = true;
                    }
                }
            }
        }
    }

    /**
     * Shows the shared portfolio list as Picasso thumbnails. items holds the same ArrayList that
     * was passed in, so removals here change DoctorEditProfile.portfolioImageList directly. Delete
     * removes an item whether it is new or saved.
     */
    public class PortfolioAdapter  extends RecyclerView.Adapter {
        ArrayList items;
        Context context;
        public PortfolioAdapter(Context context, ArrayList data) {
            items = data;
            this.context = context;
        }

        public class PortfolioViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ImageView deleteButton;
            public File[] files;

            private void onDeleteClick(View v) {
                // The position is read when the tap happens, so it points at the item the holder
                // shows now, even after earlier removals.
                items.remove(getAdapterPosition());
                notifyDataSetChanged();

            }

            /**
             * Looks in myFolder for a file whose name matches the last path segment of the item's
             * image URL, ignoring case. For an image ending in /img/photo1.png, photo1.png is
             * searched. A large enough match opens in an image viewer. Otherwise DownloadFileTask
             * fetches the file and then opens it.
             */
            private void onOpenClick(View view) {
                try {

                    File myFolder = new File(Environment.getExternalStorageDirectory() + "/myFolder/");
                    if (!myFolder.exists()) {
                        // Created on first use, so listFiles below lists an existing directory.
                        myFolder.mkdirs();
                    }

                    files = myFolder.listFiles();

                    Boolean fileFound = false;
                    String getUrl = (String) ((HashMap) items.get(getAdapterPosition())).get("image");
                    String doctorFileName = getUrl.substring(getUrl.lastIndexOf('/') + 1);

                    for (int fileCount = 0; fileCount < files.length; fileCount++) {
                        if (doctorFileName.equalsIgnoreCase(files[fileCount].getName())) {
                            fileFound = true;
                            File filesize = files[fileCount];
                            // length() / 1024 is whole kibibytes by integer division. A 1023-byte
                            // file gives 0 and is treated like an empty one, while 2048 bytes
                            // gives 2 and opens.
                            Integer index = Integer.parseInt(String.valueOf(filesize.length() / 1024));
                            // an empty cached file is discarded and downloaded again
                            if (index == 0) {
                                filesize.delete();
                                fileFound = false;
                            } else {
                                // The authority string must match the FileProvider declared for
                                // this app. A mismatch makes getUriForFile throw, which the catch
                                // below only logs.
                                Uri uri = FileProvider.getUriForFile(context, "com.app.mobichikitsa.provider", new File(filesize.getAbsolutePath()));
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "image/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }
                        }
                    }
                    // Reached when no name matched, or when the only match was deleted as too
                    // small.
                    if (!fileFound) {
                        new DownloadFileTask().execute(new String[]{(String)((HashMap) items.get(getAdapterPosition())).get("image")});
                    }
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
            }
            /**
             * Both taps are wired in the constructor. The handlers look up the item by adapter
             * position at tap time, so recycled holders act on their current item.
             */
            public PortfolioViewHolder(View v) {
                super(v);
                image = (ImageView) v.findViewById(R.id.portfolio_image);
                deleteButton = (ImageView) v.findViewById(R.id.action_icon);

                deleteButton.setOnClickListener((view) -> {
                    onDeleteClick(view);
                });
                image.setOnClickListener((view) -> {
                    onOpenClick(view);
                });
            }
        }

        /**
         * There is a single view type, and onCreateViewHolder builds holders only for type 1.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_portfolio, parent, false);
                    return new PortfolioViewHolder(v1);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PortfolioViewHolder) {
                PortfolioViewHolder itemViewHolder = (PortfolioViewHolder) holder;
                HashMap<String, String> item = (HashMap) items.get(position);
                // A new ImageLoader is built for each bind from the session token. Its Picasso
                // instance loads the image URL, center-cropped to fit the thumbnail view.
                Picasso p = new ImageLoader(SessionManager.getToken(), UploadActivity.this).getPicasso();
                Log.e("image", item.get("image"));
                p.load(item.get("image")).centerCrop().fit().into(itemViewHolder.image);
            }
        }
    }

    /**
     * Lists certificate names from the shared list it was given. It holds the same ArrayList, so
     * removals here change DoctorEditProfile.certificationList.
     */
    public class CertificateAdapter  extends RecyclerView.Adapter {
        ArrayList items;
        Context context;
        public CertificateAdapter(Context context, ArrayList data) {
            items = data;
            this.context = context;
        }

        public class CertificateViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView icon;
            public File[] files;

            /**
             * Opening uses the same myFolder lookup as the portfolio holder. It then picks the
             * viewer by the URL's extension: doc or docx as application/msword, pdf as
             * application/pdf, and anything else as an image.
             */
            private void onItemClick(View v) {
                // items added in this screen are removed, saved ones are opened
                if (((HashMap) items.get(getAdapterPosition())).containsKey("type")) {
                    // New items are dropped without any server call. The whole list is redrawn, so
                    // icons and positions stay in step.
                    items.remove(getAdapterPosition());
                    notifyDataSetChanged();
                } else {

                    try {

                        File myFolder = new File(Environment.getExternalStorageDirectory() + "/myFolder/");
                        if (!myFolder.exists()) {
                            myFolder.mkdirs();
                        }

                        files = myFolder.listFiles();

                        Log.e("fileSize", "-" + files.length);

                        Boolean fileNotdeleted = false;
                        String getUrl = (String) ((HashMap) items.get(getAdapterPosition())).get("image");
                        // The cache name is the text after the last slash, for example
                        // certs/license.pdf gives license.pdf. That is the same rule
                        // DownloadFileTask uses to name the file it saves.
                        String doctorFileName = getUrl.substring(getUrl.lastIndexOf('/') + 1);

                        for (int fileCount = 0; fileCount < files.length; fileCount++) {
                            if (doctorFileName.equalsIgnoreCase(files[fileCount].getName())) {
                                fileNotdeleted = true;
                                File filesize = files[fileCount];
                                // The same whole-KiB test as the portfolio holder. Any cached file
                                // under 1024 bytes is deleted and fetched again.
                                Integer index = Integer.parseInt(String.valueOf(filesize.length() / 1024));
                                // an empty cached file is discarded and downloaded again
                                if (index == 0) {
                                    filesize.delete();
                                    fileNotdeleted = false;

                                } else {
                                    // The extension is whatever follows the last dot of the URL. A
                                    // URL with no dot yields the whole URL, which falls to the
                                    // image branch.
                                    String extension = getUrl.substring(getUrl.lastIndexOf(".") + 1);
                                    Log.e("extends", "" + extension);
                                    // For documents, a missing viewer is caught and shown as a
                                    // toast. The image branch has no such catch, so a failure
                                    // there reaches the outer catch and is only logged.
                                    if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                                        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.app.mobichikitsa.provider", filesize);
                                        Log.e("trueFile", "" + extension);
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.setDataAndType(fileUri, "application/msword");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            ToastUtil.makeText(getApplicationContext(), " MSWord not found", Toast.LENGTH_LONG).show();
                                        }
                                    } else if (extension.equalsIgnoreCase("pdf")) {
                                        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.app.mobichikitsa.provider", filesize);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setDataAndType(fileUri, "application/pdf");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            ToastUtil.makeText(getApplicationContext(), " Pdf reader not found", Toast.LENGTH_LONG).show();
                                        }
                                    } else {

                                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.app.mobichikitsa.provider", new File(filesize.getAbsolutePath()));
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(uri, "image/*");
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                        // Sends the item's image URL to DownloadFileTask, which saves it under
                        // myFolder and opens it with the same extension rules.
                        if (!fileNotdeleted) {
                            new DownloadFileTask().execute(new String[]{(String) ((HashMap) items.get(getAdapterPosition())).get("image")});
                        }
                    } catch (Exception e2) {
                        Log.e("error", e2.toString());
                    }
                }
            }
            /**
             * Only the action icon is clickable. The name text has no listener.
             */
            public CertificateViewHolder(View v) {
                super(v);
                nameText = (TextView) v.findViewById(R.id.name_text);
                icon = (ImageView) v.findViewById(R.id.action_icon);

                icon.setOnClickListener((view) -> {
                    onItemClick(view);
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_certificate, parent, false);
                    return new CertificateViewHolder(v1);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CertificateViewHolder) {
                CertificateViewHolder itemViewHolder = (CertificateViewHolder) holder;
                String fileName = (String) (((HashMap) items.get(position)).get("name"));
                itemViewHolder.nameText.setText(fileName);
                // isAdd selects ic_remove for items added here and ic_view for saved ones. This
                // agrees with onItemClick, which deletes the former and opens the latter.
                boolean isAdd = ((HashMap) items.get(position)).containsKey("type");
                itemViewHolder.icon.setImageResource(isAdd ? R.drawable.ic_remove : R.drawable.ic_view);
            }
        }
    }

    /**
     * Raw AsyncTask that posts one local file as a hand-built multipart body in the background,
     * then parses the reply on the UI thread. The reply text travels in the response field, not in
     * the return value: uploadImage returns null on every path, and handleUploadResult reads
     * response directly. type, set by the constructor, picks the list that the new item joins.
     */
    class UploadFileTask extends AsyncTask {
        JSONObject result = null;

        /**
         * Stays "" unless the whole exchange completes. handleUploadResult treats "" as failure.
         */
        String response = "";
        String type = "";

        UploadFileTask(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Writes four form parts: user_id, type, sitename and images. Each part opens with
         * --boundary and CRLF, then a Content-Disposition header, a blank line, the value and
         * CRLF. The images part carries the file bytes, and its filename is the full path given in
         * param[0].
         */
        protected String uploadImage(String... param) {
            StringBuilder responseBuilder = new StringBuilder();
            HttpURLConnection connection = null;
            FileInputStream fileInputStream = null;
            BufferedReader in = null;
            try {
                String fileName = param[0];
                AppLog.info(" exsistingFileName", "file" + fileName);
                // Opened before the connection, so a missing file throws before any network
                // traffic and response stays empty.
                fileInputStream = new FileInputStream(new File(fileName));
                URL uri = new URL("https://app-host.example/imageuploadapi.php");
                connection = (HttpURLConnection) uri.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                // Specify request type
                connection.setRequestMethod("POST");

                connection.setRequestProperty("Connection", "Keep-Alive");
                // Declared once and reused in the Content-Type header and in every delimiter line,
                // so the header and the body always agree.
                String boundary = "*****";
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                String lineEnd = "\r\n";
                String twoHyphens = "--";

                // Create a multipart request
                DataOutputStream request = new DataOutputStream(connection.getOutputStream());

                // Initializing parameters
                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"" + "user_id" + "\"" + lineEnd);
                request.writeBytes(lineEnd);
                request.writeBytes("");
                request.writeBytes(lineEnd);

                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"" + "type" + "\"" + lineEnd);
                request.writeBytes(lineEnd);
                request.writeBytes(this.type);
                request.writeBytes(lineEnd);

                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"" + "sitename" + "\"" + lineEnd);
                request.writeBytes(lineEnd);
                request.writeBytes("https://app-host.example/");
                request.writeBytes(lineEnd);

                request.writeBytes(twoHyphens + boundary + lineEnd);
                // The filename here is the whole local path, for example /storage/x/photo.jpg, not
                // just its last segment.
                request.writeBytes("Content-Disposition: form-data; name=\"" + "images" + "\";"
                        + "filename=\"" + fileName + "\"" + lineEnd);
                request.writeBytes(lineEnd);
                Log.e("UploadActivity", "doInBackground: " + request);

                // Create a buffer of maximum size
                int bytesAvailable, maxBufferSize = 1 * 1024 * 1024;
                // Chunks are at most 1 MiB (1,048,576 bytes). The buffer is sized from the first
                // available() count, which only falls as the file is read, so later chunk sizes
                // fit the array. A 2.5 MiB file reads 1 MiB, 1 MiB and 0.5 MiB. Then available()
                // is 0, bufferSize is 0, read returns 0 and the loop ends.
                bytesAvailable = fileInputStream.available();
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buff = new byte[bufferSize];

                int bytesRead = fileInputStream.read(buff, 0, bufferSize);
                while (bytesRead > 0) {
                    request.write(buff, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buff, 0, bufferSize);
                }
                // A CRLF ends the file part. The delimiter with a trailing -- then closes the
                // whole body.
                request.writeBytes(lineEnd);

                request.writeBytes(twoHyphens + boundary +
                        twoHyphens + lineEnd);
                AppLog.info("in", "in11");

                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Reading the input stream waits for the server's reply. Its lines are joined with
                // no separators into one string for JSON parsing.
                String line = "";
                AppLog.info("in", "in15");
                AppLog.info("in", "in" + in);
                while ((line = in.readLine()) != null) {
                    responseBuilder.append(line);
                }

                AppLog.error("MediaPlayer", "File is written");
                fileInputStream.close();

                // Assigned only after the full reply has been read. Any exception above leaves
                // response as "".
                response = responseBuilder.toString();
                request.flush();
                request.close();
            } catch (MalformedURLException ex) {
                AppLog.info("MediaPlayer", "MalformedURL: " + ex.getMessage());
            } catch (IOException ioe) {
                AppLog.info("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A second read of the connection's input stream, used only to log server lines. If
            // the first block failed before opening a connection, connection is null and the
            // NullPointerException handler absorbs the failure. The finally block closes the file
            // stream and reader and disconnects before either return.
            DataInputStream inStream = null;
            try {
                inStream = new DataInputStream(connection.getInputStream());
                String str;
                while ((str = inStream.readLine()) != null) {
                    AppLog.error("MediaPlayer", "Server Response" + str);
                }
                inStream.close();
                return null;
            } catch (IOException e) {
                AppLog.error("MediaPlayer", "error: " + e.getMessage());
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fileInputStream);
                closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute and reads the response field, not output.
         * This endpoint's reply is expected as an object "result" holding name and image. The
         * Volley uploads instead read an array with name and pathUrl.
         */
        protected void handleUploadResult(String output) {
            try {
                progressDialog.dismiss();
                // An empty response covers a missing file, a connection failure, or a reply that
                // was never fully read. All of these give the same generic error toast.
                if (response.isEmpty()) {
                    ToastUtil.makeText(UploadActivity.this, getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
                    return;
                }

                result = new JSONObject(response);
                AppLog.info("json", "json=" + result);
                String status = JsonUtils.getString(result, "status");

                if (status.equalsIgnoreCase("true")) {
                    JSONObject resultData = result.optJSONObject("result");
                    String name = JsonUtils.getString(resultData, "name");
                    String image = JsonUtils.getString(resultData, "image");

                    // As in the Volley handlers, the certificate branch rebuilds its adapter,
                    // while the portfolio branch notifies the existing portfolioAdapter.
                    if (this.type.equalsIgnoreCase("doctor_certificate")) {
                        HashMap<String, String> item = new HashMap();
                        item.put("name", name);
                        item.put("image", image);
                        item.put("type", "add");
                        DoctorEditProfile.certificationList.add(item);
                        certificateAdapter = new CertificateAdapter(UploadActivity.this, DoctorEditProfile.certificationList);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                        itemList.setLayoutManager(mLayoutManager);
                        itemList.setAdapter(certificateAdapter);

                    } else {
                        HashMap<String, String> item = new HashMap();
                        item.put("name", name);
                        item.put("image", image);
                        item.put("type", "add");
                        DoctorEditProfile.portfolioImageList.add(item);
                        portfolioAdapter.notifyDataSetChanged();
                    }
                } else if (status.equalsIgnoreCase("error")) {
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                        MeetDocApplication.showMessageDialog(UploadActivity.this, JsonUtils.getString(result, "message"));
                    }
                } else {
                    ToastUtil.makeText(UploadActivity.this, JsonUtils.getString(result, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error(e.getClass().getName(), e.getMessage());
            }

        }

        @Override
        protected String doInBackground(Object[] params) {
          // execute was given a String[] as its varargs array, so params is that String[] at
          // runtime and the cast succeeds.
          return uploadImage((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // uploadImage returns null on every path, so o is null here. handleUploadResult works
            // from the response field instead.
            handleUploadResult((String)o);

        }
    }

    /**
     * Downloads one URL into myFolder in the background, then opens it with a viewer chosen by
     * extension. localPath and extension are fields set during the download and read again
     * afterwards, so each instance serves a single download.
     */
    class DownloadFileTask extends AsyncTask {
        String localPath = "";
        String extension =  "";
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts. openDownloadedFile dismisses it on both
            // success and failure.
            progressDialog.show();
        }
        protected String downloadFile(final String... device_path) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // Makes sure the folder exists. The file itself is written through the
                // /sdcard/myFolder path below.
                File myFolder = new File(Environment.getExternalStorageDirectory() + "/myFolder");
                if (!myFolder.exists()) {
                    myFolder.mkdir();
                }
                // Taken from the URL text after the last dot, so a URL ending report.pdf gives
                // pdf. openDownloadedFile uses this value to choose the MIME type.
                extension = device_path[0].substring(device_path[0].lastIndexOf(".") + 1);
                URL url = new URL(device_path[0]);
                // This connection only supplies the content length for progress. openStream below
                // opens a second connection that delivers the bytes.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int lenghtOfFile = conexion.getContentLength();
                // download the file
                input = new BufferedInputStream(url.openStream(),
                        8192);
                String fileName = device_path[0];
                // The local name is the URL's last path segment, the same rule the adapters use.
                // The next tap on the item therefore finds this file in the cache.
                String str = fileName.substring(fileName.lastIndexOf('/') + 1);
                File file = new File("/sdcard/myFolder" + "/" + str);
                // Output stream
                output = new FileOutputStream(file.getAbsolutePath());
                // Recorded before any byte is written, so the catch block can delete a partial
                // file.
                localPath = file.getAbsolutePath();

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    // Progress is total * 100 / length in long arithmetic before the int cast. For
                    // a 2048-byte file, the first 1024-byte read publishes 50 and the second
                    // publishes 100.
                    total += count;
                    // publishing the progress....
                    publishProgress(new String[]{"" + (int) ((total * 100) / lenghtOfFile)});
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // On any failure the partial file is removed and localPath cleared.
                // openDownloadedFile reads the cleared path as failure and shows the error toast.
                if (!localPath.isEmpty()) {
                    new File(localPath).delete();
                }
                localPath = "";
                Log.e("Error: ", e.getMessage());
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }

            // Returns the absolute path on success, or "" on failure.
            return localPath;
        }
        protected void updateProgress(String... progress) {
        }
        /**
         * Runs on the UI thread after the download. The empty check catches a failed download.
         * Otherwise the file is shared through the FileProvider with read permission so an outside
         * viewer can open it.
         */
        protected void openDownloadedFile(String filePath) {
            progressDialog.dismiss();
            if (filePath == null || filePath.isEmpty()) {
                ToastUtil.makeText(getApplicationContext(), getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri;
            // Built from the localPath field. On this path it holds the same value as filePath.
            File filePathCheck = new File(localPath);
            Log.e("urlpath","-local "+extension+localPath+" exis"+filePathCheck.exists());

            // The document branches wrap startActivity, so a missing viewer shows a toast. The
            // image branch below has no such catch.
            if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                 uri = FileProvider.getUriForFile(getApplicationContext(), "com.app.mobichikitsa.provider", filePathCheck);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(uri, "application/msword");

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.makeText(getApplicationContext(), " MSWord not found", Toast.LENGTH_LONG).show();
                }
            } else if (extension.equalsIgnoreCase("pdf")) {
                 uri = FileProvider.getUriForFile(getApplicationContext(), "com.app.mobichikitsa.provider", filePathCheck);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.makeText(getApplicationContext(), " Pdf reader not found", Toast.LENGTH_LONG).show();
                }

            } else {
                 uri = FileProvider.getUriForFile(UploadActivity.this.getApplicationContext(), "com.app.mobichikitsa.provider", new File(localPath));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        }
        /**
         * The raw AsyncTask passes an Object[]. Each element is cast to String, so downloadFile
         * receives the URL in values[0].
         */
        protected String doInBackground(Object[] objects) {
            String[] values = new String[objects.length];
            for (int i = 0; i < objects.length; i++ ) {
                values[i] = (String)objects[i];
            }
            return downloadFile(values);
        }
        protected void onPostExecute(Object object) {
            String str = (String)object;
            openDownloadedFile(str);
        }
        /**
         * Each published value is cast back to String before it reaches updateProgress.
         */
        protected void onProgressUpdate(Object[] objects) {
            String[] strArray = new String[objects.length];
            for (int i = 0; i < objects.length; i++) {
                strArray[i] = (String)objects[i];
            }
            updateProgress(strArray);
        }
    }
}
