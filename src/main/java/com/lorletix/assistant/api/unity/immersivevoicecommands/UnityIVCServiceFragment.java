/*
 * Ties an IVCSDK voice-command client to a view-less fragment of the host activity.
 * createAndAttach finds the fragment by tag or creates one. A new fragment gets the client SDK
 * version in its arguments, an IVCSDK built from the activity and a committed add. Each attach
 * connects the client with the attached context, first rebuilding it from the arguments if it was
 * cleared or the fragment was restored. Each detach shuts the client down and sets it to null.
 */
package com.lorletix.assistant.api.unity.immersivevoicecommands;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCSDK;

public class UnityIVCServiceFragment extends Fragment {
  private static final String TAG = "Assistant:UVSDKSF";
  /**
   * Computed once at class initialization, so one process reuses one default tag.
   */
  private static final String FRAGMENT_TAG = TAG + ":" + SystemClock.elapsedRealtime();

  /** Kept in the arguments, which a fragment restored with a recreated activity gets back. */
  private static final String ARG_CLIENT_SDK_VERSION = "clientSDKVersion";

  private IVCSDK mVoiceCommandService;

  public static UnityIVCServiceFragment createAndAttach(
      final Activity activity, final String clientSDKVersion) {
    return createAndAttach(activity, FRAGMENT_TAG, clientSDKVersion);
  }

  public static UnityIVCServiceFragment createAndAttach(
      final Activity activity, final String tag, final String clientSDKVersion) {
    UnityIVCServiceFragment fragment =
        (UnityIVCServiceFragment) activity.getFragmentManager().findFragmentByTag(tag);
    if (fragment == null) {
      Log.d(TAG, "Creating and adding service fragment.");
      fragment = new UnityIVCServiceFragment();
      Bundle arguments = new Bundle();
      arguments.putString(ARG_CLIENT_SDK_VERSION, clientSDKVersion);
      fragment.setArguments(arguments);
      fragment.mVoiceCommandService = new IVCSDK(activity, clientSDKVersion);
      // The commit is asynchronous, so the fragment is returned before onAttach has connected the
      // client.
      activity.getFragmentManager().beginTransaction().add(fragment, tag).commit();
    }
    return fragment;
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    Log.d(TAG, "Assistant VoiceCommand Fragment is attached.");
    if (mVoiceCommandService == null) {
      mVoiceCommandService = new IVCSDK(context, getArguments().getString(ARG_CLIENT_SDK_VERSION));
    }
    mVoiceCommandService.connect(context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (mVoiceCommandService != null) {
      Log.d(TAG, "Assistant VoiceCommand Fragment is deattached.");
      mVoiceCommandService.shutdown();
      // Setting it to null lets the next onAttach create a fresh client instead of connecting one
      // that was shut down.
      mVoiceCommandService = null;
    }
  }

  public void detach() {
    getFragmentManager().beginTransaction().remove(this).commit();
  }

  public IVCSDK getService() {
    return mVoiceCommandService;
  }
}
