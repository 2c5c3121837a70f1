/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package base;

public abstract class BaseHolder {
}
