/*
 * Posts the metadata of one file. performRequest picks the images or files endpoint, adds an owner
 * key and source name chosen by groupId, appends a files[0] descriptor and posts the map. The map
 * is a field, so a second call on the same task reuses it and overwrites the same keys.
 */
package app.wall;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.UploadManager;

import java.util.HashMap;

public class UploadFilesTask extends ApiService.ApiTask {

	/**
	 * Sent as "source"; image uploads use WALL_IMAGES_SOURCE whether or not a group is set.
	 */
	public static String WALL_IMAGES_SOURCE = "wallImages";
	public static String WALL_FILES_SOURCE = "wallFiles";
	public static String GROUP_WALL_FILES_SOURCE = "groupWallFiles";
	private long groupId;
	private String fileName;
	private long fileSize;
	private String fileKey;
	private String mimeType;
	private long ownerId;
	private boolean images;
	private HashMap params = new HashMap();

    public UploadFilesTask(boolean isImage, long groupId, String fileName, String fileKey, long fileSize, String mimeType, long ownerId, ApiService.ApiTaskListener listener) {
        super(listener);
		this.groupId = groupId;
		this.fileName = fileName;
		this.fileKey = fileKey;
		this.fileSize = fileSize;
		this.mimeType = mimeType;
		this.ownerId = ownerId;
		this.images = isImage;
    }

	@Override
	protected String performRequest(Void... params) {

		String requestURL = (AppUtils.baseUrl + "common/upload/savefiles.php?");
		// Read from the current user on every call, but sent only when groupId is not positive.
		long academyId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();
		// Image mode switches to saveimages.php and adds fixed size limits, plus the file key
		// under "file" as well as under files[0][key].
		if (images) {
			requestURL = AppUtils.baseUrl + "common/upload/saveimages.php?";
			this.params.put("max_width","1920");
			this.params.put("max_height","1280");
			this.params.put("min_width","120");
			this.params.put("min_height","80");
			this.params.put("type","25");
			this.params.put("multiple","1");
			this.params.put("sourceId","1");
			this.params.put("file",fileKey);
		}
		// A positive groupId sends groupId; zero or a negative value sends the user's academyId
		// instead. For example a non-image file with groupId 12 goes to savefiles.php with groupId
		// "12" and source "groupWallFiles".
		if(this.groupId > 0){
			this.params.put("groupId", String.valueOf(this.groupId));
			this.params.put("source", this.images ? WALL_IMAGES_SOURCE : GROUP_WALL_FILES_SOURCE);
		}else{
			this.params.put("academyId", String.valueOf(academyId));
			this.params.put("source", this.images ? WALL_IMAGES_SOURCE : WALL_FILES_SOURCE);
		}
		
		this.params.put("files[0][key]", fileKey);
		this.params.put("files[0][filename]", fileName);
		this.params.put("files[0][size]", String.valueOf(fileSize));
		this.params.put("files[0][mimetype]", mimeType);
		this.params.put("files[0][originalPath]", String.valueOf(fileName));
		this.params.put("files[0][source]", "local_file_system");
		this.params.put("files[0][status]", "Stored");
		this.params.put("files[0][container]",UploadManager.getBucketName());

        return ApiService.INSTANCE.doPostRequest(requestURL, 1, this.params, null, true);
	}

	@Override
	protected String doInBackground(Void... params) {
		return performRequest(params);
	}

}
