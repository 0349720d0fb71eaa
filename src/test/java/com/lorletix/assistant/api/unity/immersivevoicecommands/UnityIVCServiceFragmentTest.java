/*
 * Checks the voice-command fragment's IVCSDK both ways: each game command becomes one message to
 * AssistantServiceStandIn with its code, extras and runtime config, and each service message
 * becomes the matching IVCEventsListener call through UnityIVCListenerBinding while isActive,
 * isRequestActive and isMicActive follow the state. setUp binds with version "2.0" and sets a
 * config with token "token" and maxRecordingTime 7 before any test command.
 */
package com.lorletix.assistant.api.unity.immersivevoicecommands;

import static com.lorletix.assistant.api.unity.Recorder.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.lorletix.assistant.api.unity.Recorder;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKContract;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCContract;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCEventsListener;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCSDK;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.WitRuntimeConfiguration;
import com.lorletix.assistant.standin.AssistantServiceStandIn;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityIVCServiceFragmentTest {
  private AssistantServiceStandIn service;
  private final Recorder recorder = new Recorder(null);
  private IVCSDK ivc;

  @Before
  public void setUp() {
    service = new AssistantServiceStandIn(
        RuntimeEnvironment.getApplication(), AssistantServiceStandIn.IVC_SERVICE);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ivc = UnityIVCServiceFragment.createAndAttach(activity, "2.0").getService();
    ivc.setListener(new UnityIVCListenerBinding(recorder.as(IVCEventsListener.class)));
    WitRuntimeConfiguration config = new WitRuntimeConfiguration();
    config.witConfiguration.clientAccessToken = "token";
    config.maxRecordingTime = 7f;
    // Set once here; every command in the first test is expected to carry it.
    ivc.setRuntimeConfig(config);
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void reply(int what, Object... keysAndValues) throws Exception {
    service.reply(what, bundle(keysAndValues));
    idle();
  }

  @Test
  public void commandsReachServiceWithTheirExtrasAndConfig() {
    ivc.activate();
    ivc.activate("o1");
    ivc.activateImmediately();
    ivc.activateImmediately("o2");
    ivc.activate("jump", "o3");
    ivc.deactivate();
    ivc.deactivateAndAbortRequest();
    // One idle delivers all seven commands in call order.
    idle();

    // In Recorder.describe form, which drops the config, session and version keys and sorts the
    // rest by key: the activate variants send 1001 with options and immediately as given,
    // activate(text, options) sends 1003, and both deactivates send 1002, only the second with
    // abort=true.
    String[] expected = {
        "1001 {}", "1001 {options=o1}", "1001 {immediately=true}",
        "1001 {immediately=true, options=o2}", "1003 {options=o3, text=jump}", "1002 {}",
        "1002 {abort=true}"};
    // Exactly one message per command, nothing extra.
    assertEquals(expected.length, service.received.size());
    for (int i = 0; i < expected.length; i++) {
      Bundle data = service.received.get(i).getData();
      Bundle config = data.getBundle(IVCContract.EXTRA_CONFIG);
      // The config is read back through fromBundle, so token and recording time must survive the
      // round trip on every message.
      WitRuntimeConfiguration sent = new WitRuntimeConfiguration().fromBundle(config);
      assertEquals("token", sent.witConfiguration.clientAccessToken);
      assertEquals(7f, sent.maxRecordingTime, 0f);
      assertEquals("2.0", data.getString(VoiceSDKContract.CLIENT_SDK_VERSION));
      assertEquals(IVCContract.IVCSDK_BRIDGE_SDK_VERSION,
          data.getString(VoiceSDKContract.CORE_BRIDGE_SDK_VERSION));
      // Every message carries the session of the first.
      assertEquals(service.received.get(0).getData().getString(VoiceSDKContract.EXTRA_SESSION),
          data.getString(VoiceSDKContract.EXTRA_SESSION));
      assertEquals(expected[i], Recorder.describe(service.received.get(i), IVCContract.EXTRA_CONFIG));
    }
  }

  @Test
  public void serviceEventsReachListenerAndDriveState() throws Exception {
    ivc.activate();
    idle();
    // State 2 makes the SDK active with no request, 3 below makes the request active, and 0 at the
    // end clears isActive; no state change is passed to the listener.
    reply(IVCContract.MSG_STATE_CHANGED, IVCContract.EXTRA_STATE, 2);
    assertTrue(ivc.isActive());
    assertFalse(ivc.isRequestActive());
    reply(IVCContract.MSG_REQUEST_CREATED);
    reply(IVCContract.MSG_STATE_CHANGED, IVCContract.EXTRA_STATE, 3);
    assertTrue(ivc.isRequestActive());
    // Start and stop of listening switch isMicActive on and off.
    reply(IVCContract.MSG_START_LISTENING);
    assertTrue(ivc.isMicActive());
    reply(IVCContract.MSG_MIC_LEVEL_CHANGED, IVCContract.EXTRA_MIC_LEVEL, 0.5f);
    reply(IVCContract.MSG_MIC_DATA_SENT);
    reply(IVCContract.MSG_MIN_WAKE_THRESHOLD_HIT);
    reply(IVCContract.MSG_PARTIAL_TRANSCRIPTION, IVCContract.EXTRA_TEXT, "ju");
    reply(IVCContract.MSG_FULL_TRANSCRIPTION, IVCContract.EXTRA_TEXT, "jump");
    reply(IVCContract.MSG_RESPONSE_PARTIAL, IVCContract.EXTRA_JSON, "{\"a\":1}");
    // A final response with no JSON reaches onResponse as "{}".
    reply(IVCContract.MSG_RESPONSE_FINAL);
    // The stop reason reaches onStoppedListening as the integer shown in the recorded call.
    reply(IVCContract.MSG_STOPPED_LISTENING,
        IVCContract.EXTRA_STOP_REASON, IVCContract.STOP_REASON_TIMEOUT);
    assertFalse(ivc.isMicActive());
    reply(IVCContract.MSG_ABORTED);
    reply(IVCContract.MSG_REQUEST_COMPLETED);
    reply(IVCContract.MSG_STATE_CHANGED, IVCContract.EXTRA_STATE, 0);
    assertFalse(ivc.isActive());

    assertEquals(Arrays.asList(
        "onRequestCreated", "onStartListening", "onMicLevelChanged[0.5]", "onMicDataSent",
        "onMinimumWakeThresholdHit", "onPartialTranscription[ju]", "onFullTranscription[jump]",
        "onPartialResponse[{\"a\":1}]", "onResponse[{}]", "onStoppedListening[2]", "onAborted",
        "onRequestCompleted"), recorder.calls);
  }

  @Test
  public void errorCodesReachListener() throws Exception {
    ivc.activate();
    idle();
    // EXTRA_ERROR, EXTRA_ERROR_MESSAGE and EXTRA_JSON become onError's three arguments in that
    // order; access denied becomes onServiceNotAvailable with fixed texts, not an onError as in
    // the dictation SDK.
    reply(VoiceSDKContract.MSG_ERROR_RESPONSE, VoiceSDKContract.EXTRA_ERROR, "E1",
        IVCContract.EXTRA_ERROR_MESSAGE, "bad", IVCContract.EXTRA_JSON, "{}");
    reply(VoiceSDKContract.MSG_SERVICE_ACCESS_DENIED);

    assertEquals(Arrays.asList("onError[E1, bad, {}]",
        "onServiceNotAvailable[ServiceAccessDenied, Unknown Reason]"), recorder.calls);
  }
}
