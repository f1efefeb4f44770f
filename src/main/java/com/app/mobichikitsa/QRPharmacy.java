/*
 * Scans a QR code whose JSON text carries a prescription id under "PR", fetches that prescription
 * from the server and opens PharmacyMedicines with the response body. onCreate limits the camera
 * decoder to QR codes and registers a callback that parses each scan, calls fetchPrescription and
 * then pauses the scanner, so one code is handled at a time. Tapping the camera view, returning to
 * the activity or granting permission resumes it. fetchPrescription shows the progress dialog, and
 * openMedicines or showInvalidCodeError, whichever Volley calls, dismisses it.
 */
package com.app.mobichikitsa;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import util.SessionManager;
import app.util.ToastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QRPharmacy extends androidx.appcompat.app.AppCompatActivity {

    private DecoratedBarcodeView barcodeView;

    private ImageView torchIcon;

    /**
     * Created in onCreate; it is shown while one prescription request is in flight and dismissed
     * by either Volley callback.
     */
    Dialog progressDialog;

    /**
     * Holds whether the next tap turns the light on; it starts true, so the first tap switches the
     * torch on and shows the flashOn icon, and each tap flips it.
     */
    private boolean torchOn = true;

    ImageView backButton;

    TextView titleView;

    private void fetchPrescription(String prescriptionId) {
        progressDialog.show();
        // Uri.encode percent-escapes the scanned id, so an id such as "a b&c" is sent as
        // "a%20b%26c" and cannot add or split query parameters.
        String url = "https://api.healthapp.example/japi/getPrescriptionPharmacy?prescriptionId=" + Uri.encode(prescriptionId);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> openMedicines(response),
                error -> showInvalidCodeError(error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The session token is read each time Volley builds the headers and is sent as a
                // bearer credential.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };
        // A 20-second timeout with zero retries means a single attempt; a timeout goes straight to
        // showInvalidCodeError.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000, // timeout in milliseconds
                0,     // no retries
                1f    // backoff multiplier
        ));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    /**
     * The raw response body is passed unchanged as the "Html" extra; this activity stays on the
     * back stack, so coming back runs onResume and restarts the scanner.
     */
    private void openMedicines(String html) {
        progressDialog.dismiss();
        Intent intent = new Intent(QRPharmacy.this, PharmacyMedicines.class);
        intent.putExtra("Html", html);
        startActivity(intent);
    }

    private void showInvalidCodeError(VolleyError error) {
        // Every Volley failure, whether network fault, timeout or error status, gives this same
        // message; the error object is not inspected.
        ToastUtil.makeText(this, "Error: Not valid QR or it is Used Earlier", Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the process-wide default handler for uncaught exceptions, bound to this
        // activity; each activity that does this replaces the previous one.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(QRPharmacy.this));

        setContentView(LayoutRes.qrPharmacy);

        backButton = findViewById(IdRes.backButton);
        titleView = findViewById(IdRes.titleView);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("QR Scanner");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        barcodeView = findViewById(IdRes.barcodeView);
        torchIcon = findViewById(IdRes.torchIcon);

        progressDialog = MeetDocApplication.createMessageDialog(this, getString(StringRes.loading));

        // Limit scanner to QR codes only
        barcodeView.getBarcodeView().setDecoderFactory(
                new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));

        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String scannedData = result.getText();
                Log.e("QRScanner", "Scanned Value: " + scannedData);
                try {
                    JSONObject json = new JSONObject(scannedData);
                    // getString throws if the scan is not JSON or lacks "PR", and the catch then
                    // shows the invalid-code toast without sending a request. Example:
                    // {"PR":"1234"} requests prescriptionId=1234.
                    String prescriptionId = json.getString("PR");
                    fetchPrescription(prescriptionId);
                } catch (Exception e) {
                    Log.e("QRScanner", "Error parsing JSON: " + e.getMessage());
                    ToastUtil.makeText(QRPharmacy.this, "Invalid QR Code", Toast.LENGTH_SHORT).show();
                }
                // Runs after both the success and the failure path; the request is asynchronous,
                // so pausing here does not cancel it.
                barcodeView.pause();  // Stop scanner after one scan
            }
        });

        torchIcon.setOnClickListener(v -> {
            if (torchOn) {
                barcodeView.setTorchOn();
                torchIcon.setImageResource(DrawableRes.flashOn);
            } else {
                barcodeView.setTorchOff();
                torchIcon.setImageResource(DrawableRes.flashOff);
            }
            torchOn = !torchOn;
        });

        barcodeView.setOnClickListener(this::resumeScanner);

        // Check camera permission
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else {
            // Code 123 must match the check in onRequestPermissionsResult, which resumes the
            // camera only for this request.
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 123);
        }
    }

    private void resumeScanner(View v) {
        barcodeView.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        // Releases the camera before the activity leaves the foreground; onResume reopens it.
        barcodeView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, a denial or another request code all fall to the toast, and
        // the scanner stays stopped.
        if (requestCode == 123 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else {
            ToastUtil.makeText(this, "Camera permission is required.", Toast.LENGTH_SHORT).show();
        }
    }
}
