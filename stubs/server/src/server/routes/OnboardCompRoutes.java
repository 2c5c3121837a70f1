package server.routes;

import java.util.LinkedHashMap;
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
 * onTime, assessment (percent)}]}, "complianceItems" {id, academyId, type "course" or "curriculum",
 * title}, "complianceStatus" {itemId, userId, compliant, hours}).
 * <ul>
 * <li>POST academies/panel/onboarding/actions.php?action=getOnBoardingsInfographics form academy_id
 * (filters[...] accepted, all employees counted): {"data": {"showPerformance": true, "details":
 * {"stats": {employees, training, trainingOnTime, assessments, assessmentsOnTime}, "lastUpdated",
 * "obs": [{id, name, lastUpdate, settings: {duration, time_unit, left}, stats: {employees, training:
 * {completed, notCompleted, inTime, delayed}, assessment: {...}, showAssessments}}]}}}: averages of the
 * profile's employees; inTime is the on-time share, delayed the rest, in percent.</li>
 * <li>POST mobile/dashboard.php?action=get_compliance_dashboard form acadId (organisation filters
 * sDropDowns[...] and membersType are accepted; every employee is counted): {"complianceCourses":
 * {courses, total_employees, compliant, non_compliant, progress}, "complianceCurricula": {curricula,
 * employees, compliantUsersNr, notCompliantUsersNr, progress}, "complianceCoursesByEmployees" and
 * "complianceCurriculaByEmployees": {"generalStats": {employees, compliantUsersNr,
 * notCompliantUsersNr, courses or curricula (per employee, rounded), compliantProgress, hours
 * ("H:MM" spent)}}}. An employee is compliant for a type when every item of that type assigned to
 * them is compliant; progress is the compliant share in percent.</li>
 * </ul>
 */
public class OnboardCompRoutes implements Routes {

    @Override
    public void register(Router router) {
        router.post("/mobile/dashboard.php?action=get_compliance_dashboard", OnboardCompRoutes::complianceDashboard);
        router.post("/academies/panel/onboarding/actions.php?action=getOnBoardingsInfographics", OnboardCompRoutes::infographics);
    }

    /** Per type: employee id → {items, compliant (all so far), hours}. */
    static Map<Long, double[]> perEmployee(Request request, long academyId, String type) {
        Map<Long, double[]> out = new LinkedHashMap<>();
        for (JSONObject status : request.store.list("complianceStatus")) {
            JSONObject item = request.store.byId("complianceItems", status.optLong("itemId"));
            if (item == null || item.optLong("academyId") != academyId || !type.equals(item.optString("type"))) continue;
            double[] e = out.computeIfAbsent(status.optLong("userId"), k -> new double[]{0, 1, 0});
            e[0]++;
            if (!status.optBoolean("compliant")) e[1] = 0;
            e[2] += status.optDouble("hours", 0);
        }
        return out;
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
        JSONArray everyone = new JSONArray();
        for (JSONObject profile : request.store.where("onboardingProfiles", "academyId", academyId)) {
            JSONArray employees = profile.optJSONArray("employees");
            if (employees == null) employees = new JSONArray();
            for (int i = 0; i < employees.length(); i++) everyone.put(employees.get(i));
            JSONObject stats = new JSONObject().put("employees", employees.length())
                    .put("training", shares(employees, "training")).put("assessment", shares(employees, "assessment"))
                    .put("showAssessments", true);
            obs.put(new JSONObject().put("id", profile.optString("id")).put("name", profile.optString("name"))
                    .put("lastUpdate", profile.optLong("lastUpdate"))
                    .put("settings", new JSONObject().put("duration", profile.optInt("duration"))
                            .put("time_unit", profile.optInt("time_unit")).put("left", ""))
                    .put("stats", stats));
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
        return Response.ok(new JSONObject().put("data", new JSONObject().put("showPerformance", true).put("details", details)));
    }
}
