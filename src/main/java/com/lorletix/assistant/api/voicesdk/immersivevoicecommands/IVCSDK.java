package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.core.IVoiceSDKMetadataProvider;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKContract;

/**
 * IVC SDK API wrapper implementation. Not thread-safe.
 *
 * <p>Hides the implementation details of IPC message communication with the system service.
 */
public class IVCSDK {

    /**
     * Class name of the system service this SDK binds to. Binding can throw SecurityException,
     * which connect(Context) turns into isSupported() == false.
     */
    private static final String SERVICE_IVC = "com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService";
    private static final String TAG = "VoiceSDK:IVCSDK";
    private static final int WAITING_TIMEOUT_MS = 8000;

    private final VoiceSDKConnection mVoiceSDKConnection;
    private IVCEventsListener mListener;
    private Context mContext;

    /** Whether the feature is supported on this device and system version. */
    private boolean mIsSupported = true;

    private boolean mIsMicActive;
    /**
     * Last value from MSG_STATE_CHANGED. It is 0 until the first such message, so isActive() and
     * isRequestActive() read false before the service reports any state.
     */
    private int mCurrentState;
    private String mClientSDKVersion = "";

    /**
     * Null until setRuntimeConfig() is called. Every send() dereferences it, so
     * activate/deactivate before that throws NullPointerException.
     */
    private WitRuntimeConfiguration mConfig;

    public IVCSDK(Context context, String clientSDKVersion) {
        mContext = context;
        mClientSDKVersion = clientSDKVersion;
        // Messages from the service are forwarded to this instance's handler. The metadata
        // provider reads mClientSDKVersion lazily, so the value set just above is what it reports.
        mVoiceSDKConnection = new VoiceSDKConnection(context, SERVICE_IVC, mIVoiceSDKMetadataProvider) {
            @Override
            public void onHandleMessage(Message msg) {
                IVCSDK.this.onHandleMessage(msg);
            }
        };
    }

    /**
     * Every incoming message, including state changes, is dropped while no listener is set.
     * mCurrentState and mIsMicActive therefore stop updating until setListener() is called.
     */
    private void onHandleMessage(Message msg) {
        if (mListener == null) {
            Log.w(TAG, "No listener added to receive responses from system service.");
            return;
        }

        switch (msg.what) {
            case IVCContract.MSG_START_LISTENING:
                onStartListening();
                break;
            case IVCContract.MSG_STOPPED_LISTENING:
                // The default 0 (STOP_REASON_NO_REASON_PROVIDED) is used when the service omits
                // the extra.
                mIsMicActive = false;
                int stopReason =
                        msg.getData().getInt(IVCContract.EXTRA_STOP_REASON, IVCContract.STOP_REASON_NO_REASON_PROVIDED);
                mListener.onStoppedListening(stopReason);
                break;
            case IVCContract.MSG_MIC_LEVEL_CHANGED:
                float level = msg.getData().getFloat(IVCContract.EXTRA_MIC_LEVEL);
                mListener.onMicLevelChanged(level);
                break;
            case IVCContract.MSG_MIC_DATA_SENT:
                mListener.onMicDataSent();
                break;
            case IVCContract.MSG_MIN_WAKE_THRESHOLD_HIT:
                mListener.onMinimumWakeThresholdHit();
                break;
            case IVCContract.MSG_ABORTED:
                mListener.onAborted();
                break;
            case IVCContract.MSG_RESPONSE_PARTIAL:
                // An empty JSON object replaces a missing payload, so listeners never get null
                // from a partial or final response unless the service puts null explicitly.
                String partialResponse = msg.getData().getString(IVCContract.EXTRA_JSON, "{}");
                mListener.onPartialResponse(partialResponse);
                break;
            case IVCContract.MSG_RESPONSE_FINAL:
                String response = msg.getData().getString(IVCContract.EXTRA_JSON, "{}");
                mListener.onResponse(response);
                break;
            case IVCContract.MSG_PARTIAL_TRANSCRIPTION:
                String partialTranscription = msg.getData().getString(IVCContract.EXTRA_TEXT, "");
                mListener.onPartialTranscription(partialTranscription);
                break;
            case IVCContract.MSG_FULL_TRANSCRIPTION:
                String fullTranscription = msg.getData().getString(IVCContract.EXTRA_TEXT, "");
                mListener.onFullTranscription(fullTranscription);
                break;
            // MSG_ERROR_RESPONSE and MSG_SERVICE_ACCESS_DENIED come from the connection layer
            // rather than the 1001+ contract range, so they cannot collide with IVC messages.
            case VoiceSDKContract.MSG_ERROR_RESPONSE: // error reported by the service connection
                String errorCode = msg.getData().getString(VoiceSDKContract.EXTRA_ERROR, "");
                String errorMessage = msg.getData().getString(IVCContract.EXTRA_ERROR_MESSAGE, "");
                String errorData = msg.getData().getString(IVCContract.EXTRA_JSON, "");
                mListener.onError(errorCode, errorMessage, errorData);
                Log.e(TAG, "Platform returned an error: " + errorCode + " - " + errorMessage + "\n" + errorData);
                break;
            case IVCContract.MSG_STATE_CHANGED:
                // State is stored silently, with no listener callback. Values above 0 count as
                // active, and 3 or above as an active request.
                mCurrentState = msg.getData().getInt(IVCContract.EXTRA_STATE, 0);
                break;
            case IVCContract.MSG_REQUEST_COMPLETED:
                mListener.onRequestCompleted();
                break;
            case IVCContract.MSG_REQUEST_CREATED:
                mListener.onRequestCreated();
                break;
            case VoiceSDKContract.MSG_SERVICE_ACCESS_DENIED:
                // Missing extras are given readable defaults so onServiceNotAvailable always
                // receives non-empty strings.
                String serviceAccessDeniedErrorCode = msg.getData().getString(VoiceSDKContract.EXTRA_ERROR, "ServiceAccessDenied");
                String serviceAccessDeniedErrorMessage = msg.getData().getString(IVCContract.EXTRA_ERROR_MESSAGE, "Unknown Reason");
                mListener.onServiceNotAvailable(serviceAccessDeniedErrorCode, serviceAccessDeniedErrorMessage);
                break;
        }
    }

