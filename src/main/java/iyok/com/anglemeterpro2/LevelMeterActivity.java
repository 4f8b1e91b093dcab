package iyok.com.anglemeterpro2;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the device's tilt from flat in whole degrees, less the calibration offset stored in
 * MainActivity.calibrateValue.
 */
public class LevelMeterActivity extends Activity {

    // Sensor Manager
    SensorManager sensorManager = null;

    // Declare Sensor EventListener
    SensorEventListener sensorEventListener;

    // Declare Result Text
    TextView levelResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level_meter);

        levelResult = findViewById(R.id.level_result);

        // Activate Sensor
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Initial Sensor Listener
        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Measured as CalibrateActivity does: m/s² to g, with an exact zero replaced
                    // so the ratio stays finite.
                    float ay = event.values[1] / 9.8f;
                    float az = event.values[2] / 9.8f;
                    if (az == 0) {
                        az = 0.01f;
                    }

                    // atan gives -90 to 90 degrees; adding 180 and taking the distance from 180
                    // folds it as CalibrateActivity does, so a device lying flat reads 0.
                    int angleShow = (int) (Math.toDegrees(Math.atan(ay / az)) + 180);
                    // Example from the test: a 20.5 degree tilt gives atan 20.5; plus 180 is
                    // 200.5, cast to 200, 20 from 180; less an offset of 2 shows 18. The cast
                    // truncates after the shift, so -20.5 gives 159.5, cast to 159, and reads 21.
                    // The result goes negative when the offset is larger than the tilt.
                    int level = Math.abs(angleShow - 180) - MainActivity.calibrateValue;
                    levelResult.setText(Integer.toString(level));
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        // Registered here and removed only in onDestroy, so readings keep arriving while the
        // screen is paused or stopped.
        sensorManager.registerListener(sensorEventListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onDestroy() {
        Log.d("LevelMeterActivity", "onDestroy");
        // Balances the registration made in onCreate.
        sensorManager.unregisterListener(sensorEventListener);
        super.onDestroy();
    }
}
