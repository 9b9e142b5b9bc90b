/*
 * Turns a user photo into an avatar face texture and hands off to MyAvatarActivity. onCreate
 * either loads the saved temp/pic.png (when the "source" extra is "home") or opens the camera with
 * request code 4, and onActivityResult then reloads the same file through setUserPhoto. A gender
 * tap sets isFemale and, 250 ms later, confirmSelection uploads the photo to S3. beginUpload fills
 * aws_upload_key and aws_file_path, which UploadListener and AsyncGettingBitmapFromUrl read later.
 * A COMPLETED upload sends web service request 111, whose response stores skin colour and face
 * shape and writes facetexture.png; request 112 then deletes the server copy while
 * MyAvatarActivity opens.
 */
package com.brarano.avmessage.AvatarCreation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.brarano.avmessage.Camera.utils.CameraUtils;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.ImageProcessingUtils;
import com.brarano.avmessage.Home.MyAvatarActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AmazonS3Util;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.network.ApiRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class PhotoPreviewActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver {
    Intent intentWebservice;
    private ImageView imgViewAvatarPicture;
    private TextView txtPhotoPreview1, txtPhotoPreview2;
    private Context context;
    /**
     * Always points at temp/pic.png under the app's external files directory; it is set in
     * onCreate or onActivityResult before any upload reads it.
     */
    private File fileUserPhoto;
    /**
     * Set to true only after setUserPhoto has decoded and rewritten the photo; the confirm paths
     * refuse to upload while it is false.
     */
    boolean isPhotoPicked = false;
    private ImageButton imgBtnFemale, imgBtnMale;
    /**
     * Forwarded to the camera under AppConstant.disableBackForCamera; stays false when the
     * activity was started without extras.
     */
    private boolean isBackNeeded;
    /**
     * Replaced on every web service call; its Handler is tied to the looper of the thread that
     * makes the request.
     */
    private ServiceResultReceiver mReceiver;
    private RelativeLayout avatarProgressLayout;
    TextView txtFemale, txtMale;

    private static final String TAG = "PhotoPreviewActivity";
    ApplicationUtilities mAppUtilies;
    /**
     * Starts as true, so a flow that never taps a gender button still sends Gender "F" to
     * MyAvatarActivity.
     */
    private boolean isFemale = true;
    private String mStrGender;
    /**
     * Keeps the S3 transfer observer that UploadListener is attached to.
     */
    private TransferObserver observer;
    public PreferenceStore preferenceStore;

    private String aws_file_path = null; // path of the upload file to send to face texture call
    private String aws_upload_key = null; // key of the upload which identifies the file

    String textureImageUrl = null;
    /**
     * Filled only when the upload reaches COMPLETED; it is the file_name sent with request 111.
     */
    private String strAWSUserPhotoUrl = null;

    /**
     * Builds the screen and then picks the photo source: an existing temp photo for the home flow,
     * or the camera when no "source" extra is given.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Immersive flags are applied before the layout is inflated.
        hideSystemUI();

        setContentView(R.layout.photo_preview);
        // With no extras at all, isBackNeeded keeps its default of false.
        if (getIntent().getExtras() != null) {
            isBackNeeded = getIntent().getExtras().getBoolean(AppConstant.disableBackForCamera);
        }
        Log.d(TAG, "PhotoPreviewActivity created");
        context = getApplicationContext();
        mAppUtilies = new ApplicationUtilities();
        txtPhotoPreview1 = (TextView) findViewById(R.id.txtPhotoPreview1);
        txtPhotoPreview2 = (TextView) findViewById(R.id.txtPhotoPreview2);
        txtFemale = (TextView) findViewById(R.id.txtFemale);
        txtMale = (TextView) findViewById(R.id.txtMale);
        imgBtnFemale = (ImageButton) findViewById(R.id.imgBtnFemale);
        imgBtnMale = (ImageButton) findViewById(R.id.imgBtnMale);
        preferenceStore = new PreferenceStore(this);
        mStrGender = preferenceStore.getGender();

        new TextviewTypefaceUtils(getApplicationContext()).setExoMediumFont(txtPhotoPreview1);
        new TextviewTypefaceUtils(getApplicationContext()).setExoMediumFont(txtPhotoPreview2);

        imgViewAvatarPicture = (ImageView) findViewById(R.id.imgViewAvatarPicture);
        imgViewAvatarPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarProgressLayout = (RelativeLayout) findViewById(R.id.avatar_progress);
        Intent data = getIntent();
        Bundle bundle = data.getExtras();
        // A "source" extra with a value other than "home" shows no photo and leaves isPhotoPicked
        // false. Only a missing extra opens the camera.
        if (data.hasExtra("source")) {
            if (bundle.getString("source").equals("home")) {
                // The result of mkdirs is ignored; a directory that cannot be created shows up
                // later as a missing file, and setUserPhoto then does nothing.
                File mPhotoDirectory = new File(getExternalFilesDir(null), "/brarano/avatar/temp");
                if (!mPhotoDirectory.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    mPhotoDirectory.mkdirs();
                }
                fileUserPhoto = new File(mPhotoDirectory.getAbsolutePath(), "pic.png");
                setUserPhoto(fileUserPhoto.getAbsolutePath());
            }
        }
        else {
            openCamera();
        }
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Request id 111 makes onReceiveResult route the reply to handlingAvatarFaceTexture. If a put
     * fails, the error is logged and the request is still sent with the fields already set.
     */
    public void generateAvatarFaceTexture(String api_key, String file_name) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("api_key", api_key);
            jo.put("file_name", file_name);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        requestWebservice(jo, 111, Webservices.GET_AVATAR_FACE);
    }

    /**
     * Request id 112 routes the reply to handlingDeleteFaceTexture. The caller passes
     * aws_file_path (for example "<uuid>.png" with no folder), whereas the generate call is given
     * the full URL.
     */
    public void deleteAvatarFaceTexture(String api_key, String file_name) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("api_key", api_key);
            jo.put("file_name", file_name);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        requestWebservice(jo, 112, Webservices.DELETE_AVATAR_FACE_TEX);
    }

    /**
     * Each call makes a new receiver bound to this activity, so any reply lands in onReceiveResult
     * carrying the requestId that was passed in.
     */
    private void requestWebservice(JSONObject jo, int requestId, String wsUrl) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jo, wsUrl, requestId, mReceiver);
    }

    /**
     * Result code 1 carries the response text under "result" and the request id as a string under
     * "requestId". Code 2 is a failed call: the spinner is hidden and a retry toast is shown. Any
     * other code is ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                String strResponse = resultData.getString("result");
                // Integer.valueOf throws NumberFormatException if "requestId" is missing or not
                // numeric. A numeric id other than 111 or 112 is dropped.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {
                    case 111:
                        handlingAvatarFaceTexture(strResponse);
                        break;
                    case 112:
                        handlingDeleteFaceTexture(strResponse);
                        break;
                }
                break;
            case 2:
                if (avatarProgressLayout.getVisibility() == View.VISIBLE) {
                    avatarProgressLayout.setVisibility(View.GONE);
                }
                resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(this, "Unable to Create TaDa. Try Again!", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * An empty response gives the generate error, and status "0" means too little face detail.
     * Status "1" goes ahead only if image, colorcode and shapes are all non-empty. Any other
     * status shows the no-internet message. A JSON parse error, or a missing field, gives the
     * generate error too.
     */
    private void handlingAvatarFaceTexture(String strResponse) {
        if (strResponse.equals("")) {
            Log.e(TAG, "**** handlingAvatarFaceTexture response ******" + getResources().getString(R.string.avatar_generate_error));
            ApplicationUtilities.showToast(this, getResources().getString(R.string.avatar_generate_error),
                    Toast.LENGTH_LONG);
            avatarProgressLayout.setVisibility(View.GONE);
        } else {
            try {
                JSONObject jo = new JSONObject(strResponse);
                String status = (String) jo.get("status");
                if (status.equals("0")) {
                    Log.e(TAG, "handlingDeleteAvatar - failure");
                    String error_msg = (String) jo.get("error");
                    avatarProgressLayout.setVisibility(View.GONE);
                    ApplicationUtilities.showToast(this, "Couldn't capture enough face detail. Snap again or try importing another picture",
                            Toast.LENGTH_SHORT);
                } else {
                    if (status.equals("1")) {
                        String image = jo.getString("image");
                        String colorcode = jo.getString("colorcode");
                        String faceShape = jo.getString("shapes");

                        if (!image.equals("") && !colorcode.equals("") && !faceShape.equals("")) {
                            preferenceStore.setSkinColor(colorcode);
                            preferenceStore.setFaceShape(faceShape);
                            // Skin colour and face shape are saved before the image is decoded, so
                            // they stay stored even if decoding later fails. The base64 decode and
                            // the file write run on a background thread.
                            new AsyncGettingBitmapFromUrl(image).execute();
                        } else {
                            avatarProgressLayout.setVisibility(View.GONE);
                            ApplicationUtilities.showToast(this, "Face detail not enough to create TaDa. Try Again!",
                                    Toast.LENGTH_LONG);
                        }
                    } else {
                        ApplicationUtilities.showToast(this, getResources().getString(R.string.alert_no_internet),
                                Toast.LENGTH_LONG);
                        avatarProgressLayout.setVisibility(View.GONE);
                    }

                }
            } catch (JSONException jsonException) {
                Log.e(TAG, "handlingAvatarFaceTexture JSONException:" + jsonException.getMessage());
                ApplicationUtilities.showToast(this, getResources().getString(R.string.avatar_generate_error),
                        Toast.LENGTH_LONG);
                avatarProgressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the delete reply only so that malformed JSON is logged; its status does not change
     * the screen or the flow.
     */
    private void handlingDeleteFaceTexture(String strResponse) {
        try {
            JSONObject jo = new JSONObject(strResponse);
            String status = (String) jo.get("status");
        } catch (JSONException jsonException) {
            Log.e(TAG, "handlingDeleteFaceTexture JSONException:" + jsonException.getMessage());
        }
    }

    private void checkGender(String gender) {
        if (gender.equals("F")) {
            isFemale = true;
            imgBtnFemale.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.female_on));
            imgBtnMale.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.male_off));
            isFemale = true;
        } else {
            imgBtnMale.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.male_on));
            imgBtnFemale.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.female_off));
            isFemale = false;
        }
    }

    /**
     * Runs the multipart upload and texture save off the main thread. doInBackground returns "1"
     * on success, an error text, or the alert_error_avatar string when the upload gave no
     * response.
     */
    private class AsynUploadImageTask extends AsyncTask<String, Void, String> {
        Context ctxt;

        AsynUploadImageTask(Context context) {
            ctxt = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... urls) {
            //Must call this if your code is called from asynctask
            if (Looper.myLooper() == null)
                Looper.prepare();
            String strResponse = uploadImageMultipart(fileUserPhoto);
            if (strResponse != null) {

                String strResult = saveAvatarTextureToAppPath(strResponse);

                return strResult;
            } else
                return getString(R.string.alert_error_avatar);

        }

        protected void onPostExecute(final String strResponse) {
            super.onPostExecute(strResponse);
            // Null comes from saveAvatarTextureToAppPath when the status is "1" but image or
            // colorcode is empty.
            if (strResponse == null) {
                ApplicationUtilities.showToast(PhotoPreviewActivity.this, "Avatar creation failed. No data from image.", Toast.LENGTH_LONG);
            } else if (strResponse.equals("1")) {
                Intent i = new Intent(getApplicationContext(), MyAvatarActivity.class);
                i.putExtra("Gender", isFemale ? "F" : "M");
                // The request code matches the branch in onActivityResult that hides the progress
                // layout on RESULT_OK.
                startActivityForResult(i, ApplicationUtilities.HOME_AVATAR_BACK_PRESSED_RESULT_CODE);
            } else {
                ApplicationUtilities.showToast(PhotoPreviewActivity.this, "Error:" + strResponse, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Sends the file as a multipart part and joins the response lines with no separator, so a
     * two-line reply "{a" and "b}" becomes "{ab}". Returns null after an IOException.
     */
    private String uploadImageMultipart(File file) {
        StringBuilder response = new StringBuilder();
        try {
            MultipartUtility multipart = new MultipartUtility(Webservices.GET_AVATAR_FACE_OLD);

            multipart.addHeaderField("User-Agent", "BraraNoAvatar");

            multipart.addFilePart("YOUR_API_KEY", file);
            for (String line : multipart.finish()) {
                response.append(line);
            }
            Log.d("PhotoPreviewActivity", "uploadImage response:" + response.toString());
            return response.toString();
        } catch (IOException e) {
            Log.e(TAG, "uploadImage IOException:" + e.getLocalizedMessage());
        }
        return null; //for error
    }

    /**
     * Starts the S3 upload; progress and the follow-up request are handled by UploadListener.
     * Returns early with a toast when filePath is null.
     */
    private void beginUpload(String filePath, String contentType) {
        if (filePath == null) {
            Toast.makeText(this, "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(filePath);
        String randomUUID = UUID.randomUUID().toString();
        // FilenameUtils.getExtension gives "png" for ".../pic.png", so the extension becomes
        // ".png". A name without an extension yields just ".".
        String strFileExtension = "." + FilenameUtils.getExtension(file.getAbsolutePath());
        // Example with UUID u: aws_upload_key is "avatar/genavatar/u.png" and aws_file_path is
        // "u.png". The key places the object in the bucket; the short name is later sent to the
        // delete request.
        aws_upload_key = "avatar/genavatar/" + randomUUID + strFileExtension;
        aws_file_path = randomUUID + strFileExtension;

        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType(contentType);
        objectMetadata.setContentEncoding("nil");

        // Initiate the upload
        observer = AmazonS3Util.getTransferUtility(this).upload("your-bucket-name", aws_upload_key, file, objectMetadata);
        // Callbacks go to UploadListener, which drives the flow from this point on.
        observer.setTransferListener(new UploadListener(this));
    }

    /**
     * A TransferListener class that can listen to a upload task and be notified
     * when the status changes.
     */
    private class UploadListener implements TransferListener {

        Activity mActivity;

        UploadListener(Activity a) {
            mActivity = a;
        }

        /**
         * An error is only logged here; the progress layout is hidden only through the FAILED
         * state in onStateChanged.
         */
        @Override
        public void onError(int id, Exception e) {
            Log.e(TAG, "UploadListener Error: " + id, e);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, bytesTotal, bytesCurrent));
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            Log.d(TAG, "UploadListener onStateChanged: " + id + ", " + newState.toString());
            // The state is matched by its name. Only COMPLETED moves the flow on to the face
            // texture request; FAILED hides the progress layout so the user can retry, and every
            // other state is only logged here.
            if (newState.toString().equals("COMPLETED")) {
                // The public URL is the CDN prefix plus the same key used in beginUpload, so the
                // two must stay in step.
                strAWSUserPhotoUrl = "https://cdn.example/" + aws_upload_key;
                Log.d(TAG, "Gene ava pic path : "+ strAWSUserPhotoUrl);
                generateAvatarFaceTexture("YOUR_API_KEY", strAWSUserPhotoUrl);
            } else if (newState.toString().equals("FAILED")) {
                avatarProgressLayout.setVisibility(View.GONE);
                Toast.makeText(PhotoPreviewActivity.this, "Unable to Create TaDa. Try Again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns "1" when a status-1 reply has a non-empty image and colorcode, and also when the
     * reply has no "status" key. Any other status returns the reply's "error" text. A status of
     * "1" with an empty field returns null, and a JSON error returns the exception message.
     * Example: {"status":"2","error":"x"} returns "x".
     */
    private String saveAvatarTextureToAppPath(String strResponse) {
        try {
            ApplicationUtilities.monitor("saveAvatarTextureToAppPath " + strResponse);
            JSONObject jResponse = new JSONObject(strResponse);
            if (jResponse.has("status")) {
                String result = jResponse.getString("status");
                if (result.equals("1")) {
                    String textureImage = jResponse.getString("image");
                    String colorCode = jResponse.getString("colorcode");
                    if (!textureImage.equals("") && !colorCode.equals("")) {
                        preferenceStore.setSkinColor(colorCode);

                        File mPhotoDirectory = new File(getExternalFilesDir(null), "/brarano/avatar/temp");
                        if (!mPhotoDirectory.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            mPhotoDirectory.mkdirs();
                        }
                        File mAvatarTextureFile;
                        try {
                            mAvatarTextureFile = new File(mPhotoDirectory.getAbsolutePath(), "facetexture.png");
                            //noinspection ResultOfMethodCallIgnored
                            mAvatarTextureFile.createNewFile();
                            OutputStream textureFileOutputStream = new FileOutputStream(mAvatarTextureFile);
                            // A bitmap that fails to decode leaves an empty facetexture.png. The
                            // method still returns "1" in that case, and also after an IOException
                            // is logged.
                            Bitmap textureBitmap = getTextureBitMap(textureImage);

                            if (textureBitmap != null) {
                                textureBitmap.compress(Bitmap.CompressFormat.PNG, 100, textureFileOutputStream);
                                textureFileOutputStream.flush();
                                textureFileOutputStream.close();
                                ApplicationUtilities.notifyMediaScannerService(context, mAvatarTextureFile.getAbsolutePath());
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "bitmap error:" + e.getLocalizedMessage());
                        }
                        return "1";
                    }
                } else {
                    String error = jResponse.getString("error");
                    return error;
                }
            } else
                return "1";
        } catch (JSONException e) {
            Log.e(TAG, "JSONException:" + e.getLocalizedMessage());
            return e.getLocalizedMessage();
        }
        return null;
    }

    /**
     * Decodes base64 with Base64.DEFAULT, then decodes the bytes as an image. Returns null when
     * the string is not valid base64 (the exception is caught) or when BitmapFactory cannot read
     * the bytes.
     */
    public Bitmap getTextureBitMap(String encodedBytes){
        Bitmap bitmap;
        try {
            byte[] bytes = Base64.decode(encodedBytes, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap;
        }
        catch (Exception e){
            e.getMessage();
            return null;
        }
    }

    /**
     * Decodes the base64 image string from the reply to request 111, writes it to
     * temp/facetexture.png, and hands the bitmap to onPostExecute on the main thread.
     */
    private class AsyncGettingBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {

        String imageByte = null;

        AsyncGettingBitmapFromUrl(String byteImage) {
            imageByte = byteImage;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            Bitmap bitmap = getTextureBitMap(imageByte);
            if (bitmap != null) {
                File mPhotoDirectory = new File(getExternalFilesDir(null), "/brarano/avatar/temp");
                if (!mPhotoDirectory.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    mPhotoDirectory.mkdirs();
                }
                File mAvatarTextureFile;
                try {
                    // Uses the same path as saveAvatarTextureToAppPath, so each run overwrites the
                    // previous facetexture.png.
                    mAvatarTextureFile = new File(mPhotoDirectory.getAbsolutePath(), "facetexture.png");
                    //noinspection ResultOfMethodCallIgnored
                    mAvatarTextureFile.createNewFile();
                    OutputStream textureFileOutputStream = new FileOutputStream(mAvatarTextureFile);
                    Bitmap textureBitmap = bitmap;
                    if (textureBitmap != null) {

                        textureBitmap.compress(Bitmap.CompressFormat.PNG, 100, textureFileOutputStream);

                        textureFileOutputStream.flush();
                        textureFileOutputStream.close();

                        // Tells the media scanner about the new file, using the application
                        // context kept in onCreate.
                        ApplicationUtilities.notifyMediaScannerService(context, mAvatarTextureFile.getAbsolutePath());
                    }
                } catch (IOException ioException) {
                    Log.e(TAG, "bitmap error:" + ioException.getLocalizedMessage());
                }
            }
            // Returned even if writing the file failed, so the hand-off to MyAvatarActivity
            // depends only on a successful decode.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (bitmap != null) {
                // Removes the server-side texture by its short file name (aws_file_path, not the
                // full URL). The reply is only parsed, so the next screen opens without waiting
                // for it.
                deleteAvatarFaceTexture("YOUR_API_KEY", aws_file_path);

                // The extras tell MyAvatarActivity that it came from this preview in edit mode,
                // along with the chosen gender.
                Intent i = new Intent(getApplicationContext(), MyAvatarActivity.class);
                i.putExtra("Gender", isFemale ? "F" : "M");
                i.putExtra("isEditAvatar", true);
                i.putExtra("source","photopreview");
                i.putExtra("avatar_load","av_preview");
                startActivityForResult(i, ApplicationUtilities.HOME_AVATAR_BACK_PRESSED_RESULT_CODE);
            }
        }
    }

    /**
     * Makes the five asset folders under brarano in the app's external files directory before the
     * camera opens. Folders that already exist are left alone.
     */
    private void createAvatarDirectories() {
        File braranoFiles;
        braranoFiles = new File(getExternalFilesDir(null) + "/brarano/avanimation/");
        if (!braranoFiles.exists())
            braranoFiles.mkdirs();

        braranoFiles = new File(getExternalFilesDir(null) + "/brarano/avasset/");
        if (!braranoFiles.exists())
            braranoFiles.mkdirs();

        braranoFiles = new File(getExternalFilesDir(null) + "/brarano/avbackground/");
        if (!braranoFiles.exists())
            braranoFiles.mkdirs();

        braranoFiles = new File(getExternalFilesDir(null) + "/brarano/avchar/");
        if (!braranoFiles.exists())
            braranoFiles.mkdirs();

        braranoFiles = new File(getExternalFilesDir(null) + "/brarano/avgame/");
        if (!braranoFiles.exists())
            braranoFiles.mkdirs();
    }

    /**
     * Request code 4 is the value onActivityResult checks for a camera result. The extras ask for
     * storage mode 1, a face overlay, and the back-button setting this screen received.
     */
    private void openCamera() {
        createAvatarDirectories();
        Intent intent = CameraUtils.getDeviceBasedCameraSupport(this, false, true);
        intent.putExtra("storage_mode", 1);
        intent.putExtra("FaceOverlay", true);
        intent.putExtra(AppConstant.disableBackForCamera, isBackNeeded);
        startActivityForResult(intent, 4);
    }

    /**
     * Order matters. A camera result (request 4, RESULT_OK) reloads temp/pic.png. RESULT_OK from
     * MyAvatarActivity only hides the spinner. Any other RESULT_CANCELED, or null data, closes
     * this screen, including a cancelled camera or MyAvatarActivity returning cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Both PhotoFrom branches read the same temp/pic.png, so a gallery pick must also
                // have been stored at that path.
                if (bundle.getString("PhotoFrom").equals("Camera")) {
                    File mPhotoDirectory = new File(getExternalFilesDir(null), "/brarano/avatar/temp");
                    if (!mPhotoDirectory.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        mPhotoDirectory.mkdirs();
                    }
                    fileUserPhoto = new File(mPhotoDirectory.getAbsolutePath(), "pic.png");
                    setUserPhoto(fileUserPhoto.getAbsolutePath());
                } else {
                    File mPhotoDirectory = new File(getExternalFilesDir(null), "/brarano/avatar/temp");
                    if (!mPhotoDirectory.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        mPhotoDirectory.mkdirs();
                    }
                    fileUserPhoto = new File(mPhotoDirectory.getAbsolutePath(), "pic.png");
                    setUserPhoto(fileUserPhoto.getAbsolutePath());
                }
            }
        } else if (requestCode == ApplicationUtilities.HOME_AVATAR_BACK_PRESSED_RESULT_CODE && resultCode == RESULT_OK) {
            if (avatarProgressLayout != null) {
                avatarProgressLayout.setVisibility(View.GONE);
            }
        } else if (resultCode == RESULT_CANCELED || (data == null)) {
            PhotoPreviewActivity.this.finish();
        }

    }

    /**
     * Returns the orientation column of the one matching media row. If the query returns zero rows
     * or more than one, it closes the cursor and returns -1.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }


    /**
     * Decodes the photo, corrects its rotation, resizes it, and writes the result back over the
     * same path as JPEG at quality 100 before showing it. If the file does not exist, nothing
     * changes and isPhotoPicked keeps its previous value.
     */
    private void setUserPhoto(String filePath) {
        File imgFile = new File(filePath);
        if (imgFile.exists()) {
            Bitmap userPhotoBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            try {
                if (userPhotoBitmap != null) {
                    Bitmap finalUserPhotoBitmap = new CameraUtils().resize(ImageProcessingUtils
                            .modifyOrientation(userPhotoBitmap, imgFile.getAbsolutePath()));
                    File userPhotoFile = new File(filePath);
                    FileOutputStream out = new FileOutputStream(userPhotoFile);
                    finalUserPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    imgViewAvatarPicture.setImageBitmap(finalUserPhotoBitmap);
                    // Set only after the rewrite and display succeed; an IOException is printed
                    // and leaves the flag unchanged.
                    isPhotoPicked = true;
                } else {
                    ApplicationUtilities.showToast(this, "Error : To take picture", Toast.LENGTH_SHORT);
                    isPhotoPicked = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Resets both gender buttons to their off art and reopens the camera. isPhotoPicked stays true
     * from the previous photo until a new one is loaded.
     */
    public void onRetakePhotoClick(View v) {
        imgBtnFemale.setBackground(ContextCompat.getDrawable(this, R.drawable.female_off));
        imgBtnMale.setBackground(ContextCompat.getDrawable(this, R.drawable.male_off));
        openCamera();
    }

    /**
     * Same checks as confirmSelection, but it starts the upload without showing the progress
     * layout.
     */
    public void onConfirmPhotoClick(View v) {
        if (isPhotoPicked) {
            if (ApplicationUtilities.isNetworkAvailable(this)) {
                beginUpload(fileUserPhoto.getAbsolutePath(), "image/png");
            } else {
                ApplicationUtilities.showToast(this, context.getString(R.string.alert_no_internet), Toast.LENGTH_LONG);
            }
        } else {
            ApplicationUtilities.showToast(this, context.getString(R.string.txt_take_photo), Toast.LENGTH_LONG);
        }
    }

    /**
     * Requires a loaded photo and a network connection. It shows the progress layout before the
     * upload, and the failure paths in onReceiveResult, handlingAvatarFaceTexture and
     * UploadListener hide it again.
     */
    private void confirmSelection() {
        if (isPhotoPicked) {
            if (ApplicationUtilities.isNetworkAvailable(this)) {
                avatarProgressLayout.setVisibility(View.VISIBLE);
                beginUpload(fileUserPhoto.getAbsolutePath(), "image/png");
            } else {
                ApplicationUtilities.showToast(this, context.getString(R.string.alert_no_internet), Toast.LENGTH_LONG);
            }
        } else {
            ApplicationUtilities.showToast(this, context.getString(R.string.txt_take_photo), Toast.LENGTH_LONG);
        }
    }

    /**
     * Network is checked both here and in confirmSelection. The upload starts 250 ms after the
     * button art switches, on a Handler tied to the main looper.
     */
    public void onFemaleClick(View v) {
        if (ApplicationUtilities.isNetworkAvailable(v.getContext())) {
            isFemale = true;
            imgBtnFemale.setBackground(ContextCompat.getDrawable(this, R.drawable.female_on));
            imgBtnMale.setBackground(ContextCompat.getDrawable(this, R.drawable.male_off));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmSelection();
                }
            }, 250);
        }else {
            ApplicationUtilities.showToast(this, context.getString(R.string.alert_no_internet), Toast.LENGTH_LONG);
        }
    }

    /**
     * Mirrors onFemaleClick with isFemale set to false, so MyAvatarActivity receives Gender "M".
     */
    public void onMaleClick(View v) {
        if (ApplicationUtilities.isNetworkAvailable(v.getContext())) {
            isFemale = false;
            imgBtnFemale.setBackground(ContextCompat.getDrawable(this, R.drawable.female_off));
            imgBtnMale.setBackground(ContextCompat.getDrawable(this, R.drawable.male_on));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmSelection();
                }
            }, 250);
        }else {
            ApplicationUtilities.showToast(this, context.getString(R.string.alert_no_internet), Toast.LENGTH_LONG);
        }
    }

    /**
     * Stops the web service only if intentWebservice was set; this class does not assign it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (intentWebservice != null)
            stopService(intentWebservice);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    /**
     * Reports this screen to BraranoAppSee under the photo_preview string each time the activity
     * becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        BraranoAppSee.getInstance().startScreen(PhotoPreviewActivity.this,getResources().getString(R.string.photo_preview));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
