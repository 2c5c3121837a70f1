/*
 * Empty abstract class with no members; unused warnings are suppressed.
 */
package core.schoox.utils;

@SuppressWarnings("unused")

public abstract class BaseUtils3 {


}
