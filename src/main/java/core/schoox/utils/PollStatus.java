/*
 * Empty abstract type with no fields or methods; it cannot be instantiated directly.
 */
package core.schoox.utils;

public abstract class PollStatus {

}
