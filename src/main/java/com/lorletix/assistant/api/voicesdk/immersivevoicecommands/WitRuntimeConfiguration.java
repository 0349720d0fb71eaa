package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import android.os.Bundle;

/**
 * Configuration that specifies Wit, mic and runtime specifics at runtime.
 */
public class WitRuntimeConfiguration {

    /**
     * Bundle keys shared with the service. Renaming one silently drops that field on the other
     * side, because fromBundle keeps current values for missing keys.
     */
    public static final String BUNDLE_WIT_CONFIG = "witConfiguration";
    public static final String BUNDLE_MIN_KEEPALIVE_VOLUME = "minKeepAliveVolume";
    public static final String BUNDLE_MIN_KEEPALIVE_TIME = "minKeepAliveTimeInSeconds";
    public static final String BUNDLE_MIN_TRANSCRIPTION_KEEPALIVE_TIME = "minTranscriptionKeepAliveTimeInSeconds";
    public static final String BUNDLE_MAX_RECORDING_TIME = "maxRecordingTime";
    public static final String BUNDLE_SOUND_WAKE_THRESHOLD = "soundWakeThreshold";
    public static final String BUNDLE_MIC_BUFFER_LENGTH = "micBufferLengthInSeconds";
    public static final String BUNDLE_PREFERRED_ACTIVATION_OFFSET = "preferredActivationOffset";
    public static final String BUNDLE_SAMPLE_LENGTH_MS = "sampleLengthInMs";
    public static final String BUNDLE_MAX_CONCURRENT_REQUESTS = "maxConcurrentRequests";
    public static final String BUNDLE_SEND_AUDIO_TO_WIT = "sendAudioToWit";
    public static final String BUNDLE_ALWAYS_RECORD = "alwaysRecord";

    public WitConfiguration witConfiguration = new WitConfiguration();

    /** WAKE mode - Minimum Volume to keep the mic alive between keywords. */
    public float minKeepAliveVolume = 0.0005f;
    /** WAKE mode - Min keep-alive time. */
    public float minKeepAliveTimeInSeconds = 2f;
    /** NON-WAKE mode - Min keep-alive time. */
    public float minTranscriptionKeepAliveTimeInSeconds = 1f;

    /** How long to record before deactivating. */
    public float maxRecordingTime = 20f;

    /** WAKE mode - Volume needed before we count that as activation. */
    public float soundWakeThreshold = 0.0005f;

    /** How many milliseconds of audio to ingest into system at once. */
    public int sampleLengthInMs = 10;

    /** Length of audio kept in the mic buffer. */
    public float micBufferLengthInSeconds = 1f;

    /** Maximum number of requests running at once. */
    public int maxConcurrentRequests = 5;

    /**
     * No range checks are applied. Values are sent to the service exactly as set.
     */
    public boolean sendAudioToWit = true;
    /** Offset applied to the audio recording on activation. */
    public float preferredActivationOffset = -0.5f;

    /**
     * Defaults to false, and like every field is always written by toBundle.
     */
    public boolean alwaysRecord;

    /**
     * Reads values from the bundle; missing keys keep their current values.
     *
     * @param bundle Initial values, typically previously saved with toBundle().
     */
    public WitRuntimeConfiguration fromBundle(Bundle bundle) {
        // A null bundle leaves every field unchanged, and the same instance is returned to allow
        // chaining.
        if (bundle == null)
            return this;

        // A present key with a null value still resets the nested config from an empty Bundle,
        // whose contents then depend on WitConfiguration.fromBundle. An absent key leaves the
        // nested config untouched.
        if (bundle.containsKey(BUNDLE_WIT_CONFIG)) {
            Bundle witBundle = bundle.getBundle(BUNDLE_WIT_CONFIG);
            if (witBundle == null) // key present with a null value
                witBundle = new Bundle();
            witConfiguration.fromBundle(witBundle);
        }

        // Each getter falls back to the current field value, so a partial bundle only overrides
        // the keys it holds. For example, a bundle holding only maxRecordingTime=10 changes just
        // that field.
        minKeepAliveVolume = bundle.getFloat(BUNDLE_MIN_KEEPALIVE_VOLUME, minKeepAliveVolume);
        minKeepAliveTimeInSeconds = bundle.getFloat(BUNDLE_MIN_KEEPALIVE_TIME, minKeepAliveTimeInSeconds);
        minTranscriptionKeepAliveTimeInSeconds = bundle.getFloat(BUNDLE_MIN_TRANSCRIPTION_KEEPALIVE_TIME, minTranscriptionKeepAliveTimeInSeconds);
        maxRecordingTime = bundle.getFloat(BUNDLE_MAX_RECORDING_TIME, maxRecordingTime);
        soundWakeThreshold = bundle.getFloat(BUNDLE_SOUND_WAKE_THRESHOLD, soundWakeThreshold);
        micBufferLengthInSeconds = bundle.getFloat(BUNDLE_MIC_BUFFER_LENGTH, micBufferLengthInSeconds);
        preferredActivationOffset = bundle.getFloat(BUNDLE_PREFERRED_ACTIVATION_OFFSET, preferredActivationOffset);

        // Types must match those used in toBundle: a float stored under an int key reads back as
        // the current value.
        sampleLengthInMs = bundle.getInt(BUNDLE_SAMPLE_LENGTH_MS, sampleLengthInMs);
        maxConcurrentRequests = bundle.getInt(BUNDLE_MAX_CONCURRENT_REQUESTS, maxConcurrentRequests);
        sendAudioToWit = bundle.getBoolean(BUNDLE_SEND_AUDIO_TO_WIT, sendAudioToWit);
        alwaysRecord = bundle.getBoolean(BUNDLE_ALWAYS_RECORD, alwaysRecord);
        return this;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        // A fresh Bundle is built on every call, and send() calls this once per message, so later
        // edits to this object affect only later messages.
        bundle.putBundle(BUNDLE_WIT_CONFIG, witConfiguration.toBundle());

        bundle.putFloat(BUNDLE_MIN_KEEPALIVE_VOLUME, minKeepAliveVolume);
        bundle.putFloat(BUNDLE_MIN_KEEPALIVE_TIME, minKeepAliveTimeInSeconds);
        bundle.putFloat(BUNDLE_MIN_TRANSCRIPTION_KEEPALIVE_TIME, minTranscriptionKeepAliveTimeInSeconds);
        bundle.putFloat(BUNDLE_MAX_RECORDING_TIME, maxRecordingTime);
        bundle.putFloat(BUNDLE_SOUND_WAKE_THRESHOLD, soundWakeThreshold);
        bundle.putFloat(BUNDLE_MIC_BUFFER_LENGTH, micBufferLengthInSeconds);
        bundle.putFloat(BUNDLE_PREFERRED_ACTIVATION_OFFSET, preferredActivationOffset);

        bundle.putInt(BUNDLE_SAMPLE_LENGTH_MS, sampleLengthInMs);
        bundle.putInt(BUNDLE_MAX_CONCURRENT_REQUESTS, maxConcurrentRequests);
        bundle.putBoolean(BUNDLE_SEND_AUDIO_TO_WIT, sendAudioToWit);
        bundle.putBoolean(BUNDLE_ALWAYS_RECORD, alwaysRecord);
        return bundle;
    }
}
