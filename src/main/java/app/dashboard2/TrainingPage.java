/*
 * Parses one page of dashboard trainings from a response whose fields sit under a "data" object: a
 * counter, the loadMore and backgroundReport flags, and a trainings array parsed by
 * TrainingCourse.parseList. A page built by the constructor starts with an empty list.
 */
package app.dashboard2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrainingPage {
    private int counter;
    private boolean loadMore;
    private boolean backgroundReport;
    private List trainings;

    public TrainingPage() {
        trainings = new ArrayList();
    }

    /**
     * Null input, or a response without a "data" object, returns null; absent keys keep their
     * defaults, so {"data":{}} gives a page with no trainings and loadMore false.
     */
    public static TrainingPage parse(String json) {
        TrainingPage item = new TrainingPage();
        if (json == null) {
            return null;
        }

        try {
            JSONObject answerJson = new JSONObject(json).getJSONObject("data");

            if (answerJson.has("counter")) {
                item.setCounter(answerJson.optInt("counter"));
            }

            if (answerJson.has("loadMore")) {
                item.setLoadMore(answerJson.optBoolean("loadMore"));
            }

            if (answerJson.has("backgroundReport")) {
                item.setBackgroundReport(answerJson.optBoolean("backgroundReport"));
            }

            if (answerJson.has("trainings")) {
                item.setTrainings(TrainingCourse.parseList(answerJson.get("trainings").toString()));
            }

            return item;
        } catch (Exception e) {
            return null;
        }
    }

    public List getTrainings() {
        return trainings;
    }

    public boolean isBackgroundReport() {
        return backgroundReport;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setBackgroundReport(boolean backgroundReport) {
        this.backgroundReport = backgroundReport;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setTrainings(List trainings) {
        this.trainings = trainings;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }
}
