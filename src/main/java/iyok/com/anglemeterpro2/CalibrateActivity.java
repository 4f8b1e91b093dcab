/*
 * Reads the accelerometer, turns the ratio of the y and z readings into a tilt of about 0 to 90
 * degrees at most once per 80 millisecond window, and keeps the latest value in angleSet. Pressing
 * the calibrate image checks that tilt: under 6 it is copied to angleChecked and a success dialog
 * appears, otherwise a failure dialog. Only the success dialog's OK button writes angleChecked
 * into the static MainActivity.calibrateValue, and either OK button shows an interstitial ad if
 * one has loaded. The sensor listener is registered in onCreate and removed in onDestroy.
 */
package iyok.com.anglemeterpro2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class CalibrateActivity extends Activity {

    // Sensor Manager
    SensorManager sensorManager = null;

    // Declare Dialogs
    AlertDialog alertCalibrateComplete = null;
    AlertDialog alertCalibrateFail = null;

    // Value Used for Measuring angle
    int  angleSet;
    // The reading that passed the check when the calibrate button was pressed
    int  angleChecked;
    /**
     * Start time of the current 80 millisecond throttle window; zero means no window is open, so
     * the next sensor event opens one.
     */
    long lastTimeMillisec = 0;

    // Declare Button
    ImageView buttonCalibrate;

    // Declare Sensor EventListener
    SensorEventListener sensorEventListener;

    // Declare Google Mobile Ads Variable
    InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_calibrate);

        alertCalibrateComplete = new AlertDialog.Builder(CalibrateActivity.this).create();
        alertCalibrateComplete.setMessage("CALIBRATE  Complete!");
        // This runs only after a passed check, so calibrateValue gets the reading captured at the
        // press, even if angleSet has changed since.
        alertCalibrateComplete.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Set Value for Static Variable
                MainActivity.calibrateValue = angleChecked;
                Log.d("calibrateValue: ", "" + angleChecked);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

            }
        });

        alertCalibrateFail = new AlertDialog.Builder(CalibrateActivity.this).create();
        alertCalibrateFail.setMessage("CALIBRATE Fail!\n\n" +
                "ensure push your device on horizontal plane.");
        // The failure path leaves MainActivity.calibrateValue unchanged and shares only the ad
        // step with the success dialog.
        alertCalibrateFail.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("CalibrateValue", "Button Clicked!");

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });


        // Find Button and Initial
        buttonCalibrate = findViewById(R.id.button_calibrate_me);
        buttonCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With angleSet at 5 the check passes and 5 is stored, while 6 fails. The int
                // field starts at 0, so a press before any processed sensor event passes with 0.
                if(Math.abs(angleSet) < 6){
                    angleChecked = angleSet;
                    alertCalibrateComplete.show();
                } else {
                    alertCalibrateFail.show();
                }

            }
        });



        // Activate Sensor
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Initial Sensor Listener
        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Dividing by 9.8 gives each axis in units of g, so a device lying flat reads
                    // roughly ax 0, ay 0, az 1.
                    float ax = event.values[0] / 9.8f;
                    float ay = event.values[1] / 9.8f;
                    float az = event.values[2] / 9.8f;
                    double angle = 0;

                    // Replacing an exact zero keeps the ratio below finite. Without it, ay/0
                    // gives Infinity and 0/0 gives NaN.
                    if (ax == 0) {
                        ax = 0.01f;
                    }

                    if (ay == 0) {
                        ay = 0.01f;
                    }

                    if (az == 0) {
                        az = 0.01f;
                    }

                    // Only the ratio matters, so (ay, az) and (-ay, -az) give the same angle.
                    // Math.atan returns radians strictly between -π/2 and π/2.
                    angle = Math.atan(ay / az);

                    // CHECK IF TIME 80 MILLISECONDS HAS PASSED?
                    if (lastTimeMillisec == 0) {
                        lastTimeMillisec = System.currentTimeMillis();
                    }

                    // The first event of a window sets its start, and events inside it return
                    // early. The first event after 80 ms is processed and clears the window, so
                    // the event after it opens a new one.
                    if (System.currentTimeMillis() - lastTimeMillisec < 80) {
                        return;
                    }
                    lastTimeMillisec = 0;

                    // Adding 180 shifts the range to about 90..270, and the cast truncates. For
                    // example, ay 0.1 and az 0.995 give about 5.74 degrees, so 185.
                    int angleShow = (int) (radToDeg(angle) + 180);
                    Log.d("Angle ay: ", "" + ay);

                    // This branch holds 90..180, and values above 90 are mirrored. Flat (180 here)
                    // becomes 0, and ay -0.1 with az 0.995 gives 174.26, truncated to 174, then 6.
                    // When |ax| is 9 g or more, neither branch runs and angleSet keeps its old
                    // value.
                    if (angleShow >= 0 && angleShow <= 180 && Math.abs(ax) < 9) {

                        if (angleShow > 90) {
                            angleShow = 180 - angleShow;

                            if (angleShow < 0) {
                                angleShow = 0;
                            }
                        }
                        angleSet = angleShow;
                    } else if (angleShow > 180 && Math.abs(ax) < 9) {

                        // Values above 180 come from positive atan results and are shifted back,
                        // so 185 becomes 5.
                        angleShow -= 180;
                        angleShow = Math.abs(angleShow);

                        angleSet = angleShow;
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        // SENSOR_DELAY_FASTEST asks for events as fast as the hardware allows, and the 80
        // millisecond window above limits how often angleSet changes.
        sensorManager.registerListener(sensorEventListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);

        // Initial Admob
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The first ad is requested here. The OK buttons show it only once loading has finished,
        // and otherwise they just log.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                Log.d("AdMob Ads","Interstitial onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdMob Ads","Interstitial onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.d("AdMob Ads","Interstitial onAdOpened");
            }

            @Override
            public void onAdClicked() {
                Log.d("AdMob Ads","Interstitial onAdClicked");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("AdMob Ads","Interstitial onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("AdMob Ads","Interstitial onAdClosed");
                // A new ad is requested after each one closes, so a later OK press can show
                // another.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    @Override
    protected void onDestroy() {
        Log.d("CalibrateActivity", "onDestroy");
        // Removing the listener registered in onCreate stops sensor callbacks into this activity
        // after it is destroyed.
        sensorManager.unregisterListener(sensorEventListener);
        super.onDestroy();
    }

    // DEGREE TO RADIAN CONVERTER
    public double degToRad(int angle) {
        // For example, 90 gives π/2, about 1.5708.
        return (angle * Math.PI) / 180;
    }

    // RADIAN TO DEGREE CONVERTER
    public double radToDeg(double angle) {
        // Applied to the atan result, so 0.1002 radians gives about 5.74 degrees.
        return (angle * 180) / Math.PI;
    }
}
