/*
 * Parses the profile header response in fromJson into fields that start as empty strings, a
 * PhotoInfo built from an empty string and an empty tab list. Status and message are stored first.
 * A missing data object returns the header with those starting values. Each tab object becomes an
 * EventTab, added in the order the server sends them.
 */
package app.profile;

import app.courses.EventTab;

import core.schoox.utils.ListItem;

import java.util.ArrayList;

import model.PhotoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The profile header the profile screen opens with: names, headline, photo, academy display name,
 * whether the viewer may message the user, and the tabs to show. The status code is kept in
 * position and the message in label, both inherited from ListItem.
 */
public class InitProfileResponse extends ListItem {
    private String firstName = "";
    private String lastName = "";
    private String headline = "";
    /**
     * photo and photoUrl come from different keys. photo is the "photo" value wrapped in a
     * PhotoInfo, and photoUrl is the "photoBig" value kept as plain text.
     */
    private PhotoInfo photo = new PhotoInfo("");
    private String photoUrl = "";
    private String displayName = "";
    private boolean canMessage;
    private ArrayList<EventTab> tabs = new ArrayList<>();

    public static InitProfileResponse fromJson(JSONObject response) {
        InitProfileResponse profile = new InitProfileResponse();
        profile.setPosition(response.optInt("status", 0));
        profile.setLabel(response.optString("message", ""));
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return profile;
        }
        profile.firstName = data.optString("firstName", "");
        profile.lastName = data.optString("lastName", "");
        profile.headline = data.optString("headline", "");
        profile.photo = new PhotoInfo(data.optString("photo", ""));
        profile.photoUrl = data.optString("photoBig", "");
        profile.displayName = data.optString("displayName", "");
        // Messaging is not allowed when the key is absent.
        profile.canMessage = data.optBoolean("canMessage", false);
        JSONArray tabs = data.optJSONArray("tabs");
        // A missing tabs array leaves the list empty instead of failing.
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            profile.tabs.add(EventTab.fromJson(tabs.optJSONObject(i)));
        }
        return profile;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getHeadline() {
        return headline;
    }

    public PhotoInfo getPhoto() {
        return photo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean canMessage() {
        return canMessage;
    }

    public ArrayList<EventTab> getTabs() {
        return tabs;
    }
}
