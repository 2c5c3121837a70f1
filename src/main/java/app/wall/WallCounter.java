/*
 * Mutable wall item holding a count with its text, label, URL, icon and code strings, plus the
 * inherited id; setters store values without checks.
 */
package app.wall;

public class WallCounter extends WallItemBase {

    /**
     * A plain int, so a missing value reads as 0 rather than null.
     */
    private int count;
    private String text;
    private String label;
    private String icon;
    private String url;
    private String code;

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }


    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
