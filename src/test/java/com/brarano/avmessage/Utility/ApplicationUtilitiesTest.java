package com.brarano.avmessage.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUtilitiesTest {

    @Test
    public void emailAddressesAreCheckedForShape() {
        for (String valid : new String[]{"john.doe@example.com", "a+b_c%d-e@mail.co.uk",
                "x@sub-domain.example.org", "USER7@EXAMPLE.IO"}) {
            assertTrue(valid, ApplicationUtilities.isValidEmaillId(valid));
        }
        char[] longLocal = new char[250];
        Arrays.fill(longLocal, 'a');
        for (String invalid : new String[]{null, "", "plainaddress", "@example.com", "john@",
                "john@example", "john@example.c", "john..doe@example.com", ".john@example.com",
                "john.@example.com", "john@-example.com", "john@example-.com", "john doe@example.com",
                "john@example.com.", "john@@example.com", new String(longLocal) + "@example.com"}) {
            assertFalse(String.valueOf(invalid), ApplicationUtilities.isValidEmaillId(invalid));
        }
    }
}
