/*
 * Builds a chain of activity nodes from a JSON array and gives each node a list of Progress step
 * markers for drawing. parseList calls parse on each element, and parse stores the caller's
 * totalSteps as the node's position. parseList then calls assignSteps once for the whole list.
 * assignSteps checks whether a node of type 3, 6 or 7 sits on a single step equal to that
 * position, moves every position up by one if so, and builds each node's steps from its from/to
 * range and a status code. The nodes are changed in place, and the same list is returned.
 */
package app.dashboard.model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChainActivity implements Serializable {

    private String dataId;
    private String name;
    private String activityId;
    private String message;
    /**
     * These default to 0 when the matching JSON keys are missing, because parse reads them with
     * optInt.
     */
    private int sender, fromStep, toStep, assignmentType, type;
    private int position;
    private int level = 0;
    private int chainNumber = 0;
    private ProgressSummary status;
    private String parentId;
    private Boolean selected;
    /**
     * After parse, this holds each element of the "children" array as a string, or an empty list
     * when there is none.
     */
    private List children;
    /**
     * Starts empty. assignSteps replaces it, and it becomes null if buildSteps fails.
     */
    private List<Progress> steps = new ArrayList<>();

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFromStep(int fromStep) {
        this.fromStep = fromStep;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public void setStatus(ProgressSummary status) {
        this.status = status;
    }

    public void setSteps(List<Progress> steps) {
        this.steps = steps;
    }

    public void setToStep(int toStep) {
        this.toStep = toStep;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAssignmentType() {
        return assignmentType;
    }

    public int getChainNumber() {
        return chainNumber;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getFromStep() {
        return fromStep;
    }

    public String getActivityId() {
        return activityId;
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public String getParentId() {
        return parentId;
    }

    public Boolean getSelected() {
        return selected;
    }

    public ProgressSummary getStatus() {
        return status;
    }

    public List<Progress> getSteps() {
        return steps;
    }

    public int getToStep() {
        return toStep;
    }

    public int getType() {
        return type;
    }

    /**
     * The shift is decided once, before the loop, so it applies to every node. For example, with
     * totalSteps 4 and one type 3 node whose from and to are both 4, every position becomes 5 and
     * each node gets 5 steps.
     */
    private static List<ChainActivity> assignSteps(List<ChainActivity> chainActivities) {

        boolean add = hasSpecialStepAtStart(chainActivities);

        for (ChainActivity chainActivity : chainActivities) {

            int position = chainActivity.getPosition();
            if (add) {
                ++position;
            }
            chainActivity.setPosition(position);
            // The position just updated is passed as buildSteps' totalSteps, so the shift also
            // sets how many steps are built.
            chainActivity.setSteps(buildSteps(chainActivity.getFromStep(), chainActivity.getToStep(), chainActivity.getType(), chainActivity.getPosition(), generateStatus(chainActivity.getStatus())));
        }
        return chainActivities;
    }

    public void setAssignmentType(int assignmentType) {
        this.assignmentType = assignmentType;
    }

    public void setChainNumber(int chainNumber) {
        this.chainNumber = chainNumber;
    }

    // 2 when fully completed, 1 when the delayed value is above zero, otherwise 0
    private static int generateStatus(ProgressSummary ps) {

        // A null summary gives 0. Completion is checked first, so completed 100 with delayed 5
        // gives 2, not 1.
        int status = 0;

        if (ps != null) {

            if (ps.getCompleted() == 100)
                status = 2;
            else if (ps.getDelayed() > 0)
                status = 1;
        }

        return status;
    }

    /**
     * Returns true at the first node of type 3, 6 or 7 whose position equals both its from and its
     * to. Because parse sets position to totalSteps, that means from and to both equal totalSteps.
     */
    private static boolean hasSpecialStepAtStart(List<ChainActivity> chainActivities) {

        for (ChainActivity chainActivity : chainActivities) {

            if ((chainActivity.getType() == 3
                    || chainActivity.getType() == 6
                    || chainActivity.getType() == 7)
                    && chainActivity.getPosition() == chainActivity.getFromStep() && chainActivity.getPosition() == chainActivity.getToStep()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds exactly totalSteps entries, where entry i spans i to i+1. Entries with fromStep <= i
     * < toStep get true as the fifth constructor argument, and only the first of them gets true as
     * the fourth. For example, with from 1, to 3 and total 4: entries 0 and 3 get false and false,
     * entry 1 gets true and true, and entry 2 gets false and true.
     */
    private static List<Progress> buildSteps(int fromStep, int toStep, int type, int totalSteps, int status) {
        try {
            List<Progress> list = new ArrayList<>();
            boolean isFirst = true;
            for (int i = 0; i < totalSteps; i++) {

                if (i < fromStep) {

                    list.add(new Progress(i, i + 1, status, false, false, type));
                } else if (i < toStep) {

                    list.add(new Progress(i, i + 1, status, isFirst, true, type));
                    isFirst = false;
                } else {
                    list.add(new Progress(i, i + 1, status, false, false, type));
                }
            }
            // For these types the entry at index fromStep is replaced by a single-point entry at
            // fromStep+1 with both flags true. When from equals the original totalSteps, that
            // index exists only because assignSteps added one step. Otherwise remove throws and
            // the method returns null.
            if (type == 3
                    || type == 6
                    || type == 7) {
                list.remove(fromStep);
                list.add(fromStep, new Progress((fromStep + 1), (fromStep + 1), status, true, true, type));
            }
            // Only the first entry is locked and only the last is archived. A one-entry list gets
            // both, and an empty list gets neither.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setLocked(i == 0);
                list.get(i).setArchived(i == list.size() - 1);
            }
            return list;

        } catch (Exception ex) {
            // On any failure the node's steps become null instead of a partial list.
            AppUtils.logException(ex);
            return null;
        }
    }

    /**
     * Every node starts with position equal to the totalSteps it is given. Returns null for null
     * input or any exception.
     */
    public static ChainActivity parse(String json, int totalSteps) {
        if (json == null) return null;
        ChainActivity cea = new ChainActivity();
        try {
            JSONObject jo = new JSONObject(json);

            cea.setActivityId(jo.optString("id"));
            cea.setFromStep(jo.optInt("from"));
            cea.setToStep(jo.optInt("to"));
            cea.setType(jo.optInt("type"));
            cea.setChainNumber(jo.optInt("chain_number", 0));
            cea.setLevel(jo.optInt("level", 0));
            cea.setAssignmentType(jo.optInt("assignment_type", 0));
            // A missing parentId becomes the string "0", not null.
            cea.setParentId(jo.optString("parentId", "0"));

            List<String> stringList = new ArrayList<>();
            if (jo.has("children")) {
                JSONArray childrenArray = jo.optJSONArray("children");
                if (childrenArray != null) {
                    for (int i = 0; i < childrenArray.length(); i++) {
                        stringList.add(childrenArray.get(i).toString());
                    }
                }
            }
            cea.setChildren(stringList);

            if (jo.has("data")) {

                JSONObject data = jo.optJSONObject("data");

                if (data != null) {

                    cea.setDataId(data.optString("id"));
                    cea.setName(data.optString("name", ""));
                    cea.setMessage(data.optString("message", ""));
                    cea.setSender(data.optInt("sender"));

                    // For type 4, the name from data is replaced by a localized skill count. For
                    // example, three skills are formatted through the "%d Skills" pattern. With no
                    // skills, the data name is kept.
                    if (jo.optInt("type") == 4) {

                        JSONArray skillsData = data.optJSONArray("skills");

                        int skillsCount = skillsData != null ? skillsData.length() : 0;

                        if (skillsCount > 1) {

                            cea.setName(String.format(AppUtils.getLocalizedString("%d Skills"), skillsCount));

                        } else if (skillsCount == 1) {
                            cea.setName(AppUtils.getLocalizedString("1 Skill"));
                        }
                    }
                }
            }

            if (jo.has("status")) {

                // If "status" is present but is not an object, optJSONObject gives null, toString
                // throws, and the catch below makes the whole node null.
                cea.setStatus(ProgressSummary.parse(jo.optJSONObject(("status")).toString()));

            } else {

                // A node without a status gets an empty summary, so generateStatus never sees null
                // from this path.
                cea.setStatus(new ProgressSummary());
            }

            cea.setPosition(totalSteps);
            cea.setSelected(false);
            return cea;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns an empty list when the text is not a JSON array. Elements that parse rejects are
     * dropped without notice.
     */
    public static List<ChainActivity> parseList(String json, int totalSteps) {
        List<ChainActivity> list = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                ChainActivity a = parse(ja.get(i).toString(), totalSteps);
                if (a != null) list.add(a);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }

        // Steps are assigned only after every element is parsed, because the shift check looks
        // across the whole list.
        return assignSteps(list);
    }

    public void setChildren(List children) {
        this.children = children;
    }
}
