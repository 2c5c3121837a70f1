/*
 * Serializable base for list entries, holding a display label and an integer type that subclasses
 * or callers set.
 */
package app.course.progress2;

import java.io.Serializable;

public abstract class ListItem implements Serializable {
    /**
     * Fixed so that previously serialized items still deserialize.
     */
    private static final long serialVersionUID = -6819364255964443763L;

    private String label;
    private int type;

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(int type) {
        this.type = type;
    }

}
