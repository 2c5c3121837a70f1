/*
 * Turns a JSON response body into a list of LibraryFile blocks by reading data.blocks and copying
 * each block's keys onto its setters, with defaults for absent keys. Each block's categories are
 * flattened into its attachments: a top-level category with parent id -1 and an empty parent name,
 * followed directly by its subcategories, which carry that parent's name and id. BlockAdapter
 * relies on this order and on the -1 marker.
 */
package app.catalog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public abstract class BlockParser
{
	public static ArrayList parseBlocks(String body)
	{
		ArrayList blocks = new ArrayList();

		try
		{
			JSONObject root = new JSONObject(body);
			JSONArray data = root.getJSONObject("data").getJSONArray("blocks");

			int blockCount = data.length();

			for (int i = 0; i < blockCount; i++)
			{
				LibraryFile item = new LibraryFile();
				JSONObject jsonObject = data.getJSONObject(i);

				item.setPosition(jsonObject.optInt("id", 0));
				item.setTitle(jsonObject.optString("name", ""));
				item.setDownloadable(jsonObject.optBoolean("write", false));
				item.setUrl(jsonObject.optString("academy_image", ""));
				item.setFavorite(jsonObject.optBoolean("alwaysOpen", false));
				item.setDuration(jsonObject.optInt("academy_id", 0));
				item.setCompleted(jsonObject.optBoolean("search", false));
				item.setLocked(jsonObject.optBoolean("multiple", false));
				item.setRequired(jsonObject.optBoolean("more", false));
				item.setFileName(jsonObject.optString("type", ""));

				//parse and set categories
				JSONArray categories = jsonObject.getJSONArray("categories");
				int categoryCount = categories.length();

				for (int j = 0; j < categoryCount; j++)
				{
					JSONObject jo = categories.getJSONObject(j);
					Category category = parseCategory(jo, "", -1);
					item.addAttachment(category);

					if (jo.has("subCategories"))
					{
						JSONArray sub = categories.getJSONObject(j).getJSONArray("subCategories");
						int subCategoryCount = sub.length();

						for (int k = 0; k < subCategoryCount; k++)
						{
							JSONObject subJo = sub.getJSONObject(k);
							Category subCategory = parseCategory(subJo, category.getName(), category.getId());
							item.addAttachment(subCategory);
						}
					}
				}

				blocks.add(item);
			}

			return blocks;
		} catch (Exception e)
		{
			AppUtils.logException(e);
		}

		// Any failure discards the blocks already parsed and returns null, so callers must handle
		// null.
		return null;
	}

	/**
	 * A missing id or name stops filling at that point; the exception is logged and the partly
	 * filled Category is still returned.
	 */
	public static Category parseCategory(JSONObject jo, String parentName, int parentId)
	{
		Category c = new Category();

		try
		{
			c.setId(jo.getInt("id"));
			c.setWebId(jo.optString("web_id", ""));
			c.setName(jo.getString("name"));
			c.setParentId(parentId);
			c.setParentName(parentName);
			c.setCount(jo.optInt("count", 0));

			if (jo.has("settings") && jo.getJSONObject("settings") != null)
			{
				// optBoolean yields false when isWritable is absent.
				c.setLocked(jo.getJSONObject("settings").optBoolean("isWritable"));
			}
		} catch (JSONException e)
		{
			AppUtils.logException(e);
		}

		return c;
	}
}
