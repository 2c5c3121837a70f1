/*
 * Declares an abstract class with no fields or methods of its own.
 */
package app.catalog;

public abstract class LibraryBase {
}
