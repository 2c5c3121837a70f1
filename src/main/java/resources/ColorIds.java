package resources;

/**
 * Names of the colour resources used through this class, mapped to the generated resource table.
 */
public abstract class ColorIds {
    public static final int accentColor = app.R.color.accentColor;
    public static final int expiredColor = app.R.color.expiredColor;
    public static final int lockedBackground = app.R.color.lockedBackground;
    public static final int rowBackground = app.R.color.rowBackground;
}
