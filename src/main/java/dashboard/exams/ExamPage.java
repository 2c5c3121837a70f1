package dashboard.exams;

import core.schoox.utils.AppUtils;

import java.util.List;

import org.json.JSONObject;

public class ExamPage {
    private List exams;
    private boolean hasMore;

    /**
     * Parses an exam list response into a page object.
     *
     * @param response raw API response
     * @return parsed exam page or null when parsing fails
     */
    public static ExamPage parse(String response) {
        ExamPage page = new ExamPage();
        try {
            // The "data" object is read only for the "more" flag; the exam list itself is parsed
            // again from the full response text.
            JSONObject data = new JSONObject(response).getJSONObject("data");
            page.setExams(Exam.parseExamList(response));
            // optBoolean gives false when "more" is missing, so a response without it ends
            // pagination.
            page.setHasMore(data.optBoolean("more"));
            return page;
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return null;
        }
    }

    /**
     * Returns the exams contained in this page.
     *
     * @return list of loaded exams
     */
    public List getExams() {
        return exams;
    }

    /**
     * Indicates whether another page of exams is available.
     *
     * @return true when more exams can be loaded
     */
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Sets the exams contained in this page.
     *
     * @param exams list of exams to store
     */
    public void setExams(List exams) {
        this.exams = exams;
    }

    /**
     * Sets whether the backend reported more exams beyond this page.
     *
     * @param hasMore true when additional pages are available
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
