/*
 * Serializable holder for one profile section: a title, a subtitle and a list of entries. The
 * subtitle can be set but has no getter here.
 */
package app.profile;

import java.io.Serializable;
import java.util.List;

public class ProfileSection implements Serializable {

    private String subtitle;
    private String title;
    /**
     * Stays null until setEntries is called, so callers of getEntries must be ready for a null
     * result.
     */
    private List entries = null;

    public String getTitle() {
        return title;
    }

    public List getEntries() {
        return entries;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEntries(List entries) {
        this.entries = entries;
    }
}
