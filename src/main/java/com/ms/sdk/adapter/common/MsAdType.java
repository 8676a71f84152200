/*
 * The ad kinds an adapter reports through getAdType.
 */
package com.ms.sdk.adapter.common;

public enum MsAdType {
  INTERSTITIAL,
  REWARD_VIDEO
}
