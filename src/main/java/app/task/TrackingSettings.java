/*
 * Reads an enabled flag and a training-hours text from a JSON string; parse gives null for null
 * input or for any exception, and the setter passes the hours through AppUtils.normalizeText.
 */
package app.task;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TrackingSettings implements Serializable
{
    private boolean enabled;
    private String trackingTrainingHours;

    public String getTrackingTrainingHours()
    {
        return trackingTrainingHours;
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setTrackingTrainingHours(String trackingTrainingHours)
    {
        // Every stored value goes through normalizeText, including the one parse supplies.
        this.trackingTrainingHours = AppUtils.normalizeText(trackingTrainingHours);
    }

    public static TrackingSettings parse(String result)
    {
        if (result == null)
        {
            return null;
        }

        TrackingSettings trackingSettings = new TrackingSettings();
        try
        {
            JSONObject settingsJson = new JSONObject(result);

            if (settingsJson.has("enabled"))
            {
                trackingSettings.setEnabled(settingsJson.optBoolean("enabled", false));
            }

            if (settingsJson.has("trackingTrainingHours"))
            {
                // Without this key the hours stay null; if getString throws, the whole parse
                // returns null.
                trackingSettings.setTrackingTrainingHours(settingsJson.getString("trackingTrainingHours"));
            }

            return trackingSettings;
        }
        catch (Exception e)
        {
            return null;
        }
    }

}
