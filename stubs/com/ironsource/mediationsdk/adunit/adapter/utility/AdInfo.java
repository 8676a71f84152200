/*
 * Stand-in for the IronSource SDK's AdInfo (see IronSource): the stand-in knows the ad unit and
 * gives each ad a new auction id; it has no network, country, instance, segment or revenue.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.UUID;

public class AdInfo {
  private final String mAdUnit;
  private final String mAuctionId = UUID.randomUUID().toString();

  public AdInfo(String adUnit) {
    mAdUnit = adUnit;
  }

  public String getAdUnit() {
    return mAdUnit;
  }

  public String getAuctionId() {
    return mAuctionId;
  }

  public String getAdNetwork() {
    return null;
  }

  public String getCountry() {
    return null;
  }

  public String getInstanceId() {
    return null;
  }

  public String getInstanceName() {
    return null;
  }

  public String getSegmentName() {
    return null;
  }

  public Double getRevenue() {
    return null;
  }

  public String getPrecision() {
    return null;
  }

  public String getEncryptedCPM() {
    return null;
  }
}
