/*
 * Parses an exam reply. The top-level "message" becomes the list label, and the nested "data"
 * object supplies an error text, three lists of ExamAttempts and a list of ExamProgress. Each
 * attempts array goes through parseExams, which calls ExamAttempts.fromJson for each element,
 * while ExamProgress.listFromJson reads pending exams from the whole data object. Failures are
 * logged rather than thrown, so every field set after the failing step stays null.
 */
package app.data.local;

import app.course.progress2.ExamProgress;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamResponse extends ListItem {

    private String errorMessage;


    private ArrayList<ExamAttempts> submittedExams;
    private ArrayList<ExamAttempts> failedExams;
    private ArrayList<ExamAttempts> deletedExams;
    private ArrayList<ExamProgress> pendingExams;


    public static ExamResponse fromJson(JSONObject object){
        // Null and key-less objects give null; any other object gives a response, even if nothing
        // below parses.
        if (object == null || object.length() == 0) return null;
        ExamResponse answerResponse = new ExamResponse();
        try{
            answerResponse.setLabel(object.optString("message" , ""));

            // A missing "data" throws here, after the label was set, leaving the error text and
            // all four lists null.
            JSONObject data = object.getJSONObject("data");
            answerResponse.setErrorMessage(data.optString("error" , ""));
            answerResponse.setSubmittedExams(parseExams(data.optJSONArray("submittedExams")));
            answerResponse.setFailedExams(parseExams(data.optJSONArray("failedExams")));
            answerResponse.setDeletedExams(parseExams(data.optJSONArray("deletedExams")));

            // Runs last, so any earlier failure leaves pendingExams null.
            answerResponse.setPendingExams(ExamProgress.listFromJson(data));

        }catch (Exception ex){
            AppUtils.logException(ex);
        }

        return answerResponse;
    }


    /**
     * Returns null for an absent array; otherwise it stops at the first element that is not an
     * object and returns the entries read before it.
     */
    public static ArrayList<ExamAttempts> parseExams(JSONArray array){
        if (array == null) return null;
        ArrayList<ExamAttempts> questions = new ArrayList<>();
        try{
            for (int i = 0 ; i < array.length() ; i ++){
                ExamAttempts aux = ExamAttempts.fromJson(array.getJSONObject(i));
                questions.add(aux);
            }
        }catch (Exception ex){
            AppUtils.logException(ex);
        }
        return questions;
    }


    public ArrayList<ExamAttempts> getDeletedExams() {
        return deletedExams;
    }

    public String getErrorMessage() {
        return AppUtils.emptyToNull(errorMessage);
    }

    public ArrayList<ExamAttempts> getFailedExams() {
        return failedExams;
    }

    public ArrayList<ExamAttempts> getSubmittedExams() {
        return submittedExams;
    }


    public ArrayList<ExamProgress> getPendingExams() {
        return pendingExams;
    }

    public void setDeletedExams(ArrayList<ExamAttempts> deletedExams) {
        this.deletedExams = deletedExams;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFailedExams(ArrayList<ExamAttempts> failedExams) {
        this.failedExams = failedExams;
    }

    public void setSubmittedExams(ArrayList<ExamAttempts> submittedExams) {
        this.submittedExams = submittedExams;
    }

    public void setPendingExams(ArrayList<ExamProgress> pendingExams) {
        this.pendingExams = pendingExams;
    }
}
