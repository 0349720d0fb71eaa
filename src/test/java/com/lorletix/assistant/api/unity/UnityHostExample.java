/*
 * Plays the game's side end to end under Robolectric: attaches the dictation, voice-command and
 * logger fragments to one activity, gives their services recording listeners, drives each service
 * through a short session, then detaches all three. AssistantServiceStandIn objects answer the
 * binds, keep what each service gets in received and send events back through reply. Each step
 * that posts work is followed by idle(), so binds, commands and replies are handled before the
 * next step. The output is the printed callbacks, then every message each service received with
 * its full data.
 */
package com.lorletix.assistant.api.unity;

import static com.lorletix.assistant.api.unity.Recorder.bundle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.lorletix.assistant.api.unity.dictation.UnityDictationServiceFragment;
import com.lorletix.assistant.api.unity.immersivevoicecommands.UnityIVCListenerBinding;
import com.lorletix.assistant.api.unity.immersivevoicecommands.UnityIVCServiceFragment;
import com.lorletix.assistant.api.unity.logging.UnityPlatformLoggerServiceFragment;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationConfiguration;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationContract;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationListener;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationSDK;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCContract;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCEventsListener;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCSDK;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.WitRuntimeConfiguration;
import com.lorletix.assistant.api.voicesdk.logging.PlatformLogger;
import com.lorletix.assistant.standin.AssistantServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the Unity game's part, and no more, on a Robolectric activity, with the
 * stand-in of stubs/ in place of the assistant app's three services. Prints each callback the game
 * gets and each message each service receives. Asserts nothing; run it with
 * {@code mvn -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

  @Test
  public void run() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    // The services exist before any fragment binds, so each bind finds its component; the
    // references are kept to send replies and to read received at the end.
    AssistantServiceStandIn dictationService =
        new AssistantServiceStandIn(application, AssistantServiceStandIn.DICTATION_SERVICE);
    AssistantServiceStandIn ivcService =
        new AssistantServiceStandIn(application, AssistantServiceStandIn.IVC_SERVICE);
    AssistantServiceStandIn loggerService =
        new AssistantServiceStandIn(application, AssistantServiceStandIn.LOGGER_SERVICE);
    // setup() takes the activity through create, start and resume, so the fragments attach to a
    // running activity.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // What the game does: attach the three fragments, take their services, hand in listeners.
    UnityDictationServiceFragment dictationFragment =
        UnityDictationServiceFragment.createAndAttach(activity, "1.0");
    UnityIVCServiceFragment ivcFragment = UnityIVCServiceFragment.createAndAttach(activity, "1.0");
    UnityPlatformLoggerServiceFragment loggerFragment =
        UnityPlatformLoggerServiceFragment.createAndAttach(activity, "1.0");
    PlatformDictationSDK dictation = dictationFragment.getService();
    IVCSDK ivc = ivcFragment.getService();
    PlatformLogger logger = loggerFragment.getService();
    // The Recorder proxy implements the listener and prints each callback, so an onStart for this
    // session would print as "game <- dictation.onStart[interaction-1]".
    dictation.setListener(new Recorder("dictation").as(PlatformDictationListener.class));
    // Voice-command events reach the game through UnityIVCListenerBinding, which wraps the
    // IVCEventsListener that the recorder implements.
    ivc.setListener(
        new UnityIVCListenerBinding(new Recorder("voiceCommands").as(IVCEventsListener.class)));
    WitRuntimeConfiguration config = new WitRuntimeConfiguration();
    config.witConfiguration.clientAccessToken = "example-token";
    ivc.setRuntimeConfig(config);
    // Runs the posted fragment attaches and binds before the first command is sent.
    idle();

    dictation.startDictation(new PlatformDictationConfiguration());
    idle();
    // All four events carry "interaction-1", the id the LISTENING state opens; dictation events
    // with another id are dropped. They are sent back to back and the idle after them delivers
    // them in order: start, partial "hello", final "hello world", then INACTIVE to end the
    // session.
    dictationService.reply(
        PlatformDictationContract.EVENT_TYPE_DICTATION_STATE_CHANGED,
        bundle(PlatformDictationContract.EXTRA_INTERACTION_ID, "interaction-1",
            PlatformDictationContract.EXTRA_STATE, "LISTENING"));
    dictationService.reply(
        PlatformDictationContract.EVENT_TYPE_PARTIAL_TRANSCRIPTION,
        bundle(PlatformDictationContract.EXTRA_INTERACTION_ID, "interaction-1",
            PlatformDictationContract.EXTRA_RESPONSE, "hello"));
    dictationService.reply(
        PlatformDictationContract.EVENT_TYPE_FULL_TRANSCRIPTION,
        bundle(PlatformDictationContract.EXTRA_INTERACTION_ID, "interaction-1",
            PlatformDictationContract.EXTRA_RESPONSE, "hello world"));
    dictationService.reply(
        PlatformDictationContract.EVENT_TYPE_DICTATION_STATE_CHANGED,
        bundle(PlatformDictationContract.EXTRA_INTERACTION_ID, "interaction-1",
            PlatformDictationContract.EXTRA_STATE, "INACTIVE"));
    idle();

    // After activate(), the replies walk one request from creation through listening, a final JSON
    // response and a stop for deactivation, to completion.
    ivc.activate();
    idle();
    ivcService.reply(IVCContract.MSG_REQUEST_CREATED, bundle());
    ivcService.reply(IVCContract.MSG_START_LISTENING, bundle());
    ivcService.reply(IVCContract.MSG_RESPONSE_FINAL, bundle(IVCContract.EXTRA_JSON, "{\"text\":\"jump\"}"));
    ivcService.reply(IVCContract.MSG_STOPPED_LISTENING,
        bundle(IVCContract.EXTRA_STOP_REASON, IVCContract.STOP_REASON_DEACTIVATION));
    ivcService.reply(IVCContract.MSG_REQUEST_COMPLETED, bundle());
    idle();

    // Times go to the logger as strings; the failure end also carries its error text.
    logger.logInteractionStart("request-1", "100");
    logger.logInteractionPoint("listening", "150");
    logger.logAnnotation("mode", "voice");
    logger.logInteractionEndSuccess("200");
    logger.logInteractionEndFailure("300", "no speech");
    idle();

    // detach() unbinds each fragment's service; the idle lets the unbinds and any last messages
    // finish before printing.
    dictationFragment.detach();
    ivcFragment.detach();
    loggerFragment.detach();
    idle();

    // Unlike Recorder.describe, this prints each message's whole Bundle, session and version keys
    // included.
    print("dictation", dictationService);
    print("voiceCommands", ivcService);
    print("logging", loggerService);
  }

  /**
   * Runs every task due now on Robolectric's main looper; without it, posted attaches, commands
   * and replies would stay queued.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void print(String name, AssistantServiceStandIn service) {
    for (Message message : service.received) {
      System.out.println(name + " service received " + message.what + " " + message.getData());
    }
  }
}
