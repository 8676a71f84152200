/*
 * Connects IronSource's one global interstitial to the host adapter contract. load checks the
 * callback, init state and ad key, then on the main thread installs a LevelPlay interstitial
 * listener that turns ready or failed events into LoadCallback results, and starts IronSource
 * loading. show sets a second listener that forwards open, click, show-failure and close events to
 * mMsBaseAdListener, then asks IronSource to display. Each set call installs IronSource's
 * interstitial listener, so the one set by show takes the place of the one set by load.
 */
package com.ms.sdk.adapter.interstitial;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ms.sdk.adapter.IronsourceBaseInterstitialAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.networkInit.IronsourceInitManager;
import com.openup.common.RunWrapper;
import com.openup.common.base.utils.BaseHelper;
import com.openup.common.tool.LogHelper;

public class IronsourceInterstitialAdapter extends IronsourceBaseInterstitialAdapter {

  /**
   * Overwritten on every load and read when the load listener fires, so a newer load takes over
   * results from an earlier one.
   */
  private LoadCallback<String> mLoadCallback;
  private String targetShowAdapterStr = "";

  @Override
  public MsAdType getAdType() {
    return MsAdType.INTERSTITIAL;
  }

  @Override
  public boolean isReady() {
    // Readiness is IronSource's global interstitial state and does not depend on mAffInfo or its
    // key.
    return IronSource.isInterstitialReady();
  }

  @Override
  public void recycleForPreload() {
  }

  @Override
  public void restoreForPreload() {
  }

  @Override
  public void destroy() {

  }

  @Override
  public void load(LoadCallback<String> callback) {
    // The field is assigned before the null check, so a null callback drops the stored one and
    // nothing is reported.
    mLoadCallback = callback;
    if (mLoadCallback == null) {
      LogHelper.e("mLoadcallback is null " + getClass().getSimpleName());
      return;
    }
    if (!IronsourceInitManager.getInstance().isMgrInited()) {
      LogHelper.i("not inited " + getClass().getSimpleName());
      // Without IronSource init, the text "not inited" is reported as loaded in place of a key,
      // and no request starts.
      mLoadCallback.onLoaded("not inited");
      return;
    }

    // A missing mAffInfo or an empty ad key returns without calling the callback.
    if (mAffInfo == null) {
      return;
    }

    if (TextUtils.isEmpty(mAffInfo.mAffKey)) {
      LogHelper.w("config of inter has error,no affkey");
      return;
    }

    loadAd();
  }

  private void loadAd() {
    BaseHelper.runOnMainThread(new RunWrapper("is-inter-loadad") {
      @Override
      public void run() {
        this.showLog();

        // loadStart runs before the listener is set and the request begins.
        loadStart();

        // The listener is set before loadInterstitial so that ready and failed events reach it;
        // the other events do nothing here.
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
          @Override
          public void onAdReady(AdInfo adInfo) {
            // A ready event without AdInfo is dropped, and the callback hears nothing.
            if (adInfo == null) {
              LogHelper.e("adInfo is null");
              return;
            }

            if (mLoadCallback != null) {
              mLoadCallback.onLoaded(mAffInfo.getPrimaryKey());
            }
          }

          @Override
          public void onAdLoadFailed(IronSourceError errorCode) {
            if (mLoadCallback != null) {
              // For error code 509 the message is "INTERSTITIAL failed with code: 509".
              mLoadCallback.onError(mAffInfo.getPrimaryKey(), getAdType().name() + " failed with code: " + errorCode.getErrorCode());
            }
          }

          @Override
          public void onAdOpened(AdInfo adInfo) {

          }

          @Override
          public void onAdShowSucceeded(AdInfo adInfo) {

          }

          @Override
          public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {

          }

          @Override
          public void onAdClicked(AdInfo adInfo) {

          }

          @Override
          public void onAdClosed(AdInfo adInfo) {

          }
        });

        IronSource.loadInterstitial();
      }
    });
  }

  @Override
  public void show() {
    // With no ready interstitial, show returns without telling the listener.
    if (!isReady()) {
      return;
    }


    IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
      @Override
      public void onAdReady(AdInfo adInfo) {

      }

      @Override
      public void onAdLoadFailed(IronSourceError ironSourceError) {

      }


      @Override
      public void onAdOpened(AdInfo adInfo) {
        // didShown runs first, then onImpression with data from this AdInfo, then onAdOpened, each
        // behind its own null check.
        didShown();

        if (mMsBaseAdListener != null) {
          mMsBaseAdListener.onImpression(generateShowInfo(adInfo));
        }

        if (mMsBaseAdListener != null) {
          mMsBaseAdListener.onAdOpened();
        }
      }

      @Override
      public void onAdShowSucceeded(AdInfo adInfo) {
      }

      @Override
      public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
        if (mMsBaseAdListener != null) {
          mMsBaseAdListener.onAdOpenFail(ironSourceError.getErrorMessage());
        }
      }

      @Override
      public void onAdClicked(AdInfo adInfo) {
        if (mMsBaseAdListener != null) {
          mMsBaseAdListener.onAdClicked();
        }
      }

      @Override
      public void onAdClosed(AdInfo adInfo) {
        Log.d("TAG", "The ad was dismissed.");
        // resetShown runs before the listener hears onAdClosed.
        resetShown();
        if (mMsBaseAdListener != null) {
          mMsBaseAdListener.onAdClosed();
        }
      }
    });


    // Called after the display listener is set, so the open and close events reach it.
    IronSource.showInterstitial();



  }
}
