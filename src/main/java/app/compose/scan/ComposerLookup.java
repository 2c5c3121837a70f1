/*
 * Reads the ref field from the given object through the shared ComposeReflectionCache and returns
 * its value when that value is an androidx.compose.runtime.n_2, otherwise null.
 */
package app.compose.scan;

final class ComposerLookup extends dl.p_2 implements cl.l_2 {
    public static final ComposerLookup instance = new ComposerLookup();

    public ComposerLookup() {
        super(1);
    }

    @Override
    public final Object apply(Object obj) {
        try {
            ComposeReflectionCache composeReflectionCache = (ComposeReflectionCache) ComposeRuntimeHolder.reflectionCache.getValue();
            // A null cache means the runtime classes or fields could not be loaded, and it yields
            // null rather than an error.
            if (composeReflectionCache != null) {
                Object value = composeReflectionCache.refField.get(obj);
                if (value instanceof androidx.compose.runtime.n_2) {
                    return (androidx.compose.runtime.n_2) value;
                }
            }
            return null;
        } catch (Throwable th) {
            // Exceptions from Field.get, such as IllegalArgumentException when obj is not of the
            // class that declares ref, reach the caller unwrapped.
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked at runtime and the original throwable propagates
        // unchanged; the RuntimeException return type lets call sites write throw rethrow(th).
        throw (T) thrown;
    }
}
