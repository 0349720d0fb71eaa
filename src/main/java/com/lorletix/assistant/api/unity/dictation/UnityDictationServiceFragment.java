/*
 * Keeps a PlatformDictationSDK in a view-less fragment of the host activity, so that the SDK's
 * connection follows the fragment's lifecycle. createAndAttach returns the fragment already
 * registered under the tag, or creates a new one. For a new fragment it saves the client SDK
 * version in the arguments, builds the SDK from the activity and commits an add. onAttach connects
 * the SDK with the attached context, and onDetach shuts it down and clears it, so getService
 * returns null from detach until the next attach.
 */
package com.lorletix.assistant.api.unity.dictation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationSDK;

public class UnityDictationServiceFragment extends Fragment {
  private static final String TAG = "Assistant:UDSF";
  /**
   * Computed once when the class is initialized, so default-tag calls within one process look up
   * the same fragment.
   */
  private static final String FRAGMENT_TAG = TAG + ":" + SystemClock.elapsedRealtime();

  /** Kept in the arguments, which a fragment restored with a recreated activity gets back. */
  private static final String ARG_CLIENT_SDK_VERSION = "clientSDKVersion";

  private PlatformDictationSDK mDictationService;

  public static UnityDictationServiceFragment createAndAttach(
      final Activity activity, final String clientSDKVersion) {
    return createAndAttach(activity, FRAGMENT_TAG, clientSDKVersion);
  }

  public static UnityDictationServiceFragment createAndAttach(
      final Activity activity, final String tag, final String clientSDKVersion) {
    // An existing fragment is returned unchanged, and clientSDKVersion is then ignored.
    UnityDictationServiceFragment fragment =
        (UnityDictationServiceFragment) activity.getFragmentManager().findFragmentByTag(tag);
    if (fragment == null) {
      Log.d(TAG, "Creating and adding service fragment.");
      fragment = new UnityDictationServiceFragment();
      Bundle arguments = new Bundle();
      arguments.putString(ARG_CLIENT_SDK_VERSION, clientSDKVersion);
      fragment.setArguments(arguments);
      fragment.mDictationService = new PlatformDictationSDK(activity, clientSDKVersion);
      // The add is committed rather than run at once, so onAttach and its connect happen later.
      activity
          .getFragmentManager()
          .beginTransaction()
          .add(fragment, tag)
          .commit();
    }
    return fragment;
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    Log.d(TAG, "Assistant Dictation Fragment is attached.");
    // Binding needs the attached context. The service comes from createAndAttach, or from the
    // arguments when the fragment was restored with a recreated activity.
    if (mDictationService == null) {
      mDictationService =
          new PlatformDictationSDK(context, getArguments().getString(ARG_CLIENT_SDK_VERSION));
    }
    mDictationService.connect(context);
  }

  @Override
  public void onDetach() {
    Log.d(TAG, "Assistant Dictation Fragment is deattached.");
    if (mDictationService != null) {
      mDictationService.shutdown();
      // Cleared so that a later attach builds a new SDK from the arguments instead of reusing one
      // that was shut down.
      mDictationService = null;
    }
    super.onDetach();
  }

  public void detach() {
    getFragmentManager().beginTransaction().remove(this).commit();
  }

  public PlatformDictationSDK getService() {
    return mDictationService;
  }
}
