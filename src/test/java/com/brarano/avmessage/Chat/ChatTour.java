package com.brarano.avmessage.Chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Chat-topic steps: the chat home reached from the launcher, rows found by their text, and what another user does on the server. */
class ChatTour {

    /** Signs in, opens the app from its launcher up to the feed and taps the footer's chat button. */
    static Activity openChatHome() {
        shown = null;
        Tour.signIn();
        Tour tour = new Tour();
        Activity feed = tour.launch(4);
        feed.findViewById(R.id.chat_footer).performClick();
        Activity home = follow(Tour.waitForNextScreen(3000));
        Tour.waitForNextScreen(1500);
        return home;
    }

    private static ActivityController<? extends Activity> shown;

    /** The chat home, searched for the name so that its row is on screen however many chats there are. */
    static Activity openChatHomeAt(String name) {
        Activity home = openChatHome();
        ((SearchView) home.findViewById(R.id.chatSearchView)).setQuery(name, true);
        Tour.waitForNextScreen(1500);
        return home;
    }

    /** Starts the screen that the app asked for; the screen shown before is paused, as the system does. */
    @SuppressWarnings("unchecked")
    static Activity follow(Intent intent) {
        assertNotNull("no screen was opened", intent);
        if (shown != null && !shown.get().isFinishing()) {
            shown.pause();
        }
        try {
            shown = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            return shown.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text in the view and its children, shown on screen or scrolled away. */
    static String allTexts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Runs the main looper until the app starts any activity, an outside app's too, or for the given time. */
    static Intent waitForAnyActivity(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** The shown view, other than an input box, with exactly this text. */
    static TextView text(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("not on screen: " + text + " in " + Tour.visibleTexts(activity), found);
        return found;
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest view around the given one that has the id. */
    static View around(View view, int id) {
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The row's view with the id, in the row that shows the text. */
    static View inRow(Activity activity, String text, int rowId, int id) {
        return around(text(activity, text), rowId).findViewById(id);
    }

    /** Taps the list row that shows the text, as a finger would (for lists that listen to touches). */
    static void tapRow(Activity activity, int listId, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        View row = list.findContainingItemView(text(activity, text));
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** What another user of the data file does, sent to the stand-in server as the app would. */
    static JSONObject post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("brarano.server", "http://127.0.0.1:8765") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next());
        }
    }
}
