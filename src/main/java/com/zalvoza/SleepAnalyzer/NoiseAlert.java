/*
 * Runs a sleep-tracking session. Accelerometer callbacks sort each sample by how far the
 * acceleration magnitude strays from gravity, and they also tally noise amplitude from SoundMeter.
 * A ten-minute fixed-rate timer turns those tallies into one sensor level and one noise level,
 * written to the database under the tracker id read at creation. The timer task runs on the UI
 * thread and clears the shared tallies. A long press, or message 0 on exitHandler, ends the
 * session: it stores sleep percentages and an efficiency score, then returns result code 100.
 */
package com.zalvoza.SleepAnalyzer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvoza.SleepAnalyzer.AddNetworks.AdMobNetworkService;
import com.zalvoza.SleepAnalyzer.AddNetworks.ConstantCodes;
import com.zalvoza.SleepAnalyzer.AddNetworks.RaveMobNetworkService;
import com.zalvoza.SleepAnalyzer.DataBase.MyDatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The per-window tallies are read and cleared only inside runOnUiThread, so they stay in step with
 * the sensor callbacks that fill them.
 */
public class NoiseAlert extends Activity implements SensorEventListener {

	String AlarmStartTime;
	String AlarmActualEndTime;
	private Sensor mAccelerometer;
	RelativeLayout rlMain;
	RelativeLayout rlBlack;
	private static final int POLL_INTERVAL = 300;
	MyCount counter;
	private MyDatabaseHelper myDBHelper;
	/**
	 * Tracker row id taken from the database at creation. Every voice and sensor row in this
	 * session is filed under it, and the session summary updates that row.
	 */
	int LastInsertedId;
	String time, dateformat;
	private SensorManager mSensorManager;
	private SoundMeter mSoundMeter;
	Button stopall;
	private PowerManager.WakeLock mWakeLock;
	private int mThreshold;
	TextView alarmtme;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private AdMobNetworkService admobService = null;
	private RaveMobNetworkService raveMobService = null;
	private TextView mStatusView;
	Timer timer;
	String starttime, endtime;
	String song;
	/**
	 * The avg* fields count samples within the current ten-minute window and are reset by the
	 * timer task. awakecnt, lightcnt and deepcnt count whole windows over the session.
	 * FirstTimeValue marks that the first window has already been recorded.
	 */
	int avgAwakeCount = 0, avgLightCount = 0, avgDeepCount = 0,
			avgTotalCount = 0, avgHighCount = 0, avgMediumCount = 0,
			avgLowCount = 0, FirstTimeValue = 0, awakecnt = 0, lightcnt = 0,
			deepcnt = 0, totalcounter = 0;
	/**
	 * Share of windows in each state, from 0 to 100, computed when the session ends.
	 */
	float deepper = 0, lightper = 0, awakeper = 0;
	/**
	 * Static so code outside this activity can post message 0 to end the session.
	 */
	public static Handler exitHandler;
	public static final float DEVICE_MIN_TILT_LEFT = 6.5f;
	public static final float DEVICE_MIN_TILT_RIGHT = -6.5f;
	/**
	 * z-axis limits in m/s². Past +8.5 the phone counts as face up, below -8.5 as face down, and
	 * in between the visible layout stays unchanged.
	 */
	public static final float DEVICE_MIN_FACE_UP = 8.5f;
	public static final float DEVICE_MIN_FACE_DOWN = -8.5f;

	/**
	 * val is the sensor level of the window (3 awake, 2 light, 1 deep). NoiceVal is the noise
	 * level (3 high, 2 medium, 1 low).
	 */
	double val = 3, NoiceVal = 1;
	long seconds;

