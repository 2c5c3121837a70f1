package app.resources2;

/**
 * Maps the colours the code names to their ids in the generated resource table (app.R).
 */
public abstract class Colors {
    public static final int fail = app.R.color.fail;
    public static final int pass = app.R.color.pass;
    public static final int pending = app.R.color.pending;
    public static final int text_selected = app.R.color.text_selected;
}
