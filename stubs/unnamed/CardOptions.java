// Stand-in for the InMobi SDK's card options: a placement with a limit, a maximum count, a background and items.
package unnamed;

class CardOptions extends Placement {
    int limit;
    int maxCount;
    String backgroundColor;
    CardItem[] items;

    CardOptions(int topLeftX, int topLeftY, int topRightX, int topRightY, int bottomLeftX, int bottomLeftY, int bottomRightX, int bottomRightY, String effect, String connector, String borderColor, String fillColor, Link link) {
        super(topLeftX, topLeftY, topRightX, topRightY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, effect, connector, borderColor, fillColor, link);
    }
}
