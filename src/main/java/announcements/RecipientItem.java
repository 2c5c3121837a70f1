/*
 * Holds one selectable recipient entry, made of an id, a name and an optional photo, parsed from a
 * JSON object by fromJson.
 */
package announcements;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RecipientItem implements Serializable
{
	private long id;
	private String name;
   private String photo;
   
   /**
    * A missing id or name becomes 0 or "". The photo is set only when its key exists, so getPhoto
    * returns null rather than "" for items without one. A null argument is logged and gives null.
    */
   public static RecipientItem fromJson(JSONObject json)
	{
		RecipientItem item = new RecipientItem();
		
		try
		{
			item.setId(json.optLong("id", 0));
			item.setName(json.optString("name", ""));
			
			if (json.has("photo"))
			{
				item.setPhoto(json.optString("photo", ""));
			}
			
			return item;
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
		
		return null;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
