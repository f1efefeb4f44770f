/*
 * Shows a searchable list of specialities loaded from the server and lets the user pick them. The
 * "wayType" extra sets the mode. In "filter" mode a tap returns one row's id and name as the
 * activity result and closes the screen. In the other modes taps toggle rows in
 * selectedSpecialities. That list is seeded from a static list of DoctorDetailSignup ("signup") or
 * AddHospital (any other mode) and copied back there on Done. allSpecialities keeps every server
 * row, displayedSpecialities holds the current search result the adapter draws, and the adapter
 * reads selectedSpecialities to decide each row's checked state.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialityActivity extends BaseActivity
{
	RecyclerView recyclerView;	
	SwipeRefreshLayout swipeRefresh;
	SpecialityAdapter adapter;
	ImageView arrowIcon;
	TextView title;
	TextView doneButton;	
	EditText searchInput; 
	TextView subtitle;
	
	LinearLayout emptyView;

	/**
	 * Every speciality row from the server, each a map with "id" and "name" strings. The search
	 * filter reads it and never changes it.
	 */
	ArrayList allSpecialities = new ArrayList();
	/**
	 * Working selection, matched to rows by "id" ignoring case rather than by map identity. This
	 * lets maps copied from the static lists match freshly loaded rows.
	 */
	ArrayList selectedSpecialities = new ArrayList();
	/**
	 * The adapter holds this list by reference. It is cleared and refilled in place, never
	 * replaced, so notifyDataSetChanged sees the new contents.
	 */
	ArrayList displayedSpecialities = new ArrayList();
	/**
	 * Read from the launching intent, and equalsIgnoreCase is then called on it. The intent must
	 * therefore supply the "wayType" extra.
	 */
	String wayType = "";
	/**
	 * Compared with each row id when binding in filter mode, so in that mode the intent must
	 * supply it.
	 */
	String specialityId = "";
	/**
	 * Sent to the server as illness_id. It stays empty outside filter mode, and getParams turns
	 * empty into "0".
	 */
	String illnessId = "";
	
	String  tag = getClass().getName();
	
     @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	  // Installs the process-wide default handler for uncaught exceptions, built with this
	  // activity.
	  Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(SpecialityActivity.this));
	  setContentView(R.layout.speciality_list);
		
	  swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
	  recyclerView =  (RecyclerView) findViewById(R.id.recycler_view);
	  arrowIcon = (ImageView) findViewById(R.id.back_arrow);
	  title = (TextView) findViewById(R.id.title_text);
	  doneButton = (TextView) findViewById(R.id.done_text);		 
	  searchInput = (EditText) findViewById(R.id.search_edit);
	  subtitle = (TextView) findViewById(R.id.subtitle_text);
	  
	  emptyView = (LinearLayout) findViewById(R.id.empty_layout);
	   
	  arrowIcon.setVisibility(View.VISIBLE);
      title.setVisibility(View.VISIBLE);	
      title.setText(getString(R.string.speciality_top));	   
      subtitle.setText(getResources().getString(R.string.speciality_subtitle));
      
      wayType = getIntent().getStringExtra("wayType");
      specialityId = getIntent().getStringExtra("speciality_id");
	  // Turns the back arrow around for Arabic, whose layout runs right to left.
	  if(MeetDocApplication.isArabicLocale(SpecialityActivity.this))
	  {
		 arrowIcon.setRotation(180);
	  }
	  else
	  {
		 arrowIcon.setRotation(0);
	  }
	  // Filter mode picks a single row by tapping it, so Done is hidden. The illness id is taken
	  // so the server list can be narrowed to it.
	  if(wayType.equalsIgnoreCase("filter"))
	  {
		  illnessId = getIntent().getStringExtra("illness_id");
		  doneButton.setVisibility(View.GONE);
	  }
	  
	  // The stored selection is cleared and copied into a separate list. Edits stay local until
	  // Done copies them back, so leaving with Back keeps the stored selection unchanged.
	  selectedSpecialities.clear();
	  if(wayType.equalsIgnoreCase("signup"))
	  {
		  selectedSpecialities.addAll(DoctorDetailSignup.specialityResults);
	  }
	  else
	  {
		  selectedSpecialities.addAll(AddHospital.selectedSpecialities);
	  }
	  
	  // The request is asynchronous and Volley delivers its response later on the main thread. The
	  // adapter set up below is therefore in place before the response fills
	  // displayedSpecialities.
	  loadSpecialities();
	  
	  // Pull-to-refresh is switched off, so the list is loaded once per launch.
	  swipeRefresh.setEnabled(false);
	  adapter = new SpecialityAdapter(SpecialityActivity.this,displayedSpecialities);	    
	  LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);	  
	  recyclerView.setLayoutManager(layoutManager);
	  recyclerView.setAdapter(adapter);		  

	  arrowIcon.setOnClickListener((View v) -> {
		    onBackPressed();
	  });

	  doneButton.setOnClickListener(new View.OnClickListener()
	  {
		 @Override
		 public void onClick(View v) 
		 {	
			// Done overwrites the caller's static list with the working selection. The result
			// carries no extras, so the caller must read the selection from that list.
			if(wayType.equalsIgnoreCase("signup"))
			{
				DoctorDetailSignup.specialityResults.clear();
				DoctorDetailSignup.specialityResults.addAll(selectedSpecialities);
				
				 Intent resultIntent = new Intent();	
			}
			else
			{				
				AddHospital.selectedSpecialities.clear();
				AddHospital.selectedSpecialities.addAll(selectedSpecialities);
				
				Intent resultIntent = new Intent();					
			}
			
			setResult(RESULT_OK);
            finish();		    
		 }
	   }); 
	  
	  searchInput.addTextChangedListener(new TextWatcher() 
	  {
		  @Override
		  public void afterTextChanged(Editable s)	
			{		
		    // Rebuilds the matches on every edit with a case-insensitive substring test on "name".
		    // For example, "card" and "CARD" both match "Cardiology".
		    ArrayList tempList = new ArrayList();	
			emptyView.setVisibility(View.GONE);										
			for (int i=0; i<allSpecialities.size(); i++)
			{ 
				HashMap hashMap = new HashMap();
				String title = (String) (((HashMap<String, Object>) allSpecialities.get(i)).get("name"));					
				if (title.toLowerCase().contains(s.toString().toLowerCase())) 					
				{
					hashMap = (HashMap) allSpecialities.get(i);
					tempList.add(hashMap);								
				}					
			}
			
			
	       // An empty query restores the full list and always hides the empty view, even when the
	       // server returned no rows.
	       if(s.toString().equalsIgnoreCase(""))
	       {
	    	   displayedSpecialities.clear();
			   displayedSpecialities.addAll(allSpecialities);			
			   adapter.notifyDataSetChanged();	
			   recyclerView.setVisibility(View.VISIBLE);
			   emptyView.setVisibility(View.GONE);			  			   
		   }
		  
		   else
		   {
			   // A non-empty query with no match swaps the list for the empty view.
			   if(tempList.size() == 0)
			   {
				 emptyView.setVisibility(View.VISIBLE);
				 recyclerView.setVisibility(View.GONE);
			   }
			   else
			   {
				 emptyView.setVisibility(View.GONE);
				 recyclerView.setVisibility(View.VISIBLE);
			   }	
			   
			   // Refilled in place because the adapter holds this same list object.
			   displayedSpecialities.clear();
			   displayedSpecialities.addAll(tempList);
		       adapter.notifyDataSetChanged();		
			}	
			
			}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) 
				{				
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}	 
          });

	 }	
     
       /**
        * Posts the user id, illness id, hospital id and language to the speciality endpoint. On
        * status "true" it appends each result row to both allSpecialities and
        * displayedSpecialities. Status "error" shows the message in a dialog unless one is already
        * showing, and any other status shows it in a toast. Unparseable JSON shows the empty view,
        * while network errors are only logged.
        */
       private void loadSpecialities()
	   {
	   	  StringRequest jsonObjectRequest2 = new StringRequest(Request.Method.POST,"https://api.example/japi/getspecialitylist",    
		  new Response.Listener<String>() 
		  {
			 @Override
			 public void onResponse(String response) 
			 {			
			  try 
			  {	      
			    Log.d(tag, "onResponse: "+response);
				JSONObject jresponse = new JSONObject(response);	
				
				String status = JsonUtils.getString(jresponse, "status");
				if (status.equalsIgnoreCase("true"))
				{
					// Rows are appended, not replacing earlier ones; the activity calls this once,
					// from onCreate.
					JSONArray jsonArray = jresponse.getJSONArray("result");
					for(int i=0;i<jsonArray.length();i++)
					{
					  HashMap map = new HashMap();
					  
					  JSONObject jobject = jsonArray.getJSONObject(i);
					  map.put("id", JsonUtils.getString(jobject, "id"));
					  map.put("name",JsonUtils.getString(jobject, "name"));				  
					  
					  // The same map object goes into both lists, so search results share maps
					  // with the full list and with anything added to the selection.
					  displayedSpecialities.add(map);
					  allSpecialities.add(map);
					}
					
					adapter.notifyDataSetChanged();	
					recyclerView.setVisibility(View.VISIBLE);
					
					// An empty result shows the empty view over an empty list.
					if(displayedSpecialities.size() == 0)
					{
						emptyView.setVisibility(View.VISIBLE);
					}
					else
					{
						emptyView.setVisibility(View.GONE);
					}
					
				}
				else if(status.equalsIgnoreCase("error"))
				{
					if(MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					{
					  MeetDocApplication.showMessageDialog(SpecialityActivity.this,JsonUtils.getString(jresponse, "message"));
					}	
				}
				else 
				{
					MeetDocApplication.showToast(getApplicationContext(), JsonUtils.getString(jresponse, "message"));
				}
			  }
			  catch (JSONException e) 
			  {
				e.printStackTrace();
				emptyView.setVisibility(View.VISIBLE);
			  }
			}		    
		  }, new Response.ErrorListener() 
		   {							
			 @Override
			 public void onErrorResponse(VolleyError error)
			 {				
				AppLog.error("Login Error", "Error: " + error.getMessage());									
			 }					
		   }) 
		   {
			@Override
			protected Map getParams() 
			{
				// The language code comes from the "LangPref" store and defaults to "en" when none
				// is saved.
				SharedPreferences languagePrefs1 = getSharedPreferences("LangPref", Context.MODE_PRIVATE);		
			    String language_code = languagePrefs1.getString("language_code","en");   
				
				Map params = new HashMap();	
				String userId=SessionManager.getUserId();		
                // No one is logged in during a doctor's sign-up; Volley cannot send a null value.
                params.put(AppConstants.USER_ID, userId == null ? "" : userId);
                // Outside filter mode illnessId is empty, so "0" is sent. The hospital id is
                // always sent as "0".
                if(illnessId.equalsIgnoreCase(""))
                {
                	params.put("illness_id","0");
                }
                else
                {
                	params.put("illness_id",illnessId);
                }
                params.put("hospital_id","0");                                             
     		    params.put("language",language_code);                           
     		
     		    Log.e("parameters", "speciality = "+params);   
				return params;	
			}			 
			
			
	  };
	    // 20 s timeout with no retries; the backoff multiplier does not matter without retries.
	    jsonObjectRequest2.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
	    MeetDocApplication.getInstance().addRequestChecked(jsonObjectRequest2);
     }
     
     /**
      * Binds each map in the shared list to a row with a name, a check box and an icon. The icon's
      * tag, "true" or "false", records the row's checked state, and clicks update the outer
      * activity's selectedSpecialities.
      */
     public class SpecialityAdapter extends RecyclerView.Adapter
     {	 
	   private ArrayList items;
	   Context context;

	 public SpecialityAdapter(Context context,ArrayList data)
     {
		this.items = data;
		this.context = context;
	 }

	@Override
	public int getItemCount() 
	{
		return items.size();  
	}

	@Override
	public int getItemViewType(int position)
	{
		
			// Every row uses one layout, so 1 is the only view type that onCreateViewHolder
			// builds.
			return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{	
		if (viewType == 1)
		{
			 View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speciality_list_item, parent, false);							    
			 ItemViewHolder ivh = new ItemViewHolder(v);							    
			 return ivh;
		}
		
		return null;
		
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{						
		if (holder instanceof ItemViewHolder)
		{
			ItemViewHolder viewHolder = (ItemViewHolder)holder;
			
			viewHolder.nameText.setText((CharSequence) ((HashMap<String, Object>) items.get(position)).get("name"));			
			
			// Scans the whole selection comparing ids case-insensitively. For example, a selected
			// entry with id "12" marks the row whose id is "12" as found.
			boolean isFound=false;
			for(int i=0;i<selectedSpecialities.size();i++)
			{
			  if(((String)((HashMap<String, Object>) selectedSpecialities.get(i)).get("id")).equalsIgnoreCase(((String)((HashMap<String, Object>) items.get(position)).get("id"))))
			  {
				isFound=true;
			  }
			}
						
	
			// Filter mode ignores the selection and checks only the row whose id equals the
			// specialityId extra.
			if(wayType.equalsIgnoreCase("filter"))
			{
				if(specialityId.equalsIgnoreCase(((String)((HashMap<String, Object>) items.get(position)).get("id"))))
				{
					viewHolder.checkBox.setChecked(true);
		            viewHolder.iconView.setTag("true");
			        viewHolder.iconView.setImageResource(R.drawable.appicon);
			    }
			    else
			    {
			    	viewHolder.checkBox.setChecked(false);
			        viewHolder.iconView.setTag("false");
			        viewHolder.iconView.setImageResource(R.drawable.blank_license_info);
			    }
			}
			else
			{
				
		        if(isFound==true)
		        {
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.iconView.setTag("true");
    	            viewHolder.iconView.setImageResource(R.drawable.appicon);
                }
                else
                {
                	
                	viewHolder.checkBox.setChecked(false);
    	            viewHolder.iconView.setTag("false");
                	viewHolder.iconView.setImageResource(R.drawable.blank_license_info);
                	
                }	
			}

			// Listeners are set again on every bind, replacing those from the row's previous
			// position, and they capture the position bound here.
			viewHolder.rowLayout.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					HashMap map = new HashMap();	
					map = (HashMap<String, Object>) items.get(position);
					
					// In filter mode a tap ends the activity with the row's id and name as result
					// extras.
					if(wayType.equalsIgnoreCase("filter"))
					{
						viewHolder.iconView.setImageResource(R.drawable.appicon);
					    viewHolder.iconView.setTag("true");
					    
					    Intent resultIntent = new Intent();		
						resultIntent.putExtra("id", (String) map.get("id"));	
						resultIntent.putExtra("name", (String) map.get("name"));	
						setResult(RESULT_OK, resultIntent);
						finish();
					}
					else
					{
						// The icon tag, not the check box, is the toggle state here. Tag "false"
						// adds the row map, and "true" removes the last selection entry with the
						// same id; if no entry matches, pos stays -1 and nothing is removed.
						if(viewHolder.iconView.getTag().equals("false"))
				        {       			    	
				            viewHolder.iconView.setImageResource(R.drawable.appicon);
					        viewHolder.iconView.setTag("true");
					        selectedSpecialities.add(map);
				        }
				        else if(viewHolder.iconView.getTag().equals("true"))
				        {       			    	
				            viewHolder.iconView.setImageResource(R.drawable.blank_license_info);
					        viewHolder.iconView.setTag("false");
					        int pos = -1; 
					        for(int i=0;i<selectedSpecialities.size();i++)
					        {
					          String langcode = (String) ((HashMap<String, Object>) selectedSpecialities.get(i)).get("id");
							  if(langcode.equalsIgnoreCase((String) map.get("id")))
							  {
								  pos = i;
							  }
					        }
					        if(pos >= 0) selectedSpecialities.remove(pos);
				        }
					}
				}
			});
			
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					HashMap map = new HashMap();	
					map = (HashMap<String, Object>) items.get(position);
					
					if(wayType.equalsIgnoreCase("filter"))
					{
					   Intent resultIntent = new Intent();		
					   resultIntent.putExtra("id", (String) map.get("id"));	
					   resultIntent.putExtra("name", (String) map.get("name"));	
					   setResult(RESULT_OK, resultIntent);
					   finish();
					}
					else
					{
						// The check box has already toggled when the click arrives, so isChecked
						// gives the new state. Checked adds the row map and unchecked removes the
						// entry with the matching id.
						if(viewHolder.checkBox.isChecked())
				         {
				            selectedSpecialities.add(map);
				         }
				         else
				         {
				        	int pos = 0; 
					        for(int i=0;i<selectedSpecialities.size();i++)
					        {
					          String langcode = (String) ((HashMap<String, Object>) selectedSpecialities.get(i)).get("id");
							  if(langcode.equalsIgnoreCase((String) map.get("id")))
							  {
								  pos = i;
							  }
					        }
					        selectedSpecialities.remove(pos);
				         }
					}
					AppLog.debug("languagearray", "===="+selectedSpecialities);
				}				
			});
			
			
		}
		
		
	}
	
	/**
	 * Holds the four views of one row, looked up once when the row is inflated and reused on every
	 * later bind.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{  	
	    TextView nameText;
	    CheckBox checkBox;
	    ImageView iconView;
	    LinearLayout rowLayout;
	    
	    public ItemViewHolder(View itemView) 
	    {
	    super(itemView);	
	    	
	    nameText = (TextView) itemView.findViewById(R.id.name_text);
	    checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
	    iconView = (ImageView) itemView.findViewById(R.id.check_icon);
	    rowLayout = (LinearLayout) itemView.findViewById(R.id.row_layout);
	    
	    }

		@Override
		public void onClick(View v)
		{
			
			
		}
	  } 
	
    }
   
	 
   }
