/*
 * Background API task that asks the profile endpoint for one user's edit permissions. It reads the
 * academy id from the current session rather than from the caller, and returns the raw response
 * text.
 */
package app.profile;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class EditPermissionsTask extends ApiService.ApiTask {

    private final long userId;

    public EditPermissionsTask(long userId, ApiService.ApiTaskListener listener) {
        super(listener);
        this.userId = userId;
    }

    @Override
    public String doInBackground(Void... params) {
        super.doInBackground(params);
        StringBuilder builder = new StringBuilder();
        builder.append(AppUtils.baseUrl);
        builder.append("mobile/profile.php?");
        // The academy id is read when doInBackground runs, not at construction, so the request
        // uses whichever session is current at that moment.
        builder.append("acadId=").append(Application_Schoox.getInstance().getSession().getAcademyId());
        builder.append("&action=get_edit_permissions&version=2");
        builder.append("&userId=").append(userId);

        return ApiService.INSTANCE.doGetRequest(builder.toString(), true);
    }
}
