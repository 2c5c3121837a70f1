/*
 * Models one onboarding activity row with its percentages, item count, from/to range, numeric
 * type, title and id. The static parse factory fills it from one JSON object. Each key is read
 * with a default, so a missing number becomes 0 and a missing string becomes "".
 * OnBoardingProgress.parse builds one of these per list element, and its hasDelayedActivity and
 * hasPendingActivity methods check getType.
 */
package onboarding2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class OnBoardingActivity implements Serializable {
    private double completedPercentage;
    private double delayedPercentage;
    private long from;
    private String id;
    private double numberOfItems;
    private double onTimePercentage;
    private String title;
    private long to;
    /**
     * Numeric code compared by OnBoardingProgress: 4 makes hasDelayedActivity true, and 1 or 2
     * makes hasPendingActivity true.
     */
    private long type;

    public double getCompletedPercentage() {
        return completedPercentage;
    }

    public double getDelayedPercentage() {
        return delayedPercentage;
    }

    public long getFrom() {
        return from;
    }

    public String getTitle() {
        return title;
    }

    public long getTo() {
        return to;
    }

    public long getType() {
        return type;
    }

    public void setCompletedPercentage(double completedPercentage) {
        this.completedPercentage = completedPercentage;
    }

    public void setDelayedPercentage(double delayedPercentage) {
        this.delayedPercentage = delayedPercentage;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumberOfItems(double numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    public void setOnTimePercentage(double onTimePercentage) {
        this.onTimePercentage = onTimePercentage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public void setType(long type) {
        this.type = type;
    }

    /**
     * Builds an instance from one element of an activities list. The opt* readers return defaults
     * rather than throwing on absent keys. The try block therefore mainly catches a null json
     * argument, which throws NullPointerException on the first call.
     */
    public static OnBoardingActivity parse(JSONObject json) {
        OnBoardingActivity onBoardingActivity = new OnBoardingActivity();

        try {
            // With no fallback given, optString yields an empty string when "id" is absent.
            onBoardingActivity.setId(json.optString("id"));
            onBoardingActivity.setCompletedPercentage(json.optDouble("completedPercentage", 0));
            onBoardingActivity.setDelayedPercentage(json.optDouble("delayedPercentage", 0));
            // from and to are read as longs, so a fractional JSON number is truncated, for example
            // 5.9 becomes 5.
            onBoardingActivity.setFrom(json.optLong("from", 0));
            onBoardingActivity.setTo(json.optLong("to",0));
            onBoardingActivity.setNumberOfItems(json.optDouble("numberOfItems", 0));
            onBoardingActivity.setOnTimePercentage(json.optDouble("onTimePercentage", 0));
            onBoardingActivity.setTitle(json.optString("title"));
            onBoardingActivity.setType(json.optLong("type", 0));
        } catch (Exception e) {
            AppUtils.logException(e);
            // Callers receive null on failure and must handle it; OnBoardingProgress.parse adds
            // that null to its list as is.
            onBoardingActivity = null;
        }

        return onBoardingActivity;
    }
}
