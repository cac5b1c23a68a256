/*
 * Rings the wake-up alarm full screen in portrait: alarm() plays the ringtone chosen in the
 * default preferences through playSound(), which loops it on the alarm stream and may vibrate. If
 * snoozing is on, a 45-second timeout on stopHandler stops the ring and checkSnooze() posts
 * alarm() again on snoozeHandler, so ring and snooze alternate until the stop button is touched.
 * Touching stop silences everything, saves the snooze count into the "myPrefs" file, clears both
 * handlers and closes the screen.
 */
package com.zalvoza.SleepAnalyzer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class AlarmReceiverActivity extends Activity {
	private MediaPlayer mMediaPlayer;
	Vibrator vibrator;
	/**
	 * myPreference holds the settings read here (vibration, snoozecheck, date); sharedPreferences
	 * is the "myPrefs" file also used by Alarm_Activity, written only through editor.
	 */
	SharedPreferences myPreference, sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * alarmRing stays 0 until the first ring has recorded its time; snoozeCount goes up by one for
	 * each snooze in this screen.
	 */
	int alarmRing = 0, snoozeCount = 0;
	Handler stopHandler, snoozeHandler;
	private boolean mIsBackButtonPressed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.alarm_stop);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		Button stopAlarm = (Button) findViewById(R.id.stopAlarm);
		stopHandler = new Handler();
		snoozeHandler = new Handler();
		stopAlarm.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mIsBackButtonPressed = true;

				mMediaPlayer.stop();// stop song

				if (myPreference.getBoolean("vibration", false)) {
					vibrator.cancel();
				}

				// The saved count is the number of 45-second timeouts that snoozed, e.g. 2 after
				// two unanswered rings.
				editor.putString("SnoozeCount", String.valueOf(snoozeCount));
				editor.commit();
				NoiseAlert.exitHandler.sendEmptyMessage(0);
				// Clearing both handlers keeps a pending timeout or snooze from reaching the
				// stopped player or ringing again after finish().
				stopHandler.removeCallbacksAndMessages(null);
				snoozeHandler.removeCallbacksAndMessages(null);
				AlarmReceiverActivity.this.finish();
				return false;
			}
		});

		alarm();
	}

	private void checkSnooze() {
		snoozeCount = snoozeCount + 1;
		if (myPreference.getBoolean("snoozecheck", false)) {
			String s = myPreference.getString("date", "5");
			// The "date" setting is read as whole minutes: the default "5" gives 5 * 60 * 1000 =
			// 300000 ms; a non-numeric value makes Integer.valueOf throw.
			int min = Integer.valueOf(s);
			int snoozeMillis = min * 60 * 1000;

			snoozeHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					alarm();
				}
			}, snoozeMillis);
		}
	}

	private void playSound(Context context, Uri alert) {
		// Each ring, including each snooze repeat and each fallback sound, creates a new player;
		// the one before it is released here.
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// With the alarm volume at zero nothing plays, no vibration starts and no timeout is
			// posted, so no snooze follows either.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.prepare();
				mMediaPlayer.setLooping(true);
				mMediaPlayer.start();
				if (myPreference.getBoolean("vibration", false)) {
					// Off/on durations in milliseconds starting with a zero delay; repeat index 4
					// replays the final 500 ms pause and 1000 ms buzz until cancelled.
					long[] pattern = { 0, 200, 500, 200, 500, 1000 };
					vibrator.vibrate(pattern, 4);
				}

				// Stops the ringing after 45 seconds and snoozes if enabled
				stopHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Without snooze the timeout does nothing and the sound keeps looping
						// until stop is touched.
						if (myPreference.getBoolean("snoozecheck", false)) {
							mMediaPlayer.stop();
							if (myPreference.getBoolean("vibration", false)) {
								vibrator.cancel();
							}
							checkSnooze();
						}

					}

				}, 45000);
			}
		} catch (IOException e) {
			// The equality check below ends the recursion when the default alarm sound itself
			// fails to load.
			System.out.println("OOPS");
			// A sound that can't be opened or prepared falls back to the phone's alarm sound.
			if (!alert.equals(getAlarmUri()))
				playSound(context, getAlarmUri());
		}
	}

	/**
	 * Falls back from the default alarm sound to the notification sound, then the ringtone; the
	 * result can still be null.
	 */
	private Uri getAlarmUri() {
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);

		if (alert == null) {
			alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			if (alert == null) {
				alert = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		}
		return alert;
	}

	private void alarm() {
		String alarms = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext())
				.getString(
						"ringtone",
						"android.resource://com.zalvoza.SleepAnalyzer/raw/clock_alarm");
		Uri uri = Uri.parse(alarms);
		playSound(this, uri);
		// Only the first ring writes AlarmRingTime, so snooze repeats keep the original time,
		// formatted like 06:30 AM.
		if (alarmRing == 0) {
			SimpleDateFormat sdfEndTime = new SimpleDateFormat("hh:mm a");
			Date netEndTime = new Date(System.currentTimeMillis());
			editor.putString("AlarmRingTime",
					sdfEndTime.format(netEndTime));
			editor.commit();
			alarmRing++;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so back does not close the ringing screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Handlers are cleared before release so no queued callback reaches a released player.
		stopHandler.removeCallbacksAndMessages(null);
		snoozeHandler.removeCallbacksAndMessages(null);
		mMediaPlayer.release();
	}

}
