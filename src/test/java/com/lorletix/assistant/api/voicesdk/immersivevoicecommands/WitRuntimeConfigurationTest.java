/*
 * Checks under Robolectric that a WitRuntimeConfiguration survives a trip through an Android
 * Bundle with toBundle and fromBundle. It also checks that fromBundle, given a Bundle holding only
 * some keys, overwrites just those fields and keeps the rest.
 */
package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner supplies the Android Bundle class, which a plain JVM test lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class WitRuntimeConfigurationTest {

    @Test
    public void roundTripKeepsEveryValueAndPartialBundleChangesOnlyItsKeys() {
        WitRuntimeConfiguration config = new WitRuntimeConfiguration();
        config.witConfiguration.clientAccessToken = "token-1";
        // Every numeric value differs from the others, so a field written or read under the wrong
        // key would fail its assertion.
        config.minKeepAliveVolume = 0.1f;
        config.minKeepAliveTimeInSeconds = 3f;
        config.minTranscriptionKeepAliveTimeInSeconds = 4f;
        config.maxRecordingTime = 5f;
        config.soundWakeThreshold = 0.2f;
        config.micBufferLengthInSeconds = 6f;
        config.preferredActivationOffset = 0.7f;
        config.sampleLengthInMs = 8;
        config.maxConcurrentRequests = 9;
        config.sendAudioToWit = false;
        config.alwaysRecord = true;

        WitRuntimeConfiguration copy = new WitRuntimeConfiguration().fromBundle(config.toBundle());

        assertEquals("token-1", copy.witConfiguration.clientAccessToken);
        // A delta of 0f demands exactly the same float back, with no rounding allowed.
        assertEquals(0.1f, copy.minKeepAliveVolume, 0f);
        assertEquals(3f, copy.minKeepAliveTimeInSeconds, 0f);
        assertEquals(4f, copy.minTranscriptionKeepAliveTimeInSeconds, 0f);
        assertEquals(5f, copy.maxRecordingTime, 0f);
        assertEquals(0.2f, copy.soundWakeThreshold, 0f);
        assertEquals(6f, copy.micBufferLengthInSeconds, 0f);
        assertEquals(0.7f, copy.preferredActivationOffset, 0f);
        assertEquals(8, copy.sampleLengthInMs);
        assertEquals(9, copy.maxConcurrentRequests);
        assertFalse(copy.sendAudioToWit);
        assertEquals(true, copy.alwaysRecord);

        Bundle partial = new Bundle();
        partial.putFloat(WitRuntimeConfiguration.BUNDLE_MAX_RECORDING_TIME, 10f);
        copy.fromBundle(partial);
        assertEquals(10f, copy.maxRecordingTime, 0f);
        // The token, the int and a float checked here stand for the keys that partial lacks.
        assertEquals("token-1", copy.witConfiguration.clientAccessToken);
        assertEquals(9, copy.maxConcurrentRequests);
        assertEquals(0.1f, copy.minKeepAliveVolume, 0f);
    }
}
