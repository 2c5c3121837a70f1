package app.data.local;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable snapshot of one course's progress; Serializable so it can travel in a Bundle or
 * Intent.
 */
public class CourseProgress implements Serializable {

    public final long courseId;
    public final double progress;
    public final boolean hasCertifications;
    public final boolean retake;
    public final String totalTime;

    public CourseProgress(long courseId, double progress, boolean hasCertifications, boolean retake, String totalTime) {
        this.courseId = courseId;
        this.progress = progress;
        this.hasCertifications = hasCertifications;
        this.retake = retake;
        this.totalTime = totalTime;
    }


    /**
     * Every key is required; a missing or mistyped key throws JSONException instead of yielding a
     * default value.
     */
    public static CourseProgress fromJson(JSONObject object) throws JSONException {
        return new CourseProgress(
                object.getLong("courseId"),
                object.getDouble("courseProgress"),
                object.getBoolean("hasCertifications"),
                object.getBoolean("retake"),
                object.getString("courseTotalTime")
        );
    }

}
