/*
 * Parses a JSON object describing an evaluation file into a Serializable value: a URL, file name,
 * date, timestamp and required flag. Missing or textual "null" values are normalised on the way
 * in. Afterwards url is either null or a real string, and filename is never null.
 */
package app.task;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskEvaluation implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String url, filename, date;
    private long timestamp;
    private boolean required;

    public TaskEvaluation()
    {
    }

    /**
     * Returns null for null input, and also for any parse failure after logging it through
     * AppUtils.logException. Example: {"url":"NULL","filename":"null"} gives url null, filename
     * "", required false and timestamp 0.
     */
    public static TaskEvaluation fromJson(String jsonObject)
    {
        if (jsonObject == null)
        {
            return null;
        }

        TaskEvaluation s_taskEval = new TaskEvaluation();

        try
        {
            final JSONObject itemJson = new JSONObject(jsonObject);

            s_taskEval.setUrl(itemJson.optString("url", null));
            // This check catches three cases: an absent key (null default), the literal "null" in
            // any letter case, and the empty string. All three become null.
            if (s_taskEval.getUrl() == null || s_taskEval.getUrl().equalsIgnoreCase("null") || s_taskEval.getUrl().equalsIgnoreCase(""))
            {
                s_taskEval.setUrl(null);
            }
            // Defaulting to "" instead of null lets the equalsIgnoreCase call below run without a
            // null check.
            s_taskEval.setFilename(itemJson.optString("filename", ""));
            if (s_taskEval.getFilename().equalsIgnoreCase("null"))
            {
                s_taskEval.setFilename("");
            }
            s_taskEval.setRequired(itemJson.optBoolean("required", false));
            // With no default given, an absent date becomes "". An absent or non-numeric timestamp
            // becomes 0.
            s_taskEval.setDate(itemJson.optString("date"));
            s_taskEval.setTimestamp(itemJson.optLong("timestamp"));
        } catch (Exception e)
        {
            AppUtils.logException(e);
            return null;
        }

        return s_taskEval;
    }

    public String getFilename()
    {
        return filename;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getUrl()
    {
        return url;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public String toString()
    {
        return "S_TaskEvaluation{" +
            "url='" + url + '\'' +
            ", filename='" + filename + '\'' +
            ", date='" + date + '\'' +
            '}';
    }
}
