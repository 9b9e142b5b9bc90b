/*
 * Runs a camera preview with the legacy android.hardware.Camera API and takes a single photo.
 * cameraId is chosen in onCreate and changed only by the switch button. The camera is opened in
 * onResume and released in onPause, while the SurfaceHolder callbacks track whether the preview
 * surface exists, so the preview starts once both are ready in whichever order they come. A
 * capture sets isCapturing, which blocks further captures and switches until the photo is saved or
 * saving fails. On success the screen returns RESULT_OK; if no camera exists or opening fails, it
 * returns RESULT_CANCELED.
 */
package com.brarano.avmessage.Camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Takes one photo with the device camera for the avatar. The picture is written as it comes from
 * the camera (JPEG, with its EXIF orientation) to brarano/avatar/temp/pic.png in the app's
 * external files directory, and the screen returns RESULT_OK with "PhotoFrom" = "Camera".
 * Extras: EXTRA_BACK_CAMERA and EXTRA_ALLOW_SWITCH (see CameraUtils), "FaceOverlay" draws an oval
 * guide for the face, and AppConstant.disableBackForCamera blocks the back key.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    public static final String EXTRA_BACK_CAMERA = "BackCamera";
    public static final String EXTRA_ALLOW_SWITCH = "AllowSwitchCamera";
    private static final String TAG = "CameraActivity";

    private Camera camera;
    /**
     * -1 means no usable camera, and openCamera then closes the screen.
     */
    private int cameraId = -1;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceReady = false;
    private boolean isBackDisabled = false;
    /**
     * Set from the tap that starts takePicture until the photo is saved or saving fails, and reset
     * whenever a camera is opened.
     */
    private boolean isCapturing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        boolean openBackCamera = false;
        boolean allowSwitchCamera = false;
        boolean faceOverlay = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            openBackCamera = extras.getBoolean(EXTRA_BACK_CAMERA, false);
            allowSwitchCamera = extras.getBoolean(EXTRA_ALLOW_SWITCH, false);
            faceOverlay = extras.getBoolean("FaceOverlay", false);
            isBackDisabled = extras.getBoolean(AppConstant.disableBackForCamera, false);
        }

        cameraId = findCamera(openBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        // If the requested side is missing, the first camera is used, e.g. a device with only a
        // back camera asked for the front gets id 0.
        if (cameraId < 0 && Camera.getNumberOfCameras() > 0) {
            cameraId = 0;
        }

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.cameraPreviewSurface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        if (faceOverlay) {
            FrameLayout root = (FrameLayout) findViewById(R.id.cameraRootLayout);
            // Index 1 places the oval above the root's first child and below any later children.
            root.addView(new FaceOverlayView(this), 1, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        Button switchButton = (Button) findViewById(R.id.btnCameraSwitch);
        // The switch shows only when requested and at least two cameras exist; a tap still changes
        // nothing if no camera faces the other way.
        switchButton.setVisibility(allowSwitchCamera && Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchCameraClick();
            }
        });
        findViewById(R.id.btnCameraCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptureClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps; onResume opens it again and reapplies
        // the orientation.
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        // While blocked, back does nothing, so the screen ends only through a saved photo or a
        // camera failure.
        if (!isBackDisabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera may have opened in onResume before the surface existed; in that case the
        // preview starts here.
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // The preview is restarted so that it matches the new surface size or format.
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder must not be used for the preview until surfaceCreated runs again.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first id facing that way, or -1 when none does.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private void openCamera() {
        if (cameraId < 0) {
            Toast.makeText(this, "No camera found on this device", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            // Camera.open throws RuntimeException when the camera is in use or access is denied;
            // the screen then cancels.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera open failed: " + e.getMessage());
            Toast.makeText(this, "The camera is not available", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setUpCamera();
        // A newly opened camera starts with a clear capture state, so a switch or resume never
        // stays locked.
        isCapturing = false;
        if (surfaceReady) {
            startPreview();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            // The surface is attached each time because the camera object may be new after a
            // switch or resume.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Camera preview failed: " + e.getMessage());
        }
    }

    /**
     * Turns the preview upright for the current screen rotation and asks the camera to record the
     * matching rotation in the photo.
     */
    private void setUpCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        // Screen rotation in clockwise degrees, e.g. ROTATION_90 gives 90.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int displayOrientation;
        int pictureRotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so the sum is inverted for display. Example:
            // sensor 270 on an upright screen gives display (360 - 270) % 360 = 90 and picture
            // rotation 270.
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            pictureRotation = (info.orientation + degrees) % 360;
        } else {
            // Back camera example: sensor 90 with the screen at 90 gives 0 for both the display
            // and the picture.
            displayOrientation = (info.orientation - degrees + 360) % 360;
            pictureRotation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);

        Camera.Parameters parameters = camera.getParameters();
        // The JPEG is rotated or tagged with this angle so the saved photo comes out upright.
        parameters.setRotation(pictureRotation);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is used only where it is offered; otherwise the camera's
        // default focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
    }

    private void onSwitchCameraClick() {
        // No switch while a capture is pending, since releasing would drop the camera mid-capture.
        if (isCapturing) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int other = findCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        // With no camera on the other side nothing changes.
        if (other >= 0) {
            releaseCamera();
            cameraId = other;
            openCamera();
        }
    }

    private void onCaptureClick() {
        // A null camera or a pending capture makes the tap do nothing, so rapid taps take one
        // photo.
        if (camera == null || isCapturing) {
            return;
        }
        isCapturing = true;
        // The third callback receives the JPEG bytes; the preview stops once the picture is taken.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                savePhoto(data);
            }
        });
    }

    private void savePhoto(byte[] data) {
        // The path under the app's external files directory and the file name are fixed, so each
        // capture overwrites the previous one.
        File photoDirectory = new File(getExternalFilesDir(null), "/brarano/avatar/temp");
        if (!photoDirectory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            photoDirectory.mkdirs();
        }
        // If mkdirs failed, opening the file below throws and is handled as a save failure.
        File photoFile = new File(photoDirectory, "pic.png");
        try {
            FileOutputStream out = new FileOutputStream(photoFile);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Saving photo failed: " + e.getMessage());
            Toast.makeText(this, "The photo could not be saved", Toast.LENGTH_LONG).show();
            isCapturing = false;
            // The preview stopped at capture, so it is restarted for another try.
            if (camera != null) {
                startPreview();
            }
            return;
        }
        Intent result = new Intent();
        // Only the source is returned, not the file path.
        result.putExtra("PhotoFrom", "Camera");
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Oval outline in the middle of the preview where the face should go.
     */
    private static class FaceOverlayView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        FaceOverlayView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            // 3 dp stroke at any screen density.
            paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The oval is 60% of the width and 1.35 times as tall, capped at 70% of the height,
            // and centred. Example: a 1080 x 1920 view gives 648 x 874.8 starting at (216, 522.6).
            float ovalWidth = getWidth() * 0.6f;
            float ovalHeight = Math.min(ovalWidth * 1.35f, getHeight() * 0.7f);
            float left = (getWidth() - ovalWidth) / 2f;
            float top = (getHeight() - ovalHeight) / 2f;
            oval.set(left, top, left + ovalWidth, top + ovalHeight);
            canvas.drawOval(oval, paint);
        }
    }
}
