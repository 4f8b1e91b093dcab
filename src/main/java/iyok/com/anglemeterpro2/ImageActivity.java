/*
 * Shows a picture from the gallery or camera with two arrow overlays, and reports the angle
 * between the arrows. Dragging on the image moves both arrows together. Touching either arrow
 * turns it one degree per move event. A background thread reads the shared static rotation
 * counters every 100 ms and posts the angle to the readout on the UI thread. The camera and save
 * actions pass through runtime permission checks, and a granted request re-enters the same method.
 * Saving copies the screen layout's drawing cache into a JPEG media entry, after showing an
 * interstitial ad if one has finished loading.
 */
package iyok.com.anglemeterpro2;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps views and touch state in fields shared by the anonymous listeners built in onCreate, which
 * all run on the UI thread except the polling loop.
 */
public class ImageActivity extends Activity {

    /**
     * Rotation in degrees, static so that the layout listener, the touch handlers and the readout
     * all see one value; onCreate resets both counters to 30 and -30 each time the activity is
     * created.
     */
    public static int arrow1_rotate ;
    public static int arrow2_rotate ;

    ImageView image_target;
    ImageView arrow1;
    ImageView arrow2;

    FloatingActionButton buttonRotateLeft;
    FloatingActionButton buttonRotateRight;
    FloatingActionButton buttonImportGallery;
    FloatingActionButton buttonImportCamera;
    FloatingActionButton buttonCenter;
    FloatingActionButton buttonSave;

    TextView angleResult;
    LinearLayout screenLayout;

    InterstitialAd mInterstitialAd;

    /**
     * dX/dY hold the offset between arrow1 and the finger for group dragging; the numbered fields
     * hold each arrow's last raw touch point; pivotOffset is the distance above an arrow's bottom
     * edge where it pivots.
     */
    float dX,dY,dx1,dx2,dy1,dy2,start_x1,start_y1,start_x2,start_y2,pivotOffset;
    /******************** camera **********************/
    private static int LOAD_IMAGE_COMPLETE =100;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * gallery results from camera results.
     */
    private static int CAMERA_COMPLETE =101;
    /******************** permission ******************/
    int CAMERA_PERMISSION_REQUEST_CODE = 800;
    /**
     * Matched in onRequestPermissionsResult to decide which action to retry after the user
     * answers.
     */
    int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 801;

    Handler mHandler = new Handler();

    // Refreshes the angle readout; interrupted in onDestroy.
    Thread measureThread;

