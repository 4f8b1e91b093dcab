/*
 * Feeds one accelerometer reading into LevelMeterActivity with a calibration offset set, then
 * checks the tilt shown in whole degrees.
 */
package iyok.com.anglemeterpro2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LevelMeterActivityTest {

    @Test
    public void showsTiltLessCalibration() {
        SensorManager sensorManager =
                (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before setup, since the activity takes the default accelerometer and registers for
        // it in onCreate.
        shadowOf(sensorManager).addSensor(accelerometer);
        MainActivity.calibrateValue = 2;
        LevelMeterActivity activity = Robolectric.setupActivity(LevelMeterActivity.class);

        // 20.5 degrees: atan gives 20.5, plus 180 is 200.5, truncated to 200 and folded to 20,
        // less the offset 2 is 18. The half degree keeps float error away from the truncation
        // edge.
        double tilt = Math.toRadians(20.5);
        float[] values = {0f, (float) (9.8 * Math.sin(tilt)), (float) (9.8 * Math.cos(tilt))};
        // Robolectric hands the event straight to the registered listener, so the text is already
        // set when it is read.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());

        assertEquals("18", ((TextView) activity.findViewById(R.id.level_result)).getText().toString());
    }
}
