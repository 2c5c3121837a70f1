/*
 * Attempt counters plus an array of tag strings, with copy() building a duplicate whose tags array
 * is separate from this one's.
 */
package app.course.progress2;

import core.schoox.utils.AppUtils;

public class AttemptSnapshot extends AttemptBase {
    private static final long serialVersionUID = -5348114128570615850L;
    private String[] tags;

    public AttemptSnapshot copy() {
        AttemptSnapshot snapshot = null;
        try {
            snapshot = (AttemptSnapshot) clone();
        } catch (CloneNotSupportedException e) {
            AppUtils.logException(e);
        }
        // The shallow clone shares the tags array, so a fresh array is filled with the same String
        // references; replacing an element in the copy then leaves this object's tags unchanged.
        if (tags != null) {
            String[] tagsCopy = new String[tags.length];
            System.arraycopy(tags, 0, tagsCopy, 0, tags.length);
            snapshot.setTags(tagsCopy);
        } else
            snapshot.setTags(null);
        return snapshot;
    }


    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
