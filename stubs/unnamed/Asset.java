// Stand-in for the InMobi SDK's native asset: id, name (its role: root, card_scrollable...), type, placement, actions.
package unnamed;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

class Asset {
    final String id;
    String role;
    final AssetType type;
    final Placement placement;
    List<AssetAction> actions;
    int index;
    JSONObject jsonObject;
    String path;

    Asset(String id, String role, AssetType type, Placement placement, List<AssetAction> actions) {
        this.id = id;
        this.role = role;
        this.type = type;
        this.placement = placement;
        this.actions = actions;
    }

    Asset(String id, String role, AssetType type, Placement placement) {
        this(id, role, type, placement, new LinkedList<AssetAction>());
    }
}
