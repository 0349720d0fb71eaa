/*
 * Drives the dictation fragment's PlatformDictationSDK against AssistantServiceStandIn: game
 * commands show up as message codes in service.received, and events sent with reply() show up as
 * Recorder calls. Covers a full session, refusal of a second start, how service errors and an
 * unanswered start end the request, and the two ways a bind can fail. Each helper idles the main
 * looper after acting, so assertions see delivered messages.
 */
package com.lorletix.assistant.api.unity.dictation;

import static com.lorletix.assistant.api.unity.Recorder.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.lorletix.assistant.api.unity.Recorder;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKContract;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationConfiguration;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationContract;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationListener;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationSDK;
import com.lorletix.assistant.standin.AssistantServiceStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityDictationServiceFragmentTest {
  private Application application;
  private AssistantServiceStandIn service;
  private Activity activity;
  /**
   * Records without printing; calls holds each callback as name[args].
   */
  private final Recorder recorder = new Recorder(null);
  private PlatformDictationSDK dictation;

  @Before
  public void setUp() {
    application = RuntimeEnvironment.getApplication();
    service = new AssistantServiceStandIn(application, AssistantServiceStandIn.DICTATION_SERVICE);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    // Ends any request still open, so its 8 s timer does not outlive the test.
    if (dictation != null) {
      dictation.shutdown();
    }
  }

  private void attach() {
    // "1.2" is the version the start message must carry as CLIENT_SDK_VERSION.
    dictation = UnityDictationServiceFragment.createAndAttach(activity, "1.2").getService();
    dictation.setListener(recorder.as(PlatformDictationListener.class));
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void reply(int what, Object... keysAndValues) throws Exception {
    service.reply(what, bundle(keysAndValues));
    idle();
  }

  private void state(String interactionId, String state) throws Exception {
    reply(PlatformDictationContract.EVENT_TYPE_DICTATION_STATE_CHANGED,
        PlatformDictationContract.EXTRA_INTERACTION_ID, interactionId,
        PlatformDictationContract.EXTRA_STATE, state);
  }

  /**
   * Keeps only the what codes, so assertions compare the order of commands sent.
   */
  private List<Integer> received() {
    List<Integer> whats = new ArrayList<>();
    for (Message message : service.received) {
      whats.add(message.what);
    }
    return whats;
  }

  @Test
  public void sessionRunsFromStartToStopped() throws Exception {
    attach();
    PlatformDictationConfiguration configuration = new PlatformDictationConfiguration();
    configuration.scenario = "chat";
    dictation.startDictation(configuration);
    idle();

    // A 3009 goes out before the 3001 that carries the configuration, session and versions; the
    // scenario set above must come through inside EXTRA_CONFIGURATION.
    assertEquals(Arrays.asList(3009, 3001), received());
    Bundle start = service.received.get(1).getData();
    assertEquals("chat", start.getBundle(PlatformDictationContract.EXTRA_CONFIGURATION)
        .getString(PlatformDictationConfiguration.BUNDLE_KEY_SCENARIO));
    assertNotNull(start.getString(VoiceSDKContract.EXTRA_SESSION));
    assertEquals("1.2", start.getString(VoiceSDKContract.CLIENT_SDK_VERSION));
    assertEquals(PlatformDictationContract.DICTATION_BRIDGE_SDK_VERSION,
        start.getString(VoiceSDKContract.CORE_BRIDGE_SDK_VERSION));

    // The lowercase "listening" state for i1 calls onStart and makes i1 the id later events must
    // match; isActive turns true.
    state("i1", "listening");
    assertTrue(dictation.isActive());
    reply(PlatformDictationContract.EVENT_TYPE_PARTIAL_TRANSCRIPTION,
        PlatformDictationContract.EXTRA_INTERACTION_ID, "i1",
        PlatformDictationContract.EXTRA_RESPONSE, "hel");
    // Tagged "other", so it is dropped: no onFinalTranscription with "not mine" is recorded.
    reply(PlatformDictationContract.EVENT_TYPE_FULL_TRANSCRIPTION,
        PlatformDictationContract.EXTRA_INTERACTION_ID, "other",
        PlatformDictationContract.EXTRA_RESPONSE, "not mine");
    reply(PlatformDictationContract.EVENT_TYPE_FULL_TRANSCRIPTION,
        PlatformDictationContract.EXTRA_INTERACTION_ID, "i1",
        PlatformDictationContract.EXTRA_RESPONSE, "hello");
    // Levels 40, 40, 55 yield only two onMicAudioLevel calls; the repeated 40 is not passed on.
    for (int volume : new int[] {40, 40, 55}) {
      reply(PlatformDictationContract.EVENT_TYPE_MIC_LEVEL_CHANGED,
          PlatformDictationContract.EXTRA_INTERACTION_ID, "i1",
          PlatformDictationContract.EXTRA_MIC_VOLUME, volume);
    }
    // stopDictation sends 3002 but leaves the request open until an INACTIVE for i1 arrives.
    dictation.stopDictation();
    idle();
    assertEquals(Arrays.asList(3009, 3001, 3002), received());

    // An INACTIVE for another interaction does not end the request.
    state("other", "INACTIVE");
    assertTrue(dictation.isRequestActive());
    // The matching INACTIVE sends 3010, calls onStopped and clears both isActive and
    // isRequestActive.
    state("i1", "INACTIVE");

    assertEquals(Arrays.asList(3009, 3001, 3002, 3010), received());
    assertFalse(dictation.isActive());
    assertFalse(dictation.isRequestActive());
    assertEquals(Arrays.asList(
        "onStart[i1]",
        "onPartialTranscription[i1, hel]",
        "onFinalTranscription[i1, hello]",
        "onMicAudioLevel[i1, 40]",
        "onMicAudioLevel[i1, 55]",
        "onStopped[i1]"), recorder.calls);
  }

  @Test
  public void secondStartIsRefusedAsDuplicate() {
    attach();
    // The second start, made while the first request is open, sends no second 3001, reports
    // DuplicateRequest with an empty interaction id and leaves the first request active.
    dictation.startDictation();
    dictation.startDictation();
    idle();

    assertEquals(Arrays.asList(3009, 3001), received());
    assertEquals(Arrays.asList(
        "onError[, DuplicateRequest, A dictation session is already active]"), recorder.calls);
    assertTrue(dictation.isRequestActive());
  }

  @Test
  public void serviceErrorsEndTheRequest() throws Exception {
    attach();
    dictation.startDictation();
    idle();
    // Each of the three failures ends the request and sends 3010, which is why the next
    // startDictation is accepted and sends 3009 and 3001 again. An error response becomes type
    // Unknown with the EXTRA_ERROR text, access denied becomes ServiceDenied, and a dictation
    // error for i2 passes on the platform type and message after its onStart.
    reply(VoiceSDKContract.MSG_ERROR_RESPONSE, VoiceSDKContract.EXTRA_ERROR, "boom");
    dictation.startDictation();
    idle();
    reply(VoiceSDKContract.MSG_SERVICE_ACCESS_DENIED);
    dictation.startDictation();
    idle();
    state("i2", "LISTENING");
    reply(PlatformDictationContract.EVENT_TYPE_DICTATION_ERROR,
        PlatformDictationContract.EXTRA_INTERACTION_ID, "i2",
        PlatformDictationContract.EXTRA_PLATFORM_ERROR_TYPE, "NoSpeech",
        PlatformDictationContract.EXTRA_PLATFORM_ERROR_MESSAGE, "nothing heard");

    assertEquals(Arrays.asList(3009, 3001, 3010, 3009, 3001, 3010, 3009, 3001, 3010), received());
    assertEquals(Arrays.asList(
        "onError[, Unknown, boom]",
        "onError[, ServiceDenied, ServiceDenied]",
        "onStart[i2]",
        "onError[i2, NoSpeech, nothing heard]"), recorder.calls);
    assertFalse(dictation.isRequestActive());
  }

  @Test
  public void unansweredStartTimesOut() throws Exception {
    attach();
    dictation.startDictation();
    idle();

    // The timeout's onError arrives without the main looper being idled, so the test waits in real
    // time, polling the synchronized calls list every 100 ms up to a 12 s deadline that leaves
    // room over the request timer.
    long deadline = System.currentTimeMillis() + 12_000;
    while (recorder.calls.isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(100);
    }
    // Runs anything the timeout left on the main looper before checking that 3010 went out and the
    // request ended.
    idle();

    assertEquals(Arrays.asList("onError[, ClientTimeout, "
        + "Client timed out while waiting for the platform dictation service to respond]"),
        recorder.calls);
    assertEquals(Arrays.asList(3009, 3001, 3010), received());
    assertFalse(dictation.isRequestActive());
  }

  @Test
  public void refusedBindReportsServiceDenied() {
    // An unbindable component makes the bind fail without an exception; that is reported as
    // onError with ServiceBindFailed, and isSupported stays true.
    shadowOf(application).declareComponentUnbindable(new ComponentName(
        VoiceSDKConnection.PACKAGE_NAME, AssistantServiceStandIn.DICTATION_SERVICE));
    attach();

    assertEquals(Arrays.asList("onError[, ServiceDenied, ServiceBindFailed]"), recorder.calls);
    assertTrue(dictation.isSupported());
  }

  @Test
  public void securityExceptionMakesDictationUnsupported() {
    // A SecurityException from bindService is reported instead through onServiceNotAvailable, and
    // isSupported turns false.
    shadowOf(application).setThrowInBindService(new SecurityException("not allowed"));
    attach();

    assertEquals(Arrays.asList(
        "onServiceNotAvailable[ServiceDenied, Cannot connect to the service]"), recorder.calls);
    assertFalse(dictation.isSupported());
  }
}
