/*
 * Integer constants for four sizes and two elevations; the last two are copied from the
 * app.R.dimen fields of the same names.
 */
package app.resources2;

public abstract class DimenIds {
    public static final int sizeSmall = 2131165350;
    public static final int sizeMedium = 2131165924;
    public static final int sizeLarge = 2131165925;
    public static final int sizeXLarge = 2131165932;
    public static final int containerElevation = app.R.dimen.containerElevation;
    public static final int elevation = app.R.dimen.elevation;
}
