/*
 * Background task that saves a post status. performRequest builds a string-valued parameter map
 * whose academy and id keys depend on the wall kind, then posts it to stream/wall.php with type
 * savePostStatus and returns the response text.
 */
package app.wall;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class SavePostStatusTask extends ApiService.ApiTask {

	private long academyId;
	private String wall;
	private String status;
	private long userId;
	private int streamId;
	private int theId;

	public SavePostStatusTask(long academyId, String status, int streamId, int theId, long userId, String wall, ApiService.ApiTaskListener listener) {
		super(listener);
		this.academyId = academyId;
		this.status = status;
		this.streamId = streamId;
		this.theId = theId;
		this.userId = userId;
		this.wall = wall;
	}

	@Override
	public String performRequest(Void... params) {

		super.performRequest(params);
		
		String requestURL = (AppUtils.baseUrl + "stream/wall.php?");
		HashMap<String, Object> theParams = new HashMap<>();
        
		// On the "academy" wall the academy id fills both AcadId and theId; any other wall sends
		// groupAcadId plus the given theId. For example wall "group", academyId 7 and theId 42
		// give groupAcadId 7 and theId 42.
		if(wall.equals("academy")){
			theParams.put("AcadId", String.valueOf(academyId));
			theParams.put("theId", String.valueOf(academyId));
		}else{
			theParams.put("groupAcadId", String.valueOf(academyId));
			theParams.put("theId", String.valueOf(theId));
		}
		
		theParams.put("status", String.valueOf(status));
		theParams.put("streamId", String.valueOf(streamId));
		theParams.put("type", "savePostStatus");
		theParams.put("user", String.valueOf(userId));
		theParams.put("wall", String.valueOf(wall));
		return ApiService.INSTANCE.doPostRequest(requestURL, 1, theParams, null, true);
	}

	@Override
	public String doInBackground(Void... params) {
		return performRequest(params);
	}

}
