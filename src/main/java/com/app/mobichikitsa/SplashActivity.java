/*
 * Start screen that restores a stored login, checks whether its token has expired and, after one
 * second, opens the home screen for the stored user type or the login screen. For an expired token
 * it calls the logout endpoint. A successful reply then tells the server to stop push for the
 * device, wipes the stored session and restarts at login. Meanwhile it fetches the push
 * registration token and saves it. The static preferences and editor are shared state: onCreate
 * points them at "MeetDocPref", and a later fetchFcmToken success repoints them at "PushNotPref".
 */
package com.app.mobichikitsa;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.parse.AppConstants;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity
{
	
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor preferencesEditor;
	public static Fragment currentFragment;
	public static Boolean sessionFlag;
	/**
	 * Set by Back so the delayed navigation task returns without opening anything.
	 */
	boolean backPressed = false; 
	String buildInfo = "";
	String logTag = "SplashActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		setContentView(R.layout.splashscreen);
		
		 TextView version = (TextView)findViewById(R.id.version_text);
		 version.setText(String.format("version: %s - Release Date: %s %s", "9.6", "19/05/25", buildInfo));

		
	    currentFragment = new Fragment();
	    preferences = getApplicationContext().getSharedPreferences("MeetDocPref", MODE_PRIVATE);
	    preferencesEditor = preferences.edit();
	    sessionFlag = false;
	    SessionManager.setAppLaunched(true);
	    
	    
	    // On every launch, sets media volume to its maximum and turns the speakerphone on. Flag 0
	    // shows no volume UI.
	    AudioManager audio = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
        audio.setSpeakerphoneOn(true);
        
        // Stays false when no login is stored or the token cannot be decoded; in the undecodable
        // case the session is then restored as logged in.
        boolean sessionExpired = false;
        if(preferences.getBoolean("isLogged",false))
        {
        	try 
        	{
        		// JWT.decode parses the token without checking its signature, and only the expiry
        		// claim is read here.
        		DecodedJWT jwt = JWT.decode(preferences.getString("jwt",""));
        		Date expiresAt = jwt.getExpiresAt();
        		Log.e("isJwtExp","expiresAt "+expiresAt.before(new Date()));
        		// After an expiry the restore below still runs, but the session is not marked
        		// logged in, so navigation opens LoginActivity.
        		if(expiresAt.before(new Date()))
        		{
        			sessionExpired = true;
        			// The logout request carries this token, so it is set before the request is queued.
        			SessionManager.setJwt(preferences.getString("jwt",null));
        			logoutFromServer();
        			ToastUtil.makeText(SplashActivity.this, "Session Expired. Please Login Again", Toast.LENGTH_SHORT).show();
        		}
			} 
        	catch (JWTDecodeException exception)
			{
			    //Invalid token
				exception.printStackTrace();
			}
        	
        
	        // Copies each stored field into SessionManager. Missing keys become null, except the
	        // user type, which becomes an empty string, so the later equalsIgnoreCase calls on it
	        // have a value.
	        SessionManager.setLoggedIn(!sessionExpired);
	        SessionManager.setUserType(preferences.getString("user_type", ""));
	        SessionManager.setUserId(preferences.getString("user_id", null));
	        SessionManager.setUserName(preferences.getString(AppConstants.USER_NAME, null));	        
	        SessionManager.setFirstName(preferences.getString(AppConstants.FIRST_NAME, null));
	        SessionManager.setLastName(preferences.getString(AppConstants.LAST_NAME, null));
	        SessionManager.setMobile(preferences.getString(AppConstants.MOBILE, null));
	        SessionManager.setEmail(preferences.getString(AppConstants.EMAIL, null));
	        SessionManager.setGender(preferences.getString(AppConstants.GENDER, null));
	        SessionManager.setDateOfBirth(preferences.getString("dateOfBirth", null));
	        SessionManager.setReferUrl(preferences.getString("referUrl", null));
	        SessionManager.setUserImage(preferences.getString("userImage", null));
	        SessionManager.setFcmToken(preferences.getString("fcmToken",null));
	        SessionManager.setJwt(preferences.getString("jwt",null));
	        SessionManager.setHealthWorker(preferences.getString("healthWorker",null));
        }
        
        Log.e("checkLogin", "userType "+preferences.getString("user_type", "")+
        		" "+preferences.getBoolean("isLogged",false));
        
        // Runs asynchronously, and the navigation below does not wait for it.
        fetchFcmToken();
	    
	    navigateNext();
	   
	}

	/**
	 * Asks Firebase Messaging for the registration token. On success it stores the token in
	 * SessionManager and under "fcmToken" in "PushNotPref"; on failure it only logs the exception.
	 */
	public void fetchFcmToken()
	{
		FirebaseMessaging.getInstance().getToken()
		.addOnCompleteListener(new OnCompleteListener<String>()
		{
			@Override
			public void onComplete(@NonNull Task<String> task)
			{
				if (!task.isSuccessful())
				{
					Log.w(logTag, "Fetching FCM registration token failed", task.getException());
					return;
				}
				
				// Get new FCM registration token
				String token = task.getResult();
				
				preferences = getApplicationContext().getSharedPreferences("PushNotPref", MODE_PRIVATE);
				preferencesEditor = preferences.edit();
				
				SessionManager.setFcmToken(token);
				
				preferencesEditor.putString("fcmToken",token);
				preferencesEditor.apply();
				preferencesEditor.commit();
				
				Log.e(logTag, "FCM Token saved");
				
				
			}
		});
	}

	/**
	 * Tells the server to drop push for this device, then clears the in-memory session, the
	 * stored session (MeetDocPref, not the PushNotPref that fetchFcmToken may have left in
	 * preferencesEditor) and the static lists before returning to login.
	 */
	public void logoutUser()
	{
		// Queued before the session is cleared. Its bearer header is built from SessionManager
		// now, while the request is created, so the clearing below does not change it.
		sendPushSignout();
		SessionManager.clearSession();
		
		// commit writes synchronously, so the cleared login is on disk before the new task starts.
		getApplicationContext().getSharedPreferences("MeetDocPref", MODE_PRIVATE).edit().clear().commit();
		
		MyListingsFragment.listings.clear();
		MessageFragment3.messages.clear();
		TripFragment.trips.clear();
		
		Log.e("intenttttt", "sdhnkjsn");
		//Restart App
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class); 
		// CLEAR_TASK together with NEW_TASK ends every activity in the task, so Back cannot return
		// to a screen of the old session.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);		
		startActivity(intent);
	}
	
	/**
	 * Posts the device's ANDROID_ID with type "logout" and language "en", using a bearer token.
	 * The reply is only logged.
	 */
	private void sendPushSignout()
	{
		  final String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		  final String authToken = "Bearer "+SessionManager.getToken();
		  StringRequest jsonObjectRequest2 = new StringRequest(Request.Method.POST,"https://api.example/japi/php/pushsignout",    
		  new Response.Listener<String>() 
		  {
		    @Override
			public void onResponse(String s)
			{
			 Log.e("Response","signout -"+s);	   
		    }
		  }, new Response.ErrorListener() 
		   {							
			 @Override
			 public void onErrorResponse(VolleyError error)
			 {				
				AppLog.error("SignoutError", "Error: " + error.getMessage());									
			 }					
		   }) 
		   {
			@Override
			public Map getHeaders() 
			{
				Map headers = new HashMap();
				headers.put("Authorization", authToken);
				return headers;
			}

			@Override
			protected Map getParams()
			{
				Map params = new HashMap();
                params.put(AppConstants.DEVICE_ID, deviceId);
                params.put("type", "logout");
                params.put("language", "en");
				
				Log.e("signoutparam", "-"+params);
				return params;
			}			
		  };
	      // 20 s timeout and no retries, on the application's request queue.
	      jsonObjectRequest2.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
	      MeetDocApplication.getInstance().getRequestQueue().add(jsonObjectRequest2);
     }
	
	/**
	 * GET to the logout endpoint. Success runs logoutUser, and failure only shows a toast.
	 * getHeaders runs when Volley sends the request, so SessionManager is read at that moment, not
	 * when the request is built.
	 */
	public void logoutFromServer()
	{
		StringRequest jsonObjectRequest2 = new StringRequest(Request.Method.GET,"https://api.example/japi/logout",    
		new Response.Listener<String>() 
		{
		  @Override
		  public void onResponse(String s)
		  {
		    onLogoutResponse(s);	   
		  }
		}, new Response.ErrorListener() 
		   {							
			 @Override
			 public void onErrorResponse(VolleyError error)
			 {				
				onLogoutError(error);									
			 }					
		   }) 
		{
            @Override
            public Map getHeaders()
            {
            	Map headers = new HashMap();
		        headers.put("Authorization", "Bearer "+SessionManager.getToken());
		        return headers; 
            }
         };
	     jsonObjectRequest2.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
	     MeetDocApplication.getInstance().getRequestQueue().add(jsonObjectRequest2);
    }

    /**
     * Any reply counts as success; the body is not inspected.
     */
    private void onLogoutResponse(String resp)
	{
    	logoutUser();
	
    }
	
	private void onLogoutError(VolleyError error)
	{
		ToastUtil.makeText(SplashActivity.this, "Failed To Logout.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Waits one second on the main thread, then opens the screen for the session. When logged in,
	 * the user type chooses, ignoring case: "user" opens UserMainActivity, "doctor" opens
	 * DoctorMainActivity and "pharmacy" opens PharmacyDashboard. Otherwise LoginActivity opens.
	 * The splash finishes in every branch, including a logged-in type that matches none of the
	 * three.
	 */
	private void navigateNext()
	 {
	 	new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
               if (backPressed)
                   return;
               Intent splashIntent;
	           if(SessionManager.isLoggedIn())
	           {
	        	   if(SessionManager.getUserType().equalsIgnoreCase("user"))
	        	   {            		  
	        		   splashIntent = new Intent(SplashActivity.this, UserMainActivity.class);
	        		   startActivity(splashIntent);
	        	   }
	        	   else if(SessionManager.getUserType().equalsIgnoreCase("doctor"))
	               {          		  
	        	      splashIntent = new Intent(SplashActivity.this, DoctorMainActivity.class);
	        		  startActivity(splashIntent);
	        	   }
	               else if(SessionManager.getUserType().equalsIgnoreCase("pharmacy"))
	               {
	        	      splashIntent = new Intent(SplashActivity.this, PharmacyDashboard.class);
	        		  startActivity(splashIntent);
	        	   }
	           }
	           else
	           {
	        	   splashIntent = new Intent(SplashActivity.this, LoginActivity.class);
		           startActivity(splashIntent); 
	           }
	           
	           // Finishing keeps the splash off the back stack. The animation pair is applied to
	           // this transition.
	           finish();
	           overridePendingTransition(R.anim.anim_left, R.anim.anim_right);
			}
		 }, 1000);
		
	 }
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    { 
      // Flags the pending navigation to stop before the screen finishes.
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
       backPressed = true;
       finish();
      }
        
      return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
     super.onRequestPermissionsResult(requestCode,permissions,grantResults);
     Log.v("requestCode","requestCode="+requestCode);
     // For request code 102, navigation is scheduled again whatever the grant results are.
     if(requestCode==102)
     {
	  if(ContextCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
	  {   
	  }
	 
	  navigateNext();
         
     } 		
	 
   }

	
	
	 
}
