/*
 * Two fixed integer constants for styles, held in an abstract class.
 */
package app.resources2;

public abstract class StyleIds {
    public static final int styleFirst = 2131820544;
    public static final int styleSecond = 2131820546;
}
