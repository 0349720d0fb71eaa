package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

/**
 * Callbacks to receive data from the Platform.
 * - Should be set on the SDK with setListener().
 */
public interface IVCEventsListener {

  /**
   * Fired when the service cannot be accessed.
   */
  void onServiceNotAvailable(String errorCode, String errorMessage);

  /**
   * Fired when the Platform returns an error.
   */
  void onError(String errorCode, String errorMessage, String errorData);

  /**
   * Fired when this request has started listening.
   */
  void onStartListening();

  /**
   * Fired when changing state to "Not listening".
   */
  void onStoppedListening(int reason);

  /**
   * Fired when this request has received a mic level change
   */
  void onMicLevelChanged(float level);

  /**
   * Fired when this request has sent mic data to the server
   */
  void onMicDataSent();

  /**
   * Fired when this request has hit the threshold for being able to wake the app
   */
  void onMinimumWakeThresholdHit();

  /**
   * Fired when the request has been aborted.
   */
  void onAborted();

  /**
   * Fired when the request has received a partial response from the backend.
   */
  void onPartialResponse(String json);

  /**
   * Fired when the request has received a response from the backend.
   */
  void onResponse(String json);

  /**
   * Fired when the server returns an updated partial transcription.
   */
  void onPartialTranscription(String text);

  /**
   * Fired when this request has transcribed input from the mic.
   */
  void onFullTranscription(String text);

  /**
   * Fired when a request has been completed.
   */
  void onRequestCompleted();

  /**
   * Fired when a request has been created.
   */
  void onRequestCreated();
}
