/*
 * Shows a one-off gamification notice as a dialog fragment whose look and button target depend on
 * a type string. newInstance stores type, message, points type, academy id and game id in the
 * arguments. onCreateDialog reads them back, or reads the saved state instead after recreation,
 * then inflates the layout, binds the views and fills them in configureContent. The action button
 * opens either the leaderboard dashboard or the game badges screen, and both paths dismiss the
 * dialog. The bundle keys written by newInstance and onSaveInstanceState must match the ones read
 * in onCreateDialog.
 */
package notifications;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

public class GamificationDialog extends AppCompatDialogFragment
{
    /**
     * Compared without regard to case against "leaderboard" to choose between the leaderboard and
     * badges targets for earned-points notices; any other value, null included, means badges.
     */
    private String pointsType;
    private String message;
    private String type;

    private long academyId;
    /**
     * Passed to the leaderboard dashboard as its leaderboard id; 0 when absent from the bundle.
     */
    private long gameId;

    private TextView title;
    private TextView messageText;
    private TextView footerText;

    private Button actionButton;

    private ImageView icon;
    private ImageView badgeIcon;

    private LinearLayout root;

    /**
     * Must run after bindViews, since every branch writes to the bound views. The switch matches
     * the type exactly and sets theme, title, badge image and button text; a type with no case
     * leaves those as the layout defines them, though message and footer are still set. The click
     * listener repeats the same grouping with case-insensitive checks, so a new type has to be
     * added in both places.
     */
    private void configureContent()
    {
        final Context context = getContext();

        // Computed for every type but shown only as the title of the earned-points and back-to-top
        // notices.
        String earnedPointsText = AppUtils.getHeadline(context);

        switch (type)
        {
            case "gamification_game_level_unlocked":
                applyTheme(context, "green");
                title.setText(AppUtils.localize("Congratulations!"));
                badgeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.levelUnlockedBadge));
                actionButton.setText(AppUtils.localize("Go to Game Badges"));
                break;
            case "gamification_game_level_unlocked_end":
                applyTheme(context, "green");
                title.setText(AppUtils.localize("Congratulations!"));
                badgeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.levelUnlockedBadge));
                actionButton.setText(AppUtils.localize("Go to Game Badges"));
                break;
            case "gamification_game_motivation_to_unlock_next":
                applyTheme(context, "blue");
                title.setText(AppUtils.localize("You can make it"));
                badgeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.motivationBadge));
                actionButton.setText(AppUtils.localize("Go to Game Badges"));
                break;
            case "gamification_top_leader":
                applyTheme(context, "green");
                title.setText(AppUtils.localize("Congratulations!"));
                badgeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.topLeaderBadge));
                actionButton.setText(AppUtils.localize("Check Leaderboard"));
                break;
            case "gamification_enter_leader":
                applyTheme(context, "blue");
                title.setText(AppUtils.localize("Congratulations!"));
                badgeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.enterLeaderBadge));
                actionButton.setText(AppUtils.localize("Check Leaderboard"));
                break;
            case "gamification_back_to_leaderboard":
                applyTheme(context, "green");
                title.setText("");
                badgeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.backToLeaderboardBadge));
                actionButton.setText(AppUtils.localize("Check Leaderboard"));
                break;
            case "gamification_motivation_back_to_top":
                applyTheme(context, "green");
                title.setText(earnedPointsText);
                badgeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.backToLeaderboardBadge));
                actionButton.setText(AppUtils.localize("Check Leaderboard"));
                break;
            case "gamification_motivation_top_leader":
                applyTheme(context, "blue");
                title.setText(AppUtils.localize("You can make it"));
                badgeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.motivationBadge));
                actionButton.setText(AppUtils.localize("Check Leaderboard"));
                break;
            case  "gamification_motivation_enter_leader":
                applyTheme(context, "blue");
                title.setText(AppUtils.localize("You can make it"));
                badgeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.motivationBadge));
                actionButton.setText(AppUtils.localize("Check Leaderboard"));
                break;
            // Earned points always use the blue theme and the motivation badge; only the button
            // label depends on pointsType, matching the click routing below.
            case "gamification_earned_points":
                badgeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.motivationBadge));
                applyTheme(context, "blue");
                title.setText(earnedPointsText);

                if ("leaderboard".equalsIgnoreCase(pointsType))
                {
                    actionButton.setText(AppUtils.localize("Check Leaderboard"));
                }
                else
                {
                    actionButton.setText(AppUtils.localize("Go to Game Badges"));
                }
        }
        messageText.setText(message);
        footerText.setText(AppUtils.localize("Check Later in Notifications"));

        // Six leaderboard-related types open the leaderboard, three level types open badges, and
        // earned points choose by pointsType. Any other type makes the click do nothing and the
        // dialog stays open.
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The current user's id is read at click time and narrowed to int before being
                // passed on.
                final int userId = (int) Application_Schoox.getInstance().getUserId();

                if ("gamification_top_leader".equalsIgnoreCase(type) ||
                        "gamification_enter_leader".equalsIgnoreCase(type) ||
                        "gamification_motivation_enter_leader".equalsIgnoreCase(type) ||
                        "gamification_motivation_top_leader".equalsIgnoreCase(type) ||
                        "gamification_motivation_back_to_top".equalsIgnoreCase(type) ||
                        "gamification_back_to_leaderboard".equalsIgnoreCase(type))
                {
                    startLeaderboardActivity(userId);
                }
                else if ("gamification_game_level_unlocked".equalsIgnoreCase(type) ||
                        "gamification_game_level_unlocked_end".equalsIgnoreCase(type) ||
                        "gamification_game_motivation_to_unlock_next".equalsIgnoreCase(type))
                {
                    startBadgesActivity(userId);
                }
                else if ("gamification_earned_points".equalsIgnoreCase(type))
                {
                    if ("leaderboard".equalsIgnoreCase(pointsType))
                    {
                        startLeaderboardActivity(userId);
                    }
                    else
                    {
                        startBadgesActivity(userId);
                    }
                }
            }
        });
    }

    /**
     * Opens the badges screen with the user id widened back to long, the academy id and games set
     * to true, then dismisses the dialog.
     */
    private void startBadgesActivity(int userId)
    {
        Intent intent = new Intent(getActivity(), Activity_SystemBadges.class);

        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putLong("acadId", academyId);
        bundle.putBoolean("games", true);

        intent.putExtras(bundle);
        startActivity(intent);

        dismiss();
    }

    /**
     * Opens the leaderboard dashboard with a state object for this academy and user in the learner
     * role, plus the game id under "leaderboardId", then dismisses the dialog.
     */
    private void startLeaderboardActivity(int userId)
    {
        Intent intent = new Intent(getActivity(), Activity_LeaderboardDashboard.class);

        Activity_LeaderboardDashboard.DashboardState state = new Activity_LeaderboardDashboard.DashboardState();

        state.academyId = academyId;
        state.userId = userId;
        state.role = "learner";
        intent.putExtra("state", state);

        Bundle bundle = new Bundle();
        bundle.putLong("leaderboardId", gameId);
        intent.putExtras(bundle);
        startActivity(intent);

        dismiss();
    }

    /**
     * Only "blue", compared without regard to case, selects the blue footer colour, header image
     * and button background; every other string, such as "green", gets the green set.
     */
    private void applyTheme(Context context, String color)
    {
        if (color.equalsIgnoreCase("blue"))
        {
            footerText.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.blueText));
            icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.blueHeader));
            actionButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.blueButton));
        }
        else
        {
            footerText.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.greenText));
            icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.greenHeader));
            actionButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.greenButton));
        }
    }

    /**
     * Fills the view fields from the inflated layout; root is needed for tap-to-dismiss, and the
     * rest are used by configureContent and applyTheme.
     */
    private void bindViews(View view)
    {
        root = view.findViewById(ViewIds.dialogRoot);
        footerText = view.findViewById(ViewIds.footerText);
        icon = view.findViewById(ViewIds.headerIcon);
        title = view.findViewById(ViewIds.titleText);
        badgeIcon = view.findViewById(ViewIds.badgeIcon);
        messageText = view.findViewById(ViewIds.messageText);
        actionButton = view.findViewById(ViewIds.actionButton);
    }

    /**
     * Arguments go in a Bundle so the framework can recreate the fragment with them. gameId uses a
     * camel-case key, while the academy id and points type use underscored keys.
     */
    public static GamificationDialog newInstance(String type, String message, long academyId, String pointsType, long gameId)
    {
        GamificationDialog dialog = new GamificationDialog();

        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        arguments.putString("message", message);
        arguments.putString("points_type", pointsType);
        arguments.putLong("academy_id", academyId);
        arguments.putLong("gameId", gameId);

        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Context context = getContext();

        //Configure instance state
        View view = LayoutInflater.from(context).inflate(LayoutIds2.gamificationDialog, null);

        // A non-null saved state means the fragment is being recreated, so the values come from
        // what onSaveInstanceState wrote and not from the arguments.
        type = savedInstanceState == null ? getArguments().getString("type") : savedInstanceState.getString("type");
        message = savedInstanceState == null ? getArguments().getString("message") : savedInstanceState.getString("message");
        pointsType = savedInstanceState == null ? getArguments().getString("points_type") : savedInstanceState.getString("points_type");
        academyId = savedInstanceState == null ? getArguments().getLong("academy_id", 0) : savedInstanceState.getLong("academy_id", 0);
        // Same choice as the lines above, written by picking the bundle first and reading from it
        // once.
        gameId = (savedInstanceState == null ?  getArguments() : savedInstanceState).getLong("gameId", 0);

        bindViews(view);
        configureContent();

        final Dialog result = new AlertDialog.Builder(context, StyleIds2.dialogTheme)
                .setView(view)
                .create();

        // Tapping the root view dismisses the dialog without running any action.
        root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // Drops the title area and makes the window background transparent so only the inflated
        // layout is drawn.
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return result;
    }

    /**
     * Saves the five values under the same keys that onCreateDialog reads, so a recreated dialog
     * keeps its type, message and targets.
     */
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);

        state.putString("type", type);
        state.putString("message", message);
        state.putString("points_type", pointsType);
        state.putLong("academy_id", academyId);
        state.putLong("gameId", gameId);
    }
}
