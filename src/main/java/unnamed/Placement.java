/*
 * Describes where and how an asset is drawn: four corner points plus border, fill, stroke, effect,
 * connector and an optional link. The package-private constructor sets every corner to (0,0) and
 * uses default styles. The public constructors take explicit corners and fall back to default
 * colors when given empty strings. The color getters return lowercase strings, so callers
 * comparing colors need not care about case.
 */
package unnamed;

import android.graphics.Point;

import java.util.Locale;

public class Placement
{
    protected String    borderColor;
    protected float     strokeWidth;
    protected String    fillColor;
    protected String    fillType;
    protected String    effect;
    protected String    connector;
    protected Link      link;

    public Point topRight;
    Point bottomRight;
    Point bottomLeft;
    Point topLeft;

    Placement()
    {
        topRight = new Point(0, 0);
        topLeft = new Point(0, 0);
        bottomRight = new Point(0, 0);
        bottomLeft = new Point(0, 0);
        effect = "none";
        connector = "straight";
        // Stroke width is 10 in every constructor; no parameter sets it.
        strokeWidth = 10.0F;
        borderColor = "#ff000000";
        fillColor = "#00000000";
        fillType = "fill";
        link = null;
    }

    public Placement(int topLeftX, int topLeftY, int topRightX, int topRightY, int bottomLeftX, int bottomLeftY, int bottomRightX, int bottomRightY, String effect, String connector, String borderColor, String fillColor, Link link)
    {
        // The shorter public constructor uses "fill" as fillType.
        this(topLeftX, topLeftY, topRightX, topRightY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, "fill", effect, connector, borderColor, fillColor, link);
    }

    public Placement(int topLeftX, int topLeftY, int topRightX, int topRightY, int bottomLeftX, int bottomLeftY, int bottomRightX, int bottomRightY, String fillType, String effect, String connector, String borderColor, String fillColor, Link link)
    {
        this.topRight = new Point(topRightX, topRightY);
        this.bottomRight = new Point(bottomRightX, bottomRightY);
        this.topLeft = new Point(topLeftX, topLeftY);
        this.bottomLeft = new Point(bottomLeftX, bottomLeftY);
        this.effect = effect;
        this.connector = connector;
        strokeWidth = 10F;
        this.fillType = fillType;

        // Empty border or fill colors are replaced by the defaults; a null string throws
        // NullPointerException from length().
        this.borderColor = borderColor.length() != 0 ? borderColor : "#ff000000";
        this.fillColor = fillColor.length() != 0 ? fillColor : "#00000000";
        this.link = link;
    }

    public final String getEffect()
    {
        return effect;
    }

    public final String getConnector()
    {
        return connector;
    }

    public final float getStrokeWidth()
    {
        return strokeWidth;
    }

    public final String getBorderColor()
    {
        // Locale.US keeps lowercasing independent of the device locale, for example under Turkish
        // dotted and dotless i rules.
        return borderColor.toLowerCase(Locale.US);
    }

    /**
     * Unlike the other getters, this one is not final, so subclasses may override it.
     */
    public String getFillColor()
    {
        return fillColor.toLowerCase(Locale.US);
    }

    public final String getFillType()
    {
        return fillType;
    }

    public final Link getLink()
    {
        return link;
    }
}
