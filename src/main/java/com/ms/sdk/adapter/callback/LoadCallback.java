/*
 * Load result callback; in AdAdapterTest the key is the unit's primary key.
 */
package com.ms.sdk.adapter.callback;

public interface LoadCallback<T> {
  void onLoaded(T key);

  void onError(T key, String message);
}
