package server.routes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;

/**
 * Onboarding and compliance dashboards, over seed/onboard_comp.json ("onboardingProfiles" {id,
 * academyId, name, duration, time_unit, lastUpdate, employees [{userId, training (percent done),
 * onTime, assessment (percent), assignedAt, activities {id: {completed, onTime, delayed}}}], activities
 * [{id, title, type, from, to, numberOfItems}]}, "complianceItems" {id, academyId, type "course" or "curriculum",
 * title}, "complianceStatus" {itemId, userId, compliant, hours}).
 * <ul>
 * <li>POST academies/panel/onboarding/actions.php?action=getOnBoardingsInfographics form academy_id
 * and filters[sType|sAboveUnit|sUnit|sJob] (0 or none: any; only employees whose profile, in
 * seed/profile.json, sits in the chosen type, above unit, unit and job count): {"data": {"showPerformance": true, "details":
 * {"stats": {employees, training, trainingOnTime, assessments, assessmentsOnTime}, "lastUpdated",
 * "obs": [{id, name, lastUpdate, settings: {duration, time_unit, left}, stats: {employees, training:
 * {completed, notCompleted, inTime, delayed}, assessment: {...}, showAssessments}}]}, "onBoardings":
 * [{id, academy_id, profile_name, duration, time_unit, new_hires (its employees counted)}], "aggregates":
 * {onboardings, courses, curricula, messages, assessments, avg_days}}}: averages of the
 * profile's employees; inTime is the on-time share, delayed the rest, in percent; the aggregates count
 * the profiles, their activities by type (1 course, 2 curriculum, 3 message, 4 assessment) and the
 * profiles' mean length in days (time_unit 1 days, 2 weeks, 3 months of 30 days).</li>
 * <li>POST ...?action=getOnBoardingProfileDashboard form academy_id, id (the profile), filters[...] (as above: its stats
 * and employees count only those in the organisation), searchByName, offset:
 * {"data": {id, name, lastUpdate, settings, stats, activities [{id, from, to, type, data {id, name}}],
 * "employees": {"data": [{id, name, photo, userDay, onBoardingStatus {className green | red, text}, training_completion, training_delayed,
 * skill_assessment, skill_assessment_delayed}], "more": false}}}.</li>
 * <li>POST ...?action=getOnBoardingActivityDashboard form academy_id, id (the profile), filters[...], searchByName, activity_id:
 * {"data": {"activity_employees": {"data": [{id, name, photo, userDay, progress, delayedPercentage}],
 * "more": false}}} from the employees' progress in that activity.</li>
 * <li>POST mobile/dashboard.php?action=get_compliance_dashboard form acadId, sDropDowns[...] (the
 * organisation filters, as above; membersType accepted): {"complianceCourses":
 * {courses, total_employees, compliant, non_compliant, progress}, "complianceCurricula": {curricula,
 * employees, compliantUsersNr, notCompliantUsersNr, progress}, "complianceCoursesByEmployees" and
 * "complianceCurriculaByEmployees": {"generalStats": {employees, compliantUsersNr,
 * notCompliantUsersNr, courses or curricula (per employee, rounded), compliantProgress, hours
 * ("H:MM" spent)}}}. An employee is compliant for a type when every item of that type assigned to
 * them is compliant; progress is the compliant share in percent.</li>
 * <li>POST academies/panel/onboarding/actions.php?action=getAllUserOnBoardings form academy_id: the
 * signed-in user's onboardings {"data": {showAssessments, "onBoarding": {more, "list": [{onBoardingId,
 * onBoardingTitle, onBoardingDuration, trainingCompleted, trainingOnTimeCompleted, trainingDelayed,
 * skillsCompleted, skillsOnTimeCompleted}]}, "totalStats": {totalOnBoardings, averageDaysDuration,
 * totalTrainingCompleted, totalTrainingOnTimeCompleted, totalRequestAssessmentCompleted, ...}}}.</li>
 * <li>POST ...?action=getOneUserOnBoarding form academy_id, onboarding_id: one of them {"data":
 * {showAssessments, onBoardingProfile, processDetails (assignment date from the employee's
 * assignedAt, current day counted from it), totalStats, "activities": {more, list: the profile's
 * activities with the employee's completed/onTime/delayed percentages}}}; 404 when not the user's.</li>
 * </ul>
 */
public class OnboardCompRoutes implements Routes {

