/*
 * Parses the accomplishments response in fromJson into show flags and four collections: credit
 * groups, badges, an optional game badge and knowledge groups. Status and message are stored
 * first. A response without data returns every flag false, an empty score, empty lists and a null
 * game badge. Credit and knowledge groups are titled groups of entries built in two nested loops,
 * while badges are a flat list. The values are moved into general holder types, so readers must
 * follow the field mapping that fromJson uses.
 */
package app.profile;

import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The accomplishments tab of a profile: total academy score, credits by type, badges, the latest
 * game badge and the knowledge profile groups, each with the flag that says whether it is shown.
 * The status code is kept in position and the message in label, both inherited from ListItem.
 */
public class ProfileData extends ListItem {
    private boolean showTotalScore;
    private String totalScore = "";
    private boolean showCredits;
    private ArrayList<ProfileSection> credits = new ArrayList<>();
    private boolean showBadges;
    private ArrayList<SectionItem> badges = new ArrayList<>();
    /**
     * Stays null unless the response has a gameBadge object, so callers must check it before use.
     */
    private Badge gameBadge;
    private boolean showKnowledgeProfile;
    private ArrayList<EntryGroup> knowledgeStats = new ArrayList<>();

    public static ProfileData fromJson(JSONObject response) {
        ProfileData profile = new ProfileData();
        profile.setPosition(response.optInt("status", 0));
        profile.setLabel(response.optString("message", ""));
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return profile;
        }
        profile.showTotalScore = data.optBoolean("showTotalScore", false);
        profile.totalScore = data.optString("totalScore", "");
        profile.showCredits = data.optBoolean("showCredits", false);
        profile.showBadges = data.optBoolean("showBadges", false);
        profile.showKnowledgeProfile = data.optBoolean("showKnowledgeProfile", false);

        // Each credits element becomes a ProfileSection with its title and a list of
        // ProfileSummary entries. A group without entries still gets an empty list.
        JSONArray credits = data.optJSONArray("credits");
        for (int i = 0; credits != null && i < credits.length(); i++) {
            JSONObject groupObj = credits.optJSONObject(i);
            ProfileSection group = new ProfileSection();
            group.setTitle(groupObj.optString("title", ""));
            ArrayList<ProfileSummary> entries = new ArrayList<>();
            JSONArray entriesArray = groupObj.optJSONArray("entries");
            for (int j = 0; entriesArray != null && j < entriesArray.length(); j++) {
                JSONObject entryObj = entriesArray.optJSONObject(j);
                ProfileSummary entry = new ProfileSummary();
                entry.setTitle(entryObj.optString("title", ""));
                entry.setSubtitle(entryObj.optString("subtitle", ""));
                // The points value is stored as the entry's count. When absent, rank defaults to
                // -1 and level to 0.
                entry.setCount(entryObj.optInt("points", 0));
                entry.setRank(entryObj.optInt("rank", -1));
                entry.setLevel(entryObj.optInt("level", 0));
                entries.add(entry);
            }
            group.setEntries(entries);
            profile.credits.add(group);
        }

        // Each badge is packed into a SectionItem: "name" goes into name, "title" into code,
        // "image" into type, and "count" into extra as text.
        JSONArray badges = data.optJSONArray("badges");
        for (int i = 0; badges != null && i < badges.length(); i++) {
            JSONObject badgeObj = badges.optJSONObject(i);
            SectionItem badge = new SectionItem();
            badge.setId(badgeObj.optInt("id", -1));
            badge.setName(badgeObj.optString("name", ""));
            badge.setCode(badgeObj.optString("title", ""));
            badge.setType(badgeObj.optString("image", ""));
            // count defaults to 1, so a badge without it stores "1" in extra.
            badge.setExtra(String.valueOf(badgeObj.optInt("count", 1)));
            profile.badges.add(badge);
        }

        JSONObject gameBadge = data.optJSONObject("gameBadge");
        if (gameBadge != null) {
            profile.gameBadge = Badge.fromJson(gameBadge);
        }

        // Has the same two-level shape as credits, but each entry is a SkillEntry. Its years field
        // receives the points value, and its rating defaults to 0.
        JSONArray stats = data.optJSONArray("knowledgeStats");
        for (int i = 0; stats != null && i < stats.length(); i++) {
            JSONObject groupObj = stats.optJSONObject(i);
            EntryGroup group = new EntryGroup();
            group.setTitle(groupObj.optString("title", ""));
            ArrayList<SkillEntry> entries = new ArrayList<>();
            JSONArray entriesArray = groupObj.optJSONArray("entries");
            for (int j = 0; entriesArray != null && j < entriesArray.length(); j++) {
                JSONObject entryObj = entriesArray.optJSONObject(j);
                SkillEntry entry = new SkillEntry();
                entry.setName(entryObj.optString("name", ""));
                entry.setRating(entryObj.optDouble("rating", 0));
                entry.setYears(entryObj.optInt("points", 0));
                entries.add(entry);
            }
            group.setEntries(entries);
            profile.knowledgeStats.add(group);
        }
        return profile;
    }

    /**
     * Each flag is read separately from its list, so a list can have items while its flag is
     * false. Callers check both.
     */
    public boolean showTotalScore() {
        return showTotalScore;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public boolean showCredits() {
        return showCredits;
    }

    public ArrayList<ProfileSection> getCredits() {
        return credits;
    }

    public boolean showBadges() {
        return showBadges;
    }

    public ArrayList<SectionItem> getBadges() {
        return badges;
    }

    public Badge getGameBadge() {
        return gameBadge;
    }

    public boolean showKnowledgeProfile() {
        return showKnowledgeProfile;
    }

    public ArrayList<EntryGroup> getKnowledgeStats() {
        return knowledgeStats;
    }
}
