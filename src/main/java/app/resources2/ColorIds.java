/*
 * Fixed integer constants for three named colors, grouped in an abstract holder class.
 */
package app.resources2;

public abstract class ColorIds {
    public static final int colorPrimary = 2131034114;
    public static final int colorAccent = 2131034116;
    public static final int colorDivider = 2131034117;
}
