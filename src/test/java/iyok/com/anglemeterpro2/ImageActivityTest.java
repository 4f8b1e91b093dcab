/*
 * Drives ImageActivity under Robolectric through its main paths. These are dragging the two arrows
 * and reading the angle text, stopping the readout thread on destroy, and turning the picture with
 * the rotate buttons. The rest are importing from the gallery or camera, saving to MediaStore, and
 * refusing camera or storage permission. Each test gets a freshly resumed activity from setUp and
 * observes results only through views, the content resolver, toasts or the activity's thread
 * field. Activity results and permission answers are fed in through Robolectric's shadows rather
 * than a real picker, camera or prompt.
 */
package iyok.com.anglemeterpro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Native graphics makes bitmaps really encode and decode, and the size and MIME checks below rely
 * on real pixel data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    /**
     * Kept so a test can walk the activity through pause, stop and destroy.
     */
    private ActivityController<ImageActivity> controller;
    private ImageActivity activity;
    private ImageView imageTarget;

    /** A picker's provider that serves a display name but no _data column. */
    public static class NoDataColumnProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection and selection and always answers with one row holding only the
         * display name, so any lookup of a file path column finds none.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"picked.png"});
            return cursor;
        }
        /**
         * Every write is a no-op; the provider only has to answer the query.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // setup() creates, starts and resumes the activity, so its views and the readout thread
        // are running before each test.
        controller = Robolectric.buildActivity(ImageActivity.class).setup();
        activity = controller.get();
        imageTarget = activity.findViewById(R.id.image_target);
    }

    private String readout() throws InterruptedException {
        // The readout is refreshed from a background thread every 100 ms.
        Thread.sleep(250);
        // Idling runs any main-looper work the refresh queued, so the text read next is current.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.angle_result)).getText().toString();
    }

    /**
     * A horizontal gesture: down at (5,5), then moves that step x and event time by 1 each, then
     * an up at x = 5 + moves.
     */
    private void drag(int id, int moves) {
        View arrow = activity.findViewById(id);
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 0; i < moves; i++) {
            arrow.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 5 + i, 5, 0));
        }
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, moves, MotionEvent.ACTION_UP, 5 + moves, 5, 0));
    }

    private void denyAndClick(String permission, int buttonId, int requestCode) {
        // Denied first, so the click has to ask for the permission instead of acting.
        shadowOf(activity.getApplication()).denyPermissions(permission);
        activity.findViewById(buttonId).performClick();

        // Robolectric records the request instead of showing a prompt, so its code is checked and
        // a denial is handed straight to the activity's callback.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void readoutFollowsArrowRotation() throws InterruptedException {
        // The readout before any drag.
        assertEquals("60", readout());

        // Five one-pixel moves leave arrow 2 at -25 degrees and the readout at 55; 130 moves on
        // arrow 1 leave it at 160 and the readout at 175.
        drag(R.id.arrow_up2, 5);
        assertEquals(-25f, activity.findViewById(R.id.arrow_up2).getRotation(), 0f);
        assertEquals("55", readout());

        drag(R.id.arrow_up1, 130);
        assertEquals(160f, activity.findViewById(R.id.arrow_up1).getRotation(), 0f);
        assertEquals("175", readout());
    }

    @Test
    public void readoutThreadStopsOnDestroy() throws InterruptedException {
        // The lifecycle steps run in their real order, ending in onDestroy.
        controller.pause().stop().destroy();

        // join waits up to one second for the thread to end, so a slow exit is not mistaken for a
        // thread still running.
        activity.measureThread.join(1000);
        assertFalse(activity.measureThread.isAlive());
    }

    @Test
    public void rotateButtonsTurnThePictureBy90Degrees() {
        activity.findViewById(R.id.button_rotate_left).performClick();
        // Advances the main looper by 500 ms of simulated time, so anything the click scheduled
        // has run before the rotation is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(-90f, imageTarget.getRotation(), 0f);

        activity.findViewById(R.id.button_rotate_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.button_rotate_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Left once gives -90; right twice from there gives -90 + 90 + 90 = 90, so each press adds
        // to the current rotation rather than setting it.
        assertEquals(90f, imageTarget.getRotation(), 0f);
    }

    @Test
    public void galleryResultShowsThePickedPicture() throws Exception {
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        // A real MediaStore row with a 4 by 3 PNG written behind it, so the pick returns content
        // the activity can decode.
        Uri row = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        try (OutputStream out = activity.getContentResolver().openOutputStream(row)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.button_import_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the row's URI as the picked item; the 4 by 3 size on screen shows this exact
        // file was decoded.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));

        Bitmap shown = ((BitmapDrawable) imageTarget.getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(3, shown.getHeight());
    }

    @Test
    public void pickFromProviderWithoutDataColumnDecodesNothing() {
        // Registers the provider for the authority "picker", which the URI returned below names.
        Robolectric.setupContentProvider(NoDataColumnProvider.class, "picker");
        activity.findViewById(R.id.button_import_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/1")));

        // The image view still holds a BitmapDrawable, but it has no bitmap: nothing was decoded
        // from a row lacking _data.
        assertNull(((BitmapDrawable) imageTarget.getDrawable()).getBitmap());
    }

    @Test
    public void cancelledPickChangesNothing() {
        Drawable before = imageTarget.getDrawable();
        activity.findViewById(R.id.button_import_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A cancel with no data must leave the very same drawable in place.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);

        assertSame(before, imageTarget.getDrawable());
    }

    @Test
    public void cameraCaptureIsShownWhenGranted() {
        // Granted up front, so the click goes straight to the capture intent with no permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.button_import_camera).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The photo travels in the "data" extra, where ACTION_IMAGE_CAPTURE returns its small
        // bitmap.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // sameAs compares size and pixels, so a copy of the photo passes too.
        assertTrue(photo.sameAs(((BitmapDrawable) imageTarget.getDrawable()).getBitmap()));
    }

    @Test
    public void cameraDenialShowsToast() {
        // Request code 800 belongs to the camera import.
        denyAndClick(Manifest.permission.CAMERA, R.id.button_import_camera, 800);

        assertEquals("Cannot Open Camera without permission.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesJpegOfTheScreenToMediaStore() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.button_save).performClick();

        Uri saved;
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE}, null, null, null)) {
            // Exactly one row means one save wrote one image.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertTrue(cursor.getString(1).startsWith("AngleMeterPRO_"));
            saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            // Decoding fills the Options with the stored MIME type and width.
            BitmapFactory.decodeStream(in, null, jpeg);
        }
        assertEquals("image/jpeg", jpeg.outMimeType);
        // The saved JPEG has the same width as the screen layout.
        assertEquals(activity.findViewById(R.id.screenLayout).getWidth(), jpeg.outWidth);
        assertEquals("Image Saved...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveDenialShowsToast() {
        // Request code 801 belongs to saving.
        denyAndClick(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.id.button_save, 801);

        assertEquals("Cannot save image without permission.", ShadowToast.getTextOfLatestToast());
    }
}
