// Stand-in for the InMobi SDK's ad response: the ad unit that was loaded.
package unnamed;

final class AdResponse {
    final AdUnit adUnit;

    AdResponse(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    interface AdResponseListener {
        void onAdResponse(AdResponse response);
    }
}
