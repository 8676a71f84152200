/*
 * Callbacks sent while an ad is shown; in AdAdapterTest a rewarded video reports opened,
 * impression, rewarded, then closed.
 */
package com.ms.sdk.adapter;

/** The mediation host's listener for one ad: set on the adapter as mMsBaseAdListener. */
public interface MsBaseAdListener {
  void onAdOpened();

  void onImpression(String showInfo);

  void onAdOpenFail(String message);

  void onAdClicked();

  void onAdRewarded();

  void onAdClosed();
}
