package dialogs;

import java.io.Serializable;

/**
 * One scope offered for a change to a recurring session: its tag (a DeleteScope tag) and the
 * text shown for it.
 */
public class RecurringOption implements Serializable {
    private int tag;
    private String text;

    public int getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setText(String text) {
        this.text = text;
    }
}
