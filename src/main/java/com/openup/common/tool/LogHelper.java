/*
 * Thin wrappers over android.util.Log that write every message under the single tag "openup".
 */
package com.openup.common.tool;

import android.util.Log;

public final class LogHelper {
  private static final String TAG = "openup";

  public static void e(String msg) {
    Log.e(TAG, msg);
  }

  public static void i(String msg) {
    Log.i(TAG, msg);
  }

  public static void w(String msg) {
    Log.w(TAG, msg);
  }

  /**
   * Gives the same warning-level output as w.
   */
  public static void cpLogW(String msg) {
    Log.w(TAG, msg);
  }
}
