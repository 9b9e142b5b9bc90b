/*
 * Welcome screen shown before avatar creation. It greets the user by the stored name with a
 * gender-specific picture, and its continue button leads to PhotoPreviewActivity. On API 23 and
 * later the button first asks for the sign-up permissions through the shared permission fetcher.
 * The system's answer, delivered to onRequestPermissionsResult, is reduced to one flag and passed
 * to onPermissionResult, the PermissionGrantedListener callback. The pre-23 path and a granted
 * request both set the first-avatar preference and open the photo screen with back disabled for
 * the camera, while a denial shows an alert and leaves the user here.
 */
package com.brarano.avmessage.AvatarCreation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.avmessage.Permissions.PermissionGrantedListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;

public class WelcomeScreenActivity extends AppCompatActivity implements PermissionGrantedListener{
    private TextView txtWelcome, txtWelcomeUserName, txtWelcomeNewAvatar, txtBtnWelcomeContine;
    private PreferenceStore preferenceStore;
    private ImageView imgGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive flags are applied only here, before the layout is set. With the non-sticky
        // IMMERSIVE flag the system clears them once the user swipes the bars back, so the bars
        // then stay visible until onCreate runs again.
        hideSystemUI();
        setContentView(R.layout.activity_welcome_screen);

        preferenceStore = new PreferenceStore(this);

        imgGender = (ImageView)findViewById(R.id.imgGender);
        txtWelcome = (TextView)findViewById(R.id.txtWelcome);
        txtWelcomeUserName = (TextView)findViewById(R.id.txtWelcomeUserName);
        txtWelcomeNewAvatar = (TextView)findViewById(R.id.txtWelcomeNewAvatar);
        txtBtnWelcomeContine = (TextView)findViewById(R.id.txtBtnWelcomeContine);

        new TextviewTypefaceUtils(getApplicationContext()).setExoLightFont(txtWelcome);
        new TextviewTypefaceUtils(getApplicationContext()).setExoLightFont(txtWelcomeUserName);
        new TextviewTypefaceUtils(getApplicationContext()).setExoLightFont(txtWelcomeNewAvatar);
        new TextviewTypefaceUtils(getApplicationContext()).setExoRegularFont(txtBtnWelcomeContine);

        String gender = preferenceStore.getGender();
        String name = preferenceStore.getName();
        // Any value other than exactly "M", including lower-case "m", gets the girl picture.
        if(gender.equals("M")){
            imgGender.setImageResource(R.drawable.guy_welcome);
        }else{
            imgGender.setImageResource(R.drawable.girl_welcome);
        }

        txtWelcomeUserName.setText(name +"!");
    }

    public void onWelcomeContineClick(View view){
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Runtime permissions exist from API 23 (M). Request code 5 tags this request, though
        // onPermissionResult never checks it.
        if (currentapiVersion >= Build.VERSION_CODES.M){
            ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this, ApplicationUtilities.signUpPermissionArray, 5);
        } else{

            // The first-avatar flag is set here on the pre-M path. onPermissionResult sets it
            // on grant.
            preferenceStore.setFirstAvatar(true);

            // No runtime permissions are required, flow continues
            Intent intent = new Intent(this, PhotoPreviewActivity.class);
            intent.putExtra(AppConstant.disableBackForCamera, true);
            startActivity(intent);
        }
    }

    private void hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        View mDecorView = getWindow().getDecorView();

        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Skipping empty arrays matters because the denial branch of onPermissionResult reads
        // grantResults[0] and grantResults[1].
        if(grantResults != null && grantResults.length > 0){
            // Permitted only if every result is granted. An empty result array is ignored.
            boolean permitted = true;
            // The loop does not stop at the first denial, but the flag only ever goes from true to
            // false, so {GRANTED, DENIED} still gives false.
            for(int i = 0; i < grantResults.length; i++)
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    permitted = false;
                }
            onPermissionResult(permitted, requestCode, permissions, grantResults);
        }
    }

    /*
     * Current permission listener
     * */
    @Override
    public void onPermissionResult(boolean permitted, int requestCode, String[] permissions, int[] grantResults) {
        // On grant, sets the first-avatar flag and opens the same screen as the pre-M path.
        if(permitted) {
            preferenceStore.setFirstAvatar(true);

            // Need to start the pictures screen here
            Intent intent = new Intent(this, PhotoPreviewActivity.class);
            intent.putExtra(AppConstant.disableBackForCamera, true);
            startActivity(intent);
        } else{
            // Stays empty if neither of the first two results is denied, for example a denial only
            // at a third position, and the dialog then shows no message.
            String alertMessage = "";
            // -1 is PackageManager.PERMISSION_DENIED. The texts treat index 0 as camera and index
            // 1 as storage, so signUpPermissionArray must list them in that order and hold at
            // least two entries. For example, {0, -1} reaches the storage message.
            if(grantResults[0] == -1 && grantResults[1] == -1){
                alertMessage = "Please enable all the required permissions to avail all the features.";
            }else if(grantResults[0] == -1){
                alertMessage = "Please enable camera permission to proceed further.";
            }else if(grantResults[1] == -1){
                alertMessage = "Please enable storage permission to use your local storage.";
            }
            // The single Cancel button only dismisses the dialog. The user stays on this screen
            // and can tap continue to be asked again.
            ApplicationUtilities.createPermissionAlertDialog(this, "Cancel", "ALERT", alertMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Only defers to the superclass; neither lifecycle override does any work of its own.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
