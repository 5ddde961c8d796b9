/*
 * Tests Camera under Robolectric by catching the capture intent it starts and writing the JPEG to
 * the path that intent names, as a camera app would. The result is then delivered through the
 * shadow activity. The engine's answer is read through EngineLog as "callback <id>
 * [onPictureTaken, <ok>]", where the id is the first argument to the Camera constructor.
 * calculateInSampleSize is also checked directly on Options that carry only image bounds.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * A photo from the camera app, which the test plays by writing the requested file.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private LoActivity activity;
    private Bridge bridge;

    @Before
    public void start() {
        // setup() runs the activity through creation and resume, so its view and bridge exist
        // before getView is called.
        activity = Robolectric.buildActivity(LoActivity.class).setup().get();
        bridge = activity.getView().getBridge();
        // The capture intent's file URI goes through the media scanner first.
        Robolectric.setupContentProvider(StandInProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void photoIsDownsampledAndTurnedUpright() throws Exception {
        // Without an app taking ACTION_IMAGE_CAPTURE the request fails at once, as the next test
        // shows.
        StandInProvider.installApp(activity, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        Camera camera = new Camera(5, bridge);
        camera.startTakingPicture(100, 100);

        // EXTRA_OUTPUT is where Camera expects the photo; the test writes its file there.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        String path = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        FileOutputStream out = new FileOutputStream(path);
        // The pixels are blank; only the 800x400 size and the EXIF orientation matter to the
        // assertions.
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(path);
        // ROTATE_90 makes Camera swap width and height after decoding.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The data intent is null because Camera reads the file at EXTRA_OUTPUT, not the result
        // data.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        EngineLog.await("callback 5 [onPictureTaken, true]");
        // 800x400 asked for 100x100 decodes at half size, then turns a quarter.
        assertEquals(200, camera.getBitmap().getWidth());
        assertEquals(400, camera.getBitmap().getHeight());
    }

    @Test
    public void cancelledOrUnreadablePhotoOrNoCameraAppIsReportedAsFailure() {
        // No camera app is installed yet, so this request fails without starting any activity.
        Camera camera = new Camera(5, bridge);
        camera.startTakingPicture(100, 100);
        EngineLog.await("callback 5 [onPictureTaken, false]");

        StandInProvider.installApp(activity, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        Camera cancelled = new Camera(6, bridge);
        cancelled.startTakingPicture(100, 100);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        EngineLog.await("callback 6 [onPictureTaken, false]");
        assertNull(cancelled.getBitmap());

        // The camera app reports success but leaves the file empty.
        Camera unreadable = new Camera(7, bridge);
        unreadable.startTakingPicture(100, 100);
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // A RESULT_OK from the camera app still gives false when the file cannot be decoded.
        EngineLog.await("callback 7 [onPictureTaken, false]");
    }

    @Test
    public void sampleSizeKeepsTheImageAtLeastTheRequestedSize() {
        // For 4000x3000 asked at 1000x750 the test expects 2, a 2000x1500 decode that is at least
        // the request on both sides.
        assertEquals(2, Camera.calculateInSampleSize(bounds(4000, 3000), 1000, 750));
        // An exact match needs no downsampling.
        assertEquals(1, Camera.calculateInSampleSize(bounds(800, 600), 800, 600));
        // The 100 px height already equals the request, so halving would drop below it and the
        // size stays 1.
        assertEquals(1, Camera.calculateInSampleSize(bounds(4000, 100), 100, 100));
    }

    /**
     * Only outWidth and outHeight are set, the fields a bounds-only decode fills.
     */
    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.outWidth = width;
        opts.outHeight = height;
        return opts;
    }
}
