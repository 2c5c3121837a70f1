/*
 * Adds a label to AttemptBase. copy returns a field-by-field clone, or null after logging when
 * cloning is not supported.
 */
package app.course.progress2;

import core.schoox.utils.AppUtils;

public class LabelledItem extends AttemptBase {
    String label;

    public LabelledItem copy() {
        LabelledItem copy;
        try {
            copy = (LabelledItem) clone();
        } catch (CloneNotSupportedException e) {
            AppUtils.logException(e);
            copy = null;
        }

        return copy;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
