/*
 * Callback for a failed interstitial, receiving the adapter and error code.
 */
package unnamed;

import com.google.ads.mediation.MediationInterstitialAdapter;

@Deprecated
public interface InterstitialAdErrorListener {
    void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> adapter, AdConstants.ErrorCode errorCode);
}
