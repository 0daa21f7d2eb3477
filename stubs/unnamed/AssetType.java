// Stand-in for the InMobi SDK's asset types.
package unnamed;

enum AssetType {
    ASSET_TYPE_CONTAINER, ASSET_TYPE_IMAGE, ASSET_TYPE_ICON, ASSET_TYPE_GIF, ASSET_TYPE_CTA
}
