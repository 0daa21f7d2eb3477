/*
 * Builds a call-to-action asset: a card of type ASSET_TYPE_CTA that carries a list of actions. It
 * also defines the nested options type, which fixes a card's corner geometry and colors and keeps
 * at most one item.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class CallToActionAsset extends CardBase
{
    public CallToActionAsset(String id, String name, Placement placement, String columnGroupName, int index,
                             JSONObject jsonObject)
    {
        // Delegates to the full constructor with a new, empty action list.
        this(id, name, placement, columnGroupName, new LinkedList<AssetAction>(), index, jsonObject);
    }

    public CallToActionAsset(String id, String name, Placement placement, String columnGroupName,
                             List<AssetAction> assetActions, int index, JSONObject jsonObject)
    {
        super(id, name, AssetType.ASSET_TYPE_CTA, placement, columnGroupName);
        setActions(assetActions);

        // Index and JSON are stored only when a JSON object is given; with null, both keep
        // whatever the superclass set.
        if (jsonObject != null)
        {
            this.index = index;
            this.jsonObject = jsonObject;
        }
    }

    static final class CallToActionOptions extends CardOptions
    {
        public CallToActionOptions(int topLeftX, int topLeftY, int topRightX, int topRightY, int bottomLeftX, int bottomLeftY, int bottomRightX, int bottomRightY, String effect, String connector, String borderColor, String fillColor,
                                   int limit, String backgroundColor, CardItem items[], Link link)
        {
            super(topLeftX, topLeftY, topRightX, topRightY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, effect, connector, borderColor, fillColor, link);
            this.limit = limit;
            maxCount = Integer.MAX_VALUE;
            // An empty background color falls back to the default string; a null one throws
            // NullPointerException from length().
            this.backgroundColor = backgroundColor.length() != 0 ? backgroundColor : "#ff000000";
            // Items are cut to at most one. Three items give newLength 1, so only the first is
            // copied; an empty array gives a zero-length copy.
            int newLength = Math.min(items.length, 1);
            this.items = new CardItem[newLength];
            System.arraycopy(items, 0, this.items, 0, newLength);
        }
    }
}
