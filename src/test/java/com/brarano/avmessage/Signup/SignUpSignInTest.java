package com.brarano.avmessage.Signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarano.avmessage.AvatarCreation.WelcomeScreenActivity;
import com.brarano.avmessage.OnBoarding.ContactSyncActivity;
import com.brarano.avmessage.OnBoarding.OnBoardingActivity;
import com.brarano.avmessage.OnBoarding.StartOnBoardingActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.UnityLoaderActivity;
import com.brarano.avmessage.Utility.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, sign-in, onboarding and sign-out, from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTest {

    private static final String SERVER = System.getProperty("brarano.server", "http://127.0.0.1:8765");

    /** A value no other run uses, so the shared server can keep what earlier runs made. */
    private static String unique() {
        return Long.toString(System.nanoTime() % 100000000L);
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    private static Activity start(Intent intent) {
        assertNotNull("no screen was opened", intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert shown", dialog);
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    /** Screens of earlier tests were never paused: the shared Unity player leaves them, as on a pause. */
    @Before
    public void detachUnityPlayer() {
        View player = ApplicationUtilities.getUnityPlayer(Robolectric.buildActivity(Activity.class).get());
        if (player.getParent() != null) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
    }

    private static StartOnBoardingActivity onboardingScreen() {
        Activity last = new Tour().launch(3);
        assertEquals(StartOnBoardingActivity.class, last.getClass());
        return (StartOnBoardingActivity) last;
    }

    private static SignInActivity signInScreen() {
        onboardingScreen().findViewById(R.id.legacyLogin).performClick();
        Activity signIn = start(Tour.waitForNextScreen(1000));
        assertEquals(SignInActivity.class, signIn.getClass());
        return (SignInActivity) signIn;
    }

    private static Intent signIn(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.etxtEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.etxtPassword)).setText(password);
        screen.findViewById(R.id.txtBtnSignin).performClick();
        return Tour.waitForNextScreen(5000);
    }

    @Test
    public void onboardingScreenOpensSignInTermsAndTheSignUpChat() {
        StartOnBoardingActivity onboarding = onboardingScreen();

        onboarding.findViewById(R.id.legacyLogin).performClick();
        assertEquals(SignInActivity.class.getName(), Tour.waitForNextScreen(1000).getComponent().getClassName());

        Spanned links = (Spanned) ((TextView) onboarding.findViewById(R.id.terms_conditions)).getText();
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(null);
        Intent terms = Tour.waitForNextScreen(1000);
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());

        onboarding.startOnBoarding(null);
        assertEquals(OnBoardingActivity.class.getName(), Tour.waitForNextScreen(1000).getComponent().getClassName());
    }

    @Test
    public void emailSignInRefusesAWrongPasswordAndAMalformedEmailThenSignsIn() {
        SignInActivity screen = signInScreen();

        assertNull(signIn(screen, "maya@example", Tour.PASSWORD));
        assertEquals(screen.getString(R.string.alert_valid_mail), alertText());

        assertNull(signIn(screen, Tour.EMAIL, "wrong-password"));
        assertEquals("Invalid email or password.", alertText());
        assertFalse(new PreferenceStore(screen).getSignInFlag());

        Intent next = signIn(screen, Tour.EMAIL, Tour.PASSWORD);
        assertEquals(UnityLoaderActivity.class.getName(), next.getComponent().getClassName());
        PreferenceStore store = new PreferenceStore(screen);
        assertEquals("1", store.getUserID());
        assertEquals("Maya", store.getName());
        assertEquals("F", store.getGender());
    }

    private static void send(OnBoardingActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etxtOnBoardingInput)).setText(text);
        chat.onSendInputClick(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onboardingChatSignsUpANewUserAndGoesOnThroughContactSyncToTheAvatarWelcome() throws Exception {
        onboardingScreen().startOnBoarding(null);
        OnBoardingActivity chat = (OnBoardingActivity) start(Tour.waitForNextScreen(1000));

        send(chat, "A");
        assertEquals(chat.getString(R.string.onboarding_invalid_name), ShadowToast.getTextOfLatestToast());
        String name = "Nia" + unique();
        send(chat, name);

        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2001, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = chat.findViewById(R.id.onBoardingChatRecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 100000);
        rows.findViewById(R.id.female_radioButton).performClick();

        String phone = "77" + unique();
        ((EditText) chat.findViewById(R.id.etxtOnBoardingCountryCode)).setText("+44");
        send(chat, phone);
        assertNull(Tour.waitForNextScreen(2000));

        send(chat, "0000");
        assertNull(Tour.waitForNextScreen(500));
        assertFalse(new PreferenceStore(chat).getSignInFlag());

        Field sms = OnBoardingActivity.class.getDeclaredField("otpCode");
        sms.setAccessible(true);
        send(chat, (String) sms.get(chat));
        Intent next = Tour.waitForNextScreen(5000);
        assertEquals(ContactSyncActivity.class.getName(), next.getComponent().getClassName());

        JSONObject account = post("/api/check_phone", new JSONObject().put("user_phone", phone).put("phone_code", "+44"));
        assertEquals("1", account.getString("status"));
        assertEquals(name, account.getString("user_name"));
        assertEquals("2001-05-12", account.getString("user_dob"));
        assertEquals("F", account.getString("user_gender"));
        PreferenceStore store = new PreferenceStore(chat);
        assertEquals(account.getString("user_id"), store.getUserID());

        Activity contacts = start(next);
        contacts.findViewById(R.id.txtSkipContacts).performClick();
        Activity welcome = start(Tour.waitForNextScreen(1000));
        assertEquals(WelcomeScreenActivity.class, welcome.getClass());
        assertTrue(Tour.visibleTexts(welcome).contains(name + "!"));
    }
}