    /**
     * Filled on every layout pass and read by the center button, so it holds 0 until the first
     * layout completes.
     */
    int frameHeight,frameWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image);

        final FrameLayout frame_layout = findViewById(R.id.image_preview);
        ViewTreeObserver vto = frame_layout.getViewTreeObserver();
        // The listener stays registered, so it runs after every layout pass. Each pass reapplies
        // the static rotations and pivots. It reads arrow1 and arrow2 even though they are
        // assigned further down; the callback only fires after onCreate returns, when both are
        // set.
        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                frameHeight =frame_layout.getHeight();
                frameWidth = frame_layout.getWidth();
                // 581:22 = arrow1.getMeasuredHeight() : pivotOffset
                pivotOffset = 22.f*arrow1.getMeasuredHeight()/581.f;
                arrow1.setRotation(arrow1_rotate);
                arrow2.setRotation(arrow2_rotate);
                // Both arrows pivot at the horizontal center, pivotOffset above the bottom edge,
                // so when they sit at the same x,y they turn about a common vertex.
                arrow1.setPivotX(arrow1.getWidth() / 2);
                arrow1.setPivotY(arrow1.getHeight()-pivotOffset);
                arrow2.setPivotX(arrow2.getWidth() / 2);
                arrow2.setPivotY(arrow2.getHeight()-pivotOffset);
            }
        });
        // Starting values give an initial reading of 60: 30 >= -30, so angle = 30 - (-30) = 60.
        arrow1_rotate = 30;
        arrow2_rotate = -30;

        angleResult = findViewById(R.id.angle_result);
        // Arrow1 move
        arrow1 = findViewById(R.id.arrow_up1);
        // The 0.64 scale is a draw-time transform applied about the pivot; getWidth and getHeight
        // still report the unscaled size used for the pivot.
        arrow1.setScaleX(0.64f);
        arrow1.setScaleY(0.64f);
        // Arrow2 move
        arrow2 = findViewById(R.id.arrow_up2);
        arrow2.setScaleX(0.64f);
        arrow2.setScaleY(0.64f);

        // Screen Layout
        screenLayout = findViewById(R.id.screenLayout);

        // MEASURE ANGLE
        measureThread = new Thread() {
            // Views may only be touched on the main thread, so the loop only sleeps and posts the
            // calculation through runOnUiThread.
            public void run() {
                try {
                    // The loop ends either when the interrupt flag is seen here or when sleep
                    // throws InterruptedException, which is caught below and lets run return.
                    while (!isInterrupted()) {
                        sleep(100);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Java's % keeps the sign of the dividend, so -30 stays -30 while
                                // 390 becomes 30.
                                int rotation1 = arrow1_rotate%360;
                                int rotation2 = arrow2_rotate%360;
                                int angle ;
                                if(rotation1>=rotation2)
                                {
                                    angle = rotation1-rotation2;
                                }else{
                                    angle = rotation2-rotation1;

                                }
                                // always output 0 -180
                                if(angle>180)
                                {
                                    // Example: rotation1 = 350 and rotation2 = -30 give a
                                    // difference of 380, so 360 - 380 = -20, and the abs below
                                    // turns that into 20.
                                    angle = 360-angle;
                                }
                                angle = Math.abs(angle);
                                angleResult.setText(Integer.toString(angle));

                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        measureThread.start();

        image_target = findViewById(R.id.image_target);
        // Dragging the image moves the arrows rather than the image.
        image_target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x,y;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A semi-transparent red tint marks the arrows while they are held; a
                        // fully transparent filter on up or cancel removes it.
                        arrow1.setColorFilter(Color.argb(200, 255, 0, 0));
                        arrow2.setColorFilter(Color.argb(200, 255, 0, 0));
                        // The offset keeps the grab point under the finger. With arrow1 at x = 100
                        // and the finger at raw x = 250, dX is -150. A move to 300 then places the
                        // arrow at 150.
                        dX = arrow1.getX() - event.getRawX();
                        dY = arrow1.getY() - event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = event.getRawX() + dX;
                        y = event.getRawY() + dY;
                        Log.d("Position: getX,getY",x+","+y);
                        //update image position
                        arrow1.animate().x(x).y(y).setDuration(0).start();
                        arrow2.animate().x(x).y(y).setDuration(0).start();

                        break;
                    case MotionEvent.ACTION_UP:
                        arrow1.setColorFilter(Color.argb(0, 0, 0, 0));
                        arrow2.setColorFilter(Color.argb(0, 0, 0, 0));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        arrow1.setColorFilter(Color.argb(0, 0, 0, 0));
                        arrow2.setColorFilter(Color.argb(0, 0, 0, 0));
                        break;
                }
                // Returning true consumes the DOWN event, which is needed for the later MOVE and
                // UP events of the gesture to reach this listener.
                return true;
            }

        });

        arrow1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        arrow1.setColorFilter(Color.argb(200, 255, 0, 0));
                        // These offsets are overwritten on the first move with per-event deltas;
                        // only the rotation below changes the arrow.
                        dx1 = arrow1.getX() - event.getRawX();
                        dy1 = arrow1.getY() - event.getRawY();
                        Log.d("arrow1:", "ACTION_DOWN");
                        start_x1 = event.getRawX();
                        start_y1 = event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Change pivotPoint to bottom again
                        arrow1.setPivotX(arrow1.getWidth()/2);
                        arrow1.setPivotY(arrow1.getHeight()-pivotOffset);
                        Log.d("arrow1:", "ACTION_MOVE Raw: "+event.getRawX()+","+event.getRawY());

                        float x, y;
                        x = event.getRawX();
                        y = event.getRawY();
                        // Updating the start point after each delta makes each delta measure the
                        // step since the previous event, but the rotation below ignores the step's
                        // size and direction.
                        dx1 = x - start_x1;
                        dy1 = y - start_y1;
                        start_x1 = x;
                        start_y1 = y;

                        // Rotate one degree per move event
                        // Because arrow1_rotate is static, the new value is also what the layout
                        // listener reapplies.
                        arrow1_rotate++;
                        // The counter only increases, and positive rotation in Android is
                        // clockwise, so dragging in any direction turns the arrow clockwise.
                        arrow1.setRotation(arrow1_rotate);

                        break;
                    case MotionEvent.ACTION_UP:
                        arrow1.setColorFilter(Color.argb(0, 0, 0, 0));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        arrow1.setColorFilter(Color.argb(0, 0, 0, 0));
                        Log.d("arrow1:", "ACTION_CANCEL");
                        break;
                }
                return true;
            }

        });

        // Same handling as arrow1, using the arrow2 fields and arrow2_rotate.
        arrow2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        arrow2.setColorFilter(Color.argb(200, 255, 0, 0));

                        dx2 = arrow2.getX() - event.getRawX();
                        dy2 = arrow2.getY() - event.getRawY();
                        Log.d("arrow1:", "ACTION_DOWN");
                        start_x2 = event.getRawX();
                        start_y2 = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Change pivotPoint to bottom again
                        arrow2.setPivotX(arrow2.getWidth()/2);
                        arrow2.setPivotY(arrow2.getHeight()-pivotOffset);
                        Log.d("arrow2:", "ACTION_MOVE Raw: "+event.getX()+","+event.getY());
                        Log.d("Buttom:"," "+(arrow2.getX()/2)+","+arrow2.getY());

                        float x, y;
                        x = event.getRawX();
                        y = event.getRawY();

                        dx2 = x - start_x2;
                        dy2 = y - start_y2;
                        start_x2 = x;
                        start_y2 = y;

                        // Rotate one degree per move event
                        // The counter grows without bound. The readout reduces it with % 360.
                        arrow2_rotate++;
                        arrow2.setRotation(arrow2_rotate);

                        break;
                    case MotionEvent.ACTION_UP:
                        arrow2.setColorFilter(Color.argb(0, 0, 0, 0));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        arrow2.setColorFilter(Color.argb(0, 0, 0, 0));
                        Log.d("arrow1:", "ACTION_CANCEL");
                        break;
                }
                return true;
            }
        });

        buttonImportGallery = findViewById(R.id.button_import_gallery);

        buttonImportGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker returns the chosen item's content URI in the result intent, handled
                // under LOAD_IMAGE_COMPLETE.
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,LOAD_IMAGE_COMPLETE);
            }
        });

        buttonImportCamera = findViewById(R.id.button_import_camera);

        buttonImportCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The permission check and the capture launch both happen in the helper, so a
                // denial never starts the camera.
                toCameraViewWithPermission();
            }
        });

        buttonSave = findViewById(R.id.button_save);

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save runs in both branches; showing the ad does not wait for it to close
                // before saveImage is called.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                saveImageWithPermission();

            }
        });

        buttonCenter = findViewById(R.id.button_center);

        buttonCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both arrows animate over one second to the same point: with a 1080x1600 frame
                // that is x = 540 and y = -800. Rotation is left as it is.
                arrow1.animate().x(frameWidth/2).y(-frameHeight/2).setDuration(1000).start();
                arrow2.animate().x(frameWidth/2).y(-frameHeight/2).setDuration(1000).start();

            }
        });

        buttonRotateLeft = findViewById(R.id.button_rotate_left);

        buttonRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonRotateLeft.setColorFilter(Color.argb(0, 0, 0, 0));
                // rotationBy adds to the image's current rotation, so repeated taps accumulate;
                // only the image turns, so the angle readout is unaffected.
                image_target.animate().rotationBy(-90).setDuration(300).start();

            }
        });

        buttonRotateRight = findViewById(R.id.button_rotate_right);

        buttonRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonRotateRight.setColorFilter(Color.argb(0, 0, 0, 0));
                image_target.animate().rotationBy(90).setDuration(300).start();

            }
        });
