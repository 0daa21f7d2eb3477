// Stand-in for the InMobi SDK's card asset: an asset in a column group, with settable actions.
package unnamed;

import java.util.List;

class CardBase extends Asset {
    final String columnGroupName;

    CardBase(String id, String role, AssetType type, Placement placement, String columnGroupName) {
        super(id, role, type, placement);
        this.columnGroupName = columnGroupName;
    }

    final void setActions(List<AssetAction> actions) {
        this.actions = actions;
    }
}
