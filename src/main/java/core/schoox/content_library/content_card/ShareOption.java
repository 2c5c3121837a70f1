package core.schoox.content_library.content_card;

import java.io.Serializable;

/**
 * One destination type offered when adding an element: its destinationType number and its label.
 */
public class ShareOption implements Serializable {

    private int type;
    private String label;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return label;
    }
}
