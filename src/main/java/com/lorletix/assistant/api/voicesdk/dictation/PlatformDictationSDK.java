package com.lorletix.assistant.api.voicesdk.dictation;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.core.IVoiceSDKMetadataProvider;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKContract;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class for communicating with the DictationService. This class allows developers to register for
 * Listener callbacks and to start/stop a dictation session. Client applications can also check if
 * dictation is currently supported on the Platform.
 */
public class PlatformDictationSDK {
  private static final String TAG = PlatformDictationSDK.class.getSimpleName();
  private final static String SERVICE_PLATFORM_DICTATION =
      "com.lorletix.assistant.service.voicesdk.dictation.PlatformDictationService";
  /**
   * 8 seconds. Armed after each start or stop message and cancelled by LISTENING, any
   * transcription, or cleanup.
   */
  private static final int WAITING_TIMEOUT_MS = 8_000;

  private Context mContext;
  private final String mSubscriberID;
  private PlatformDictationListener mListener;

  private Timer mTimeoutTimer;
  private TimerTask mTimeoutTimerTask;

  /**
   * Starts empty and is replaced on every LISTENING state. Transcription, error and mic messages
   * whose interaction id differs are dropped.
   */
  private String mCurrentInteractionId = "";
  /**
   * Not reset by cleanup, so it carries over into the next session.
   */
  private int mLastVolume = 0;
  /** Only allow 1 active request at a time. */
  private final AtomicBoolean mIsRequestActive = new AtomicBoolean(false);

  /**
   * True from LISTENING until INACTIVE or IDLE for the current id. Unlike mIsRequestActive,
   * cleanup does not clear it.
   */
  private final AtomicBoolean mIsDictationActive = new AtomicBoolean(false);
  private final VoiceSDKConnection mServiceConnection;
  /**
   * Cleared only when binding throws SecurityException; nothing sets it back to true.
   */
  private boolean mIsSupported = true;
  private String mClientSDKVersion = "";

  private final IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider =
      new IVoiceSDKMetadataProvider() {
        @Override
        public String getClientSDKVersion() {
          return mClientSDKVersion;
        }

        @Override
        public String getCoreBridgeSDKVersion() {
          return PlatformDictationContract.DICTATION_BRIDGE_SDK_VERSION;
        }
      };

  /**
   * The public constructor for a DictationService client.
   *
   * @param context The Context to be used to contact the service. Note: this param can be null, in
   *     which case {@code connect(Context)} must be called before using the SDK.
   * @param version Version of voice SDK library.
   */
  public PlatformDictationSDK(Context context, String version) {
    mContext = context;
    mClientSDKVersion = version;
    // A new id per instance. The service must echo it under "session", or its messages are
    // dropped.
    mSubscriberID = UUID.randomUUID().toString();
    mServiceConnection =
        new VoiceSDKConnection(
            mContext, SERVICE_PLATFORM_DICTATION, mSubscriberID, mIVoiceSDKMetadataProvider) {
          @Override
          public void onHandleMessage(Message msg) {
            PlatformDictationSDK.this.onHandleMessage(msg);
          }
        };
  }

  /**
   * If, after an EVENT_TYPE_START_DICTATION or EVENT_TYPE_STOP_DICTATION message, the client times
   * out locally, stop listening for dictation events.
   */
  private void resetTimeoutTimer() {
    // The timer is created once and reused. Cancelling the previous task first keeps at most one
    // timeout pending.
    if (mTimeoutTimer == null) {
      mTimeoutTimer = new Timer();
    }

    if (mTimeoutTimerTask != null) {
      mTimeoutTimerTask.cancel();
    }

    mTimeoutTimerTask =
        new TimerTask() {
          @Override
          public void run() {
            // Runs on the Timer thread. It does nothing if a reply or cleanup already ended the
            // request.
            if (mIsRequestActive.get()) {
              if (mListener != null) {
                mListener.onError(
                    "",
                    PlatformDictationContract.ERROR_CLIENT_TIMEOUT,
                    "Client timed out while waiting for the platform dictation service to respond");
              }
              cleanup();
            }
          }
        };

    mTimeoutTimer.schedule(mTimeoutTimerTask, WAITING_TIMEOUT_MS);
  }

  private void cancelTimeoutTask() {
    if (mTimeoutTimerTask != null) {
      mTimeoutTimerTask.cancel();
      mTimeoutTimerTask = null;
    }
  }

