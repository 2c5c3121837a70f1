/*
 * Builds a rule-based recipient description from a JSON object that holds a "combos" array and a
 * "rulesCombination" string. fromJson turns each combo into a RecipientRule with its jobs, units
 * and above-units lists. It then gives the rule a localized summary and a numbered label and marks
 * it valid. A missing combos array yields null, and any later failure is logged and also yields
 * null, so callers get either the full list of rules or nothing.
 */
package announcements;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipientCombos 
{
    private String rulesCombination;
    private ArrayList rules;
    
    public static RecipientCombos fromJson(JSONObject json)
	{
		// When "combos" is absent or is not an array, the stack trace is printed and null is
		// returned before anything else is built.
		JSONArray r_list;
		
		try
		{
			r_list = json.getJSONArray("combos");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		
		//Recipient combos result
		RecipientCombos result = new RecipientCombos();
		
		result.rulesCombination = json.optString("rulesCombination", "");
		
		// If AppUtils.validOrNull rejects the value, the combination is reset to the empty string.
		if (AppUtils.validOrNull(result.rulesCombination) == null)
		{
			result.rulesCombination = "";
		}
		
		//Arreglo de reglas disponibles
		result.rules = new ArrayList();
		
		try 
		{
			//Recorremos todos los elementos disponibles
			for (int i = 0; i < r_list.length(); i++) 
			{
				RecipientRule rule = new RecipientRule();
				JSONObject r_item = r_list.getJSONObject(i);

				//Verificamos si esta regla tiene trabajos, unidades y arriba de unidades
				if (r_item.has("jobs"))
				{
					JSONArray item_jobs = r_item.getJSONArray("jobs");

					for (int a = 0; a < item_jobs.length(); a++)
					{
						RecipientItem job = RecipientItem.fromJson(item_jobs.getJSONObject(a));
						rule.addJob(job);
					}
				}

				if (r_item.has("units"))
				{
					JSONArray item_units = r_item.getJSONArray("units");

					for (int a = 0; a < item_units.length(); a++)
					{
						RecipientItem unit = RecipientItem.fromJson(item_units.getJSONObject(a));
						rule.addUnit(unit);
					}
				}

				if (r_item.has("aboves"))
				{
					JSONArray item_aboves = r_item.getJSONArray("aboves");

					for (int a = 0; a < item_aboves.length(); a++)
					{
						RecipientItem above = RecipientItem.fromJson(item_aboves.getJSONObject(a));
						rule.addAbove(above);
					}
				}

				//Construimos el texto del resumen de la regla
				String summary = "";

				int jobs = rule.getJobs().size();
				int units = rule.getUnits().size();
				int aboves = rule.getAboves().size();

				// A single job with id -1 reads "All Jobs" and a single job with id -2 reads
				// "Without a job". More than one job reads as a count such as "3 Jobs", and any
				// other single job reads "1 Job". The count strings are localized before
				// formatting, so translations must keep the %d.
				if (jobs > 0)
				{
					if (jobs == 1 && ((RecipientItem) rule.getJobs().get(0)).getId() == -1)
					{
						summary = AppUtils.localize("All Jobs");
					}
					else if (jobs == 1 && ((RecipientItem) rule.getJobs().get(0)).getId() == -2)
					{
						summary = AppUtils.localize("Without a job");
					}
					else if (jobs > 1)
					{
						summary = String.format(AppUtils.localize("%d Jobs"), jobs);
					}
					else
					{
						summary = AppUtils.localize("1 Job");
					}
				}

				// Units and above units follow the same pattern, where a single item with id 0
				// reads "All Units" or "All Above Units", and each part is joined to earlier text
				// with ", ". For example, 3 jobs, one unit with id 0 and no aboves give "3 Jobs,
				// All Units", while a rule with no items keeps an empty summary.
				if (units > 0)
				{
					if (summary.length() > 0)
					{
						summary += ", ";
					}

					if (units == 1 && ((RecipientItem) rule.getUnits().get(0)).getId() == 0)
					{
						summary += AppUtils.localize("All Units");
					}
					else if (units > 1)
					{
						summary += String.format(AppUtils.localize("%d Units"), units);
					}
					else
					{
						summary += AppUtils.localize("1 Unit");
					}
				}

				if (aboves > 0)
				{
					if (summary.length() > 0)
					{
						summary += ", ";
					}

					if (aboves == 1 && ((RecipientItem) rule.getAboves().get(0)).getId() == 0)
					{
						summary += AppUtils.localize("All Above Units");
					}
					else if (aboves > 1)
					{
						summary += String.format(AppUtils.localize("%d Above Units"), aboves);
					}
					else
					{
						summary += AppUtils.localize("1 Above Unit");
					}
				}

				rule.setSummary(summary);

				//Construimos el label de esta regla
				rule.setLabel(String.format("%s %d", AppUtils.localize("Rule"), i + 1));
				
				rule.setValid(true);
				
				result.rules.add(rule);
			}
			
			return result;
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
		
		return null;
	}

    public ArrayList getRules() {
        return rules;
    }

    public String getRulesCombination() {
        return rulesCombination;
    }
}
