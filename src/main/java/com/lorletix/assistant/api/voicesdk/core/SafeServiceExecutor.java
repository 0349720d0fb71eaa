package com.lorletix.assistant.api.voicesdk.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Queues tasks until ready, then runs them in submission order.
 */
public class SafeServiceExecutor {
  private final List<Runnable> mPendingTasks = new ArrayList<>();
  private final Object lock = new Object();
  private final AtomicBoolean mIsReady = new AtomicBoolean(false);

  public void setReady(boolean isReady) {
    synchronized (lock) {
      if (isReady) {
        List<Runnable> pendingTasks = new ArrayList<>(mPendingTasks);
        mPendingTasks.clear();

        // Runs under the lock, on the thread that called setReady.
        for (Runnable task : pendingTasks) {
          task.run();
        }
      }
      // Set after draining, under the lock, so a task submitted meanwhile waits and then runs
      // after the queued ones instead of being queued too late or running ahead of them.
      mIsReady.set(isReady);
    }
  }

  public void safeExecute(Runnable task) {
    synchronized (lock) {
      if (mIsReady.get()) {
        task.run();
      } else {
        mPendingTasks.add(task);
      }
    }
  }

  public boolean isReady() {
    return mIsReady.get();
  }
}
