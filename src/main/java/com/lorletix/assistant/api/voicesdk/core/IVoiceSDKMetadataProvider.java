/*
 * Supplies the two version strings VoiceSDKConnection adds to messages.
 */
package com.lorletix.assistant.api.voicesdk.core;

public interface IVoiceSDKMetadataProvider {
  String getClientSDKVersion();

  String getCoreBridgeSDKVersion();
}
