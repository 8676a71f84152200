/*
 * Per-network bookkeeping for load managers. Subclasses implement load and show, and they use
 * these maps to find a unit's load callback, show listener or adapter later on.
 */
package com.ms.sdk.adapter.adloadManager;

import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;

import java.util.HashMap;
import java.util.Map;

/** Loads and shows one network's ads for every affKey, keeping each affKey's callback and listener. */
public abstract class BaseAdLoadManager<T extends MsBaseAdapter> {

  /**
   * Keyed by affKey, like mListeners; put replaces any earlier entry, so only the newest callback
   * for a unit is kept.
   */
  private final Map<String, LoadCallback<String>> mLoadCallbacks = new HashMap<>();
  private final Map<String, MsBaseAdListener> mListeners = new HashMap<>();
  /**
   * Keyed by primary key, such as ironsource_abc, not by the bare affKey that the other two maps
   * use.
   */
  private final Map<String, T> mVideoAdapters = new HashMap<>();

  public abstract String getPlatformName();

  public abstract boolean isInited();

  public abstract boolean isValidate(String affKey);

  public abstract void load(String affKey, LoadCallback<String> callback);

  public abstract void show(String affKey, MsBaseAdListener listener);

  protected void addLoadCallBack(String affKey, LoadCallback<String> callback) {
    mLoadCallbacks.put(affKey, callback);
  }

  protected LoadCallback<String> getLoadCallBack(String affKey) {
    return mLoadCallbacks.get(affKey);
  }

  protected void addListener(String affKey, MsBaseAdListener listener) {
    mListeners.put(affKey, listener);
  }

  /**
   * Returns null when no listener was added for that affKey.
   */
  protected MsBaseAdListener getlistener(String affKey) {
    return mListeners.get(affKey);
  }

  public void addVideoAdapter(String primaryKey, T adapter) {
    mVideoAdapters.put(primaryKey, adapter);
  }

  protected T getVideoAdapter(String primaryKey) {
    return mVideoAdapters.get(primaryKey);
  }
}
