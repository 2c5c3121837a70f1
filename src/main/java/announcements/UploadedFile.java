/*
 * Parses descriptors of uploaded files, each carrying filepath, filename and original strings,
 * either from one JSON object or from a whole JSON array response through parseList.
 */
package announcements;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadedFile implements Serializable
{
   private String filepath;
   private String filename;
	private String original;
	
	/**
	 * Null input gives null. The single-argument optString returns "" for a missing key, so absent
	 * fields become empty strings rather than null.
	 */
	public static UploadedFile fromJson(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		
		UploadedFile uploadedFile = new UploadedFile();
		
		try
		{
			uploadedFile.setFilepath(json.optString("filepath"));
			uploadedFile.setFilename(json.optString("filename"));
			uploadedFile.setOriginal(json.optString("original"));
			
			return uploadedFile;
		}
		catch (Exception e)
		{

		}
		
		return null;
	}
	
	/**
	 * Never returns null. A response rejected by AppUtils.validOrNull gives an empty list, and a
	 * parse failure is logged and also gives an empty list, even if some entries were already
	 * read. Otherwise entries keep the array's order.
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
				 data.add(UploadedFile.fromJson(f_item));
			}
			
			return data;
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
		
		return new ArrayList();
	}

	public String getFilepath() {
		return filepath;
	}

	public String getOriginal() {
		return original;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setOriginal(String original) {
		this.original = original;
	}
}
