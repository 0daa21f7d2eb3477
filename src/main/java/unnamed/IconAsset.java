/*
 * Builds an ASSET_TYPE_ICON asset that records the given file path.
 */
package unnamed;

public final class IconAsset extends Asset
{

    public IconAsset(String id, String role, Placement placement, String path)
    {
        super(id, role, AssetType.ASSET_TYPE_ICON, placement);
        this.path = path;
    }
}
