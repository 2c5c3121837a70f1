package sorting;

import java.io.Serializable;

/**
 * One field a list can be sorted by: its key as the server knows it, its order (1 ascending,
 * 0 descending, -1 not the field sorted by) and its title as the sort dialog shows it.
 */
public class SortingField implements Serializable {
    public final String key;
    public final int order;
    public final String title;

    public SortingField(String key, int order, String title) {
        this.key = key;
        this.order = order;
        this.title = title;
    }
}
