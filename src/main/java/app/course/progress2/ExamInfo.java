/*
 * A list item that carries an exam's name, code, type, pass and fail labels, and an enabled flag.
 * Each field is set and read only through plain accessors.
 */
package app.course.progress2;

public class ExamInfo extends ListItem {

    private static final long serialVersionUID = 99192897153469540L;
    private String name, code, type, passLabel, failLabel;
    private boolean enabled;

    public String getPassLabel() {
        return passLabel;
    }

    public String getFailLabel() {
        return failLabel;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the value stored by setType. Because the getter is named getType2, the pair does not
     * follow the matching getX/setX naming convention.
     */
    public String getType2() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPassLabel(String passLabel) {
        this.passLabel = passLabel;
    }

    public void setFailLabel(String failLabel) {
        this.failLabel = failLabel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }
}
