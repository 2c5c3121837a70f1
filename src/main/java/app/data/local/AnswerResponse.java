/*
 * Turns a JSON reply into three lists of AnswerSession entries (submitted, failed, deleted) plus
 * an error text. fromJson reads each top-level array through parseAnswers, which builds one entry
 * per element with AnswerSession.fromJson. An absent array leaves that list null rather than
 * empty. Parsing problems are logged instead of thrown, so callers get a partly filled object and
 * must null-check every list.
 */
package app.data.local;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerResponse extends ListItem {

    private String errorMessage;


    private ArrayList<AnswerSession> submittedAnswers;
    private ArrayList<AnswerSession> failedAnswers;
    private ArrayList<AnswerSession> deletedAnswers;

    public static AnswerResponse fromJson(JSONObject object){
        // A null object and a key-less object both give null instead of an empty response.
        if (object == null || object.length() == 0) return null;
        AnswerResponse answerResponse = new AnswerResponse();
        try{

            // A missing "error" is stored as "", and getErrorMessage passes the stored text
            // through AppUtils.emptyToNull.
            answerResponse.setErrorMessage(object.optString("error" , ""));
            answerResponse.setSubmittedAnswers(parseAnswers(object.optJSONArray("submittedAnswers")));
            answerResponse.setFailedAnswers(parseAnswers(object.optJSONArray("failedAnswers")));
            answerResponse.setDeletedAnswers(parseAnswers(object.optJSONArray("deletedAnswers")));

        }catch (Exception ex){
            AppUtils.logException(ex);
        }

        return answerResponse;
    }


    /**
     * Stops at the first element that is not an object and keeps what was read so far. For
     * example, [obj, "x", obj] gives a list with one entry, and the exception is logged.
     */
    public static ArrayList<AnswerSession> parseAnswers(JSONArray array){
        if (array == null) return null;
        ArrayList<AnswerSession> answers = new ArrayList<>();
        try{
            for (int i = 0 ; i < array.length() ; i ++){
                AnswerSession aux = AnswerSession.fromJson(array.getJSONObject(i));
                answers.add(aux);
            }
        }catch (Exception ex){
            AppUtils.logException(ex);
        }
        return answers;
    }


    public ArrayList<AnswerSession> getDeletedAnswers() {
        return deletedAnswers;
    }

    public String getErrorMessage() {
        return AppUtils.emptyToNull(errorMessage);
    }

    public ArrayList<AnswerSession> getFailedAnswers() {
        return failedAnswers;
    }

    public ArrayList<AnswerSession> getSubmittedAnswers() {
        return submittedAnswers;
    }

    public void setDeletedAnswers(ArrayList<AnswerSession> deletedAnswers) {
        this.deletedAnswers = deletedAnswers;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFailedAnswers(ArrayList<AnswerSession> failedAnswers) {
        this.failedAnswers = failedAnswers;
    }

    public void setSubmittedAnswers(ArrayList<AnswerSession> submittedAnswers) {
        this.submittedAnswers = submittedAnswers;
    }


}
