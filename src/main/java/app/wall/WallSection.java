/*
 * Wall item for a section: description, name, tag, URL and group strings, an academy id, an int
 * position and an enabled flag, plus the inherited id; enabled starts false, so isEnabled is false
 * until setEnabled(true).
 */
package app.wall;

public class WallSection extends WallItemBase {
    private int academyId;


    private String description;
    /**
     * Written only by setPosition(int).
     */
    private int position;
    private boolean enabled;
    private String name;
    private String tag;
    /**
     * Also written by the String overload of setPosition, so whichever of setUrl or that overload
     * runs last decides what getUrl returns.
     */
    private String url;
    private String group;

    public String getDescription() {
        return description;
    }


    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getGroup() {
        return group;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /** The event's thumbnail, shown through getUrl. */
    public void setPosition(String thumbnail) {
        this.url = thumbnail;
    }

    public void setAcademyId(int academyId) {
        this.academyId = academyId;
    }
}
