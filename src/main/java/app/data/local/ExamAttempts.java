/*
 * Holds one exam id and its attempt ids, built from JSON by fromJson; errors are logged and a
 * possibly half-filled object is still returned.
 */
package app.data.local;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamAttempts implements Serializable {

    private long examId;
    private ArrayList<Long> attemptIds;


    public static ExamAttempts fromJson(JSONObject object){
        if (object == null) return null;
        ExamAttempts attempts = new ExamAttempts();
        try{
            // A missing or non-numeric "examId" throws here, so examId stays 0 and attemptIds
            // stays null.
            attempts.setExamId(object.getLong("examId"));

            JSONArray array = object.getJSONArray("attemptIds");
            ArrayList<Long> ids = new ArrayList<>();
            for (int i = 0 ; i < array.length() ; i ++){
                ids.add(array.getLong(i));
            }

            // Set only after the whole array parses, so one bad id leaves attemptIds null, not a
            // shorter list.
            attempts.setAttemptIds(ids);

        }catch (Exception ex){
            AppUtils.logException(ex);
        }
        return attempts;
    }


    public ArrayList<Long> getAttemptIds() {
        return attemptIds;
    }

    public long getExamId() {
        return examId;
    }

    public void setAttemptIds(ArrayList<Long> attemptIds) {
        this.attemptIds = attemptIds;
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }
}
