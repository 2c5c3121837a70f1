/*
 * Static helpers that turn group API JSON into lists: groups from search results, members, users
 * as TrainingRecord entries, and categories. Two flag readers return the "more" and "create"
 * fields, defaulting to false when they are absent.
 */
package core.schoox.groups;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import app.groups.Member;
import training.TrainingRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class GroupJsonParser {

    static boolean hasMore(JSONObject json) {
        return json.optBoolean("more", false);
    }

    static ArrayList parseItems(JSONArray array) {
        ArrayList groups = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject yields null for an entry that is not an object, and that null is
            // passed on to Group.fromSearchJson.
            groups.add(Group.fromSearchJson(array.optJSONObject(i)));
        }
        return groups;
    }

    static ArrayList parseMembers(JSONArray array) {
        ArrayList members = new ArrayList();
        for (int m = 0; m < array.length(); m++) {
            JSONObject memberJson = array.optJSONObject(m);

            Member member = Member.parse(memberJson);
            members.add(member);
        }

        return members;
    }

    static public boolean isCreate(JSONObject json) {
        return json.optBoolean("create", false);
    }

    static ArrayList parseUsers(JSONArray array) {
        ArrayList users = new ArrayList();

        for (int i = 0; i < array.length(); i++) {
            JSONObject userJson = array.optJSONObject(i);

            TrainingRecord user = new TrainingRecord();
            // optString returns "" for a missing id, so a missing or non-numeric id makes
            // Long.parseLong throw NumberFormatException, which this method does not catch.
            user.setId(Long.parseLong(userJson.optString("id")));
            user.setCode(userJson.optString("photo", ""));
            user.setName(userJson.optString("name", ""));

            users.add(user);
        }

        return users;
    }

    static ArrayList parseCategories(String jsonStr) {
        ArrayList categories = new ArrayList();

        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray array = json.getJSONArray("categories");

            for (int i = 0; i < array.length(); i++) {
                categories.add(ApiJsonParser.parseCategory((JSONObject) array.get(i), "", -1));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return categories;
    }
}
