/*
 * Turns the JSON envelope of a vignette API call into an object: the status code and message fill
 * the inherited position and label, and each known child of "data" is parsed by its own type.
 * ScoreInfo, VignetteStats and ScoreVisibility are the nested result types defined here, while the
 * vignette, dialog and progress objects come from Vignette.parse, VignetteDialog.fromJson and
 * Progress.fromJson. Each parse method defined here returns null only for null input, and
 * otherwise logs any exception and returns what was filled so far.
 */
package core.schoox.vignettes;

import app.progress.ApiModel;
import app.progress.Progress;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

/**
 * Parsed response of the vignette API calls.
 */
public class VignetteResponse extends ListItem {
    private Vignette vignette;

    private ScoreVisibility settings;
    /**
     * Set from data.extra through VignetteDialog.fromJson.
     */
    private VignetteDialog extra;

    private VignetteStats stats;
    /**
     * Progress object read from data.updateVignette, null when that key is absent or not an
     * object.
     */
    private Progress updateVignette;

    public VignetteResponse() {
        super();
    }

    public ScoreVisibility getSettings() {
        return settings;
    }

    public VignetteStats getStats() {
        return stats;
    }

    public Progress getUpdateVignette() {
        return updateVignette;
    }

    public void setExtra(VignetteDialog dialog) {
        this.extra = dialog;
    }

    public void setSettings(ScoreVisibility options) {
        this.settings = options;
    }

    public void setStats(VignetteStats stats) {
        this.stats = stats;
    }

    public void setUpdateVignette(Progress vignette) {
        this.updateVignette = vignette;
    }

    public void setVignette(Vignette vignette) {
        this.vignette = vignette;
    }

    /**
     * Score entry with a label, a percent string and an image reference, read from attempt_score
     * or passing_score; only the percent has a getter.
     */
    public static class ScoreInfo extends ApiModel {
        private String label;
        /**
         * Kept as the text the server sent; nothing here turns it into a number.
         */
        private String percent;
        private String percentImg;

        public ScoreInfo() {
        }

        public static ScoreInfo parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            ScoreInfo s = new ScoreInfo();

            try {
                s.setLabel(json.optString("label", ""));
                s.setPercent(json.optString("percent", ""));
                // Each missing key is stored as an empty string rather than null.
                s.setPercentImg(json.optString("percent_img", ""));
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            return s;
        }

        public String getPercent() {
            return percent;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public void setPercentImg(String percentImg) {
            this.percentImg = percentImg;
        }
    }

    public static class VignetteStats extends ApiModel {
        /**
         * Stays false unless the JSON has a "passed" key.
         */
        private boolean passed = false;

        private ScoreInfo attemptScore;
        private ScoreInfo passingScore;

        public VignetteStats() {
        }

        public static VignetteStats parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            VignetteStats s = new VignetteStats();

            try {
                if (json.has("passed")) {
                    s.setPassed(json.optBoolean("passed", false));
                }

                if (json.has("attempt_score")) {
                    // A key whose value is not an object yields null from optJSONObject, and
                    // ScoreInfo.parse returns null for it, so the score can be null even when the
                    // key exists.
                    s.setAttemptScore(ScoreInfo.parse(json.optJSONObject("attempt_score")));
                }

                if (json.has("passing_score")) {
                    s.setPassingScore(ScoreInfo.parse(json.optJSONObject("passing_score")));
                }


            } catch (Exception e) {
                AppUtils.logException(e);
            }

            return s;
        }

        public ScoreInfo getAttemptScore() {
            return attemptScore;
        }

        public ScoreInfo getPassingScore() {
            return passingScore;
        }

        public boolean getPassed() {
            return passed;
        }

        public void setAttemptScore(ScoreInfo attemptScore) {
            this.attemptScore = attemptScore;
        }

        public void setPassed(boolean passed) {
            this.passed = passed;
        }

        public void setPassingScore(ScoreInfo passingScore) {
            this.passingScore = passingScore;
        }
    }

    /**
     * Whether the score is hidden, plus a review text; built from data.settings.
     */
    public static class ScoreVisibility extends ApiModel {
        private boolean hideScore;
        private String review;

        public ScoreVisibility() {
        }

        public static ScoreVisibility parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            ScoreVisibility user = new ScoreVisibility();

            try {

                // Without hide_score both fields keep their defaults, hideScore false and review
                // null, even if a review key is present.
                if (json.has("hide_score")) {

                    // hide_score is either a boolean string or, otherwise, the review text itself
                    String hide_score = json.optString("hide_score", "");
                    // Case is ignored, so "TRUE" gives hideScore true and keeps any separate
                    // review key, while a value such as "Well done" gives hideScore true with
                    // review "Well done".
                    if (hide_score.equalsIgnoreCase("true") || hide_score.equalsIgnoreCase("false")) {
                        user.setHideScore(Boolean.parseBoolean(hide_score));
                        if (json.has("review")) {
                            user.setReview(json.optString("review", ""));
                        }
                    } else {
                        user.setHideScore(true);
                        user.setReview(hide_score);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            return user;
        }

        public String getReview() {
            return review;
        }

        public boolean getHideScore() {
            return hideScore;
        }

        public void setHideScore(boolean hide) {
            this.hideScore = hide;
        }

        public void setReview(String review) {
            this.review = review;
        }
    }

    /**
     * Returns null only for a null argument; otherwise the response is never null, even when
     * "data" is missing.
     */
    public static VignetteResponse parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        VignetteResponse response = new VignetteResponse();
        response.setSelected(false);

        try {
            // A missing status reads as 0 and a missing message as an empty string.
            response.setPosition(json.optInt("status", 0));
            response.setLabel(json.optString("message", ""));

            // data.vignette
            // data.settings
            // data.extra
            // data.stats
            // data.updateVignette
            JSONObject data = null;
            // Each child is applied only when present and a JSON object, so a missing or malformed
            // "data" leaves vignette, settings, extra, stats and updateVignette all null.
            if (json.has("data")) {
                data = json.optJSONObject("data");

                if (data != null) {
                    JSONObject v;
                    if (data.has("vignette")) {
                        v = data.optJSONObject("vignette");
                        if (v != null) {
                            response.setVignette(Vignette.parse(v));
                        }
                    }

                    if (data.has("settings")) {
                        v = data.optJSONObject("settings");
                        if (v != null) {
                            response.setSettings(ScoreVisibility.parse(v));
                        }
                    }

                    if (data.has("extra")) {
                        v = data.optJSONObject("extra");
                        if (v != null) {
                            response.setExtra(VignetteDialog.fromJson(v));
                        }
                    }

                    if (data.has("stats")) {
                        v = data.optJSONObject("stats");
                        if (v != null) {
                            response.setStats(VignetteStats.parse(v));
                        }
                    }

                    if (data.has("updateVignette")) {
                        v = data.optJSONObject("updateVignette");
                        if (v != null) {
                            response.setUpdateVignette(Progress.fromJson(v));
                        }
                    }

                }
            }
        } catch (Exception e) {
            // An exception from a child parser skips the children after it, which stay null, but
            // the response with its status and message is still returned.
            AppUtils.logException(e);
        }

        return response;
    }
}
