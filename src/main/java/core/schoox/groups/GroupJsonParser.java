package core.schoox.groups;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import app.groups.Member;
import training.TrainingRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class GroupJsonParser {

    /**
     * A missing "more" key means no further pages.
     */
    static boolean hasMore(JSONObject json) {
        return json.optBoolean("more", false);
    }

    static ArrayList parseItems(JSONArray array) {
        ArrayList group = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            group.add(Group.fromSearchJson(array.optJSONObject(i)));
        }
        return group;
    }

    static ArrayList parseMembers(JSONArray array) {
        ArrayList members = new ArrayList();
        for (int m = 0; m < array.length(); m++) {
            JSONObject obj = array.optJSONObject(m);

            Member member = Member.parse(obj);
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
            JSONObject obj = array.optJSONObject(i);

            TrainingRecord user = new TrainingRecord();
            // A missing or non-numeric "id" makes parseLong throw NumberFormatException, which
            // this method does not catch.
            user.setId(Long.parseLong(obj.optString("id")));
            // The photo value is stored through setCode.
            user.setCode(obj.optString("photo", ""));
            user.setName(obj.optString("name", ""));

            users.add(user);
        }

        return users;
    }

    /**
     * Any failure is logged and the categories parsed before it are returned, so bad input yields
     * a partial or empty list rather than an exception.
     */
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
