/*
 * Declares a store of weak references that can be added to, listed and purged of those whose
 * referents were collected.
 */
package app.refs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public interface ReferenceRegistry {
    void purgeCleared();

    ArrayList getReferences();

    void addReference(WeakReference weakReference);
}
