/*
 * Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk), which Maven Central does
 * not serve, and its ad network. One global interstitial and one global rewarded video: a load after
 * init makes the ad ready, a show of a ready ad opens and closes it, and it is no longer ready. A
 * test's own call to setNoFill(true) makes loads fail.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

public class IronSource {
  private static String sAppKey;
  private static boolean sNoFill;
  private static LevelPlayInterstitialListener sInterstitialListener;
  private static LevelPlayRewardedVideoManualListener sRewardedVideoListener;
  private static AdInfo sInterstitial;
  private static AdInfo sRewardedVideo;

  public static void init(Activity activity, String appKey) {
    sAppKey = appKey;
  }

  /** For tests only: whether loads find no ad to fill. */
  public static void setNoFill(boolean noFill) {
    sNoFill = noFill;
  }

  private static IronSourceError loadError() {
    if (sAppKey == null) {
      return new IronSourceError(508, "init() had not been called");
    }
    return sNoFill ? new IronSourceError(509, "No ads to show") : null;
  }

  public static boolean isInterstitialReady() {
    return sInterstitial != null;
  }

  public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
    sInterstitialListener = listener;
  }

  /**
   * Calls the listener on the calling thread before returning, while the real SDK loads over the
   * network and calls back later.
   */
  public static void loadInterstitial() {
    IronSourceError error = loadError();
    if (error != null) {
      sInterstitialListener.onAdLoadFailed(error);
      return;
    }
    sInterstitial = new AdInfo("interstitial");
    sInterstitialListener.onAdReady(sInterstitial);
  }

  public static void showInterstitial() {
    AdInfo adInfo = sInterstitial;
    if (adInfo == null) {
      sInterstitialListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
      return;
    }
    sInterstitial = null;
    sInterstitialListener.onAdOpened(adInfo);
    sInterstitialListener.onAdShowSucceeded(adInfo);
    sInterstitialListener.onAdClosed(adInfo);
  }

  public static boolean isRewardedVideoAvailable() {
    return sRewardedVideo != null;
  }

  public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
    sRewardedVideoListener = listener;
  }

  /**
   * Answers at once on the calling thread, while the real SDK loads over the network and calls
   * back later.
   */
  public static void loadRewardedVideo() {
    IronSourceError error = loadError();
    if (error != null) {
      sRewardedVideoListener.onAdLoadFailed(error);
      return;
    }
    sRewardedVideo = new AdInfo("rewarded_video");
    sRewardedVideoListener.onAdReady(sRewardedVideo);
  }

  public static void showRewardedVideo() {
    AdInfo adInfo = sRewardedVideo;
    if (adInfo == null) {
      sRewardedVideoListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
      return;
    }
    sRewardedVideo = null;
    sRewardedVideoListener.onAdOpened(adInfo);
    sRewardedVideoListener.onAdRewarded(new Placement(), adInfo);
    sRewardedVideoListener.onAdClosed(adInfo);
  }
}
