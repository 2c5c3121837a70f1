package app.compose.scan;

import java.lang.reflect.Field;

public final class ComposeReflectionCache {
    public final Field composersField;
    public final Class composersHolderClass;
    public final Field refField;
    public final Class refHolderClass;

    /**
     * Resolves both runtime classes and their fields by name. Any missing class or field throws,
     * so a half-built cache is never returned.
     */
    public ComposeReflectionCache() throws ClassNotFoundException, NoSuchFieldException {
        Class<?> clsForName = Class.forName("androidx.compose.runtime.k$a");
        this.refHolderClass = clsForName;
        this.composersHolderClass = Class.forName("androidx.compose.runtime.k$b");
        Field declaredField = clsForName.getDeclaredField("ref");
        // setAccessible lets later reads through refField succeed whatever the field's declared
        // access.
        declaredField.setAccessible(true);
        this.refField = declaredField;
        Field declaredField2 = this.composersHolderClass.getDeclaredField("composers");
        declaredField2.setAccessible(true);
        this.composersField = declaredField2;
    }
}
