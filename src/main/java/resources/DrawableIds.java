package resources;

/**
 * Names of the drawable resources used through this class, mapped to the generated resource table.
 */
public abstract class DrawableIds {
    public static final int collapsedIcon = app.R.drawable.collapsedIcon;
    public static final int coursePlaceholder = app.R.drawable.coursePlaceholder;
    public static final int expandedIcon = app.R.drawable.expandedIcon;
    public static final int lecturePlaceholder = app.R.drawable.lecturePlaceholder;
    public static final int list_divider = app.R.drawable.list_divider;
}