    @Override
    public void register(Router router) {
        router.post("/mobile/dashboard.php?action=get_compliance_dashboard", OnboardCompRoutes::complianceDashboard);
        router.post("/academies/panel/onboarding/actions.php?action=getOnBoardingsInfographics", OnboardCompRoutes::infographics);
        router.post("/academies/panel/onboarding/actions.php?action=getAllUserOnBoardings", OnboardCompRoutes::myOnboardings);
        router.post("/academies/panel/onboarding/actions.php?action=getOneUserOnBoarding", OnboardCompRoutes::myOnboarding);
        router.post("/academies/panel/onboarding/actions.php?action=getOnBoardingProfileDashboard", OnboardCompRoutes::profileDashboard);
        router.post("/academies/panel/onboarding/actions.php?action=getOnBoardingActivityDashboard", OnboardCompRoutes::activityDashboard);
    }

    /** The signed-in user's entry in the profile's employees, or null. */
    static JSONObject mine(JSONObject profile, long userId) {
        JSONArray employees = profile.optJSONArray("employees");
        for (int i = 0; employees != null && i < employees.length(); i++) {
            if (employees.optJSONObject(i).optLong("userId") == userId) return employees.optJSONObject(i);
        }
        return null;
    }

    static Response myOnboardings(Request request) throws JSONException {
        String academyId = request.param("academy_id", "");
        return Response.ok(new JSONObject().put("data", onboardings(request, request.store.where("onboardingProfiles", "academyId", academyId))));
    }

    /** The signed-in user's onboardings among these profiles, with their totals: getAllUserOnBoardings' data (the home page's onboarding block too). */
    static JSONObject onboardings(Request request, List<JSONObject> profiles) throws JSONException {
        long userId = request.user().optLong("id");
        JSONArray list = new JSONArray();
        double training = 0, onTime = 0, assessment = 0, days = 0;
        for (JSONObject profile : profiles) {
            JSONObject me = mine(profile, userId);
            if (me == null) continue;
            double done = me.optDouble("training", 0);
            double inTime = me.optBoolean("onTime") ? done : 0;
            list.put(new JSONObject().put("onBoardingId", profile.optString("id")).put("onBoardingTitle", profile.optString("name"))
                    .put("onBoardingDuration", profile.optLong("duration")).put("trainingCompleted", done)
                    .put("trainingOnTimeCompleted", inTime).put("trainingDelayed", Math.round(done - inTime))
                    .put("skillsCompleted", me.optDouble("assessment", 0)).put("skillsOnTimeCompleted", me.optDouble("assessment", 0)));
            training += done;
            onTime += inTime;
            assessment += me.optDouble("assessment", 0);
            days += profile.optLong("duration");
        }
        int n = list.length();
        JSONObject totals = new JSONObject().put("totalOnBoardings", n).put("averageDaysDuration", n == 0 ? 0 : Math.round(days / n))
                .put("totalTrainingCompleted", n == 0 ? 0 : round(training / n)).put("totalTrainingOnTimeCompleted", n == 0 ? 0 : round(onTime / n))
                .put("totalRequestAssessmentCompleted", n == 0 ? 0 : round(assessment / n))
                .put("totalRequestAssessmentOnTimeCompleted", n == 0 ? 0 : round(assessment / n));
        JSONObject data = new JSONObject().put("showAssessments", true)
                .put("onBoarding", new JSONObject().put("more", false).put("list", list)).put("totalStats", totals);
        return data;
    }

    static Response myOnboarding(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        JSONObject profile = request.store.byId("onboardingProfiles", request.param("onboarding_id", ""));
        JSONObject me = profile == null || !request.param("academy_id", "").equals(profile.optString("academyId")) ? null : mine(profile, userId);
        if (me == null) return Response.error(404, "No such onboarding for this user");
        String assigned = me.optString("assignedAt");
        long day = 1;
        try {
            java.time.LocalDate from = java.time.LocalDate.parse(assigned.substring(0, 10));
            day = java.time.temporal.ChronoUnit.DAYS.between(from, java.time.LocalDate.now(java.time.ZoneOffset.UTC)) + 1;
        } catch (RuntimeException e) {
            // no assignment date: day one
        }
        JSONArray activities = new JSONArray();
        JSONArray source = profile.optJSONArray("activities");
        JSONObject progress = me.optJSONObject("activities");
        for (int i = 0; source != null && i < source.length(); i++) {
            JSONObject a = source.optJSONObject(i);
            JSONObject p = progress == null ? null : progress.optJSONObject(a.optString("id"));
            activities.put(new JSONObject(a.toString()).put("completedPercentage", p == null ? 0 : p.optDouble("completed"))
                    .put("onTimePercentage", p == null ? 0 : p.optDouble("onTime")).put("delayedPercentage", p == null ? 0 : p.optDouble("delayed")));
        }
        double done = me.optDouble("training", 0);
        double inTime = me.optBoolean("onTime") ? done : 0;
        JSONObject data = new JSONObject().put("showAssessments", true)
                .put("onBoardingProfile", new JSONObject().put("title", profile.optString("name")).put("duration", profile.optLong("duration"))
                        .put("timeUnit", profile.optLong("time_unit")))
                .put("processDetails", new JSONObject().put("assigmentDateUTC", assigned).put("assignmentDateLabel", "Assignment date")
                        .put("currentDayLabel", "Current day").put("currentDayValue", String.valueOf(day))
                        .put("currentDayProcessStatus", day > profile.optLong("duration") ? "overdue" : "inProgress"))
                .put("totalStats", new JSONObject().put("trainingCompleted", done).put("trainingOnTimeCompleted", inTime)
                        .put("trainingDelayed", done - inTime).put("requestAssessmentCompleted", me.optDouble("assessment", 0))
                        .put("totalDuration", profile.optLong("duration")))
                .put("activities", new JSONObject().put("more", false).put("list", activities));
        return Response.ok(new JSONObject().put("data", data));
    }

