/*
 * Base class for named Runnable tasks; subclasses supply run, and showLog writes "run <name>" at
 * info level.
 */
package com.openup.common;

import com.openup.common.tool.LogHelper;

/** A named Runnable that can log its own run. */
public abstract class RunWrapper implements Runnable {
  private final String mName;

  public RunWrapper(String name) {
    mName = name;
  }

  public void showLog() {
    LogHelper.i("run " + mName);
  }
}
