/*
 * Wraps one string that is set at construction and only read afterwards.
 */
package app.task;

public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
