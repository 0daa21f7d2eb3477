// Stand-in for the InMobi SDK's CardItem (a card's item): used as a type only.
package unnamed;

class CardItem {
}
