/*
 * Empty abstract base class that declares no fields or methods.
 */
package app.htmlblock;

public abstract class ContentBase {
}
