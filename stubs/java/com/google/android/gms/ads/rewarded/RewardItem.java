package com.google.android.gms.ads.rewarded;

/** Stand-in for AdMob's reward, handed to the reward listener. */
public class RewardItem {
    RewardItem() {
    }
}
