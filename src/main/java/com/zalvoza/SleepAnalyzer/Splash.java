/*
 * Shows a splash screen for about 1.5 seconds, then opens either the walkthrough or the main
 * screen, depending on the "ShowToturial" preference. Meanwhile a background thread fetches ad
 * settings over HTTP and stores the ad network name in shared preferences, where NoiseAlert reads
 * it to choose a banner.
 */
package com.zalvoza.SleepAnalyzer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.zalvoza.SleepAnalyzer.AddNetworks.ConstantCodes;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Splash extends Activity {
	private long ms = 0;
	/**
	 * Milliseconds shown. The loop adds 100 per 100 ms sleep, so it runs about 15 times.
	 */
	private long splashTime = 1500;
	private boolean splashActive = true;
	/**
	 * While true, the elapsed count stops growing, but the loop keeps sleeping.
	 */
	private boolean paused = false;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	AlarmManager am;
	PendingIntent pendingIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);
		sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		loadAddvertiseData();
		Thread mythread = new Thread() {
			public void run() {
				try {
					while (splashActive && ms < splashTime) {
						if (!paused)
							ms = ms + 100;

						sleep(100);
					}
					// Defaults to true, so the walkthrough opens until the preference is set to
					// false elsewhere.
					if (sharedPreferences.getBoolean("ShowToturial", true)) {
						startActivity(new Intent(Splash.this,
								WalkThroughActivity.class));
						finish();
					} else {
						startActivity(new Intent(Splash.this,
								Sleep_Analyzer_MainActivity.class));
						finish();
					}
				} catch (Exception ignore) {
				}
			}
		};
		mythread.start();

	}

	private void loadAddvertiseData() {
		Thread background = new Thread(new Runnable() {

			private final HttpClient Client = new DefaultHttpClient();
			private String URL = "http://ads.example/adv_net/WS/advnet/?p="
					+ getApplicationContext().getPackageName();
			// Built while the Runnable is constructed on the calling thread in onCreate, so
			// messages are handled on the main thread.
			private final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					String aResponse = msg.getData().getString("message");
					if ((null != aResponse)) {
						try {
							JSONObject jsonObj = new JSONObject(aResponse);
							Log.d("JSON OBJ", jsonObj.toString());
							// setting object
							JSONObject jSetting = jsonObj
									.getJSONObject("settings");
							// The name is stored only when settings.success is "1". It comes from
							// the first element of data. Any parse error leaves the previous value
							// in place.
							if (jSetting.getString("success").equals("1")) {
								String addName = jsonObj
										.getJSONArray("data")
										.getJSONObject(0)
										.getString("aa_name");
								// PrefrenceCode
								SharedPreferences sharedpreferences = getSharedPreferences(
										ConstantCodes.APPLICATION_SHAREDPREFRENCE,
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedpreferences.edit();
								editor.putString(
										ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY,
										addName);
								editor.commit();
							}
						} catch (Exception ex) {

						}

					}

				}

			};

			public void run() {
				try {
					HttpGet httpget = new HttpGet(URL);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					final String SetServerString = Client.execute(httpget,
							responseHandler);
					// Network or HTTP failures, including non-2xx responses from
					// BasicResponseHandler, are only logged and nothing is stored.
					threadMsg(SetServerString);

				} catch (Throwable t) {
					Log.i("Animation", "Thread  exception " + t);
				}
			}

			private void threadMsg(String msg) {
				// Empty responses are dropped before reaching the handler.
				if (!msg.equals(null) && !msg.equals("")) {
					Message msgObj = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("message", msg);
					msgObj.setData(b);
					handler.sendMessage(msgObj);
				}
			}

		});
		background.start();

	}
}
