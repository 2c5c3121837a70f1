package collections;

import java.util.Collections;
import java.util.List;

abstract class ListExtensionsKt extends MutableListBase {
    /**
     * Reverses elements in the list in-place.
     *
     */
    public static final void reverse(List $this$reverse) {
        Collections.reverse($this$reverse);
    }
}
