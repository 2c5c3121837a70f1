package core.schoox.content_library.content_card;

import java.io.Serializable;

/**
 * One action offered on the element card: its key (what it does, also picking its icon) and its label.
 */
public class ActionItem implements Serializable {

    private String key;
    private String label;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getAction() {
        return key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return label;
    }
}
