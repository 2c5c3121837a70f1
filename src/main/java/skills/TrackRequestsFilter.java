package skills;

import java.io.Serializable;

/**
 * What a track-requests list asks for: the field it is sorted (and, in a group, grouped) by, the
 * direction ("asc" or "desc") and the group's value, or the search text ("" for none).
 */
public class TrackRequestsFilter implements Serializable {
    public final String sortBy;
    public final String sortOrder;
    public final String value;

    public TrackRequestsFilter(String sortBy, String sortOrder, String value) {
        this.sortBy = sortBy;
        this.sortOrder = sortOrder;
        this.value = value;
    }
}
