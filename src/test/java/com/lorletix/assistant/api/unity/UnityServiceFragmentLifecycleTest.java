package com.lorletix.assistant.api.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ServiceConnection;
import android.os.Looper;

import com.lorletix.assistant.api.unity.dictation.UnityDictationServiceFragment;
import com.lorletix.assistant.api.unity.immersivevoicecommands.UnityIVCServiceFragment;
import com.lorletix.assistant.api.unity.logging.UnityPlatformLoggerServiceFragment;
import com.lorletix.assistant.standin.AssistantServiceStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityServiceFragmentLifecycleTest {

  @Test
  public void createAndAttachReusesTheFragmentUntilDetachUnbindsIt() {
    Application application = RuntimeEnvironment.getApplication();
    new AssistantServiceStandIn(application, AssistantServiceStandIn.DICTATION_SERVICE);
    new AssistantServiceStandIn(application, AssistantServiceStandIn.IVC_SERVICE);
    new AssistantServiceStandIn(application, AssistantServiceStandIn.LOGGER_SERVICE);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    UnityDictationServiceFragment dictation =
        UnityDictationServiceFragment.createAndAttach(activity, "1.0");
    UnityIVCServiceFragment ivc = UnityIVCServiceFragment.createAndAttach(activity, "1.0");
    UnityPlatformLoggerServiceFragment logger =
        UnityPlatformLoggerServiceFragment.createAndAttach(activity, "1.0");
    idle();
    assertSame(dictation, UnityDictationServiceFragment.createAndAttach(activity, "1.0"));
    assertSame(ivc, UnityIVCServiceFragment.createAndAttach(activity, "1.0"));
    assertSame(logger, UnityPlatformLoggerServiceFragment.createAndAttach(activity, "1.0"));
    List<ServiceConnection> bound =
        new ArrayList<>(shadowOf(application).getBoundServiceConnections());
    assertEquals(3, bound.size());

    dictation.detach();
    ivc.detach();
    logger.detach();
    idle();

    assertEquals(bound, shadowOf(application).getUnboundServiceConnections());
    assertNull(dictation.getService());
    assertNull(ivc.getService());
    assertNull(logger.getService());
    assertNotSame(dictation, UnityDictationServiceFragment.createAndAttach(activity, "1.0"));
    assertNotSame(ivc, UnityIVCServiceFragment.createAndAttach(activity, "1.0"));
    assertNotSame(logger, UnityPlatformLoggerServiceFragment.createAndAttach(activity, "1.0"));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
