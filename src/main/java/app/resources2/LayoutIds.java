/*
 * Two fixed integer constants for layouts, held in an abstract class.
 */
package app.resources2;

public abstract class LayoutIds {
    public static final int primaryLayout = 2130968832;
    public static final int secondaryLayout = 2130969551;
}
