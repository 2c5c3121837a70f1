package app.profile;

/**
 * Holds a field's visibility, required flag and hint. Only setters are exposed here.
 */
public class ToggleState {
    private boolean visible;
    private boolean required;
    private String hint;

    /**
     * @param visible New visibility.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @param required Whether it is required.
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * @param hint Hint text.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }
}
