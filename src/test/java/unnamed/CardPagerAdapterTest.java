/*
 * Builds an ad layout of one scrollable container holding four card containers and checks which
 * renderer RendererFactory returns for types 0 to 2. It then runs the resulting CardPagerAdapter
 * inside a ViewPager: the current page is bound at once, the next one after a delay, a page
 * leaving the window is detached, emptied and pushed onto the host's recycler, and cancelAll stops
 * binds still pending. The container helper is shared with ContainerAssetTest.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CardPagerAdapterTest {
    /**
     * Uses role as both id and role, and sets children and childCount to the same length.
     */
    static ContainerAsset container(String role, Asset... children) {
        ContainerAsset container = new ContainerAsset(role, role, new Placement(), 0, null, children.length);
        container.children = children;
        container.childCount = children.length;
        return container;
    }

    /**
     * The number of asset views bound into the page tagged with the given position.
     */
    private static int bound(ViewPager pager, int position) {
        return ((ViewGroup) pager.findViewWithTag(position)).getChildCount();
    }

    @Test
    public void pagesAreCreatedBoundAfterTheirDelayRecycledAndCancelled() {
        Asset icon = new IconAsset("icon", "icon", new Placement(), "/icon.png");
        AdConfig config = new AdConfig(container("card_scrollable", container("card", icon),
                container("card", icon, icon), container("card", icon), container("card", icon)));
        CardHost host = new CardHost();
        assertTrue(RendererFactory.createRenderer(1, config, host) instanceof RecyclerRenderer);
        assertNull(RendererFactory.createRenderer(2, config, host));
        // For this config, type 1 gives a RecyclerRenderer, type 2 gives null, and type 0 gives
        // the pager adapter.
        CardPagerAdapter adapter = (CardPagerAdapter) RendererFactory.createRenderer(0, config, host);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        shadowOf(getMainLooper()).idle();

        // The ViewPager creates the current page and one page on each side; at position 0 that is
        // pages 0 and 1.
        assertEquals(2, pager.getChildCount());
        // Page 0 is bound at once with its single icon, while page 1 is still empty.
        assertEquals(1, bound(pager, 0));
        assertEquals(0, bound(pager, 1));
        // After 50 ms, page 1 is bound with its two icons.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(2, bound(pager, 1));

        ViewGroup first = pager.findViewWithTag(0);
        // Jumping to page 2 leaves page 0 outside the window: it is detached, put at the head of
        // the host's view recycler, and cleared.
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        assertNull(first.getParent());
        assertSame(first, host.viewRecycler.views.peek());
        assertEquals(0, first.getChildCount());

        adapter.cancelAll();
        // After cancelAll, even a full second passes without pages 2 and 3 being bound.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, bound(pager, 2));
        assertEquals(0, bound(pager, 3));
    }
}
