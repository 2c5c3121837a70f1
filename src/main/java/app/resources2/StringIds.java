/*
 * Copies each string resource id from app.R.string into a field of the same name when the class
 * initialises; the names keep the resources' own mixed spellings, so a renamed resource breaks
 * this file at compile time.
 */
package app.resources2;

/**
 * Maps the strings the code names to their ids in the generated resource table (app.R).
 */
public abstract class StringIds {
    public static final int app_name = app.R.string.app_name;
    public static final int dialogOk = app.R.string.dialogOk;
    public static final int drawer_close = app.R.string.drawer_close;
    public static final int drawer_open = app.R.string.drawer_open;
    public static final int google_play_error = app.R.string.google_play_error;
    public static final int noUploadPermission = app.R.string.noUploadPermission;
    public static final int notLoggedIn = app.R.string.notLoggedIn;
    public static final int shareTitle = app.R.string.shareTitle;
    /**
     * support_site_12 and support_site_24 are separate ids, and callers pick one.
     */
    public static final int support_site_12 = app.R.string.support_site_12;
    public static final int support_site_24 = app.R.string.support_site_24;
    public static final int support_title = app.R.string.support_title;
    public static final int uploadAdded = app.R.string.uploadAdded;
}
