/*
 * Parses a JSON array of training entries into Serializable TrainingItem records and tags each one
 * with the caller's sourceType. parseList calls parse for each element and keeps only the elements
 * that parse successfully. The trainee and trainer counts come from two nested objects. Getters
 * here cover only id, name, photo, progress and the past home assignments count.
 */
package app.dashboard2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingItem implements Serializable {
    private long id;
    private String name;
    private String photo;
    private boolean completion;
    private long date;
    private int progress;
    private long updatedDate;
    private int sourceType;

    private int allTrainees;
    private int openTrainees;
    private int doneTrainees;

    private int allTrainers;
    private int openTrainers;
    private int doneTrainers;

    private int pastHomeAssignments;
    private boolean hasOpenTasks;

    /**
     * Null input returns null before any instance is made, and any exception while reading also
     * returns null.
     */
    private static TrainingItem parse(String json, int sourceType) {
        if (json == null) {
            return null;
        }

        TrainingItem item = new TrainingItem();

        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("id")) {
                item.setId(jsonObject.optLong("id"));
            }
            if (jsonObject.has("name")) {
                item.setName(jsonObject.optString("name"));
            }
            if (jsonObject.has("photo")) {
                item.setPhoto(jsonObject.optString("photo"));
            }
            // Keys read with opt and no has check fall back to false or 0 when absent, so {"id":7}
            // still yields an item with progress 0 and completion false.
            item.setCompletion(jsonObject.optBoolean("completion"));
            item.setDate(jsonObject.optLong("date"));
            // updatedDate is filled from the same "date" key as date, so both hold the same value.
            item.setUpdatedDate(jsonObject.optLong("date"));
            item.setProgress(jsonObject.optInt("progress"));

            if (jsonObject.has("completedByTrainee")) {
                // If the key exists but its value is not an object, optJSONObject returns null and
                // the next call throws; the catch turns that into a null item, so the entry is
                // dropped.
                JSONObject completedByTrainee = jsonObject.optJSONObject("completedByTrainee");
                item.setAllTrainees(completedByTrainee.optInt("all"));
                item.setOpenTrainees(completedByTrainee.optInt("open"));
                item.setDoneTrainees(completedByTrainee.optInt("done"));
            }

            if (jsonObject.has("completedByTrainer")) {
                // Same handling as the trainee block: a value that is not an object drops the
                // entry.
                JSONObject trainers = jsonObject.optJSONObject("completedByTrainer");
                item.setAllTrainers(trainers.optInt("all"));
                item.setOpenTrainers(trainers.optInt("open"));
                item.setDoneTrainers(trainers.optInt("done"));
            }
            item.setHasOpenTasks(jsonObject.optBoolean("openTasks"));
            item.setPastHomeAssignments(jsonObject.optInt("pastHomeAssignmentsCount"));
            item.setSourceType(sourceType);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null input gives an empty list, and text that is not a JSON array is logged and gives an
     * empty list. Example: [{"id":1,"progress":40},{"id":2,"completedByTrainee":3}] gives one
     * item, id 1 with progress 40, because the second entry's trainee value is not an object.
     */
    public static List parseList(String json, int sourceType) {
        List items = new ArrayList();
        if (json == null) {
            return items;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                TrainingItem trainingItem = TrainingItem.parse(jsonArray.get(i).toString(), sourceType);
                if (trainingItem != null) {
                    items.add(trainingItem);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            return new ArrayList();
        }

        return items;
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

    public void setAllTrainees(int allTrainees) {
        this.allTrainees = allTrainees;
    }

    public void setDoneTrainees(int doneTrainees) {
        this.doneTrainees = doneTrainees;
    }

    public void setOpenTrainees(int openTrainees) {
        this.openTrainees = openTrainees;
    }

    public void setAllTrainers(int allTrainers) {
        this.allTrainers = allTrainers;
    }

    public void setDoneTrainers(int doneTrainers) {
        this.doneTrainers = doneTrainers;
    }

    public void setOpenTrainers(int openTrainers) {
        this.openTrainers = openTrainers;
    }

    public void setCompletion(boolean completion) {
        this.completion = completion;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHasOpenTasks(boolean hasOpenTasks) {
        this.hasOpenTasks = hasOpenTasks;
    }

    public int getPastHomeAssignments() {
        return pastHomeAssignments;
    }

    public void setPastHomeAssignments(int pastHomeAssignments) {
        this.pastHomeAssignments = pastHomeAssignments;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUpdatedDate(long updatedDate) {
        this.updatedDate = updatedDate;
    }
}
