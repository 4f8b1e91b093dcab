/*
 * Checks that the preview camera follows the surface. Robolectric creates no real surface, so the
 * test calls the activity's registered callbacks on Robolectric's holder by hand. It then inspects
 * the camera through its shadow.
 */
package iyok.com.anglemeterpro2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
public class CameraViewActivityTest {

    @Test
    public void previewRunsWhileTheSurfaceExists() {
        CameraViewActivity activity = Robolectric.setupActivity(CameraViewActivity.class);
        FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();

        // Calling each registered callback reaches the activity's own without needing a reference
        // to it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = activity.camera;
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        // The preview must be attached to this very holder, not merely started.
        assertSame(holder, shadowCamera.getPreviewDisplay());

        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // The shadow was taken before destruction because the activity nulls its camera field on
        // destroy.
        assertTrue(shadowCamera.isReleased());
    }
}