    /** Per type: employee id → {items, compliant (all so far), hours}. */
    static Map<Long, double[]> perEmployee(Request request, long academyId, String type) {
        Map<Long, double[]> out = new LinkedHashMap<>();
        for (JSONObject status : request.store.list("complianceStatus")) {
            JSONObject item = request.store.byId("complianceItems", status.optLong("itemId"));
            if (item == null || item.optLong("academyId") != academyId || !type.equals(item.optString("type"))
                    || !inOrganisation(request, "sDropDowns", status.optLong("userId"))) continue;
            double[] e = out.computeIfAbsent(status.optLong("userId"), k -> new double[]{0, 1, 0});
            e[0]++;
            if (!status.optBoolean("compliant")) e[1] = 0;
            e[2] += status.optDouble("hours", 0);
        }
        return out;
    }

    /** Whether the user's profile sits in the type, above unit, unit and job of the prefix[...] filters (0 or none: any). */
    static boolean inOrganisation(Request request, String prefix, long userId) {
        JSONObject profile = request.store.byId("profiles", userId);
        JSONObject unit = profile == null ? null : request.store.byId("orgUnits", profile.optLong("orgUnitId"));
        long type = request.longParam(prefix + "[sType]", 0), above = request.longParam(prefix + "[sAboveUnit]", 0);
        long unitId = request.longParam(prefix + "[sUnit]", 0), job = request.longParam(prefix + "[sJob]", 0);
        return (type == 0 || unit != null && unit.optLong("typeId") == type)
                && (above == 0 || unit != null && unit.optLong("aboveUnitId") == above)
                && (unitId == 0 || unit != null && unit.optLong("id") == unitId)
                && (job == 0 || profile != null && profile.optLong("orgJobId") == job);
    }

    static int items(Request request, long academyId, String type) {
        int n = 0;
        for (JSONObject item : request.store.where("complianceItems", "type", type)) {
            if (item.optLong("academyId") == academyId) n++;
        }
        return n;
    }

    static String hours(double h) {
        long minutes = Math.round(h * 60);
        return String.format(Locale.ROOT, "%d:%02d", minutes / 60, minutes % 60);
    }

