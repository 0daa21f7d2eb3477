// Stand-in for the InMobi SDK's Link (a placement's link): used as a type only.
package unnamed;

class Link {
}
