/*
 * Drives a selfie through to a new avatar. It taps "New avatar" on the avatar home, takes pictures
 * on the camera screen, whose shadowed Camera returns a generated JPEG, and picks a gender, which
 * starts the upload and face generation. The camera screen's result is handed back to the photo
 * screen by hand with receiveResult. Two failure tests repoint a static S3 endpoint or service URL
 * and put it back in finally, and the last test checks the rotation the camera screen sets for a
 * turned device.
 */
package com.brarano.avmessage.AvatarCreation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;

import com.brarano.avmessage.Camera.CameraActivity;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.Home.AvatarEditorTest;
import com.brarano.avmessage.Home.AvatarHomeTest;
import com.brarano.avmessage.Home.DefaultAvatarActivity;
import com.brarano.avmessage.Home.MyAvatarActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.Utility.AmazonS3Util;
import com.amazonaws.services.s3.AmazonS3Client;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new avatar from a selfie: avatar home, photo screen, camera, upload, face texture, editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SelfieAvatarTest.FrontCamera.class)
public class SelfieAvatarTest {

    /** The device's front camera: its picture is a plain skin-coloured JPEG. */
    @Implements(Camera.class)
    public static class FrontCamera extends ShadowCamera {
        /**
         * Paints a 480 by 640 bitmap in one skin tone and compresses it to JPEG at quality 90. It
         * gives the bytes only to the jpeg callback, passing null as the camera; the shutter and
         * raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap selfie = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            selfie.eraseColor(Color.rgb(224, 172, 105));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            selfie.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** Takes the picture on the camera screen and hands its result back to the photo screen. */
    static void takeSelfie(Activity photoPreview) {
        // The photo screen starts the camera by itself; that intent is taken here and must name
        // CameraActivity before the camera screen is started from it.
        Intent cameraIntent = Tour.waitForNextScreen(3000);
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        Activity camera = Tour.start(cameraIntent);
        camera.findViewById(R.id.btnCameraCapture).performClick();
        // Capturing finishes the camera screen, so its result code and intent are already set when
        // they are handed back.
        assertTrue(camera.isFinishing());
        // Delivers the camera's result to the photo screen together with the same intent the
        // camera was started with, as a return from that screen would.
        shadowOf(photoPreview).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /**
     * Registers a single camera at index 0 facing front and grants camera and storage permissions;
     * each selfie test calls this before opening the avatar home.
     */
    static void deviceWithFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void leavingTheCameraWithoutAPictureClosesThePhotoScreen() {
        deviceWithFrontCamera();
        DefaultAvatarActivity home = AvatarHomeTest.openAvatarHome();
        AvatarEditorTest.clickText(home, "New avatar");
        Activity photoPreview = Tour.moveOn(home, 3000);
        Intent cameraIntent = Tour.waitForNextScreen(3000);
        Activity camera = Tour.start(cameraIntent);
        // Backing out leaves the camera without a picture; its result is passed on unchanged, and
        // the photo screen must then finish.
        camera.onBackPressed();
        shadowOf(photoPreview).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        assertTrue(photoPreview.isFinishing());
    }

    @Test
    public void aSelfieBecomesANewFemaleAvatarSavedAsTheDefault() throws Exception {
        deviceWithFrontCamera();
        // Counts user 1's avatars on the server first, so the later check can expect exactly one
        // more whatever earlier runs left there.
        int before = AvatarHomeTest.serverAvatars("1").length();

        DefaultAvatarActivity home = AvatarHomeTest.openAvatarHome();
        AvatarEditorTest.clickText(home, "New avatar");
        Activity photoPreview = Tour.moveOn(home, 3000);
        takeSelfie(photoPreview);
        // Retake starts the camera again, so takeSelfie is called a second time to answer it.
        AvatarEditorTest.clickText(photoPreview, "Retake");
        takeSelfie(photoPreview);

        photoPreview.findViewById(R.id.imgBtnFemale).performClick();
        // The female button starts the upload and face generation; the editor is waited for with a
        // limit of 20000 and must receive the gender "F".
        MyAvatarActivity editor = (MyAvatarActivity) Tour.moveOn(photoPreview, 20000);
        assertEquals("F", editor.getIntent().getStringExtra("Gender"));
        AvatarEditorTest.idle(2000);
        editor.findViewById(R.id.layout_save_avatar).performClick();
        // Saving runs in the background; idling lets the toast and the server write finish before
        // the checks.
        AvatarEditorTest.idle(2500);

        assertEquals("Avatar saved", ShadowToast.getTextOfLatestToast());
        JSONArray avatars = AvatarHomeTest.serverAvatars("1");
        assertEquals(before + 1, avatars.length());
        // The new avatar is the last one in the server's list and must be marked as the default
        // and as female.
        assertEquals("1", avatars.getJSONObject(avatars.length() - 1).getString("is_default"));
        assertEquals("F", avatars.getJSONObject(avatars.length() - 1).getString("gender"));
    }

    @Test
    public void aFailedUploadHidesTheProgressAndSaysSo() throws Exception {
        deviceWithFrontCamera();
        DefaultAvatarActivity home = AvatarHomeTest.openAvatarHome();
        AvatarEditorTest.clickText(home, "New avatar");
        Activity photoPreview = Tour.moveOn(home, 3000);
        takeSelfie(photoPreview);
        // the photo store can't be reached
        AmazonS3Util.getTransferUtility(photoPreview);
        AmazonS3Client photoStore = ReflectionHelpers.getStaticField(AmazonS3Util.class, "sS3Client");
        // Port 1 on the loopback address is used so that the upload cannot connect.
        photoStore.setEndpoint("http://127.0.0.1:1");
        try {
            photoPreview.findViewById(R.id.imgBtnFemale).performClick();
            // Polls at most 60 times with 250 of idling each, 15000 in all, and stops early once
            // the failure toast shows.
            for (int i = 0; i < 60 && !"Unable to Create TaDa. Try Again!".equals(ShadowToast.getTextOfLatestToast()); i++) {
                AvatarEditorTest.idle(250);
            }
        } finally {
            // The client is static and outlives this test, so the endpoint from the brarano.server
            // property is put back even if the loop throws.
            photoStore.setEndpoint(System.getProperty("brarano.server"));
        }
        assertEquals("Unable to Create TaDa. Try Again!", ShadowToast.getTextOfLatestToast());
        // After the failure the progress view must be gone, not left spinning.
        assertEquals(View.GONE, photoPreview.findViewById(R.id.avatar_progress).getVisibility());
    }

    @Test
    public void aFaceReplyWithoutTheTextureHidesTheProgressAndSaysSo() throws Exception {
        deviceWithFrontCamera();
        DefaultAvatarActivity home = AvatarHomeTest.openAvatarHome();
        AvatarEditorTest.clickText(home, "New avatar");
        Activity photoPreview = Tour.moveOn(home, 3000);
        takeSelfie(photoPreview);
        // the face service answers a plain success, without the image
        String faceService = Webservices.GET_AVATAR_FACE;
        // The face URL is a mutable static; pointing it at the delete endpoint makes the face
        // request get a plain success reply that has no image.
        Webservices.GET_AVATAR_FACE = Webservices.DELETE_AVATAR_FACE_TEX;
        // The expected toast is read from the app's own string resource, so the comparison follows
        // the text the app shows.
        String failed = photoPreview.getString(R.string.avatar_generate_error);
        try {
            photoPreview.findViewById(R.id.imgBtnFemale).performClick();
            for (int i = 0; i < 60 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
                AvatarEditorTest.idle(250);
            }
        } finally {
            // Restored in finally because the static field is shared with every later test in the
            // same run.
            Webservices.GET_AVATAR_FACE = faceService;
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, photoPreview.findViewById(R.id.avatar_progress).getVisibility());
    }

    @Test
    public void aLandscapeSelfieIsTurnedTheWayTheDeviceIsHeld() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front sensor is mounted at 270 degrees, and the display is set to ROTATION_90 just
        // below.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // the device is turned a quarter to the left, so the screen's picture is turned right
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Activity camera = Tour.start(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        // Reads the Camera held in the activity's private field "camera"; renaming that field
        // breaks this test.
        Camera opened = ReflectionHelpers.getField(camera, "camera");
        // The sensor's 270 degrees and the display's 90 make a full 360 turn, so the rotation
        // parameter is expected to be 0.
        assertEquals(0, opened.getParameters().getInt("rotation"));
    }
}
