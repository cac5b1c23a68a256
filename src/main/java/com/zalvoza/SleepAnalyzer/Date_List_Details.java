/*
 * Lists recorded sleep sessions from the database. Each cursor row's start and end timestamps are
 * formatted as a day, start time and end time, and its duration becomes hours:minutes. Tapping a
 * row opens Day_Details_Graph for that session's TrackerId. A banner ad network is chosen from
 * shared preferences, and EasyTracker is told when the screen starts and stops.
 */
package com.zalvoza.SleepAnalyzer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalvoza.SleepAnalyzer.AddNetworks.AdMobNetworkService;
import com.zalvoza.SleepAnalyzer.AddNetworks.ConstantCodes;
import com.zalvoza.SleepAnalyzer.AddNetworks.RaveMobNetworkService;
import com.zalvoza.SleepAnalyzer.DataBase.MyDatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Date_List_Details extends Activity {
	
	ListView dateList;
	/**
	 * Replaced with a new map for each row, so every list entry keeps its own values.
	 */
	HashMap<String, Object> map;
	ArrayList<HashMap<String, Object>> mylist;
	
	// db vaiable declaration
	private MyDatabaseHelper myDBHelper; 
	private boolean firstAdReceived = false;
	private static final int REFRESH_RATE_IN_SECONDS = 60;
	
	AdMobNetworkService admobService = null;
	RaveMobNetworkService raveMobService = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_list);
		
		// db setting
		myDBHelper = new MyDatabaseHelper(this);
		myDBHelper.open();
		
		dateList = (ListView)findViewById(R.id.dateList);
		
		/*****************************************
		 * Advertisement serive for Add implement 
		 ****************************************/
		LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
		setAddvertiseBanner(layout);
				
		dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The position indexes mylist directly, which holds exactly the rows handed to
				// the adapter; a skipped row is in neither.
				String TrackerId = (String) mylist.get(position).get("TrackerId");
				
				Intent i = new Intent(getApplicationContext(), Day_Details_Graph.class);
				i.putExtra("TrackerId", TrackerId);
				startActivity(i);
				
				
			} // OnitemClick method closed
		});  // (OnItemClickListener) closed
		
		// The click listener only reads mylist when tapped, so filling it after the listener is
		// set is enough.
		mylist = new ArrayList<HashMap<String,Object>>();
		
		Cursor getdata = myDBHelper.getAllRecords();
		
		// On an empty cursor isAfterLast is already true, so the list stays empty.
		getdata.moveToFirst();

		while (!getdata.isAfterLast()) {
			map = new HashMap<String, Object>();
			// Column order: session id, start millis, end millis, duration millis.
			String TrackerId = getdata.getString(0);
			String StartTime = getdata.getString(1);
			String EndTime = getdata.getString(2);
			String Duration = getdata.getString(3);

			SimpleDateFormat sdfDate;
			SimpleDateFormat sdfStartTime;
			SimpleDateFormat sdfEndTime;
		
				// A null or non-numeric column throws inside this block and the row is dropped.
				// moveToNext sits outside the try, so the loop still advances.
				try{
					// get date
			sdfDate = new SimpleDateFormat("dd-MMM");
			Date netDate = (new Date(Long.valueOf(StartTime)));
		
			// get start time
			sdfStartTime = new SimpleDateFormat("hh:mm");
			Date netStartTime = (new Date(Long.valueOf(StartTime)));
			
			// get end time
			sdfEndTime = new SimpleDateFormat("hh:mm");
			Date netEndTime = (new Date(Long.valueOf(EndTime)));
	
			// get duration
			int days = (int)(Long.valueOf(Duration) / (1000 * 60 * 60 * 24));
			
			int hours = (int)((Long.valueOf(Duration) - (days * 1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60));
            int min = (int)((Long.valueOf(Duration))
					- (days * 1000 * 60 * 60 * 24) - (hours * 1000 * 60 * 60))/ (1000*60);
			
            // Days are not shown and minutes are not padded, so 7 h 5 min appears as "7:5".
            String DurationInString = (hours + ":"	+ min);
            
			map.put("TrackerId", TrackerId);
			map.put("Date", sdfDate.format(netDate));
			map.put("StartTime", sdfStartTime.format(netStartTime));
			map.put("EndTime", sdfEndTime.format(netEndTime));
			map.put("Duration", DurationInString);
	
			mylist.add(map);
			
			}catch (Exception e) {
			}
			getdata.moveToNext();
		}
		getdata.close();
		
		// Map keys are bound in order to the four TextViews of each row layout.
		ListAdapter adapter = new SimpleAdapter(this,mylist,
				R.layout.date_list_columns, new String[] { "Date",
						"StartTime", "EndTime", "Duration"}, new int[] {
						R.id.tv_date, R.id.tv_start_time, R.id.tv_end_time,R.id.tv_duration
						 });
		dateList.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		myDBHelper.close();
		}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	private void setAddvertiseBanner(LinearLayout bannerTypeAddlayout) {
		
		SharedPreferences sharedpreferences = getSharedPreferences(ConstantCodes.APPLICATION_SHAREDPREFRENCE, 
				Context.MODE_PRIVATE);
		// A stored "admob" or "revmob" picks that network, and any other stored value shows no
		// banner. With no stored value, AdMob is used.
		if(sharedpreferences.contains(ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY)){
			String addName = sharedpreferences.getString(ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY, "admob");
			if(addName.trim().equalsIgnoreCase("admob")){
				admobService = new AdMobNetworkService();
				admobService.addAdMobNetwork(this, 
						bannerTypeAddlayout, ConstantCodes.ADMOB_APPID, 
						ConstantCodes.BANNER_TYPE_KEYCODE);
			}else if(addName.trim().equalsIgnoreCase("revmob")){
				raveMobService = new RaveMobNetworkService();
				raveMobService.addRaveMobNetwork(this, bannerTypeAddlayout, ConstantCodes.BANNER_TYPE_KEYCODE);
			}
		}
		else {
			admobService = new AdMobNetworkService();
			admobService.addAdMobNetwork(this, 
					bannerTypeAddlayout, ConstantCodes.ADMOB_APPID, 
					ConstantCodes.BANNER_TYPE_KEYCODE);
		}
	} // setAddvertiseBanner method closed
}
