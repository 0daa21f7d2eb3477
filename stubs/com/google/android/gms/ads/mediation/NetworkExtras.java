// Stand-in for Google Mobile Ads' NetworkExtras: marks an ad network's extra request parameters.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
