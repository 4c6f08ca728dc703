/*
 * Wraps the Google Mobile Ads calls the game uses: a rewarded video, an interstitial and a banner,
 * each kept in a static field so all callers share one instance of each. The rewarded video and
 * the interstitial are shown from their own load callbacks as soon as loading finishes. Their ad
 * events are forwarded to the caller's IRewardPG or IIntersitialPG listener. The isAd flag gates
 * the interstitial and banner paths, but the rewarded path never reads it. Ad unit ids come from
 * string resources.
 */
package com.lanrira.popthecondom;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobPG {
    /**
     * Shared by every call; each showRewardedVideoAd call fetches the instance again and sets a
     * new listener, so only the latest caller's IRewardPG receives events.
     */
    private static RewardedVideoAd mRewardedVideoAd;
    private static AdView adView;
    /**
     * Replaced by a new InterstitialAd on every interstial call; loadInterstitial and
     * showInterstitial act on whatever this field holds at that moment.
     */
    public static InterstitialAd interstitialAd;
    private static boolean isAd = true;

    /**
     * Loads a rewarded video and shows it from onRewardedVideoAdLoaded, so no separate show call
     * is needed. Started, closed, rewarded, left-application and failed events map one to one onto
     * ireward; opened and completed are dropped.
     */
    public static void showRewardedVideoAd(final Context context, final IRewardPG ireward) {

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                mRewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
                ireward.start();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                ireward.close();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                ireward.reward();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                ireward.left();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                ireward.fail();
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        // The listener is set before loading so that the loaded or failed result reaches it.
        mRewardedVideoAd.loadAd(context.getResources().getString(R.string.rewardedvideo),
                new AdRequest.Builder().build());
    }

    /**
     * Builds a fresh interstitial for the ad unit named by string resource id, loads it and shows
     * it as soon as it loads. intersitialListener may be null, and each callback checks it before
     * forwarding. Any exception during setup is printed, and the call returns with no ad.
     */
    public static void interstial(final Context context, final View view, int id, final IIntersitialPG intersitialListener) {
        if (isAd) {
            try {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(context.getResources().getString(id));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (intersitialListener != null)
                            intersitialListener.loaded();
                        // Showing from the load callback means a failed load never reaches show.
                        showInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (intersitialListener != null)
                            intersitialListener.failed();
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        if (intersitialListener != null)
                            intersitialListener.opened();
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        if (intersitialListener != null) {
                            intersitialListener.closed();
                        }
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        if (intersitialListener != null)
                            intersitialListener.left();
                        super.onAdLeftApplication();
                    }
                });
                loadInterstitial();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Relies on interstial having assigned interstitialAd first; it is private and called only
     * from there.
     */
    private static void loadInterstitial() {
        if (isAd)
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * isLoaded keeps an ad that is not ready from being shown; exceptions are printed rather than
     * thrown.
     */
    private static void showInterstitial() {
        try {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a banner into adView. With isTop false the view is looked up as R.id.ad_view inside
     * the given view; with isTop true the adView kept from an earlier call is reused. The listener
     * set afterwards only passes each event on to the default AdListener.
     */
    public static void banner(View view, boolean isTop) {
        if (isAd) {
            try {
                if (!isTop)
                    adView = view.findViewById(R.id.ad_view);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
