/*
 * Lists the three scopes a session delete can cover, each with a label translated once when the
 * enum loads and an integer tag from 1 to 3.
 */
package app.model;

import core.schoox.utils.AppUtils;

public enum DeleteScope {
    SPECIFIC(AppUtils.translate("This session"), 1),
    THIS_AND_FUTURE(AppUtils.translate("This and future sessions"), 2),
    ALL(AppUtils.translate("All sessions"), 3);

    private String text;
    private int tag;

    DeleteScope(String t, int tag) {
        this.text = t;
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }
}
