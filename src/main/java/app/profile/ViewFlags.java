package app.profile;

import java.io.Serializable;

/**
 * Serializable bundle of five independent boolean display flags, each with a plain getter and
 * setter. All start false, so a new instance is disabled, unselected and collapsed, and it hides
 * both title and subtitle until set.
 */
public class ViewFlags implements Serializable {
    /**
     * No setter touches another flag; for example, setExpanded(true) leaves showTitle false.
     */
    private boolean enabled;
    private boolean selected;
    private boolean showTitle;
    private boolean showSubtitle;
    private boolean expanded;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowSubtitle() {
        return showSubtitle;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
