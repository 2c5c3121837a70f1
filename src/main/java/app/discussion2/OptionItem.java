/*
 * Option entry on top of ListItem that redirects the id and required flag into its own fields and
 * reuses its fields under event-named aliases.
 */
package app.discussion2;

public class OptionItem extends ListItem {

    private String label2;
    private int rank2;
    private int count2;
    private boolean selected;
    private boolean enabled;
    private boolean visible;

    public String getLabel2() {
        return label2;
    }

    public int getCount2() {
        return count2;
    }

    /**
     * Both id accessors use rank2 instead of ListItem's storage.
     */
    @Override
    public int getId() {
        return rank2;
    }

    /**
     * Required means selected here; setRequired writes the same field.
     */
    @Override
    public boolean isRequired() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setId(int id) {
        this.rank2 = id;
    }

    @Override
    public void setRequired(boolean selected) {
        this.selected = selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCount2(int count2) {
        this.count2 = count2;
    }

    /** 1 for a virtual-classroom event, 0 otherwise. */
    public int getEventType() {
        // Reads count2, so setCount2 decides the event type.
        return count2;
    }

    /** "image". */
    public String getImageUrl() {
        return label2;
    }

    /** "master": the step is an event bundle. */
    public boolean isBundle() {
        // Reads visible, shared with isVisible and setVisible.
        return visible;
    }

    /** "registered". */
    public void setRegistered(boolean registered) {
        // Writes enabled, so isEnabled reports the registration.
        this.enabled = registered;
    }
}
