/*
 * Runs the sleep-monitoring screen shown with an alarm. Each accelerometer reading is sorted into
 * awake, light or deep sleep and counted, and the latest state is written to the database every 30
 * seconds. The z axis decides whether the normal layout or a black layout is shown. A long press
 * on the stop button, or message 0 on exitHandler, turns the counts into percentages and returns
 * them to the caller. A partial wake lock and the sensor listener stay active until the screen is
 * stopped.
 */
package com.zalvoza.SleepAnalyzer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoza.SleepAnalyzer.DataBase.MyDatabaseHelper;

import java.util.Timer;
import java.util.TimerTask;

public class Alarm_Stop extends Activity implements SensorEventListener {

	/**
	 * Acquired in onCreate and released in stopallbutton; onDestroy releases it only if it is
	 * still held, and start() can take it again.
	 */
	public PowerManager.WakeLock mWakeLock;
	/**
	 * Readings counted per bucket; divided by totalcounter in stopallbutton to give the
	 * percentages.
	 */
	int awakecnt = 0;
	int lightcnt = 0;
	int deepcnt = 0;
	RelativeLayout rlMain, rlBlack;
	/**
	 * Limits in m/s² on the z axis; onSensorChanged compares z with the face-up and face-down
	 * values.
	 */
	public static final float DEVICE_MIN_FACE_UP = 8.5f;
    public static final float DEVICE_MIN_FACE_DOWN =-8.5f;
    public static final float DEVICE_MIN_TILT_LEFT =+6.5f;
    public static final float DEVICE_MIN_TILT_RIGHT=-6.5f;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	Timer timer;
	String  dateformat, time;
	String starttime, endtime;
	TextView alarmtme, mStatusView;
	String song;
	Button stopall;
	public static Handler exitHandler;
	/**
	 * Latest sleep state written to the database every 30 seconds: 3 for awake, 2 for light. It
	 * starts at 3, so the first row written reads awake.
	 */
	double val = 3;
	/******** AUDIO MONITOR **********/
    private SoundMeter mSoundMeter;
    /**
     * Delay in milliseconds between amplitude polls in mPollTask.
     */
    private static final int POLL_INTERVAL = 300;
    private boolean mRunning = false;
    private Handler mHandler = new Handler();
    private int mThreshold;
    /********** DATABASE *************/
    private MyDatabaseHelper myDBHelper;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_stopall);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		myDBHelper = new MyDatabaseHelper(this);
		myDBHelper.open();
		
		mSoundMeter = new SoundMeter();
		timer = new Timer();

		rlMain = (RelativeLayout) findViewById(R.id.rlmain);
		rlBlack = (RelativeLayout) findViewById(R.id.rlBlack);

		// Static, so other code can stop this screen by sending message 0.
		exitHandler = new Handler() {
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {

				case 0:

					stopallbutton();

					finish();
					break;

				}

			}
		};

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off, so sensor events and the
		// timer continue.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
		
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Starts at the game rate; screen-off, onResume and onPause move it to the normal rate.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);
        
		stopall = (Button) findViewById(R.id.alarmStopAll);
		alarmtme = (TextView) findViewById(R.id.alarmTime);
		
		alarmtme.setText("05:30");

		// Starts the 30-second database log; the first row is written at once.
		timerFunction();

		stopall.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				
				stopallbutton();
				
				return false;
			}
		});

	}

	public void stopallbutton() { 		
		try {
			// Integer arithmetic: 3 deep readings out of 4 give 300 / 4 = 75, and the fraction is
			// dropped before widening to double.
			deepper = (deepcnt)*100 / totalcounter;
			lightper = (lightcnt)*100 / totalcounter;
			awakeper = (awakecnt)*100/ totalcounter;
		} catch (Exception e) {
			deepper = 100;
			lightper = 0;
			awakeper = 0;
		}

		Intent in = new Intent(getApplicationContext(),
				Alarm_Activity.class);
		in.putExtra("value", "stop");
		in.putExtra("deepper", String.valueOf(deepper));
		in.putExtra("lightper", String.valueOf(lightper));
		in.putExtra("awakeper", String.valueOf(awakeper));
	
		if (mWakeLock != null) {
			Log.v("TAG", "Releasing wakelock");
			try {
				mWakeLock.release();
			} catch (Throwable th) {
			}
		} else {
			Log.e("TAG", "Wakelock reference is null");
		}
		methodunregister();
		// Result code 100 carries the three percentages as strings. onDestroy then cancels the
		// timer and closes the database.
		setResult(100, in);
		finish();
	}
	double deepper, lightper, awakeper;
	int totalcounter = 0;
	
	
	public void methodunregister() {
		mSensorManager.unregisterListener(this);
	}
	
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on is also registered but changes nothing; only screen-off lowers the sensor
            // rate.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                mSensorManager.unregisterListener(Alarm_Stop.this);
                mSensorManager.registerListener(Alarm_Stop.this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                
            }
        }
    };

    //=================================================ACCELEROMETER==================================================//
    
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	
	public void onSensorChanged(SensorEvent event) {

		// Incremented for every reading, so it always equals the sum of the three bucket counters.
		totalcounter++;
		
		double x, y, z;
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];
        
        // A z between -8.5 and 8.5 leaves the current layout unchanged.
        if(z > DEVICE_MIN_FACE_UP){
            rlMain.setVisibility(View.VISIBLE);
            rlBlack.setVisibility(View.GONE);
       }else if(z < DEVICE_MIN_FACE_DOWN){
            rlMain.setVisibility(View.GONE);
            rlBlack.setVisibility(View.VISIBLE);
       }
		// Deviation of the acceleration magnitude from 10 m/s², roughly gravity, so a phone lying
		// still reads near 0. Example: (0, 0, 10.9) gives a magnitude of 10.9 and movement 0.9, a
		// light-sleep reading.
		double deviation = (Math.sqrt( Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2) ) ) - 10;
		double movement = Math.abs(deviation);
		
		// The amplitude is only logged; it does not affect the bucket choice.
		double amp = mSoundMeter.getAmplitude(); 
	    Log.e("Values ", ": "+amp);
	    
	    
	    // Each reading lands in exactly one bucket. A movement of 1.1 or more is awake, 0.7 up to
	    // 1.1 is light, and below 0.7 is deep. A deep reading leaves val at its previous value;
	    // only awake and light readings change it.
	    if ((movement >=  1.1)) {
			val = 3;
			awakecnt++;
			// awake count
		} else if (( (movement < 1.1) & (movement >= .7)
				)) {
			lightcnt++;
			val = 2;
			// LIGHT SLEEP COUNT
		} else {
			// DEEP SLEEP COUNT
			deepcnt++;
		}

	}
	protected void onResume() {

		mSensorManager.unregisterListener(this);
		// Re-registers at the normal rate; the listener stays registered when paused, so counting
		// continues in the background.
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	protected void onPause() {
		
		mSensorManager.unregisterListener(this);
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

	    super.onPause();
	}

	public void timerFunction() {
		
		// Timer fires on its own thread. The insert is posted to the UI thread and uses the last
		// inserted id, the current time and val.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						long timestamp = System.currentTimeMillis();
						myDBHelper.insertTableAlarmSensor(
								String.valueOf(myDBHelper.lastInsertedId()), 
								String.valueOf(timestamp), String.valueOf(val));
					}
				});
			}
		}, 0, 30 * 1000);
	}

	@Override
	protected void onDestroy() {

		mSensorManager.unregisterListener(this);
		unregisterReceiver(mReceiver);
		
		timer.cancel();
		
		myDBHelper.close();
		// stopallbutton may already have released the lock, so it is released here only when still
		// held.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		
		super.onDestroy();
	}
	
    private Runnable mSleepTask = new Runnable() {
        public void run() {  
        	start(); 
        }
    };

   
    /**
     * Reposts itself every 300 ms, so once started the amplitude log repeats until the handler
     * callbacks are removed.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() { 
        	double amp = mSoundMeter.getAmplitude(); 
        	Log.e("Values ", ": "+amp);
        	mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };
    
    /**
     * Starts the sound meter, retakes the wake lock if it was dropped, and begins the poll loop.
     */
    private void start() {
        mSoundMeter.start();
        if (!mWakeLock.isHeld()) {           
            mWakeLock.acquire();
        }
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }
 
    @Override     
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Consuming these keys keeps the back button from closing the screen; the stop button or
    	// exitHandler must be used instead.
    	if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
    	    return true;
    	} 
    	return super.onKeyDown(keyCode, event);
    }
}
