/*
 * Shows the preference screen built from R.xml.preferences; the preference framework writes each
 * change straight to the default shared preferences, so nothing more is done here.
 */
package com.zalvoza.SleepAnalyzer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The alarm's settings, kept in the default shared preferences where AlarmReceiverActivity reads
 * them: vibration, snoozecheck, date (snooze minutes) and ringtone.
 */
public class Settings_Activity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
