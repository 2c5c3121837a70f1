/*
 * Reads data.recipients from a response string and returns either a RecipientCombos or a
 * RecipientSet, so callers must check the runtime type. Null means the JSON or those keys could
 * not be read.
 */
package announcements;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public abstract class RecipientParser 
{
    public static Object parseRecipients(String response)
	{
		try
		{
			JSONObject data = new JSONObject(response);
         JSONObject var_data = data.getJSONObject("data");
         JSONObject recipients = var_data.getJSONObject("recipients");
         
         //Verificamos si es recipients o combos
         if (recipients.has("combos"))
         {
            // Chosen whenever a "combos" key exists, whatever its value; without one, the object
            // is read as plain recipient groups. Either sub-parser may itself return null.
            return RecipientCombos.fromJson(recipients);
         }
         else
         {
            return RecipientSet.fromJson(recipients);
         }
         
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
		
		return null;
	}
}
