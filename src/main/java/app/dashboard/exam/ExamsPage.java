/*
 * Holds one parsed page of the exam list: a counter, a load-more flag and the ExamSummary list,
 * all built by parse from the response text.
 */
package app.dashboard.exam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExamsPage {

    private int counter;
    private boolean loadMore;
    private List exams = new ArrayList();

    public static ExamsPage parse(String response) {
        ExamsPage examsPage = new ExamsPage();
        // Null input or any parse error gives null; absent keys keep the defaults 0, false and an
        // empty list.
        if (response == null) return null;
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("counter")) {
                examsPage.setCounter(json.optInt("counter"));
            }
            if (json.has("loadMore")) {
                examsPage.setLoadMore(json.optBoolean("loadMore"));
            }
            if (json.has("exams")) {
                // Exams that fail to parse are dropped by parseList, so the list can be shorter
                // than the array.
                List examsList = ExamSummary.parseList(json.get("exams").toString());
                examsPage.setExams(examsList);
            }
        } catch (Exception e) {
            return null;
        }
        return examsPage;
    }

    public List getExams() {
        return exams;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setExams(List exams) {
        this.exams = exams;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }
}
