package com.welsazo.advancedengineering.helpers;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;

import org.joda.time.DateTime;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the camera and takes a picture. It is saved as a JPEG under Shared.ImagesURLCurrent, named
 * after the "pictureName" extra, and its absolute path is returned in the "uri" extra.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;
    private String pictureName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        pictureName = getIntent().getStringExtra("pictureName");

        SurfaceView cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);
        cameraPreview.getHolder().addCallback(this);

        Button btnCapture = (Button) findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera c) {
                            savePicture(data);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() throws java.io.IOException {
        if (camera != null && holder != null) {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
    }

    private void savePicture(byte[] data) {
        try {
            File folder = new File(Shared.ImagesURLCurrent);
            folder.mkdirs();
            File file = new File(folder, fileName(pictureName));
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();

            Intent result = new Intent();
            result.putExtra("uri", file.getAbsolutePath());
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The picture's name made safe for a JPEG file's name, or a time stamp where it has none. */
    private static String fileName(String name) {
        String cleaned = name == null ? "" : name.trim().replaceAll("[^A-Za-z0-9 _.-]", "_");
        if (cleaned.isEmpty()) {
            cleaned = "IMG_" + DateTime.now().toString("yyyyMMdd_HHmmss");
        }
        if (!cleaned.toLowerCase().endsWith(".jpg")) {
            cleaned += ".jpg";
        }
        return cleaned;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        try {
            startPreview();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }
}
