/*
 * Checks that NativeAdManager loads nothing while the "native" config is disabled. Once it is
 * enabled, a load is posted to the main looper and stores a preloaded, loaded AdUnit keyed by the
 * request id as a string, carrying the request's keywords and its tp value in the unit's extras.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {
    @Test
    public void disabledConfigSkipsLoadingAndEnabledOnePreloadsOnTheMainThreadWithTp() {
        // The context is set before getInstance so the singleton has a context to work with.
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
        NativeAdManager manager = NativeAdManager.getInstance();
        AdRequest request = new AdRequest(1234L);
        request.tp = "c_puzzle";
        request.keywords = "puzzle";

        ConfigProvider.getConfig("native").enabled = false;
        manager.loadAd(request);
        shadowOf(getMainLooper()).idle();
        // With the config disabled, nothing is stored even after the looper runs.
        assertTrue(manager.responses.isEmpty());

        ConfigProvider.getConfig("native").enabled = true;
        manager.loadAd(request);
        // Enabling only posts the load; nothing is stored until the main looper runs.
        assertTrue(manager.responses.isEmpty());
        shadowOf(getMainLooper()).idle();
        // The response is keyed by the id 1234L as the string "1234".
        AdUnit unit = manager.responses.get("1234").adUnit;
        assertEquals("c_puzzle", unit.extras.get("tp"));
        assertEquals("puzzle", unit.keywords);
        assertTrue(unit.preload && unit.loaded);
    }
}
