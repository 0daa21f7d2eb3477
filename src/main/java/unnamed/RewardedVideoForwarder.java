/*
 * Relays each rewarded-video event to the object that AbstractAdViewAdapter.zza returns for the
 * held adapter, passing that adapter along as the event's source. Every event looks that object up
 * again at the time of the call, and the forwarder keeps no state beyond the adapter.
 */
package unnamed;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class RewardedVideoForwarder implements RewardedVideoAdListener {
    private AbstractAdViewAdapter adapter;

    public RewardedVideoForwarder(AbstractAdViewAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onRewarded(RewardItem item) {
        // The reward item is passed on unchanged.
        AbstractAdViewAdapter.zza(this.adapter).onRewarded(this.adapter, item);
    }

    public final void onRewardedVideoAdClosed() {
        // The close is forwarded first, before the two-argument zza call with null on the next
        // line.
        AbstractAdViewAdapter.zza(this.adapter).onAdClosed(this.adapter);
        AbstractAdViewAdapter.zza(this.adapter, null);
    }

    public final void onRewardedVideoAdFailedToLoad(int errorCode) {
        // The error code is passed through as received, with no mapping.
        AbstractAdViewAdapter.zza(this.adapter).onAdFailedToLoad(this.adapter, errorCode);
    }

    public final void onRewardedVideoAdLeftApplication() {
        AbstractAdViewAdapter.zza(this.adapter).onAdLeftApplication(this.adapter);
    }

    public final void onRewardedVideoAdLoaded() {
        AbstractAdViewAdapter.zza(this.adapter).onAdLoaded(this.adapter);
    }

    public final void onRewardedVideoAdOpened() {
        AbstractAdViewAdapter.zza(this.adapter).onAdOpened(this.adapter);
    }

    public final void onRewardedVideoStarted() {
        AbstractAdViewAdapter.zza(this.adapter).onVideoStarted(this.adapter);
    }
}
