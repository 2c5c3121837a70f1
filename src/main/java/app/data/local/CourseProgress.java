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
    // The course's status, completion and attempt line after the update (optional keys: 0, false, "").
    public final int status;
    public final boolean courseCompleted;
    public final String attemptInfo;

    public CourseProgress(long courseId, double progress, boolean hasCertifications, boolean retake, String totalTime, int status, boolean courseCompleted, String attemptInfo) {
        this.courseId = courseId;
        this.progress = progress;
        this.hasCertifications = hasCertifications;
        this.retake = retake;
        this.totalTime = totalTime;
        this.status = status;
        this.courseCompleted = courseCompleted;
        this.attemptInfo = attemptInfo;
    }


    /**
     * Every key but the last three is required; a missing or mistyped key throws JSONException instead of yielding a
     * default value.
     */
    public static CourseProgress fromJson(JSONObject object) throws JSONException {
        return new CourseProgress(
                object.getLong("courseId"),
                object.getDouble("courseProgress"),
                object.getBoolean("hasCertifications"),
                object.getBoolean("retake"),
                object.getString("courseTotalTime"),
                object.optInt("status"),
                object.optBoolean("courseCompleted"),
                object.optString("attemptInfo")
        );
    }

}
