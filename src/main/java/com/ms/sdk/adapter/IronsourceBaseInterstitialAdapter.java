/*
 * Base class for interstitial adapters; it builds the show-info string for an impression by
 * delegating to the IronsourceRWDAdLoadManager singleton.
 */
package com.ms.sdk.adapter;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ms.sdk.adapter.manager.IronsourceRWDAdLoadManager;

public abstract class IronsourceBaseInterstitialAdapter extends MsBaseAdapter {

  protected String generateShowInfo(AdInfo adInfo) {
    return IronsourceRWDAdLoadManager.getInstance().generateShowInfo(adInfo);
  }
}
