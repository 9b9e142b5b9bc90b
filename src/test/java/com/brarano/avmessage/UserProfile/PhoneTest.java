/*
 * Checks adding a phone number from the profile settings and the feed's prompt for a user without
 * one. Each test signs up a fresh user through ProfileTest.newUser, so the number and name come
 * from the clock and do not collide with earlier runs. The first test walks profile, settings and
 * the number screen, picks a country from the search dialog, and sees a taken number refused. It
 * then sees a wrong code refused, a right code accepted and saved on the server, and the same
 * number refused again. Screen changes and server answers are awaited through Tour's looper runs
 * and ProfileTest.next.
 */
package com.brarano.avmessage.UserProfile;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;

import com.brarano.avmessage.CustomUserInterface.OTPView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.brarano.avmessage.UserProfile.ProfileTest.api;
import static com.brarano.avmessage.UserProfile.ProfileTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adding a phone number from the settings, verified by a code sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /**
     * Types the number, taps verify and runs the main looper for up to 1.5 s so the server's
     * answer and its toast land; the wait ends early if a screen is started.
     */
    static void verify(Activity phone, String number) {
        ((EditText) phone.findViewById(R.id.phoneNoEditText)).setText(number);
        phone.findViewById(R.id.verify_btn).performClick();
        Tour.waitForNextScreen(1500);
    }

    @Test
    public void aNewNumberIsVerifiedByItsCodeAndATakenNumberOrAWrongCodeIsRefused() throws Exception {
        // n lies in 0..9,999,999, so the %07d padding always gives ten digits; for example n =
        // 1234567 gives the number 7701234567 and the name Kim1234567.
        long n = System.currentTimeMillis() % 10000000;
        String name = "Kim" + n, number = String.format("770%07d", n);
        String uid = ProfileTest.newUser(name);
        Activity profile = ProfileTest.ownProfile(name.toLowerCase() + "@example.com", "pass1234");
        profile.findViewById(R.id.imgBtnHeaderAction).performClick();
        Activity settings = next(UserProfileSettingsActivity.class);
        settings.findViewById(R.id.mobilenoLayout).performClick();
        Activity phone = next(UpdateMobileNumberActivity.class);

        phone.findViewById(R.id.etxtCoutryCode).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etxtCountrySearch)).setText("United States");
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.listCountryCode);
        // Picks the first row of the list as filtered by the search text, which is expected to be
        // the searched country.
        countries.performItemClick(countries.getChildAt(0), 0, 0);
        assertEquals("+1", ((EditText) phone.findViewById(R.id.etxtCoutryCode)).getText().toString());

        // Maya's number is taken; the flash call is refused its permissions, so the code comes by SMS
        ((EditText) phone.findViewById(R.id.phoneNoEditText)).setText("5550101");
        phone.findViewById(R.id.verify_btn).performClick();
        // The permission callback is called directly with a denial, as the system would answer the
        // request.
        phone.onRequestPermissionsResult(11, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_DENIED});
        Tour.waitForNextScreen(1500);
        assertEquals("Mobile number already exists. Try different mobile number!", ShadowToast.getTextOfLatestToast());

        verify(phone, number);
        OTPView code = phone.findViewById(R.id.otp_input_view);
        // The wrong code is chosen to differ from the last four digits, which the later step
        // treats as the right code: 1111 unless the number ends in 1111, then 2222.
        code.setOtp(number.endsWith("1111") ? "2222" : "1111");
        Tour.waitForNextScreen(1000);
        assertEquals("Invalid code. Try again", ShadowToast.getTextOfLatestToast());
        // substring(6) of the ten-character number is its last four digits; for 7701234567 this is
        // 4567.
        code.setOtp(number.substring(6));
        Tour.waitForNextScreen(1500);
        assertTrue(phone.isFinishing());
        // The server keeps the number without the country code.
        assertEquals(number, api("/api/user_settings", "{\"user_id\":\"" + uid + "\"}").getString("user_phone"));

        // changing it to the same number is refused
        settings.findViewById(R.id.mobilenoLayout).performClick();
        Activity change = next(UpdateMobileNumberActivity.class);
        ((EditText) change.findViewById(R.id.etxtCoutryCode)).setText("+1");
        // The number just saved is submitted again from a second number screen opened from the
        // same settings screen.
        verify(change, number);
        assertEquals("Can't update existing number.\n Try New Number!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFeedAsksAUserWithoutANumberToAddOne() throws Exception {
        String name = "Lou" + System.currentTimeMillis() % 100000;
        ProfileTest.newUser(name);
        Tour.signIn(name.toLowerCase() + "@example.com", "pass1234");
        // A brand-new user has no number, so the latest dialog after the launch is the feed's
        // prompt to add one.
        new Tour().launch(4);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity phone = next(UpdateMobileNumberActivity.class);
        assertTrue(phone.findViewById(R.id.verify_btn).isShown());
    }
}
