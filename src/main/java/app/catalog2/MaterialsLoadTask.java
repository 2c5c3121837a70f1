/*
 * Fetches one page of supplemental materials as an ApiService.ApiTask, choosing between two
 * endpoints. A tpId of -1 requests course or lecture materials and merges any extra filter
 * parameters into the request. Any other tpId requests the course's supplemental materials for
 * that training path. Both branches add offset and search. doInBackground only delegates to
 * performRequest.
 */
package app.catalog2;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class MaterialsLoadTask extends ApiService.ApiTask {

    private int courseId;
    private int tpId;
    private int lectureId;
    private int offset;
    private String search;
    private HashMap extraParams;

    public MaterialsLoadTask(int courseId, int tpId, int lectureId, int offset, String search, HashMap extraParams, ApiService.ApiTaskListener listener) {
        super(listener);
        this.courseId = courseId;
        this.tpId = tpId;
        this.lectureId = lectureId;
        this.offset = offset;
        this.search = search;
        this.extraParams = extraParams;
    }

    @Override
    protected String performRequest(Void... params) {

        String url;
        HashMap<String, Object> m = new HashMap<>();

        // The fragment passes its curriculumId as tpId, so only -1 selects the course/lecture
        // endpoint.
        if (tpId == -1) {
            // get course or lecture materials

            url = AppUtils.baseUrl + "course/card/actions/actions.php?";

            m.put("action", "getMaterials");
            m.put("cid", String.valueOf(courseId));
            m.put("lid", String.valueOf(lectureId));

            // Extras are added after cid and lid, so a "lid" key in them overrides lectureId. For
            // example, lid -1 with the extras {"lid":"0","langId":"0"} sends lid "0".
            if (extraParams != null) {
                m.putAll(extraParams);
            }
        } else {
            // get curriculum course supplemental materials for given training path
            url = AppUtils.baseUrl + "academies/tp/ajax/actions.php?";
            m.put("action", "getSupplementalMaterialInfo");
            // This endpoint expects "cId", while the other one uses "cid".
            m.put("cId", String.valueOf(courseId));
            m.put("tpId", String.valueOf(tpId));
        }

        // Offset and search are added last on both paths, so they replace any keys of the same
        // name in the extras.
        m.put("offset", String.valueOf(offset));
        // The fragment always passes an empty search string.
        m.put("search", search);


        ApiService service = ApiService.INSTANCE;
        return service.doPostRequest(url, 1, m, null, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        return performRequest(params);
    }
}
