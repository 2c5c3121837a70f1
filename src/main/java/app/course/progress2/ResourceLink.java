/*
 * Serializable label-and-URL pair with a visibility flag, read and written through plain
 * accessors.
 */
package app.course.progress2;

import java.io.Serializable;

public class ResourceLink implements Serializable {
    private String label;
    private String url;
    /**
     * This field is package-private, so any class in app.course.progress2 can change it directly
     * without calling setVisible. It defaults to false.
     */
    boolean visible;
    //--------------getters--------------------

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return visible;
    }

    //----------------setters----------------------
    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