    static Response complianceDashboard(Request request) throws JSONException {
        request.user();
        long academyId = request.longParam("acadId", 0);
        JSONObject body = new JSONObject();
        for (String type : new String[]{"course", "curriculum"}) {
            Map<Long, double[]> employees = perEmployee(request, academyId, type);
            int total = employees.size(), compliant = 0;
            double assigned = 0, spent = 0;
            for (double[] e : employees.values()) {
                if (e[1] == 1) compliant++;
                assigned += e[0];
                spent += e[2];
            }
            double progress = total == 0 ? 0 : Math.round(compliant * 1000.0 / total) / 10.0;
            long perEmployee = total == 0 ? 0 : Math.round(assigned / total);
            JSONObject general = new JSONObject().put("employees", total).put("compliantUsersNr", compliant)
                    .put("notCompliantUsersNr", total - compliant).put("compliantProgress", progress)
                    .put("hours", hours(spent));
            if ("course".equals(type)) {
                body.put("complianceCourses", new JSONObject().put("courses", items(request, academyId, type))
                        .put("total_employees", total).put("compliant", compliant)
                        .put("non_compliant", total - compliant).put("progress", progress));
                body.put("complianceCoursesByEmployees", new JSONObject().put("generalStats", general.put("courses", perEmployee)));
            } else {
                body.put("complianceCurricula", new JSONObject().put("curricula", items(request, academyId, type))
                        .put("employees", total).put("compliantUsersNr", compliant)
                        .put("notCompliantUsersNr", total - compliant).put("progress", progress));
                body.put("complianceCurriculaByEmployees", new JSONObject().put("generalStats", general.put("curricula", perEmployee)));
            }
        }
        return Response.ok(body);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** {completed, notCompleted, inTime, delayed} of one measure (training or assessment) over employees. */
    static JSONObject shares(JSONArray employees, String measure) throws JSONException {
        double done = 0, onTime = 0;
        int n = employees.length();
        for (int i = 0; i < n; i++) {
            done += employees.getJSONObject(i).optDouble(measure, 0);
            if (employees.getJSONObject(i).optBoolean("onTime")) onTime++;
        }
        double completed = n == 0 ? 0 : round(done / n), inTime = n == 0 ? 0 : round(onTime * 100 / n);
        return new JSONObject().put("completed", completed).put("notCompleted", round(100 - completed))
                .put("inTime", inTime).put("delayed", n == 0 ? 0 : round(100 - inTime));
    }

    static Response infographics(Request request) throws JSONException {
        request.user();
        long academyId = request.longParam("academy_id", 0);
        JSONArray obs = new JSONArray();
        JSONArray onBoardings = new JSONArray();
        JSONArray everyone = new JSONArray();
        for (JSONObject profile : request.store.where("onboardingProfiles", "academyId", academyId)) {
            JSONArray employees = inOrganisation(request, profile);
            for (int i = 0; i < employees.length(); i++) everyone.put(employees.get(i));
            JSONObject stats = new JSONObject().put("employees", employees.length())
                    .put("training", shares(employees, "training")).put("assessment", shares(employees, "assessment"))
                    .put("showAssessments", true);
            obs.put(new JSONObject().put("id", profile.optString("id")).put("name", profile.optString("name"))
                    .put("lastUpdate", profile.optLong("lastUpdate"))
                    .put("settings", new JSONObject().put("duration", profile.optInt("duration"))
                            .put("time_unit", profile.optInt("time_unit")).put("left", ""))
                    .put("stats", stats));
            onBoardings.put(new JSONObject().put("id", profile.optString("id")).put("academy_id", academyId)
                    .put("profile_name", profile.optString("name")).put("duration", profile.optInt("duration"))
                    .put("time_unit", profile.optInt("time_unit")).put("new_hires", employees.length()));
        }
        JSONObject training = shares(everyone, "training"), assessment = shares(everyone, "assessment");
        JSONObject totals = new JSONObject().put("employees", everyone.length())
                .put("training", training.getDouble("completed")).put("trainingOnTime", training.getDouble("inTime"))
                .put("assessments", assessment.getDouble("completed")).put("assessmentsOnTime", assessment.getDouble("inTime"));
        long updated = 0;
        for (JSONObject profile : request.store.where("onboardingProfiles", "academyId", academyId)) {
            updated = Math.max(updated, profile.optLong("lastUpdate"));
        }
        JSONObject details = new JSONObject().put("stats", totals).put("obs", obs).put("lastUpdated", updated);
        int[] byType = new int[5];
        long days = 0;
        java.util.List<JSONObject> profiles = request.store.where("onboardingProfiles", "academyId", academyId);
        for (JSONObject profile : profiles) {
            JSONArray activities = profile.optJSONArray("activities");
            for (int i = 0; activities != null && i < activities.length(); i++) {
                int type = activities.getJSONObject(i).optInt("type");
                if (type > 0 && type < byType.length) byType[type]++;
            }
            int unit = profile.optInt("time_unit");
            days += profile.optLong("duration") * (unit == 2 ? 7 : unit == 3 ? 30 : 1);
        }
        JSONObject aggregates = new JSONObject().put("onboardings", profiles.size()).put("courses", byType[1])
                .put("curricula", byType[2]).put("messages", byType[3]).put("assessments", byType[4])
                .put("avg_days", profiles.isEmpty() ? 0 : Math.round((double) days / profiles.size()));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("showPerformance", true).put("details", details)
                .put("onBoardings", onBoardings).put("aggregates", aggregates)));
    }

    /** The profile of the academy_id and id parameters, or null. */
    static JSONObject profile(Request request) {
        JSONObject profile = request.store.byId("onboardingProfiles", request.param("id", ""));
        return profile == null || !request.param("academy_id", "").equals(profile.optString("academyId")) ? null : profile;
    }

    /** The profile's employees whose profiles sit in the organisation of the filters[...] parameters (see inOrganisation). */
    static JSONArray inOrganisation(Request request, JSONObject profile) {
        JSONArray all = profile.optJSONArray("employees");
        JSONArray out = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            if (inOrganisation(request, "filters", all.optJSONObject(i).optLong("userId"))) out.put(all.opt(i));
        }
        return out;
    }

    /** The profile's employees in the filters[...] organisation whose names hold the searchByName words, each with their user. */
    static java.util.List<JSONObject[]> employees(Request request, JSONObject profile) {
        java.util.List<JSONObject[]> out = new java.util.ArrayList<>();
        String search = request.param("searchByName", "").trim().toLowerCase(Locale.ROOT);
        JSONArray employees = inOrganisation(request, profile);
        for (int i = 0; i < employees.length(); i++) {
            JSONObject e = employees.optJSONObject(i);
            JSONObject user = request.store.byId("users", e.optLong("userId"));
            String name = user == null ? "" : user.optString("firstName") + " " + user.optString("lastName");
            if (!search.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(search)) continue;
            out.add(new JSONObject[]{e, user});
        }
        return out;
    }

    /** An employee of a profile as the dashboards list them; on time or delayed as their status. */
    static JSONObject person(JSONObject[] employee) throws JSONException {
        JSONObject user = employee[1];
        boolean onTime = employee[0].optBoolean("onTime");
        String photo = user == null || user.optString("image").isEmpty() ? "{server}/images/avatar.png" : user.optString("image");
        return new JSONObject().put("id", employee[0].optLong("userId"))
                .put("name", user == null ? "" : user.optString("firstName") + " " + user.optString("lastName"))
                .put("photo", photo).put("profile_url", "").put("userDay", "")
                .put("onBoardingStatus", new JSONObject().put("className", onTime ? "green" : "red").put("text", onTime ? "On time" : "Delayed"));
    }

    static Response profileDashboard(Request request) throws JSONException {
        request.user();
        JSONObject profile = profile(request);
        if (profile == null) return Response.error(404, "No such onboarding profile");
        JSONArray all = inOrganisation(request, profile);
        JSONArray list = new JSONArray();
        for (JSONObject[] e : employees(request, profile)) {
            int done = e[0].optInt("training");
            list.put(person(e).put("training_completion", done)
                    .put("training_delayed", e[0].optBoolean("onTime") ? 0 : done)
                    .put("skill_assessment", e[0].optInt("assessment")).put("skill_assessment_delayed", 0));
        }
        JSONArray activities = new JSONArray();
        JSONArray source = profile.optJSONArray("activities");
        for (int i = 0; source != null && i < source.length(); i++) {
            JSONObject a = source.getJSONObject(i);
            activities.put(new JSONObject().put("id", a.optString("id")).put("from", a.optInt("from")).put("to", a.optInt("to"))
                    .put("type", a.optInt("type")).put("data", new JSONObject().put("id", a.optString("id")).put("name", a.optString("title"))));
        }
        JSONObject data = new JSONObject().put("id", profile.optString("id")).put("name", profile.optString("name"))
                .put("lastUpdate", profile.optLong("lastUpdate"))
                .put("settings", new JSONObject().put("duration", profile.optInt("duration")).put("time_unit", profile.optInt("time_unit")).put("left", ""))
                .put("stats", new JSONObject().put("employees", all.length()).put("training", shares(all, "training"))
                        .put("assessment", shares(all, "assessment")).put("showAssessments", true))
                .put("activities", activities)
                .put("employees", new JSONObject().put("data", list).put("more", false));
        return Response.ok(new JSONObject().put("data", data));
    }

    static Response activityDashboard(Request request) throws JSONException {
        request.user();
        JSONObject profile = profile(request);
        if (profile == null) return Response.error(404, "No such onboarding profile");
        String activityId = request.param("activity_id", "");
        JSONArray list = new JSONArray();
        for (JSONObject[] e : employees(request, profile)) {
            JSONObject progress = e[0].optJSONObject("activities");
            JSONObject p = progress == null ? null : progress.optJSONObject(activityId);
            list.put(person(e).put("progress", p == null ? 0 : p.optInt("completed"))
                    .put("delayedPercentage", p == null ? 0 : p.optInt("delayed")));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject()
                .put("activity_employees", new JSONObject().put("data", list).put("more", false))));
    }
}
