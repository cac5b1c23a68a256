/*
 * Shows the main layout and starts the screen that matches the id of the tapped button.
 */
package com.zalvoza.SleepAnalyzer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Main screen, opened by Splash and the walkthrough: one button for each part of the app.
 */
public class Sleep_Analyzer_MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	// Called by the layout's buttons through android:onClick.
	public void openScreen(View v) {
		Class<?> screen;
		switch (v.getId()) {
		case R.id.bt_alarm:
			screen = Alarm_Activity.class;
			break;
		case R.id.bt_history:
			screen = Date_List_Details.class;
			break;
		case R.id.bt_chart:
			screen = FullChart.class;
			break;
		case R.id.bt_health:
			screen = Health_Activity.class;
			break;
		// Any id not listed, such as bt_settings, opens the settings screen, so a new button needs
		// its own case to go anywhere else.
		default:
			screen = Settings_Activity.class;
		}
		startActivity(new Intent(this, screen));
	}
}
