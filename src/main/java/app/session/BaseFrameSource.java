/*
 * Abstract base whose constructor always hands null and zero to SourceBase.
 */
package app.session;

public abstract class BaseFrameSource extends SourceBase {
    protected BaseFrameSource() {
        super(null, 0);
    }
}
