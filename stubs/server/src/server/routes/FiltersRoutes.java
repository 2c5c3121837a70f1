package server.routes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;

/**
 * The organisation filter's dropdowns, over the seed/filters.json collections "orgTypes",
 * "orgAboveUnits" (typeId), "orgUnits" (typeId, aboveUnitId) and "orgJobs" (unitIds), each kept
 * per academy (academyId).
 * <ul>
 * <li>POST academies/panel/organize/dropdowns.php (academyId, page, sDropDowns[sType],
 * sDropDowns[sAboveUnit], sDropDowns[sUnit], sDropDowns[sJob]; OrganizeFilterDropdownsTask):
 * {"visible", "dropdowns": {"type", "aboveUnit", "unit", "job"}}, each list an "All" option of id 0
 * followed by the academy's items that fit the ids sent (0: any): above units of the type, units
 * of the type and above unit, jobs of the unit; units and above units name their type as
 * typeParentId.</li>
 * </ul>
 */
public class FiltersRoutes implements Routes {

    @Override
    public void register(Router router) {
        router.post("/academies/panel/organize/dropdowns.php", FiltersRoutes::dropdowns);
    }

    static Response dropdowns(Request request) throws JSONException {
        request.user();
        String academyId = request.param("academyId", "");
        String type = selected(request, "sType");
        String aboveUnit = selected(request, "sAboveUnit");
        String unit = selected(request, "sUnit");

        JSONArray types = options("All Types");
        for (JSONObject item : request.store.where("orgTypes", "academyId", academyId)) {
            types.put(option(item, null));
        }
        JSONArray aboveUnits = options("All Above Units");
        for (JSONObject item : request.store.where("orgAboveUnits", "academyId", academyId)) {
            if (fits(item, "typeId", type)) {
                aboveUnits.put(option(item, item.optString("typeId")));
            }
        }
        JSONArray units = options("All Units");
        for (JSONObject item : request.store.where("orgUnits", "academyId", academyId)) {
            if (fits(item, "typeId", type) && fits(item, "aboveUnitId", aboveUnit)) {
                units.put(option(item, item.optString("typeId")));
            }
        }
        JSONArray jobs = options("All Jobs");
        for (JSONObject item : request.store.where("orgJobs", "academyId", academyId)) {
            if ("0".equals(unit) || contains(item.optJSONArray("unitIds"), unit)) {
                jobs.put(option(item, null));
            }
        }

        JSONObject dropdowns = new JSONObject();
        dropdowns.put("type", types);
        dropdowns.put("aboveUnit", aboveUnits);
        dropdowns.put("unit", units);
        dropdowns.put("job", jobs);
        JSONObject out = new JSONObject();
        out.put("visible", true);
        out.put("dropdowns", dropdowns);
        return Response.ok(out);
    }

    /** The id sent under sDropDowns[name]; missing or empty counts as 0, no filter. */
    private static String selected(Request request, String name) {
        String value = request.param("sDropDowns[" + name + "]", "");
        return value.isEmpty() ? "0" : value;
    }

    private static boolean fits(JSONObject item, String field, String id) {
        return "0".equals(id) || id.equals(item.optString(field));
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray options(String allName) throws JSONException {
        JSONObject all = new JSONObject();
        all.put("id", "0");
        all.put("name", allName);
        return new JSONArray().put(all);
    }

    private static JSONObject option(JSONObject item, String typeParentId) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("id", item.optString("id"));
        out.put("name", item.optString("name"));
        if (typeParentId != null) {
            out.put("typeParentId", typeParentId);
        }
        return out;
    }
}
