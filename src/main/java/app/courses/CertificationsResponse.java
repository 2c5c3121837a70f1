/*
 * Reads a curriculum reply into a ListItem. The status goes into the position, the message into
 * the label, and the certificates under data.certifications into a raw list of Certification.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The learning path's certificates ("get_curriculum_certifications"): status and message as the
 * other curriculum replies carry them, and the list under data.certifications.
 */
public class CertificationsResponse extends core.schoox.utils.ListItem {

    private ArrayList certifications;

    public static CertificationsResponse fromJson(JSONObject o) {
        CertificationsResponse response = new CertificationsResponse();
        response.setSelected(false);
        // A null reply gives an empty response with a null list.
        if (o == null)
            return response;
        try {
            response.setPosition(o.optInt("status", 0));
            response.setLabel(o.optString("message", ""));
            JSONObject data = o.optJSONObject("data");
            JSONArray list = data != null ? data.optJSONArray("certifications") : null;
            if (list != null) {
                ArrayList certifications = new ArrayList();
                for (int i = 0; i < list.length(); i++) {
                    // getJSONObject throws on a non-object entry; the catch then drops the whole
                    // list, since it is assigned only after the loop.
                    certifications.add(Certification.fromJson(list.getJSONObject(i)));
                }
                response.certifications = certifications;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return response;
    }

    /** Null when the reply had no list. */
    public ArrayList getCertifications() {
        return certifications;
    }
}
