/*
 * Shows a user's gamification credits for one game: badge image, a progress message, points, next
 * badge, a badge list and a points history. onCreate takes gameId from saved state or the intent,
 * and initViews binds views and translated labels, shows the progress bar and starts CreditsTask.
 * The task fetches the credits endpoint off the main thread. Back on the main thread, it either
 * parses the body into RoleBadges for bindCredits or shows an error. bindCredits reveals the
 * details layout and hides each section whose data is missing.
 */
package core.schoox.profile;

import app.profile.CreditsAdapter;
import app.profile.PointsAdapter;
import app.profile.RoleBadges;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_HowToEarnCredits extends SchooxActivity {

    // ── Views ─────────────────────────────────────────────────────────────

    private LinearLayout   detailsLayout;
    private RecyclerView   actionsList;
    private TextView       nextBadgeText;
    private TextView       pointsText;
    private LinearLayout   nextPointsLayout;
    private RecyclerView   badgesList;
    private TextView       actionsTitle;
    private TextView       nextBadgeLabel;
    private ImageView      pointsIcon;
    private LinearLayout   pointsLayout;
    private ImageView      nextBadgeIcon;
    private RoundedImageView currentBadgeImage;
    private TextView       messageText;
    private LinearLayout   actionsLayout;
    private LinearLayout   nextBadgeLayout;
    private ProgressBar    progressBar;
    private TextView       activityLabel;
    private TextView       creditsLabel;

    // ── State ─────────────────────────────────────────────────────────────

    private long gameId;

    // ── Lifecycle ─────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_how_to_earn_credits);

        // Saved state comes first so the id survives recreation. On a fresh launch the intent must
        // carry extras, since getExtras() is dereferenced directly.
        if (savedInstanceState != null) {
            gameId = savedInstanceState.getLong("gameId");
        } else {
            gameId = getIntent().getExtras().getLong("gameId");
        }

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key onCreate reads on recreation.
        outState.putLong("gameId", gameId);
    }

    // ── Init ──────────────────────────────────────────────────────────────

    private void initViews() {
        initToolbar(AppUtils.translate("How to earn credits"));

        detailsLayout = findViewById(ViewIds.details_layout);
        // Stays hidden until bindCredits has data, so a failed load shows only the error message.
        detailsLayout.setVisibility(View.GONE);

        currentBadgeImage = findViewById(ViewIds.current_badge_image);
        messageText       = findViewById(ViewIds.message_text);
        pointsLayout      = findViewById(ViewIds.points_layout);
        pointsIcon        = findViewById(ViewIds.points_icon);
        pointsText        = findViewById(ViewIds.points_text);
        nextPointsLayout  = findViewById(ViewIds.next_points_layout);
        nextBadgeLabel    = findViewById(ViewIds.next_badge_label);
        nextBadgeLayout   = findViewById(ViewIds.next_badge_layout);
        nextBadgeIcon     = findViewById(ViewIds.next_badge_icon);
        nextBadgeText     = findViewById(ViewIds.next_badge_text);
        actionsLayout     = findViewById(ViewIds.actions_layout);
        actionsTitle      = findViewById(ViewIds.actions_title);
        actionsList       = findViewById(ViewIds.actions_list);
        badgesList        = findViewById(ViewIds.badges_list);
        progressBar       = findViewById(ViewIds.progress_bar);
        activityLabel     = findViewById(ViewIds.activity_label);
        creditsLabel      = findViewById(ViewIds.credits_label);

        nextBadgeLabel.setText(AppUtils.translate("Next badge"));
        activityLabel.setText(AppUtils.translate("Activity"));
        creditsLabel.setText(AppUtils.translate("Credits"));

        // The progress bar stays up until CreditsTask finishes or is cancelled. doInBackground
        // ignores the empty String array.
        setLoading(true);
        new CreditsTask(gameId).execute(new String[0]);
    }

    // ── Bind ──────────────────────────────────────────────────────────────

    private void bindCredits(RoleBadges credits) {
        // Runs on the main thread from onPostExecute, with credits already checked to be non-null.
        detailsLayout.setVisibility(View.VISIBLE);

        // Current badge image
        Picasso.get().load(credits.getPhoto())
                .placeholder(currentBadgeImage.getDrawable())
                .error(DrawableRes.default_badge)
                .into(currentBadgeImage);

        // Message
        if (credits.getLevel() == 0L) {
            // Level 0 means no badge yet, and a level equal to getMaxLevel means the last one is
            // reached. Any other level shows getTarget in the next-badge message. The %d formats
            // require getTarget to be an integral type.
            messageText.setText(String.format(
                    AppUtils.translate("You need %d points to earn your first badge"),
                    credits.getTarget()));
        } else if (credits.getLevel() == credits.getMaxLevel()) {
            messageText.setText(AppUtils.translate("Congratulations! You reached the final level!"));
        } else {
            messageText.setText(String.format(
                    AppUtils.translate("You need %d points to earn next badge"),
                    credits.getTarget()));
        }

        // Points badge
        if (AppUtils.nullIfEmpty(credits.getBadge()) != null) {
            // The points row appears only when there is a badge image. Using the icon's current
            // drawable as placeholder keeps the earlier image while Picasso loads.
            pointsLayout.setVisibility(View.VISIBLE);
            pointsText.setText(buildStyledLabel(
                    String.valueOf(credits.getPoints()),
                    AppUtils.translate("pt"), false));
            Picasso.get().load(credits.getBadge())
                    .placeholder(pointsIcon.getDrawable())
                    .error(DrawableRes.default_icon)
                    .into(pointsIcon);
        } else {
            pointsLayout.setVisibility(View.GONE);
            nextPointsLayout.setVisibility(View.GONE);
        }

        // Next badge
        if (!"".equalsIgnoreCase(credits.getNextBadge())) {
            // Only an empty next-badge string hides this row.
            nextBadgeLayout.setVisibility(View.VISIBLE);
            // Total points at which the next badge is reached: 120 points with a target of 30
            // shows "150 pt" in the highlight colour.
            long nextTarget = credits.getTarget() + credits.getPoints();
            nextBadgeText.setText(buildStyledLabel(
                    String.valueOf(nextTarget),
                    AppUtils.translate("pt"), true));
            Picasso.get().load(credits.getNextBadge())
                    .placeholder(nextBadgeIcon.getDrawable())
                    .error(DrawableRes.default_icon)
                    .into(nextBadgeIcon);
        } else {
            nextBadgeLayout.setVisibility(View.GONE);
            nextPointsLayout.setVisibility(View.GONE);
        }

        // Actions list
        if (credits.getBadges() != null && !credits.getBadges().isEmpty()) {
            // A horizontal list titled with the badge name, whose adapter is given the current
            // points.
            actionsLayout.setVisibility(View.VISIBLE);
            actionsTitle.setText(credits.getBadgeName());
            CreditsAdapter creditsAdapter = new CreditsAdapter(credits.getPoints());
            LinearLayoutManager hLayout = new LinearLayoutManager(
                    this, LinearLayoutManager.HORIZONTAL, false);
            actionsList.setLayoutManager(hLayout);
            actionsList.setAdapter(creditsAdapter);
            creditsAdapter.setItems(credits.getBadges());
        } else {
            actionsLayout.setVisibility(View.GONE);
        }

        // Points history
        if (credits.getActivities() != null && !credits.getActivities().isEmpty()) {
            badgesList.setVisibility(View.VISIBLE);
            PointsAdapter pointsAdapter = new PointsAdapter();
            // A grid of one column, so the history scrolls as a vertical list.
            GridLayoutManager gridLayout = new GridLayoutManager(this, 1);
            badgesList.setLayoutManager(gridLayout);
            badgesList.setAdapter(pointsAdapter);
            pointsAdapter.setItems(credits.getActivities());
        } else {
            badgesList.setVisibility(View.GONE);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /**
     * Builds a Spannable of the number followed by a smaller unit label.
     * If highlight=true both parts share the highlight colour.
     */
    private Spannable buildStyledLabel(String number, String unit, boolean highlight) {
        // For "150" and "pt" the text is "150 pt", with the number spanning 0 to 3 and the unit 4
        // to 6, which skips the space at index 3.
        Spannable s = new SpannableString(number + " " + unit);
        int start = 0;
        int numberEnd = number.length();
        int unitStart = numberEnd + 1; // +1 for space
        int unitEnd   = unitStart + unit.length();

        // Without highlight, the number and unit take separate colours, number_text and unit_text.
        if (highlight) {
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, ColorRes.highlight)), start, numberEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, ColorRes.number_text)), start, numberEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A size of 1.0 keeps the number at normal size, while the unit is scaled to 60% below.
        s.setSpan(new RelativeSizeSpan(1.0f), start, numberEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (highlight) {
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, ColorRes.highlight)), unitStart, unitEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, ColorRes.unit_text)), unitStart, unitEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        s.setSpan(new RelativeSizeSpan(0.6f), unitStart, unitEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    private void setLoading(boolean loading) {
        // Gone rather than invisible, so the bar leaves no gap once loading ends.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    // ── AsyncTask ─────────────────────────────────────────────────────────

    private class CreditsTask extends AsyncTask<String, Void, String> {

        /**
         * Copied at construction so the request uses the id current when the task was started.
         */
        private final long gameId;

        public CreditsTask(long gameId) {
            this.gameId = gameId;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. The academy id comes from the app-wide session, and both
            // ids go into the query string of the credits action.
            int academyId = Application_Schoox.getInstance().getSession().getAcademyId();
            String url = AppUtils.baseUrl
                    + "gamification/actions/index.php?action=credits&gameId=" + gameId
                    + "&academyId=" + academyId;
            // The raw body is logged and returned unparsed; onPostExecute does the parsing.
            String response = ApiService.INSTANCE.doGetRequest(url, true);
            AppUtils.logDebug(response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The spinner is hidden before either outcome; this runs on the main thread, so views
            // can be touched.
            setLoading(false);
            if (response == null || "".equalsIgnoreCase(response)) {
                AppUtils.showErrorMessage(Activity_HowToEarnCredits.this);
                return;
            }
            // gameId is narrowed to int for the parser, and a null parse result is handled like an
            // empty response.
            RoleBadges credits = RoleBadges.fromJson(response, (int) gameId);
            if (credits != null) {
                bindCredits(credits);
            } else {
                AppUtils.showErrorMessage(Activity_HowToEarnCredits.this);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled request gets the same error treatment as a failed one.
            setLoading(false);
            AppUtils.showErrorMessage(Activity_HowToEarnCredits.this);
            super.onCancelled();
        }
    }
}
