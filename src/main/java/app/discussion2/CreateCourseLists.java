/*
 * Builds the option lists for a course form from one JSON reply. Levels, languages, marketplace
 * categories and academy categories become spinner items, and an optional embedded course becomes
 * a CourseInfo. parse adds straight into the lists the getters return, so callers see those same
 * list objects. A missing required array or key ends the parse with null rather than a partial
 * result.
 */
package app.discussion2;

import java.util.ArrayList;
import java.util.List;

import app.skills.model.OptionSpinnerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCourseLists {
    /**
     * Raw lists; parse stores only OptionSpinnerAdapter.SpinnerItem entries in these four.
     */
    private List levels = new ArrayList<>();
    private ArrayList marketplaceCategories = new ArrayList<>();
    private List academyCategories = new ArrayList<>();
    private List languages = new ArrayList<>();
    /**
     * Stays null when the reply has no "courseInfo" object, or when CourseInfo.fromJson rejects
     * that object for its "error".
     */
    private CourseInfo courseInfo;

    public static CreateCourseLists parse(String jsonString) {
        if (jsonString == null)
            return null;

        try {
            CreateCourseLists lists = new CreateCourseLists();
            JSONObject object = new JSONObject(jsonString);

            // getJSONArray throws when a key is missing or not an array, so all four arrays must
            // be present, and every entry must carry "id" and "name".
            JSONArray levels = object.getJSONArray("levels");
            for (int i = 0; i < levels.length(); i++) {
                JSONObject jItem = levels.getJSONObject(i);
                // The third argument is true for every entry of the flat levels and languages
                // lists.
                lists.getLevels().add(new OptionSpinnerAdapter.SpinnerItem(jItem.getString("id"), jItem.getString("name"), true));
            }

            JSONArray languages = object.getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                JSONObject jItem = languages.getJSONObject(i);
                lists.getLanguages().add(new OptionSpinnerAdapter.SpinnerItem(jItem.getString("id"), jItem.getString("name"), true));
            }

            JSONArray marketplaceCategories = object.getJSONArray("marketplaceCategories");
            for (int i = 0; i < marketplaceCategories.length(); i++) {
                JSONObject jItem = marketplaceCategories.getJSONObject(i);
                // Categories are flattened, so order carries the hierarchy: each top-level entry
                // (flag true) is followed directly by its sub-entries (flag false). Top A with
                // subs A1 and A2, then top B, gives A(true), A1(false), A2(false), B(true).
                lists.getMarketplaceCategories().add(new OptionSpinnerAdapter.SpinnerItem(jItem.getString("id"), jItem.getString("name"), true));
                // Every top-level category must carry a "subCategories" array, even an empty one,
                // or the whole parse fails.
                JSONArray subCategories = jItem.getJSONArray("subCategories");
                for (int j = 0; j < subCategories.length(); j++) {
                    JSONObject itemJ = subCategories.getJSONObject(j);
                    lists.getMarketplaceCategories().add(new OptionSpinnerAdapter.SpinnerItem(itemJ.getString("id"), itemJ.getString("name"), false));
                }
            }


            // Same flattening as the marketplace categories above.
            JSONArray academyCategories = object.getJSONArray("academyCategories");
            for (int i = 0; i < academyCategories.length(); i++) {
                JSONObject jItem = academyCategories.getJSONObject(i);
                lists.getAcademyCategories().add(new OptionSpinnerAdapter.SpinnerItem(jItem.getString("id"), jItem.getString("name"), true));
                JSONArray subCategories = jItem.getJSONArray("subCategories");
                for (int j = 0; j < subCategories.length(); j++) {
                    JSONObject itemJ = subCategories.getJSONObject(j);
                    lists.getAcademyCategories().add(new OptionSpinnerAdapter.SpinnerItem(itemJ.getString("id"), itemJ.getString("name"), false));
                }
            }

            JSONObject courseInfoObject = object.optJSONObject("courseInfo");
            if (courseInfoObject != null)
                lists.setCourseInfo(CourseInfo.fromJson(courseInfoObject.toString()));

            return lists;
        } catch (JSONException e) {
            // The partly filled lists object is dropped, so callers get either all four lists or
            // null.
            e.printStackTrace();
            return null;
        }
    }

    public List getAcademyCategories() {
        return academyCategories;
    }

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public List getLanguages() {
        return languages;
    }

    public List getLevels() {
        return levels;
    }

    public ArrayList getMarketplaceCategories() {
        return marketplaceCategories;
    }

    public void setCourseInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    @Override
    public String toString() {
        // courseInfo is not part of the printed text.
        return "S_CreateCourseLists{" +
                "academyCategories=" + academyCategories +
                ", marketplaceCategories=" + marketplaceCategories +
                ", languages=" + languages +
                ", levels=" + levels +
                '}';
    }
}
