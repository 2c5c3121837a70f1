package core.schoox.dashboard.employees.member;

import java.io.Serializable;

/**
 * One sort or filter choice of the dashboard listings: a value (the direction, 1 ascending and
 * -1 descending, or the id of the chosen language or group), a key (the sort field, or "group",
 * or the language name), a type (0 a sort with a direction, 2 a language, 3 a group) and the
 * label shown in the chips.
 */
public class S_Sorting implements Serializable {
    private int value;
    private String key;
    private int type;
    private String label;

    public S_Sorting(int value, String key, int type) {
        this(value, key, type, "");
    }

    public S_Sorting(int value, String key, int type, String label) {
        this.value = value;
        this.key = key;
        this.type = type;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    /** The direction of a sort: the value. */
    public int getDirection() {
        return value;
    }

    public int getOrder() {
        return value;
    }

    public String getKey() {
        return key;
    }

    /** The field a sort orders by: the key. */
    public String getSortField() {
        return key;
    }

    public int getType() {
        return type;
    }

    /** 0 when the choice has a direction (a sort): the type. */
    public int getDirectionAvailable() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return label;
    }
}
