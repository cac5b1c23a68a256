/*
 * Shows an ad banner and a bar chart of sleep duration in hours for up to the first ten records
 * that the tracker-table cursor returns. onCreate picks the ad network, opens the database helper
 * and loads a local chart page. When the page finishes, its WebViewClient reads the records,
 * builds labels/datasets JSON and calls the page's respChart. TotalCount is set in that callback
 * and gates the tap that opens Full_Screen_Chart. The helper stays open until onDestroy.
 */
package com.zalvoza.SleepAnalyzer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvoza.SleepAnalyzer.AddNetworks.AdMobNetworkService;
import com.zalvoza.SleepAnalyzer.AddNetworks.ConstantCodes;
import com.zalvoza.SleepAnalyzer.AddNetworks.RaveMobNetworkService;
import com.zalvoza.SleepAnalyzer.DataBase.MyDatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullChart extends Activity {
	
	WebView wvChart;
	/**
	 * Number of records charted, capped at 10. It stays 0 until the chart page finishes loading,
	 * so an earlier tap always gets the toast.
	 */
	int TotalCount=0;
	private MyDatabaseHelper myDBHelper;

	private AdMobNetworkService admobService = null;
	private RaveMobNetworkService raveMobService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_chart);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout); 
		setAddvertiseBanner(layout);
		
		myDBHelper = new MyDatabaseHelper(this);
		myDBHelper.open();
		
		wvChart = (WebView) findViewById(R.id.webFullChart);
		// Reacts on ACTION_DOWN and returns true, so the WebView receives no touches. Three or
		// more charted records open the full-screen chart, and fewer show a toast.
		wvChart.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
	        	  
	        	if (action == MotionEvent.ACTION_DOWN) {
	        		Log.d("MyActivity", "in onTouchEvent!");
	        		if(TotalCount > 2){
	        		Intent i=new Intent(getApplicationContext(),Full_Screen_Chart.class);
	        		startActivity(i);
	        		}
	        		else {
	        			Toast.makeText(getApplicationContext(), "Minimum 3 days analysis required.", Toast.LENGTH_LONG).show();
	        		}
	            } 
        	
	             return true;
	        }
	    });
		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.setBackgroundColor(Color.TRANSPARENT);
		wvChart.loadUrl("file:///android_asset/indexFullChart.html");
		
		wvChart.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				String StartTime, EndTime, Duration;
				JSONObject chartJson = new JSONObject();
				JSONArray labelArray = new JSONArray();
				JSONArray dataArray = new JSONArray();
				Cursor getAllRecord = myDBHelper
						.geAllRecordFromAlarmTracker();
				int count = getAllRecord.getCount();
				
				// Only the first ten rows are charted, and TotalCount takes this capped value, so
				// 25 records still count as 10.
				if(count > 10)
					count=10;
				
				getAllRecord.moveToFirst();
				
				TotalCount = count;
				
				for (int i = 0; i < count; i++) {
					StartTime = getAllRecord.getString(1);
					EndTime = getAllRecord.getString(2);
					Duration = getAllRecord.getString(3);
					// A row whose start time or duration fails to parse throws before either put,
					// so labels and data stay aligned. Such a row is skipped silently but still
					// counts in TotalCount.
					try{
						SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM");
						Date netDate = (new Date(Long.valueOf(StartTime)));
						
						// Duration / 60000 is long division to whole minutes, then / 60.0f gives
						// fractional hours: 27,030,000 ms becomes 450 min, then 7.5 h, dropping
						// the extra 30 s.
						float diffHours = Long.valueOf(Duration)/(60 * 1000) / 60.0f;
						labelArray.put(sdfDate.format(netDate));
						try {
							dataArray.put(diffHours);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					catch(Exception e){
						
					}
					getAllRecord.moveToNext();
				}
				getAllRecord.close();
				JSONObject dataset = new JSONObject();
				JSONArray datasetArray = new JSONArray();
				try {
					dataset.put("fillColor", "rgba(151,187,205,0.5)");
					dataset.put("strokeColor", "rgba(151,187,205,1)");
					dataset.put("pointColor", "rgba(151,187,205,1)");
					dataset.put("pointStrokeColor", "#fff");
					dataset.put("data", dataArray);
					datasetArray.put(dataset);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					chartJson.put("labels", labelArray);
					chartJson.put("datasets", datasetArray);
					String Json = chartJson.toString();
					Log.d("Json", chartJson.toString());
					// 'bar' draws one bar per charted record, each labeled with its start date as
					// "dd/MM".
					wvChart.loadUrl("javascript:var myLine = respChart($('#canvas'),"	+ Json + ",null,'bar');");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	/**
	 * Chooses the banner from the stored ad-network name. A trimmed, case-insensitive "admob"
	 * gives the AdMobNetworkService banner, and "revmob" gives the RaveMobNetworkService banner.
	 * Any other stored value leaves the layout without a banner, and a missing key falls back to
	 * AdMob.
	 */
	private void setAddvertiseBanner(LinearLayout bannerTypeAddlayout) {
		
		SharedPreferences sharedpreferences = getSharedPreferences(ConstantCodes.APPLICATION_SHAREDPREFRENCE, Context.MODE_PRIVATE);
		if(sharedpreferences.contains(ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY)){
			String addName = sharedpreferences.getString(ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY, "admob");
			
			if(addName.trim().equalsIgnoreCase("admob")){
				admobService = new AdMobNetworkService();
				admobService.addAdMobNetwork(FullChart.this, bannerTypeAddlayout, ConstantCodes.ADMOB_APPID, ConstantCodes.BANNER_TYPE_KEYCODE);		
			}
			else if(addName.trim().equalsIgnoreCase("revmob")){
				raveMobService = new RaveMobNetworkService();
				raveMobService.addRaveMobNetwork(FullChart.this, bannerTypeAddlayout, ConstantCodes.BANNER_TYPE_KEYCODE);
			}

		}else{
			admobService = new AdMobNetworkService();
			admobService.addAdMobNetwork(FullChart.this, bannerTypeAddlayout, ConstantCodes.ADMOB_APPID, ConstantCodes.BANNER_TYPE_KEYCODE);
		}
	}
	
}
