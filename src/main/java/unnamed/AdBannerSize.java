/*
 * Wraps a Google AdSize and hands width, height, equality, hashing and text form to it, so two
 * instances are equal exactly when their wrapped sizes are equal. The static block builds six
 * preset sizes through the private constructor, which turns a width and height into a new AdSize.
 */
package unnamed;

import com.google.android.gms.ads.AdSize;

@Deprecated
public final class AdBannerSize {
    public static final AdBannerSize FLUID;
    public static final AdBannerSize BANNER;
    public static final AdBannerSize MEDIUM_RECTANGLE;
    public static final AdBannerSize FULL_BANNER;
    public static final AdBannerSize LEADERBOARD;
    public static final AdBannerSize WIDE_SKYSCRAPER;
    private final AdSize adSize;

    // the format name is not used
    private AdBannerSize(int width, int height, String formatName) {
        this(new AdSize(width, height));
    }

    /**
     * adSize must not be null, since every other method calls it without a check.
     */
    public AdBannerSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public final int getWidth() {
        return this.adSize.getWidth();
    }

    public final int getHeight() {
        return this.adSize.getHeight();
    }

    public final boolean equals(Object other) {
        boolean isEqual;
        if(!(other instanceof AdBannerSize)) {
            isEqual = false;
        } else {
            AdBannerSize otherSize = (AdBannerSize)other;
            isEqual = this.adSize.equals(otherSize.adSize);
        }

        return isEqual;
    }

    public final int hashCode() {
        return this.adSize.hashCode();
    }

    public final String toString() {
        return this.adSize.toString();
    }

    static {
        // FLUID takes the library's full-width and auto-height markers instead of pixel counts.
        FLUID = new AdBannerSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT, "mb");
        BANNER = new AdBannerSize(320, 50, "mb");
        MEDIUM_RECTANGLE = new AdBannerSize(300, 250, "as");
        FULL_BANNER = new AdBannerSize(468, 60, "as");
        LEADERBOARD = new AdBannerSize(728, 90, "as");
        WIDE_SKYSCRAPER = new AdBannerSize(160, 600, "as");
    }
}
