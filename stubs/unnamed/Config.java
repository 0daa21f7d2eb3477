// Stand-in for the InMobi SDK's per-ad-type config: whether that ad type is enabled.
package unnamed;

final class Config {
    boolean enabled = true;
}
