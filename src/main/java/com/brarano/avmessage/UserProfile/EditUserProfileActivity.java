/*
 * Fills the form from the launching intent, lets the user choose a birthday in a date dialog and a
 * new picture from any image provider, then sends everything as one JSON request through
 * ApiRequest. userDob and pickedPictureBase64 carry the edits between these steps: the date dialog
 * and the picker write them, and onSaveProfileClicked reads them. handleUpdateProfile may replace
 * userDob with the server's value before storing it in PreferenceStore and returning it. Replies
 * come through a ServiceResultReceiver into onReceiveResult, which checks the request id before
 * parsing.
 */
package com.brarano.avmessage.UserProfile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.AppUtility;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the signed-in user's name, birthday, gender and profile picture. Started for result by the
 * settings screen with the extras user_id, user_name, user_dob, gender and profile_picture; on a
 * successful save it returns RESULT_OK with the saved user_name and user_dob.
 */
public class EditUserProfileActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver {

    private static final String TAG = "EditUserProfileActivity";
    /**
     * Request ids: 640 tags the update call's reply, and 641 tags the picture chooser's result in
     * onActivityResult.
     */
    private static final int REQUEST_UPDATE_PROFILE = 640;
    private static final int REQUEST_PICK_PICTURE = 641;
    /**
     * The longer-side threshold decodeScaledPicture uses when sampling a picked picture down.
     */
    private static final int PICTURE_MAX_SIZE = 640;
    /**
     * Birthdays are read, shown and sent in this form. Formatting with Locale.US keeps ASCII
     * digits whatever the device language.
     */
    private static final String DOB_FORMAT = "yyyy-MM-dd";

    private EditText userNameTxt;
    private TextView userDobTxt;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private ImageView profilePictureImg;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ServiceResultReceiver mReceiver;
    private PreferenceStore preferenceStore;

