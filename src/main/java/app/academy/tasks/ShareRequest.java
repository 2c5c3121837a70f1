/*
 * Shares one item with a list of groups through the sharing endpoint and returns the raw reply as
 * an ApiService.ApiTask. doInBackground sends the item, one indexed key per group id, an optional
 * message and any attached files in one postAssign POST. A NullPointerException is logged and
 * yields null.
 */
package app.academy.tasks;

import android.text.TextUtils;

import core.schoox.groups.Group;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import app.catalog.ResourceDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareRequest extends ApiService.ApiTask {
    private ArrayList files;
    private String type, id, message;
    private ArrayList shareGroups;

    public ShareRequest(String type, String id, ArrayList shareGroups, String message, ArrayList files, ApiService.ApiTaskListener apiTaskListener) {
        super(apiTaskListener);
        this.type = type;
        this.id = id;
        this.message = message;
        this.shareGroups = shareGroups;
        this.files = files;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            String url = AppUtils.baseUrl + "/sharing/share2.php?";

            int academyId = Application_Schoox.getInstance().getUser().getAcademyId();

            HashMap postParams = new HashMap();

            postParams.put("action", "postAssign");
            postParams.put("page", "groups");
            postParams.put("academyId", academyId + "");
            postParams.put("id", id);
            postParams.put("type", type);

            // Each element is cast to Group, and its id is read from getGroupData().getGroupId().
            // A null shareGroups throws here, is caught, and yields null.
            for (int i = 0; i < shareGroups.size(); i++)
                postParams.put("shareGroups[" + i + "]", ((Group) shareGroups.get(i)).getGroupData().getGroupId() + "");

            // An empty or null message is left out.
            if (!TextUtils.isEmpty(message))
                postParams.put("message", message);


            // Version-3 entries are skipped but keep their index. For example, with files at 0, 1
            // and 2 where entry 1 is version 3, only files[0] and files[2] keys are sent.
            if (files != null && !files.isEmpty()) {
                for (int k = 0; k < files.size(); k++) {
                    if (((ResourceDetails) files.get(k)).getVersion() != 3) {
                        postParams.put("files[" + k + "][filename]", ((ResourceDetails) files.get(k)).getAuthorName());
                        postParams.put("files[" + k + "][filepath]", ((ResourceDetails) files.get(k)).getPreviewPath());
                        postParams.put("files[" + k + "][original]", ((ResourceDetails) files.get(k)).getSourcePath());
                        postParams.put("files[" + k + "][size]", ((ResourceDetails) files.get(k)).getScore() + "");
                    }
                }
            }

            return ApiService.INSTANCE.doPostRequest(url, 1, postParams, null, true);
        } catch (NullPointerException e) {
            // The exception is logged, and the method returns null.
            AppUtils.logException(e);
        }
        return null;
    }

}
