package skills;

import java.io.Serializable;

/**
 * One group of the grouped requests view: the label shown, what the requests are grouped by
 * (name, date, unit or job) and the group's value.
 */
public class RequestItem implements Serializable {
    public final String name;
    public final String groupBy;
    public final String groupId;

    public RequestItem(String name, String groupBy, String groupId) {
        this.name = name;
        this.groupBy = groupBy;
        this.groupId = groupId;
    }
}
