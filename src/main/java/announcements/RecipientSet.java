/*
 * Holds the plain, non-rule recipient groups: jobs, units, above units and individual users, each
 * as a list of RecipientItem. fromJson fills the four groups in that order from JSON arrays of the
 * same names. A group whose key is absent becomes an empty list, so after a successful parse no
 * getter returns null. Any failure, such as a key holding something other than an array of
 * objects, is logged and the whole set is discarded as null.
 */
package announcements;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipientSet 
{
    private ArrayList jobs;
    private ArrayList units;
    private ArrayList aboves;
    private ArrayList individuals;
	
	/**
	 * Each group is stored through its setter only after its array has been read in full, and
	 * because the catch returns null, a partly filled set is never handed out. For example,
	 * {"jobs":[{"id":4}]} gives one job with name "" and three empty lists.
	 */
	public static RecipientSet fromJson(JSONObject json)
	{
		RecipientSet recipients = new RecipientSet();
		
		try
		{
			//Parseamos los trabajos
			ArrayList jobs = new ArrayList();
			
			if (json.has("jobs"))
			{
				JSONArray j_list = json.getJSONArray("jobs");

				for (int i = 0; i < j_list.length(); i++)
				{
					RecipientItem j_item = RecipientItem.fromJson(j_list.getJSONObject(i));
					jobs.add(j_item);
				}
			}
			
			recipients.setJobs(jobs);
			
			//Parseamos las unidades
			ArrayList units = new ArrayList();
			
			if (json.has("units"))
			{
				JSONArray k_list = json.getJSONArray("units");

				for (int i = 0; i < k_list.length(); i++)
				{
					RecipientItem k_item = RecipientItem.fromJson(k_list.getJSONObject(i));
					units.add(k_item);
				}
			}
			
			recipients.setUnits(units);
			
			//Parseamos las arriba de unidades
			ArrayList aboves = new ArrayList();
			
			if (json.has("aboves"))
			{
				JSONArray l_list = json.getJSONArray("aboves");

				for (int i = 0; i < l_list.length(); i++)
				{
					RecipientItem l_item = RecipientItem.fromJson(l_list.getJSONObject(i));
					aboves.add(l_item);
				}
			}
			
			recipients.setAboves(aboves);
         
         //Parseamos los usuario individuales
			ArrayList individuals = new ArrayList();
			
			if (json.has("individuals"))
			{
				JSONArray m_list = json.getJSONArray("individuals");

				for (int i = 0; i < m_list.length(); i++)
				{
					RecipientItem m_item = RecipientItem.fromJson(m_list.getJSONObject(i));
					individuals.add(m_item);
				}
			}
			
			recipients.setIndividuals(individuals);
			
			//Retornamos el resultado
			return recipients;
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
		
		return null;
	}
    
    public ArrayList getIndividuals() {
        return individuals;
    }

    public ArrayList getAboves() {
        return aboves;
    }

    public ArrayList getUnits() {
        return units;
    }

    public ArrayList getJobs() {
        return jobs;
    }

    public void setAboves(ArrayList aboves) {
        this.aboves = aboves;
    }

    public void setIndividuals(ArrayList individuals) {
        this.individuals = individuals;
    }

    public void setJobs(ArrayList jobs) {
        this.jobs = jobs;
    }

    public void setUnits(ArrayList units) {
        this.units = units;
    }
}
