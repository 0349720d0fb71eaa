/*
 * Runs a PlatformLogger for as long as a view-less fragment stays attached to the host activity.
 * createAndAttach looks the fragment up by tag. If none is registered, it stores the client SDK
 * version in new arguments, builds the logger with the activity and commits an add. onAttach
 * connects the logger with the attached context, creating it from the arguments first when the
 * field is null. onDetach shuts the logger down and nulls it, so getService returns null while the
 * fragment is detached.
 */
package com.lorletix.assistant.api.unity.logging;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.logging.PlatformLogger;

public class UnityPlatformLoggerServiceFragment extends Fragment {
  private static final String TAG = "Assistant:UVSDKLogger";
  private static final String FRAGMENT_TAG = TAG + ":" + SystemClock.elapsedRealtime();

  /** Kept in the arguments, which a fragment restored with a recreated activity gets back. */
  private static final String ARG_CLIENT_SDK_VERSION = "clientSDKVersion";

  private PlatformLogger mVoiceSDKLogger;

  public static UnityPlatformLoggerServiceFragment createAndAttach(
      final Activity activity, final String clientSDKVersion) {
    return createAndAttach(activity, FRAGMENT_TAG, clientSDKVersion);
  }

  public static UnityPlatformLoggerServiceFragment createAndAttach(
      final Activity activity, final String tag, final String clientSDKVersion) {
    // A fragment found under the tag is returned as is and keeps the version in its own arguments,
    // not clientSDKVersion.
    UnityPlatformLoggerServiceFragment fragment =
        (UnityPlatformLoggerServiceFragment) activity.getFragmentManager().findFragmentByTag(tag);
    if (fragment == null) {
      fragment = new UnityPlatformLoggerServiceFragment();
      Bundle arguments = new Bundle();
      arguments.putString(ARG_CLIENT_SDK_VERSION, clientSDKVersion);
      fragment.setArguments(arguments);
      fragment.mVoiceSDKLogger = new PlatformLogger(activity, clientSDKVersion);
      Log.d(TAG, "Creating and adding service fragment.");
      activity.getFragmentManager().beginTransaction().add(fragment, tag).commit();
    }
    return fragment;
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    Log.d(TAG, "VoiceSDK logger Fragment is attached.");
    if (mVoiceSDKLogger == null) {
      // Reached after a detach or when the fragment is restored with a recreated activity; the
      // arguments hold the version saved by createAndAttach.
      mVoiceSDKLogger =
          new PlatformLogger(context, getArguments().getString(ARG_CLIENT_SDK_VERSION));
    }
    mVoiceSDKLogger.connect(context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (mVoiceSDKLogger != null) {
      Log.d(TAG, "VoiceSDK logger Fragment is detached.");
      mVoiceSDKLogger.shutdown();
      mVoiceSDKLogger = null;
    }
  }

  public void detach() {
    // Removing the fragment leads to onDetach, which shuts the logger down once the committed
    // transaction runs.
    getFragmentManager().beginTransaction().remove(this).commit();
  }

  public PlatformLogger getService() {
    return mVoiceSDKLogger;
  }
}
