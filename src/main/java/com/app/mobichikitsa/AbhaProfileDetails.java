/*
 * Shows an ABHA profile received as JSON text in the starting intent, or an empty-state panel when
 * that JSON has no profileDetails value. onCreate binds every view first. It then reads the JSON
 * once with JSONObject, only to choose between the two layouts. In the profile branch it parses
 * the same string again with GsonParser into AbhaProfileModel, and fills the text fields and the
 * two Base64 photos from it. The floating button, shown only with a profile, opens the AbhaCard
 * screen without passing any data.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.app.mobichikitsa.model.abha.AbhaProfileModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONException;
import org.json.JSONObject;

import json.GsonParser;

/**
 * All work happens once in onCreate and nothing is refreshed later, so a changed profile needs a
 * new launch of this screen.
 */
public class AbhaProfileDetails extends AppCompatActivity {

    /**
     * Views bound in onCreate. titleView always gets the screen title. The rest are filled only in
     * the profile branch, so in the empty state they keep their layout defaults.
     */
    TextView firstNameView,titleView,middleNameView,lastNameView,genderView,dobView,mobileView,abhaNumberView,verificationStatusView,kycVerifiedView,preferredAddressView;
    TextView verificationTypeView,statusView,addressView,pincodeView,districtView,stateView,nameView,abhaNumberAltView;
    ImageView profilePhotoView,kycPhotoView;
    FloatingActionButton abhaCardButton;

    /**
     * Switched as a set with abhaCardButton. When the JSON parses, exactly one of the empty panel
     * or the scrolling content is visible.
     */
    LinearLayout emptyStateLayout;
    NestedScrollView contentScrollView;

