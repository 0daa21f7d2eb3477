// Stand-in for Google Mobile Ads' AbstractAdViewAdapter: keeps the adapter's rewarded video listener, read and set by zza.
package com.google.ads.mediation;

import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

public class AbstractAdViewAdapter {
    private MediationRewardedVideoAdListener rewardedVideoListener;

    public static MediationRewardedVideoAdListener zza(AbstractAdViewAdapter adapter) {
        return adapter.rewardedVideoListener;
    }

    public static void zza(AbstractAdViewAdapter adapter, MediationRewardedVideoAdListener listener) {
        adapter.rewardedVideoListener = listener;
    }
}
