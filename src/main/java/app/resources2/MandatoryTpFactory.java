/*
 * Serializable record of a mandatory training plan's id, name, course id, link and blockCourse
 * flag, created from a JSONObject by fromJson.
 */
package app.resources2;

import java.io.Serializable;

import org.json.JSONObject;

public class MandatoryTpFactory implements Serializable {

    private int trainingPlanId;
    private String name;
    private int courseId;
    private String link;
    private boolean blockCourse;

    public MandatoryTpFactory(int trainingPlanId, String name, int courseId, String link, boolean blockCourse) {
        this.trainingPlanId = trainingPlanId;
        this.name = name;
        this.courseId = courseId;
        this.link = link;
        this.blockCourse = blockCourse;
    }

    /**
     * Reads the keys tpId, tpName, courseId, tpLink and blockCourse, and each missing key falls
     * back to 0, an empty string or false, so partial JSON does not throw here.
     */
    public static MandatoryTpFactory fromJson(JSONObject json){
        return new MandatoryTpFactory(json.optInt("tpId", 0),
                json.optString("tpName", ""),
                json.optInt("courseId", 0),
                json.optString("tpLink", ""),
                json.optBoolean("blockCourse", false));

    }
}
