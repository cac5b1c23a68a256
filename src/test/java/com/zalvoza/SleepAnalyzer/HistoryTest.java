/*
 * Robolectric tests of the history list, a night's detail screen, the movement and noise lists,
 * and the chart screens, all fed through MyDatabaseHelper. storeNight writes a tracker row the way
 * a finished night is written: an insert at the start, then an update at the end. Tests then add
 * sensor and voice samples to that row. Each chart is checked by calling its WebView's
 * onPageFinished and cutting the JSON argument out of the script URL the app loads next.
 */
package com.zalvoza.SleepAnalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvoza.SleepAnalyzer.DataBase.MyDatabaseHelper;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** History, night details, their lists and the charts. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private static final long START = 1765839600000L; // 15 Dec 2025, 23:00 UTC
	private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
	private final MyDatabaseHelper db = new MyDatabaseHelper(RuntimeEnvironment.getApplication()).open();

	/** Stores a finished night as Alarm_Activity and NoiseAlert store it, and returns its id. */
	private String storeNight(long start, long duration, String sensor, String audio) {
		// A row starts with only its start time and the two flags. The update then fills in the
		// end, the duration, a ring time of 07:02 AM, a set time one minute before the end, a
		// snooze count of "1", and awake 20, light 30, deep 50 and efficiency 87.46 percent.
		db.insertTableAlarmTracker(String.valueOf(start), sensor, audio);
		db.updateTableAlarmTracker(String.valueOf(start), String.valueOf(start + duration),
				String.valueOf(duration), "07:02 AM", String.valueOf(start + duration - MINUTE), "1",
				"20.0", "30.0", "50.0", "87.46");
		// The update inserts nothing, so lastInsertedId still names this night's row.
		return String.valueOf(db.lastInsertedId());
	}

	private void storeNights(int count) {
		// Stores nights one day apart, each 450 minutes long, which the charts show as 7.5 hours.
		for (int i = 0; i < count; i++)
			storeNight(START + TimeUnit.DAYS.toMillis(i), 450 * MINUTE, "true", "true");
	}

	private static String time(String pattern, long millis) {
		// Formats in the default time zone and locale, the same ones the screens use.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Finishes loading a chart page and returns the data that the app hands to respChart. */
	private static String chartData(Activity activity, int id) {
		WebView view = (WebView) activity.findViewById(id);
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		String call = shadowOf(view).getLastLoadedUrl();
		// The loaded URL is a script call. Its data starts after the first comma and ends before
		// the last ",null,", and the substring keeps exactly that part.
		return call.substring(call.indexOf(',') + 1, call.lastIndexOf(",null,"));
	}

	private static void touch(Activity activity, int id, int action) {
		// Sends a single touch at (1, 1) with the given action, timed at zero.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	private static String nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Gives text such as ".Day_Details_Graph 2": the started class and the night id passed as
		// TrackerId.
		return next.getComponent().getShortClassName() + " " + next.getStringExtra("TrackerId");
	}

	@Test
	public void historyListsFinishedNightsAndOpensOne() {
		storeNight(START, 450 * MINUTE, "true", "true");
		String second = storeNight(START + TimeUnit.DAYS.toMillis(1), 65 * MINUTE, "true", "false");
		// A third night that has a start but was never updated counts as unfinished, so the list
		// must show only two rows.
		db.insertTableAlarmTracker(String.valueOf(START + TimeUnit.DAYS.toMillis(2)), "true", "true");

		Activity history = Robolectric.buildActivity(Date_List_Details.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.dateList);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(time("dd-MMM", START), text(row, R.id.tv_date));
		assertEquals(time("hh:mm", START), text(row, R.id.tv_start_time));
		assertEquals(time("hh:mm", START + 450 * MINUTE), text(row, R.id.tv_end_time));
		// 450 minutes shows as 7:30 and 65 minutes as 1:5, so minutes are not zero-padded here.
		assertEquals("7:30", text(row, R.id.tv_duration));
		assertEquals("1:5", text(list.getAdapter().getView(1, null, list), R.id.tv_duration));

		// Clicking position 1 opens the second night and passes its id as TrackerId.
		list.performItemClick(null, 1, 0);
		assertEquals(".Day_Details_Graph " + second, nextStarted(history));
	}

	@Test
	public void nightDetailsShowTheSummaryAndChartEachHour() throws Exception {
		long duration = 100 * MINUTE;
		String id = storeNight(START, duration, "true", "false");
		// Movement samples are taken at 0, 40, 70 and 80 minutes, with level 3.0 at 40 and 1.0 at
		// the others.
		for (long at : new long[] { 0, 40, 70, 80 })
			db.insertTableAlarmSensor(id, String.valueOf(START + at * MINUTE), at == 40 ? "3.0" : "1.0");

		Intent intent = new Intent().putExtra("TrackerId", id);
		Activity details = Robolectric.buildActivity(Day_Details_Graph.class, intent).setup().get();
		assertEquals("Details : " + time("dd-MM-yyyy", START), text(details, R.id.tv_date));
		assertEquals(time("hh:mm a", START), text(details, R.id.tv_badTime));
		// 100 minutes shows as 1:40.
		assertEquals("1:40", text(details, R.id.tv_duration));
		assertEquals(time("hh:mm a", START + duration), text(details, R.id.tv_RiseTime));
		assertEquals("07:02 AM", text(details, R.id.tv_alarmRing));
		assertEquals(time("hh:mm a", START + duration - MINUTE), text(details, R.id.tv_alarmSet));
		assertEquals("1", text(details, R.id.tv_alarmSnoozed));
		// The stored efficiency of 87.46 shows with one decimal as 87.5%.
		assertEquals("20.0% 30.0% 50.0% 87.5%", text(details, R.id.tv_awakePerc) + " "
				+ text(details, R.id.tv_lightPerc) + " " + text(details, R.id.tv_deepPerc) + " "
				+ text(details, R.id.tv_efficPerc));
		// The night was stored with movement on and sound off, so only the movement chart is
		// shown.
		assertEquals(View.VISIBLE, details.findViewById(R.id.ll_AlarmSensor).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.ll_NoiceChart).getVisibility());

		JSONObject movement = new JSONObject(chartData(details, R.id.webViewChart));
		// Four samples give four points. The labels are the start time, a blank for the 40-minute
		// sample, the 70-minute sample's time as the first one past an hour, and the night's end
		// time for the last sample.
		assertEquals("[\"" + time("hh:mm", START) + "\",\"\",\"" + time("hh:mm", START + 70 * MINUTE) + "\",\""
				+ time("hh:mm", START + duration) + "\"]", movement.getJSONArray("labels").toString());
		assertEquals("[\"1.0\",\"3.0\",\"1.0\",\"1.0\"]",
				movement.getJSONArray("datasets").getJSONObject(0).getJSONArray("data").toString());

		// Lifting a finger on the movement chart opens Sleep_details, and on the noise chart opens
		// Noice_details, each with the night's id.
		touch(details, R.id.webViewChart, MotionEvent.ACTION_UP);
		assertEquals(".Sleep_details " + id, nextStarted(details));
		touch(details, R.id.webNoiceChart, MotionEvent.ACTION_UP);
		assertEquals(".Noice_details " + id, nextStarted(details));
	}

	/** Stores samples of levels 1, 2 and 3 ten minutes apart and checks the list that a screen shows. */
	private void assertDetailsList(Class<? extends Activity> screen, String statuses) {
		String id = storeNight(START, 450 * MINUTE, "true", "true");
		for (int i = 1; i <= 3; i++) {
			db.insertTableAlarmSensor(id, String.valueOf(START + i * 10 * MINUTE), i + ".0");
			db.insertTableAlarmVoice(id, String.valueOf(START + i * 10 * MINUTE), i + ".0");
		}
		Activity details = Robolectric.buildActivity(screen, new Intent().putExtra("TrackerId", id)).setup().get();
		// Only the samples at 20 and 30 minutes, at levels 2 and 3, are listed; the level-1 sample
		// at 10 minutes is left out.
		assertEquals("Time\n\n" + time("hh:mm a", START + 20 * MINUTE) + "\n"
				+ time("hh:mm a", START + 30 * MINUTE) + "\n", text(details, R.id.tvTime));
		assertEquals(statuses, text(details, R.id.tvStatus));
	}

	@Test
	public void sleepDetailsListLightAndAwakeTimes() {
		// For movement, levels 2 and 3 read as Light and Awake.
		assertDetailsList(Sleep_details.class, "Sleep Status\n\nLight\nAwake\n");
	}

	@Test
	public void noiseDetailsListMediumAndHighTimes() {
		// For noise, the same levels read as Medium and High.
		assertDetailsList(Noice_details.class, "Snoring Status\n\nMedium\nHigh\n");
	}

	@Test
	public void chartOfHoursOpensTheFullChartsFromThreeNights() throws Exception {
		// Two nights are too few, so a touch only shows a toast and opens nothing.
		storeNights(2);
		Activity chart = Robolectric.buildActivity(FullChart.class).setup().get();
		chartData(chart, R.id.webFullChart);
		touch(chart, R.id.webFullChart, MotionEvent.ACTION_DOWN);
		assertEquals("Minimum 3 days analysis required.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chart).getNextStartedActivity());

		// Ten more nights make twelve. The chart shows 10 points, and the first is 7.5 hours from
		// a 450-minute night.
		storeNights(10);
		chart = Robolectric.buildActivity(FullChart.class).setup().get();
		JSONObject hours = new JSONObject(chartData(chart, R.id.webFullChart));
		JSONArray data = hours.getJSONArray("datasets").getJSONObject(0).getJSONArray("data");
		assertEquals(10, data.length());
		assertEquals(7.5, data.getDouble(0), 0);
		touch(chart, R.id.webFullChart, MotionEvent.ACTION_DOWN);
		assertEquals(Full_Screen_Chart.class.getName(),
				shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fullChartsSwitchAndReadTheChosenDays() throws Exception {
		storeNights(12);
		Activity charts = Robolectric.buildActivity(Full_Screen_Chart.class).setup().visible().get();
		// By default ten days are read, even though twelve nights exist.
		assertEquals(10, new JSONObject(chartData(charts, R.id.webFullChart)).getJSONArray("labels").length());
		JSONArray efficiency = new JSONObject(chartData(charts, R.id.webBarEfficChart))
				.getJSONArray("datasets").getJSONObject(0).getJSONArray("data");
		assertEquals(10, efficiency.length());
		// Efficiency is passed as the stored text, so 87.46 keeps both decimals.
		assertEquals("87.46", efficiency.getString(0));
		JSONArray pie = new JSONArray(chartData(charts, R.id.webPieChart));
		// Each pie slice carries its label, the stored percentage and the chosen number of days.
		// That is 10 here and 20 after the spinner change, whatever the number of nights.
		assertEquals("Awake 20.0 10, Light 30.0 10, Deep 50.0 10", slices(pie));

		charts.findViewById(R.id.Btn_PieGraph).performClick();
		// Each button shows its own chart and hides the other two.
		assertEquals("gone visible gone", shown(charts));
		charts.findViewById(R.id.Btn_BarEfficency).performClick();
		assertEquals("gone gone visible", shown(charts));
		charts.findViewById(R.id.Btn_Line).performClick();
		assertEquals("visible gone gone", shown(charts));

		((Spinner) charts.findViewById(R.id.spinnerDaySelect)).setSelection(1); // 20 days
		// Idling lets the spinner deliver its selection before the charts are read again.
		ShadowLooper.idleMainLooper();
		// Twenty days take in all twelve nights, so twelve labels.
		assertEquals(12, new JSONObject(chartData(charts, R.id.webFullChart)).getJSONArray("labels").length());
		assertEquals("Awake 20.0 20, Light 30.0 20, Deep 50.0 20",
				slices(new JSONArray(chartData(charts, R.id.webPieChart))));
	}

	@Test
	public void pieChartKeepsItsNumbersInACommaDecimalLocale() throws Exception {
		storeNights(3);
		Locale locale = Locale.getDefault();
		// A German default locale writes decimals with a comma. The pie values must still read
		// 20.0, 30.0 and 50.0 so that the data parses as JSON.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity charts = Robolectric.buildActivity(Full_Screen_Chart.class).setup().get();
			assertEquals("Awake 20.0 10, Light 30.0 10, Deep 50.0 10",
					slices(new JSONArray(chartData(charts, R.id.webPieChart))));
		} finally {
			// Restores the default locale so later tests run as before.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void databaseUpgradeDropsTheTablesAndMakesThemAgain() throws Exception {
		storeNights(1);
		// The nested DatabaseHelper is reached through reflection and setAccessible so onUpgrade
		// can be called directly.
		Constructor<?> make = Class.forName(MyDatabaseHelper.class.getName() + "$DatabaseHelper")
				.getDeclaredConstructor(Context.class);
		make.setAccessible(true);
		SQLiteOpenHelper helper = (SQLiteOpenHelper) make.newInstance(RuntimeEnvironment.getApplication());
		// An upgrade from version 1 to 2 must drop the stored night. A fresh insert then gets id
		// 1, so the recreated table numbers rows from the start again.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(0, db.getAllRecords().getCount());
		db.insertTableAlarmTracker("1000", "true", "true");
		assertEquals(1, db.lastInsertedId());
	}

	private static String slices(JSONArray pie) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < pie.length(); i++) {
			JSONObject slice = pie.getJSONObject(i);
			// Turns each slice's lable, value and days keys into text such as "Awake 20.0 10".
			text.append(i > 0 ? ", " : "").append(slice.getString("lable")).append(' ')
					.append(slice.getString("value")).append(' ').append(slice.getInt("days"));
		}
		return text.toString();
	}

	private static String shown(Activity charts) {
		StringBuilder text = new StringBuilder();
		// Checks the charts in this order: line, pie, efficiency bars.
		for (int id : new int[] { R.id.webFullChart, R.id.webPieChart, R.id.webBarEfficChart })
			text.append(text.length() > 0 ? " " : "")
					.append(charts.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "gone");
		return text.toString();
	}
}
