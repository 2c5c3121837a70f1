/*
 * Empty abstract class with no members.
 */
package core.schoox.utils;

public abstract class BaseUtils {
}
