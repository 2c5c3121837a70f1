/*
 * Wraps an API reply whose "data" object may carry a vignette section and a message. The top-level
 * "status" and "message" go into the inherited ApiResult fields, with "message" stored as the
 * label. The nested "data.message" is kept separately in this class's message field, so the two
 * messages never overwrite each other.
 */
package app.progress;

import core.schoox.utils.ApiResult;
import core.schoox.utils.AppUtils;
import core.schoox.vignettes.VignetteSection;

import org.json.JSONObject;

public class SectionResponse extends ApiResult {
    private VignetteSection section;
    private String message;

    public static SectionResponse fromJson(JSONObject in) {
        if (in == null) return null;
        SectionResponse ob = new SectionResponse();
        ob.setSelected(false);
        try {
            ob.setStatus(in.optInt("status", 0));
            ob.setLabel(in.optString("message", ""));
            if (in.has("data")) {
                JSONObject dataObj = in.optJSONObject("data");
                // has checks only that the key exists. If "data" is not an object, dataObj is null
                // and this call throws NullPointerException. The catch logs it, leaving section
                // and message null while status and label are already set.
                if (dataObj.has("section")) {
                    ob.setSection(VignetteSection.parse(dataObj.optJSONObject("section")));
                }
                if (dataObj.has("message")) {
                    ob.setMessage(dataObj.optString("message", ""));
                }
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return ob;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public VignetteSection getSection() {
        return section;
    }

    public void setSection(VignetteSection section) {
        this.section = section;
    }
}
