package com.lorletix.assistant.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKContract;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in, under Robolectric, for one service of the assistant app (dictation, voice
 * commands or interaction logging), which lives on the device and can't be had here. It serves the
 * bind of that service with a Messenger on the main looper, keeps a copy of each message it
 * receives, and sends back to the client only what its caller gives it, with the client's session.
 * It recognises no speech and makes up no answers.
 */
public class AssistantServiceStandIn {
  public static final String DICTATION_SERVICE =
      "com.lorletix.assistant.service.voicesdk.dictation.PlatformDictationService";
  public static final String IVC_SERVICE =
      "com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService";
  public static final String LOGGER_SERVICE =
      "com.lorletix.assistant.service.voicesdk.logging.PlatformLoggerService";

  /** Copies of the messages received, in order of arrival. */
  public final List<Message> received = new ArrayList<>();

  private Messenger mClient;
  private String mSession;

  private final Messenger mMessenger =
      new Messenger(
          new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
              received.add(Message.obtain(msg));
              mClient = msg.replyTo;
              mSession = msg.getData().getString(VoiceSDKContract.EXTRA_SESSION);
            }
          });

  /** Registers this stand-in for the service class name, in the assistant app's package. */
  public AssistantServiceStandIn(Application application, String serviceClassName) {
    shadowOf(application)
        .setComponentNameAndServiceForBindServiceForIntent(
            VoiceSDKConnection.getServiceIntent(serviceClassName),
            new ComponentName(VoiceSDKConnection.PACKAGE_NAME, serviceClassName),
            mMessenger.getBinder());
  }

  /** Sends a message to the client that sent the last one, with that client's session. */
  public void reply(int what, Bundle data) throws RemoteException {
    data.putString(VoiceSDKContract.EXTRA_SESSION, mSession);
    Message msg = Message.obtain(null, what);
    msg.setData(data);
    mClient.send(msg);
  }
}
