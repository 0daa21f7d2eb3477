/*
 * Callback for a failed banner, receiving the adapter and error code.
 */
package unnamed;

import com.google.ads.mediation.MediationBannerAdapter;

@Deprecated
public interface BannerAdErrorListener {
    void onFailedToReceiveAd(MediationBannerAdapter<?, ?> adapter, AdConstants.ErrorCode errorCode);
}
