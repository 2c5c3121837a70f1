/*
 * Parses one exam's attempt list and its settings from a single JSON object. Each element of the
 * "history" array becomes an Attempt, and the "settings" object becomes ExamSettings.
 */
package app.comments;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import app.course.progress2.ExamSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttemptHistory extends ListItem {
    private ArrayList history;
    private ExamSettings settings;

    public static AttemptHistory fromJson(JSONObject mainObject) {
        AttemptHistory attemptHistory = new AttemptHistory();
        ArrayList history = new ArrayList();
        JSONArray jsonArray;
        // A missing "history" array or a non-object element throws before either setter runs,
        // leaving both history and settings null. A missing "settings" object leaves history set
        // and settings null. The exception is logged, not rethrown.
        try {
            jsonArray = mainObject.getJSONArray("history");
            int x = 0;
            while (x < jsonArray.length()) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                history.add(Attempt.fromJson(jsonObject));
                x = x + 1;
            }
            attemptHistory.setHistory(history);
            attemptHistory.setSettings(ExamSettings.parse(mainObject.getJSONObject("settings")));

        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return attemptHistory;
    }

    public ArrayList getHistory() {
        return history;
    }

    public ExamSettings getSettings() {
        return settings;
    }

    public void setHistory(ArrayList history) {
        this.history = history;
    }

    public void setSettings(ExamSettings settings) {
        this.settings = settings;
    }
}
