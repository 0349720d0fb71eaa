package com.lorletix.assistant.api.voicesdk.dictation;

/** PlatformDictationSDK Listener. All callbacks will defined in this Interface. */
public interface PlatformDictationListener {

  /**
   * The onStart method is invoked when dictation is started.
   *
   * @param interactionId the Interactions Id of the started session.
   */
  void onStart(String interactionId);

  /**
   * The onStopped method is invoked when the dictation session is stopped.
   *
   * @param interactionId the Interactions Id this Interactions request is associated with.
   */
  void onStopped(String interactionId);

  /**
   * The onError method is invoked when the given error is encountered during a dictation session.
   *
   * @param interactionId the Interactions Id this error is associated with.
   * @param errorType the type of error that occurred.
   * @param errorMessage the error message describing the error type.
   */
  void onError(String interactionId, String errorType, String errorMessage);

  /**
   * The onFinalTranscription method is invoked when the final transcription associated with the
   * Interaction is returned.
   *
   * @param interactionId the Interactions Id this final speech to text result is associated with.
   * @param transcription the full speech to text result detected from speech input.
   */
  void onFinalTranscription(String interactionId, String transcription);

  /**
   * The onPartialTranscription method is invoked upon receiving partial speech to text results.
   *
   * @param interactionId the Interactions Id this partial speech to text result is associated with.
   * @param transcription the partial speech to text result detected from speech input.
   */
  void onPartialTranscription(String interactionId, String transcription);

  /**
   * The onServiceNotAvailable method is invoked when the service cannot be connected to.
   *
   * @param errorType denotes the unique error type that has occurred.
   * @param errorMessage the error message describing the error type.
   */
  void onServiceNotAvailable(String errorType, String errorMessage);

  /**
   * The onMicAudioLevel method is invoked when the microphone volume changes.
   *
   * @param interactionId the Interactions Id this volume change is associated with.
   * @param volume the new microphone volume.
   */
  void onMicAudioLevel(String interactionId, int volume);
}
