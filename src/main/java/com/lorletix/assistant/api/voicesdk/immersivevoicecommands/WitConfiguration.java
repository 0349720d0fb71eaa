package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import android.os.Bundle;

/**
 * Settings of the Wit app that the service reaches on this client's behalf.
 */
public class WitConfiguration {

    public static final String BUNDLE_CLIENT_ACCESS_TOKEN = "clientAccessToken";

    /** Client access token of the Wit app. */
    public String clientAccessToken = "";

    /**
     * Reads values from the bundle; missing keys keep their current values.
     */
    public WitConfiguration fromBundle(Bundle bundle) {
        if (bundle == null)
            return this;

        // The current value is also kept when the key maps to null, so the token read here never
        // becomes null.
        clientAccessToken = bundle.getString(BUNDLE_CLIENT_ACCESS_TOKEN, clientAccessToken);
        return this;
    }

    /**
     * Always writes the key, even when empty, so fromBundle of this bundle overwrites the token.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_CLIENT_ACCESS_TOKEN, clientAccessToken);
        return bundle;
    }
}