    /**
     * Sets mIsMicActive; MSG_STOPPED_LISTENING clears it.
     */
    private void onStartListening() {
        mIsMicActive = true;
        mListener.onStartListening();
    }

    private final IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider =
            new IVoiceSDKMetadataProvider() {
                @Override
                public String getClientSDKVersion() {
                    return mClientSDKVersion;
                }

                @Override
                public String getCoreBridgeSDKVersion() {
                    return IVCContract.IVCSDK_BRIDGE_SDK_VERSION;
                }
            };

    /** Must be called to set up a connection with the service. */
    public boolean connect() {
        // Returns false without binding when the context given to the constructor was null.
        if (mContext != null) {
            connect(mContext);
            return true;
        }
        return false;
    }

    /** Must be called to set up a connection with the service. */
    public void connect(Context context) {
        try {
            mVoiceSDKConnection.bind(context);
        } catch (SecurityException e) {
            // Once set, mIsSupported is never reset, even if a later connect() succeeds. The
            // listener is notified only if it was set before connecting.
            mIsSupported = false;
            if (mListener != null) {
                mListener.onServiceNotAvailable("SecurityException", e.getMessage());
            }
        }
    }

    /** Must be called to close connection with the service. */
    public void shutdown() {
        mVoiceSDKConnection.unbind();
    }

    /**
     * Set the IVCEventsListener to respond to data from the platform/backend.
     * Overrides the previous listener.
     */
    public void setListener(IVCEventsListener eventListener) {
        mListener = eventListener;
    }

    /** Whether the service reports an active state. */
    public boolean isActive() {
        return mCurrentState > 0;
    }

    /**
     * Is this request still active?
     */
    public boolean isRequestActive() {
        // Assumes the service orders states numerically, with request-bearing states at 3 and
        // above. For example, state 2 counts as active but not as a request.
        return mCurrentState >= 3;
    }

    /** Whether this client is active and listening for speech. */
    public boolean isMicActive() {
        return mIsMicActive;
    }

    /** Whether this device can support IVC requests. */
    public boolean isSupported() {
        return mIsSupported;
    }

    public void setRuntimeConfig(WitRuntimeConfiguration config) {
        Log.d(TAG, "Runtime configuration has been set.");
        mConfig = config;
    }

    private void send(int messageType) {
        send(messageType, null);
    }

    /**
     * Every outgoing message carries the current runtime config under EXTRA_CONFIG, added before
     * the caller's extras, so a caller key named "config" would replace it.
     */
    private void send(int messageType, VoiceSDKConnection.ISending additionalBundleSetup) {
        mVoiceSDKConnection.send(messageType,
                bundle -> {
                    bundle.putBundle(IVCContract.EXTRA_CONFIG, mConfig.toBundle());

                    if (additionalBundleSetup != null) {
                        additionalBundleSetup.onSend(bundle);
                    }
                });
    }

    /**
     * Activates IVC.
     * This is an asynchronous call so there may be a slight delay between calling this method
     * and the IVC mic turning on.
     */
    public void activate() {
        send(IVCContract.MSG_ACTIVATE);
    }

    /**
     * Activates IVC.
     * This is an asynchronous call so there may be a slight delay between calling this method
     * and the IVC mic turning on.
     *
     * options string is sent to the backend.
     */
    public void activate(String options) {
        send(IVCContract.MSG_ACTIVATE, b -> b.putString(IVCContract.EXTRA_OPTIONS, options));
    }

    /**
     * Activates IVC immediately.
     */
    public void activateImmediately() {
        send(IVCContract.MSG_ACTIVATE,
                b -> b.putBoolean(IVCContract.EXTRA_IMMEDIATELY, true));
    }

    /**
     * Activates IVC immediately with the given options.
     */
    public void activateImmediately(String options) {
        send(IVCContract.MSG_ACTIVATE,
                b -> {
                    b.putString(IVCContract.EXTRA_OPTIONS, options);
                    b.putBoolean(IVCContract.EXTRA_IMMEDIATELY, true);
                });
    }

    /**
     * Send a message to the backend
     */
    public void activate(String message, String options) {
        // Despite its name, this overload sends MSG_SEND_MESSAGE with text, not MSG_ACTIVATE.
        send(IVCContract.MSG_SEND_MESSAGE,
                b -> {
                    b.putString(IVCContract.EXTRA_TEXT, message);
                    b.putString(IVCContract.EXTRA_OPTIONS, options);
                });
    }

    /**
     * Allow clients to signal that they would like to deactivate IVC.
     * Use deactivateAndAbortRequest() to also stop the current request.
     */
    public void deactivate() {
        send(IVCContract.MSG_DEACTIVATE);
    }

    /**
     * Allow clients to both deactivate and abort the IVC request immediately.
     * Use this if you no longer need to hear what the user is saying.
     */
    public void deactivateAndAbortRequest() {
        // Without EXTRA_ABORT, MSG_DEACTIVATE lets the current request finish.
        send(IVCContract.MSG_DEACTIVATE,
                b -> b.putBoolean(IVCContract.EXTRA_ABORT, true));
    }
}
