// Stand-in for Google Mobile Ads' legacy MediationInterstitialAdapter: an interstitial mediation adapter, used as a type only.
package com.google.ads.mediation;

public interface MediationInterstitialAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
