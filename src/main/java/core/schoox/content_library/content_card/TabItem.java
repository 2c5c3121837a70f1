package core.schoox.content_library.content_card;

import java.io.Serializable;

/**
 * One tab of the element card: the key that picks its fragment and the title it shows.
 */
public class TabItem implements Serializable {

    private String key;
    private String title;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
