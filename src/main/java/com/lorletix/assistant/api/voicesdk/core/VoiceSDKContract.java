/*
 * Message what codes and Bundle keys that VoiceSDKConnection uses in its messages.
 */
package com.lorletix.assistant.api.voicesdk.core;

public class VoiceSDKContract {
  public static final int MSG_ERROR_RESPONSE = 1;

  /**
   * VoiceSDKConnection also raises this locally when bindService returns false.
   */
  public static final int MSG_SERVICE_ACCESS_DENIED = 2;

  public static final String EXTRA_ERROR = "error";
  public static final String EXTRA_ERROR_MESSAGE = "errorMessage";
  public static final String EXTRA_SESSION = "session";
  public static final String CLIENT_SDK_VERSION = "clientSDKVersion";
  public static final String CORE_BRIDGE_SDK_VERSION = "coreBridgeSDKVersion";
}
