/*
 * Checks the ServiceResultReceiver built on a main-looper Handler. A code and Bundle sent to it
 * must reach the Receiver set on it. A result sent before any Receiver is set must not be kept for
 * one set later. The recorder appends each callback's code and bundle to two lists, new for every
 * test because JUnit makes a fresh instance per test method.
 */
package com.brarano.avmessage.Service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceResultReceiverTest {

    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();
    private final ServiceResultReceiver.Receiver recorder = new ServiceResultReceiver.Receiver() {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
            bundles.add(resultData);
        }
    };

    @Test
    public void sentResultReachesTheReceiver() {
        ServiceResultReceiver receiver = new ServiceResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver(recorder);
        Bundle data = new Bundle();
        data.putString("requestId", "7");
        receiver.send(1, data);
        // Idling the main looper runs anything the handler was given before the lists are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, codes.size());
        assertEquals(1, (int) codes.get(0));
        assertEquals("7", bundles.get(0).getString("requestId"));
    }

    @Test
    public void resultWithoutReceiverIsDropped() {
        ServiceResultReceiver receiver = new ServiceResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.send(2, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the Receiver only after the send and the idle shows the earlier result is not
        // replayed to it.
        receiver.setReceiver(recorder);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(codes.isEmpty());
    }
}
