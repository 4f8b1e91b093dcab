/*
 * Checks the calibrate flow of CalibrateActivity under Robolectric. Simulated accelerometer
 * readings set the measured tilt, and a click on the calibrate button shows an alert dialog. The
 * dialog's negative button then decides what lands in the static MainActivity.calibrateValue. A
 * small tilt passes and is stored; a large one fails and leaves the value alone.
 */
package iyok.com.anglemeterpro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CalibrateActivityTest {

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private CalibrateActivity activity;

    @Before
    public void setUp() {
        // The offset is static, so it is reset here; the expected 0 in the failure test then comes
        // from this line, not from an earlier test.
        MainActivity.calibrateValue = 0;
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registered before the activity is built, so the accelerometer exists when the activity
        // looks it up.
        shadowOf(sensorManager).addSensor(accelerometer);
        activity = Robolectric.setupActivity(CalibrateActivity.class);
    }

    /** Sends readings of a device tilted about its x axis, far enough apart to pass the 80 ms throttle. */
    private void tilt(double degrees) throws InterruptedException {
        // Gravity is split about the x axis, 9.8 sin on y and 9.8 cos on z, so y/z equals
        // tan(degrees).
        float[] values = {0f, (float) (9.8 * Math.sin(Math.toRadians(degrees))),
                (float) (9.8 * Math.cos(Math.toRadians(degrees)))};
        for (int i = 0; i < 2; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
            Thread.sleep(100);
        }
    }

    private AlertDialog pressCalibrate() {
        activity.findViewById(R.id.button_calibrate_me).performClick();
        // Runs the main-thread work the click queued, so the dialog is showing before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void flatDeviceCompletesAndOkStoresTheReading() throws InterruptedException {
        // Under the fold LevelMeterActivity uses, 3.5 degrees gives (int) 183.5 = 183, then |183 -
        // 180| = 3, which is the value expected at the end.
        tilt(3.5);

        AlertDialog dialog = pressCalibrate();
        assertEquals("CALIBRATE  Complete!", shadowOf(dialog).getMessage().toString());
        // A tilt while the dialog is up does not change the reading that passed the check.
        tilt(30);

        // The negative button is the one that accepts here, as the stored 3 shows.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, MainActivity.calibrateValue);
    }

    @Test
    public void tiltedDeviceFailsAndKeepsTheValue() throws InterruptedException {
        // -30 degrees folds to |150 - 180| = 30, too far from flat to pass.
        tilt(-30);

        AlertDialog dialog = pressCalibrate();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("CALIBRATE Fail!"));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.calibrateValue);
    }
}
