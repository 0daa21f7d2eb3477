/*
 * Marker type that adds no members to the mediation NetworkExtras.
 */
package unnamed;

import com.google.android.gms.ads.mediation.NetworkExtras;

@Deprecated
public interface AdNetworkExtras extends NetworkExtras {
}
