/*
 * Checks the camera screen end to end. The surface callbacks are fed by hand to start the preview,
 * the shutter button is pressed to request autofocus, and the picture callback is given a
 * 1600x1200 JPEG so the scaled bitmap in the result intent can be measured.
 */
package com.dortafen.childay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CameraActivityTest extends AppTestBase {

    @Test
    public void previewStartsOnTheCameraAndTheButtonFocuses() {
        CameraActivity camera = open(CameraActivity.class, new Intent());
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.camera);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric never creates the surface itself, so each registered callback is told the
        // surface was created and sized to 480x800. The preview check below depends on these
        // calls.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
        // the activity keeps its camera to itself
        Camera opened = ReflectionHelpers.getField(camera, "mCamera");
        assertTrue(shadowOf(opened).isPreviewing());

        camera.findViewById(R.id.cameraImageBtn).performClick();
        assertTrue(shadowOf(opened).hasRequestedAutoFocus());

        // a full-size photo comes back small enough for the result intent
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // The callback is invoked directly with the encoded bytes and the opened camera, in place
        // of a real capture.
        camera.mPictureCallback.onPictureTaken(jpeg.toByteArray(), opened);
        Bitmap returned = shadowOf(camera).getResultIntent().getParcelableExtra("data");
        // Width is checked against the activity's constant while height is a fixed 360. A change
        // to IMG_WIDTH or to how the height is derived needs this number changed too.
        assertEquals(CameraActivity.IMG_WIDTH, returned.getWidth());
        assertEquals(360, returned.getHeight());
    }
}
