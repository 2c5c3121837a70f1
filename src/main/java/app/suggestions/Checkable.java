package app.suggestions;

/**
 * Exposes a checked state and allows setting it.
 */
public interface Checkable {

    /**
     * Returns whether this is checked.
     */
    boolean isChecked();

    /**
     * Sets the checked state.
     */
    void setChecked(boolean state);

}
