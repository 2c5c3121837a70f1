/*
 * Empty abstract base type with no fields or methods.
 */
package session;

public abstract class SessionRequestBase
{
}
