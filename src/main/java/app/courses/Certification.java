package app.courses;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One certificate the user holds for a learning path: the file to download, when it was awarded
 * and whether it has expired.
 */
public class Certification implements Serializable {

    private int id;
    private String url;
    private String certificationTimeUTC;
    private boolean expired;

    public static Certification fromJson(JSONObject o) {
        Certification certification = new Certification();
        certification.id = o.optInt("id", 0);
        certification.url = o.optString("url", "");
        certification.certificationTimeUTC = o.optString("certificationTimeUTC", "");
        certification.expired = o.optBoolean("expired", false);
        return certification;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getCertificationTimeUTC() {
        return certificationTimeUTC;
    }

    public boolean isExpired() {
        return expired;
    }
}
