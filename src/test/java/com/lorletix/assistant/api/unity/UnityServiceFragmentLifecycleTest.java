/*
 * Checks how the three Unity fragments hold and give up their service connections, reading bound
 * and unbound ServiceConnections from Robolectric's shadow application. One test shows
 * createAndAttach returns the fragment already attached until detach() unbinds it, after which a
 * new fragment is made. The other shows that recreating the activity unbinds all three old
 * connections and binds three new ones.
 */
package com.lorletix.assistant.api.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityServiceFragmentLifecycleTest {
  private Application application;

  @Before
  public void setUp() {
    application = RuntimeEnvironment.getApplication();
    // The services are built only so that the binds succeed; nothing here reads what they receive.
    new AssistantServiceStandIn(application, AssistantServiceStandIn.DICTATION_SERVICE);
    new AssistantServiceStandIn(application, AssistantServiceStandIn.IVC_SERVICE);
    new AssistantServiceStandIn(application, AssistantServiceStandIn.LOGGER_SERVICE);
  }

  @Test
  public void createAndAttachReusesTheFragmentUntilDetachUnbindsIt() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    UnityDictationServiceFragment dictation =
        UnityDictationServiceFragment.createAndAttach(activity, "1.0");
    UnityIVCServiceFragment ivc = UnityIVCServiceFragment.createAndAttach(activity, "1.0");
    UnityPlatformLoggerServiceFragment logger =
        UnityPlatformLoggerServiceFragment.createAndAttach(activity, "1.0");
    // Once the attaches have run, a repeated createAndAttach on the same activity returns the
    // fragment already there.
    idle();
    assertSame(dictation, UnityDictationServiceFragment.createAndAttach(activity, "1.0"));
    assertSame(ivc, UnityIVCServiceFragment.createAndAttach(activity, "1.0"));
    assertSame(logger, UnityPlatformLoggerServiceFragment.createAndAttach(activity, "1.0"));
    // Copied into a new list so the snapshot keeps the three connections bound at this point.
    List<ServiceConnection> bound =
        new ArrayList<>(shadowOf(application).getBoundServiceConnections());
    assertEquals(3, bound.size());

    dictation.detach();
    ivc.detach();
    logger.detach();
    idle();

    // List equality: exactly the connections bound earlier, in the same order, are the ones
    // unbound.
    assertEquals(bound, shadowOf(application).getUnboundServiceConnections());
    assertNull(dictation.getService());
    assertNull(ivc.getService());
    assertNull(logger.getService());
    // A detached fragment is not reused; the next call makes a new one.
    assertNotSame(dictation, UnityDictationServiceFragment.createAndAttach(activity, "1.0"));
    assertNotSame(ivc, UnityIVCServiceFragment.createAndAttach(activity, "1.0"));
    assertNotSame(logger, UnityPlatformLoggerServiceFragment.createAndAttach(activity, "1.0"));
  }

  @Test
  public void fragmentsRestoredWithARecreatedActivityConnectAgain() {
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    UnityDictationServiceFragment.createAndAttach(controller.get(), "1.0");
    UnityIVCServiceFragment.createAndAttach(controller.get(), "1.0");
    UnityPlatformLoggerServiceFragment.createAndAttach(controller.get(), "1.0");
    idle();
    List<ServiceConnection> before =
        new ArrayList<>(shadowOf(application).getBoundServiceConnections());

    // recreate() destroys the activity and builds a new one; the fragments restored with it must
    // connect again.
    Activity activity = controller.recreate().get();
    idle();

    assertNotNull(UnityDictationServiceFragment.createAndAttach(activity, "1.0").getService());
    assertNotNull(UnityIVCServiceFragment.createAndAttach(activity, "1.0").getService());
    assertNotNull(UnityPlatformLoggerServiceFragment.createAndAttach(activity, "1.0").getService());
    // Every original connection was unbound, and the three now bound share none with the old ones.
    assertEquals(before, shadowOf(application).getUnboundServiceConnections());
    List<ServiceConnection> after = shadowOf(application).getBoundServiceConnections();
    assertEquals(3, after.size());
    assertTrue(Collections.disjoint(before, after));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
