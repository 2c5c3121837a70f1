/*
 * Builds one vignette record from a JSON object and exposes its fields through ListItem overrides
 * and plain getters. fromJson reads each key with optBoolean, optString, optInt or optLong, so a
 * missing key gives false, empty text or 0 instead of an error. Several accessors share a field:
 * getImage and getImageUrl both read image, getStatus and getProgress both read progress, and
 * setResult and setProgress both write it.
 */
package app.discussion2;

import org.json.JSONObject;

/**
 * Represents a single vignette.
 */
public class VignetteFactory extends ListItem {
    private String description;
    private String image;
    private boolean finished;
    private String progress;
    private String vignetteType;
    private boolean seeScore;
    private boolean completed;
    private boolean pass;
    private int typeAA;
    private long bestAttemptDate;
    private int score;

    public static VignetteFactory fromJson(JSONObject vignetteObject){

        VignetteFactory vignette = new VignetteFactory();
        vignette.completed=vignetteObject.optBoolean("completed", false);
        vignette.image=vignetteObject.optString("image","");
        vignette.description=vignetteObject.optString("description","");
        vignette.seeScore=vignetteObject.optBoolean("seeScore", false);
        vignette.pass=vignetteObject.optBoolean("pass",false);
        vignette.finished=vignetteObject.optBoolean("finished",false);
        vignette.progress=vignetteObject.optString("progress","");
        vignette.vignetteType=vignetteObject.optString("vignetteType","");
        vignette.typeAA=vignetteObject.optInt("typeAA");
        // The disabled flag, the locked-day count and the reason text go into inherited setters as
        // pinned, rank and label; absent keys give false, 0 and empty text.
        vignette.setPinned(vignetteObject.optBoolean("disabled"));
        vignette.setRank(vignetteObject.optInt("daysLocked"));
        vignette.setLabel(vignetteObject.optString("disabledReason"));
        vignette.setBestAttemptDate(vignetteObject.optLong("bestAttemptDate"));
        // Every parsed object gets the same summary text, whatever the JSON holds.
        vignette.setSummary("vignette");

        return vignette;
    }


    public boolean isSeeScore() {
        return seeScore;
    }

    public void setBestAttemptDate(long date) {
        bestAttemptDate = date;
    }

    public long getBestAttemptDate() {
        return bestAttemptDate;
    }

    public String getImage() {
        return image;
    }

    public String getProgress() {
        return progress;
    }

    public String getVignetteType() {
        return vignetteType;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    @Override
    public boolean isRequired() {
        // isRequired and setRequired share the completed flag, so "completed": true makes the item
        // report as required.
        return completed;
    }

    @Override
    public void setRequired(boolean required) {
        this.completed = required;
    }

    public static VignetteFactory create(JSONObject vignetteObject) {
        return fromJson(vignetteObject);
    }

    public String getImageUrl() {
        return image;
    }

    /** "vignetteType": "practice" or final. */
    @Override
    public String getType() {
        return vignetteType;
    }

    /** "finished". */
    public boolean isAttempted() {
        return finished;
    }

    /** "progress": passed, failed or pending. */
    public String getStatus() {
        return progress;
    }

    public void setResult(String result) {
        this.progress = result;
    }

    /** The score of the last attempt, as a result broadcast reports it. */
    public void setScore(int score) {
        this.score = score;
    }

    /** "bestAttemptDate", in seconds. */
    public long getCompletedAt() {
        return bestAttemptDate;
    }
}
