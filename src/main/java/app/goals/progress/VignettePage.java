/*
 * Wraps one page of the vignette list: the parsed courses plus the server's flag saying whether
 * more pages follow.
 */
package app.goals.progress;

import core.schoox.utils.AppUtils;

import java.util.List;

import org.json.JSONObject;

public class VignettePage {

    private List courses;
    private boolean hasMore;

    public static VignettePage parse(String res) {
        VignettePage page = new VignettePage();
        try {
            // The throwing getters mean that a response missing data.vignettes or its "more" flag
            // gives a logged exception and a null page. The fragment treats a null page as an
            // error.
            JSONObject vignettes = new JSONObject(res).getJSONObject("data").getJSONObject("vignettes");
            page.setCourses(CourseItem.parseList(res));
            page.setHasMore(vignettes.getBoolean("more"));
            return page;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public List getCourses() {
        return courses;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setCourses(List selectedCourses) {
        this.courses = selectedCourses;
    }
}
