/*
 * Holds the details of one course as read from a server JSON reply, and builds that object through
 * two static factories. fromCourseResponse unwraps a reply whose details sit under a "courseInfo"
 * key and hands that inner object, turned back into text, to fromJson. fromJson reads each field
 * with lenient opt lookups, so absent keys fall back to defaults instead of failing. Both
 * factories answer null for null input or for a reply carrying a non-empty "error" string.
 * Otherwise the object is filled only through its setters and read back through its getters.
 */
package app.discussion2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseInfo implements Serializable {

    private int id;
    private String title;
    private String description;
    private int categoryId;
    private String categoryName;
    private String language;
    private int academyCategoryId;
    private String academyCategoryName;
    private String level;
    /**
     * The only long identifier; fromJson reads it with optLong, so an absent key gives 0.
     */
    private long academyId;
    private int expirationMonths;
    private int complianceCourse;

    /**
     * fromJson sets these only when the reply has the matching key; otherwise they keep their
     * false default.
     */
    private boolean complianceCourseVisible, complianceCourseDefaultValue;

    private int courseRating;
    private int courseDiscussions;
    private String licenceLink;
    private int copyright;
    private int licence2;
    private int licence;
    private boolean academyHasCourseDiscussionBoards;

    public static CourseInfo fromJson(String jsonString) {
        if (jsonString == null)
            return null;
        CourseInfo info = null;
        try {
            // Created before the text is parsed, so a JSONException from the JSONObject
            // constructor lands in the catch and the method still returns this all-default object
            // rather than null.
            info = new CourseInfo();
            JSONObject object = new JSONObject(jsonString);

            //handle error
            String error = object.optString("error");
            // optString gives "" when there is no "error" key, so only a present, non-empty error
            // rejects the reply: {"error":"x"} yields null, while {} passes.
            if (error != null && !error.equals(""))
                return null;

            // The opt readers do not throw on a missing or mismatched key. Absent ints and longs
            // become 0, booleans false and strings "", so a reply holding only an id still
            // produces an object.
            info.setId(object.optInt("id"));
            info.setTitle(object.optString("title"));
            info.setDescription(object.optString("description"));
            // With no "category" object both category fields keep their field defaults, 0 and
            // null, unlike the top-level strings, which become "".
            if (object.optJSONObject("category") != null) {
                info.setCategoryId(object.optJSONObject("category").optInt("id"));
                info.setCategoryName(object.optJSONObject("category").optString("name"));
            }
            info.setLanguage(object.optString("language"));

            // Read once into a local; a missing object leaves academyCategoryId at 0 and
            // academyCategoryName null.
            JSONObject acadCatObj = object.optJSONObject("academyCategory");
            if (acadCatObj != null) {
                info.setAcademyCategoryId(acadCatObj.optInt("id"));
                info.setAcademyCategoryName(acadCatObj.optString("name"));
            }
            if (object.has("isComplianceCourseVisible")) {
                info.setComplianceCourseVisible(object.optBoolean("isComplianceCourseVisible"));
            }
            if (object.has("complianceCourseDefaultValue")) {
                info.setComplianceCourseDefaultValue(object.optBoolean("complianceCourseDefaultValue"));
            }

            info.setLevel(object.optString("level"));
            info.setAcademyId(object.optLong("academyId"));
            info.setExpirationMonths(object.optInt("expirationMonths"));
            info.setComplianceCourse(object.optInt("complianceCourse"));
            info.setCourseRating(object.optInt("courseRating"));
            info.setCourseDiscussions(object.optInt("courseDiscussions"));
            // The JSON key is all lower case, "licencelink", unlike the field name.
            info.setLicenceLink(object.optString("licencelink"));

            info.setCopyright(object.optInt("copyright"));
            info.setLicence(object.optInt("licence"));
            info.setLicence2(object.optInt("licence2"));
            info.setAcademyHasCourseDiscussionBoards(object.optBoolean("academyHasCourseDiscussionBoards"));
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw in this block, since the opt readers do
            // not; the trace is printed and the empty object from above is returned.
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Expects the course details nested under "courseInfo". If that key is absent, the fresh
     * default object is returned, not null. If it is present, the nested object goes through
     * fromJson, which still returns null when it holds its own "error".
     */
    public static CourseInfo fromCourseResponse(String jsonString) {
        if (jsonString == null)
            return null;
        try {
            CourseInfo info = new CourseInfo();
            JSONObject object = new JSONObject(jsonString);

            String error = object.optString("error");
            if (error != null && !error.equals(""))
                return null;

            JSONObject courseInfoObject = object.optJSONObject("courseInfo");
            if (courseInfoObject != null)
                info = CourseInfo.fromJson(courseInfoObject.toString());

            return info;
        } catch (JSONException e) {
            // Unlike fromJson, malformed outer text here ends in null, because info is created
            // inside the same try.
            e.printStackTrace();
        }
        return null;
    }

    public CourseInfo() {
    }


    public void setAcademyHasCourseDiscussionBoards(boolean academyHasCourseDiscussionBoards) {
        this.academyHasCourseDiscussionBoards = academyHasCourseDiscussionBoards;
    }

    public void setAcademyId(long academyId) {
        this.academyId = academyId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setComplianceCourse(int complianceCourse) {
        this.complianceCourse = complianceCourse;
    }

    public void setComplianceCourseDefaultValue(boolean complianceCourseDefaultValue) {
        this.complianceCourseDefaultValue = complianceCourseDefaultValue;
    }

    public void setComplianceCourseVisible(boolean complianceCourseVisible) {
        this.complianceCourseVisible = complianceCourseVisible;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }

    public void setCourseDiscussions(int courseDiscussions) {
        this.courseDiscussions = courseDiscussions;
    }

    public void setCourseRating(int courseRating) {
        this.courseRating = courseRating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpirationMonths(int expirationMonths) {
        this.expirationMonths = expirationMonths;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLicence(int licence) {
        this.licence = licence;
    }

    public void setLicence2(int licence2) {
        this.licence2 = licence2;
    }

    public void setLicenceLink(String licenceLink) {
        this.licenceLink = licenceLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAcademyHasCourseDiscussionBoards() {
        return academyHasCourseDiscussionBoards;
    }

    public int getAcademyCategoryId() {
        return academyCategoryId;
    }

    /**
     * null when the reply had no "academyCategory" object.
     */
    public String getAcademyCategoryName() {
        return academyCategoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * null when the reply had no "category" object.
     */
    public String getCategoryName() {
        return categoryName;
    }

    public int getComplianceCourse() {
        return complianceCourse;
    }

    public int getCopyright() {
        return copyright;
    }

    public int getCourseDiscussions() {
        return courseDiscussions;
    }

    public int getCourseRating() {
        return courseRating;
    }

    public String getDescription() {
        return description;
    }

    public int getExpirationMonths() {
        return expirationMonths;
    }

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getLevel() {
        return level;
    }

    public int getLicence() {
        return licence;
    }

    public int getLicence2() {
        return licence2;
    }

    /**
     * Filled from the lower-case "licencelink" key, "" when absent.
     */
    public String getLicenceLink() {
        return licenceLink;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Leaves out both compliance flags and academyHasCourseDiscussionBoards, so two objects
        // that print the same can still differ in those three.
        return "S_CourseInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", language='" + language + '\'' +
                ", academyCategoryId=" + academyCategoryId +
                ", acadeyCategoryName='" + academyCategoryName + '\'' +
                ", level='" + level + '\'' +
                ", academyId=" + academyId +
                ", expirationMonths=" + expirationMonths +
                ", complianceCourse=" + complianceCourse +
                ", courseRating=" + courseRating +
                ", courseDiscussions=" + courseDiscussions +
                ", licencelink='" + licenceLink + '\'' +
                ", copyright=" + copyright +
                ", licence2=" + licence2 +
                ", licence=" + licence +
                '}';
    }

    /**
     * false unless the reply held "complianceCourseDefaultValue".
     */
    public boolean isComplianceCourseDefaultValue() {
        return complianceCourseDefaultValue;
    }

    public void setAcademyCategoryId(int academyCategoryId) {
        this.academyCategoryId = academyCategoryId;
    }

    public void setAcademyCategoryName(String academyCategoryName) {
        this.academyCategoryName = academyCategoryName;
    }
}
