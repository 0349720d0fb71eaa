package com.lorletix.assistant.api.voicesdk.dictation;

public class PlatformDictationContract {
  /**
   * Event codes travel in Message.what alongside the SDK's own codes 1 and 2, so new event codes
   * must not reuse those values.
   */
  public static final int EVENT_TYPE_START_DICTATION = 3001;
  public static final int EVENT_TYPE_STOP_DICTATION = 3002;
  public static final int EVENT_TYPE_PARTIAL_TRANSCRIPTION = 3004;
  public static final int EVENT_TYPE_FULL_TRANSCRIPTION = 3005;
  public static final int EVENT_TYPE_MIC_LEVEL_CHANGED = 3006;
  public static final int EVENT_TYPE_DICTATION_STATE_CHANGED = 3007;
  public static final int EVENT_TYPE_DICTATION_ERROR = 3008;
  public static final int EVENT_TYPE_REGISTER_CLIENT = 3009;
  public static final int EVENT_TYPE_UNREGISTER_CLIENT = 3010;

  /**
   * Bundle keys the service must use in message data. A missing key makes the SDK fall back to an
   * empty string or another default.
   */
  public static final String EXTRA_INTERACTION_ID = "interactionId";
  public static final String EXTRA_PLATFORM_ERROR_TYPE = "errorType";
  public static final String EXTRA_PLATFORM_ERROR_MESSAGE = "errorMessage";
  public static final String EXTRA_CONFIGURATION = "configuration";
  public static final String EXTRA_STATE = "transcriptionState";
  public static final String EXTRA_RESPONSE = "transcriptionResponse";
  public static final String EXTRA_MIC_VOLUME = "micVolume";

  /**
   * Reported to the service as the core bridge SDK version through the metadata provider.
   */
  public static final String DICTATION_BRIDGE_SDK_VERSION = "platformDictation_v0.0.1";

  /** This is the error sent when a dictation session is already active. */
  public static final String ERROR_DUPLICATE_REQUEST = "DuplicateRequest";

  /** This is the error message sent when a service fails to be bound */
  public static final String ERROR_SERVICE_DENIED = "ServiceDenied";

  /** This is the error message sent when the basic client timeout occurs */
  public static final String ERROR_CLIENT_TIMEOUT = "ClientTimeout";
}
