/*
 * Holds one lazily created ad loader for the "native" ad type. Load requests reach the base loader
 * only when the config for that type is enabled. Preloads run later on the main thread: they build
 * an ad unit from the request, attach a listener and start loading. createAd always returns null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class NativeAdManager extends AdLoader {

	private static volatile NativeAdManager instance;
	private static final Object instanceLock = new Object();
	private static final String TAG = NativeAdManager.class.getSimpleName();

	/**
	 * Get the singleton instance of this class.
	 *
	 * @return The singleton instance of this class.
	 */
	public static NativeAdManager getInstance() {
		// The volatile field is read once into a local so the path after creation takes no lock;
		// the second check inside the lock keeps two racing threads from each building an
		// instance.
		NativeAdManager instance = NativeAdManager.instance;
		if (null == instance) {
			synchronized (NativeAdManager.instanceLock) {
				instance = NativeAdManager.instance;
				if (null == instance) {
					instance = NativeAdManager.instance = new NativeAdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Create an instance of the NativeAdManager class.
	 */
	private NativeAdManager() {
		super("native");
	}

	@Override
	final AdResponse createAd(final AdRequest request) {
		return null;
	}

	@Override
	final void loadAd(final AdRequest request) {
		// When the config for adType is disabled, the request is dropped and this method does
		// nothing further.
		final Config configFromProvider = ConfigProvider.getConfig(adType);
		if (configFromProvider.enabled) {
			super.loadAd(request);
		}
	}

	@Override
	final void preloadAdUnit(final AdRequest request) {
		// Callers return at once; an exception inside run is caught there and never reaches them.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			private AdResponse.AdResponseListener listener;

			@Override
			public final void run() {
				try {
					final Context context = ContextProvider.getContext();
					if (null != context) {
						new StringBuilder("preLoadAdUnit. pid:").append(request.placementId).append(" tp:").append(request.tp);
						// Extras are built only when none exist and tp is set, so tp "x" gives
						// extras {"tp": "x"}; extras that already exist are left as they are.
						if (null == request.extras && null != request.tp) {
							final Map<String, String> params = new HashMap<>();
							params.put("tp", request.tp);
							request.extras = params;
						}
						listener = new AdLoader.AdLoaderListener(request);
						final AdUnit adUnit = AdUnit.Factory.create(context, request, null, 1);
						// A null ad unit means nothing is loaded and the listener is never
						// attached.
						if (null != adUnit) {
							adUnit.keywords = request.keywords;
							adUnit.extras = request.extras;
							adUnit.preload = true;
							adUnit.listener = listener;
							adUnit.load(true);
						}
					}
				} catch (Exception exception) {
					new StringBuilder("SDK encountered an unexpected error preloading ad units; ")
							.append(exception.getMessage());
					// The failure is posted as an event rather than rethrown, so it does not
					// escape the main-thread runnable.
					EventBus.getInstance().post(new ErrorEvent(exception));
				}
			}
		});

	}
}
