/*
 * Empty abstract base type with only a no-argument constructor.
 */
package core.schoox.utils;

public abstract class AbstractBase {

    public AbstractBase() {

    }
}
