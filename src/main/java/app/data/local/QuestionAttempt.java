/*
 * Holds one attempt id and the question ids sent with it, read from JSON by fromJson; failures are
 * logged and the object is returned anyway.
 */
package app.data.local;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAttempt implements Serializable {

    private long attemptId;
    private ArrayList<Long> questionIds;


    public static QuestionAttempt fromJson(JSONObject object){
        if (object == null) return null;
        QuestionAttempt question = new QuestionAttempt();
        try{
            // If "attemptId" is missing, this throws before anything is set, so attemptId stays 0
            // and questionIds stays null.
            question.setAttemptId(object.getLong("attemptId"));

            JSONArray array = object.getJSONArray("questionIds");
            ArrayList<Long> ids = new ArrayList<>();
            if (array != null)
                for (int i = 0 ; i < array.length() ; i ++){
                    ids.add(array.getLong(i));
                }

            // Assigned after the loop, so one unreadable id leaves questionIds null rather than a
            // partial list.
            question.setQuestionIds(ids);

        }catch (Exception ex){
            AppUtils.logException(ex);
        }
        return question;
    }


    public long getAttemptId() {
        return attemptId;
    }

    public ArrayList<Long> getQuestionIds() {
        return questionIds;
    }

    public void setAttemptId(long attemptId) {
        this.attemptId = attemptId;
    }

    public void setQuestionIds(ArrayList<Long> questionIds) {
        this.questionIds = questionIds;
    }
}
