/*
 * Posts an automated response to mailbox.php as form fields. onPreExecute converts each nonzero
 * day to the server's form and fills formData, which doInBackground then sends; the listener
 * passed in gets the reply. The response object is read only in onPreExecute, so edits made to it
 * after that point are not sent.
 */
package app.autoresponse;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.HashMap;

public class SaveAutomatedResponseTask extends ApiService.ApiTask
{
    private final AutomatedResponse response;
    private final long academyId;
    private final long userId;

    /**
     * Maps each parameter name to a string value, and is filled once per task in onPreExecute.
     */
    private final HashMap formData = new HashMap();

    SaveAutomatedResponseTask(long academyId, long userId, AutomatedResponse response, ApiService.ApiTaskListener listener)
    {
        super(listener);
        this.response = response;
        this.academyId = academyId;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        long firstDay = response.getFirstDay();
        long lastDay = response.getLastDay();

        // Days are sent as the start of the day in the user's time zone, shifted by its offset
        if (firstDay != 0)
        {
            Calendar c = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
            c.setTimeInMillis(firstDay * 1_000);

            int dstOffset = c.get(Calendar.DST_OFFSET);
            int zoneOffset = c.get(Calendar.ZONE_OFFSET);
            int totalOffset = -(dstOffset + zoneOffset);

            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            long time = c.getTimeInMillis();
            // Undoes the shift made in parse: at UTC+2 with no DST, totalOffset is -7200000, so
            // 7200 seconds are added to the local midnight.
            firstDay = (time / 1_000) - (totalOffset / 1_000);
        }

        if (lastDay != 0)
        {
            Calendar c = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
            c.setTimeInMillis(lastDay * 1_000);

            int dstOffset = c.get(Calendar.DST_OFFSET);
            int zoneOffset = c.get(Calendar.ZONE_OFFSET);
            int totalOffset = -(dstOffset + zoneOffset);

            // The last day is also sent as its midnight, so the 23:59:59 set by setLastDay does
            // not reach the server.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            long time = c.getTimeInMillis();
            lastDay = (time / 1_000) - (totalOffset / 1_000);
        }

        formData.put("action", "saveAutomatedResponse");
        formData.put("userId", String.valueOf(userId));
        formData.put("academyId", String.valueOf(academyId));
        // enabled is sent as 1 or 0 whatever nonzero value was stored; unset days are sent as 0.
        formData.put("data[enabled]", String.valueOf(response.isEnabled() ? 1 : 0));
        formData.put("data[firstDay]", String.valueOf(firstDay));
        formData.put("data[lastDay]", String.valueOf(lastDay));
        formData.put("data[message]", response.getMessage());
        formData.put("data[subject]", response.getSubject());
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        return ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + "mobile/mailbox.php", 1, formData, null, true);
    }
}
