/*
 * Shows one badge and lets the user award or revoke it. OpenBadgeTask loads the badge and hands it
 * back through showBadge, which fills the views and decides which buttons appear. Award and Revoke
 * start their own tasks. When one succeeds, its callback (hideLoading or showLoading) goes to
 * onBadgeChanged, which marks the result OK and loads the badge again. The progress bar comes up
 * for every request and only showBadge hides it.
 */
package core.schoox.groups;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.groups.Badge;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

/**
 * One badge as the user "userId" may get it: its picture, description and how often it was
 * awarded, with Award and Revoke as the server allows them. Extras: "badgeId", "userId" and
 * "awardRevokeBadgeMode" (true when opened to award the badge to that user, false to view it).
 */
public class Activity_AwardBadge extends SchooxActivity implements BadgeCallback {
    private int badgeId;
    private long userId;
    private long acadId;
    private boolean awardMode;
    private ImageView badgeImage;
    private TextView titleText;
    private TextView descriptionText;
    private TextView countText;
    private Button awardButton;
    private Button revokeButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_award_badge);
        // A restored Bundle holds the same three keys that onSaveInstanceState writes, so it can
        // stand in for the intent extras.
        Bundle data = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        badgeId = data.getInt("badgeId");
        userId = data.getLong("userId");
        awardMode = data.getBoolean("awardRevokeBadgeMode", false);
        // The academy id is not passed as an extra or saved. It is read from the application's
        // current academy on every create.
        acadId = Application_Schoox.getInstance().getAcademy().getId();
        setActivityTitle(AppUtils.translate("Badge"));

        badgeImage = findViewById(ViewIds.badgeImage);
        titleText = findViewById(ViewIds.badgeTitle);
        descriptionText = findViewById(ViewIds.badgeDescription);
        countText = findViewById(ViewIds.count_text);
        awardButton = findViewById(ViewIds.award_button);
        revokeButton = findViewById(ViewIds.revoke_button);
        progressBar = findViewById(ViewIds.progressBar);
        awardButton.setText(AppUtils.translate("Award"));
        revokeButton.setText(AppUtils.translate("Revoke"));
        // Both buttons stay hidden until showBadge knows what the server allows, so nothing can be
        // awarded or revoked before the badge has loaded.
        awardButton.setVisibility(View.GONE);
        revokeButton.setVisibility(View.GONE);
        awardButton.setOnClickListener(v -> {
            // The bar stays up until showBadge runs after the reload that the success callback
            // starts.
            progressBar.setVisibility(View.VISIBLE);
            new AwardBadgeTask(this, badgeId, userId, acadId).execute();
        });
        revokeButton.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            new RevokeBadgeTask(this, badgeId, userId, acadId).execute();
        });
        loadBadge();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("badgeId", badgeId);
        outState.putLong("userId", userId);
        outState.putBoolean("awardRevokeBadgeMode", awardMode);
    }

    private void loadBadge() {
        // Set visible for the first load and for each reload; showBadge is the only place that
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        new OpenBadgeTask(this, badgeId, userId, acadId).execute();
    }

    /** RevokeBadgeTask reports a revoke that went through here. */
    @Override
    public void showLoading() {
        onBadgeChanged();
    }

    @Override
    public void showBadge(Badge badge) {
        progressBar.setVisibility(View.GONE);
        titleText.setText(badge.getTitle());
        descriptionText.setText(badge.getDescription());
        // The count fills the %s of the translated template, so a count of 3 gives "Awarded 3
        // times".
        countText.setText(String.format(AppUtils.translate("Awarded %s times"), badge.getNumOfAwards()));
        Picasso.get().load(badge.getThumb()).placeholder(DrawableRes.badgePlaceholder).into(badgeImage);
        // A button needs both award mode and the server's flag. In view mode neither button ever
        // shows, even when the server would allow it.
        awardButton.setVisibility(awardMode && badge.isShowAwardButton() ? View.VISIBLE : View.GONE);
        revokeButton.setVisibility(awardMode && badge.isShowRevokeButton() ? View.VISIBLE : View.GONE);
    }

    /** AwardBadgeTask reports an award that went through here. */
    @Override
    public void hideLoading() {
        onBadgeChanged();
    }

    /** The badge is read again for its new count and buttons. */
    private void onBadgeChanged() {
        // RESULT_OK goes to a caller that started this screen for a result, so it can tell that
        // the badge's awards changed.
        setResult(RESULT_OK);
        loadBadge();
    }
}
