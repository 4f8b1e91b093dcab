/*
 * Shows a portrait, fullscreen popup, sized to 80% of the screen, with five image buttons that
 * darken while pressed and act on release. Releasing one of the first four buttons stores a menu
 * number in userSelectedMenu. It then either shows an interstitial ad, when ads are enabled and
 * one is loaded, or goes straight to handleUserSelectedMenu; after an ad, onAdClosed makes that
 * same call. The calibrate and level choices start their screens at once. The camera and image
 * choices first gather any missing runtime permissions and ask for them under request codes 13 and
 * 14, and onRequestPermissionsResult launches the screen once all are granted. After each launch,
 * and on cancel, the popup finishes itself.
 */
package iyok.com.anglemeterpro2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuActivity extends Activity {
    ImageView buttonCalibrate ;
    ImageView buttonCamera ;
    ImageView buttonImage ;
    ImageView buttonLevel ;
    ImageView buttonCancel;

    /**
     * Pixel size for the menu buttons, chosen from screen density in onCreate; it stays 0 until
     * then.
     */
    int buttonWidth =0;
    int buttonHeight =0;

    /**
     * -1 means no choice yet, 0 is cancel and 1 to 4 are the menu entries. It is a field rather
     * than a local so that onAdClosed can still read the choice made before the ad was shown.
     */
    int userSelectedMenu = -1;

    AdView mAdView;
    /**
     * Created only when usedInterstitialAd is true; otherwise it stays null.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Controls every ad branch in this class. Nothing in this class assigns it, so with false,
     * button releases go straight to handleUserSelectedMenu.
     */
    boolean usedInterstitialAd = false;

    /**
     * Adds nothing to the default behaviour; it only passes the call to super.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Request code used only by toCameraViewWithPermission. The camera and image paths use 13 and
     * 14 instead.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remember that you should never show the action bar if the
        // status bar is hidden, so hide that too if necessary.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before content is added, so this and the fullscreen
        // flag have to come before setContentView; requesting a feature afterwards makes Android
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_popup_menu);

        buttonCalibrate = findViewById(R.id.button_calibrate);
        buttonCamera =findViewById(R.id.button_camera);
        buttonImage = findViewById(R.id.button_image);
        buttonLevel = findViewById(R.id.button_level);
        buttonCancel = findViewById(R.id.button_cancel);


        // Filled with the default display's size in pixels, which is used below to size the popup
        // window.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Density is turned back into dpi, e.g. a density of 2.0 gives 320. Only 160, 240, 320 and
        // 480 are matched exactly; any other value, such as 420 or 640, falls into the last branch
        // and gets 288.
        int dens = (int)(this.getResources().getDisplayMetrics().density * 160f);
        if (dens == 160){
            buttonWidth = 64;
            buttonHeight = 64;
        }else if (dens == 240 ){
            buttonWidth = 96;
            buttonHeight = 96;
        } else if (dens == 320) {
            buttonWidth = 192;
            buttonHeight = 192;
        }else if (dens == 480) {
            buttonWidth = 288;
            buttonHeight = 288;
        }else {
            buttonWidth = 288;
            buttonHeight = 288;
        }

        // Makes the popup window 80% of the display in each direction, truncated to whole pixels.
        // For example, 1080x1920 gives 864x1536.
        getWindow().setLayout((int)(width*.80),(int)(height*.80));

        // Every button uses the same touch pattern. DOWN applies a half-transparent black filter
        // to darken the image, and UP or CANCEL clears it with a fully transparent one. Returning
        // true consumes DOWN, which is what makes the view receive the later UP. MOVE is ignored,
        // so a release counts even if the finger has slid off the button.
        buttonCalibrate.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        buttonCalibrate.setColorFilter(Color.argb(0, 0, 0, 0) );

                        // Set before the ad is shown because the choice is acted on later, in
                        // onAdClosed, and not here.
                        userSelectedMenu = 1;
                        if (usedInterstitialAd) {
                            // If no ad has finished loading, the choice is handled right away, so
                            // the user is never left waiting for an ad.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                                handleUserSelectedMenu(userSelectedMenu);
                            }
                        }else{
                            handleUserSelectedMenu(userSelectedMenu);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN :
                        buttonCalibrate.setColorFilter(Color.argb(128, 0, 0, 0) );

                        break;
                    case MotionEvent.ACTION_MOVE :
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        buttonCalibrate.setColorFilter(Color.argb(0, 0, 0, 0) );
                        break;
                    default :
                        break;
                }
                return true;
            }
        });

        // Same pattern as the calibrate button; value 2 leads to the camera path and its
        // permission check.
        buttonCamera.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        buttonCamera.setColorFilter(Color.argb(0, 0, 0, 0) );

                        userSelectedMenu = 2;
                        if (usedInterstitialAd) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                                handleUserSelectedMenu(userSelectedMenu);
                            }
                        }else{
                            handleUserSelectedMenu(userSelectedMenu);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN :
                        buttonCamera.setColorFilter(Color.argb(128, 0, 0, 0) );
                        break;
                    case MotionEvent.ACTION_MOVE :
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        buttonCamera.setColorFilter(Color.argb(0, 0, 0, 0) );
                        break;
                    default :
                        break;
                }
                return true;
            }
        });

        // Same pattern; value 3 leads to the image path, which also needs read-storage permission.
        buttonImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        buttonImage.setColorFilter(Color.argb(0, 0, 0, 0) );

                        userSelectedMenu = 3;
                        if (usedInterstitialAd) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                                handleUserSelectedMenu(userSelectedMenu);
                            }
                        }else{
                            handleUserSelectedMenu(userSelectedMenu);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN :
                        buttonImage.setColorFilter(Color.argb(128, 0, 0, 0) );

                        break;
                    case MotionEvent.ACTION_MOVE :
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        buttonImage.setColorFilter(Color.argb(0, 0, 0, 0) );
                        break;
                    default :
                        break;
                }
                return true;
            }
        });

        // Same pattern; value 4 starts the level meter directly.
        buttonLevel.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, final MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        buttonLevel.setColorFilter(Color.argb(0, 0, 0, 0) );

                        userSelectedMenu = 4;
                        if (usedInterstitialAd) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                                handleUserSelectedMenu(userSelectedMenu);
                            }
                        }else{
                            handleUserSelectedMenu(userSelectedMenu);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN :
                        buttonLevel.setColorFilter(Color.argb(128, 0, 0, 0) );

                        break;
                    case MotionEvent.ACTION_MOVE :
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        buttonLevel.setColorFilter(Color.argb(0, 0, 0, 0) );

                        break;
                    default :
                        break;
                }
                return true;
            }
        });


        // Same press feedback as the other buttons, but its release closes the popup.
        buttonCancel.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, final MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        buttonCancel.setColorFilter(Color.argb(0, 0, 0, 0) );

                        // Cancel closes the popup directly and never goes through the ad or
                        // handleUserSelectedMenu.
                        userSelectedMenu = 0;
                        finish();
                        break;
                    case MotionEvent.ACTION_DOWN :
                        buttonCancel.setColorFilter(Color.argb(128, 0, 0, 0) );

                        break;
                    case MotionEvent.ACTION_MOVE :
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        buttonCancel.setColorFilter(Color.argb(0, 0, 0, 0) );
                        break;
                    default :
                        break;
                }
                return true;
            }
        });

        // While usedInterstitialAd is false, mInterstitialAd stays null; every use of it
        // elsewhere sits behind the same flag check.
        if (usedInterstitialAd) {
            // The SDK is initialised before the interstitial is created and loaded.
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

            mInterstitialAd = new InterstitialAd(this);

            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // Loading runs in the background; isLoaded() in the touch handlers stays false until
            // it completes.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.d("AdMob Ads", "Interstitial onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("AdMob Ads", "Interstitial onAdFailedToLoad");
                }

                @Override
                public void onAdOpened() {
                    Log.d("AdMob Ads", "Interstitial onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    Log.d("AdMob Ads", "Interstitial onAdClicked");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("AdMob Ads", "Interstitial onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    // Navigation waits for the ad to be dismissed. A fresh ad is requested first
                    // so one can be ready next time, and then the stored choice is carried out.
                    Log.d("AdMob Ads", "Interstitial onAdClosed");

                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    handleUserSelectedMenu(userSelectedMenu);

                }
            });
        }
    }

    /**
     * Dispatches on the stored number. 0 and any value outside 1 to 4 do nothing. 1 and 4 launch a
     * screen and finish the popup. 2 and 3 hand off to the permission-checking methods, which
     * finish the popup only when they launch.
     */
    private void handleUserSelectedMenu(int selectedMenu)
    {
        if(selectedMenu == 0){

        }else if (selectedMenu == 1)
        {
            startActivity(new Intent(PopupMenuActivity.this, CalibrateActivity.class));
            finish();
        }
        else if( selectedMenu == 2)
        {
            handleWithCameraActivityView();
        }
        else if( selectedMenu == 3)
        {
            handleWithImageActivityView();
        }
        else if( selectedMenu == 4)
        {
            startActivity(new Intent(PopupMenuActivity.this, LevelMeterActivity.class));
            finish();
        }
    }

    /**
     * Checks the permission against the application context and returns true only for
     * PERMISSION_GRANTED.
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getApplicationContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Collects only the permissions still missing. For example, if camera is granted and storage
     * is not, only the storage permission is requested under code 13. An empty list means nothing
     * is missing, so the camera view opens at once.
     */
    public void handleWithCameraActivityView() {


        List<String> featurePermissions = new ArrayList<String>();
        String CAMERA_PERMISSION = "android.permission.CAMERA";
        String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

        if (!hasPermission(CAMERA_PERMISSION)) {
            featurePermissions.add(CAMERA_PERMISSION);
        }
        if (!hasPermission(WRITE_EXTERNAL_STORAGE_PERMISSION)) {
            featurePermissions.add(WRITE_EXTERNAL_STORAGE_PERMISSION);
        }


        if (!featurePermissions.isEmpty()) {


            // The request is asynchronous, and the popup stays open until
            // onRequestPermissionsResult receives the answer for code 13.
            ActivityCompat.requestPermissions(
                    PopupMenuActivity.this,
                    featurePermissions
                            .toArray(new String[featurePermissions.size()]),
                    13);

        }else {
            startActivity(new Intent(PopupMenuActivity.this, CameraViewActivity.class));
            finish();
        }
    }

    /**
     * Works like the camera path but also checks read storage. The missing permissions go out
     * under code 14, and ImageActivity opens directly when none are missing.
     */
    public void handleWithImageActivityView() {


        List<String> featurePermissions = new ArrayList<String>();
        String CAMERA_PERMISSION = "android.permission.CAMERA";
        String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
        String READ_EXTERNAL_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";


        if (!hasPermission(CAMERA_PERMISSION)) {
            featurePermissions.add(CAMERA_PERMISSION);
        }
        if (!hasPermission(WRITE_EXTERNAL_STORAGE_PERMISSION)) {
            featurePermissions.add(WRITE_EXTERNAL_STORAGE_PERMISSION);
        }
        if (!hasPermission(READ_EXTERNAL_STORAGE_PERMISSION)) {
            featurePermissions.add(READ_EXTERNAL_STORAGE_PERMISSION);
        }

        if (!featurePermissions.isEmpty()) {
            // The answer arrives in onRequestPermissionsResult under code 14; the popup stays open
            // meanwhile.
            ActivityCompat.requestPermissions(
                    PopupMenuActivity.this,
                    featurePermissions
                            .toArray(new String[featurePermissions.size()]),
                    14);

        }else {
            startActivity(new Intent(PopupMenuActivity.this, ImageActivity.class));
            finish();
        }
    }


    /**
     * On API 23 and above, camera access is a runtime permission, so it is checked and, if
     * missing, requested with CAMERA_PERMISSION_REQUEST_CODE. On older versions the permission is
     * granted at install time, so the camera view is started directly.
     */
    private void toCameraViewWithPermission() {
        // Here, this is the current activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(PopupMenuActivity.this, CameraViewActivity.class));
                finish();
            } else {
                requestPermissions(new String[] {android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        }else {
            startActivity(new Intent(PopupMenuActivity.this, CameraViewActivity.class));
            finish();
        }
    }
    /**
     * Request code 13 comes from the camera path, 14 from the image path. Every permission in the
     * request must be granted, so a denial of any of them stops the launch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 13){
            // The length check matters because allGranted returns true for an empty array, which
            // can arrive when the request is interrupted. For example, results [GRANTED, DENIED]
            // fail, a toast is shown and the popup stays open.
            if (grantResults.length > 0 && allGranted(grantResults)) {
                startActivity(new Intent(PopupMenuActivity.this, CameraViewActivity.class));
                finish();
            } else {
                Toast.makeText(this, "Cannot Open Camera without permission.", Toast.LENGTH_LONG).show();
            }
        }
        else  if (requestCode == 14){
            // Same rule as code 13, but success opens ImageActivity.
            if (grantResults.length > 0 && allGranted(grantResults)) {
                startActivity(new Intent(PopupMenuActivity.this, ImageActivity.class));
                finish();
            } else {
                Toast.makeText(this, "Cannot Open Camera without permission.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns false at the first result that is not PERMISSION_GRANTED. An empty array yields
     * true, so callers must check its length first.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a new ad on return to this screen if none is loaded, for example after an
        // earlier load failed. The flag check keeps this away from the null mInterstitialAd when
        // ads are off.
        if (usedInterstitialAd) {
            if (!mInterstitialAd.isLoaded()) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("AdMob Ads", "Interstitial onResume loadAd");
            }
        }
    }
}
