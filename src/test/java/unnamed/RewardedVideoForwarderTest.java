/*
 * Checks that RewardedVideoForwarder turns each RewardedVideoAdListener event into the matching
 * MediationRewardedVideoAdListener call. Each call goes to the listener held by the forwarder's
 * adapter and passes that adapter first. Closing the ad clears that listener.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RewardedVideoForwarderTest {
    @Test
    public void eachEventIsPassedOnAndCloseClearsTheListener() {
        AbstractAdViewAdapter adapter = new AbstractAdViewAdapter();
        List<String> calls = new ArrayList<>();
        // The proxy acts as the listener. Every call must carry the adapter as its first argument,
        // and it is recorded as the method name followed by its other arguments: onAdFailedToLoad
        // with 3 becomes "onAdFailedToLoad[3]".
        AbstractAdViewAdapter.zza(adapter, (MediationRewardedVideoAdListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MediationRewardedVideoAdListener.class}, (proxy, method, args) -> {
                    assertSame(adapter, args[0]);
                    calls.add(method.getName() + Arrays.asList(args).subList(1, args.length));
                    return null;
                }));
        // toString gives the reward a readable form in the record, so the reward call shows as
        // "onRewarded[coins]".
        RewardItem item = new RewardItem() {
            @Override
            public String toString() {
                return "coins";
            }
        };
        RewardedVideoForwarder forwarder = new RewardedVideoForwarder(adapter);

        forwarder.onRewardedVideoAdLoaded();
        forwarder.onRewardedVideoAdOpened();
        forwarder.onRewardedVideoStarted();
        forwarder.onRewarded(item);
        forwarder.onRewardedVideoAdLeftApplication();
        forwarder.onRewardedVideoAdFailedToLoad(3);
        forwarder.onRewardedVideoAdClosed();

        assertEquals(Arrays.asList("onAdLoaded[]", "onAdOpened[]", "onVideoStarted[]", "onRewarded[coins]",
                "onAdLeftApplication[]", "onAdFailedToLoad[3]", "onAdClosed[]"), calls);
        assertNull(AbstractAdViewAdapter.zza(adapter));
    }
}
