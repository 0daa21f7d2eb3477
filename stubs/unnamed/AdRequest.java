// Stand-in for the InMobi SDK's ad request: placement, tp, extras and keywords.
package unnamed;

import java.util.Map;

final class AdRequest {
    final long placementId;
    String tp;
    Map<String, String> extras;
    String keywords;

    AdRequest(long placementId) {
        this.placementId = placementId;
    }
}
