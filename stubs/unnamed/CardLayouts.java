// Stand-in for the InMobi SDK's card layout helper: a card's size from its placement corners, else the parent's size.
package unnamed;

import android.view.ViewGroup;

final class CardLayouts {
    static ViewGroup.LayoutParams getLayoutParams(ContainerAsset asset, ViewGroup parent) {
        Placement placement = asset.placement;
        int width = placement == null ? 0 : placement.topRight.x - placement.topLeft.x;
        int height = placement == null ? 0 : placement.bottomLeft.y - placement.topLeft.y;
        return new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
