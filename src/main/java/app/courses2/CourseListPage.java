/*
 * Holds one page of course results parsed from a JSON object: a counter, a flag for whether more
 * results can be loaded, and the list of CourseSummary entries built from the "courses" array.
 */
package app.courses2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseListPage {

    private boolean loadMore;

    private int counter;

    private List courses;

    public CourseListPage(){
        courses = new ArrayList<>();
    }

    /**
     * Returns null for null input or when any parse step throws; keys that are absent keep the
     * defaults of 0, false and the empty list from the constructor. The "courses" value is turned
     * back into text and handed to CourseSummary.parseList.
     */
    public static CourseListPage fromJson(String json){
        CourseListPage data = new CourseListPage();
        if(json == null)
            return null;
        try{
            JSONObject jObj = new JSONObject(json);
            if(jObj.has("counter")) data.setCounter(jObj.optInt("counter"));
            if(jObj.has("loadMore")) data.setLoadMore(jObj.optBoolean("loadMore"));
            if(jObj.has("courses")) data.setCourses(CourseSummary.parseList(jObj.get("courses").toString()));
            return data;
        }catch(Exception ex){

        }
        return null;
    }

    public List getCourses() {
        return courses;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setCourses(List courses) {
        this.courses = courses;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }
}
