package com.lorletix.assistant.api.voicesdk.dictation;

import android.os.Bundle;

/** The configuration settings when starting dictation session */
public class PlatformDictationConfiguration {

  /** Bundle key for the keyboard input type. DEFAULT is "text_default" */
  public static final String BUNDLE_KEY_KEYBOARD_INPUT_TYPE = "input_type";

  /** Specifies the scenario for the dictation session. DEFAULT is "default" */
  public static final String BUNDLE_KEY_SCENARIO = "scenario";

  /** Whether or not to enable multiphrase. DEFAULT is false */
  public static final String BUNDLE_KEY_MULTIPHRASE = "multiphrase";

  /** Sets the interactions timeout in seconds. If not set, the timeout is default to 300 seconds. */
  public static final String BUNDLE_KEY_INTERACTION_TIMEOUT_SECONDS = "interaction_timeout_seconds";

  /**
   * Public mutable fields. They are read only when toBundle runs, which happens once per
   * startDictation call.
   */
  public boolean multiPhrase = false;
  public String scenario = "default";
  public String inputType = "text_default";
  // 5 minutes is the default timeout if not specified
  public int interactionTimeoutSeconds = 300;

  /** Constructor. */
  public PlatformDictationConfiguration() {}

  /**
   * Always writes all four keys, so the service gets every field value even when it still equals
   * its default. The bundle is built fresh on each call, so later field changes need another call.
   */
  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putString(BUNDLE_KEY_KEYBOARD_INPUT_TYPE, inputType);
    bundle.putString(BUNDLE_KEY_SCENARIO, scenario);
    bundle.putBoolean(BUNDLE_KEY_MULTIPHRASE, multiPhrase);
    bundle.putInt(BUNDLE_KEY_INTERACTION_TIMEOUT_SECONDS, interactionTimeoutSeconds);
    return bundle;
  }
}
