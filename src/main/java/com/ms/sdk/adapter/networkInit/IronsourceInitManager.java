/*
 * Single shared record of whether IronSource was initialized. init records the outcome before
 * anything else, so an empty key marks it uninitialized even after an earlier success.
 */
package com.ms.sdk.adapter.networkInit;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.openup.common.tool.LogHelper;

/** Initializes the IronSource SDK once the mediation host gives the app key. */
public class IronsourceInitManager {

  private static final IronsourceInitManager sInstance = new IronsourceInitManager();

  private boolean mInited;

  public static IronsourceInitManager getInstance() {
    return sInstance;
  }

  public boolean isMgrInited() {
    return mInited;
  }

  public void init(Activity activity, String appKey) {
    // TextUtils.isEmpty treats null and "" alike, so both skip IronSource.init.
    mInited = !TextUtils.isEmpty(appKey);
    if (!mInited) {
      LogHelper.w("config of ironsource has error,no appkey");
      return;
    }
    IronSource.init(activity, appKey);
  }
}
