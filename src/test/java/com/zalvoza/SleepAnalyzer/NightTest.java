/*
 * Robolectric tests of a whole night: the wake time set on the dial, starting a night in
 * Alarm_Activity, tracking in NoiseAlert, the alarm in AlarmReceiverActivity with snooze and
 * fallbacks, the settings it reads, the rating prompt and Alarm_Stop. Before each test an
 * accelerometer is registered and every MediaPlayer made is recorded. Tests move the phone by
 * sending z values and check which player sounds. ShadowMicrophone sets the microphone's peak
 * wherever a test needs a chosen noise level.
 */
package com.zalvoza.SleepAnalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvoza.SleepAnalyzer.DataBase.MyDatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The night: dial, start, tracking, alarm, snooze, settings and Alarm_Stop. */
@RunWith(RobolectricTestRunner.class)
public class NightTest {
	/**
	 * The raw alarm sound that AlarmReceiverActivity plays when no ringtone is stored. Tests
	 * register it with ShadowMediaPlayer so a player can load it.
	 */
	private static final String DEFAULT_RINGTONE = "android.resource://com.zalvoza.SleepAnalyzer/raw/clock_alarm";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final List<MediaPlayer> players = new ArrayList<>();
	private final MyDatabaseHelper db = new MyDatabaseHelper(app).open();

	/** The phone's microphone: its loudest level since the last reading. */
	@Implements(MediaRecorder.class)
	public static class ShadowMicrophone extends ShadowMediaRecorder {
		/**
		 * Static so a test can change the level while NoiseAlert's recorder is running; every
		 * getMaxAmplitude call returns it as it stands.
		 */
		static int amplitude;

		@Implementation
		protected int getMaxAmplitude() {
			return amplitude;
		}
	}

	@Before
	public void setUp() {
		// Registers an accelerometer so getDefaultSensor finds one, both for the trackers and for
		// move.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Players are kept in creation order, so players.get(0) is the first to ring and get(1)
		// the one after a snooze. The alarm stream is set to 7 so the alarm is not treated as
		// muted.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
	}

	private SharedPreferences myPrefs() {
		return app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	}

	private Alarm_Activity startNight(boolean sleep, boolean snoring) {
		Alarm_Activity alarm = Robolectric.buildActivity(Alarm_Activity.class).setup().get();
		// Ticking is a click on a box that starts unticked, so each flag ticks its box once.
		if (sleep)
			alarm.findViewById(R.id.checkBox_SleepAnalysis).performClick();
		if (snoring)
			alarm.findViewById(R.id.checkBox_RecordSound).performClick();
		alarm.findViewById(R.id.bt_AlarmStart).performClick();
		return alarm;
	}

	private NoiseAlert track(Alarm_Activity alarm) throws InterruptedException {
		// The tracking intent is only peeked, so a test can still take it later with
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(alarm).peekNextStartedActivityForResult().intent;
		NoiseAlert night = Robolectric.buildActivity(NoiseAlert.class, intent).setup().get();
		settle();
		return night;
	}

