/*
 * Parses the onboarding block JSON string into a response holding the stats from "data" and an
 * optional show-more title. It returns null for a null string and for any parse failure after
 * logging the exception; a missing "data" object makes getJSONObject throw, so that case also
 * yields null.
 */
package onboarding3;

import core.schoox.utils.AppUtils;

import app.homepage.HomeBlock;

import org.json.JSONObject;

public class OnboardingResponse extends HomeBlock {
    private String showMoreTitle;
    private boolean showMore;
    private OnboardingStats data;

    public static OnboardingResponse fromJson(String json) {
        if (json == null) {
            return null;
        }

        OnboardingResponse model = new OnboardingResponse();

        try{
            JSONObject object = new JSONObject(json);
            model.setData(OnboardingStats.fromJson(object.getJSONObject("data")));
            // The flag is set only when a "showMore" object is present; its title falls back to an
            // empty string if "title" is absent.
            if (object.optJSONObject("showMore") != null) {
                model.setShowMore(true);
                model.setShowMoreTitle(object.optJSONObject("showMore").optString("title"));
                model.setShowMore(true);
            }
            return model;
        } catch (Exception e){
            AppUtils.logException(e);
        }

        return null;
    }

    public OnboardingStats getData() {
        return data;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setData(OnboardingStats data) {
        this.data = data;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }
}
