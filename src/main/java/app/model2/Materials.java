/*
 * Collects everything attached to a goal: files, links and courses, each with its own canEdit
 * flag, plus summaries of related goals. fromJson walks the four sections in a fixed order and
 * hands each element to the matching item class. Any nulls those parsers return end up in the
 * lists.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Materials implements Serializable {
    private ArrayList<AttachedFile> files;
    private ArrayList<LinkAttachment> links;
    private ArrayList<CourseAttachment> courses;
    private ArrayList<GoalSummary> goals;
    private boolean filesCanEdit;
    private boolean linksCanEdit;
    private boolean coursesCanEdit;

    /**
     * The files, links and courses objects are required: if any is missing, getJSONObject throws
     * and the whole result is null, even when earlier sections parsed. Inside each section the
     * array is optional, and an absent one leaves an empty list. Suppose files has canEdit true
     * and no array, links is an empty object, and courses holds two entries. The result is zero
     * files with filesCanEdit true, zero links with linksCanEdit false, and two courses.
     */
    public static Materials fromJson(JSONObject jsonObject) {
        Materials materials = new Materials();
        try {
            JSONObject jsonObjectFiles = jsonObject.getJSONObject("files");
            materials.setFilesCanEdit(jsonObjectFiles.optBoolean("canEdit", false));
            ArrayList<AttachedFile> files = new ArrayList<>();
            // Each array shares its section's name, so the path is files.files, and likewise
            // links.links and courses.courses.
            JSONArray filesArray = jsonObjectFiles.optJSONArray("files");
            if (filesArray != null) {
                for (int j = 0; j < filesArray.length(); j++) {
                    files.add(AttachedFile.fromJson(filesArray.getJSONObject(j)));
                }
            }
            materials.setFiles(files);

            JSONObject jsonObjectLinks = jsonObject.getJSONObject("links");
            materials.setLinksCanEdit(jsonObjectLinks.optBoolean("canEdit", false));
            ArrayList<LinkAttachment> links = new ArrayList<>();
            JSONArray linksArray = jsonObjectLinks.optJSONArray("links");
            if (linksArray != null) {
                for (int j = 0; j < linksArray.length(); j++) {
                    links.add(LinkAttachment.fromJson(linksArray.getJSONObject(j)));
                }
            }
            materials.setLinks(links);

            JSONObject jsonObjectCourses = jsonObject.getJSONObject("courses");
            materials.setCoursesCanEdit(jsonObjectCourses.optBoolean("canEdit", false));
            ArrayList<CourseAttachment> courses = new ArrayList<>();
            JSONArray coursesArray = jsonObjectCourses.optJSONArray("courses");
            if (coursesArray != null) {
                for (int j = 0; j < coursesArray.length(); j++) {
                    courses.add(CourseAttachment.fromJson(coursesArray.getJSONObject(j)));
                }
            }
            materials.setCourses(courses);

            // Goals sit at the top level rather than in a section object and get their own try. A
            // failure partway through keeps the summaries already added, and the materials are
            // still returned.
            ArrayList<GoalSummary> goals = new ArrayList<>();
            try {
                JSONArray goalsArray = jsonObject.optJSONArray("goals");
                if (goalsArray != null) {
                    for (int t = 0; t < goalsArray.length(); t++) {
                        // getJSONObject throws on a non-object element; the inner catch absorbs
                        // it, and the loop ends at that point.
                        goals.add(GoalSummary.fromJson(goalsArray.getJSONObject(t)));
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            materials.setGoals(goals);
            return materials;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    public ArrayList<CourseAttachment> getCourses() {
        return courses;
    }

    public ArrayList<AttachedFile> getFiles() {
        return files;
    }

    public ArrayList<GoalSummary> getGoals() {
        return goals;
    }

    public ArrayList<LinkAttachment> getLinks() {
        return links;
    }

    public boolean isCoursesCanEdit() {
        return coursesCanEdit;
    }

    public boolean isFilesCanEdit() {
        return filesCanEdit;
    }

    public boolean isLinksCanEdit() {
        return linksCanEdit;
    }

    public void setCourses(ArrayList<CourseAttachment> courses) {
        this.courses = courses;
    }

    public void setCoursesCanEdit(boolean coursesCanEdit) {
        this.coursesCanEdit = coursesCanEdit;
    }

    public void setFiles(ArrayList<AttachedFile> files) {
        this.files = files;
    }

    public void setFilesCanEdit(boolean filesCanEdit) {
        this.filesCanEdit = filesCanEdit;
    }

    public void setGoals(ArrayList<GoalSummary> goals) {
        this.goals = goals;
    }

    public void setLinks(ArrayList<LinkAttachment> links) {
        this.links = links;
    }

    public void setLinksCanEdit(boolean linksCanEdit) {
        this.linksCanEdit = linksCanEdit;
    }
}
