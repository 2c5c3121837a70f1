/*
 * Reads a raw JSON string whose "extraData" object describes an assignment screen and fills a
 * Serializable holder with its texts and flags. fromJson is the only method here that builds an
 * instance, and it fills each field through the setters. Callers then read the values through the
 * getters. Top-level texts and flags are read first, then the optional "blocks" section, which has
 * its own error handling. A failure inside "blocks" keeps everything parsed up to that point. A
 * failure outside it makes the whole result null.
 */
package app.academy.tasks;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Because the class is Serializable, any value placed in futureRules must also be serializable;
 * fromJson only ever stores Strings there.
 */
public class AssignmentOptions implements Serializable {
    private String assignedText;
    private String buttonText;
    private String assignButton;
    private String assignParam;
    private String academyType;
    private String advancedText;
    private String individualText;
    private String paidCoursesMessage;
    private boolean showAttachment;
    private boolean showGroupsAssignment;
    private boolean showStudentsFilter;
    private boolean showDueDate;
    private boolean excludeCompleted;
    private boolean excludeFromAssignmentRules;
    private boolean futureDateActive;
    private boolean unassign;
    private boolean includePrerequisites;
    private boolean showMessage;
    private boolean highPriority;
    private boolean asMessage;

    /**
     * Holds the names (Strings) of rules that have not expired. It stays null when "blocks" has no
     * "init" entry or "init" has no "futureRules" array, so readers must handle null as well as an
     * empty list.
     */
    private ArrayList futureRules;

    /**
     * Text fields default to "" and flags to false when a key is absent. A string that is not
     * valid JSON, or one with no "extraData" object, makes the outer catch return null instead of
     * an instance.
     */
    public static AssignmentOptions fromJson(String raw) {

        AssignmentOptions options = new AssignmentOptions();
        try {
            JSONObject extraData = new JSONObject(raw).getJSONObject("extraData");
            options.setAssignedText(extraData.optString("assignedText", ""));
            options.setButtonText(extraData.optString("buttonText", ""));
            options.setAssignButton(extraData.optString("assignButton", ""));
            options.setAssignParam(extraData.optString("assignParam", ""));
            options.setAcademyType(extraData.optString("academyType", ""));
            options.setShowAttachment(extraData.optBoolean("showAttachment", false));
            options.setIndividualText(extraData.optString("individualText", ""));
            options.setAdvancedText(extraData.optString("advancedText", ""));
            options.setShowGroupsAssignment(extraData.optBoolean("showGroupsAssignment", false));
            options.setShowStudentsFilter(extraData.optBoolean("showStudentsFilter", false));
            options.setPaidCoursesMessage(extraData.optString("paidCoursesMessage", ""));
            // The paid-courses text is read first and then replaced with the output of
            // AppUtils.formatText. Any later change to how the raw value is read must keep this
            // second step.
            options.setPaidCoursesMessage(AppUtils.formatText(options.getPaidCoursesMessage()));

            // A missing or malformed "blocks" section keeps the options parsed so far
            try {
                // If "blocks" is missing or is not an object, this throws and control jumps to the
                // inner catch, so every block-derived flag keeps its default of false.
                JSONObject blocks = extraData.getJSONObject("blocks");
                // Each block is checked with has() before getJSONObject. A present block with a
                // missing inner key falls back to false, so {"dueDate":{}} leaves showDueDate
                // false, while {"dueDate":{"show":true}} sets it to true.
                if (blocks.has("dueDate")) {
                    options.setShowDueDate(blocks.getJSONObject("dueDate").optBoolean("show", false));
                }

                if (blocks.has("future_date")) {
                    // Unlike most blocks, future_date is read through its "active" key rather than
                    // "show". highPriority and asMessage are read the same way.
                    options.setFutureDateActive(blocks.getJSONObject("future_date").optBoolean("active", false));
                }

                if (blocks.has("message")) {
                    options.setShowMessage(blocks.getJSONObject("message").optBoolean("show", false));
                }

                if (blocks.has("excludeCompleted")) {
                    options.setExcludeCompleted(blocks.getJSONObject("excludeCompleted").optBoolean("show", false));
                }

                if (blocks.has("excludeFromAssignmentRules")) {
                    options.setExcludeFromAssignmentRules(blocks.getJSONObject("excludeFromAssignmentRules").optBoolean("show", false));
                }

                // The unassign flag sits inside the dueDate block, not at the blocks level, so it
                // is read only when dueDate exists and contains an "unassign" object.
                if (blocks.has("dueDate") && blocks.getJSONObject("dueDate").has("unassign")) {
                    options.setUnassign(blocks.getJSONObject("dueDate").getJSONObject("unassign").optBoolean("show", false));
                }

                if (blocks.has("includePrerequisites")) {
                    options.setIncludePrerequisites(blocks.getJSONObject("includePrerequisites").optBoolean("show", false));
                }

                if (blocks.has("highPriority")) {
                    options.setHighPriority(blocks.getJSONObject("highPriority").optBoolean("active", false));
                }

                if (blocks.has("asMessage")) {
                    options.setAsMessage(blocks.getJSONObject("asMessage").optBoolean("active", false));
                }


                // For example, a futureRules array of
                // [{"name":"A","expired":false},{"name":"B","expired":true}] yields a list
                // containing only "A". An empty array yields an empty but non-null list.
                if (blocks.has("init")) {
                    JSONArray jArray = blocks.getJSONObject("init").optJSONArray("futureRules");
                    ArrayList list = new ArrayList();
                    if (jArray != null) {
                        for (int i = 0; i < jArray.length(); i++) {
                            // getBoolean and getString are strict. An entry without "expired" or
                            // "name" throws, the loop stops, and setFutureRules is never reached,
                            // so futureRules stays null. Flags set before this point keep their
                            // values.
                            boolean expired = jArray.getJSONObject(i).getBoolean("expired");

                            // Only rules that have not expired are kept
                            if (!expired) {
                                list.add(jArray.getJSONObject(i).getString("name"));
                            }
                        }
                        options.setFutureRules(list);
                    }
                }

            } catch (Exception e) {
                // Logging here without clearing options is what lets the partially filled object
                // be returned.
                AppUtils.logException(e);
            }

        } catch (Exception e) {
            AppUtils.logException(e);
            // Callers must check for null, because any failure outside the blocks section discards
            // the whole result.
            options = null;
        }
        return options;
    }