    /**
     * Base64.decode throws on malformed input. Bytes that are not an image make decodeByteArray
     * return null, which clears the ImageView. Callers wrap each photo call in its own try.
     */
    public void setImageFromBase64(String base64String, ImageView imageView) {
        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        imageView.setImageBitmap(decodedBitmap);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions in all threads with
        // one holding this activity. It is installed before any view work, so later failures in
        // onCreate reach it.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(R.layout.activity_abhaprofile_details);

        titleView     = findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.profile_details));

        // Holds the whole profile response as JSON text. The same string is parsed twice below,
        // once as a JSONObject and once by Gson.
        String abhaProfileDetails =         getIntent().getStringExtra("abhaProfileDetails");
        AbhaProfileModel abhaProfileModel;
        firstNameView = findViewById(R.id.firstName);
        middleNameView = findViewById(R.id.middleName);
        lastNameView = findViewById(R.id.lastName);
        genderView = findViewById(R.id.gender);
        dobView = findViewById(R.id.dob);
        mobileView = findViewById(R.id.mobile);
        abhaNumberView = findViewById(R.id.abhaNumber);
        verificationStatusView = findViewById(R.id.verificationStatus);
        kycVerifiedView = findViewById(R.id.kycVerified);
        preferredAddressView = findViewById(R.id.preferredAbhaAddress);
        verificationTypeView = findViewById(R.id.verificationType);
        statusView = findViewById(R.id.status);
        addressView = findViewById(R.id.address);
        pincodeView = findViewById(R.id.pincode);
        districtView = findViewById(R.id.districtName);
        stateView = findViewById(R.id.stateName);
        nameView = findViewById(R.id.name);
        abhaNumberAltView = findViewById(R.id.abhaNumberAlt);
        profilePhotoView = findViewById(R.id.profilePhoto);
        kycPhotoView = findViewById(R.id.kycPhoto);
        // The card button is bound from the faqButton id in this layout.
        abhaCardButton = findViewById(R.id.faqButton);
        contentScrollView = findViewById(R.id.contentScrollView);
        emptyStateLayout = findViewById(R.id.emptyStateLayout);

        try {
            JSONObject jsonObject = new JSONObject(abhaProfileDetails);
            // A missing key or a JSON null gives null. A nested object comes back as a non-null
            // string, so the profile branch is taken.
            String profileDetails = jsonObject.isNull("profileDetails") ? null : jsonObject.optString("profileDetails",null);
            if (profileDetails==null){
                abhaCardButton.setVisibility(View.GONE);
                contentScrollView.setVisibility(View.GONE);
                emptyStateLayout.setVisibility(View.VISIBLE);
            }else {
                abhaCardButton.setVisibility(View.VISIBLE);
                contentScrollView.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.GONE);
                // The whole response string is parsed, not only the profileDetails value, and each
                // field is then read through getProfileDetails().
                abhaProfileModel = new GsonParser().fromJson(abhaProfileDetails, AbhaProfileModel.class);
                // Each string field below follows the same rule: an empty value is shown as "-",
                // and anything else is shown as received.
                firstNameView.setText(abhaProfileModel.getProfileDetails().getFirstName().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getFirstName());

                middleNameView.setText(abhaProfileModel.getProfileDetails().getMiddleName().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getMiddleName());
                lastNameView.setText(abhaProfileModel.getProfileDetails().getLastName().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getLastName());
                // Only "F" in either case maps to Female. Every other value, including an empty
                // string, is shown as Male.
                genderView.setText(abhaProfileModel.getProfileDetails().getGender().equalsIgnoreCase("F") ? "Female" : "Male");

                String dayOfBirth = abhaProfileModel.getProfileDetails().getDayOfBirth();
                String monthOfBirth = abhaProfileModel.getProfileDetails().getMonthOfBirth();
                String yearOfBirth = abhaProfileModel.getProfileDetails().getYearOfBirth();
                // The three parts are joined with dashes as received, day first, with no padding
                // and no dash rule. An empty part leaves two dashes next to each other.
                dobView.setText(dayOfBirth+"-"+monthOfBirth+"-"+yearOfBirth);
                mobileView.setText(abhaProfileModel.getProfileDetails().getMobile().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getMobile());
                abhaNumberView.setText(abhaProfileModel.getProfileDetails().getABHANumber().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getABHANumber());
                verificationStatusView.setText(abhaProfileModel.getProfileDetails().getVerificationStatus().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getVerificationStatus());
                // kycVerified is a boolean, so it is shown as the words True or False instead of
                // going through the dash rule.
                kycVerifiedView.setText(abhaProfileModel.getProfileDetails().isKycVerified() ? "True" : "False");
                preferredAddressView.setText(abhaProfileModel.getProfileDetails().getPreferredAbhaAddress().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getPreferredAbhaAddress());

                verificationTypeView.setText(abhaProfileModel.getProfileDetails().getVerificationType().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getVerificationType());
                statusView.setText(abhaProfileModel.getProfileDetails().getStatus().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getStatus());
                addressView.setText(abhaProfileModel.getProfileDetails().getAddress().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getAddress());
                pincodeView.setText(abhaProfileModel.getProfileDetails().getPincode().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getPincode());
                districtView.setText(abhaProfileModel.getProfileDetails().getDistrictName().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getDistrictName());
                stateView.setText(abhaProfileModel.getProfileDetails().getStateName().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getStateName());
                nameView.setText(abhaProfileModel.getProfileDetails().getName().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getName());
                // The ABHA number is written to a second view as well, with the same dash rule.
                abhaNumberAltView.setText(abhaProfileModel.getProfileDetails().getABHANumber().isEmpty() ? "-" : abhaProfileModel.getProfileDetails().getABHANumber());

                //images
                try{
                    // Each photo has its own try. If the profile photo fails, the KYC photo is
                    // still shown, and the text fields already set stay shown.
                    setImageFromBase64(abhaProfileModel.getProfileDetails().getProfilePhoto(),profilePhotoView);
                }catch (Exception e)
                {
                   e.printStackTrace();
                }
                try{
                    setImageFromBase64(abhaProfileModel.getProfileDetails().getKycPhoto(),kycPhotoView);
                }catch (Exception e)
                {
                   e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            // Unparsable JSON is logged.
            Log.e("Error", e.toString());
        }



        // Attached in both branches and after a JSON failure as well. It starts AbhaCard with a
        // bare intent, so that screen gets nothing from this one.
        abhaCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("onclickListner","Working");

                Intent intent = new Intent(AbhaProfileDetails.this,AbhaCard.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


    }


}
