/*
 * Gives a mutable set of map entries type-checked membership and removal: contains and remove
 * answer false for anything that is not a Map.Entry, and hand real entries to the subclass's
 * matchesEntry and removeEntry.
 */
package mapentries;

import kotlin.collections.AbstractMutableSet;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public abstract class EntrySetBase extends AbstractMutableSet {
    @Override
    public final boolean contains(Object element) {
        // Null fails instanceof as well, so a null argument also short-circuits to false.
        if (!(element instanceof Map.Entry<?, ?>)) return false;
        return containsEntry((Map.Entry<?, ?>) element);
    }

    public final boolean containsEntry(Map.Entry<?, ?> element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return matchesEntry(element);
    }

    public abstract boolean matchesEntry(Map.Entry<?, ?> entry);

    @Override
    public final boolean remove(Object element) {
        if (!(element instanceof Map.Entry<?, ?>)) return false;
        return removeEntry((Map.Entry<?, ?>) element);
    }

    public abstract boolean removeEntry(Map.Entry<?, ?> entry);
}
