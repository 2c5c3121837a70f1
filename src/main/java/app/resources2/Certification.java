/*
 * Holds one certification built by fromJson, which reads every field with optX calls so absent
 * keys give "" for strings, 0 for id and false for expired instead of throwing. There are no
 * setters, so values stay as parsed.
 */
package app.resources2;

import org.json.JSONObject;

public class Certification {
    private int id;
    private String certificationTime, url, name;
    private boolean expired;

    public static Certification fromJson(JSONObject json) {
        Certification certification = new Certification();
        certification.url = json.optString("url", "");
        // The timestamp text is kept unparsed; getCertificationTime and getDate both return this
        // same string.
        certification.certificationTime = json.optString("certificationTimeUTC", "");
        certification.id = json.optInt("id", 0);
        certification.expired = json.optBoolean("expired", false);
        certification.name = json.optString("name", "");

        return certification;
    }

    public String getCertificationTime() {
        return certificationTime;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExpired() {
        return expired;
    }

    /** The certificate's name, used for the downloaded file's name. */
    public String getName() {
        return name;
    }

    /** When it was awarded, as stored ("certificationTimeUTC"). */
    public String getDate() {
        return certificationTime;
    }
}
