/*
 * Empty abstract base type that declares no fields or methods.
 */
package app.profile;

public abstract class BaseProfile {
}
