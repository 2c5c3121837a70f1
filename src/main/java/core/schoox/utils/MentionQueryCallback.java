/*
 * Handles the mention-search response for one SchooxMentionableEditText. On success it parses the
 * JSON into a MentionList and passes a new list of its mentions to the field's popup through
 * updatePopupData. On error it reports non-null messages through AppUtils.handleError and drops
 * null ones silently. Start and finish do nothing.
 */
package core.schoox.utils;

import java.util.ArrayList;

import core.schoox.wall.S_Mention;
import app.wall.MentionList;

import org.json.JSONObject;

class MentionQueryCallback implements HttpClient.ApiCallback {

    final SchooxMentionableEditText editText;

    MentionQueryCallback(SchooxMentionableEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onError(String errorMessage) {
        if (errorMessage == null)
            return;
        AppUtils.handleError(errorMessage);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(JSONObject data) {
        MentionList mentionList = MentionList.fromJson(data);
        ArrayList<S_Mention> returnedList = new ArrayList<>(mentionList.getMentions());
        SchooxMentionableEditText.updatePopupData(editText, returnedList);
    }
}
