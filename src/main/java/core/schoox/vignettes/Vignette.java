/*
 * Holds a vignette's id, course, type, assumption text and options as read from the server's JSON.
 * parse fills a new instance field by field through the setters and hands the nested "settings"
 * object to VignetteOptions.parse; only course, assumption and settings can be read back.
 */
package core.schoox.vignettes;

import app.progress.ApiModel;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class Vignette extends ApiModel {
    private long id;
    private long courseId;
    private int type;
    private String course;
    private String assumption;
    private VignetteOptions settings;

    public Vignette() {
    }

    public Vignette(JSONObject json) {
    }

    /**
     * Returns null only for a null argument; otherwise a Vignette always comes back, with numbers
     * defaulting to 0 and strings to "" when keys are missing.
     */
    public static Vignette parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        Vignette p = new Vignette();

        try {
            p.setId(json.optLong("id", 0));
            p.setCourseId(json.optLong("course_id", 0));
            p.setType(json.optInt("type", 0));
            p.setCourse(json.optString("course", ""));
            p.setAssumption(json.optString("assumption", ""));

            // optJSONObject gives null when "settings" is absent or not an object, and
            // VignetteOptions.parse passes that null through, so getSettings can return null.
            p.setSettings(VignetteOptions.parse(json.optJSONObject("settings")));

        } catch (Exception e) {
            // A failure here is logged and the partly filled vignette is still returned.
            AppUtils.logException(e);
        }

        return p;
    }

    public String getCourse() {
        return course;
    }

    public String getAssumption() {
        return assumption;
    }

    public VignetteOptions getSettings() {
        return settings;
    }

    public void setAssumption(String assumption) {
        this.assumption = assumption;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSettings(VignetteOptions settings) {
        this.settings = settings;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Display rules for a vignette: order codes for sections and questions kept as integers, plus
     * flags for skipping sections and seeing the score; only the skip flag has a getter.
     */
    public static class VignetteOptions extends ApiModel {
        private int orderSections;
        private int orderQuestions;
        private boolean skipSections;
        private boolean seeScore;

        public static VignetteOptions parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            VignetteOptions o = new VignetteOptions();

            try {
                o.setOrderSections(json.optInt("order_sections", 0));
                o.setOrderQuestions(json.optInt("order_questions", 0));
                // Missing flags default to false and missing order codes to 0.
                o.setSkipSections(json.optBoolean("skip_sections", false));
                o.setSeeScore(json.optBoolean("see_score", false));
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            return o;
        }

        public boolean getSkipSections() {
            return skipSections;
        }

        public void setOrderQuestions(int orderQuestions) {
            this.orderQuestions = orderQuestions;
        }

        public void setOrderSections(int orderSections) {
            this.orderSections = orderSections;
        }

        public void setSeeScore(boolean seeScore) {
            this.seeScore = seeScore;
        }

        public void setSkipSections(boolean skipSections) {
            this.skipSections = skipSections;
        }
    }
}
