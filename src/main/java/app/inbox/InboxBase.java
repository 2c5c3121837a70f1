/*
 * Empty abstract type with no members or behaviour of its own.
 */
package app.inbox;

public abstract class InboxBase {
}
