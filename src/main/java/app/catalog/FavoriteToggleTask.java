/*
 * Sends a GET request that sets a block's favorite state for an academy and returns the raw
 * response string unparsed; the boolean is appended to the URL as true or false.
 */
package app.catalog;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class FavoriteToggleTask extends ApiService.ApiTask 
{
	private long academyId;
	private long blockId;
	private boolean favorite;

	public FavoriteToggleTask(long academyId, long blockId, boolean favorite, ApiService.ApiTaskListener listener) 
	{
		super(listener);
		
		this.academyId = academyId;
		this.blockId = blockId;
		this.favorite = favorite;
	}

	@Override
	protected String doInBackground(Void... params) 
	{
		String url = AppUtils.baseUrl + "library/ajax/v2/actions.php?action=toggleFavorite&acad_id=" + academyId + "&id=" + blockId + "&isFavorite=" + favorite;
		String response = ApiService.INSTANCE.doGetRequest(url, true);
	    
	    return response;
	}
}
