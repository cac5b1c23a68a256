/*
 * Lists the light and awake windows of one tracked sleep session. Each stored sensor row for the
 * tracker id passed in the intent becomes a time line and a status line in two parallel text
 * views. Deep windows are left out.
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

public class Sleep_details extends Activity {
	private MyDatabaseHelper myDBHelper;
	TextView tvTime, tvStatus;
	String TrackerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sleep_details);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvTime.setText("Time\n\n");
		tvStatus.setText("Sleep Status\n\n");
		myDBHelper = new MyDatabaseHelper(this);
		myDBHelper.open();
		Intent it = getIntent();
		// The caller must pass TrackerId; getExtras() is not null-checked.
		TrackerId = it.getExtras().getString("TrackerId");
		Cursor getAlarmSensordataFromId = myDBHelper
				.getRecordFromAlarmSensor(TrackerId);
		getAlarmSensordataFromId.moveToFirst();
		for (int i = 0; i < getAlarmSensordataFromId.getCount(); i++) {
			// Column 2 holds the epoch-millisecond timestamp and column 3 the sensor level written
			// by NoiseAlert.
			long StartTime = Long.valueOf(getAlarmSensordataFromId.getString(2));
			String value = getAlarmSensordataFromId.getString(3);
			// Levels below 2 (deep) are skipped. Exactly 2 shows "Light", and anything higher
			// shows "Awake".
			if (Float.valueOf(value) >= 2) {
				SimpleDateFormat sdfStartTime = new SimpleDateFormat("hh:mm a");
				java.util.Date netStartTime = new Date(StartTime);
				String Status;
				if (Float.valueOf(value) == 2) {
					Status = "Light";

				} else {

					Status = "Awake";
				}
				tvTime.append(sdfStartTime.format(netStartTime) + "\n");
				tvStatus.append(Status + "\n");
			}
			// Advancing sits outside the if, so skipped rows still move the cursor.
			getAlarmSensordataFromId.moveToNext();
		}
		getAlarmSensordataFromId.close();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myDBHelper.close();
	}
}
