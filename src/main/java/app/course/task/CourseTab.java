/*
 * Lists the three tabs of a course screen, each with a lookup id, a display position and a
 * translated label.
 */
package app.course.task;

import core.schoox.utils.AppUtils;

public enum CourseTab {

    /**
     * The labels are translated once, when the enum first loads.
     */
    INFO("info", 0, AppUtils.translate("Info")),
    ACTIONS("actions", 1, AppUtils.translate("Actions")),
    STEPS("steps", 2, AppUtils.translate("Steps"));

    private final String id;
    private final int position;
    private final String tabName;

    CourseTab(String id, int position, String tabName) {
        this.id = id;
        this.position = position;
        this.tabName = tabName;
    }

    /**
     * Matches the id ignoring case, for example "Steps" gives STEPS. A null or unknown id falls
     * back to INFO.
     */
    public static CourseTab findBy(String id) {
        for (CourseTab tab : values()) {
            if (tab.id.equalsIgnoreCase(id)) {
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
