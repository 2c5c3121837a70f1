/*
 * Builds a team report list item from JSON: nested stats, settings, employee results and chain
 * activities, plus two lists of period placeholders sized from the settings. parse reads settings
 * before activities and periods because both use its duration and time unit, and parseList applies
 * parse to each element of a JSON array. parse catches nothing itself, so an object without a
 * usable settings entry throws at the first getSettings() dereference.
 */
package app.dashboard.model;

import core.schoox.utils.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamReport extends ListItem {

    private String name;
    private String id;
    private long lastUpdate;
    private boolean showLastUpdate;
    private ReportSettings settings;
    private StatsSummary stats;

    /**
     * activities starts empty, so the type checks below return false when the key is absent.
     */
    private List<ChainActivity> activities=new ArrayList<>();
    private List periods=new ArrayList();

    private boolean showPerformance;
    private boolean hasSkillPermission;
    private MemberResult employees;

    private List activityPeriods=new ArrayList();
    private String timeUnitTitle;
    private boolean timeUnitIsMonth;

    /**
     * Builds count placeholders numbered from 1: count 3 gives Members built with 1, 2 and 3, each
     * with false and the given time unit. A count of 0 or below gives an empty list.
     */
    private static List createPeriods(int count, int timeUnit) {
        List arrayList = new ArrayList();
        int index = 0;
        while (index < count) {
            index++;
            arrayList.add(new Member(index, false, timeUnit));
        }
        return arrayList;
    }

    public static TeamReport parse(JSONObject data) {
        if (data == null){
            return null;
        }
        TeamReport item = new TeamReport();
        if(data.has("stats")){
            item.setStats(StatsSummary.parse(data.optJSONObject("stats").toString()));
        }
        if(data.has("settings")){
            item.setSettings(ReportSettings.parse(data.optJSONObject("settings").toString()));
        }
        if(data.has("employees")){
            MemberResult result = MemberResult.parse(data.optJSONObject("employees"));
            // showMessage is read from the outer object, not from employees, and is copied only
            // when the employee result parsed and the key exists.
            if(result != null && data.has("showMessage")){
                result.setShowMessage(data.optBoolean("showMessage", false));
            }
            item.setEmployees(result);
        }
        // A non-array activities value is skipped; an array is parsed with the settings duration,
        // so settings must already be set here.
        if(data.has("activities")){
            if(data.optJSONArray("activities") != null){
                item.setActivities(ChainActivity.parseList(data.optJSONArray("activities").toString(),item.getSettings().getDuration()));

            }
        }
        item.setId(data.optString("id"));
        item.setLastUpdate(data.optLong("lastUpdate"));
        item.setShowLastUpdate(data.optBoolean("showLastUpdate", false));
        item.setName(data.optString("name"));
        item.setTimeUnitTitle(data.optString("timeUnitTitle"));
        // One placeholder per period of the duration: duration 6 gives six entries numbered 1 to
        // 6.
        item.setPeriods(createPeriods(item.getSettings().getDuration(), item.getSettings().getTimeUnit()));

        // Same test Progress uses for its monthly flag: true only when the time unit equals 3.
        item.setTimeUnitIsMonth(item.getSettings().getTimeUnit() == 3);

        item.setShowPerformance(data.optBoolean("showPerformance", false));
        item.setHasSkillPermission(data.optBoolean("hasSkillPermission", false));

        // The activity period count is what getPosition() returns for the first activity, or the
        // full duration when there are none: duration 6 with a first activity at position 4 gives
        // four activity periods, no activities give six.
        int position;
        if (item.getActivities().isEmpty()) {
            position = item.getSettings().getDuration();
        } else {
            position = ((ChainActivity) item.getActivities().get(0)).getPosition();
        }

        item.setActivityPeriods(createPeriods(position, item.getSettings().getTimeUnit()));

        return item;
    }

    /**
     * Returns every parsed element in array order; malformed JSON, or any element that is not an
     * object, discards everything and returns an empty list. Only JSONException is caught, so an
     * exception from parse, such as a missing settings object, reaches the caller.
     */
    public static List parseList(String response) {
        List result = new ArrayList();
        try {
            JSONArray jsonArray=new JSONArray(response);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject data = new JSONObject(jsonArray.get(i).toString());
                TeamReport report = parse(data);
                if(report != null){
                    result.add(report);
                }
            }
            return result;

        } catch (JSONException e) {
            return new ArrayList();
        }
    }

    public void setHasSkillPermission(boolean hasSkillPermission) {
        this.hasSkillPermission = hasSkillPermission;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setSettings(ReportSettings settings) {
        this.settings = settings;
    }

    public void setShowLastUpdate(boolean showLastUpdate) {
        this.showLastUpdate = showLastUpdate;
    }

    public void setShowPerformance(boolean showPerformance) {
        this.showPerformance = showPerformance;
    }

    public void setStats(StatsSummary stats) {
        this.stats = stats;
    }

    public void setPeriods(List periods) {
        this.periods = periods;
    }

    public void setActivityPeriods(List activityPeriods) {
        this.activityPeriods = activityPeriods;
    }

    public void setTimeUnitTitle(String timeUnitTitle) {
        this.timeUnitTitle = timeUnitTitle;
    }

    public void setTimeUnitIsMonth(boolean timeUnitIsMonth) {
        this.timeUnitIsMonth = timeUnitIsMonth;
    }

    public List getActivities() {
        return activities;
    }

    public MemberResult getEmployees() {
        return employees;
    }

    public String getId() {
        return id;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getName() {
        return name;
    }

    public ReportSettings getSettings() {
        return settings;
    }

    public boolean isShowPerformance() {
        return showPerformance;
    }

    public StatsSummary getStats() {
        return stats;
    }

    public List getPeriods() {
        return periods;
    }
    public List getActivityPeriods() {
        return activityPeriods;
    }

    /**
     * True as soon as any activity has type 4; an empty list gives false.
     */
    public boolean hasOverdueActivity(){
        for (ChainActivity activity : activities) {
            if (activity.getType() == 4)
                return true;
        }
        return false;
    }

    /**
     * True as soon as any activity has type 1 or 2; an empty list gives false.
     */
    public boolean hasActiveActivity(){
        for (ChainActivity activity : activities) {
            if (activity.getType() == 1 || activity.getType() == 2)
                return true;
        }
        return false;
    }


    public void setActivities(List activities) {
        this.activities = activities;
    }

    public void setEmployees(MemberResult employees) {
        this.employees = employees;
    }



}
