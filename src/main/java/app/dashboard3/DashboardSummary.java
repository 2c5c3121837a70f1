/*
 * Holds one dashboard section's figures: its type, item count, rate, progress, hours, a default
 * filter and flags for marking and showing. It also holds a list of SummaryItem rows. fromJson
 * fills only the row list from a JSON array. The other figures come in through the setters, and
 * the getters hand them on to whatever opens the section.
 */
package app.dashboard3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardSummary {
    /**
     * Starts as an empty list, so getItems is non-null unless setItems is given null. fromJson
     * replaces it only when the input array has at least one element.
     */
    private List items = new ArrayList();
    /**
     * type picks which detail screen a click on this summary opens; jobHours is an integer count,
     * while hours is kept as text.
     */
    private int type, itemCount, rate, progress, defaultFilter, jobHours;
    private String hours;
    private boolean canMark, canMarkRequired, canShow;

    public DashboardSummary() {
    }

    /**
     * The input must be a JSON array of objects. Every row field is read with an opt getter, so
     * missing keys become 0, false or "". Malformed text or a non-object element returns null.
     * "[]" returns a summary that keeps its initial empty list.
     */
    public static DashboardSummary fromJson(String jsonResult) {
        DashboardSummary response = new DashboardSummary();

        try {
            JSONArray jsonArray = new JSONArray(jsonResult);
            List data = new ArrayList();

            if (jsonArray.length() > 0) {
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    SummaryItem summaryItem = new SummaryItem();
                    summaryItem.setId(item.optInt("id"));
                    summaryItem.setOwn(item.optBoolean("own"));
                    summaryItem.setProgress(item.optInt("progress"));
                    summaryItem.setTitle(item.optString("title"));
                    data.add(summaryItem);
                }
                response.setItems(data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return response;
    }

    /**
     * One row in the summary list, holding an id, progress, a title and an own flag. It is a
     * static nested class, so it holds no reference to a DashboardSummary.
     */
    static class SummaryItem {
        private int id, progress;
        private String title;
        private boolean own;

        public SummaryItem() {
        }

        public int getId() {
            return id;
        }

        public int getProgress() {
            return progress;
        }

        public String getTitle() {
            return title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setOwn(boolean own) {
            this.own = own;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public List getItems() {
        return items;
    }

    public int getRate() {
        return rate;
    }

    public int getDefaultFilter() {
        return defaultFilter;
    }

    public int getJobHours() {
        return jobHours;
    }

    public int getType() {
        return type;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getHours() {
        return hours;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isCanMark() {
        return canMark;
    }

    public boolean isCanMarkRequired() {
        return canMarkRequired;
    }

    public boolean isCanShow() {
        return canShow;
    }

    public void setCanMark(boolean canMark) {
        this.canMark = canMark;
    }

    public void setCanMarkRequired(boolean canMarkRequired) {
        this.canMarkRequired = canMarkRequired;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setDefaultFilter(int defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    public void setJobHours(int jobHours) {
        this.jobHours = jobHours;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
