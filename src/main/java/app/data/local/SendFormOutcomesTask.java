/*
 * Sends form outcomes to a per-academy batch endpoint with HTTP PUT and combines the replies into
 * one JSON string. Outcomes are grouped by academy id and each group becomes one request. The
 * submitted, failed and deleted answer arrays from the replies are appended into a single object.
 * An empty input sends nothing and returns an empty string.
 */
package app.data.local;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SendFormOutcomesTask extends ApiService.ApiTask {

    private ArrayList outcomes;

    SendFormOutcomesTask(ApiService.ApiTaskListener listener, ArrayList outcomes) {
        super(listener);
        this.outcomes = outcomes;
    }

    @Override
    protected String doInBackground(Void... urls) {

        // Group outcomes by academy id
        Map<Long, ArrayList<FormOutcome>> byAcademy = new HashMap<>();
        // Every element must be a FormOutcome, and the unchecked cast fails only when an element
        // is read in the loop. For example, outcomes from academies 5, 5 and 7 give two groups and
        // two requests.
        for (FormOutcome outcome : (ArrayList<FormOutcome>) outcomes) {
            byAcademy.computeIfAbsent(outcome.getAcademyId(), k -> new ArrayList<>()).add(outcome);
        }

        JSONObject merged = new JSONObject();
        // HashMap iteration order is not defined. The order of requests, and of entries in the
        // merged arrays, can therefore differ from the input order.
        Iterator iterator = byAcademy.entrySet().iterator();
        // Each group is sent to the URL built from its own academy id.
        while (iterator.hasNext()) {
            Map.Entry<Long, ArrayList<FormOutcome>> entry = (Map.Entry) iterator.next();
            Long academyId = entry.getKey();
            String url = AppUtils.baseUrl + "api/v2/coaching/academies/" + academyId + "/sessions/form-outcomes/batch";
            JSONObject postParams = new JSONObject();
            JSONArray answersArray = new JSONArray();

            try {
                for (int i = 0; i < entry.getValue().size(); ++i) {
                    FormOutcome outcome = entry.getValue().get(i);
                    JSONObject textFormItem = new JSONObject();
                    textFormItem.put("id", outcome.getItemId());
                    textFormItem.put("state", outcome.getState());
                    if (outcome.getOpenEndedText() != null) {
                        textFormItem.put("openEnded", outcome.getOpenEndedText());
                    }

                    // Zero counts as no close-ended value and the key is omitted, just as a null
                    // open-ended text is.
                    if (outcome.getCloseEndedValue() != 0L) {
                        textFormItem.put("closeEnded", outcome.getCloseEndedValue());
                    }

                    JSONObject answerObj = new JSONObject();
                    answerObj.put("type", 1);
                    answerObj.put("sessionId", outcome.getSessionId());
                    answerObj.put("textFormItem", textFormItem);
                    answersArray.put(answerObj);
                }

                postParams.put("answers", answersArray);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }

            String result = ApiService.INSTANCE.doPutRequest(url, 0, null, postParams.toString(), true);
            // The groups' answer lists are joined into one reply; a failed or error reply is returned as it is.
            try {
                JSONObject reply = new JSONObject(result);
                // Returning here ends the loop. Groups not yet reached are never sent, and answers
                // merged from earlier groups are dropped.
                if (!reply.optString("error", "").isEmpty()) return result;
                for (String key : new String[]{"submittedAnswers", "failedAnswers", "deletedAnswers"}) {
                    JSONArray list = reply.optJSONArray(key);
                    for (int i = 0; list != null && i < list.length(); i++) {
                        // A key is created only when some reply has at least one entry for it, so
                        // replies with no entries merge to "{}".
                        if (!merged.has(key)) merged.put(key, new JSONArray());
                        merged.getJSONArray(key).put(list.get(i));
                    }
                }
            } catch (Exception e) {
                return result;
            }
        }
        return byAcademy.isEmpty() ? "" : merged.toString();
    }
}
