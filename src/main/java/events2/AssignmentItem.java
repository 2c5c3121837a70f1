/*
 * Serializable holder for one text value, read and written through its getter and setter.
 */
package events2;

import java.io.Serializable;

public class AssignmentItem implements Serializable {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
