/*
 * Carries an ad unit's affKey and derives the primary key, prefixed with BuildConfig.affName, that
 * adapters are registered under.
 */
package com.ms.sdk.adapter.common;

import com.ms.sdk.adapter.ironsource.BuildConfig;

/** One ad unit's config, set on the adapter by the mediation host. */
public class MsAffInfo {
  public String mAffKey;

  /**
   * Example: "abc" gives "ironsource_abc".
   */
  public String getPrimaryKey() {
    return BuildConfig.affName + "_" + mAffKey;
  }
}
