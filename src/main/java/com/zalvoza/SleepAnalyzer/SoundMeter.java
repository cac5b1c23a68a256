/*
 * Holds one MediaRecorder at a time. start builds it and starts it writing to /dev/null,
 * getAmplitude scales its peak, and stop stops and releases it and clears the field so
 * getAmplitude returns 0 again.
 */
package com.zalvoza.SleepAnalyzer;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Listens to the microphone through a MediaRecorder that keeps nothing, and reports its loudness.
 */
public class SoundMeter {
	/**
	 * The recorder's peak of 0 to 32767 is divided by this, so the levels run from 0 to about 12
	 * and NoiseAlert's thresholds of 6 (medium) and 10 (high) fall inside them.
	 */
	private static final double AMPLITUDE_STEP = 2700.0;
	private MediaRecorder mRecorder = null;

	public void start() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile("/dev/null");
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e("SoundMeter", "prepare failed", e);
		}
		mRecorder.start();
	}

	public void stop() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * The loudest level since the last call, or 0 while not recording.
	 */
	public double getAmplitude() {
		if (mRecorder == null)
			return 0;
		// getMaxAmplitude resets its peak on each call, so a reading covers only the time since
		// the previous one. A peak of 16200 gives 6.0, the medium threshold.
		return mRecorder.getMaxAmplitude() / AMPLITUDE_STEP;
	}
}
