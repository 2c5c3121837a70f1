/*
 * Abstract type with an empty body, giving no state or behavior.
 */
package app.discussion2;

public abstract class AbstractSection {

}
