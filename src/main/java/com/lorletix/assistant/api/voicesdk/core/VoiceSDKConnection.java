/*
 * Manages a bound-service link to a service in a fixed package and exchanges Android Messages with
 * it. send wraps each message in a task. SafeServiceExecutor runs that task at once when
 * connected, or queues it while bind starts a connection. onServiceConnected stores the service
 * Messenger and drains the queue. Replies arrive on a Handler tied to the constructing thread's
 * Looper and go to onHandleMessage, as does a local access-denied message when binding fails.
 */
package com.lorletix.assistant.api.voicesdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public abstract class VoiceSDKConnection implements ServiceConnection {
  public static final String PACKAGE_NAME = "com.lorletix.assistant";
  private static final String TAG = "VoiceSDKConnection";

  private final String mService;

  private Context mContext;
  private String mSession;
  private IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider;
  private Messenger mServiceMessenger = null;

  private final SafeServiceExecutor mSafeServiceExecutor = new SafeServiceExecutor();

  public boolean isConnectedToService() {
    return mServiceMessenger != null;
  }

  /**
   * Set while a bindService call is pending, so repeated sends made before the connection arrives
   * bind only once.
   */
  private final AtomicBoolean mIsConnecting = new AtomicBoolean();

  public interface ISending {
    void onSend(Bundle data);
  }

  public VoiceSDKConnection(
    Context context,
    String service,
    IVoiceSDKMetadataProvider metadataProvider) {
    mService = service;
    mContext = context;
    // A random UUID when no session is given; it is put into the bind intent and into every
    // message.
    mSession = UUID.randomUUID().toString();
    mIVoiceSDKMetadataProvider = metadataProvider;
  }

  public VoiceSDKConnection(
      Context context,
      String service,
      String session,
      IVoiceSDKMetadataProvider metadataProvider) {
    mContext = context;
    mService = service;
    mSession = session;
    mIVoiceSDKMetadataProvider = metadataProvider;
  }

  protected void onServiceConnected() {
  }

  protected void onServiceDisconnected() {
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    Log.d(TAG, "Connection to Voice SDK Platform Service established.");
    // The Messenger must be set before setReady(true), because setReady runs the queued send
    // tasks, and those call mServiceMessenger.send.
    mServiceMessenger = new Messenger(binder);
    mIsConnecting.set(false);
    mSafeServiceExecutor.setReady(true);

    onServiceConnected();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    Log.d(TAG, "Voice SDK Platform Service disconnected.");
    // Marked not ready so that later sends queue again until a new connection is established.
    mSafeServiceExecutor.setReady(false);
    mIsConnecting.set(false);
    mServiceMessenger = null;

    onServiceDisconnected();
  }

  public void send(int msgId) {
    send(msgId, null);
  }

  public void send(int msgId, @Nullable ISending onAppend) {
    send(obtain(msgId), onAppend);
  }

  public void send(Message message) {
    send(message, null);
  }

  public void send(Message message, ISending onAppend) {
    executeOrConnect(() -> {
      if (message.replyTo == null) {
        message.replyTo = new Messenger(mResponseHandler);
      }
      try {
        Bundle data = message.getData() == null ? new Bundle() : message.getData();
        // The session is written before onAppend, so onAppend can replace it; the version keys
        // below are written after onAppend and overwrite any keys of the same name it adds.
        data.putString(VoiceSDKContract.EXTRA_SESSION, mSession);
        if (onAppend != null) {
          onAppend.onSend(data);
        }
        if (mIVoiceSDKMetadataProvider != null) {
          data.putString(
            VoiceSDKContract.CLIENT_SDK_VERSION, mIVoiceSDKMetadataProvider.getClientSDKVersion());
          data.putString(
            VoiceSDKContract.CORE_BRIDGE_SDK_VERSION,
            mIVoiceSDKMetadataProvider.getCoreBridgeSDKVersion());
        }
        message.setData(data);
        // A RemoteException is only logged; the message is not retried or queued again.
        mServiceMessenger.send(message);
      } catch (RemoteException e) {
        Log.e(TAG, e.getMessage(), e);
      }
    });
  }

  public static Intent getServiceIntent(String service) {
    Intent intent = new Intent();
    intent.setComponent(new ComponentName(PACKAGE_NAME, service));
    // For a service named S, the intent targets the component com.lorletix.assistant/S with the
    // action com.lorletix.assistant.ENTRY_SERVICE.
    intent.setAction(PACKAGE_NAME + ".ENTRY_SERVICE");
    return intent;
  }

  private void executeOrConnect(
    Runnable task) {
    // isReady is read without the lock; if the connection becomes ready before safeExecute, that
    // call runs the task at once instead of queuing it.
    if (mSafeServiceExecutor.isReady()) {
      task.run();
    } else {
      // Binding starts before the task is queued; the task stays queued until onServiceConnected,
      // even when the bind fails.
      bind(mContext);
      mSafeServiceExecutor.safeExecute(task);
    }
  }

  public void bind(Context context) {
    mContext = context;
    if (!mIsConnecting.get() && mServiceMessenger == null) {
      Intent intent = getServiceIntent(mService);
      intent.putExtra(VoiceSDKContract.EXTRA_SESSION, mSession);
      if (mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
        Log.d(TAG, "Service bind succeeded.");
        mIsConnecting.set(true);
      } else {
        Log.e(TAG, "Service bind failed.");
        Message accessDenied = obtain(VoiceSDKContract.MSG_SERVICE_ACCESS_DENIED);
        accessDenied.getData().putString(VoiceSDKContract.EXTRA_ERROR, "ServiceBindFailed");
        accessDenied.getData().putString(VoiceSDKContract.EXTRA_ERROR_MESSAGE,
          "Could not bind to service.");
        // Delivered directly on the calling thread, not through mResponseHandler; mIsConnecting
        // stays false, so the next send tries to bind again.
        onHandleMessage(accessDenied);
      }
    }
  }

  public void unbind() {
    try {
      mContext.unbindService(this);
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "Exception during unbind", e);
    }
    // Cleared as on a disconnect, so a later send or bind binds again.
    mSafeServiceExecutor.setReady(false);
    mIsConnecting.set(false);
    mServiceMessenger = null;
  }

  public Message obtain(int msgId) {
    Bundle data = new Bundle();
    data.putString(VoiceSDKContract.EXTRA_SESSION, mSession);

    // Message.obtain takes a recycled Message from the global pool; send writes the session again,
    // and the version keys, when the message goes out.
    Message message = Message.obtain();
    message.replyTo = new Messenger(mResponseHandler);
    message.what = msgId;
    message.setData(data);
    return message;
  }

  public abstract void onHandleMessage(Message msg);

  /**
   * Field initializers run before the constructor body, so this Handler uses the constructing
   * thread's Looper, and that thread needs one.
   */
  private Handler mResponseHandler = new Handler(Looper.myLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      onHandleMessage(msg);
    }
  };
}