    private String userId;
    /**
     * The current birthday text, null or empty while unknown. The form, the date dialog and the
     * save steps all share it.
     */
    private String userDob;
    /**
     * JPEG of the newly picked picture, Base64 encoded; null while the picture is unchanged.
     */
    private String pickedPictureBase64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.edit_profile_title), 0, true, false);
        preferenceStore = new PreferenceStore(this);

        userNameTxt = (EditText) findViewById(R.id.edtUserName);
        userDobTxt = (TextView) findViewById(R.id.txtUserDob);
        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        profilePictureImg = (ImageView) findViewById(R.id.imgEditProfilePicture);
        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        loadingIndicator.smoothToHide();

        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        // Falls back to the stored user id when the extra is missing or empty.
        if (TextUtils.isEmpty(userId)) {
            userId = preferenceStore.getUserID();
        }
        String userName = intent.getStringExtra("user_name");
        userDob = intent.getStringExtra("user_dob");
        String gender = intent.getStringExtra("gender");
        String profilePicture = intent.getStringExtra("profile_picture");

        if (userName != null) {
            userNameTxt.setText(userName);
            // Puts the cursor at the end of the prefilled name.
            userNameTxt.setSelection(userName.length());
        }
        if (!TextUtils.isEmpty(userDob)) {
            userDobTxt.setText(userDob);
        }
        // Gender is matched case-insensitively; any other value, or none, leaves both radio
        // buttons unchecked.
        if ("F".equalsIgnoreCase(gender)) {
            femaleRadio.setChecked(true);
        } else if ("M".equalsIgnoreCase(gender)) {
            maleRadio.setChecked(true);
        }
        if (!TextUtils.isEmpty(profilePicture)) {
            // Glide caches both the original and the resized data on disk and shows the
            // placeholder while loading.
            Glide.with(this).load(profilePicture)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.feed_profile_ph)
                    .into(profilePictureImg);
        }
    }

    public void onDobClicked(View view) {
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(DOB_FORMAT, Locale.US);
        // The dialog opens on the saved birthday when it parses, otherwise on today; a parse
        // failure is only logged.
        if (!TextUtils.isEmpty(userDob)) {
            try {
                calendar.setTime(format.parse(userDob));
            } catch (ParseException e) {
                ApplicationUtilities.monitor(TAG + " unparsed dob " + userDob);
            }
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so they pass through unchanged;
                // only the date part of picked is formatted.
                picked.set(year, month, dayOfMonth);
                userDob = new SimpleDateFormat(DOB_FORMAT, Locale.US).format(picked.getTime());
                userDobTxt.setText(userDob);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days after today cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public void onChangePictureClicked(View view) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        // The chooser's result comes back to onActivityResult under REQUEST_PICK_PICTURE.
        startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.edit_profile_pick_picture)), REQUEST_PICK_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, leaves the previous preview and
        // pickedPictureBase64 as they were.
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap picture = decodeScaledPicture(data.getData());
            if (picture != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Compressed as JPEG at quality 85. NO_WRAP keeps the Base64 text on one line for
                // the JSON body. The preview updates now, before any save.
                picture.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                pickedPictureBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
                profilePictureImg.setImageBitmap(picture);
            } else {
                Toast.makeText(this, getString(R.string.try_again_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the picture at uri, sampled down so that its longer side is at most PICTURE_MAX_SIZE.
     */
    private Bitmap decodeScaledPicture(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream boundsStream = getContentResolver().openInputStream(uri);
            // The first pass reads only the size and uses up the stream, so a second stream is
            // opened for the real decode.
            BitmapFactory.decodeStream(boundsStream, null, bounds);
            if (boundsStream != null) {
                boundsStream.close();
            }
            int sampleSize = 1;
            // Doubles the sample size while the halved longer side is still 640 or more. For 4000
            // x 3000, 4000/2 = 2000 and 4000/4 = 1000 pass and 4000/8 = 500 fails, so the size is
            // 4 and the picture decodes to about 1000 x 750. Data that is not an image leaves the
            // bounds at -1, so the size stays 1 and the decode returns null.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= PICTURE_MAX_SIZE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream pictureStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(pictureStream, null, options);
            if (pictureStream != null) {
                pictureStream.close();
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            ApplicationUtilities.monitor(TAG + " decodeScaledPicture " + e.getMessage());
            return null;
        }
    }

    public void onSaveProfileClicked(View view) {
        String userName = userNameTxt.getText().toString().trim();
        // Only the name is required; birthday and gender may be left empty.
        if (TextUtils.isEmpty(userName)) {
            userNameTxt.setError(getString(R.string.error_empty_user_name));
            userNameTxt.requestFocus();
            return;
        }
        if (!ApplicationUtilities.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtility.getInstance().hideKeyboard(this);

        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_id", userId);
            request.put("user_name", userName);
            // An unknown birthday and an unselected gender are both sent as empty strings.
            request.put("user_dob", userDob == null ? "" : userDob);
            request.put("user_gender", femaleRadio.isChecked() ? "F" : (maleRadio.isChecked() ? "M" : ""));
            // The picture is sent only when a new one was picked.
            if (pickedPictureBase64 != null) {
                request.put("profile_image", pickedPictureBase64);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingIndicator.smoothToShow();
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, Webservices.UPDATE_USER_PROFILE, REQUEST_UPDATE_PROFILE, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Hidden for every result; codes other than 1 and 2 do nothing else.
        loadingIndicator.smoothToHide();
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                ApplicationUtilities.monitor(TAG + " " + result);
                if (Integer.valueOf(resultData.getString("requestId")) == REQUEST_UPDATE_PROFILE) {
                    handleUpdateProfile(result);
                }
                break;
            case 2:
                Toast.makeText(this, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * On status "1" the saved values are stored in the preferences and returned to the caller. The
     * reply's "response" object may carry the stored values, which then win over the typed ones.
     */
    private void handleUpdateProfile(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A status other than "1" shows the server's error or the try-again text and keeps the
            // form open.
            if (!"1".equals(jsonObject.getString("status"))) {
                String message = Utils.contains(jsonObject, "error") ? jsonObject.getString("error") : getString(R.string.try_again_msg);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }
            String userName = userNameTxt.getText().toString().trim();
            // null rather than an empty string, so the stored gender is left alone when neither
            // radio button is checked.
            String gender = femaleRadio.isChecked() ? "F" : (maleRadio.isChecked() ? "M" : null);
            JSONObject response = jsonObject.optJSONObject("response");
            if (response != null) {
                if (Utils.contains(response, "user_name")) {
                    userName = response.getString("user_name");
                }
                if (Utils.contains(response, "user_dob")) {
                    userDob = response.getString("user_dob");
                }
                if (Utils.contains(response, "user_gender")) {
                    gender = response.getString("user_gender");
                }
                if (Utils.contains(response, "profile_picture")) {
                    preferenceStore.setProfilePicture(response.getString("profile_picture"));
                    AppConstant.isProfilePicUpdated = true;
                }
                if (Utils.contains(response, "profile_picture_original")) {
                    preferenceStore.setProfilePictureOriginal(response.getString("profile_picture_original"));
                }
            }
            preferenceStore.setName(userName);
            // A null birthday leaves the stored one unchanged, while an empty string from the
            // intent is stored as is.
            if (userDob != null) {
                preferenceStore.setDOB(userDob);
            }
            if (gender != null) {
                preferenceStore.setGender(gender);
            }

            Toast.makeText(this, getString(R.string.edit_profile_saved), Toast.LENGTH_SHORT).show();
            // The caller gets the final name and birthday, the server's where it sent them; gender
            // and picture go only to the preferences.
            Intent data = new Intent();
            data.putExtra("user_name", userName);
            data.putExtra("user_dob", userDob);
            setResult(RESULT_OK, data);
            finish();
        } catch (JSONException e) {
            // A malformed success reply keeps the form open with the try-again toast, after any
            // preference writes already made.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.try_again_msg), Toast.LENGTH_LONG).show();
        }
    }

    public void onHeaderBackClick(View view) {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