  private void onHandleMessage(Message msg) {
    Log.d(TAG, "Message received of type: " + msg.what);
    String targetSubscriber = msg.getData().getString(VoiceSDKContract.EXTRA_SESSION);

    // Checked before the listener, so messages for other subscribers are dropped even when no
    // listener is set.
    if (targetSubscriber == null || !targetSubscriber.equals(this.mSubscriberID)) {
      Log.e(
          TAG,
          "Subscriber ID mismatch. Expected: " + mSubscriberID + " received: " + targetSubscriber);
      return;
    }

    if (mListener == null) {
      Log.e(TAG, "No listener registered.");
      return;
    }

    Bundle data = msg.getData();
    // MSG_ERROR_RESPONSE and MSG_SERVICE_ACCESS_DENIED are SDK-level errors outside the
    // contract's 3001–3010 events.
    switch (msg.what) {
      // Generic error reported by the platform
      case VoiceSDKContract.MSG_ERROR_RESPONSE:
        {
          String errorMessage = data.getString(VoiceSDKContract.EXTRA_ERROR, "");
          mListener.onError("", "Unknown", errorMessage);
          cleanup();
          break;
        }
      // The service refused the request
      case VoiceSDKContract.MSG_SERVICE_ACCESS_DENIED:
        {
          // With no EXTRA_ERROR key, the message text falls back to the ERROR_SERVICE_DENIED
          // string itself.
          String errorMessage =
              data.getString(
                  VoiceSDKContract.EXTRA_ERROR, PlatformDictationContract.ERROR_SERVICE_DENIED);
          mListener.onError("", PlatformDictationContract.ERROR_SERVICE_DENIED, errorMessage);
          cleanup();
          break;
        }
      case PlatformDictationContract.EVENT_TYPE_DICTATION_STATE_CHANGED:
        {
          String interactionId =
              data.getString(PlatformDictationContract.EXTRA_INTERACTION_ID, "");
          // Locale.ENGLISH keeps uppercasing independent of the device locale, so "listening"
          // still matches. A missing state becomes "" and matches no case.
          String state =
              data.getString(PlatformDictationContract.EXTRA_STATE, "").toUpperCase(Locale.ENGLISH);
          Log.d(
              TAG, "DictationStateMessage with state " + state + ", interaction id " + interactionId);

          switch (state) {
            case "LISTENING":
              {
                // LISTENING adopts the incoming id without comparing it, replacing any earlier
                // interaction.
                mCurrentInteractionId = interactionId;
                mIsDictationActive.set(true);
                mListener.onStart(interactionId);
                cancelTimeoutTask();
                break;
              }
            case "INACTIVE": // fallthrough
            case "IDLE":
              {
                // A stop for another interaction is ignored, so the current session keeps running.
                if (mCurrentInteractionId.equals(interactionId)) {
                  mIsDictationActive.set(false);
                  mListener.onStopped(interactionId);
                  cleanup();
                }
                break;
              }
          }
          break;
        }
      case PlatformDictationContract.EVENT_TYPE_PARTIAL_TRANSCRIPTION:
        {
          String interactionId =
              data.getString(PlatformDictationContract.EXTRA_INTERACTION_ID, "");
          if (!mCurrentInteractionId.equals(interactionId)) {
            break;
          }
          String response =
              data.getString(PlatformDictationContract.EXTRA_RESPONSE, /* defaultValue= */ "");
          mListener.onPartialTranscription(interactionId, response);
          // Any transcription proves the service is responding. The timeout is cancelled, not
          // re-armed.
          cancelTimeoutTask();
          break;
        }
      case PlatformDictationContract.EVENT_TYPE_FULL_TRANSCRIPTION:
        {
          String interactionId =
              data.getString(PlatformDictationContract.EXTRA_INTERACTION_ID, "");
          if (!mCurrentInteractionId.equals(interactionId)) {
            break;
          }
          String response =
              data.getString(PlatformDictationContract.EXTRA_RESPONSE, /* defaultValue= */ "");
          mListener.onFinalTranscription(interactionId, response);
          cancelTimeoutTask();
          break;
        }
      case PlatformDictationContract.EVENT_TYPE_DICTATION_ERROR:
        {
          String interactionId =
              data.getString(PlatformDictationContract.EXTRA_INTERACTION_ID, "");
          if (!mCurrentInteractionId.equals(interactionId)) {
            break;
          }
          String errorType =
              data.getString(PlatformDictationContract.EXTRA_PLATFORM_ERROR_TYPE, "UNKNOWN");
          String errorMessage =
              data.getString(PlatformDictationContract.EXTRA_PLATFORM_ERROR_MESSAGE, "");
          mListener.onError(interactionId, errorType, errorMessage);
          cleanup();
          break;
        }
      case PlatformDictationContract.EVENT_TYPE_MIC_LEVEL_CHANGED:
        {
          String interactionId =
              data.getString(PlatformDictationContract.EXTRA_INTERACTION_ID, "");
          if (!mCurrentInteractionId.equals(interactionId)) {
            break;
          }
          // A missing volume key defaults to the last value and counts as no change. For example,
          // 0, 40, 40, 55 sends callbacks for 40 and 55 only.
          int decibel = data.getInt(PlatformDictationContract.EXTRA_MIC_VOLUME, mLastVolume);
          if (decibel != mLastVolume) {
            mListener.onMicAudioLevel(interactionId, decibel);
            mLastVolume = decibel;
          }
          break;
        }
      default:
        Log.e(TAG, "Unknown msg type received: " + msg.what);
    }
  }

  private static Message obtainMessage(int type, Bundle data) {
    Message msg = Message.obtain();
    msg.what = type;
    msg.setData(data);
    return msg;
  }

