package unnamed;

import android.content.Context;

import com.inmobi.ads.NativeContainerLayout;

import java.lang.ref.WeakReference;

/**
 * Extends base layout to hold a weak reference to its ad container
 */
final class WeakContainerLayout extends NativeContainerLayout {
    /**
     * Weak, so this layout does not keep its ad container alive.
     */
    WeakReference<AdContainer> adRef;

    WeakContainerLayout(Context context) {
        super(context);
    }
}
