package app.resources2;

/**
 * Maps the styles and themes the code names to their ids in the generated resource table (app.R).
 */
public abstract class StyleIds2 {
    public static final int DIALOG_THEME = app.R.style.DIALOG_THEME;
    public static final int SchooxDialogTheme = app.R.style.SchooxDialogTheme;
    public static final int alertDialogTheme = app.R.style.alertDialogTheme;
    public static final int alert_dialog_theme = app.R.style.alert_dialog_theme;
    public static final int c = app.R.style.c;
    public static final int deleteDialog = app.R.style.deleteDialog;
    public static final int dialogTheme = app.R.style.dialogTheme;
    public static final int dialog_style = app.R.style.dialog_style;
    public static final int dialog_theme = app.R.style.dialog_theme;
    public static final int image_viewer_theme = app.R.style.image_viewer_theme;
}
