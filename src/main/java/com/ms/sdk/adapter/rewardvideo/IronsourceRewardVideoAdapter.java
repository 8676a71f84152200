/*
 * Per-unit adapter that keeps no ad state of its own and hands load, readiness and show to the
 * shared manager by affKey.
 */
package com.ms.sdk.adapter.rewardvideo;

import android.text.TextUtils;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.manager.IronsourceRWDAdLoadManager;
import com.openup.common.tool.LogHelper;

/**
 * Rewarded-video adapter. IronSource has one global rewarded video, so loads and shows go through
 * IronsourceRWDAdLoadManager, which finds this adapter by its primary key when the video is ready.
 */
public class IronsourceRewardVideoAdapter extends MsBaseAdapter {

  @Override
  public MsAdType getAdType() {
    return MsAdType.REWARD_VIDEO;
  }

  @Override
  public boolean isReady() {
    return mAffInfo != null && IronsourceRWDAdLoadManager.getInstance().isValidate(mAffInfo.mAffKey);
  }

  @Override
  public void load(LoadCallback<String> callback) {
    // Without a callback nothing loads and no one is told.
    if (callback == null) {
      LogHelper.e("mLoadcallback is null " + getClass().getSimpleName());
      return;
    }

    // A missing affKey also returns silently, so the callback is never called.
    if (mAffInfo == null || TextUtils.isEmpty(mAffInfo.mAffKey)) {
      LogHelper.w("config of reward video has error,no affkey");
      return;
    }

    // Registered before loading so the manager can find this adapter by primary key when it
    // answers, which AdAdapterTest shows can happen during this call.
    IronsourceRWDAdLoadManager.getInstance().addVideoAdapter(mAffInfo.getPrimaryKey(), this);
    loadStart();
    IronsourceRWDAdLoadManager.getInstance().load(mAffInfo.mAffKey, callback);
  }

  @Override
  public void show() {
    // With no mAffInfo nothing is shown and the listener hears nothing.
    if (mAffInfo == null) {
      return;
    }
    IronsourceRWDAdLoadManager.getInstance().show(mAffInfo.mAffKey, mMsBaseAdListener);
  }
}
