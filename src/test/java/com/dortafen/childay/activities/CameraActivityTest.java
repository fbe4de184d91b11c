package com.dortafen.childay.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortafen.childay.AppTestBase;
import com.dortafen.childay.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CameraActivityTest extends AppTestBase {

    @Test
    public void previewStartsOnTheCameraAndTheButtonFocuses() {
        CameraActivity camera = open(CameraActivity.class, new Intent());
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.camera);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
        // the activity keeps its camera to itself
        Camera opened = ReflectionHelpers.getField(camera, "mCamera");
        assertTrue(shadowOf(opened).isPreviewing());

        camera.findViewById(R.id.cameraImageBtn).performClick();
        assertTrue(shadowOf(opened).hasRequestedAutoFocus());
    }
}
