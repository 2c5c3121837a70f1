/*
 * Holds a list entry's position, display label and selection flag with plain getters and setters;
 * the label starts as an empty string rather than null, and the object is serializable alongside
 * ListItem.
 */
package core.schoox.utils;

import java.io.Serializable;

public class ApiResult extends ListItem implements Serializable {
    private int position;
    private String label = "";
    private boolean selected;

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
