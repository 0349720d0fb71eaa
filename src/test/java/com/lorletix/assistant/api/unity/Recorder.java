package com.lorletix.assistant.api.unity;

import android.os.Bundle;
import android.os.Message;

import com.lorletix.assistant.api.voicesdk.core.VoiceSDKContract;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Records, and prints if asked, each callback that a listener of the game receives. */
public class Recorder {
  public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
  private final String mPrintAs;

  /** @param printAs prefix of the printed calls, or null to print none. */
  public Recorder(String printAs) {
    mPrintAs = printAs;
  }

  /**
   * Every interface method records "name[args]" and returns null, so the listener's methods must
   * return void or a reference type; a primitive return would throw.
   */
  public <T> T as(Class<T> listenerType) {
    return listenerType.cast(
        Proxy.newProxyInstance(
            listenerType.getClassLoader(),
            new Class<?>[] {listenerType},
            (proxy, method, args) -> {
              // Calls without arguments are recorded by bare name, e.g. "onAborted"; others as
              // "onMicLevelChanged[0.5]".
              String call = method.getName() + (args == null ? "" : Arrays.toString(args));
              calls.add(call);
              if (mPrintAs != null) {
                System.out.println("game <- " + mPrintAs + "." + call);
              }
              return null;
            }));
  }

  /** A Bundle of String, int and float values given as key, value, key, value... */
  public static Bundle bundle(Object... keysAndValues) {
    Bundle bundle = new Bundle();
    // Needs an even count of arguments, or the last key throws ArrayIndexOutOfBoundsException.
    // Values other than Integer or Float are cast to String and throw ClassCastException if they
    // are not one.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      String key = (String) keysAndValues[i];
      Object value = keysAndValues[i + 1];
      if (value instanceof Integer) {
        bundle.putInt(key, (Integer) value);
      } else if (value instanceof Float) {
        bundle.putFloat(key, (Float) value);
      } else {
        bundle.putString(key, (String) value);
      }
    }
    return bundle;
  }

  /** A message as "what {key=value, ...}", without the session and version keys nor leaveOut. */
  public static String describe(Message message, String... leaveOut) {
    Bundle data = message.getData();
    // TreeMap sorts the keys, so the text does not depend on Bundle order, e.g. "1003 {options=o3,
    // text=jump}".
    Map<String, Object> extras = new TreeMap<>();
    for (String key : data.keySet()) {
      extras.put(key, data.get(key));
    }
    extras.keySet().removeAll(Arrays.asList(leaveOut));
    extras.keySet().removeAll(Arrays.asList(VoiceSDKContract.EXTRA_SESSION,
        VoiceSDKContract.CLIENT_SDK_VERSION, VoiceSDKContract.CORE_BRIDGE_SDK_VERSION));
    return message.what + " " + extras;
  }
}
