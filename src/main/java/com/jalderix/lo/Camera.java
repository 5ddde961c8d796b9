/*
 * Takes a photo with the system camera app, which writes into a temp JPEG in the app's external
 * pictures folder. The file is then decoded, downsampled toward the requested size and rotated to
 * match its Exif tag. The result is reported to native code as "onPictureTaken" with a success
 * flag. The bitmap stays in bmp until cleanup recycles it, and each new capture clears it first,
 * so getBitmap never returns an older picture after a failure.
 */
package com.jalderix.lo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Camera {

    private Bridge bridge;
    private int callbackId;

    private File filename;

    /**
     * Result of the last capture; null until one succeeds and after cleanup.
     */
    private Bitmap bmp;

    private int requestedWidth;
    private int requestedHeight;
    
    public Camera(int callbackId, Bridge bridge) {
        this.callbackId = callbackId;
        this.bridge = bridge;
    }

    public void startTakingPicture(int requestedWidth, int requestedHeight) {
        bmp = null;

        this.requestedWidth = requestedWidth;
        this.requestedHeight = requestedHeight;

        Intent ti = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no app handles image capture, and the failure is reported
        // at once.
        if (ti.resolveActivity(bridge.getActivity().getPackageManager()) == null) {
            sendEvent(false);
        } else {
            try {
                // The target file must exist before the camera app starts, because its URI is
                // passed as EXTRA_OUTPUT.
                filename = getFilename();
            } catch (IOException e) {
                sendEvent(false);
                return;
            }

            ti.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filename));

            bridge.getActivity().showIntent(ti, new LoActivity.IntentListener() {
                    public void onActivityResult(int resultCode, Intent data) {
                        bmp = null;

                        if (resultCode == Activity.RESULT_OK) {

                            try {
                                // The listener runs after the camera app returns, so it reads the
                                // requested size from the fields set when the capture began.
                                bmp = fixOrientation(filename, Camera.this.requestedWidth, Camera.this.requestedHeight);
                                sendEvent(bmp != null);
                            } catch (Exception e) {
                                sendEvent(false);
                            }
                        } else {
                            sendEvent(false);
                        }

                        // The temp file is removed after the decode attempt, whether it
                        // succeeded or failed, and also when the capture was cancelled.
                        try { filename.delete(); } catch (Exception e) {}
                    }
                });
        }
    }

    public Bitmap getBitmap() {
        return bmp;
    }

    public void cleanup() {
        if (bmp != null) {
            // After recycle the pixel memory is freed and the bitmap cannot be drawn, so the field
            // is cleared too.
            bmp.recycle();
            bmp = null;
        }
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay above the
     * requested ones. For 4000x3000 with 1000x750 requested: halves are 2000x1500; at 1 both
     * exceed, so 2; at 2, 1000 is not above 1000, so 2 is returned and the decode is 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
    private void sendEvent(final boolean ok) {
        bridge.beginAsyncCallback(callbackId, new Object[] {"onPictureTaken", ok});
    }

    private File getFilename() throws IOException {
        // createTempFile adds random digits after the prefix, so two pictures in the same second
        // still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // If this returns null because external storage is unavailable, createTempFile uses the
        // default temp directory.
        File storageDir = bridge.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                                         imageFileName,  /* prefix */
                                         ".jpg",         /* suffix */
                                         storageDir      /* directory */
                                         );
        return image;
    }

    private static Bitmap fixOrientation(File path, int requestedWidth, int requestedHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path.getAbsolutePath(), opts);

        // outWidth stays -1 when the file cannot be decoded, and then null is returned.
        if (opts.outWidth != -1) {
            opts.inSampleSize = calculateInSampleSize(opts, requestedWidth, requestedHeight);
            opts.inJustDecodeBounds = false;

            Bitmap bmp = BitmapFactory.decodeFile(path.getAbsolutePath(), opts);
            if (bmp != null) {
                try {
                    // Camera apps may store the orientation only in Exif, so rotate the bitmap here.
                    ExifInterface exif = new ExifInterface(path.getAbsolutePath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int degrees = orientationToDegrees(orientation);
                    if (degrees != 0) {
                        Matrix matrix = new Matrix();
                        matrix.preRotate(degrees);
                        // A 90 or 270 degree rotation swaps width and height, and filtering
                        // smooths the rotated pixels.
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    }
                } catch (IOException e) {
                }
            }

            return bmp;
        }

        return null;
    }

    /**
     * Only the three pure rotations map to degrees. Other Exif values, including mirrored ones,
     * give 0 and leave the bitmap as decoded.
     */
    private static int orientationToDegrees(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return(270);
        }
        return(0);
    }
}
