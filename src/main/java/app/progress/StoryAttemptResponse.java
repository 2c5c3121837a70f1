package app.progress;

import core.schoox.utils.ApiResult;
import core.schoox.utils.AppUtils;
import core.schoox.vignettes.VignetteDialog;

import org.json.JSONObject;

/**
 * Parses an API reply that can carry an attempt, a story and an extra dialog under "data". The
 * top-level status and message are stored in the inherited ApiResult fields. Each nested object
 * goes to its own parser only when its key is present, so absent parts stay null.
 */
public class StoryAttemptResponse extends ApiResult {
    private Attempt attempt;
    private Story story;
    private VignetteDialog extra;

    public static StoryAttemptResponse fromJson(JSONObject in) {
        if (in == null) return null;
        StoryAttemptResponse ob = new StoryAttemptResponse();
        ob.setSelected(false);
        try {
            ob.setStatus(in.optInt("status", 0));
            ob.setLabel(in.optString("message", ""));
            if (in.has("data")) {
                JSONObject data = in.optJSONObject("data");
                // Unlike SectionResponse, a "data" value that is not an object is tolerated here:
                // the null check skips the nested reads instead of throwing.
                if (data != null) {
                    if (data.has("attempt")) {
                        // If "attempt" exists but is not an object, optJSONObject gives null and
                        // Attempt.fromJson returns null, so attempt stays null without an
                        // exception. Story.fromJson handles "story" the same way.
                        ob.setAttempt(Attempt.fromJson(data.optJSONObject("attempt")));
                    }
                    if (data.has("story")) {
                        ob.setStory(Story.fromJson(data.optJSONObject("story")));
                    }
                    if (data.has("extra")) {
                        ob.setExtra(VignetteDialog.fromJson(data.optJSONObject("extra")));
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return ob;
    }

    public Attempt getAttempt() {
        return attempt;
    }

    public void setAttempt(Attempt attempt) {
        this.attempt = attempt;
    }

    public Story getStory() {
        return story;
    }

    public void setStory(Story story) {
        this.story = story;
    }

    public VignetteDialog getExtra() {
        return extra;
    }

    public void setExtra(VignetteDialog extra) {
        this.extra = extra;
    }
}
