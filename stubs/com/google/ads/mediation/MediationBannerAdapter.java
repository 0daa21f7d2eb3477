// Stand-in for Google Mobile Ads' legacy MediationBannerAdapter: a banner mediation adapter, used as a type only.
package com.google.ads.mediation;

public interface MediationBannerAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
