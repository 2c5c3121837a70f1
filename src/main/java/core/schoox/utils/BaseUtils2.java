/*
 * Declares an empty abstract class with no members, state or behavior.
 */
package core.schoox.utils;

public abstract class BaseUtils2 {
}
