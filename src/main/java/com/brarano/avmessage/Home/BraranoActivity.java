/*
 * Runs the AR scanner on the shared Unity player. onCreate checks the camera permission. onResume
 * attaches the player to this screen's surface, registers the receiver that carries Unity's AR
 * callbacks, and starts the scan once the camera is allowed; onPause undoes both steps. The scan
 * starts from onResume or from the permission reply, whichever comes while the screen is resumed.
 * Unity reports AR support and marker state through the two listener methods, which only change
 * the hint text. The back button, the header arrow and a refused camera prompt all leave through
 * closeScanner, which tells Unity to load its initial screen before finishing.
 */
package com.brarano.avmessage.Home;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarano.avmessage.BroadcastReceiver.UnityHelperReceiver;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.unity3d.player.UnityPlayer;

/**
 * Scanner: the camera view looks for an avatar marker, and Unity shows the avatar it encodes on
 * it. The hint stays until Unity reports the marker found (AR_MARKER_ENABLED "1").
 */
public class BraranoActivity extends AppCompatActivity implements UnityHelperReceiver.ARViewListener {

    /**
     * Request code for the camera prompt; onRequestPermissionsResult ignores replies that carry
     * any other code.
     */
    private static final int CAMERA_PERMISSION_CODE = 13;

    private UnityPlayer mUnityPlayer;
    private UnityHelperReceiver unityHelperReceiver;
    private RelativeLayout unitySurface;
    private AvatarTextView txtScanHint;
    private PreferenceStore preferenceStore;
    /**
     * True once the camera permission is known to be granted; onResume starts the scan only when
     * it is set.
     */
    private boolean isCameraAllowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brarano);
        preferenceStore = new PreferenceStore(this);
        unitySurface = findViewById(R.id.unitySurface);
        txtScanHint = findViewById(R.id.txtScanHint);
        mUnityPlayer = ApplicationUtilities.getUnityPlayer(this);

        // When the permission is not granted yet, the prompt is sent and the scan waits for
        // onRequestPermissionsResult.
        isCameraAllowed = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!isCameraAllowed) {
            ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this,
                    new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // An empty grant array, which Android gives when the prompt is interrupted, counts as
            // a refusal and closes the scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isCameraAllowed = true;
                // onResume starts the scan unless the screen is already resumed
                if (unityHelperReceiver != null) {
                    startScan();
                }
            } else {
                ApplicationUtilities.showToast(this, getString(R.string.scan_camera_needed), Toast.LENGTH_LONG);
                closeScanner();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Unity player is shared, so it is added here and removed in onPause; a view can have
        // only one parent, so adding it while another surface still holds it would throw.
        unitySurface.addView(mUnityPlayer);
        new ApplicationUtilities().enableUnityZOverlay(mUnityPlayer);
        mUnityPlayer.resume();

        // A new receiver is made on each resume; onPause sets it back to null, so a non-null value
        // also tells onRequestPermissionsResult that the screen is resumed.
        unityHelperReceiver = new UnityHelperReceiver();
        IntentFilter filter = new IntentFilter("com.brarano.BraraNoAvatar.Utility.UnityHelper.UNITY_AR_VIEW_LISTENER");
        filter.setPriority(999);
        registerReceiver(unityHelperReceiver, filter);
        unityHelperReceiver.onARViewListener(this);

        // The build type and user id reach Unity before load_ar_scan, so the scan runs with both
        // set.
        UnityPlayer.UnitySendMessage("sManager", "set_production_ws", ApplicationUtilities.BUILD_TYPE);
        UnityPlayer.UnitySendMessage("sManager", "set_user_id", preferenceStore.getUserID());
        if (isCameraAllowed) {
            startScan();
        }
    }

    private void startScan() {
        txtScanHint.setText(R.string.scan_hint);
        txtScanHint.setVisibility(View.VISIBLE);
        UnityPlayer.UnitySendMessage("sManager", "load_ar_scan", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (unityHelperReceiver != null) {
            unregisterReceiver(unityHelperReceiver);
            unityHelperReceiver = null;
        }
        mUnityPlayer.pause();
        unitySurface.removeView(mUnityPlayer);
    }

    @Override
    public void isARCoreSupported(String checkResult) {
        // "0" keeps the scan running but swaps the hint for the marker-only text; other values
        // leave the hint as it is.
        if ("0".equals(checkResult)) {
            txtScanHint.setText(R.string.scan_marker_only);
        }
    }

    @Override
    public void onARMarkerEnabled(String isMarketEnabled) {
        if ("1".equals(isMarketEnabled)) {
            txtScanHint.setText(R.string.scan_found);
        } else {
            txtScanHint.setText(R.string.scan_hint);
        }
    }

    public void onHeaderBackClick(View view) {
        closeScanner();
    }

    @Override
    public void onBackPressed() {
        closeScanner();
    }

    private void closeScanner() {
        // Unity goes back to its initial screen before finish, so the shared player does not keep
        // the AR scene when the next screen shows it.
        UnityPlayer.UnitySendMessage("sManager", "load_initscreen", "");
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    //region Unity forwarding
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go to Unity; all others take the normal dispatch path,
        // so the back key still reaches onBackPressed.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is passed to Unity, and Unity's answer is returned as whether the event was
        // consumed.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
    //endregion
}
