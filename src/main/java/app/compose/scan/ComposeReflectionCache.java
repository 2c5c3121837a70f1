/*
 * Loads two Compose runtime classes by name and opens their ref and composers fields for
 * reflective reads, keeping both classes and both fields for reuse.
 */
package app.compose.scan;

import java.lang.reflect.Field;

public final class ComposeReflectionCache {
    public final Field composersField;
    public final Class composersHolderClass;
    public final Field refField;
    public final Class refHolderClass;

    /**
     * A missing class or field aborts construction with the declared exception, so any instance
     * that gets built holds all four values.
     */
    public ComposeReflectionCache() throws ClassNotFoundException, NoSuchFieldException {
        Class<?> refHolder = Class.forName("androidx.compose.runtime.k$a");
        this.refHolderClass = refHolder;
        this.composersHolderClass = Class.forName("androidx.compose.runtime.k$b");
        Field ref = refHolder.getDeclaredField("ref");
        // setAccessible(true) lets Field.get read the field whatever its declared access is.
        ref.setAccessible(true);
        this.refField = ref;
        Field composers = this.composersHolderClass.getDeclaredField("composers");
        composers.setAccessible(true);
        this.composersField = composers;
    }
}
