/*
 * Callback contract for a course screen: whatever drives the screen reports loaded JSON, status
 * and section changes, titles, messages, errors and URLs to open through these methods.
 */
package app.discussion2;

import app.resources2.Course;

import org.json.JSONObject;

public interface CourseView {

    void onJsonLoaded(JSONObject json);

    void onStatusChanged(Course course, boolean signIn);

    void onSectionSelected(CourseInfo info);

    void onSectionUpdated(CourseInfo courseInfo);

    void onTitleChanged(String title);

    void onWarningShown(String message);

    void onDataEmpty();

    void onFinished();

    void onErrorShown(String s);

    void onInfoShown(String s);

    void onItemLoaded(CreateCourseLists courseLists);

    void onUrlOpened(String url);

    void onRefresh();

    void onMessageShown(String message);
}
