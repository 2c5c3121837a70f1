/*
 * Two fixed integer constants for views, held in an abstract class.
 */
package app.resources2;

public abstract class ViewIds2 {
    public static final int viewFirst = 2131361853;
    public static final int viewSecond = 2131361854;
}
