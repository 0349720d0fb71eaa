package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

/**
 * IVC SDK Service Message Contract.
 */
public class IVCContract {

  /** The text extra should be passed when using MSG_SEND_MESSAGE. */
  public static final String EXTRA_TEXT = "text";

  /** The options extra should be passed when using MSG_SEND_MESSAGE and MSG_ACTIVATE. */
  public static final String EXTRA_OPTIONS = "options";

  /** The immediately extra can be passed when using MSG_ACTIVATE. */
  public static final String EXTRA_IMMEDIATELY = "immediately";

  /** Json data is passed when using MSG_RESPONSE_PARTIAL and MSG_RESPONSE_FINAL. */
  public static final String EXTRA_JSON = "json";

  /** config extra is passed with every message sent to the service. */
  public static final String EXTRA_CONFIG = "config";

  /** abort extra should be passed with MSG_DEACTIVATE if the request should be stopped. */
  public static final String EXTRA_ABORT = "abort";

  /** The state extra is passed when using MSG_STATE_CHANGED. */
  public static final String EXTRA_STATE = "state";

  /** The stopReason extra is passed when using MSG_STOPPED_LISTENING. */
  public static final String EXTRA_STOP_REASON = "stopReason";

  /**
   * Pairs with EXTRA_ERROR_CODE and EXTRA_ERROR_MESSAGE for error replies, though the error
   * handler in IVCSDK does not read this key.
   */
  public static final String EXTRA_REQUEST_ID = "requestId";

  /**
   * Not read by IVCSDK, which reads the error code from the "error" key instead, so a service that
   * sets only this key reaches listeners with an empty code.
   */
  public static final String EXTRA_ERROR_CODE = "errorCode";

  /**
   * Read for both error message types: code 1 defaults to "" and code 2 defaults to "Unknown
   * Reason".
   */
  public static final String EXTRA_ERROR_MESSAGE = "errorMessage";

  /** The level extra is a float value passed when using MSG_MIC_LEVEL_CHANGED. */
  public static final String EXTRA_MIC_LEVEL = "level";

  /** The User Interface has requested that the VoiceSDK activate. */
  public static final int MSG_ACTIVATE = 1001;

  /** The User Interface has requested that the VoiceSDK deactivate. */
  public static final int MSG_DEACTIVATE = 1002;

  /** Send a message directly to the backend. */
  public static final int MSG_SEND_MESSAGE = 1003;

  /** There was an error on IVC service. */
  public static final int MSG_ERROR = 1005;

  /** A request was aborted. */
  public static final int MSG_ABORTED = 1006;

  /** A partial response was returned. */
  public static final int MSG_RESPONSE_PARTIAL = 1007;

  /** A final response was returned. */
  public static final int MSG_RESPONSE_FINAL = 1008;

  /** A request has finished. */
  public static final int MSG_REQUEST_COMPLETED = 1009;

  /** The mic level has changed. */
  public static final int MSG_MIC_LEVEL_CHANGED = 1010;

  /** A new request has been created. */
  public static final int MSG_REQUEST_CREATED = 1011;

  /** We have started listening to the mic. */
  public static final int MSG_START_LISTENING = 1012;

  /** We have stopped listening to the mic. */
  public static final int MSG_STOPPED_LISTENING = 1013;

  /** The mic data was sent. */
  public static final int MSG_MIC_DATA_SENT = 1014;

  /** The mic input hit the minimum wake threshold. */
  public static final int MSG_MIN_WAKE_THRESHOLD_HIT = 1015;

  /** An updated partial transcription was returned. */
  public static final int MSG_PARTIAL_TRANSCRIPTION = 1016;

  /** A full transcription was returned. */
  public static final int MSG_FULL_TRANSCRIPTION = 1017;

  /** The state of the machine has changed. */
  public static final int MSG_STATE_CHANGED = 1018;

  /**
   * Stop reasons carried in EXTRA_STOP_REASON. IVCSDK substitutes 0 when the extra is absent, so
   * listeners always receive an int in the range 0..3 unless the service sends another value.
   */
  public static final int STOP_REASON_NO_REASON_PROVIDED = 0;
  public static final int STOP_REASON_INACTIVITY = 1;
  public static final int STOP_REASON_TIMEOUT = 2;
  public static final int STOP_REASON_DEACTIVATION = 3;

  /**
   * Reported to the service through getCoreBridgeSDKVersion(), separately from the client version
   * passed to the IVCSDK constructor.
   */
  public static final String IVCSDK_BRIDGE_SDK_VERSION = "platformVoiceCommands_v0.0.1";
}
