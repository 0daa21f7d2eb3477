// Stand-in for the InMobi SDK's AdLoader: loads an ad for a request and keeps each response by placement.
package unnamed;

import java.util.HashMap;
import java.util.Map;

abstract class AdLoader {
    final String adType;
    final Map<String, AdResponse> responses = new HashMap<>();

    AdLoader(String adType) {
        this.adType = adType;
    }

    abstract AdResponse createAd(AdRequest request);

    abstract void preloadAdUnit(AdRequest request);

    // An ad the loader can make at once is answered; otherwise its ad unit is loaded.
    void loadAd(AdRequest request) {
        AdResponse response = createAd(request);
        if (response == null) {
            preloadAdUnit(request);
        } else {
            new AdLoaderListener(request).onAdResponse(response);
        }
    }

    final class AdLoaderListener implements AdResponse.AdResponseListener {
        private final AdRequest request;

        AdLoaderListener(AdRequest request) {
            this.request = request;
        }

        @Override
        public void onAdResponse(AdResponse response) {
            synchronized (responses) {
                responses.put(String.valueOf(request.placementId), response);
            }
        }
    }
}
