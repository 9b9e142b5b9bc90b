/*
 * Covers two helpers: the e-mail shape check in ApplicationUtilities, and PermissionUtils asking
 * for several missing permissions together. `permissionRequests` installs a static ActivityCompat
 * delegate that records each request instead of letting the system ask. The `@After` method
 * removes the delegate, so no later test inherits it.
 */
package com.brarano.avmessage.Utility;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUtilitiesTest {

    @Test
    public void emailAddressesAreCheckedForShape() {
        // Accepted shapes include plus, underscore, percent and hyphen before the @, hyphenated
        // and multi-label domains, and upper case.
        for (String valid : new String[]{"john.doe@example.com", "a+b_c%d-e@mail.co.uk",
                "x@sub-domain.example.org", "USER7@EXAMPLE.IO"}) {
            assertTrue(valid, ApplicationUtilities.isValidEmaillId(valid));
        }
        // A 250-character local part makes a 262-character address once "@example.com" (12
        // characters) is added, and it must be rejected.
        char[] longLocal = new char[250];
        Arrays.fill(longLocal, 'a');
        for (String invalid : new String[]{null, "", "plainaddress", "@example.com", "john@",
                "john@example", "john@example.c", "john..doe@example.com", ".john@example.com",
                "john.@example.com", "john@-example.com", "john@example-.com", "john doe@example.com",
                "john@example.com.", "john@@example.com", new String(longLocal) + "@example.com"}) {
            // String.valueOf turns the null case into the message "null" instead of failing while
            // building the message.
            assertFalse(String.valueOf(invalid), ApplicationUtilities.isValidEmaillId(invalid));
        }
    }

    /** The permission requests the app makes, each as the permissions it asks for. */
    private static List<String[]> permissionRequests() {
        final List<String[]> requests = new ArrayList<>();
        // Returning true tells ActivityCompat the delegate handled the request, so no system
        // request follows; onActivityResult returning false leaves results to the activity.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                requests.add(permissions);
                return true;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, android.content.Intent data) {
                return false;
            }
        });
        // The list is empty when returned and fills as requests are made afterwards.
        return requests;
    }

    @After
    public void noPermissionDelegate() {
        ActivityCompat.setPermissionCompatDelegate(null);
    }

    @Test
    public void threeMissingPermissionsAreAllAskedFor() {
        List<String[]> requests = permissionRequests();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Camera, audio and storage are all ungranted on the bare activity, so the expected
        // outcome is a single request with the three permissions in the given order, under request
        // code 5.
        PermissionUtils.getPermissionInstance().hasPermission(Robolectric.buildActivity(Activity.class).setup().get(), permissions, 5, "", true);
        assertEquals(1, requests.size());
        assertArrayEquals(permissions, requests.get(0));
    }
}
