/*
 * Holds one automated response: an enabled flag, a first and a last day as epoch seconds with 0
 * meaning unset, a subject and a message. parse reads these fields from the data object of the
 * server JSON. It shifts each nonzero day back by the zone and DST offset of the user's time zone,
 * then hands the result to the setters. The setters snap a first day to 00:00:00 and a last day to
 * 23:59:59 in the device's default zone.
 */
package app.autoresponse;

import core.schoox.utils.DateTimeUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class AutomatedResponse
{
    /**
     * Kept as an int, as it appears in the data; any nonzero value counts as enabled.
     */
    private int enabled;
    private long firstDay;
    private long lastDay;
    private String message;
    private String subject;

    /**
     * Returns null for malformed JSON or a missing data object. Missing fields become 0 or an
     * empty string through the opt getters.
     */
    public static AutomatedResponse parse(String json)
    {
        try
        {
            AutomatedResponse response = new AutomatedResponse();
            JSONObject root = new JSONObject(json);
            JSONObject data = root.getJSONObject("data");

            response.setEnabled(data.optInt("enabled"));
            response.setMessage(data.optString("message"));
            response.setSubject(data.optString("subject"));

            // Server days are shifted back by the user's time zone offset
            if (data.optLong("firstDay") == 0)
                response.setFirstDay(0);
            else
            {
                long firstDay = data.optLong("firstDay");
                Calendar firstDayCalendar = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
                firstDayCalendar.setTimeInMillis(firstDay * 1_000);

                int dstOffsetFirst = firstDayCalendar.get(Calendar.DST_OFFSET);
                int offsetFirst = firstDayCalendar.get(Calendar.ZONE_OFFSET);
                // For example, in a zone at UTC+2 without DST the total is -7200000 ms, so the day
                // moves back 7200 seconds before the setter snaps it.
                int totalFirstOffset = -(offsetFirst + dstOffsetFirst);

                response.setFirstDay(firstDay + (totalFirstOffset / 1_000));
            }

            if (data.optLong("lastDay") == 0)
                response.setLastDay(0);
            else
            {
                long lastDay = data.optLong("lastDay");
                Calendar lastDayCalendar = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
                lastDayCalendar.setTimeInMillis(lastDay * 1_000);

                int dstOffsetLast = lastDayCalendar.get(Calendar.DST_OFFSET);
                int offsetLast = lastDayCalendar.get(Calendar.ZONE_OFFSET);
                int totalLastOffset = -(offsetLast + dstOffsetLast);

                response.setLastDay(lastDay + (totalLastOffset / 1_000));
            }

            return response;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public boolean isEnabled()
    {
        return enabled != 0;
    }

    public long getFirstDay()
    {
        return firstDay;
    }

    public long getLastDay()
    {
        return lastDay;
    }

    public String getMessage()
    {
        return message;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setEnabled(int enabled)
    {
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled ? 1 : 0;
    }

    /**
     * Truncates a nonzero value to 00:00:00 of its day in the default zone of
     * Calendar.getInstance(); the division drops the milliseconds. 0 is stored as is.
     */
    public void setFirstDay(long firstDay)
    {
        if (firstDay != 0)
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(firstDay * 1_000);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            firstDay = c.getTimeInMillis() / 1_000;
        }

        this.firstDay = firstDay;
    }

    /**
     * Works like setFirstDay but moves a nonzero day to 23:59:59, so a range whose first and last
     * day fall on one date still has first before last.
     */
    public void setLastDay(long lastDay)
    {
        if (lastDay != 0)
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(lastDay * 1_000);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            lastDay = c.getTimeInMillis() / 1_000;
        }

        this.lastDay = lastDay;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }
}
