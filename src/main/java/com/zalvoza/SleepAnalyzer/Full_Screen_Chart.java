/*
 * Shows three full-screen sleep charts (line, pie and bar), each drawn by JavaScript inside its
 * own WebView from a bundled HTML page. Each WebView's page-finished callback reads the tracker
 * rows from the database, keeps at most daysvalue of them, builds the chart data and injects it
 * with a javascript: URL that calls respChart. The buttons show one WebView, hide the other two
 * and reload the shown one. The spinner changes the shared daysvalue and reloads all three, so
 * every chart is rebuilt with the new row limit.
 */
package com.zalvoza.SleepAnalyzer;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.zalvoza.SleepAnalyzer.DataBase.MyDatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// used for fullscreen chart avilable easy visiblity
public class Full_Screen_Chart extends Activity {

	/**
	 * Each button shows its matching WebView and hides the other two, so exactly one chart is
	 * visible after any click.
	 */
	Button btn_BarEfficency, btn_LineChart, btn_PieChart;
	WebView wvChart, wvPieChart, wvBarEffice;
	/**
	 * Opened in onCreate and closed in onDestroy, because every page-finished callback queries it
	 * each time a page loads or reloads.
	 */
	private MyDatabaseHelper myDBHelper;
	Spinner daySelect;
	/**
	 * Maximum number of tracker rows that each chart reads; shared by all three callbacks and
	 * changed only by the spinner.
	 */
	int daysvalue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_chart);

		myDBHelper = new MyDatabaseHelper(Full_Screen_Chart.this);
		myDBHelper.open();
		// Default window used until the spinner reports a selection.
		daysvalue = 10;
		btn_LineChart = (Button) findViewById(R.id.Btn_Line);
		btn_PieChart = (Button) findViewById(R.id.Btn_PieGraph);
		btn_BarEfficency = (Button) findViewById(R.id.Btn_BarEfficency);
		wvChart = (WebView) findViewById(R.id.webFullChart);
		wvPieChart = (WebView) findViewById(R.id.webPieChart);
		wvBarEffice = (WebView) findViewById(R.id.webBarEfficChart);
		daySelect = (Spinner)  findViewById(R.id.spinnerDaySelect);
		
		btn_PieChart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wvChart.setVisibility(View.GONE);
				wvBarEffice.setVisibility(View.GONE);
				wvPieChart.setVisibility(View.VISIBLE);
				// Reloading is what redraws the chart, because the data is injected only when a
				// page finishes loading.
				wvPieChart.reload();

			}
		});

		btn_LineChart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wvPieChart.setVisibility(View.GONE);
				wvBarEffice.setVisibility(View.GONE);
				wvChart.setVisibility(View.VISIBLE);
				wvChart.reload();

			}
		});

		

		btn_BarEfficency.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				wvPieChart.setVisibility(View.GONE);
				wvChart.setVisibility(View.GONE);
				wvBarEffice.setVisibility(View.VISIBLE);
				wvBarEffice.reload();

			}
		});

		daySelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String days=parent.getItemAtPosition(position).toString();

				    // Only these four exact labels change the window; any other text leaves
				    // daysvalue as it was, and the reload below still runs.
				    if(days.equals("10 days"))
				    {
				    	daysvalue=10;
				    	
				    }
				    if(days.equals("20 days"))
				    {
				    	daysvalue=20;
				    	
				    }
				    if(days.equals("30 days"))
				    {
				    	daysvalue=30;
				    	
				    }
				    if(days.equals("60 days"))
				    {
				    	daysvalue=60;
				    	
				    }
				  
				Log.i("days", days);
				// Reloads all three pages so each callback rereads the rows with the new limit,
				// even for the hidden charts.
				RelodeBrowser();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// JavaScript must be on, since the chart data reaches each page only through javascript:
		// URLs run in onPageFinished.
		wvChart.getSettings().setJavaScriptEnabled(true);
		
		wvChart.setBackgroundColor(Color.TRANSPARENT);
		wvChart.loadUrl("file:///android_asset/indexFullScreenChart.html");

		wvPieChart.getSettings().setJavaScriptEnabled(true);
		wvPieChart.setBackgroundColor(Color.TRANSPARENT);
		wvPieChart.loadUrl("file:///android_asset/indexPieChart.html");

		wvBarEffice.getSettings().setJavaScriptEnabled(true);
		wvBarEffice.setBackgroundColor(Color.TRANSPARENT);
		wvBarEffice.loadUrl("file:///android_asset/indexBarEfficencyChart.html");

		// For PieChart
		wvPieChart.setWebViewClient(new WebViewClient() {

			// Runs each time the pie page finishes loading, including after every reload, and
			// averages the awake, light and deep values of the first count rows.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			
				float Awake = 0;
				float Light = 0;
				float Deep = 0;
				float Awakeavgbar = 0;
				float Lightavgbar = 0;
				float Deepavgbar = 0;
				
				int i = 0;
				// Columns 9, 10 and 11 hold the awake, light and deep values as text.
				Cursor getAllRecord = myDBHelper.geAllRecordFromAlarmTracker();
				int count = getAllRecord.getCount();
				// Caps the rows read at the selected window: with 25 rows and 20 days count
				// becomes 20, while with 7 rows it stays 7.
				if(count>=daysvalue)
				{
					count=daysvalue ;
				}
				getAllRecord.moveToFirst();
				for (i = 0; i < count; i++) {

					String AwakeData = getAllRecord.getString(9);
					String LightData = getAllRecord.getString(10);
					String DeepData = getAllRecord.getString(11);

					// A value that fails to parse skips that field and the ones after it in the
					// same row, but the row still counts in the divisor used for the averages.
					try {
						Awake = Awake + Float.valueOf(AwakeData);
						Light = Light + Float.valueOf(LightData);
						Deep = Deep + Float.valueOf(DeepData);
						
					} catch (Exception e) {
					}
					getAllRecord.moveToNext();

				}
				getAllRecord.close();

				 // Averages over count rows: awake totals of 30, 20 and 10 over 3 rows give an
				 // average of 20.0.
				 Awakeavgbar = Awake / count;
				 Lightavgbar = Light / count;
				 Deepavgbar = Deep / count;


				// This is a JavaScript object literal, not strict JSON: the keys are unquoted.
				// "%.01f" keeps one decimal, so 12.34 becomes "12.3", with a point in every locale.
				String PieChart = "[{value: "
						+ String.format(Locale.US, "%.01f", Awakeavgbar)
						+ ",color: \"#F38630\" , lable:\"Awake\",days:"+ String.valueOf(daysvalue)+"}, { value: "
						+ String.format(Locale.US, "%.01f", Lightavgbar)
						+ ", color: \"#E0E4CC\", lable:\"Light\",days:"+ String.valueOf(daysvalue)+" },{value: "
						+ String.format(Locale.US, "%.01f", Deepavgbar)
						+ ", color: \"#69D2E7\" , lable:\"Deep\",days:"+ String.valueOf(daysvalue)+"}]";
				// Runs respChart in the loaded page on the #canvas selection with the three slices
				// and the 'pie' type.
				wvPieChart
						.loadUrl("javascript:var myLine = respChart($('#canvas'),"
								+ PieChart + ",null,'pie');");
			}
		});

		// For BarEfficency chart

		wvBarEffice.setWebViewClient(new WebViewClient() {

			// Runs each time the bar page finishes loading and plots one efficiency value per row,
			// labelled with its start date.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				JSONObject chartJson = new JSONObject();
				JSONArray labelArray = new JSONArray();
				JSONArray dataArray = new JSONArray();

				int i = 0;
				Cursor getAllRecord = myDBHelper.geAllRecordFromAlarmTracker();
				int count = getAllRecord.getCount();
				if(count>=daysvalue)
				{
					count=daysvalue ;
				}
				
				getAllRecord.moveToFirst();
				for (i = 0; i < count; i++) {

					// Column 1 holds the start time as epoch milliseconds, and column 12 holds the
					// efficiency as text.
					String StartTimeData = getAllRecord.getString(1);
					
					String Efficency = getAllRecord.getString(12);

					try {

						// Formats as day and month in the device's default time zone: 86,400,000
						// ms gives "02/01" in UTC.
						SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM");

						Date netDate = (new Date(Long.valueOf(StartTimeData)));

						labelArray.put(sdfDate.format(netDate));
						// The efficiency is stored as a string, so the JSON data array holds
						// quoted values such as "85".
						dataArray.put(Efficency);
						
					} catch (Exception e) {
					}
					// Advances even after a parse failure; that row then has no label or value, so
					// labels and data stay the same length.
					getAllRecord.moveToNext();

				}
				getAllRecord.close();

				// datasets Json array
				JSONObject dataset = new JSONObject();
				JSONArray datasetArray = new JSONArray();
				try {
					dataset.put("fillColor", "rgba(151,187,205,0.5)");
					dataset.put("strokeColor", "rgba(151,187,205,1)");
					dataset.put("pointColor", "rgba(151,187,205,1)");
					dataset.put("pointStrokeColor", "#fff");
					dataset.put("data", dataArray);
					datasetArray.put(dataset);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// final json object
				try {
					// The result has the form {labels:[...], datasets:[{fillColor, strokeColor,
					// pointColor, pointStrokeColor, data:[...]}]}, which is the shape passed to
					// respChart.
					chartJson.put("labels", labelArray);
					chartJson.put("datasets", datasetArray);
					String Json = chartJson.toString();
					Log.i("Json", chartJson.toString());
					wvBarEffice
							.loadUrl("javascript:var myLine = respChart($('#canvas'),"
									+ Json + ",null,'bar');");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// For Line chart
		
		

		wvChart.setWebViewClient(new WebViewClient() {

			// Runs each time the line page finishes loading and plots each row's sleep duration in
			// hours.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				JSONObject chartJson = new JSONObject();
				JSONArray labelArray = new JSONArray();
				JSONArray dataArray = new JSONArray();

				int i = 0;
				Cursor getAllRecord = myDBHelper.geAllRecordFromAlarmTracker();
				int count = getAllRecord.getCount();
				if(count>=daysvalue)
				{
					count=daysvalue ;
				}
				float diffHours=0.0f;
				getAllRecord.moveToFirst();
				for (i = 0; i < count; i++) {

					String StartTimeData = getAllRecord.getString(1);
					String EndTimeData = getAllRecord.getString(2);
					// Column 3 holds the duration in milliseconds; column 2 (end time) is read
					// here but does not affect the chart.
					String duration = getAllRecord.getString(3);

					try {

						SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM");

						Date netDate = (new Date(Long.valueOf(StartTimeData)));

						
						// The integer division first truncates to whole minutes and then converts
						// to hours: 5,459,999 ms becomes 90 minutes, which gives 1.5 hours.
						diffHours = Long.valueOf(duration) / (60 * 1000) / 60.0f;

						labelArray.put(sdfDate.format(netDate));
						try {
							// JSONArray rejects NaN or infinite numbers with a JSONException,
							// which is only logged here, so that point is dropped while its label
							// has already been added.
							dataArray.put(diffHours);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						

					} catch (Exception e) {
					}
					getAllRecord.moveToNext();

				}
				getAllRecord.close();

				// datasets Json array
				JSONObject dataset = new JSONObject();
				JSONArray datasetArray = new JSONArray();
				try {
					dataset.put("fillColor", "rgba(151,187,205,0.5)");
					dataset.put("strokeColor", "rgba(151,187,205,1)");
					dataset.put("pointColor", "rgba(151,187,205,1)");
					dataset.put("pointStrokeColor", "#fff");
					dataset.put("data", dataArray);
					datasetArray.put(dataset);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// final json object
				try {
					chartJson.put("labels", labelArray);
					chartJson.put("datasets", datasetArray);
					String Json = chartJson.toString();
					wvChart.loadUrl("javascript:var myLine = respChart($('#canvas'),"
							+ Json + ",null,'line');");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Reloading fires onPageFinished again for each WebView, and that callback rereads the
	 * database with the current daysvalue.
	 */
	public void RelodeBrowser() {
		wvChart.reload();
		wvBarEffice.reload();
		wvPieChart.reload();

	}
	// Start of Google Analytics methods
		@Override
		public void onStop() {
			super.onStop();
			// Reports the end of this screen's visit to Google Analytics, paired with
			// activityStart in onStart.
			EasyTracker.getInstance(this).activityStop(this);
		} // onStop

		@Override
		public void onStart() {
			super.onStart();
			EasyTracker.getInstance(this).activityStart(this);
		} // onStart
		// End of Google Analytics methods
	@Override
	protected void onDestroy() {
		 
		super.onDestroy();
		// The helper stays open until here, because page callbacks can still query it while the
		// activity is alive.
		myDBHelper.close();
	}

}
