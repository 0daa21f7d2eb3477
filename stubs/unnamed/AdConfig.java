// Stand-in for the InMobi SDK's ad config: the cards are the container assets held by its scrollable container.
package unnamed;

final class AdConfig {
    private final ContainerAsset cards;

    AdConfig(ContainerAsset cards) {
        this.cards = cards;
    }

    int getCardCount() {
        return cards.childCount;
    }

    ContainerAsset getAsset(int position) {
        Asset asset = cards.getChild(position);
        return asset instanceof ContainerAsset ? (ContainerAsset) asset : null;
    }
}
