/*
 * Toggles one member's admin status in a group through a background form POST and reports the
 * outcome to the listener on the main thread. The admin parameter is the inverse of isAdmin: true
 * sends admin=0 and false sends admin=1. A true "return" field reports the member through
 * onItemRemoved and false through onItemAdded. Any parse failure, including a missing field or a
 * null reply, calls onError.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import app.groups.Member;

import java.util.HashMap;

import org.json.JSONObject;

public class SetAdminTask extends AsyncTask<String,String,String> {
	
	private String url = AppUtils.baseUrl + "groups/actions/actions.php?action=setAdmin&offset=6";

	private final HashMap<String, Object> headers;
	private final GroupItemListener listener;
	private final Member member;
	
	SetAdminTask(GroupItemListener g, boolean isAdmin, Member member, int groupId) {
		this.listener = g;
		this.member = member;
		url += "&admin=" + (isAdmin?"0":"1");
		url += "&group_id=" + groupId;
		url += "&user_id=" + member.getId();
		this.headers = new HashMap<>();
	}

	@Override
	protected String doInBackground(String... strings) {
		String result =  ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, headers, null, true);
		AppUtils.logResponse(result);
		return result;
	}

	@Override
	protected void onPostExecute(String res) {
		try {
			JSONObject parsedResult = new JSONObject(res);
			if (parsedResult.getBoolean("return"))
				listener.onItemRemoved(member);
			else listener.onItemAdded(member);
		}
		catch (Exception e) {
			listener.onError();
		}
	}
}
