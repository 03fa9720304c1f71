/*
 * Replaces Camera.takePicture under Robolectric so the photo flow receives real JPEG bytes. A
 * solid-colour frame, shaped by the current orientation, is compressed and handed to the jpeg
 * callback, after the shutter callback if one is given. The raw callback is never called.
 */
package com.welsazo.advancedengineering;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** Stand-in for the tablet's camera device: the shutter gives a real JPEG frame, upright when the tablet is held upright, as a camera would. */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {

    /**
     * The real Camera this shadow stands behind, passed back to the jpeg callback.
     */
    @RealObject
    private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The application's configuration is read, so RuntimeEnvironment.setQualifiers("+port")
        // decides the shape of the frame.
        boolean portrait = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait gives 1200 by 1600 and anything else gives 1600 by 1200, both in a 4:3 ratio.
        Bitmap frame = portrait ? Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (shutter != null) {
            shutter.onShutter();
        }
        // The jpeg callback must not be null, since it is called without a check.
        jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}
