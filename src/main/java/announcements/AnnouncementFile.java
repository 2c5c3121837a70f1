/*
 * Parses attachment descriptors, each holding a file value, an id and a name, either from one JSON
 * object or from a whole JSON array response through parseList.
 */
package announcements;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementFile implements Serializable
{
   private String file;
   private long id;
	private String name;
	
	/**
	 * A null object gives null; otherwise missing keys become "" or 0.
	 */
	public static AnnouncementFile fromJson(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		
		AnnouncementFile announcementFile = new AnnouncementFile();
		
		try
		{
			announcementFile.setFile(json.optString("file", ""));
			announcementFile.setId(json.optLong("id", 0));
			announcementFile.setName(json.optString("name", ""));
			
			return announcementFile;
		}
		catch (Exception e)
		{

		}
		
		return null;
	}
	
	/**
	 * Always returns a list, never null. An input rejected by AppUtils.validOrNull gives an empty
	 * list, and a parse failure part way through is logged and also gives an empty list, dropping
	 * any items already read. Otherwise items keep the array's order.
	 */
	public static ArrayList parseList(String response)
	{
		if (AppUtils.validOrNull(response) == null)
		{
			return new ArrayList();
		}
		
		ArrayList data = new ArrayList();
		
		try
		{
			JSONArray f_list = new JSONArray(response);
			
			for (int i = 0; i < f_list.length(); i++) 
			{
				 //Objeto JSON para este item
				 JSONObject f_item = f_list.getJSONObject(i);
				 
				 //Guardamos el item
				 data.add(AnnouncementFile.fromJson(f_item));
			}
			
			return data;
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
		
		return new ArrayList();
	}

	public String getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
