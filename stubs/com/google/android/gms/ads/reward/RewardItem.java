// Stand-in for the ads SDK's RewardItem: not the real ad service. The app reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
