// Stand-in for the InMobi SDK's ad request: placement, tp, extras and keywords.
package unnamed;

import java.util.Map;

final class AdRequest2 {
    final long placementId;
    String tp;
    Map<String, String> extras;
    String keywords;

    AdRequest2(long placementId) {
        this.placementId = placementId;
    }
}
