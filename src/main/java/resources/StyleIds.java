package resources;

/**
 * Names of the style resources used through this class, mapped to the generated resource table.
 */
public abstract class StyleIds {
    public static final int alertDialogTheme = app.R.style.alertDialogTheme;
    public static final int c = app.R.style.c;
}
