/*
 * Holds a completion summary parsed from a server reply: counts, progress, average score, the
 * linked entity and flags from the training details. parse fills the ListItem position and label
 * from status and message, then reads data.embeds.completion, data.embeds.entity and data.jt
 * independently, so any of them may be missing. Fields it never reaches keep Java defaults (0,
 * false, null). Any exception discards the whole result and returns null.
 */
package elverio;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class SyraLorStatus extends ListItem {
    private String signOffTypeLabel;
    private String entityTitle;
    private String entityImage;
    private int traineeOpenCount;
    private int traineeAllCount;
    /**
     * Filled from the same "all" value as traineeAllCount, so the two match after parse.
     */
    private int traineeTotalCount;
    private int trainerOpenCount;
    private int trainerAllCount;
    /**
     * 0 when the entity object lacks an id or is absent.
     */
    private int entityId;
    private int entityProgress;
    /**
     * -1 means the reply had no usable score, either because the key is missing or because its
     * value is not a number.
     */
    private int averageScore;
    private int progress;
    private boolean showAverageScore;
    private boolean typeOne;
    private boolean evaluation;
    /**
     * Boxed so it can hold three states: true, false, or null when the reply omits the key or
     * sends JSON null.
     */
    private Boolean neededInCourseCompletion;


    // Getters
    public int getAverageScore() {
        return averageScore;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getEntityImage() {
        return entityImage;
    }

    public int getEntityProgress() {
        return entityProgress;
    }

    public String getEntityTitle() {
        return entityTitle;
    }

    public int getProgress() {
        return progress;
    }

    public String getSignOffTypeLabel() {
        return signOffTypeLabel;
    }

    public int getTraineeTotalCount() {
        return traineeTotalCount;
    }

    public int getTraineeOpenCount() {
        return traineeOpenCount;
    }

    public int getTraineeAllCount() {
        return traineeAllCount;
    }

    public int getTrainerOpenCount() {
        return trainerOpenCount;
    }

    public int getTrainerAllCount() {
        return trainerAllCount;
    }

    public boolean isEvaluation() {
        return evaluation;
    }

    public Boolean getNeededInCourseCompletion() {
        return neededInCourseCompletion;
    }

    public boolean isShowAverageScore() {
        return showAverageScore;
    }

    public boolean isTypeOne() {
        return typeOne;
    }

    // Setters
    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    public void setEvaluation(boolean evaluation) {
        this.evaluation = evaluation;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setEntityImage(String entityImage) {
        this.entityImage = entityImage;
    }

    public void setEntityProgress(int entityProgress) {
        this.entityProgress = entityProgress;
    }

    public void setEntityTitle(String entityTitle) {
        this.entityTitle = entityTitle;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setNeededInCourseCompletion(Boolean neededInCourseCompletion) {
        this.neededInCourseCompletion = neededInCourseCompletion;
    }

    public void setShowAverageScore(boolean showAverageScore) {
        this.showAverageScore = showAverageScore;
    }

    public void setSignOffTypeLabel(String signOffTypeLabel) {
        this.signOffTypeLabel = signOffTypeLabel;
    }

    public void setTypeOne(boolean typeOne) {
        this.typeOne = typeOne;
    }

    public void setTraineeTotalCount(int traineeTotalCount) {
        this.traineeTotalCount = traineeTotalCount;
    }

    public void setTraineeOpenCount(int traineeOpenCount) {
        this.traineeOpenCount = traineeOpenCount;
    }

    public void setTraineeAllCount(int traineeAllCount) {
        this.traineeAllCount = traineeAllCount;
    }

    public void setTrainerOpenCount(int trainerOpenCount) {
        this.trainerOpenCount = trainerOpenCount;
    }

    public void setTrainerAllCount(int trainerAllCount) {
        this.trainerAllCount = trainerAllCount;
    }

    public static SyraLorStatus parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        SyraLorStatus jt = new SyraLorStatus();
        // Parsed statuses are unselected, unlike the selected placeholder the repository sets on
        // start.
        jt.setSelected(false);
        try {
            // Status and message are read before data, so they are kept even when data is missing.
            jt.setPosition(object.optInt("status", 0));
            jt.setLabel(object.optString("message", ""));

            if (object.has("data")) {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    // Embedded data
                    JSONObject embeds = data.optJSONObject("embeds");
                    if (embeds != null) {

                        // Completion
                        JSONObject completion = embeds.optJSONObject("completion");
                        if (completion != null) {

                            // For example, completion {"progress":40} gives averageScore -1,
                            // showAverageScore false, progress 40 and all four counts 0.
                            if (completion.has("averageScore")) {
                                jt.setAverageScore(completion.optInt("averageScore", -1));
                            } else {
                                jt.setAverageScore(-1);
                            }

                            jt.setShowAverageScore(completion.optBoolean("showAverageScore", false));
                            jt.setProgress(completion.optInt("progress", 0));

                            // completedByTrainee and completedByTrainer must each be objects; when
                            // either is absent, its counts stay 0.
                            JSONObject traineeCount = completion.optJSONObject("completedByTrainee");
                            if (traineeCount != null) {
                                jt.setTraineeOpenCount(traineeCount.optInt("open", 0));
                                jt.setTraineeAllCount(traineeCount.optInt("all", 0));
                                jt.setTraineeTotalCount(traineeCount.optInt("all", 0));
                            }

                            JSONObject trainerCount = completion.optJSONObject("completedByTrainer");
                            if (trainerCount != null) {
                                jt.setTrainerOpenCount(trainerCount.optInt("open", 0));
                                jt.setTrainerAllCount(trainerCount.optInt("all", 0));
                            }

                        }

                        // Entity
                        JSONObject entity = embeds.optJSONObject("entity");
                        // Without an entity object, entityImage and entityTitle stay null, not the
                        // empty string used when the object exists.
                        if (entity != null) {
                            jt.setEntityImage(entity.optString("image", ""));
                            jt.setEntityTitle(entity.optString("title", ""));
                            jt.setEntityProgress(entity.optInt("progress", 0));
                            jt.setEntityId(entity.optInt("id", 0));
                        }
                    }

                    // Details
                    JSONObject details = data.optJSONObject("jt");
                    if (details != null) {

                        jt.setSignOffTypeLabel(details.optString("signOffTypeLabel", ""));
                        // evaluation and typeOne are true only when the value reads as the number
                        // 1; 0, 2 or a missing key give false.
                        jt.setEvaluation(details.optInt("evaluation", 0) == 1);

                        if (details.has("neededInCourseCompletion") && !details.isNull("neededInCourseCompletion")) {
                            // optBoolean also accepts the strings "true" and "false"; any other
                            // value becomes false.
                            jt.setNeededInCourseCompletion(details.optBoolean("neededInCourseCompletion", false));
                        } else {
                            jt.setNeededInCourseCompletion(null);
                        }

                        jt.setTypeOne(details.optInt("type", 0) == 1);
                    }

                    // Authorization (no authorization data is used)
                    data.optJSONObject("authorization");
                }
            }
        } catch (Exception e) {
            // Any exception drops the partly filled object and returns null, which the repository
            // passes on to observers as is.
            AppUtils.logException(e);
            return null;
        }
        return jt;
    }
}
