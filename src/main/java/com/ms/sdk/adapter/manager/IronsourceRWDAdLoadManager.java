/*
 * Single shared manager for IronSource rewarded video in manual-load mode. load answers at once
 * when IronSource is not initialised or a video is already available. Otherwise it stores the
 * callback per affKey and, on the main thread, sets a listener that saves impression JSON in
 * targetShowAdapterStr, ends the adapter's load and reports "ironsource_" plus affKey. show stores
 * the per-key listener and, when a video is available, sets a second listener that forwards open,
 * reward, click, failure and close events and sends the saved JSON as the impression. Availability
 * is global, not per key.
 */
package com.ms.sdk.adapter.manager;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.adloadManager.BaseAdLoadManager;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.networkInit.IronsourceInitManager;
import com.openup.common.RunWrapper;
import com.openup.common.base.utils.BaseHelper;
import com.openup.common.tool.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IronsourceRWDAdLoadManager extends BaseAdLoadManager<MsBaseAdapter> {

  /**
   * Set true by Holder's static block, so isInited stays false until getInstance first loads
   * Holder.
   */
  private static boolean sInited;

  /**
   * Impression JSON from the latest onAdReady; empty until the first one, and read by the show
   * listener.
   */
  private String targetShowAdapterStr = "";


  /**
   * The Holder class builds the instance once, on first use, through JVM class initialisation.
   */
  public static IronsourceRWDAdLoadManager getInstance() {
    return Holder.sInstance;
  }

  @Override
  public String getPlatformName() {
    return "ironsource";
  }

  private static class Holder {
    private static final IronsourceRWDAdLoadManager sInstance = new IronsourceRWDAdLoadManager();

    static {
      sInited = true;
    }
  }

  private IronsourceRWDAdLoadManager() {
    super();
  }

  @Override
  public boolean isInited() {
    return sInited;
  }

  @Override
  public boolean isValidate(String affKey) {
    if (!sInited) {
      return false;
    }

    // affKey is ignored; the answer is IronSource's global rewarded-video availability.
    return IronSource.isRewardedVideoAvailable();
  }

  @Override
  public void load(final String affKey, final LoadCallback<String> callback) {
    if (!IronsourceInitManager.getInstance().isMgrInited()) {
      LogHelper.i("not inited " + getClass().getSimpleName());
      callback.onLoaded("not inited");
      return;

    }

    // A video that is already available is reported as loaded at once, with no new request.
    if (isValidate(affKey)) {
      callback.onLoaded(getPrimaryKey(affKey));
      return;
    }

    BaseHelper.runOnMainThread(new RunWrapper("admob-rwdmgr-load") {
      @Override
      public void run() {
        this.showLog();
        innerLoad(affKey, callback);
      }
    });
  }

  private void innerLoad(final String affKey, LoadCallback<String> callback) {
    // The callback is stored under affKey so the listener can find it later through
    // getLoadCallBack.
    addLoadCallBack(affKey, callback);

    IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {
      @Override
      public void onAdReady(AdInfo adInfo) {

        // Saved before the callback runs, so a show that follows can send it as the impression.
        targetShowAdapterStr = generateShowInfo(adInfo);

        getVideoAdapter(getPrimaryKey(affKey)).loadEnd();
        getLoadCallBack(affKey).onLoaded(getPrimaryKey(affKey));
      }

      @Override
      public void onAdLoadFailed(IronSourceError ironSourceError) {
        LogHelper.cpLogW("rewardVideo loadfailed");
        // A null error gives the fixed message "RewardVideoAdapter failed with no ad available".
        getLoadCallBack(affKey).onError(getPrimaryKey(affKey), ironSourceError != null ? ironSourceError.getErrorMessage() : "RewardVideoAdapter failed with no ad available");

      }

      @Override
      public void onAdOpened(AdInfo adInfo) {

      }

      @Override
      public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {

      }


      @Override
      public void onAdClicked(Placement placement, AdInfo adInfo) {

      }

      @Override
      public void onAdRewarded(Placement placement, AdInfo adInfo) {

      }

      @Override
      public void onAdClosed(AdInfo adInfo) {

      }

    });

    // The request starts only after the listener is set.
    IronSource.loadRewardedVideo();
  }


  public String getPrimaryKey(String adUnitId) {
    // For adUnitId "abc" this returns "ironsource_abc".
    return getPlatformName() + "_" + adUnitId;
  }


  @Override
  public void show(final String affKey, MsBaseAdListener listener) {

    // The listener is stored before the availability check, so it is kept even when nothing is
    // shown.
    addListener(affKey, listener);

    // With no video available, show returns and the listener hears nothing.
    if (!isValidate(affKey)) {
      return;
    }


    IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {
      @Override
      public void onAdReady(AdInfo adInfo) {

      }

      @Override
      public void onAdLoadFailed(IronSourceError ironSourceError) {

      }

      @Override
      public void onAdOpened(AdInfo adInfo) {
        if (getlistener(affKey) != null) {
          // onAdOpened comes before onImpression, and the impression carries the JSON saved by the
          // last load.
          getlistener(affKey).onAdOpened();
          getlistener(affKey).onImpression(targetShowAdapterStr);
        }
      }

      @Override
      public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
        if (getlistener(affKey) != null) {
          getlistener(affKey).onAdOpenFail(ironSourceError.getErrorMessage());
        }
      }


      @Override
      public void onAdClicked(Placement placement, AdInfo adInfo) {
        if (getlistener(affKey) != null) {
          getlistener(affKey).onAdClicked();
        }
      }

      @Override
      public void onAdRewarded(Placement placement, AdInfo adInfo) {
        if (getlistener(affKey) != null) {
          getlistener(affKey).onAdRewarded();
        }
      }

      @Override
      public void onAdClosed(AdInfo adInfo) {
        if (getlistener(affKey) != null) {
          getlistener(affKey).onAdClosed();
        }
      }
    });

    IronSource.showRewardedVideo();

  }


  /**
   * Missing AdInfo or a JSONException gives "". A null field is left out of the JSON, and a NaN or
   * infinite revenue makes put throw, so "" is returned. Filled in, it reads like
   * {"AdUnit":"...","Revenue":0.01,...}.
   */
  public String generateShowInfo(AdInfo adInfo) {
    String showInfo = "";

    if (adInfo == null) {
      return showInfo;
    }
    JSONObject extraJson = new JSONObject();

    try {
      String adUnit = adInfo.getAdUnit();
      String auctionId = adInfo.getAuctionId();
      String adNetwork = adInfo.getAdNetwork();
      String country = adInfo.getCountry();
      String instanceId = adInfo.getInstanceId();
      String instanceName = adInfo.getInstanceName();
      String segmentName = adInfo.getSegmentName();
      Double revenue = adInfo.getRevenue();
      String precision = adInfo.getPrecision();
      String encryptedCPM = adInfo.getEncryptedCPM();

      extraJson.put("AdUnit", adUnit);
      extraJson.put("AuctionId", auctionId);
      extraJson.put("AdNetwork", adNetwork);
      extraJson.put("Country", country);
      extraJson.put("InstanceId", instanceId);
      extraJson.put("InstanceName", instanceName);
      extraJson.put("SegmentName", segmentName);
      extraJson.put("Revenue", revenue);
      extraJson.put("Precision", precision);
      extraJson.put("EncryptedCPM", encryptedCPM);
      showInfo = extraJson.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return showInfo;
  }


}
