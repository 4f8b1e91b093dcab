/*
 * Checks each menu button of PopupMenuActivity. Calibrate and level start their screens and finish
 * the menu, while cancel only finishes it. Camera and image ask for permissions, each with its own
 * request code. Camera opens its view only when every requested permission comes back granted;
 * otherwise a toast shows and the menu stays. Each test starts from the fresh activity setUp
 * builds.
 */
package iyok.com.anglemeterpro2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuActivityTest {

    /**
     * Order matters, since assertArrayEquals compares against the requested list position by
     * position.
     */
    private static final String[] CAMERA_PERMISSIONS =
            {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PopupMenuActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(PopupMenuActivity.class);
    }

    private void tap(int id) {
        // A down and an up at (10,10) inside the view, sent through the touch path instead of
        // performClick.
        View button = activity.findViewById(id);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Both checks are needed: the menu starts the next screen and also closes itself.
     */
    private void assertStartedAndFinished(Class<?> expected) {
        assertEquals(expected.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calibrateAndLevelOpenTheirScreens() {
        tap(R.id.button_calibrate);
        assertStartedAndFinished(CalibrateActivity.class);

        // The first tap finished the menu, so a fresh one is built for the second button.
        setUp();
        tap(R.id.button_level);
        assertStartedAndFinished(LevelMeterActivity.class);
    }

    @Test
    public void cancelFinishesWithoutStartingAnything() {
        tap(R.id.button_cancel);

        assertTrue(activity.isFinishing());
        // null means no intent was started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraAsksForPermissionsThenOpensOnGrant() {
        tap(R.id.button_camera);

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(13, request.requestCode);
        assertArrayEquals(CAMERA_PERMISSIONS, request.requestedPermissions);

        // The application's permission state is set to match the granted result the activity then
        // receives.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA_PERMISSIONS);
        // Robolectric shows no prompt, so the result is delivered straight to the activity's
        // callback.
        activity.onRequestPermissionsResult(13, CAMERA_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertStartedAndFinished(CameraViewActivity.class);
    }

    @Test
    public void cameraDenialShowsToastAndMenuStays() {
        tap(R.id.button_camera);
        // Camera is granted but storage is not: the camera view still must not open.
        activity.onRequestPermissionsResult(13, CAMERA_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals("Cannot Open Camera without permission.", ShadowToast.getTextOfLatestToast());
        // A denial leaves the menu open.
        assertFalse(activity.isFinishing());
        // The permission request is the last thing started: the camera view is not.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void imageAsksForPermissionsWithCode14() {
        tap(R.id.button_image);

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Image uses code 14 and adds read access to the two camera permissions.
        assertEquals(14, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
    }
}
