/*
 * Sets and starts a wake-up alarm. A circular seek bar of 144 five-minute steps picks a time on a
 * 12-hour dial; every change saves the hour (1 to 12) and minute to the "myPrefs" file and shows
 * them. The start button, when at least one analysis box is checked, turns that saved time into
 * the next matching moment on a 24-hour clock, records the session in the database, schedules
 * AlarmReceiverActivity through AlarmManager and opens NoiseAlert with the start, end and
 * duration. A result code of 100 coming back cancels the scheduled alarm.
 */
package com.zalvoza.SleepAnalyzer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvoza.SleepAnalyzer.AddNetworks.AdMobNetworkService;
import com.zalvoza.SleepAnalyzer.AddNetworks.ConstantCodes;
import com.zalvoza.SleepAnalyzer.AddNetworks.RaveMobNetworkService;
import com.zalvoza.SleepAnalyzer.CircularSeekBar.OnCircularSeekBarChangeListener;
import com.zalvoza.SleepAnalyzer.DataBase.MyDatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

public class Alarm_Activity extends Activity {
	ClockView cv;
	TextView tvClockTime, tvClockTimeShow;
	CheckBox cbSleepAnalysis, cbRecordSound;
	RelativeLayout rl_clock;

	PendingIntent pendingIntent;
	public AlarmManager am;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	Calendar cal;
	private MyDatabaseHelper myDBHelper;
	Button btAlarmStart;
	long StartTime;
	/**
	 * Only the service of the network picked by setAddvertiseBanner is created; the other stays
	 * null.
	 */
	private AdMobNetworkService admobService = null;
	private RaveMobNetworkService raveMobService = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm);
		AppRater.app_launched(this);
		sharedPreferences = getSharedPreferences("myPrefs",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		LinearLayout bannerAddlayout = (LinearLayout) findViewById(R.id.adLayout);
		setAddvertiseBanner(bannerAddlayout);

		tvClockTime = (TextView) findViewById(R.id.tv_clockTime);
		cbSleepAnalysis = (CheckBox) findViewById(R.id.checkBox_SleepAnalysis);
		cbRecordSound = (CheckBox) findViewById(R.id.checkBox_RecordSound);
		tvClockTimeShow = (TextView) findViewById(R.id.tvClockTimeShow);

		rl_clock = (RelativeLayout) findViewById(R.id.rl_clock);
		myDBHelper = new MyDatabaseHelper(this);
		// The database opened here stays open until onDestroy closes it.
		myDBHelper.open();

		btAlarmStart = (Button) findViewById(R.id.bt_AlarmStart);

		String HoursOfAlarmShowPref = sharedPreferences.getString(
				"HoursOfAlarmShow", "7");
		String MinutesOfAlarmShowPref = sharedPreferences.getString(
				"MinutesOfAlarmShow", "30");

		// The stored values are unpadded, so a single digit gets a leading zero: the defaults 7
		// and 30 show as 07:30.
		if (Integer.valueOf(HoursOfAlarmShowPref) < 10)
			HoursOfAlarmShowPref = "0" + HoursOfAlarmShowPref;
		if (Integer.valueOf(MinutesOfAlarmShowPref) < 10)
			MinutesOfAlarmShowPref = "0" + MinutesOfAlarmShowPref;

		tvClockTime.setText(HoursOfAlarmShowPref + ":"
				+ MinutesOfAlarmShowPref);

		btAlarmStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the values AlarmReceiverActivity writes into "myPrefs"; the "--:-- --"
				// placeholder stays if the alarm never rings.
				editor.putString("SnoozeCount", String.valueOf(0));
				editor.commit();

				editor.putString("AlarmRingTime",
						"--:-- --");
				editor.commit();

				if (cbSleepAnalysis.isChecked() || cbRecordSound.isChecked()) {
					// The checkbox states go to the database as the strings "true" and "false".
					String sensorTrueFalse = "false";
					String noiceTrueFalse = "false";
					if (cbSleepAnalysis.isChecked())
						sensorTrueFalse = "true";
					if (cbRecordSound.isChecked())
						noiceTrueFalse = "true";

					String HoursOfAlarmShowPref = sharedPreferences.getString(
							"HoursOfAlarmShow", "7");
					String MinutesOfAlarmShowPref = sharedPreferences
							.getString("MinutesOfAlarmShow", "30");

					int HoursOfAlarm = Integer.valueOf(HoursOfAlarmShowPref);
					int MinutesOfAlarm = Integer.valueOf(MinutesOfAlarmShowPref);

					cal = Calendar.getInstance();
					int HoursOfCurrentTime = cal.get(Calendar.HOUR_OF_DAY);
					int MinutesOfCurrentTime = cal.get(Calendar.MINUTE);
					String AmPmOfCurrentTime = DateUtils.getAMPMString(cal
							.get(Calendar.AM_PM));

					// The stored hour is 1 to 12 with no AM/PM, so it is placed relative to now;
					// only the texts AM/am and PM/pm from getAMPMString are matched. In the
					// afternoon it becomes a PM hour, and drops back to the morning hour if that
					// has passed: at 20:00 a saved 7:30 becomes 19:30, which has passed, so it
					// returns to 7.
					if (AmPmOfCurrentTime.equals("PM")
							|| AmPmOfCurrentTime.equals("pm")) {
						HoursOfAlarm = HoursOfAlarm + 12;
						if (HoursOfAlarm <= HoursOfCurrentTime
								&& (HoursOfAlarm != HoursOfCurrentTime || MinutesOfAlarm <= MinutesOfCurrentTime)) {
							HoursOfAlarm = HoursOfAlarm - 12;
						}
					}

					// In the morning a time already passed moves to the evening: at 09:00 a saved
					// 7:30 becomes 19:30, while a saved 10:15 stays.
					if (AmPmOfCurrentTime.equals("AM")
							|| AmPmOfCurrentTime.equals("am")) {
						if (HoursOfAlarm <= HoursOfCurrentTime
								&& (HoursOfAlarm != HoursOfCurrentTime || MinutesOfAlarm <= MinutesOfCurrentTime)) {
							HoursOfAlarm = HoursOfAlarm + 12;
						}

					}

					Calendar calNow = Calendar.getInstance();
					cal = (Calendar) calNow.clone();
					cal.set(Calendar.HOUR_OF_DAY, HoursOfAlarm);
					cal.set(Calendar.MINUTE, MinutesOfAlarm);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					// Continuing the 20:00 example, 07:30 today has passed, so the alarm lands on
					// 07:30 tomorrow.
					if (cal.compareTo(calNow) <= 0) {
						// Today Set time passed, count to tomorrow
						cal.add(Calendar.DATE, 1);
					}
					long actualTime = cal.getTimeInMillis();

					StartTime = System.currentTimeMillis();
					myDBHelper.insertTableAlarmTracker(
							String.valueOf(StartTime), sensorTrueFalse,
							noiceTrueFalse);
					// startAlarm() schedules the time held in the cal field, so it must run after
					// cal is set above.
					startAlarm();

					// Milliseconds until the alarm: starting at 22:00 for a 06:30 alarm gives 8.5
					// hours, 30600000 ms.
					long alarmDuration = (actualTime) - StartTime;
					Intent i = new Intent(getApplicationContext(),
							NoiseAlert.class);
					i.putExtra("AlarmStartTime", String.valueOf(StartTime));
					i.putExtra("AlarmActualEndTime", String.valueOf(actualTime));
					i.putExtra("AlarmDuration", String.valueOf(alarmDuration));
					// onActivityResult checks the result code, not this request code.
					startActivityForResult(i, 100);

				} else {

					Toast.makeText(
							getApplicationContext(),
							"Select at least one from Sleep Analysis and Snoring Analysis.",
							Toast.LENGTH_LONG).show();

				}

			}
		});

		final CircularSeekBar seekbar = (CircularSeekBar) findViewById(R.id.circularSeekBar1);
		// 144 steps of five minutes cover 720 minutes, the 12 hours of the dial; the bar starts
		// full, which maps to 12:00.
		seekbar.setProgress(144);
		seekbar.setMax(144);
		seekbar.setBackgroundResource(R.drawable.clock);
		seekbar.setOnSeekBarChangeListener(new OnCircularSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(CircularSeekBar seekBar) {
				// The large time readout only shows while the thumb is being dragged.
				tvClockTimeShow.setVisibility(View.GONE);
			}

			@Override
			public void onStartTrackingTouch(CircularSeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(CircularSeekBar circularSeekBar,
					int progress, boolean fromUser) {
				cal = Calendar.getInstance();

				int HoursOfCurrentTime = cal.get(Calendar.HOUR_OF_DAY);
				int MinutesOfCurrentTime = cal.get(Calendar.MINUTE);
				String AmPmOfCurrentTime = DateUtils.getAMPMString(cal
						.get(Calendar.AM_PM));

				// The hour count starts at 0 in the morning and at 12 in the afternoon.
				int HoursOfAlarm = 0;
				if (AmPmOfCurrentTime.equals("pm")
						|| AmPmOfCurrentTime.equals("PM")) {
					HoursOfAlarm = 12;
				}
				// Each seek bar step is five minutes
				int MinutesOfAlarmTime = circularSeekBar.getProgress() * 5;
				// Splits the minutes into hours: in the afternoon progress 90 gives 450 minutes,
				// so seven passes leave hour 19 and minute 30.
				for (; MinutesOfAlarmTime >= 60; HoursOfAlarm = HoursOfAlarm + 1)
					MinutesOfAlarmTime = MinutesOfAlarmTime - 60;

				boolean InvertAMPM = false;

				// A full dial in the afternoon counts up to hour 24, which is folded back to 12.
				if (HoursOfAlarm == 24) {
					HoursOfAlarm = 12;
					InvertAMPM = true;
				}

				int CurrentTimeConvertedInMinutes = (HoursOfCurrentTime * 60)
						+ MinutesOfCurrentTime;
				int AlarmTimeConvertedInMinutes = (HoursOfAlarm * 60)
						+ MinutesOfAlarmTime;

				if (CurrentTimeConvertedInMinutes > AlarmTimeConvertedInMinutes) {
					InvertAMPM = true;
				} else if ((HoursOfAlarm != 12 && HoursOfAlarm != 0)
						|| MinutesOfAlarmTime != 0) {
					if (HoursOfCurrentTime == HoursOfAlarm)
						InvertAMPM = false;
					else {
						int CurrentHour = HoursOfCurrentTime;
						int AlarmHour = HoursOfAlarm;

						if (HoursOfCurrentTime >= 12) {
							CurrentHour = HoursOfCurrentTime - 12;
							AlarmHour = HoursOfAlarm - 12;
						}

						while (CurrentHour != AlarmHour) {
							if (CurrentHour == 12)
								InvertAMPM = true;
							else if (CurrentHour > 12)
								CurrentHour = 1;

							CurrentHour = CurrentHour + 1;

						}
					}
				} else {
					InvertAMPM = true;
				}

				if (InvertAMPM) {
					if (AmPmOfCurrentTime.equals("am")
							|| AmPmOfCurrentTime.equals("AM")) {
						AmPmOfCurrentTime = "PM";
					} else {
						AmPmOfCurrentTime = "AM";
					}
				}

				// Brings the hour into 1 to 12 for storage and display: 0 becomes 12 and 19
				// becomes 7.
				if (HoursOfAlarm == 0)
					HoursOfAlarm = 12;
				else if (HoursOfAlarm > 12) {
					HoursOfAlarm = HoursOfAlarm - 12;
				}

				// Only hour and minute are saved; the start button later works out AM or PM
				// itself.
				editor.putString("HoursOfAlarmShow",
						String.valueOf(HoursOfAlarm));
				editor.putString("MinutesOfAlarmShow",
						String.valueOf(MinutesOfAlarmTime));
				editor.commit();

				String HoursShow;
				if (HoursOfAlarm < 10)
					HoursShow = "0" + HoursOfAlarm;
				else
					HoursShow = String.valueOf(HoursOfAlarm);

				String MinuteShow;

				if (MinutesOfAlarmTime < 10)
					MinuteShow = "0" + MinutesOfAlarmTime;
				else
					MinuteShow = String.valueOf(MinutesOfAlarmTime);

				tvClockTime.setText(HoursShow + ":" + MinuteShow);
				tvClockTimeShow.setVisibility(View.VISIBLE);
				tvClockTimeShow.setText(HoursShow + ":" + MinuteShow);

			}

		});

	}

	/**
	 * Adds the banner ad of the network chosen in the preferences, AdMob by
	 * default.
	 * 
	 * @param bannerTypeAddlayout
	 */
	private void setAddvertiseBanner(LinearLayout bannerTypeAddlayout) {
		SharedPreferences sharedpreferences = getSharedPreferences(
				ConstantCodes.APPLICATION_SHAREDPREFRENCE, MODE_PRIVATE);
		// With no stored choice AdMob is used; a stored name other than admob or revmob adds no
		// banner.
		if (sharedpreferences
				.contains(ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY)) {
			String addName = sharedpreferences
					.getString(
							ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY,
							"admob");
			if (addName.trim().equalsIgnoreCase("admob")) {
				admobService = new AdMobNetworkService();
				admobService.addAdMobNetwork(this, bannerTypeAddlayout,
						ConstantCodes.ADMOB_APPID,
						ConstantCodes.BANNER_TYPE_KEYCODE);
			} else if (addName.trim().equalsIgnoreCase("revmob")) {
				raveMobService = new RaveMobNetworkService();
				raveMobService
						.addRaveMobNetwork(this, bannerTypeAddlayout,
								ConstantCodes.BANNER_TYPE_KEYCODE);
			}
		} else {
			admobService = new AdMobNetworkService();
			admobService.addAdMobNetwork(this, bannerTypeAddlayout,
					ConstantCodes.ADMOB_APPID, ConstantCodes.BANNER_TYPE_KEYCODE);
		}

	}

	private void startAlarm() {

		Intent intent = new Intent(this, AlarmReceiverActivity.class);
		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with this fixed request code
		// before a new one is made.
		pendingIntent = PendingIntent.getActivity(this, 12345, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP fires at the wall-clock time in cal and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		Log.i("Time", "" + cal.getTimeInMillis());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			// am and pendingIntent are only set once startAlarm() has run; the try keeps a cancel
			// before that from crashing the screen.
			try {
				am.cancel(pendingIntent);
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myDBHelper.close();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Analytics tracking is started and stopped in step with the screen's visibility.
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

}
