/*
 * Maps a level index to a title and an icon resource through a fixed static table. Each UserLevel
 * stores the looked-up title and icon together with a label supplied by the caller. Objects can
 * only be made through create, which passes its arguments to the private constructor.
 */
package app.profile;

import androidx.core.util.Pair;

import java.io.Serializable;

import androidx.collection.SparseArrayCompat;

import app.resources2.DrawableRes;

public class UserLevel implements Serializable {

    private final String title;
    private final int iconRes;
    private final String label;

    /**
     * Keys run 0 to 6, then 8, 10 and 11. Indexes 7 and 9 are not in the table.
     */
    private static final SparseArrayCompat levels = new SparseArrayCompat();

    // Setup levels
    static {
        // Index 0 has an empty title but reuses the learner icon.
        levels.put(0, new Pair("", DrawableRes.levelLearner));
        levels.put(1, new Pair("Learner", DrawableRes.levelLearner));
        levels.put(2, new Pair("Instructor", DrawableRes.levelInstructor));
        levels.put(3, new Pair("Discoverer", DrawableRes.levelDiscoverer));
        levels.put(4, new Pair("Collector", DrawableRes.levelCollector));
        levels.put(5, new Pair("Social Folk", DrawableRes.levelSocialFolk));
        levels.put(6, new Pair("Team Builder", DrawableRes.levelTeamBuilder));
        levels.put(8, new Pair("Influencer", DrawableRes.levelInfluencer));
        levels.put(10, new Pair("Community Builder", DrawableRes.levelCommunityBuilder));
        levels.put(11, new Pair("Contributor", DrawableRes.levelContributor));
    }

    private UserLevel(int iconIndex, String label) {
        // The values are read by casting the Pair's parts to String and Integer, which matches how
        // the static block stores them.
        Pair level = (Pair) levels.get(iconIndex);

        this.title = (String) level.first;
        this.iconRes = (Integer) level.second;
        this.label = label;
    }

    public static UserLevel create(int iconIndex, String label) {

        return new UserLevel(iconIndex, label);
    }

}
