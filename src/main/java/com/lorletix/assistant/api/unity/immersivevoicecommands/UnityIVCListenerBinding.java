/*
 * Implements IVCEventsListener by passing each callback, with its arguments unchanged, to the
 * listener given to the constructor, so this object can go wherever an IVCEventsListener is
 * expected.
 */
package com.lorletix.assistant.api.unity.immersivevoicecommands;

import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCEventsListener;

public class UnityIVCListenerBinding implements IVCEventsListener {

  /**
   * Receives every callback and is never replaced after construction.
   */
  private final IVCEventsListener mEventListener;

  /**
   * A null client is accepted here, but the first callback then throws NullPointerException.
   */
  public UnityIVCListenerBinding(final IVCEventsListener client) {
    mEventListener = client;
  }

  @Override
  public void onResponse(final String payload) {
    mEventListener.onResponse(payload);
  }

  @Override
  public void onPartialResponse(final String payload) {
    mEventListener.onPartialResponse(payload);
  }

  @Override
  public void onError(final String errorName, final String errorMessage, final String payload) {
    // The error name, message and payload are passed on in the same order; nothing is logged or
    // retried here.
    mEventListener.onError(errorName, errorMessage, payload);
  }

  @Override
  public void onAborted() {
    mEventListener.onAborted();
  }

  @Override
  public void onRequestCompleted() {
    mEventListener.onRequestCompleted();
  }

  @Override
  public void onMicLevelChanged(final float level) {
    mEventListener.onMicLevelChanged(level);
  }

  @Override
  public void onRequestCreated() {
    mEventListener.onRequestCreated();
  }

  @Override
  public void onStartListening() {
    mEventListener.onStartListening();
  }

  @Override
  public void onStoppedListening(int reason) {
    // The reason code is passed through as received, without interpretation.
    mEventListener.onStoppedListening(reason);
  }

  @Override
  public void onMicDataSent() {
    mEventListener.onMicDataSent();
  }

  @Override
  public void onMinimumWakeThresholdHit() {
    mEventListener.onMinimumWakeThresholdHit();
  }

  @Override
  public void onPartialTranscription(String transcription) {
    mEventListener.onPartialTranscription(transcription);
  }

  @Override
  public void onFullTranscription(String transcription) {
    mEventListener.onFullTranscription(transcription);
  }

  @Override
  public void onServiceNotAvailable(String errorName, String errorMessage) {
    mEventListener.onServiceNotAvailable(errorName, errorMessage);
  }
}