    public void setExcludeFromAssignmentRules(boolean excludeFromAssignmentRules) {
        this.excludeFromAssignmentRules = excludeFromAssignmentRules;
    }

    public void setFutureDateActive(boolean futureDateActive) {
        this.futureDateActive = futureDateActive;
    }

    /**
     * The list is stored as given, with no copy.
     */
    public void setFutureRules(ArrayList futureRules) {
        this.futureRules = futureRules;
    }

    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    public void setIncludePrerequisites(boolean includePrerequisites) {
        this.includePrerequisites = includePrerequisites;
    }

    public void setIndividualText(String individualText) {
        this.individualText = individualText;
    }

    public void setPaidCoursesMessage(String paidCoursesMessage) {
        this.paidCoursesMessage = paidCoursesMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public void setShowAttachment(boolean showAttachment) {
        this.showAttachment = showAttachment;
    }

    public void setShowGroupsAssignment(boolean showGroupsAssignment) {
        this.showGroupsAssignment = showGroupsAssignment;
    }

    public void setShowStudentsFilter(boolean showStudentsFilter) {
        this.showStudentsFilter = showStudentsFilter;
    }

    public void setUnassign(boolean unassign) {
        this.unassign = unassign;
    }

    public ArrayList getFutureRules() {
        return futureRules;
    }

    public String getPaidCoursesMessage() {
        return paidCoursesMessage;
    }

    public boolean isAsMessage() {
        return asMessage;
    }

    public boolean isShowDueDate() {
        return showDueDate;
    }

    public boolean isExcludeCompleted() {
        return excludeCompleted;
    }

    public boolean isExcludeFromAssignmentRules() {
        return excludeFromAssignmentRules;
    }

    public boolean isFutureDateActive() {
        return futureDateActive;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    public boolean isIncludePrerequisites() {
        return includePrerequisites;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public boolean isShowAttachment() {
        return showAttachment;
    }

    public boolean isShowStudentsFilter() {
        return showStudentsFilter;
    }

    public boolean isUnassign() {
        return unassign;
    }

    public void setAcademyType(String academyType) {
        this.academyType = academyType;
    }

    public void setAdvancedText(String advancedText) {
        this.advancedText = advancedText;
    }

    public void setAsMessage(boolean asMessage) {
        this.asMessage = asMessage;
    }

    public void setAssignButton(String assignButton) {
        this.assignButton = assignButton;
    }

    public void setAssignParam(String assignParam) {
        this.assignParam = assignParam;
    }

    public void setAssignedText(String assignedText) {
        this.assignedText = assignedText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setShowDueDate(boolean showDueDate) {
        this.showDueDate = showDueDate;
    }

    public void setExcludeCompleted(boolean excludeCompleted) {
        this.excludeCompleted = excludeCompleted;
    }
}
