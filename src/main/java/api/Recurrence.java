/*
 * Parses a recurrence-rule JSON object into a serializable bean. The bean holds the interval,
 * measurement code, week days, cancellation settings, month measurement type and a translated
 * frequency label. fromJson fills the scalar fields first, then the week-day list, then derives
 * the label from the stored measurement through Frequency.
 */
package api;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recurrence implements Serializable {

    private long id;
    private int interval;
    private int measurement;
    private String startDateTime;
    private int cancellationType;
    private String cancellationDateTime;
    private int nIntervals;
    /**
     * Raw list that starts empty. fromJson replaces it only with a non-empty list of strings, so
     * an absent or empty weekDays array leaves it empty rather than null.
     */
    private ArrayList weekDays = new ArrayList();
    private int monthMeasurementType;
    private String creationTime;
    private String measurementText;

    /**
     * Returns null for null input or when any step throws. Otherwise each scalar missing from the
     * JSON takes its opt* default.
     */
    public static Recurrence fromJson(JSONObject o) {
        Recurrence recurrence = null;
        if (o == null) return recurrence;

        recurrence = new Recurrence();
        try {
            recurrence.setId(o.optLong("id", 0));
            recurrence.setInterval(o.optInt("interval", 0));
            // Defaults to 2, the code Frequency maps to DAILY.
            recurrence.setMeasurement(o.optInt("measurement", 2));
            recurrence.setStartDateTime(o.optString("startDateTime", ""));
            recurrence.setCancellationType(o.optInt("cancellationType", 0));
            recurrence.setCancellationDateTime(o.optString("cancellationDateTime", ""));
            recurrence.setNIntervals(o.optInt("nIntervals", 0));

            JSONArray json_days = o.optJSONArray("weekDays");
            if(json_days != null) {
                ArrayList days = new ArrayList();
                for (int i = 0; i < json_days.length(); i++) {
                    // The cast requires each element to be a JSON string. A number or object
                    // throws ClassCastException, which the catch turns into a null recurrence.
                    String day = (String) json_days.get(i);
                    days.add(day);
                }
                if(!days.isEmpty()){
                    recurrence.setWeekDays(days);
                }
            }

            recurrence.setMonthMeasurementType(o.optInt("monthMeasurementType", 0));
            recurrence.setCreationTime(o.optString("creationTime", ""));
            // Must run after setMeasurement, because the label is looked up from the stored code;
            // an unknown code yields the Daily text.
            recurrence.setMeasurementText(Frequency.findBy(recurrence.getMeasurement()).getText());
        } catch (Exception e) {
            AppUtils.logException(e);
            recurrence = null;
        }
        return recurrence;
    }

    public String getCancellationDateTime() { return cancellationDateTime; }

    public int getCancellationType() { return cancellationType; }

    public int getInterval() {
        return interval;
    }

    public int getNIntervals() {
        return nIntervals;
    }

    public int getMeasurement() {
        return measurement;
    }

    public int getMonthMeasurementType() {
        return monthMeasurementType;
    }

    public String getMeasurementText() { return measurementText; }

    public ArrayList getWeekDays() { return weekDays; }

    public void setCancellationDateTime(String p) { cancellationDateTime = p; }

    public void setCancellationType(int p) { cancellationType = p; }

    public void setCreationTime(String creationTime) { this.creationTime = creationTime; }

    public void setId(long id) { this.id = id; }

    public void setInterval(int p){ interval = p; }

    public void setNIntervals(int p) { nIntervals = p; }

    public void setMeasurement(int measurement) {this.measurement = measurement;}

    public void setMonthMeasurementType(int monthMeasurementType) { this.monthMeasurementType = monthMeasurementType; }

    public void setStartDateTime(String p) { startDateTime = p;}

    public void setMeasurementText(String measurementText) {this.measurementText = measurementText; }

    public void setWeekDays(ArrayList weekDays) { this.weekDays = weekDays; }
}
