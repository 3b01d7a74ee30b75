/*
 * Tracks which way the device is tilted from accelerometer readings and reports it to an
 * OrientationCallback. The constructor registers for both accelerometer and magnetic-field events,
 * so listening begins on construction and lasts until stopListening. The callback fires on every
 * accelerometer event, not only when the orientation changes.
 */
package com.ui.base.update;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationMonitor implements SensorEventListener {
	float[] accelerometerValues = new float[3];
	float[] magneticValues = new float[3];
	float[] orientationValues = new float[3];
	float[] rotationMatrix = new float[9];
	OrientationCallback listener;
	private SensorManager sensorManager;

	public OrientationMonitor(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void stopListening() {
		// Removes this listener from every sensor it was registered for.
		sensorManager.unregisterListener(this);
	}

	public void setListener(OrientationCallback callback) {
		listener = callback;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only accelerometer events are used, and nothing is reported until a callback is set.
		if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()
				&& listener != null) {
			final float[] values = event.values;
			float xValue = values[0];
			float yValue = values[1];
			// The x axis is tested before y with a threshold of ±5: x=-7, y=6 reports (180, 2); if
			// both lie within ±5, as when the device is flat, (0, 0) is reported.
			if (xValue < -5) {
				listener.onOrientationChanged(180, 2);
			} else if (xValue > 5) {
				listener.onOrientationChanged(0, 0);
			} else if (yValue < -5) {
				listener.onOrientationChanged(270, 3);
			} else if (yValue > 5) {
				listener.onOrientationChanged(90, 1);
			} else {
				listener.onOrientationChanged(0, 0);
			}
		}
	}
}
