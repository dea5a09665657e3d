package com.teltatra.sdk.allin.sample;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Runs the sample game under Robolectric and prints what it receives (README "Start"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SampleApplication.class)
public class SampleGameTest {

    @Test
    public void sampleStartsAndReceivesCallbacks() throws Exception {
        Robolectric.buildActivity(SampleActivity.class).setup();
        // answers from worker threads and HTTP callbacks
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("[sample] received " + SampleActivity.RECEIVED.size() + " callbacks");
        assertFalse(SampleActivity.RECEIVED.isEmpty());
        assertTrue(SampleActivity.RECEIVED.contains("qrcode.decodeQRCode code=1 msg= data={\"qrcodeContent\":\"allin sample\"}"));
    }
}
