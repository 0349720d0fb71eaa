/*
 * Checks that SafeServiceExecutor runs tasks queued before setReady(true) in order, and that a
 * task submitted from another thread during that drain runs after them.
 */
package com.lorletix.assistant.api.voicesdk.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SafeServiceExecutorTest {

  @Test
  public void taskSubmittedFromAnotherThreadWhileTheQueueDrainsRunsAfterTheQueuedTasks()
      throws InterruptedException {
    SafeServiceExecutor executor = new SafeServiceExecutor();
    List<String> ran = Collections.synchronizedList(new ArrayList<>());
    Thread worker = new Thread(() -> executor.safeExecute(() -> ran.add("worker")));
    executor.safeExecute(() -> {
      ran.add("first");
      worker.start();
      try {
        // join(500) bounds the wait, so the test ends even if the worker's safeExecute blocks
        // until the drain finishes.
        worker.join(500);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    });
    executor.safeExecute(() -> ran.add("second"));

    executor.setReady(true);
    worker.join();

    assertEquals(Arrays.asList("first", "second", "worker"), ran);
  }
}
