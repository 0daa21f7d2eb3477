// Stand-in for Google Mobile Ads' MediationRewardedVideoAdListener: a mediation adapter's rewarded video events.
package com.google.android.gms.ads.reward.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.reward.RewardItem;

/**
 * The library's methods take a MediationRewardedVideoAdAdapter; here the adapter is typed
 * AbstractAdViewAdapter.
 */
public interface MediationRewardedVideoAdListener {
    void onRewarded(AbstractAdViewAdapter adapter, RewardItem item);

    void onAdClosed(AbstractAdViewAdapter adapter);

    void onAdFailedToLoad(AbstractAdViewAdapter adapter, int errorCode);

    void onAdLeftApplication(AbstractAdViewAdapter adapter);

    void onAdLoaded(AbstractAdViewAdapter adapter);

    void onAdOpened(AbstractAdViewAdapter adapter);

    void onVideoStarted(AbstractAdViewAdapter adapter);
}
