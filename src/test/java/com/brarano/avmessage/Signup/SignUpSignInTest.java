/*
 * Drives sign-up, email and social sign-in, password reset, the onboarding chat with contact sync,
 * the tutorial, and sign-out, starting from the launcher through Tour. The app and the test's own
 * post helper both talk to the same server: the helper creates accounts beforehand and reads back
 * what the app stored. Screens are chained by catching each Intent with Tour.waitForNextScreen and
 * building it with start, and a null from that wait proves the app stayed put. The server keeps
 * data across runs, so new names, phones and emails get a unique suffix. Nested helpers play the
 * device's part: a contacts provider, a packed incoming SMS and an SMS app that can take invites.
 */
package com.brarano.avmessage.Signup;

import android.app.Activity;
import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.brarano.avmessage.AvatarCreation.WelcomeScreenActivity;
import com.brarano.avmessage.Fragment.InviteContactsFragment;
import com.brarano.avmessage.OnBoarding.ContactSyncActivity;
import com.brarano.avmessage.OnBoarding.OnBoardingActivity;
import com.brarano.avmessage.OnBoarding.StartOnBoardingActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.SocialManager.ShareTest;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.UserProfile.UserProfileSettingsActivity;
import com.brarano.avmessage.Utility.UnityLoaderActivity;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.brarano.avmessage.Utility.WebViewActivity;
import com.brarano.avmessage.socialmedia.FBSigninActivity;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    /**
     * Used only when the brarano.server system property is not set.
     */
    private static final String SERVER = System.getProperty("brarano.server", "http://127.0.0.1:8765");

    /** A value no other run uses, so the shared server can keep what earlier runs made. */
    private static String unique() {
        // nanoTime modulo 100000000 gives up to eight digits; a nanoTime ending in 123456789 gives
        // "23456789". A repeat across runs is unlikely but not ruled out.
        return Long.toString(System.nanoTime() % 100000000L);
    }

    /**
     * Sends the body as JSON in a POST and parses the reply as one JSON object. A reply with an
     * HTTP error status makes getInputStream throw, so the test fails there.
     */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole reply
        // as one token.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    private static Activity start(Intent intent) {
        assertNotNull("no screen was opened", intent);
        try {
            // Same as MusicLibraryTest.open: it resolves the component class, takes the activity
            // through setup and fails on a null Intent.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the latest AlertDialog's message and dismisses the dialog after reading it.
     */
    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert shown", dialog);
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    private static StartOnBoardingActivity onboardingScreen() {
        // From a signed-out start, the third launch step must end on the onboarding start screen.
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
        // Returns the next Intent, or null when no screen opened within five seconds, as happens
        // when sign-in is refused.
        screen.findViewById(R.id.txtBtnSignin).performClick();
        return Tour.waitForNextScreen(5000);
    }

    @Test
    public void onboardingScreenOpensSignInTermsAndTheSignUpChat() {
        StartOnBoardingActivity onboarding = onboardingScreen();
        // The overlay must start hidden.
        assertEquals(View.GONE, onboarding.findViewById(R.id.unitySurfaceOverlay).getVisibility());

        onboarding.findViewById(R.id.legacyLogin).performClick();
        assertEquals(SignInActivity.class.getName(), Tour.waitForNextScreen(1000).getComponent().getClassName());

        // The terms text must hold exactly two tappable spans. The first, called with a null view,
        // must open the web view.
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

        // A malformed address is refused before any screen opens, with the valid-mail alert.
        assertNull(signIn(screen, "maya@example", Tour.PASSWORD));
        assertEquals(screen.getString(R.string.alert_valid_mail), alertText());

        assertNull(signIn(screen, Tour.EMAIL, "wrong-password"));
        assertEquals("Invalid email or password.", alertText());
        // A wrong password must not leave the user marked as signed in.
        assertFalse(new PreferenceStore(screen).getSignInFlag());

        Intent next = signIn(screen, Tour.EMAIL, Tour.PASSWORD);
        assertEquals(UnityLoaderActivity.class.getName(), next.getComponent().getClassName());
        PreferenceStore store = new PreferenceStore(screen);
        // A successful sign-in stores the user's id, name and gender from the server's record.
        assertEquals("1", store.getUserID());
        assertEquals("Maya", store.getName());
        assertEquals("F", store.getGender());
    }

    /** An SMS as the phone delivers it (GSM, 7-bit text), from +447700900123. */
    private static byte[] smsPdu(String text) {
        // The fixed header ends with the user-data length, set to the character count of the text.
        byte[] head = {0x00, 0x04, 0x0C, (byte) 0x91, 0x44, 0x77, 0x00, 0x09, 0x10, 0x32, 0x00, 0x00,
                0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00, (byte) text.length()};
        // Each character takes seven bits, so the text needs ceil(7n/8) bytes, computed as (7n +
        // 7) / 8. A 20-character text needs (140 + 7) / 8 = 18 bytes.
        byte[] pdu = Arrays.copyOf(head, head.length + (text.length() * 7 + 7) / 8);
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit 7i. For i = 1 that is byte 0, shift 7: its lowest bit
            // fills the top of byte 0, and shifting right by 1 puts its other six bits in byte 1.
            int bit = i * 7, at = head.length + bit / 8, shift = bit % 8;
            pdu[at] |= (byte) (text.charAt(i) << shift);
            // At shift 0 or 1 all seven bits fit in the current byte, so only higher shifts spill
            // into the next one.
            if (shift > 1) {
                pdu[at + 1] |= (byte) (text.charAt(i) >> (8 - shift));
            }
        }
        return pdu;
    }

    private static void send(OnBoardingActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etxtOnBoardingInput)).setText(text);
        // The send handler is called directly. Idling the main looper lets the chat's reply and
        // next question appear before the caller goes on.
        chat.onSendInputClick(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's contacts, as the contacts provider gives them: a name and a number each. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Set by a test before the provider is created. Each row must have as many values as the
         * query's projection has columns, or MatrixCursor rejects it.
         */
        static String[][] rows = new String[0][];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection, arguments and sort order are ignored, so any query gets every row in the
            // order given.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries; it reports no type and stores, deletes and
            // updates nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static List<String> rowNames(Activity screen) {
        RecyclerView rows = screen.findViewById(R.id.contactsRecyclerVIew);
        // Measuring and laying the list out at 1000 by 5000 makes it bind its rows; only laid-out
        // children are read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtUserName)).getText().toString());
        }
        return names;
    }

    private static void tick(Activity screen, String name) {
        RecyclerView rows = screen.findViewById(R.id.contactsRecyclerVIew);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtUserName)).getText().toString())) {
                // Every child showing the name has its checkbox clicked, so duplicate names are
                // all ticked.
                row.findViewById(R.id.checkboxAddFriends).performClick();
            }
        }
    }

    /** Answers the chat's questions: name, birth date 12 May 2001, female, the phone number. */
    private static void answerUpToTheCode(OnBoardingActivity chat, String name, String code, String phone) {
        send(chat, name);
        // The date picker appears only after the name is accepted. Month 4 is May, because
        // DatePicker months start at 0.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2001, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = chat.findViewById(R.id.onBoardingChatRecyclerView);
        rows.measure(0, 0);
        // A tall layout binds the whole chat, so the gender buttons exist in the list when they
        // are clicked.
        rows.layout(0, 0, 1000, 100000);
        rows.findViewById(R.id.female_radioButton).performClick();

        ((EditText) chat.findViewById(R.id.etxtOnBoardingCountryCode)).setText(code);
        // The country code must be in its field before the phone number is sent with it.
        send(chat, phone);
    }

    private static String sentCode(OnBoardingActivity chat) throws Exception {
        // The code the app generated is read from its private field, so a test can answer without
        // receiving an SMS.
        Field sent = OnBoardingActivity.class.getDeclaredField("otpCode");
        sent.setAccessible(true);
        return (String) sent.get(chat);
    }

    @Test
    public void aNumberThatHasAnAccountSignsThatAccountInWithoutANewOne() throws Exception {
        // The account is made on the server first with this number, so the chat later meets a
        // number that is already registered.
        String phone = "88" + unique();
        JSONObject account = post("/api/user_signup", new JSONObject().put("user_name", "Ama").put("user_phone", phone).put("phone_code", "+81"));
        onboardingScreen().startOnBoarding(null);
        OnBoardingActivity chat = (OnBoardingActivity) start(Tour.waitForNextScreen(1000));
        answerUpToTheCode(chat, "Someone", "+81", phone);
        // Once the number is sent, the chat waits for the code; no screen may open in those two
        // seconds.
        assertNull(Tour.waitForNextScreen(2000));
        send(chat, sentCode(chat));
        Intent next = Tour.waitForNextScreen(3000);
        assertEquals(UnityLoaderActivity.class.getName(), next.getComponent().getClassName());
        // The existing account is signed in: the stored id and name are the server's, not the name
        // typed in the chat.
        assertEquals(account.getString("user_id"), new PreferenceStore(chat).getUserID());
        assertEquals("Ama", new PreferenceStore(chat).getName());
    }

    @Test
    public void onboardingChatSignsUpANewUserAndGoesOnThroughContactSyncToTheAvatarWelcome() throws Exception {
        onboardingScreen().startOnBoarding(null);
        OnBoardingActivity chat = (OnBoardingActivity) start(Tour.waitForNextScreen(1000));

        send(chat, "A");
        // A one-letter name is refused with a toast, and the chat does not move on.
        assertEquals(chat.getString(R.string.onboarding_invalid_name), ShadowToast.getTextOfLatestToast());
        String name = "Nia" + unique(), phone = "77" + unique();
        answerUpToTheCode(chat, name, "+44", phone);
        assertNull(Tour.waitForNextScreen(2000));

        // A wrong code opens nothing and leaves the user signed out.
        send(chat, "0000");
        assertNull(Tour.waitForNextScreen(500));
        assertFalse(new PreferenceStore(chat).getSignInFlag());

        RecyclerView rows = chat.findViewById(R.id.onBoardingChatRecyclerView);
        rows.layout(0, 0, 1000, 100000);
        // The test expects the name answer's bubble at adapter position 3. Its edit action puts
        // the earlier answer back in the input.
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.edit_input_layout).performClick();
        assertEquals(name, ((EditText) chat.findViewById(R.id.etxtOnBoardingInput)).getText().toString());
        name = "Nina" + unique();
        send(chat, name);
        rows.layout(0, 0, 1000, 100000);
        // After the edit, the greeting at the same position must use the new name.
        TextView greeting = rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.chat_question_text);
        assertEquals(chat.getString(R.string.onboarding_greeting, name), greeting.getText().toString());

        // The code arrives in an SMS received broadcast, as the phone delivers it, and the app
        // must read it to finish verification.
        chat.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("Your TaDa code: " + sentCode(chat))}));
        Intent next = Tour.waitForNextScreen(5000);
        assertEquals(ContactSyncActivity.class.getName(), next.getComponent().getClassName());

        // The server's record must hold every chat answer. The date picked as (2001, 4, 12) is
        // stored as 2001-05-12.
        JSONObject account = post("/api/check_phone", new JSONObject().put("user_phone", phone).put("phone_code", "+44"));
        assertEquals("1", account.getString("status"));
        assertEquals(name, account.getString("user_name"));
        assertEquals("2001-05-12", account.getString("user_dob"));
        assertEquals("F", account.getString("user_gender"));
        PreferenceStore store = new PreferenceStore(chat);
        assertEquals(account.getString("user_id"), store.getUserID());

        String friend = "Kim" + unique(), friendPhone = "66" + unique();
        // The registered number is listed in the contacts with its +1 prefix, so the app can match
        // it. The second contact has no account.
        post("/api/user_signup", new JSONObject().put("user_name", friend).put("user_phone", friendPhone).put("phone_code", "+1"));
        PhoneContacts.rows = new String[][]{{"Kim", "+1 " + friendPhone}, {"Zed", "+44 7700 900123"}};
        // Registering under the contacts authority sends the app's contact queries to
        // PhoneContacts.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        // An activity that takes smsto VIEW intents is added, so the invite Intent can find an app
        // to start.
        IntentFilter smsApp = new IntentFilter(Intent.ACTION_VIEW);
        smsApp.addCategory(Intent.CATEGORY_DEFAULT);
        smsApp.addDataScheme("smsto");
        ComponentName messages = new ComponentName("org.example.sms", "org.example.sms.Compose");
        shadowOf(chat.getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(chat.getPackageManager()).addIntentFilterForActivity(messages, smsApp);

        ContactSyncActivity contacts = (ContactSyncActivity) start(next);
        contacts.findViewById(R.id.txtAllowContacts).performClick();
        shadowOf(contacts.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted on the shadow application and the result is then delivered by
        // hand, with the request code the screen is expected to use.
        contacts.onRequestPermissionsResult(12, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(Tour.waitForNextScreen(3000));
        // Only the contact that has an account is offered as a friend.
        assertEquals(Arrays.asList(friend), rowNames(contacts));
        tick(contacts, friend);
        contacts.findViewById(R.id.txtaddAll).performClick();
        Tour.waitForNextScreen(2000);
        // Reading the sync back from the server shows that adding the ticked contact created the
        // friendship.
        JSONObject synced = post("/api/contact_sync", new JSONObject().put("user_id", store.getUserID())
                .put("contacts", new JSONArray().put(new JSONObject().put("phone", friendPhone))));
        assertEquals("2", synced.getJSONObject("response").getJSONArray("friends").getJSONObject(0).getString("friend"));

        // Skipping moves to the invite fragment. Its link is made asynchronously, so this polls up
        // to 100 times, about ten seconds, until the field is set.
        contacts.findViewById(R.id.txtSkipBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Field link = InviteContactsFragment.class.getDeclaredField("branchUrl");
        link.setAccessible(true);
        Object invites = contacts.getSupportFragmentManager().findFragmentById(R.id.contactSyncContainer);
        for (int i = 0; i < 100 && link.get(invites) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Now only the contact without an account is listed.
        assertEquals(Arrays.asList("Zed"), rowNames(contacts));
        tick(contacts, "Zed");
        contacts.findViewById(R.id.txtaddAll).performClick();
        Intent invite = null;
        // The SMS Intent starts asynchronously, so this polls up to 60 times for it.
        for (int i = 0; i < 60 && invite == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            invite = shadowOf(contacts.getApplication()).getNextStartedActivity();
        }
        // The contact's number is sent with its spaces removed.
        assertEquals("smsto:+447700900123", invite.getDataString());
        String body = invite.getStringExtra("sms_body");
        // The link is taken from the body itself through ShareTest.link, so only the wording
        // around it is fixed.
        assertEquals(name + " invited you to make talking avatars together: " + ShareTest.link(body), body);

        contacts.findViewById(R.id.txtSkipBtn).performClick();
        Activity welcome = start(Tour.waitForNextScreen(1000));
        assertEquals(WelcomeScreenActivity.class, welcome.getClass());
        // The welcome screen greets the user by name followed by an exclamation mark.
        assertTrue(Tour.visibleTexts(welcome).contains(name + "!"));
    }

    @Test
    public void emailSignUpFromTheSignInScreenRefusesATakenEmailAndCreatesTheAccount() throws Exception {
        signInScreen().findViewById(R.id.txtSignUp).performClick();
        Activity signUp = start(Tour.waitForNextScreen(1000));
        assertEquals(SignUpEmailActivity.class, signUp.getClass());

        // The terms link is found by a tag equal to the terms string, not by id.
        signUp.getWindow().getDecorView().findViewWithTag(signUp.getString(R.string.terms_conditions)).performClick();
        assertEquals(WebViewActivity.class.getName(), Tour.waitForNextScreen(1000).getComponent().getClassName());

        // The password is set once; only the email changes between the two attempts.
        EditText email = signUp.findViewById(R.id.etxtSignupEmail);
        ((EditText) signUp.findViewById(R.id.etxtSignupPassword)).setText("secret99");
        email.setText(Tour.EMAIL);
        signUp.findViewById(R.id.txtBtnSignin).performClick();
        assertNull(Tour.waitForNextScreen(3000));
        // A taken email opens no screen and shows this alert.
        assertEquals("This email is already registered. Please sign in.", alertText());

        String address = "new" + unique() + "@example.com";
        email.setText(address);
        signUp.findViewById(R.id.txtBtnSignin).performClick();
        Intent next = Tour.waitForNextScreen(5000);
        assertEquals(UnityLoaderActivity.class.getName(), next.getComponent().getClassName());
        // A new account goes on to the loader with the FIRST start extra.
        assertEquals("FIRST", next.getStringExtra("UNITY_INIT"));
        // Signing in on the server with the new address and password gives the same user id the
        // app stored.
        JSONObject login = post("/api/user_login", new JSONObject().put("user_email", address).put("password", "secret99"));
        assertEquals(new PreferenceStore(signUp).getUserID(), login.getString("user_id"));
    }

    @Test
    public void facebookAndGoogleSignInHandTheProvidersAnswerToTheServer() throws Exception {
        SignInActivity screen = signInScreen();
        screen.onFBButtonClick(null);
        Intent facebook = Tour.waitForNextScreen(1000);
        assertEquals(FBSigninActivity.class.getName(), facebook.getComponent().getClassName());
        Activity facebookScreen = start(facebook);
        assertEquals(FacebookActivity.class.getName(), Tour.waitForNextScreen(1000).getComponent().getClassName());
        // Backing out of the provider's screen gives a result that must open nothing.
        facebookScreen.onBackPressed();
        shadowOf(screen).receiveResult(facebook, shadowOf(facebookScreen).getResultCode(), shadowOf(facebookScreen).getResultIntent());
        assertNull(Tour.waitForNextScreen(1000));

        Intent known = new Intent().putExtra("FB_USER_NAME", "Leo").putExtra("FB_EMAIL", "leo@example.com");
        // A result naming an email the server already knows signs that account in.
        shadowOf(screen).receiveResult(facebook, Activity.RESULT_OK, known);
        assertEquals(UnityLoaderActivity.class.getName(), Tour.waitForNextScreen(5000).getComponent().getClassName());
        assertEquals("2", new PreferenceStore(screen).getUserID());

        // Clearing preferences signs out locally before the next attempt.
        new PreferenceStore(screen).clearPreferenceStore();
        SignInActivity again = signInScreen();
        String address = "fb" + unique() + "@example.com";
        Intent unknown = new Intent().putExtra("FB_USER_NAME", "Fay Book").putExtra("FB_EMAIL", address);
        shadowOf(again).receiveResult(facebook, Activity.RESULT_OK, unknown);
        assertEquals(UnityLoaderActivity.class.getName(), Tour.waitForNextScreen(5000).getComponent().getClassName());
        JSONObject account = post("/api/check_user", new JSONObject().put("user_email", address));
        assertEquals("Fay Book", account.getString("user_name"));
        // An unknown email creates an account that keeps the provider's name and is marked as a
        // social login.
        assertEquals("1", account.getString("issocial_login"));

        new PreferenceStore(screen).clearPreferenceStore();
        SignInActivity google = signInScreen();
        google.onGoogleButtonClick(null);
        Intent chooser = Tour.waitForNextScreen(1000);
        assertEquals(SignInHubActivity.class.getName(), chooser.getComponent().getClassName());
        Intent cancelled = new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        // A cancelled status must end in the failure toast.
        shadowOf(google).receiveResult(chooser, Activity.RESULT_CANCELED, cancelled);
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordProvesThePhoneAndResetsThePassword() throws Exception {
        String address = "reset" + unique() + "@example.com";
        // The account is created with a phone, so the reset can send a code.
        post("/api/user_signup", new JSONObject().put("user_email", address).put("password", "first123")
                .put("user_phone", "55" + unique()).put("phone_code", "+1"));
        SignInActivity signIn = signInScreen();
        signIn.findViewById(R.id.txtForgotPassword).performClick();
        Activity forgot = start(Tour.waitForNextScreen(1000));
        EditText email = forgot.findViewById(R.id.etxtForgotEmail);

        email.setText("nobody@example.com");
        forgot.findViewById(R.id.txtBtnForgotSend).performClick();
        assertNull(Tour.waitForNextScreen(3000));
        // An unknown email opens nothing and shows this alert.
        assertEquals("No account uses this email.", alertText());

        email.setText(address);
        forgot.findViewById(R.id.txtBtnForgotSend).performClick();
        Intent otpIntent = Tour.waitForNextScreen(3000);
        // Entering the code sent with the Intent must finish the code screen with no further
        // click. Its result is then handed back by hand.
        Activity otp = start(otpIntent);
        ((EditText) otp.findViewById(R.id.etxtOtpCode)).setText(otpIntent.getStringExtra("Code"));
        assertTrue(otp.isFinishing());
        shadowOf(forgot).receiveResult(otpIntent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());

        Activity reset = start(Tour.waitForNextScreen(1000));
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        ((EditText) reset.findViewById(R.id.reset_password)).setText("second99");
        ((EditText) reset.findViewById(R.id.reset_confirm_password)).setText("second98");
        // A confirmation that does not match keeps the confirm button disabled.
        assertFalse(reset.findViewById(R.id.txtBtnPasswordConfirm).isEnabled());
        ((EditText) reset.findViewById(R.id.reset_confirm_password)).setText("second99");
        reset.findViewById(R.id.txtBtnPasswordConfirm).performClick();
        // Used only as a pause of up to two seconds, so the reset request can finish.
        Tour.waitForNextScreen(2000);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());

        // Only the new password is used, and it must sign in.
        assertEquals(UnityLoaderActivity.class.getName(), signIn(signIn, address, "second99").getComponent().getClassName());
    }

    @Test
    public void aNewUserSeesTheTutorialPagesOnceThenTheFeed() {
        SignInActivity signIn = signInScreen();
        // The loader is built from the sign-in's Intent, and it must go on to the tutorial.
        Activity loader = start(signIn(signIn, Tour.EMAIL, Tour.PASSWORD));
        Intent next = Tour.waitForNextScreen(3000);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        Activity tutorial = start(next);
        TextView button = tutorial.findViewById(R.id.txtTutorialNext);
        // Three pages show Next; the fourth shows Start, which leads to the feed and sets the
        // tutorial flag.
        for (int page = 0; page < 3; page++) {
            assertEquals(tutorial.getString(R.string.tutorial_next), button.getText().toString());
            button.performClick();
        }
        assertEquals(tutorial.getString(R.string.tutorial_start), button.getText().toString());
        button.performClick();
        assertEquals(AvatarVideoFeedActivity.class.getName(), Tour.waitForNextScreen(1000).getComponent().getClassName());
        assertTrue(new PreferenceStore(loader).getVideoTutorialFlag());

        Tour tour = new Tour();
        tour.launch(4);
        // A second launch must not build the tutorial again.
        for (Activity screen : tour.screens) {
            assertFalse(screen instanceof TutorialActivity);
        }
    }

    @Test
    public void signOutFromTheSettingsClearsTheUserAndTheNextUserSeesTheirOwnProfile() {
        Tour.signIn();
        Activity feed = new Tour().launch(4);
        assertEquals(AvatarVideoFeedActivity.class, feed.getClass());
        feed.findViewById(R.id.myavatar_footer).performClick();
        Activity profile = start(Tour.waitForNextScreen(1000));
        // These waits only pause, letting each screen load before its header action is used.
        Tour.waitForNextScreen(2000);
        profile.findViewById(R.id.imgBtnHeaderAction).performClick();
        UserProfileSettingsActivity settings = (UserProfileSettingsActivity) start(Tour.waitForNextScreen(1000));
        Tour.waitForNextScreen(2000);
        // Sign-out is called directly and must lead back to the splash screen.
        settings.onLogoutListener(null);

        Intent splash = Tour.waitForNextScreen(3000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        PreferenceStore store = new PreferenceStore(settings);
        // Sign-out clears the id and name to empty strings and the sign-in flag.
        assertEquals("", store.getUserID());
        assertEquals("", store.getName());
        assertFalse(store.getSignInFlag());

        SignInActivity signIn = signInScreen();
        start(signIn(signIn, "leo@example.com", "leo12345"));
        // The same PreferenceStore object sees the second user's id, since it reads the stored
        // preferences.
        assertEquals("2", store.getUserID());
        // The first feed screen is reused to open the profile of whoever is now signed in.
        feed.findViewById(R.id.myavatar_footer).performClick();
        Activity leo = start(Tour.waitForNextScreen(1000));
        Tour.waitForNextScreen(2000);
        assertTrue(Tour.visibleTexts(leo).toString(), Tour.visibleTexts(leo).contains("Leo"));
        // The profile must show the new user's name and not the previous user's.
        assertFalse(Tour.visibleTexts(leo).contains("Maya"));
    }
}
