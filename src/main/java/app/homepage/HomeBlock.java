/*
 * Abstract, serializable base for every homepage block, holding the display settings that all
 * block kinds share; Homepage.parseBlocks fills these fields from each block's JSON after a
 * type-specific parser has built the subclass instance.
 */
package app.homepage;

import java.io.Serializable;

public abstract class HomeBlock implements Serializable {

    private String icon;
    private boolean mobile;
    private int position;
    private boolean expanded;
    private String title;
    /**
     * Numeric block kind taken from the JSON "type" key, the same number that parseBlocks switches
     * on.
     */
    private int type;
    private String template;

    public HomeBlock() {
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

}
