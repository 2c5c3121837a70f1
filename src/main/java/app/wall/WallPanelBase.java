/*
 * Declares an empty abstract class; it has no fields or methods.
 */
package app.wall;

public abstract class WallPanelBase {
}
