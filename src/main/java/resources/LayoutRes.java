package resources;

/**
 * Names of the layout resources used through this class, mapped to the generated resource table.
 */
public abstract class LayoutRes {
    public static final int mention_item = app.R.layout.mention_item;
}
