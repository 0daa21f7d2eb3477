// Stand-in for the InMobi SDK's AssetAction (an asset's action): used as a type only.
package unnamed;

class AssetAction {
}
