/*
 * Lists three curriculum tabs, each with a string id, a fixed position and a localized label.
 * findBy turns an id into its tab and falls back to INFO for any id that matches none of them.
 */
package curriculum;

import core.schoox.utils.AppUtils;

public enum CurriculumTab {

    /**
     * localize runs once, when the enum class is initialized, so these labels use the language in
     * effect at that moment.
     */
    INFO("info", 0, AppUtils.localize("Info")),
    ACTIONS("actions", 1, AppUtils.localize("Actions")),
    STEPS("steps", 2, AppUtils.localize("Steps"));

    private String id;
    private int position;
    private String tabName;

    CurriculumTab(String id, int position, String tabName) {
        this.id = id;
        this.position = position;
        this.tabName = tabName;
    }

    /**
     * Compares ignoring case: "STEPS" gives STEPS, while "foo" or null gives INFO, because
     * equalsIgnoreCase(null) is false.
     */
    public static CurriculumTab findBy(String id) {
        for (CurriculumTab value : CurriculumTab.values()) {
            if (value.id.equalsIgnoreCase(id)) {
                return value;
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
