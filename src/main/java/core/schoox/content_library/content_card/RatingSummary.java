/*
 * Reads the avg field of a rating response into a non-selected list item that holds the average.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class RatingSummary extends ListItem {
    private double average;

    public static RatingSummary fromJson(JSONObject json) {

        if (json == null) return null;

        RatingSummary ratingSummary = new RatingSummary();
        ratingSummary.setSelected(false);
        try{
            // Without avg the average stays 0.0, and optDouble also gives 0 when avg cannot be
            // read as a number.
            if(json.has("avg")){
                ratingSummary.setAverage(json.optDouble("avg", 0));
            }
            return ratingSummary;
        }catch (Exception e){
            AppUtils.logException(e);
        }
        return null;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }
}
