package com.ixvivel.game.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import filter.KalmanFilter;
import linalg.Matrix;

/**
 * Turns the phone's motion into the aim offset of expand vision: the gyroscope's turn since the
 * listener started, or without one the orientation from gravity and the magnetic field, goes into
 * the filter's measurement (x from the turn around the vertical axis, y from the tilt).
 */
public final class WeaponAimController {
    public static final class FilterState {
        public KalmanFilter kalman;
        public Matrix measurement;
    }

    public static WeaponAimController instance;

    public SensorManager sensorManager;
    public Sensor gyroscope;
    public Sensor accelerometer;
    public Sensor magnetometer;
    public boolean enabled = false;
    public final FilterState filterState = new FilterState();
    /** The angles in radians turned around each axis since the gyroscope listener started. */
    public float[] initialized;
    public long lastTimestamp;
    public final float[] gravity = new float[3];
    public final float[] geomagnetic = new float[3];

    public static WeaponAimController getInstance() {
        if (instance == null) {
            instance = new WeaponAimController();
        }
        return instance;
    }

    public final void measure(float x, float y) {
        Matrix measurement = filterState.measurement;
        if (measurement != null) {
            measurement.data[0][0] = x;
            measurement.data[1][0] = y;
        }
    }

    public final SensorEventListener gyroListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (lastTimestamp != 0L) {
                float seconds = (event.timestamp - lastTimestamp) * 1.0e-9f;
                for (int i = 0; i < 3; i++) {
                    initialized[i] += event.values[i] * seconds;
                }
                measure(initialized[1], initialized[0]);
            }
            lastTimestamp = event.timestamp;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public final SensorEventListener gravityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public final SensorEventListener magneticListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            float[] rotation = new float[9];
            if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                // azimuth turns the view sideways, pitch up and down
                measure(orientation[0], orientation[1]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