	String output;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_stopall);
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		setAddvertiseBanner(layout);
		myDBHelper = new MyDatabaseHelper(this);
		myDBHelper.open();
		Toast.makeText(
				getApplicationContext(),
				"Put your phone on your bed face down. don't use power lock button. Display will turn off automatically",
				Toast.LENGTH_LONG).show();
		LastInsertedId = myDBHelper.lastInsertedId();

		sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
		editor = sharedPreferences.edit();

		Intent i = getIntent();
		// The extras must be present. getExtras() is dereferenced directly, and AlarmStartTime
		// must parse as a long later on.
		AlarmStartTime = i.getExtras().getString("AlarmStartTime");
		AlarmActualEndTime = i.getExtras().getString("AlarmActualEndTime");

		String AlarmEndTime = i.getExtras().getString("AlarmDuration");
		// AlarmDuration is a millisecond count. Parsing throws if it is not numeric. The countdown
		// ticks each second to refresh the remaining-time label.
		counter = new MyCount(Long.parseLong(AlarmEndTime), 1000);
		counter.start();

		mSoundMeter = new SoundMeter();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"NoiseAlert");
		timer = new Timer();
		rlMain = (RelativeLayout) findViewById(R.id.rlmain);
		rlBlack = (RelativeLayout) findViewById(R.id.rlBlack);
		// Only what == 0 ends the session. Any other message is ignored.
		exitHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					stopallbutton();
					break;
				default:
					break;
				}
			}

		};

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Game-rate sampling at first. onResume and the screen-off receiver later switch it to the
		// normal rate.
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		// Intent will be received when the screen state changes to
		// Screen_on/off
		registerReceiver(mReceiver, filter);
		stopall = (Button) findViewById(R.id.alarmStopAll);
		alarmtme = (TextView) findViewById(R.id.alarmTime);
		// Started after the database is opened and LastInsertedId is read, because the first run
		// fires immediately and inserts rows.
		timerFunction();
		stopall.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press is logged as one more awake window. An awake sensor row and the
				// current noise level are written before the summary is computed.
				awakecnt++;
				myDBHelper.insertTableAlarmVoice(String.valueOf(LastInsertedId),
						String.valueOf(System.currentTimeMillis()),
						String.valueOf(NoiceVal));
				myDBHelper.insertTableAlarmSensor(
						String.valueOf(LastInsertedId),
						String.valueOf(System.currentTimeMillis()),
						String.valueOf(3));
				stopallbutton();
				return false;
			}
		});
	}

	/**
	 * Example: deep 6, light 3, awake 1 gives total 10 and percentages 60/30/10. The integer
	 * efficiency is (10 - 3/2 - 1) * 100 / 10 = (10 - 1 - 1) * 100 / 10 = 80. Light windows cost
	 * half, awake windows cost full.
	 */
	public void stopallbutton() {

		try {
			totalcounter = deepcnt + lightcnt + awakecnt;
			deepper = (Float.valueOf(deepcnt) * 100) / Float.valueOf(totalcounter);
			lightper = (Float.valueOf(lightcnt) * 100) / Float.valueOf(totalcounter);
			awakeper = (Float.valueOf(awakecnt) * 100) / Float.valueOf(totalcounter);
		} catch (Exception e) {
			deepper = 100;
			lightper = 0;
			awakeper = 0;
		}
		Intent in = new Intent(getApplicationContext(), Alarm_Activity.class);

		float totalefficency = (((totalcounter - (lightcnt / 2) - awakecnt) * 100) / totalcounter);
		long AlarmEndTime = System.currentTimeMillis();
		long duration = AlarmEndTime - Long.valueOf(AlarmStartTime);
		String snooze = sharedPreferences.getString("SnoozeCount", "0");
		myDBHelper.updateTableAlarmTracker(AlarmStartTime,
				String.valueOf(AlarmEndTime), String.valueOf(duration),
				sharedPreferences.getString("AlarmRingTime", "--:-- -- "),
				AlarmActualEndTime, snooze, String.valueOf(awakeper),
				String.valueOf(lightper), String.valueOf(deepper),
				String.valueOf(totalefficency));

		// The wake lock may already be released by stop() in onStop, so a release failure here is
		// swallowed.
		if (mWakeLock != null) {

			Log.v("TAG", "Releasing wakelock");

			try {

				mWakeLock.release();

			} catch (Throwable th) {

				// Do Nothing
			}
		} else {

			Log.e("TAG", "Wakelock reference is null");
		}
		methodunregister();// For unregistering the accelerometer listener
		// Result code 100 tells the caller that the session has finished.
		setResult(100, in);
		finish();
	}

	public void methodunregister() {
		mSensorManager.unregisterListener(this);
	}

	public class MyCount extends CountDownTimer {
		Context mContext;

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Runs on the main thread, so the label can be updated directly.
			alarmtme.setText(formatTime(millisUntilFinished));
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	// For Orientation..................................................

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the face-up and face-down checks change the layouts. A face-down phone shows the
		// black layout.
		avgTotalCount++;

		double x = event.values[SensorManager.DATA_X];
		double y = event.values[SensorManager.DATA_Y];
		double z = event.values[SensorManager.DATA_Z];

		if (z > DEVICE_MIN_FACE_UP) // face up
		{
			rlMain.setVisibility(View.VISIBLE);
			rlBlack.setVisibility(View.GONE);
		}

		if (z < DEVICE_MIN_FACE_DOWN) // face down
		{
			rlMain.setVisibility(View.GONE);
			rlBlack.setVisibility(View.VISIBLE);
		}

		// deviation of the acceleration magnitude from gravity
		double deviation = 10.0;
		// At rest the magnitude is about 9.8, so movement is about 0.2 and the sample counts as
		// deep. For example, movement 1.5 counts as awake and movement 1.0 counts as light.
		double magnitude = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)
				+ Math.pow(z, 2));

		// Only the distance from 10 matters, so a magnitude of 8.9 or 11.1 both give movement 1.1.
		deviation = magnitude - deviation;
		double movement = deviation;
		if (deviation < 0) {
			movement = Math.abs(deviation);

		}
		double amp = mSoundMeter.getAmplitude();
		Log.e("Values", ": " + movement);
		// Noise: 10 or above counts as high, 6 to 10 as medium, and anything quieter is not
		// counted.
		if (amp >= 10) {
			avgHighCount += 1;
		} else if (amp < 10 & amp >= 6) {
			avgMediumCount += 1;

		}
		// Example: movement 1.3 counts as awake, 0.9 as light, 0.5 as deep.
		if (movement >= 1.2) {

			val = 3;
			avgAwakeCount += 1;
		} else if (movement < 1.2 & movement >= 0.8) {

			avgLightCount += 1;
			val = 2;
		} else {
			avgDeepCount += 1;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Unregister first so the listener is not added twice when switching to the normal rate.
		mSensorManager.unregisterListener(this);
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		// stop() in onStop clears mRunning, so returning to the foreground restarts the sound
		// meter and the wake lock.
		if (!mRunning) {
			mRunning = true;
			start();
		}
	}

	@Override
	protected void onPause() {

		mSensorManager.unregisterListener(this);

		// Re-registers instead of only unregistering, so sampling continues while the activity is
		// paused.
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onPause();
	}

	private void setAddvertiseBanner(LinearLayout bannerTypeAddlayout) {
		SharedPreferences sharedpreferences = getSharedPreferences(
				ConstantCodes.APPLICATION_SHAREDPREFRENCE, Context.MODE_PRIVATE);
		// With no stored choice, or the value "admob", one network is used and "revmob" selects
		// the other. Any other value shows no banner. Splash writes this key from the server
		// response.
		if (sharedpreferences
				.contains(ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY)) {

			String addname = sharedpreferences
					.getString(
							ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY,
							"admob");
			if (addname.trim().equalsIgnoreCase("admob")) {
				admobService = new AdMobNetworkService();
				admobService.addAdMobNetwork(this, bannerTypeAddlayout,
						ConstantCodes.ADMOB_APPID,
						ConstantCodes.BANNER_TYPE_KEYCODE);
			} else if (addname.trim().equalsIgnoreCase("revmob")) {
				raveMobService = new RaveMobNetworkService();
				raveMobService.addRaveMobNetwork(this, bannerTypeAddlayout,
						ConstantCodes.BANNER_TYPE_KEYCODE);
			}
		} else {
			admobService = new AdMobNetworkService();
			admobService.addAdMobNetwork(this, bannerTypeAddlayout,
					ConstantCodes.ADMOB_APPID,
					ConstantCodes.BANNER_TYPE_KEYCODE);
		}

	}

	public void timerFunction() {
		// First run after 0 ms, then every 600000 ms (10 minutes). The first window is always
		// recorded as awake. A later window is awake only if awake samples outnumber light ones. A
		// tie with at least one sample, e.g. 4 and 4, counts as light. No awake or light samples
		// counts as deep.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {

						long timestamp = System.currentTimeMillis();

						if (FirstTimeValue == 0) {
							val = 3;
							awakecnt++;
							FirstTimeValue++;
						} else {
							if (avgAwakeCount > 0 || avgLightCount > 0) {
								if (avgAwakeCount > avgLightCount) {
									val = 3;
									awakecnt++;
								} else {
									val = 2;
									lightcnt++;
								}
							} else {
								val = 1;
								deepcnt++;
							}
						}
						Log.d("Values :", val + "  Deep :" + avgDeepCount
								+ "  Light: " + avgLightCount + "  Awake:  "
								+ avgAwakeCount);
						avgAwakeCount = 0;
						avgLightCount = 0;
						avgDeepCount = 0;
						avgTotalCount = 0;

						// *****************NoiceVal********************

						if (avgHighCount > 0 || avgMediumCount > 0) {
							if (avgHighCount > avgMediumCount) {
								NoiceVal = 3;
							} else {

								NoiceVal = 2;
							}

						} else {

							NoiceVal = 1;
						}

						Log.d("Values :", NoiceVal + "  High :" + avgHighCount
								+ "  Medium: " + avgMediumCount);

						myDBHelper
								.insertTableAlarmVoice(
										String.valueOf(LastInsertedId),
										String.valueOf(timestamp),
										String.valueOf(NoiceVal));
						myDBHelper.insertTableAlarmSensor(
								String.valueOf(LastInsertedId),
								String.valueOf(timestamp), String.valueOf(val));
						avgHighCount = 0;
						avgMediumCount = 0;

					}
				});
			}

		}, 0, 600000);
	}

	/**
	 * Example: 3725000 ms is 3725 s, i.e. 62 minutes and 1 hour, which shows as "01:02:05". Each
	 * field is zero-padded to two digits.
	 */
	public String formatTime(long millis) {
		output = "";

		seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		seconds = seconds % 60;
		minutes = minutes % 60;
		hours = hours % 60;

		String secondsD = String.valueOf(seconds);
		String minutesD = String.valueOf(minutes);
		String hoursD = String.valueOf(hours);

		if (seconds < 10)
			secondsD = "0" + seconds;
		if (minutes < 10)
			minutesD = "0" + minutes;
		if (hours < 10)
			hoursD = "0" + hours;

		output = hoursD + ":" + minutesD + ":" + secondsD;
		return output;
	}

	@Override
	protected void onDestroy() {
		// Undoes each registration made in onCreate: sensor listener, screen receiver, both timers
		// and the database.
		mSensorManager.unregisterListener(this);
		unregisterReceiver(mReceiver);
		timer.cancel();
		counter.cancel();
		myDBHelper.close();
		super.onDestroy();
	}

	/* Noise Monitoring Logic */

	@Override
	public void onStop() {
		super.onStop();
		stop();
	}

	private boolean mRunning = false;
	private Handler mHandler = new Handler();
	private Runnable mSleepTask = new Runnable() {

		public void run() {
			start();
		}
	};

	private void start() {

		mSoundMeter.start();

		// The check stops repeated onResume calls from stacking acquisitions on the
		// reference-counted wake lock.
		if (!mWakeLock.isHeld()) {

			mWakeLock.acquire();
		}

	}

	private void stop() {
		Log.i("Noise", "==== Stop Noise Monitoring===");
		// Release only when held, because releasing an unheld reference-counted wake lock throws.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mHandler.removeCallbacks(mSleepTask);
		mSoundMeter.stop();
		mRunning = false;
	}

	/**
	 * This class is a Broadcast receiver which is called when the screen state
	 * changes...
	 */

	public BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			/**
			 * When the screen turns off, re-registers the accelerometer
			 * listener...
			 */
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				mSensorManager.unregisterListener(NoiseAlert.this);
				mSensorManager.registerListener(NoiseAlert.this, mAccelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);
			}

		}

	};

	// This function deals with disabling the BACK and HOME keys of the system.......

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the back key cannot leave the session.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

}
