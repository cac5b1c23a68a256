package com.zalvoza.SleepAnalyzer;

/**
 * Only the type of Alarm_Activity's unused field; the dial is drawn by CircularSeekBar.
 */
public class ClockView {
}
