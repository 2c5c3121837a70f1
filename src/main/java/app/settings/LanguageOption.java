package app.settings;

/**
 * A language the user can choose for the app, as the languages list sends it (title, code),
 * and whether it is the chosen one.
 */
public class LanguageOption {

    private String title;
    private String code;
    private boolean selected;

    /**
     * The name shown in the list: the language's title.
     */
    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
