package app.resources2;

/**
 * Maps the animations the code names to their ids in the generated resource table (app.R).
 */
public abstract class AnimationRes {
    public static final int anim_enter = app.R.anim.anim_enter;
    public static final int anim_exit = app.R.anim.anim_exit;
    public static final int slide_down = app.R.anim.slide_down;
    public static final int slide_up = app.R.anim.slide_up;
    public static final int thank_you_enter = app.R.anim.thank_you_enter;
}
