/*
 * Defines the exam screen's three tabs, each with a lookup id, a position index and a display name
 * translated once when the enum is initialised.
 */
package app.exams;

import core.schoox.utils.AppUtils;

public enum ExamTab {

    INFO("info", 0, AppUtils.translate("Info")),
    ACTIONS("actions", 1, AppUtils.translate("Actions")),
    ATTEMPTS("attempts", 2, AppUtils.translate("Attempts")),
    ;

    private final String id;
    private final int position;
    private final String tabName;

    ExamTab(String id, int position, String tabName) {
        this.id = id;
        this.position = position;
        this.tabName = tabName;
    }

    /**
     * Matching ignores case, and null or unknown ids fall back to INFO: "ATTEMPTS" gives ATTEMPTS
     * and "grades" gives INFO.
     */
    public static ExamTab findBy(String id) {
        for (ExamTab tab : ExamTab.values()) {
            if (tab.getId().equalsIgnoreCase(id)) {
                return tab;
            }
        }
        return INFO;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getTabName() {
        return tabName;
    }
}
