/*
 * Shows the camera's live picture across the whole screen with no title bar. onCreate only builds
 * the window and registers a SurfaceHolder callback, and all camera work happens inside that
 * callback. The camera field is the one piece of state its creation and destruction handlers
 * share, and it is non-null only between them.
 */
package iyok.com.anglemeterpro2;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;

/**
 * A live camera preview filling the screen. The camera is opened when the preview surface is
 * created and released when it is destroyed.
 */
public class CameraViewActivity extends Activity {

    /**
     * Package-visible and non-null only while the surface exists; CameraViewActivityTest reads it
     * directly to inspect the opened camera.
     */
    Camera camera;
    SurfaceView cameraPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_view);

        cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);
        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                camera = Camera.open();
                try {
                    // The preview needs its target surface before startPreview, and the holder is
                    // usable only from surfaceCreated on.
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                } catch (IOException e) {
                    Log.e("CameraViewActivity", "Cannot start the preview", e);
                }
            }

            // Size changes are ignored: the preview keeps running as it was started.
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The null check makes a destroy without a prior create, or a second destroy, do
                // nothing.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        });
    }
}
