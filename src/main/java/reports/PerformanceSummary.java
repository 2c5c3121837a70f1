/*
 * Parses a performance payload into skill and job lists of ListItemBase, each sorted by descending
 * score. fromJson reads the shared ratingType once, builds one item per array element with a flag
 * that tells jobs from skills, then sorts both lists with the static comparator before wrapping
 * them.
 */
package reports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceSummary implements Serializable {
    public final List skills;
    public final List jobs;

    public PerformanceSummary(List skills, List jobs) {
        this.skills = skills;
        this.jobs = jobs;
    }

    private static final Comparator ratingComparator = new Comparator<ListItemBase>() {
        @Override
        public int compare(ListItemBase lhs, ListItemBase rhs) {
            // Arguments are swapped so higher scores come first, e.g. scores 2, 5, 3 sort to 5, 3,
            // 2; Integer.compare avoids subtraction overflow.
            return Integer.compare(rhs.score, lhs.score);
        }
    };

    public static PerformanceSummary fromJson(JSONObject json) throws JSONException {
        // A missing ratingType defaults to 1, giving star rating; any other number turns it off.
        boolean isStarRating = json.optInt("ratingType", 1) == 1 ? true : false;

        JSONArray skillsJson = json.getJSONArray("skills");
        final List skillList = new ArrayList<ListItemBase>();
        for (int i = 0; i < skillsJson.length(); i++) {
            JSONObject skillJson = skillsJson.getJSONObject(i);

            // A missing value becomes -1, while a missing id or name throws JSONException.
            int rating = skillJson.optInt("value", -1);
            skillList.add(new ListItemBase(skillJson.getInt("skillId"), skillJson.getString("name"), rating, false, isStarRating));
        }

        JSONArray jobJson = json.getJSONArray("jobs");
        final List jobList = new ArrayList<ListItemBase>();
        for (int i = 0; i < jobJson.length(); i++) {
            JSONObject entryJson = jobJson.getJSONObject(i);

            int rating = entryJson.optInt("value", -1);
            jobList.add(new ListItemBase(entryJson.getInt("jobId"), entryJson.getString("name"), rating, true, isStarRating));
        }

        // Collections.sort is stable, so equal scores keep their JSON order.
        Collections.sort(skillList, ratingComparator);
        Collections.sort(jobList, ratingComparator);

        return new PerformanceSummary(skillList, jobList);
    }
}
