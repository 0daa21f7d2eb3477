/*
 * Builds an ASSET_TYPE_IMAGE asset that holds a path and its actions; the shorter constructor
 * supplies an empty action list.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class ImageAsset extends Asset
{

    ImageAsset(String id, String name, Placement placement, String path, int index, JSONObject jsonObject)
    {
        this(id, name, placement, path, new LinkedList<AssetAction>(), index, jsonObject);
    }

    ImageAsset(String id, String name, Placement placement, String path, List<AssetAction> assetActions, int index, JSONObject jsonObject)
    {
        super(id, name, AssetType.ASSET_TYPE_IMAGE, placement, assetActions);
        this.path = path;

        // Index and JSON are kept only when a JSON object is given.
        if (jsonObject != null)
        {
            this.index = index;
            this.jsonObject = jsonObject;
        }
    }

}
