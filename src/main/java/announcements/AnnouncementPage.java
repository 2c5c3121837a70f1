/*
 * Parses one page of the announcement list response: the object under data.announcements carries a
 * "more" flag and a "data" array of announcements.
 */
package announcements;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementPage
{
	private ArrayList announcements;
	private boolean more;

	/**
	 * Each array entry goes through Announcement.fromJson, and entries that come back null are
	 * skipped, so a page may hold fewer announcements than the array. A missing data,
	 * announcements or inner data key, or invalid JSON, is logged and returns null for the whole
	 * page. A missing "more" reads as false.
	 */
	public static AnnouncementPage parse(String response)
	{
		AnnouncementPage page = new AnnouncementPage();

		try {
			JSONObject data = new JSONObject(response);
			JSONObject var_data = data.getJSONObject("data");
			JSONObject var_announcements = var_data.getJSONObject("announcements");

			//Recuperamos el parametro
			page.setMore(var_announcements.optBoolean("more", false));

			//Parseamos los anuncios disponibles
			ArrayList announcements = new ArrayList();

			JSONArray var_announcementarray = var_announcements.getJSONArray("data");

			for (int i = 0; i < var_announcementarray.length(); i++)
			{
				Announcement announcement = Announcement.fromJson(var_announcementarray.getJSONObject(i));

				if (announcement == null) { continue; }

				announcements.add(announcement);
			}

			page.setAnnouncements(announcements);

			return page;
		}
		catch (Exception exc)
		{ 
			AppUtils.logException(exc);
		}
		
		return null;
	}
	
	public ArrayList getAnnouncements() {
		return announcements;
	}

	public boolean isMore() {
		return more;
	}

	public void setAnnouncements(ArrayList announcements) {
		this.announcements = announcements;
	}

	public void setMore(boolean more) {
		this.more = more;
	}
}
