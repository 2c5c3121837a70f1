package app.resources2;

/**
 * Maps the drawables the code names to their ids in the generated resource table (app.R).
 */
public abstract class Drawables {
    public static final int ic_fail = app.R.drawable.ic_fail;
    public static final int ic_pass = app.R.drawable.ic_pass;
    public static final int ic_pending = app.R.drawable.ic_pending;
}
