/*
 * Base state for one ad adapter: subclasses supply the ad type, readiness, load and show, and they
 * bracket that work with the loading and shown flags.
 */
package com.ms.sdk.adapter;

import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;

/**
 * One ad of one network. The mediation host sets mAffInfo and mMsBaseAdListener, then calls load
 * and show.
 */
public abstract class MsBaseAdapter {
  public MsAffInfo mAffInfo;
  public MsBaseAdListener mMsBaseAdListener;

  /**
   * True between loadStart and loadEnd; AdAdapterTest expects it to be false once a rewarded load
   * has answered.
   */
  protected boolean mIsLoading;
  protected boolean mIsShown;

  public abstract MsAdType getAdType();

  public abstract boolean isReady();

  /**
   * The preload and destroy hooks do nothing unless a subclass overrides them.
   */
  public void recycleForPreload() {
  }

  public void restoreForPreload() {
  }

  public void destroy() {
  }

  public abstract void load(LoadCallback<String> callback);

  public abstract void show();

  public void loadStart() {
    mIsLoading = true;
  }

  public void loadEnd() {
    mIsLoading = false;
  }

  public void didShown() {
    mIsShown = true;
  }

  public void resetShown() {
    mIsShown = false;
  }
}
