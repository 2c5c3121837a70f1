/*
 * Abstract class that extends SampleBase and declares no members of its own.
 */
package app.session;

public abstract class AbstractSample extends SampleBase {
}
