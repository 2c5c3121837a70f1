package app.resources2;

/**
 * Maps the layouts the code names to their ids in the generated resource table (app.R).
 */
public abstract class Layouts {
    public static final int fragment_exam_detail = app.R.layout.fragment_exam_detail;
}
