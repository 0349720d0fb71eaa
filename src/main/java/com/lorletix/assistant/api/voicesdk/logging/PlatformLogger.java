/*
 * Sends interaction logging events to a separate logging service as Android Messages. Each log
 * method packs its string arguments into a Bundle under keys from PlatformLoggerContract, sets the
 * Message's what field to an event-type code, and hands it to a VoiceSDKConnection. The
 * constructor creates that connection with the service's class name and a metadata provider that
 * reports the client and bridge versions. connect binds the connection using the stored or given
 * context, and shutdown unbinds it.
 */
package com.lorletix.assistant.api.voicesdk.logging;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.core.IVoiceSDKMetadataProvider;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;

public class PlatformLogger {

    private static final String TAG = PlatformLogger.class.getSimpleName();

    /**
     * Fully qualified class name of the logging service, passed to VoiceSDKConnection as the
     * service to bind.
     */
    private static final String SERVICE_PLATFORM_LOGGER =
            "com.lorletix.assistant.service.voicesdk.logging.PlatformLoggerService";


    private VoiceSDKConnection mServiceConnection;

    private Context mContext;

    private String mClientSDKVersion = "";

    /**
     * Reads mClientSDKVersion at call time, so it reports the value set in the constructor; the
     * bridge version is always the fixed contract constant.
     */
    private final IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider = new IVoiceSDKMetadataProvider() {
        @Override
        public String getClientSDKVersion() {
            return mClientSDKVersion;
        }

        @Override
        public String getCoreBridgeSDKVersion() {
            return PlatformLoggerContract.LOGGING_BRIDGE_SDK_VERSION;
        }
    };

    public PlatformLogger(final Context context, String clientSDKVersion) {
        mContext = context;
        mClientSDKVersion = clientSDKVersion;

        mServiceConnection = new VoiceSDKConnection(mContext, SERVICE_PLATFORM_LOGGER, mIVoiceSDKMetadataProvider) {
            @Override
            public void onHandleMessage(Message msg) {

            }
        };
    }

    /**
     * Returns false without binding when the constructor got a null context. Otherwise it binds
     * with the stored context and returns true, even if binding threw a SecurityException, because
     * connect(Context) catches it.
     */
    public boolean connect() {
        if (mContext == null) {//not initiated
            return false;
        }
        connect(mContext);
        return true;
    }

    /**
     * Replaces the stored context before binding, so a later connect() reuses this one. A
     * SecurityException from bind is only logged, and the caller is not told.
     */
    public void connect(final Context context) {
        try {
            mContext = context;
            mServiceConnection.bind(mContext);
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }


    public void shutdown() {
        mServiceConnection.unbind();
    }

    /**
     * Start and end times are passed on exactly as the caller formats them; nothing here parses or
     * checks them.
     */
    public void logInteractionStart(String requestId, String requestStartTime) {
        Bundle bundle = new Bundle();
        bundle.putString(PlatformLoggerContract.REQUEST_ID_KEY, requestId);
        bundle.putString(PlatformLoggerContract.REQUEST_START_TIME_KEY, requestStartTime);

        Message message  = Message.obtain();
        message.what = PlatformLoggerContract.EVENT_TYPE_INTERACTION_START;
        message.setData(bundle);

        mServiceConnection.send(message);
    }

    public void logInteractionEndSuccess(String requestEndTime) {
        Bundle bundle = new Bundle();
        bundle.putString(PlatformLoggerContract.REQUEST_END_TIME_KEY, requestEndTime);

        Message message  = Message.obtain();
        message.what = PlatformLoggerContract.EVENT_TYPE_INTERACTION_END_SUCCESS;
        message.setData(bundle);

        mServiceConnection.send(message);
    }

    /**
     * Differs from the success event only in its event code and the extra error-message field.
     */
    public void logInteractionEndFailure(String requestEndTime, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putString(PlatformLoggerContract.REQUEST_END_TIME_KEY, requestEndTime);
        bundle.putString(PlatformLoggerContract.ERROR_MESSAGE_KEY, errorMessage);

        Message message  = Message.obtain();
        message.what = PlatformLoggerContract.EVENT_TYPE_INTERACTION_END_FAILURE;
        message.setData(bundle);

        mServiceConnection.send(message);
    }

    public void logInteractionPoint(String logPoint, String interactionPointTime) {
        Bundle bundle = new Bundle();
        bundle.putString(PlatformLoggerContract.INTERACTION_POINT_KEY, logPoint);
        bundle.putString(PlatformLoggerContract.INTERACTION_POINT_TIME_KEY, interactionPointTime);

        Message message  = Message.obtain();
        message.what = PlatformLoggerContract.EVENT_TYPE_LOG_POINT;
        message.setData(bundle);

        mServiceConnection.send(message);
    }

    public void logAnnotation(String annotation, String annotationValue) {
        Bundle bundle = new Bundle();
        // Name and value are joined with "::" into one string under a single key. By Java string
        // concatenation, a null on either side becomes the text "null".
        bundle.putString(PlatformLoggerContract.LOG_ANNOTATION_KEY, annotation+"::"+annotationValue);

        Message message  = Message.obtain();
        message.what = PlatformLoggerContract.EVENT_TYPE_LOG_ANNOTATION;
        message.setData(bundle);

        mServiceConnection.send(message);
    }
}
