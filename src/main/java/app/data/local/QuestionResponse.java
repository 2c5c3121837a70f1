/*
 * Parses a question reply. "message" becomes the label, the error text comes from the top level or
 * from "data", and three "data" arrays become lists of QuestionAttempt through parseQuestions. A
 * nested error takes priority over a top-level one. Exceptions are logged and the partly filled
 * object is returned, so every list may be null.
 */
package app.data.local;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionResponse extends ListItem {

    private String errorMessage;


    private ArrayList<QuestionAttempt> submittedQuestions;
    private ArrayList<QuestionAttempt> failedQuestions;
    private ArrayList<QuestionAttempt> deletedQuestions;

    public static QuestionResponse fromJson(JSONObject object){
        // A null or key-less object gives null; anything else gives a response.
        if (object == null || object.length() == 0) return null;
        QuestionResponse questionResponse = new QuestionResponse();
        try{
            // A missing "message" is stored as an empty label.
            questionResponse.setLabel(object.optString("message" , ""));
            // A top-level "error" is stored here and is replaced below only when "data" carries its
            // own "error". If "data" is missing, this top-level value is the one kept.
            if (object.has("error")) questionResponse.setErrorMessage(object.optString("error" , ""));

            // Throws when "data" is absent, which skips all three lists and leaves them null.
            JSONObject data = object.getJSONObject("data");
            // A missing data error keeps the top-level value; an empty one is turned into null by getErrorMessage.
            questionResponse.setErrorMessage(data.optString("error" , questionResponse.errorMessage));

            // Each absent array becomes a null list, not an empty one; an empty array gives an
            // empty list.
            questionResponse.setSubmittedQuestions(parseQuestions(data.optJSONArray("submittedQuestions")));
            questionResponse.setFailedQuestions(parseQuestions(data.optJSONArray("failedQuestions")));
            questionResponse.setDeletedQuestions(parseQuestions(data.optJSONArray("deletedQuestions")));

        }catch (Exception ex){
            AppUtils.logException(ex);
        }

        return questionResponse;
    }


    /**
     * Builds one QuestionAttempt per element with QuestionAttempt.fromJson and stops at the first
     * element that is not an object, keeping the entries read so far. For example, [obj, obj, 5]
     * gives two entries and one logged exception.
     */
    public static ArrayList<QuestionAttempt> parseQuestions(JSONArray array){
        if (array == null) return null;
        ArrayList<QuestionAttempt> questions = new ArrayList<>();
        try{
            for (int i = 0 ; i < array.length() ; i ++){
                QuestionAttempt aux = QuestionAttempt.fromJson(array.getJSONObject(i));
                questions.add(aux);
            }
        }catch (Exception ex){
            AppUtils.logException(ex);
        }
        return questions;
    }


    public ArrayList<QuestionAttempt> getDeletedQuestions() {
        return deletedQuestions;
    }

    public String getErrorMessage() {
        return AppUtils.emptyToNull(errorMessage);
    }

    public ArrayList<QuestionAttempt> getFailedQuestions() {
        return failedQuestions;
    }

    public ArrayList<QuestionAttempt> getSubmittedQuestions() {
        return submittedQuestions;
    }

    public void setDeletedQuestions(ArrayList<QuestionAttempt> deletedQuestions) {
        this.deletedQuestions = deletedQuestions;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFailedQuestions(ArrayList<QuestionAttempt> failedQuestions) {
        this.failedQuestions = failedQuestions;
    }

    public void setSubmittedQuestions(ArrayList<QuestionAttempt> submittedQuestions) {
        this.submittedQuestions = submittedQuestions;
    }


}
