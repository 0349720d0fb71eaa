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
    // Set before draining, so tasks submitted meanwhile run at once.
    mIsReady.set(isReady);

    if (isReady) {
      List<Runnable> tmpPendingTasks;
      synchronized (lock) {
        tmpPendingTasks = new ArrayList<>(mPendingTasks);
        mPendingTasks.clear();
      }

      // Runs outside the lock, on the thread that called setReady.
      for (Runnable task : tmpPendingTasks) {
        task.run();
      }
    }
  }

  public void safeExecute(Runnable task) {
    if (mIsReady.get()) {
      task.run();
    } else {
      synchronized (lock) {
        mPendingTasks.add(task);
      }
    }
  }

  public boolean isReady() {
    return mIsReady.get();
  }
}
