/*
 * Shows one sleep session, chosen by the "TrackerId" intent extra. onCreate reads that session's
 * row through MyDatabaseHelper into text views, then loads two local chart pages into WebViews.
 * When each page finishes loading, its WebViewClient queries the session's sensor or audio
 * samples, builds a labels/datasets JSON object and calls the page's respChart function with it.
 * The helper is opened in onCreate and stays open until onDestroy, because those page callbacks
 * query it after onCreate has returned. The fields TrackerId and EndTime are filled by the row
 * loop and read later by the touch handlers and chart callbacks.
 */
package com.zalvoza.SleepAnalyzer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoza.SleepAnalyzer.DataBase.MyDatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_Details_Graph extends Activity {
	WebView wvAlarmChart,wvNoiceChart;
	LinearLayout NoiceChart, AlarmSensor;

	TextView tvSnoozed, tvAwake, tvLight, tvDeep;
	TextView tvSnoringTitle, tvSleepTitle;
	TextView tvDate, tvBadTime, tvDuration, tvEfficiency, tvEfficHeader,
			tvRiseTime, tvAlarmRing, tvAlarmSet;

	private MyDatabaseHelper myDBHelper;

	/**
	 * TrackerId holds column 0 of the loaded row and is what the touch handlers pass on, while
	 * tracker_id is the raw extra used for every query. EndTime is the session end in epoch
	 * milliseconds and is reused as the label of the last chart point.
	 */
	String TrackerId, tracker_id, EndTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_details_graph);
		
		Intent i = getIntent();
		tracker_id = i.getExtras().getString("TrackerId");
		NoiceChart = (LinearLayout) findViewById(R.id.ll_NoiceChart);
		AlarmSensor = (LinearLayout) findViewById(R.id.ll_AlarmSensor);

		tvDate = (TextView) findViewById(R.id.tv_date);
		tvBadTime = (TextView) findViewById(R.id.tv_badTime);
		tvDuration = (TextView) findViewById(R.id.tv_duration);
		tvEfficHeader = (TextView) findViewById(R.id.tv_headerEfficPerc);

		tvSnoringTitle = (TextView) findViewById(R.id.tvSnoringTitle);
		tvSleepTitle = (TextView) findViewById(R.id.tv_sleepTitle);
		tvRiseTime = (TextView) findViewById(R.id.tv_RiseTime);
		tvAlarmRing = (TextView) findViewById(R.id.tv_alarmRing);
		tvAlarmSet = (TextView) findViewById(R.id.tv_alarmSet);
		tvSnoozed = (TextView) findViewById(R.id.tv_alarmSnoozed);
		tvAwake = (TextView) findViewById(R.id.tv_awakePerc);
		tvLight = (TextView) findViewById(R.id.tv_lightPerc);
		tvDeep = (TextView) findViewById(R.id.tv_deepPerc);
		tvEfficiency = (TextView) findViewById(R.id.tv_efficPerc);
		wvAlarmChart = (WebView) findViewById(R.id.webViewChart);
		wvNoiceChart = (WebView) findViewById(R.id.webNoiceChart);
		// JavaScript must be enabled because each chart is drawn by a javascript: URL run in
		// onPageFinished.
		wvNoiceChart.getSettings().setJavaScriptEnabled(true);
		wvNoiceChart.setBackgroundColor(Color.TRANSPARENT);
		wvNoiceChart.loadUrl("file:///android_asset/indexNoice.html");
		wvAlarmChart.getSettings().setJavaScriptEnabled(true);
		wvAlarmChart.setBackgroundColor(Color.TRANSPARENT);
		wvAlarmChart.loadUrl("file:///android_asset/indexTest.html");

		// Returning true consumes every touch, so the WebView itself receives none of them. Only a
		// finger lift opens the sleep details for this session.
		wvAlarmChart.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
	        	
	        	if (action == MotionEvent.ACTION_UP) {
	        		Intent i=new Intent(getApplicationContext(), Sleep_details.class);
					// Uses the field filled from column 0 of the database row, which stays null if
					// no row matched tracker_id.
					i.putExtra("TrackerId", Day_Details_Graph.this.TrackerId);
	        		startActivity(i);
	            } 
	        	
	            return true;
	        }
	    });
		
		// Same pattern as the sensor chart, but a finger lift opens the noise details instead.
		wvNoiceChart.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
	        	
	        	if (action == MotionEvent.ACTION_UP) {
	        		Intent i=new Intent(getApplicationContext(), Noice_details.class);
					i.putExtra("TrackerId", Day_Details_Graph.this.TrackerId);
	        		startActivity(i);
	            } 
	        	
	            return true;
	        }
	    });
		
		// Must be open before the row query below and must stay open for the onPageFinished
		// callbacks, which run after onCreate; it is closed in onDestroy.
		myDBHelper = new MyDatabaseHelper(this);
		myDBHelper.open();

		Cursor getdataFromId = myDBHelper.getRecordFromTrackerId(tracker_id);
		String StartTime;
		getdataFromId.moveToFirst();
		// Each matching row overwrites the same views, so with several rows the last one stays on
		// screen. With no row, the views keep their layout text and TrackerId and EndTime stay
		// null.
		while (!getdataFromId.isAfterLast()) {
			TrackerId = getdataFromId.getString(0);
			StartTime = getdataFromId.getString(1);
			EndTime = getdataFromId.getString(2);
			String Duration = getdataFromId.getString(3);
			String rate = getdataFromId.getString(4);
			String note = getdataFromId.getString(5);
			String snooze = getdataFromId.getString(6);
			String sensor = getdataFromId.getString(7);
			String audio = getdataFromId.getString(8);
			String awake = getdataFromId.getString(9);
			String light = getdataFromId.getString(10);
			String deep = getdataFromId.getString(11);
			String efficency = getdataFromId.getString(12);

			// Columns 1, 2 and 5 hold epoch milliseconds. Column 1 gives both the date and the
			// bedtime, column 2 the rise time and column 5 the value shown in tvAlarmSet.
			SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
			Date netDate = (new Date(Long.valueOf(StartTime)));

			SimpleDateFormat sdfStartTime = new SimpleDateFormat("hh:mm a");
			Date netStartTime = (new Date(Long.valueOf(StartTime)));

			SimpleDateFormat sdfEndTime = new SimpleDateFormat("hh:mm a");
			Date netEndTime = (new Date(Long.valueOf(EndTime)));
			SimpleDateFormat sdfActualEndTime = new SimpleDateFormat(
					"hh:mm a");
			Date ActualnetEndTime = (new Date(Long.valueOf(note)));

			String AlarmRing;
			// The literal "--:-- --" in column 4 means there is no ring time, and the same
			// placeholder is shown. Otherwise column 4 holds the ring time, already formatted.
			if (rate.equals("--:-- --")) {
				AlarmRing = "--:-- --";
			} else {
				AlarmRing = rate;
			}

			// Splits the millisecond duration into whole days, hours and minutes by integer
			// division; days are only subtracted, never shown. For 27,000,000 ms: days 0, hours
			// 27,000,000 / 3,600,000 = 7, minutes 1,800,000 / 60,000 = 30, giving "7:30".
			int days = (int) (Long.valueOf(Duration) / (1000 * 60 * 60 * 24));
			int hours = (int) ((Long.valueOf(Duration) - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
			int min = (int) (Long.valueOf(Duration)
					- (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
			String DurationInString = String.valueOf(hours) + ":"
					+ String.valueOf(min);

			// The sensor and audio flags are stored as text, and only the exact string "true"
			// reveals a chart section. Nothing here hides a section again.
			if (sensor.equals("true")) {
				tvSleepTitle.setVisibility(View.VISIBLE);
				AlarmSensor.setVisibility(View.VISIBLE);
			}
			if (audio.equals("true")) {
				tvSnoringTitle.setVisibility(View.VISIBLE);
				NoiceChart.setVisibility(View.VISIBLE);
			}

			tvDate.setText("Details : " + sdfDate.format(netDate));
			tvBadTime.setText(sdfStartTime.format(netStartTime));
			tvDuration.setText(DurationInString);
			// "%.01f" keeps one decimal, so 85.47 becomes "85.5%". A non-numeric column value
			// makes Float.valueOf throw.
			tvEfficHeader.setText(String.format("%.01f", Float.valueOf(efficency)) + "%");

			// Rise time comes from column 2 (EndTime) and the alarm set time from column 5, each
			// formatted as "hh:mm a".
			tvRiseTime.setText(sdfActualEndTime.format(netEndTime));
			tvAlarmRing.setText(AlarmRing);
			tvAlarmSet.setText(sdfEndTime.format(ActualnetEndTime));
			tvSnoozed.setText(snooze);
			tvAwake.setText(String.format("%.01f", Float.valueOf(awake)) + "%");
			tvLight.setText(String.format("%.01f", Float.valueOf(light)) + "%");
			tvDeep.setText(String.format("%.01f", Float.valueOf(deep)) + "%");
			tvEfficiency.setText(String.format("%.01f", Float.valueOf(efficency)) + "%");
			getdataFromId.moveToNext();
		}
		getdataFromId.close();
		
		// Attached after loadUrl; the page load completes asynchronously on the UI thread, so this
		// callback runs after the row loop has set EndTime.
		wvNoiceChart.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Cursor getAlarmNoicedataFromId = myDBHelper
						.getRecordFromAlarmAudio(tracker_id);
				String TimeFrom, value;
				JSONObject chartJson = new JSONObject();
				JSONArray labelArray = new JSONArray();
				JSONArray dataArray = new JSONArray();
				getAlarmNoicedataFromId.moveToFirst();
				int count = 0;
				long nextLabelTime = 0;
				// Each sample gets exactly one label, so labels and data stay the same length. The
				// first sample is labeled with its time and starts a one-hour window. A later
				// sample past that window is labeled and starts a new window. The last sample, if
				// it is not labeled that way, shows the session EndTime, and every other label is
				// empty. Samples at 23:00, 23:30, 00:05 and 00:40 give "11:00", "", "12:05" and
				// the end time, since "hh:mm" is 12-hour with no AM/PM.
				for (int i = 0; i < getAlarmNoicedataFromId.getCount(); i++) {
					TimeFrom = getAlarmNoicedataFromId.getString(2);
					value = getAlarmNoicedataFromId.getString(3);
					// count only marks that the first sample has been handled and never rises
					// above 1.
					if (count == 0) {
						nextLabelTime = Long.valueOf(TimeFrom) + (1000 * 60 * 60);
						SimpleDateFormat sdfStartTime = new SimpleDateFormat(
								"hh:mm");
						Date netStartTime = (new Date(Long
								.valueOf(TimeFrom)));
						labelArray.put(sdfStartTime.format(netStartTime));
						count++;
					} else if (Long.valueOf(TimeFrom) > nextLabelTime) {
						nextLabelTime = Long.valueOf(TimeFrom) + (1000 * 60 * 60);
						SimpleDateFormat sdfStartTime = new SimpleDateFormat(
								"hh:mm");
						Date netStartTime = (new Date(Long
								.valueOf(TimeFrom)));
						labelArray.put(sdfStartTime.format(netStartTime));
					} else if (getAlarmNoicedataFromId.getCount() == i + 1) {
						SimpleDateFormat sdfStartTime = new SimpleDateFormat(
								"hh:mm");
						Date netStartTime = (new Date(Long
								.valueOf(EndTime)));
						labelArray.put(sdfStartTime.format(netStartTime));
					} else {
						labelArray.put("");
					}
					// Values are added as the column strings, without numeric conversion.
					dataArray.put(value);
					getAlarmNoicedataFromId.moveToNext();
				}
				getAlarmNoicedataFromId.close();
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
					// The JSON is inlined into a javascript: URL that runs inside the loaded page
					// and calls its respChart on $('#canvas') as a line chart. An empty cursor
					// still sends empty label and data arrays.
					wvNoiceChart
							.loadUrl("javascript:var myLine = respChart($('#canvas'),"
									+ Json + ",null,'line');");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Same steps as the noise chart, reading sensor samples through getRecordFromAlarmSensor.
		wvAlarmChart.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Cursor getAlarmSensordataFromId = myDBHelper
						.getRecordFromAlarmSensor(tracker_id);
				String TimeFrom, value;
				JSONObject chartJson = new JSONObject();
				JSONArray labelArray = new JSONArray();
				JSONArray dataArray = new JSONArray();
				getAlarmSensordataFromId.moveToFirst();
				int count = 0;
				long nextLabelTime = 0;
				for (int i = 0; i < getAlarmSensordataFromId.getCount(); i++) {
					TimeFrom = getAlarmSensordataFromId.getString(2);
					value = getAlarmSensordataFromId.getString(3);
					if (count == 0) {
						nextLabelTime = Long.valueOf(TimeFrom) + (1000 * 60 * 60);
						SimpleDateFormat sdfStartTime = new SimpleDateFormat(
								"hh:mm");
						Date netStartTime = (new Date(Long
								.valueOf(TimeFrom)));
						labelArray.put(sdfStartTime.format(netStartTime));
						count++;
					} else if (Long.valueOf(TimeFrom) > nextLabelTime) {
						nextLabelTime = Long.valueOf(TimeFrom) + (1000 * 60 * 60);
						SimpleDateFormat sdfStartTime = new SimpleDateFormat(
								"hh:mm");
						Date netStartTime = (new Date(Long
								.valueOf(TimeFrom)));
						labelArray.put(sdfStartTime.format(netStartTime));
					} else if (getAlarmSensordataFromId.getCount() == i + 1) {
						SimpleDateFormat sdfStartTime = new SimpleDateFormat(
								"hh:mm");
						Date netStartTime = (new Date(Long
								.valueOf(EndTime)));
						labelArray.put(sdfStartTime.format(netStartTime));
					} else {
						labelArray.put("");
					}
					dataArray.put(value);
					getAlarmSensordataFromId.moveToNext();
				}
				getAlarmSensordataFromId.close();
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
					wvAlarmChart
							.loadUrl("javascript:var myLine = respChart($('#canvas'),"
									+ Json + ",null,'line');");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed here rather than in onStop, because the WebView callbacks may query the helper at
		// any time while the activity exists.
		myDBHelper.close();
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  // Pairs with activityStart in onStart so Google Analytics records the period this screen is
	  // visible.
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

}
