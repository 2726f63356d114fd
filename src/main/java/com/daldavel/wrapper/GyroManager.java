package com.daldavel.wrapper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Keeps the gyroscope's last rates in the array that nativeInit hands to the engine, which reads
 * it in place.
 */
public class GyroManager implements SensorEventListener {
	private static GyroManager gyroManager = new GyroManager();
	/**
	 * Final and filled in place, so the reference the engine holds stays valid.
	 */
	private static final float[] gyro = new float[3];

	public static GyroManager getInstance() {
		return gyroManager;
	}

	public static float[] getGyro() {
		return gyro;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Copies the three axis rates over the previous ones.
		System.arraycopy(event.values, 0, gyro, 0, gyro.length);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
