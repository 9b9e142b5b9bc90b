package com.brarano.avmessage;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarano.avmessage.Signup.SignInActivity;
import com.brarano.avmessage.Signup.TutorialActivity;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.UnityLoaderActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a user would: signs in on the sign-in screen, opens the app
 * through the manifest's launcher intent and follows each screen that it opens, letting the main
 * looper run while the stand-in server answers.
 */
public class Tour {

    public static final String EMAIL = "maya@example.com";
    public static final String PASSWORD = "tada1234";

    public final List<Activity> screens = new ArrayList<>();

    /** Signs in through the sign-in screen and waits until the app moves on. */
    public static void signIn() {
        signIn(EMAIL, PASSWORD);
    }

    /** Signs in as the given user. */
    public static void signIn(String email, String password) {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.etxtEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.etxtPassword)).setText(password);
        signIn.findViewById(R.id.txtBtnSignin).performClick();
        Intent next = waitForNextScreen(10000);
        if (next == null || !UnityLoaderActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("sign-in did not go on to the app: " + next);
        }
        while (application().getNextStartedActivity() != null) {
            // screens started by the sign-in itself are left behind
        }
    }

    /** Opens the app from its launcher entry and follows the screens it opens. */
    public Activity launch(int maxScreens) {
        // a launch starts a new process: the player view held by an earlier test's screens is gone
        ApplicationUtilities.mUnityPlayer = null;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Intent intent = new Intent(launcher).setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity current = null;
        while (intent != null && screens.size() < maxScreens) {
            current = start(intent);
            screens.add(current);
            intent = waitForNextScreen(8000);
            if (intent == null && current instanceof TutorialActivity) {
                current.findViewById(R.id.txtTutorialSkip).performClick();
                intent = waitForNextScreen(3000);
            }
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen that the given one opens, pauses the given one and starts the new one. */
    public static Activity moveOn(Activity from, long millis) {
        Intent next = waitForNextScreen(millis);
        if (next == null) {
            throw new AssertionError("no screen opened from " + from.getClass().getSimpleName());
        }
        new Instrumentation().callActivityOnPause(from);
        return start(next);
    }

    /** Runs the main looper until a screen is started, or for the given time. */
    public static Intent waitForNextScreen(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            Intent next = application().getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /** Runs each IntentService that the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        for (Intent service; (service = application().getNextStartedService()) != null; ) {
            if (service.getComponent() == null) {
                continue;
            }
            try {
                Class<?> type = Class.forName(service.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, service).create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Does what the system's download manager would for each download the app enqueued: fetches
     * it to its destination, marks it successful and sends the completion broadcast.
     */
    public static void finishDownloads() throws Exception {
        Map<Long, DownloadManager.Request> requests = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        for (Map.Entry<Long, DownloadManager.Request> download : new ArrayList<>(requests.entrySet())) {
            ShadowDownloadManager.ShadowRequest state = shadowOf(download.getValue());
            if (state.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                File target = new File(state.getDestination().getPath());
                target.getParentFile().mkdirs();
                try (InputStream in = new URL(state.getUri().toString()).openStream()) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                state.setTotalSize(target.length());
                state.setBytesSoFar(target.length());
                state.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.getKey()));
            }
        }
    }

    /** Fails each download the app enqueued that has not finished, as the system's download manager may. */
    public static void failDownloads() {
        Map<Long, DownloadManager.Request> requests = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        for (DownloadManager.Request download : new ArrayList<>(requests.values())) {
            if (shadowOf(download).getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                shadowOf(download).setStatus(DownloadManager.STATUS_FAILED);
            }
        }
    }

    private static ShadowApplication application() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The texts of every shown TextView on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
