/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.catalog;

public abstract class CatalogBase{}
