/*
 * Builds a serializable summary of a program from a JSON object string: id, name, photo, date,
 * completion and open-task flags, trainee and trainer counts, progress, and an optional average
 * score. parse reads one object and leaves fields at their Java defaults when keys are missing.
 * parseList runs parse on each element of a JSON array, turning every element back into a string
 * first. Only some of the parsed fields have a getter.
 */
package app.task;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String photo;
    private boolean completion;
    private String date;
    private boolean openTasks;
    private int traineeAll;
    private int traineeOpen;
    private int traineeDone;
    private int trainerAll;
    private int trainerOpen;
    private int trainerDone;
    private boolean showAverageScore;
    private int progress;
    /**
     * Boxed so that null can mean no score, distinct from a real score of 0.
     */
    private Integer averageScore;

    /**
     * Returns null for null input or on any exception. That includes a completedByTrainee or
     * completedByTrainer key whose value is neither an object nor JSON null: optJSONObject then returns null, and
     * the next optInt call throws.
     */
    public static ProgramSummary parse(String wsResult) {
        if (wsResult == null)
            return null;
        // Fields not touched below keep Java defaults: 0 for id and counts, false for flags, null
        // for strings.
        ProgramSummary pogramSummary = new ProgramSummary();
        try {
            JSONObject jsObject = new JSONObject(wsResult);
            // optLong yields 0 when id is present but not numeric, so {"id":"x"} gives id 0 rather
            // than failing the parse.
            if (jsObject.has("id") && jsObject.optString("id") != null) {
                pogramSummary.setId(jsObject.optLong("id"));
            }
            if (jsObject.has("name") && jsObject.optString("name") != null) {
                pogramSummary.setName(jsObject.optString("name"));
            }
            if (jsObject.has("photo") && jsObject.optString("photo") != null) {
                pogramSummary.setPhoto(jsObject.optString("photo"));
            }
            if (jsObject.has("completion")) {
                pogramSummary.setCompletion(jsObject.optBoolean("completion", false));
            }
            if (jsObject.has("date") && jsObject.optString("date") != null) {
                pogramSummary.setDate(jsObject.optString("date"));
            }
            if (jsObject.has("openTasks")) {
                pogramSummary.setOpenTasks(jsObject.optBoolean("openTasks", false));
            }
            // isNull also catches an explicit JSON null, so {"completedByTrainee":null} leaves the
            // three trainee counts at 0. A missing all, open or done key inside the object also
            // reads as 0.
            if (jsObject.has("completedByTrainee") && !jsObject.isNull("completedByTrainee")) {
                JSONObject taskTrainee = jsObject.optJSONObject("completedByTrainee");
                pogramSummary.setTraineeAll(taskTrainee.optInt("all"));
                pogramSummary.setTraineeOpen(taskTrainee.optInt("open"));
                pogramSummary.setTraineeDone(taskTrainee.optInt("done"));
            }
            if (jsObject.has("completedByTrainer") && !jsObject.isNull("completedByTrainer")) {
                JSONObject taskTrainer = jsObject.optJSONObject("completedByTrainer");
                pogramSummary.setTrainerAll(taskTrainer.optInt("all"));
                pogramSummary.setTrainerOpen(taskTrainer.optInt("open"));
                pogramSummary.setTrainerDone(taskTrainer.optInt("done"));
            }
            // Unlike the keys above, these two are set on every parse: a missing or non-boolean
            // showAverageScore gives false, and a missing progress gives 0.
            pogramSummary.setShowAverageScore(jsObject.optBoolean("showAverageScore", false));
            pogramSummary.setProgress(jsObject.optInt("progress", 0));
            // Example: {"averageScore":72} stores 72, while {"averageScore":null} or no key stores
            // null, which getAverageScore returns unchanged.
            if (jsObject.has("averageScore") && !jsObject.isNull("averageScore")) {
                pogramSummary.setAverageScore(jsObject.optInt("averageScore", 0));
            } else {
                pogramSummary.setAverageScore(null);
            }

            return pogramSummary;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a raw List of ProgramSummary. An element that parse rejects is added as null, so
     * callers must null-check each entry.
     */
    public static List parseList(String wsResult) {
        List pSummaries = new ArrayList();
        try {
            // A malformed array, or an element that is not an object, raises JSONException. It is
            // logged and the list built so far is returned, so [obj, 5, obj] yields one summary.
            JSONArray jsArray = new JSONArray(wsResult);
            int count = jsArray.length();
            for (int i = 0; i < count; i++) {
                pSummaries.add(parse(jsArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return pSummaries;
    }

    public Integer getAverageScore() {
        return averageScore;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isShowAverageScore() {
        return showAverageScore;
    }

    public void setAverageScore(Integer averageScore) {
        this.averageScore = averageScore;
    }

    public void setTraineeAll(int traineeAll) {
        this.traineeAll = traineeAll;
    }

    public void setTraineeDone(int traineeDone) {
        this.traineeDone = traineeDone;
    }

    public void setTraineeOpen(int traineeOpen) {
        this.traineeOpen = traineeOpen;
    }

    public void setTrainerAll(int trainerAll) {
        this.trainerAll = trainerAll;
    }

    public void setTrainerDone(int trainerDone) {
        this.trainerDone = trainerDone;
    }

    public void setTrainerOpen(int trainerOpen) {
        this.trainerOpen = trainerOpen;
    }

    public void setCompletion(boolean completion) {
        this.completion = completion;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenTasks(boolean openTasks) {
        this.openTasks = openTasks;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setShowAverageScore(boolean showAverageScore) {
        this.showAverageScore = showAverageScore;
    }
}
