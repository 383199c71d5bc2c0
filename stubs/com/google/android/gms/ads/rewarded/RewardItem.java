// Stand-in for the Google Mobile Ads SDK (no ad service here): a reward, never granted.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