  /**
   * Only repeats of cleanup are harmless, such as a timeout racing a reply or shutdown after an
   * error. getAndSet sends the unregister message at most once per request.
   */
  private void cleanup() {
    cancelTimeoutTask();
    // This will return the old value and set the value to false.
    if (mIsRequestActive.getAndSet(false)) {
      unregisterClient();
    }
  }

  // Send message to service to register the client.
  private void registerClient() {
    mServiceConnection.send(
        obtainMessage(PlatformDictationContract.EVENT_TYPE_REGISTER_CLIENT, new Bundle()));
  }

  // Send message to service to unregister the client.
  private void unregisterClient() {
    mServiceConnection.send(
        obtainMessage(PlatformDictationContract.EVENT_TYPE_UNREGISTER_CLIENT, new Bundle()));
  }

  private void startDictationInternal(PlatformDictationConfiguration platformDictationConfig) {
    // A second start is rejected with ERROR_DUPLICATE_REQUEST and leaves the running request
    // untouched.
    if (mIsRequestActive.get()) {
      if (mListener != null) {
        mListener.onError(
            "",
            PlatformDictationContract.ERROR_DUPLICATE_REQUEST,
            "A dictation session is already active");
      }
      Log.e(TAG, "A dictation session is already active");
      return;
    }

    // Set before any message is sent. It stays true until cleanup, which only errors, timeout,
    // stop, or shutdown reach.
    mIsRequestActive.set(true);

    // Register the Platform Speech to Text Service then send the message.
    registerClient();

    Bundle data = new Bundle();
    // A null configuration sends no EXTRA_CONFIGURATION, leaving every setting to the service.
    if (platformDictationConfig != null) {
      data.putBundle(
          PlatformDictationContract.EXTRA_CONFIGURATION, platformDictationConfig.toBundle());
    }

    mServiceConnection.send(
        obtainMessage(PlatformDictationContract.EVENT_TYPE_START_DICTATION, data));
    // Armed after the start message, so an unanswered start ends in ERROR_CLIENT_TIMEOUT after 8
    // seconds.
    resetTimeoutTimer();
  }
  /**
   * Connect the Dictation SDK to the DictationService in the Platform.
   *
   * @return false if no Context is available to connect with.
   */
  public boolean connect() {
    // Returns true once a bind is attempted, even if that bind fails with SecurityException.
    if (mContext != null) {
      connect(mContext);
      return true;
    }
    return false;
  }

  /**
   * Connect the Dictation SDK to DictationService in the Platform.
   *
   * @param context The Context to be used to contact the service.
   */
  public void connect(final Context context) {
    try {
      // Stored before binding so a later connect() with no argument reuses it.
      mContext = context;
      mServiceConnection.bind(context);
    } catch (SecurityException securityException) {
      Log.e(TAG, securityException.getMessage(), securityException);
      mIsSupported = false;
      // Only a listener set before connect receives onServiceNotAvailable.
      if (mListener != null) {
        mListener.onServiceNotAvailable(
            PlatformDictationContract.ERROR_SERVICE_DENIED, "Cannot connect to the service");
      }
    }
  }

  public void shutdown() {
    // Runs cleanup first, so the unregister message goes out while the connection is still bound.
    cleanup();
    mServiceConnection.unbind();
    // Ends the timer's thread; resetTimeoutTimer makes a new timer if dictation starts again.
    if (mTimeoutTimer != null) {
      mTimeoutTimer.cancel();
      mTimeoutTimer = null;
    }
  }

  /**
   * @return true if the Platform Dictation Service is supported. This will return false when the
   *     service could not be connected to.
   */
  public boolean isSupported() {
    return mIsSupported;
  }

  /**
   * @return true if dictation is currently active.
   */
  public boolean isActive() {
    return mIsDictationActive.get();
  }

  /**
   * @return true if a service request is currently active. Can use this to check if the service is
   *     available to handle a new dictation request.
   */
  public boolean isRequestActive() {
    return mIsRequestActive.get();
  }

  /**
   * Register a PlatformDictationListener to listen to the DictationService. If the listener is null
   * then callbacks are ignored.
   *
   * @param listener The PlatformDictationListener listener to be registered.
   */
  public void setListener(final PlatformDictationListener listener) {
    mListener = listener;
  }

  /**
   * Starts a dictation session with no configuration, relies on platform default values for the
   * configuration values.
   */
  public void startDictation() {
    startDictation(null);
  }

  /** Starts a dictation session using the optional PlatformDictationConfiguration provided. */
  public void startDictation(PlatformDictationConfiguration configuration) {
    startDictationInternal(configuration);
  }

  /** Stops the previously started Dictation session if one is active */
  public void stopDictation() {
    // Without an active request, no stop message is sent and no callback fires.
    if (!mIsRequestActive.get()) {
      Log.e(TAG, "No active dictation session");
      return;
    }

    mServiceConnection.send(
        obtainMessage(
            PlatformDictationContract.EVENT_TYPE_STOP_DICTATION, new Bundle()));
    // Re-arms the timeout. INACTIVE or IDLE for the current interaction ends the request before it
    // fires.
    resetTimeoutTimer();
  }
}
