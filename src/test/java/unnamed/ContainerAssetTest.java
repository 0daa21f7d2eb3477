/*
 * Checks that a ContainerAsset iterates and indexes its children only up to childCount, even when
 * the array is longer, and that its role checks ignore case.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ContainerAssetTest {
    @Test
    public void childrenAreReadUpToTheCountAndRolesIgnoreCase() {
        Asset icon = new IconAsset("1", "icon", new Placement(), "/icon.png");
        Asset cta = new CallToActionAsset("2", "cta", new Placement(), "buttons", 1, null);
        ContainerAsset root = CardPagerAdapterTest.container("ROOT", icon, cta, null);
        // The array holds three entries but the count is 2, so the trailing null is never seen.
        root.childCount = 2;

        List<Asset> seen = new ArrayList<>();
        for (Asset child : root) {
            seen.add(child);
        }
        assertEquals(Arrays.asList(icon, cta), seen);
        assertSame(cta, root.getChild(1));
        // Indexes outside 0 to childCount - 1 give null instead of throwing.
        assertNull(root.getChild(2));
        assertNull(root.getChild(-1));
        assertTrue(root.isRoot());
        assertFalse(root.isCardScrollable());
        // The mixed-case role still counts as card-scrollable.
        assertTrue(CardPagerAdapterTest.container("Card_Scrollable").isCardScrollable());
    }
}
