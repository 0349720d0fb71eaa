/*
 * Checks the logger fragment's PlatformLogger: each log call becomes one message to
 * AssistantServiceStandIn in call order, even when made before the bind, and a call made after a
 * disconnect or a shutdown binds again and still arrives. received() checks that every message
 * shares the first one's session and carries "3.0" and the bridge version, then reduces each to
 * Recorder.describe form.
 */
package com.lorletix.assistant.api.unity.logging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.lorletix.assistant.api.unity.Recorder;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKContract;
import com.lorletix.assistant.api.voicesdk.logging.PlatformLogger;
import com.lorletix.assistant.api.voicesdk.logging.PlatformLoggerContract;
import com.lorletix.assistant.standin.AssistantServiceStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityPlatformLoggerServiceFragmentTest {
  private Application application;
  private AssistantServiceStandIn service;
  private PlatformLogger logger;

  @Before
  public void setUp() {
    application = RuntimeEnvironment.getApplication();
    service = new AssistantServiceStandIn(application, AssistantServiceStandIn.LOGGER_SERVICE);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // No idle here, so each test begins with the fragment not yet attached.
    logger = UnityPlatformLoggerServiceFragment.createAndAttach(activity, "3.0").getService();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private List<String> received() {
    List<String> messages = new ArrayList<>();
    // The first message's session is the reference for the rest; with no messages, get(0) throws.
    String session = service.received.get(0).getData().getString(VoiceSDKContract.EXTRA_SESSION);
    for (Message message : service.received) {
      Bundle data = message.getData();
      assertEquals(session, data.getString(VoiceSDKContract.EXTRA_SESSION));
      assertEquals("3.0", data.getString(VoiceSDKContract.CLIENT_SDK_VERSION));
      assertEquals(PlatformLoggerContract.LOGGING_BRIDGE_SDK_VERSION,
          data.getString(VoiceSDKContract.CORE_BRIDGE_SDK_VERSION));
      messages.add(Recorder.describe(message));
    }
    return messages;
  }

  @Test
  public void logCallsMadeBeforeTheBindReachServiceInOrder() {
    // Nothing has run on the main looper yet: the fragment is not attached, nothing is bound.
    logger.logInteractionStart("r1", "100");
    logger.logInteractionPoint("listening", "150");
    // The bind happens at this idle, between log calls; calls from both sides must still arrive in
    // order.
    idle();
    logger.logAnnotation("mode", "voice");
    logger.logInteractionEndSuccess("200");
    logger.logInteractionEndFailure("300", "no speech");
    idle();

    // The annotation arrives as "mode::voice", times stay strings, and the failure end adds
    // error_message.
    assertEquals(Arrays.asList(
        "2001 {request_id=r1, request_start_time=100}",
        "2004 {interaction_point_time=150, log_point=listening}",
        "2005 {log_annotation=mode::voice}",
        "2002 {request_end_time=200}",
        "2003 {error_message=no speech, request_end_time=300}"), received());
  }

  @Test
  public void sendAfterDisconnectOrShutdownBindsAgainAndIsDelivered() {
    idle();
    List<ServiceConnection> bound = shadowOf(application).getBoundServiceConnections();
    assertEquals(1, bound.size());
    // Calling onServiceDisconnected directly simulates the service dropping; the connection stays
    // in Robolectric's bound list.
    bound.get(0).onServiceDisconnected(new ComponentName(
        VoiceSDKConnection.PACKAGE_NAME, AssistantServiceStandIn.LOGGER_SERVICE));

    logger.logInteractionPoint("after", "400");
    // The next log call binds again at once, before any idle, so a second connection is listed.
    assertEquals(2, shadowOf(application).getBoundServiceConnections().size());
    idle();

    logger.shutdown();
    int boundAfterShutdown = shadowOf(application).getBoundServiceConnections().size();
    // After shutdown the next call binds once more.
    logger.logInteractionPoint("afterShutdown", "500");
    assertEquals(boundAfterShutdown + 1, shadowOf(application).getBoundServiceConnections().size());
    idle();

    // Only the two log calls reach the service; the disconnect and shutdown send nothing.
    assertEquals(Arrays.asList(
        "2004 {interaction_point_time=400, log_point=after}",
        "2004 {interaction_point_time=500, log_point=afterShutdown}"), received());
  }
}
