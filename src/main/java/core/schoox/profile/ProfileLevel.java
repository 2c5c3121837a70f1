/*
 * Models a user's gamification level: the current and next badge, point progress, a role with its
 * icon and title, and the game it belongs to. parse turns a server JSON object into an immutable
 * ProfileLevel. For custom levels the icon and title come from the JSON itself; otherwise they
 * come from two static tables keyed by role number. Badge is the nested immutable value for each
 * badge and parses itself from its own sub-object.
 */
package core.schoox.profile;

import androidx.core.util.Pair;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import androidx.collection.SparseArrayCompat;

public class ProfileLevel implements Serializable {

    public final Badge currentBadge;
    public final Badge nextBadge;
    public final boolean maxLevel;
    public final boolean hasNoLevel;
    public final int pointsNeeded;
    public final int currentPoints;
    public final int role;
    public final int icon;
    public final String title;
    public final long gameId;

    /**
     * Maps a role number to a pair of an English label and a drawable icon. Numbers 7 and 9 have
     * no entry, so lookups for them return null.
     */
    private static final SparseArrayCompat roles = new SparseArrayCompat();

    /**
     * Maps the same role numbers to localized "As a ..." titles, which are computed once when the
     * class is initialised.
     */
    private static final HashMap roleTitles = new HashMap<>();


    static {
        roles.put(1, new Pair("Learner", app.resources2.DrawableRes.learnerIcon));
        roles.put(2, new Pair("Instructor", app.resources2.DrawableRes.instructorIcon));
        roles.put(3, new Pair("Discoverer", app.resources2.DrawableRes.discovererIcon));
        roles.put(4, new Pair("Collector", app.resources2.DrawableRes.collectorIcon));
        roles.put(5, new Pair("Social Folk", app.resources2.DrawableRes.socialFolkIcon));
        roles.put(6, new Pair("Team Builder", app.resources2.DrawableRes.teamBuilderIcon));
        roles.put(8, new Pair("Influencer", app.resources2.DrawableRes.influencerIcon));
        roles.put(10, new Pair("Community Builder", app.resources2.DrawableRes.communityBuilderIcon));
        roles.put(11, new Pair("Contributor", app.resources2.DrawableRes.contributorIcon));

        roleTitles.put(1, AppUtils.localize("As a Learner"));
        roleTitles.put(2, AppUtils.localize("As an Instructor"));
        roleTitles.put(3, AppUtils.localize("As a Discoverer"));
        roleTitles.put(4, AppUtils.localize("As a Collector"));
        roleTitles.put(5, AppUtils.localize("As a Social Folk"));
        roleTitles.put(6, AppUtils.localize("As a Team Builder"));
        roleTitles.put(8, AppUtils.localize("As an Influencer"));
        roleTitles.put(10, AppUtils.localize("As a Community Builder"));
        roleTitles.put(11, AppUtils.localize("As a Contributor"));
    }

    /**
     * gameId is used only in single-game mode; otherwise the JSON gameId is used, defaulting to 0.
     * Missing badge objects become null badges and missing numbers become 0. For a standard level
     * the icon is the JSON "icon" if present, else the role's table drawable, else 0, and the
     * title always comes from roleTitles. For example, role 3 with no icon key gets the discoverer
     * drawable and the localized "As a Discoverer", while role 7 gets icon 0 and a null title.
     */
    public static ProfileLevel parse(JSONObject obj, boolean customLevel, int gameId) {
        // Read once here for the table lookups; the constructor argument reads the same key again
        // and gets the same value.
        int role = obj.optInt("role", 0);
        // Custom levels carry their own icon name and title; otherwise both come from the role tables
        return customLevel ? new ProfileLevel(Badge.parse(obj.optJSONObject("currentBadge")),
                Badge.parse(obj.optJSONObject("nextBadge")), obj.optBoolean("isMaxLevel", false),
                obj.optBoolean("hasNoLevel", false), obj.optInt("pointsNeeded", 0),
                obj.optInt("currentPoints", 0), obj.optInt("role", 0),
                app.profile.Badge.resolveIcon(obj.optString("icon", ""), false),
                obj.optString("title", ""),
                Application_Schoox.getInstance().getSettings().isSingleGameMode() ? gameId : obj.optLong("gameId", 0))
                : new ProfileLevel(Badge.parse(obj.optJSONObject("currentBadge")),
                Badge.parse(obj.optJSONObject("nextBadge")), obj.optBoolean("isMaxLevel", false),
                obj.optBoolean("hasNoLevel", false), obj.optInt("pointsNeeded", 0),
                obj.optInt("currentPoints", 0), obj.optInt("role", 0),
                obj.optInt("icon",
                        roles.get(role) != null ? (Integer) ((Pair) roles.get(role)).second : 0),
                (String) roleTitles.get(role),
                Application_Schoox.getInstance().getSettings().isSingleGameMode() ? gameId : obj.optLong("gameId", 0));
    }

    public ProfileLevel(Badge currentBadge, Badge nextBadge, boolean maxLevel, boolean hasNoLevel,
                        int pointsNeeded, int currentPoints, int role, int icon, String title, long gameId) {
        this.currentBadge = currentBadge;
        this.nextBadge = nextBadge;
        this.maxLevel = maxLevel;
        this.hasNoLevel = hasNoLevel;
        this.pointsNeeded = pointsNeeded;
        this.currentPoints = currentPoints;
        this.role = role;
        this.icon = icon;
        this.title = title;
        this.gameId = gameId;
    }

    public static class Badge implements Serializable {
        public final int level;
        public final String name;
        public final String photo;
        public final int points;

        public Badge(int level, String name, String photo, int points) {
            this.level = level;
            this.name = name;
            this.photo = photo;
            this.points = points;
        }

        /**
         * Returns null for a null object, so an absent currentBadge or nextBadge key becomes a
         * null field. Otherwise missing keys default to 0 or an empty string.
         */
        public static Badge parse(JSONObject obj) {
            if (obj == null) {
                return null;
            }

            int level = obj.optInt("level", 0);
            String name = obj.optString("name", "");
            String photo = obj.optString("photo", "");
            int points = obj.optInt("points", 0);

            return new Badge(level, name, photo, points);
        }
    }
}
