/*
 * Serializable holder for a section's title, subtitle and an ordered list of strings that addItem
 * appends to.
 */
package app.profile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model for a profile section.
 */
public class SectionData implements Serializable {

    private String title;
    private String subtitle;
    /**
     * Starts empty rather than null; getItems returns this same list, so a caller's changes alter
     * the section.
     */
    private ArrayList items = new ArrayList();

    public void addItem(String item) {
        this.items.add(item);
    }

    public ArrayList getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
