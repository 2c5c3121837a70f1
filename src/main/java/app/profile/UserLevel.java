package app.profile;

import androidx.core.util.Pair;

import java.io.Serializable;

import r.h_2;

import app.resources2.DrawableRes;

/**
 * Level with a title and icon looked up from a static table keyed by index.
 */
public class UserLevel implements Serializable {

    private final String title;
    private final int iconRes;
    private final String label;

    private static final h_2 levels = new h_2();

    // Setup levels
    static {
        // Index 0 has an empty title and reuses the learner icon.
        levels.k(0, new Pair("", DrawableRes.levelLearner));
        levels.k(1, new Pair("Learner", DrawableRes.levelLearner));
        levels.k(2, new Pair("Instructor", DrawableRes.levelInstructor));
        levels.k(3, new Pair("Discoverer", DrawableRes.levelDiscoverer));
        levels.k(4, new Pair("Collector", DrawableRes.levelCollector));
        levels.k(5, new Pair("Social Folk", DrawableRes.levelSocialFolk));
        levels.k(6, new Pair("Team Builder", DrawableRes.levelTeamBuilder));
        // Indexes 7 and 9 are not registered.
        levels.k(8, new Pair("Influencer", DrawableRes.levelInfluencer));
        levels.k(10, new Pair("Community Builder", DrawableRes.levelCommunityBuilder));
        levels.k(11, new Pair("Contributor", DrawableRes.levelContributor));
    }

    /**
     * An index must be one of the registered keys. Otherwise the lookup is expected to return
     * nothing, and reading first would then fail.
     */
    private UserLevel(int iconIndex, String label) {
        Pair level = (Pair) levels.f(iconIndex);

        this.title = (String) level.first;
        this.iconRes = (Integer) level.second;
        this.label = label;
    }

    public static UserLevel create(int iconIndex, String label) {

        return new UserLevel(iconIndex, label);
    }

}
