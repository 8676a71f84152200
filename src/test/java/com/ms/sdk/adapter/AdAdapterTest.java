/*
 * Robolectric tests of the IronSource adapters as the mediation host drives them. Each test builds
 * adapters with an affKey and a Host that records every callback as text, then compares the
 * recorded list. Loads and shows are expected to answer during the call, and IronSource.setNoFill
 * switches fill off for every later load until it is reset.
 */
package com.ms.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cold.dead.survival.idle.gp.MainActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.adapter.interstitial.IronsourceInterstitialAdapter;
import com.ms.sdk.adapter.networkInit.IronsourceInitManager;
import com.ms.sdk.adapter.rewardvideo.IronsourceRewardVideoAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdAdapterTest {

  /** Records what the mediation host hears. */
  static class Host implements LoadCallback<String>, MsBaseAdListener {
    /**
     * One entry per callback, in arrival order, formatted so tests can compare whole lists.
     */
    final List<String> events = new ArrayList<>();

    @Override public void onLoaded(String key) { events.add("loaded " + key); }
    @Override public void onError(String key, String message) { events.add("error " + key + ": " + message); }
    @Override public void onAdOpened() { events.add("opened"); }
    @Override public void onImpression(String showInfo) { events.add("impression " + showInfo); }
    @Override public void onAdOpenFail(String message) { events.add("openFail " + message); }
    @Override public void onAdClicked() { events.add("clicked"); }
    @Override public void onAdRewarded() { events.add("rewarded"); }
    @Override public void onAdClosed() { events.add("closed"); }
  }

  private final Host host = new Host();
  private Activity activity;

  /**
   * A null affKey leaves mAffInfo null, which exercises the adapters' no-config paths.
   */
  private static <T extends MsBaseAdapter> T adapter(T adapter, String affKey, Host host) {
    if (affKey != null) {
      adapter.mAffInfo = new MsAffInfo();
      adapter.mAffInfo.mAffKey = affKey;
    }
    adapter.mMsBaseAdListener = host;
    return adapter;
  }

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(MainActivity.class).create().get();
    // Every test starts initialized, since the init manager is a shared singleton.
    IronsourceInitManager.getInstance().init(activity, "app-key");
  }

  @After
  public void tearDown() {
    // The SDK's ads are global: show what a test left loaded.
    IronSource.setNoFill(false);
    // Each show uses a fresh Host, so the leftover callbacks go nowhere that is checked.
    adapter(new IronsourceInterstitialAdapter(), "left", new Host()).show();
    adapter(new IronsourceRewardVideoAdapter(), "left", new Host()).show();
  }

  @Test
  public void initNeedsAnAppKey() {
    // An empty key switches the shared manager to uninitialized even though setUp initialized it.
    IronsourceInitManager.getInstance().init(activity, "");
    assertFalse(IronsourceInitManager.getInstance().isMgrInited());
    adapter(new IronsourceInterstitialAdapter(), "abc", host).load(host);
    adapter(new IronsourceRewardVideoAdapter(), "rv", host).load(host);
    // Both adapters still call onLoaded, with the key text "not inited" in place of a primary key.
    assertEquals(List.of("loaded not inited", "loaded not inited"), host.events);

    IronsourceInitManager.getInstance().init(activity, "app-key");
    assertTrue(IronsourceInitManager.getInstance().isMgrInited());
  }

  @Test
  public void interstitialLoadsForItsAffKey() {
    adapter(new IronsourceInterstitialAdapter(), "abc", host).load(host);
    // onLoaded carries the primary key, not the bare affKey.
    assertEquals(List.of("loaded ironsource_abc"), host.events);
  }

  @Test
  public void interstitialLoadFailsOnNoFillAndIsSilentWithoutAffKey() {
    IronSource.setNoFill(true);
    adapter(new IronsourceInterstitialAdapter(), "abc", host).load(host);
    adapter(new IronsourceInterstitialAdapter(), null, host).load(host);
    adapter(new IronsourceInterstitialAdapter(), "", host).load(host);
    // Only the "abc" adapter reports: null and empty affKeys return silently, and no fill fails
    // with code 509.
    assertEquals(List.of("error ironsource_abc: INTERSTITIAL failed with code: 509"), host.events);
  }

  @Test
  public void interstitialShowReportsImpressionOpenAndClose() {
    IronsourceInterstitialAdapter inter = adapter(new IronsourceInterstitialAdapter(), "abc", host);
    inter.load(host);
    // Cleared so that only the show callbacks are checked.
    host.events.clear();

    inter.show();
    assertEquals(3, host.events.size());
    // The impression info is JSON that starts with the ad unit and auction id and has no Country
    // field.
    assertTrue(host.events.get(0).startsWith("impression {\"AdUnit\":\"interstitial\",\"AuctionId\":"));
    assertFalse(host.events.get(0).contains("Country"));
    assertEquals(List.of("opened", "closed"), host.events.subList(1, 3));
    // After closing, the ad is no longer ready and mIsShown is reset.
    assertFalse(inter.isReady());
    assertFalse(inter.mIsShown);

    // A second show without a new load produces no callbacks.
    inter.show();
    assertEquals(3, host.events.size());
  }

  @Test
  public void rewardedLoadGoesThroughTheManagerAndEndsLoading() {
    IronsourceRewardVideoAdapter video = adapter(new IronsourceRewardVideoAdapter(), "rv", host);
    video.load(host);
    assertEquals(List.of("loaded ironsource_rv"), host.events);
    // The manager ends loading before load returns, and the adapter is then ready.
    assertFalse(video.mIsLoading);
    assertTrue(video.isReady());
  }

  @Test
  public void rewardedLoadAnswersAtOnceWhenAvailableAndFailsOnNoFill() {
    IronsourceRewardVideoAdapter video = adapter(new IronsourceRewardVideoAdapter(), "rv", host);
    video.load(host);
    IronSource.setNoFill(true);
    // With a video already available, a second load answers loaded at once even under no fill.
    video.load(host);
    assertEquals(List.of("loaded ironsource_rv", "loaded ironsource_rv"), host.events);
    // Showing consumes the available video, so the next load has to fetch and fails.
    video.show();
    host.events.clear();

    video.load(host);
    assertEquals(List.of("error ironsource_rv: No ads to show"), host.events);
  }

  @Test
  public void rewardedShowReportsOpenImpressionRewardAndClose() {
    IronsourceRewardVideoAdapter video = adapter(new IronsourceRewardVideoAdapter(), "rv", host);
    video.load(host);
    host.events.clear();

    video.show();
    assertEquals(4, host.events.size());
    // The rewarded order differs from the interstitial one: opened comes before the impression,
    // followed by the reward and then the close.
    assertEquals("opened", host.events.get(0));
    assertTrue(host.events.get(1).startsWith("impression {\"AdUnit\":\"rewarded_video\",\"AuctionId\":"));
    assertEquals(List.of("rewarded", "closed"), host.events.subList(2, 4));

    // The first show consumed the video, so this second show is silent.
    video.show();
    assertEquals(4, host.events.size());
  }
}
