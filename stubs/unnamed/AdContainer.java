// Stand-in for the InMobi SDK's AdContainer (an ad's container): used as a type only.
package unnamed;

class AdContainer {
}
