/*
 * Helper for dispatching work to the main thread.
 */
package com.openup.common.base.utils;

import android.os.Handler;
import android.os.Looper;

public final class BaseHelper {

  /** Runs at once when already on the main thread, else posts to the main looper. */
  public static void runOnMainThread(Runnable runnable) {
    // On the main thread the runnable finishes before this method returns; from other threads it
    // runs later, after messages already queued.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      new Handler(Looper.getMainLooper()).post(runnable);
    }
  }
}
