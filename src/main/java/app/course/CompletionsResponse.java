/*
 * Parses a JSON completions response into a list of course enrollments plus paging and filter
 * flags. parse reads data.courses.more into hasMore and, when data.filters is present, its
 * enableRetired into includeRetired, with optBoolean giving false if that key is missing. It
 * passes the whole input string to CourseEnrollment.fromJsonList for the list.
 */
package app.course;

import core.schoox.utils.AppUtils;

import java.util.List;

import org.json.JSONObject;

public class CompletionsResponse {

    private List completions;
    private boolean hasMore;
    private boolean includeRetired;

    public static CompletionsResponse parse(String input) {
        CompletionsResponse response = new CompletionsResponse();
        try {
            JSONObject object = new JSONObject(input).getJSONObject("data");
            JSONObject courses = object.getJSONObject("courses");

            response.setCompletions(CourseEnrollment.fromJsonList(input));

            response.setHasMore(courses.getBoolean("more"));

            if (object.has("filters")) {
                JSONObject filters = object.getJSONObject("filters");
                response.setIncludeRetired(filters.optBoolean("enableRetired"));
            }

            return response;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public List getCompletions() {
        return completions;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isIncludeRetired() {
        return includeRetired;
    }

    public void setCompletions(List completions) {
        this.completions = completions;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setIncludeRetired(boolean includeRetired) {
        this.includeRetired = includeRetired;
    }

}