	/** Lets the trackers' timer threads post their work, then runs it. */
	private static void settle() throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void move(float z, int times) {
		// Each event has x and y at 0 and z as given, so its size is |z|. In the tests below, 9.8
		// counts as still, while 11.0 and 11.5 are sorted as light and awake.
		for (int i = 0; i < times; i++)
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
							.setValues(new float[] { 0, 0, z }).build());
	}

	private static String[] column(Cursor cursor, int column) {
		String[] values = new String[cursor.getCount()];
		// The cursor must already be on its first row. The loop reads a value and then moves on.
		for (int i = 0; i < values.length; i++, cursor.moveToNext())
			values[i] = cursor.getString(column);
		return values;
	}

	@Test
	public void dialShowsAndStoresTheWakeTime() {
		Alarm_Activity alarm = Robolectric.buildActivity(Alarm_Activity.class).setup().visible().get();
		View dial = alarm.findViewById(R.id.circularSeekBar1);
		float right = dial.getWidth() - 1, middle = dial.getHeight() / 2f;
		// A press at the right edge, at middle height, is a 90-degree angle, a quarter of the
		// dial, which the screen shows as 03:00.
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, middle, 0));
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.tvClockTimeShow).getVisibility());
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right, middle, 0));

		assertEquals("03:00", ((TextView) alarm.findViewById(R.id.tv_clockTime)).getText().toString());
		assertEquals(View.GONE, alarm.findViewById(R.id.tvClockTimeShow).getVisibility());
		// The wake time is stored as separate hour and minute strings, and a new Alarm_Activity
		// reads them back.
		assertEquals("3", myPrefs().getString("HoursOfAlarmShow", null));
		assertEquals("0", myPrefs().getString("MinutesOfAlarmShow", null));
		Alarm_Activity again = Robolectric.buildActivity(Alarm_Activity.class).setup().get();
		assertEquals("03:00", ((TextView) again.findViewById(R.id.tv_clockTime)).getText().toString());
	}

	@Test
	public void startingANightStoresItSchedulesTheAlarmAndOpensTracking() {
		Alarm_Activity alarm = startNight(true, false);
		Intent tracking = shadowOf(alarm).getNextStartedActivityForResult().intent;
		assertEquals(NoiseAlert.class.getName(), tracking.getComponent().getClassName());
		Cursor night = db.getRecordFromTrackerId(String.valueOf(db.lastInsertedId()));
		// Tracker columns used in these tests: 1 start, 2 end, 4 ring time, 6 snoozes, 7 sleep
		// flag, 8 snoring flag, 9 to 11 awake, light and deep, and 12 efficiency.
		assertEquals(tracking.getStringExtra("AlarmStartTime"), night.getString(1));
		assertEquals("true", night.getString(7));
		assertEquals("false", night.getString(8));

		ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmReceiverActivity.class.getName(),
				shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
		long start = Long.parseLong(tracking.getStringExtra("AlarmStartTime"));
		// The alarm is set for the night's end time, and the duration extra is that end minus the
		// start, in milliseconds.
		assertEquals(Long.parseLong(tracking.getStringExtra("AlarmActualEndTime")), scheduled.triggerAtTime);
		assertEquals(scheduled.triggerAtTime - start, Long.parseLong(tracking.getStringExtra("AlarmDuration")));

		// With neither analysis ticked, no night starts and only a toast appears.
		Alarm_Activity nothingTicked = startNight(false, false);
		assertEquals("Select at least one from Sleep Analysis and Snoring Analysis.",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(nothingTicked).getNextStartedActivityForResult());
	}

	@Test
	public void wakeTimeIsTheNextTimeTheDialShowsInTheMorningAndTheAfternoon() {
		TimeZone zone = TimeZone.getDefault();
		try {
			for (int localHour : new int[] { 9, 21 }) {
				// Picks a GMT offset from −12 to +11 that makes the local hour the wanted one. At
				// 14:00 UTC, localHour 9 gives floorMod(9 − 14 + 12, 24) − 12 = −5, so GMT−05:00.
				int offset = Math.floorMod(localHour - Calendar.getInstance(TimeZone.getTimeZone("UTC"))
						.get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
				for (int hour : new int[] { 7, 11 }) {
					myPrefs().edit().putString("HoursOfAlarmShow", String.valueOf(hour))
							.putString("MinutesOfAlarmShow", "30").commit();
					startNight(false, true);
					long now = System.currentTimeMillis();
					Calendar wake = Calendar.getInstance();
					wake.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
					// Calendar.HOUR is the 12-hour field, so 7:30 and 11:30 are checked in both
					// the morning and the evening run, and each alarm must fall within the next
					// twelve hours.
					assertEquals(hour, wake.get(Calendar.HOUR));
					assertEquals(30, wake.get(Calendar.MINUTE));
					assertTrue(wake.getTimeInMillis() > now);
					assertTrue(wake.getTimeInMillis() <= now + TimeUnit.HOURS.toMillis(12));
				}
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void ratePromptComesAfterEnoughLaunchesAndDaysUntilRefused() {
		// Seven launches on the first day reach the launch count but not the three days.
		for (int i = 0; i < 7; i++)
			Robolectric.buildActivity(Alarm_Activity.class).setup();
		assertNull("not before three days", ShadowAlertDialog.getLatestAlertDialog());

		SharedPreferences rater = app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Clearing starts the count again. The launch after it stores a first-launch time, which
		// is then moved four days back.
		rater.edit().clear().commit();
		Robolectric.buildActivity(Alarm_Activity.class).setup();
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit();
		// These are launches two to six, and the seventh, just below, brings the prompt.
		for (int i = 2; i < 7; i++)
			Robolectric.buildActivity(Alarm_Activity.class).setup();
		assertNull("not before seven launches", ShadowAlertDialog.getLatestAlertDialog());
		Robolectric.buildActivity(Alarm_Activity.class).setup();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());

		// No, thanks sets dontshowagain, so once the shadow's record is reset, the next launch
		// shows no dialog.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(Alarm_Activity.class).setup();
		assertNull("never again", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void trackingCountsDownSamplesAndStopWritesTheNight() throws Exception {
		Alarm_Activity alarm = startNight(true, true);
		NoiseAlert night = track(alarm);
		String id = String.valueOf(db.lastInsertedId());
		// Column 3 holds the level. The first movement sample of a new night is 3.0 and the first
		// noise sample is 1.0.
		assertEquals("3.0", column(db.getRecordFromAlarmSensor(id), 3)[0]);
		assertEquals("1.0", column(db.getRecordFromAlarmAudio(id), 3)[0]);

		// One second on the clock refreshes the countdown, which shows as hh:mm:ss.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(((TextView) night.findViewById(R.id.alarmTime)).getText().toString()
				.matches("\\d\\d:\\d\\d:\\d\\d"));
		// A z of −9.8 means face down, which hides the main layout behind the black one; face up
		// shows it again.
		move(-9.8f, 1);
		assertEquals(View.GONE, night.findViewById(R.id.rlmain).getVisibility());
		assertEquals(View.VISIBLE, night.findViewById(R.id.rlBlack).getVisibility());
		move(9.8f, 1);
		assertEquals(View.VISIBLE, night.findViewById(R.id.rlmain).getVisibility());

		// A long press on stop ends the night with result code 100 and writes the end time. The
		// ring time is "--:-- --" because no alarm rang. With every window awake, awake is 100 and
		// efficiency 0.
		night.findViewById(R.id.alarmStopAll).performLongClick();
		assertTrue(night.isFinishing());
		assertEquals(100, shadowOf(night).getResultCode());
		Cursor row = db.getRecordFromTrackerId(id);
		assertTrue(Long.parseLong(row.getString(2)) >= Long.parseLong(row.getString(1)));
		assertEquals("--:-- --", row.getString(4));
		assertEquals("100.0", row.getString(9));
		assertEquals("0.0", row.getString(12));

		Intent tracking = shadowOf(alarm).getNextStartedActivityForResult().intent;
		// Handing that result back to Alarm_Activity must leave no alarm scheduled.
		shadowOf(alarm).receiveResult(tracking, 100, shadowOf(night).getResultIntent());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	@Config(shadows = ShadowMicrophone.class)
	public void trackingSortsEachWindowAndSumsTheNight() throws Exception {
		NoiseAlert night = track(startNight(true, true)); // window 1 is always awake
		// 20000 / 2700 ≈ 7.4, which lies between the medium threshold 6 and the high threshold 10;
		// 30000 gives about 11.1, which is high.
		ShadowMicrophone.amplitude = 20000; // medium noise
		move(11.5f, 1); // awake
		move(11.0f, 1); // light: a tie is light
		// Closes window 2, which has one awake and one light reading. The tie makes it light,
		// stored as 2.0, and the medium noise is stored as 2.0.
		night.timerFunction();
		settle();
		ShadowMicrophone.amplitude = 30000; // high noise
		move(11.5f, 2);
		move(11.0f, 1);
		// Window 3 has two awake readings to one light, so it is awake, 3.0, with high noise, 3.0.
		night.timerFunction();
		settle();
		ShadowMicrophone.amplitude = 0;
		move(9.8f, 3); // deep
		// Window 4 has only still readings and no noise, so it is deep, 1.0 and 1.0.
		night.timerFunction();
		settle();
		night.findViewById(R.id.alarmStopAll).performLongClick(); // one more awake window

		String id = String.valueOf(db.lastInsertedId());
		String[] movement = column(db.getRecordFromAlarmSensor(id), 3);
		assertEquals("[3.0, 2.0, 3.0, 1.0, 3]", Arrays.toString(movement));
		String[] noise = column(db.getRecordFromAlarmAudio(id), 3);
		assertEquals("[1.0, 2.0, 3.0, 1.0, 1.0]", Arrays.toString(noise));
		Cursor row = db.getRecordFromTrackerId(id);
		// Five windows: three awake, one light and one deep, so 60, 20 and 20 percent.
		assertEquals("60.0", row.getString(9)); // awake 3 of 5
		assertEquals("20.0", row.getString(10));
		assertEquals("20.0", row.getString(11));
		assertEquals("40.0", row.getString(12)); // (5 - 1 / 2 - 3) * 100 / 5
	}

	@Test
	public void formatTimeShowsHoursMinutesAndSeconds() {
		NoiseAlert night = new NoiseAlert();
		// 3725000 ms is 1 h, 2 min and 5 s. 59999 ms shows as 00:00:59, so parts of a second are
		// dropped.
		assertEquals("01:02:05", night.formatTime(3725000));
		assertEquals("00:00:59", night.formatTime(59999));
	}

	@Test
	public void alarmRingsSnoozesAndItsStopEndsTheNight() throws Exception {
		// Vibration and snooze are on, and date holds a snooze of one minute.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibration", true)
				.putBoolean("snoozecheck", true).putString("date", "1").commit();
		// Registers the default sound as 600000 ms long so the player can load it and keep playing
		// through the test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(DEFAULT_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
		Alarm_Activity alarm = startNight(true, true);
		NoiseAlert night = track(alarm);
		// The scheduled alarm's saved intent is what starts AlarmReceiverActivity.
		Intent ring = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

		AlarmReceiverActivity receiver = Robolectric.buildActivity(AlarmReceiverActivity.class, ring).setup().get();
		assertTrue(players.get(0).isPlaying());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The ring time is stored in the form hh:mm AM/PM when the alarm starts.
		String rang = myPrefs().getString("AlarmRingTime", null);
		assertTrue(rang.matches("\\d\\d:\\d\\d [AP]M"));

		// Left untouched for 45 seconds, the first player stops. A minute later, the snooze length
		// set above, a second player rings.
		ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
		assertFalse(players.get(0).isPlaying());
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertTrue(players.get(1).isPlaying());

		// Pressing stop silences the second player and finishes both the alarm screen and the
		// tracking screen. It also writes the ring time and one snooze into the night.
		receiver.findViewById(R.id.stopAlarm).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(players.get(1).isPlaying());
		assertTrue(receiver.isFinishing());
		assertTrue(night.isFinishing());
		Cursor row = db.getRecordFromTrackerId(String.valueOf(db.lastInsertedId()));
		assertEquals(rang, row.getString(4));
		assertEquals("1", row.getString(6));
	}

	@Test
	public void alarmThatCannotSoundStillStopsOrFallsBackToTheDefaultAlarm() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibration", true).commit();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(DEFAULT_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
		NoiseAlert night = track(startNight(true, false));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0); // muted: nothing rings or vibrates
		// Built without the alarm's intent. With the stream muted, a stop press must still finish
		// both screens.
		AlarmReceiverActivity muted = Robolectric.buildActivity(AlarmReceiverActivity.class).setup().get();
		muted.findViewById(R.id.stopAlarm).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(muted.isFinishing());
		assertTrue(night.isFinishing());

		audio.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
		Uri deleted = Uri.parse("content://media/internal/audio/media/9");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ringtone", deleted.toString()).commit();
		// A stored ringtone whose source throws on load must lead to the system default alarm
		// sound playing instead.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, deleted), new IOException("deleted"));
		Uri systemAlarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, systemAlarm), new ShadowMediaPlayer.MediaInfo(600000, 0));
		Robolectric.buildActivity(AlarmReceiverActivity.class).setup();
		// The newest player is the one that ended up ringing.
		MediaPlayer ringing = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(app, systemAlarm), shadowOf(ringing).getDataSource());
		assertTrue(ringing.isPlaying());
	}

	@Test
	public void settingsScreenWritesWhatTheAlarmReads() {
		Activity main = Robolectric.buildActivity(Sleep_Analyzer_MainActivity.class).setup().get();
		main.findViewById(R.id.bt_settings).performClick();
		Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class,
				shadowOf(main).getNextStartedActivity()).setup().visible().get();
		settings.getListView().performItemClick(null, 0, 0); // vibration
		settings.getListView().performItemClick(null, 1, 0); // snoozecheck
		settings.getListView().performItemClick(null, 2, 0); // date
		AlertDialog minutes = ShadowAlertDialog.getLatestAlertDialog();
		minutes.getListView().performItemClick(null, 1, 1); // 10
		minutes.dismiss(); // what the list posts to the dialog's window
		shadowOf(Looper.getMainLooper()).idle();
		settings.getListView().performItemClick(null, 3, 0); // ringtone
		// The ringtone preference opens the system picker, and its result is handed back as if the
		// user had picked a sound.
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri chosen = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));

		SharedPreferences read = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(read.getBoolean("snoozecheck", false));
		assertEquals("10", read.getString("date", null));
		// AlarmReceiverActivity must then play the picked sound and vibrate, reading what the
		// settings screen wrote.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, chosen), new ShadowMediaPlayer.MediaInfo(600000, 0));
		Robolectric.buildActivity(AlarmReceiverActivity.class).setup();
		assertEquals(DataSource.toDataSource(app, chosen), shadowOf(players.get(0)).getDataSource());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void alarmStopStoresMovementAndReturnsThePercentages() throws Exception {
		// Alarm_Stop records against the last inserted night, here one with movement on and sound
		// off.
		db.insertTableAlarmTracker("1000", "true", "false");
		String id = String.valueOf(db.lastInsertedId());
		Alarm_Stop stop = Robolectric.buildActivity(Alarm_Stop.class, new Intent(app, Alarm_Stop.class))
				.setup().get();
		settle();
		// Its first sample is 3.0, as in NoiseAlert.
		assertEquals("3.0", column(db.getRecordFromAlarmSensor(id), 3)[0]);

		move(11.5f, 1); // awake
		move(10.9f, 1); // light
		move(9.8f, 2); // deep
		// One awake, one light and two still readings give 25, 25 and 50 percent in the result
		// extras, with result code 100.
		stop.findViewById(R.id.alarmStopAll).performLongClick();
		assertEquals(100, shadowOf(stop).getResultCode());
		Intent result = shadowOf(stop).getResultIntent();
		assertEquals("25.0", result.getStringExtra("awakeper"));
		assertEquals("25.0", result.getStringExtra("lightper"));
		assertEquals("50.0", result.getStringExtra("deepper"));

		ActivityController<Alarm_Stop> closed = Robolectric.buildActivity(Alarm_Stop.class,
				new Intent(app, Alarm_Stop.class)).setup();
		settle();
		// A second screen is destroyed, and its wake lock must no longer be held.
		assertFalse("the phone may sleep once the screen is gone", closed.destroy().get().mWakeLock.isHeld());
	}
}
