/*
 * Lists the moments during one tracked sleep when the recorded sound level was medium or high. It
 * reads the tracker id from the starting intent, queries that tracker's audio rows and appends
 * each qualifying time and status to two side-by-side text columns.
 */
package com.zalvoza.SleepAnalyzer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zalvoza.SleepAnalyzer.DataBase.MyDatabaseHelper;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class Noice_details extends Activity {
	TextView tvTime, tvStatus;
	private MyDatabaseHelper myDBHelper;
	String TrackerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sleep_details);

		tvTime = (TextView) findViewById(R.id.tvTime);
		tvStatus = (TextView) findViewById(R.id.tvStatus);

		// The headers end with two newlines so the entries appended below begin on the same line
		// in both columns.
		tvTime.setText("Time\n\n");
		tvStatus.setText("Snoring Status\n\n");

		myDBHelper = new MyDatabaseHelper(Noice_details.this);
		myDBHelper.open();
		Intent intent = getIntent();
		// The caller must put a "TrackerId" extra in the intent, since getExtras() is dereferenced
		// directly.
		TrackerId = intent.getExtras().getString("TrackerId");

		Cursor getAlarmNoicedataFromId = myDBHelper
				.getRecordFromAlarmAudio(TrackerId);
		getAlarmNoicedataFromId.moveToFirst();
		for (int i = 0; i < getAlarmNoicedataFromId.getCount(); i++) {
			String Status;
			// Column 2 holds the sample time as epoch milliseconds, and column 3 holds the sound
			// level as text.
			long StartTime = Long.valueOf(getAlarmNoicedataFromId.getString(2));
			String value = getAlarmNoicedataFromId.getString(3);

			// Levels below 2 are not listed; exactly 2.0 is shown as Medium and anything higher as
			// High, so 1.9 is skipped and 2.5 is High.
			if (Float.valueOf(value) >= 2) {
				// Uses a 12-hour clock with a marker, so 14:05 shows as "02:05 PM" in an English
				// locale.
				SimpleDateFormat sdfStartTime = new SimpleDateFormat(
						"hh:mm a");
				Date netStartTime = new Date(StartTime);
				if (Float.valueOf(value) == 2.0) {
					Status = "Medium";
				} else {
					Status = "High";
				}
				// Both views get one line per listed sample, so each time stays level with its
				// status.
				tvTime.append(sdfStartTime.format(netStartTime) + "\n");
				tvStatus.append(Status + "\n");
			}
			getAlarmNoicedataFromId.moveToNext();
		}
		getAlarmNoicedataFromId.close();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		myDBHelper.close();
	}

}