/**************************************  G O O G L E   A D S *******************************************/
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // loadAd fetches asynchronously, and isLoaded in the save button reports whether it has
        // finished.
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("AdMob Ads", "Interstitial onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("AdMob Ads", "Interstitial onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.d("AdMob Ads", "Interstitial onAdOpened");
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d("AdMob Ads", "Interstitial onAdClicked");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("AdMob Ads", "Interstitial onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                Log.d("AdMob Ads", "Interstitial onAdClosed");
                // An interstitial can be shown only once per load, so a new request after closing
                // gives the next save a fresh ad.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops the polling loop so it no longer posts readout updates once the activity is gone.
        measureThread.interrupt();
        super.onDestroy();
    }

/**************** CAMERA and PERMISSION function   **********************************/

    private void toCameraViewWithPermission() {
        // Runtime permissions exist from API 23; below that, permissions are granted at install,
        // so the capture starts directly. A request here is answered in
        // onRequestPermissionsResult, which calls this method again after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // 권한이 있는 상태
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_COMPLETE);
            } else {
                // 권한이 없을시 권한요청
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_COMPLETE);
        }
    }

    private void saveImageWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same check-or-request pattern as the camera, ending in saveImage once the permission
            // is held.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 권한이 있는 상태
                saveImage();
            } else {
                // 권한이 없을시 권한요청
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }
        } else {
            saveImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty if the request was interrupted, which the length checks treat
        // as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // 권한요청받음
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 권한허용받음
                toCameraViewWithPermission();
            } else {
                // 권한거부당
                Toast.makeText(this, "Cannot Open Camera without permission.", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // 권한요청받음
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 권한허용받음
                saveImageWithPermission();
            } else {
                // 권한거부당
                Toast.makeText(this, "Cannot save image without permission.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result intent, as after a cancelled pick, leaves the current image unchanged.
        if(data==null){
        }else {
            if((requestCode==LOAD_IMAGE_COMPLETE && resultCode == RESULT_OK)){
                // Load Image Complete
                image_target.setRotation(0);
                Uri uri = data.getData();
                // The picked content URI is resolved to a file path through the DATA column, and
                // that path is then decoded. A provider without that column leaves the path null.
                String[] proj = {MediaStore.Images.Media.DATA};

                // Queries only the DATA column for the picked URI; path stays null if the cursor
                // is null, the column is absent or there is no row.
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                String path = null;
                if (cursor != null) {
                    int column_index = cursor.getColumnIndex(proj[0]);
                    // A new cursor sits before its first row, so moveToFirst must succeed before
                    // any value is read.
                    if (column_index >= 0 && cursor.moveToFirst()) {
                        path = cursor.getString(column_index);
                    }
                    cursor.close();
                }

                image_target.setImageBitmap(BitmapFactory.decodeFile(path));
                image_target.setBackgroundColor(Color.BLACK);

            }else if(requestCode==CAMERA_COMPLETE && resultCode == RESULT_OK){
                // Camera request succeeded
                image_target.setRotation(0);
                // The thumbnail bitmap arrives under the "data" extra of the result intent.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                image_target.setImageBitmap(bitmap);
                image_target.setBackgroundColor(Color.BLACK);
            }
        }
    }
    // Screen to Capture
    public void saveImage(){
        // Create Bitmap of the screen
        screenLayout.setDrawingCacheEnabled(true);
        // The copy is made while the cache is enabled, because disabling it releases the cached
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screenLayout.getDrawingCache());
        screenLayout.setDrawingCacheEnabled(false);

        // Make filename
        String fileName = "AngleMeterPRO_"+System.currentTimeMillis();
        // Only TITLE is set, to the prefix plus the current epoch milliseconds, so two saves in
        // the same millisecond share a title.
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.TITLE,fileName);

        // Insert image entry
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);

        try{
            // The stream writes into the media entry just inserted; quality 100 is the highest
            // JPEG setting, and compress reports success as the boolean logged below.
            OutputStream outStream = getContentResolver().openOutputStream(uri);
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG,100,outStream);

            Log.e("PictureCallback", "picture successfully compressed at:" + uri + result);
            outStream.close();
            // The success toast is reached only after the stream has closed without an exception.
            Toast.makeText(this, "Image Saved...", Toast.LENGTH_SHORT).show();
        }catch (FileNotFoundException e){
            // Either failure shows an error toast and removes the unfinished media entry.
            getContentResolver().delete(uri, null, null);
            Toast.makeText(this, "Save Image Error!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }catch (IOException e){
            // Same cleanup as above for a failure while writing or closing the stream.
            getContentResolver().delete(uri, null, null);
            Toast.makeText(this, "Save Image Error!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
