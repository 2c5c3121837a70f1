/*
 * Shows a share menu for one library item, with an info note and two tappable rows, and sends the
 * user's choice on to another screen. onCreate reads the item and its category name from the
 * launching intent, or from the saved state when the activity is re-created, and then builds the
 * rows. onSaveInstanceState writes the same two keys back, so both paths read alike. The members
 * row opens Activity_Assignments with action "share_advanced" for available items and
 * Activity_Share for the others, and the groups row opens Activity_Assignments with action
 * "share_with_group". Each path records a tracking event before it starts the next screen.
 */
package core.schoox.content_library.content_card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.catalog.LibraryItem;
import core.schoox.assignments.Activity_Assignments;
import core.schoox.content_library.Activity_Share;
import core.schoox.utils.AnalyticsHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_ElementShare extends SchooxActivity {
    /**
     * The item being shared. Every open method dereferences it, so the bundle must carry a
     * "content" entry.
     */
    private LibraryItem content;
    private String categoryName;
    private ImageView shareIcon;
    private RelativeLayout shareLayout;
    private TextView shareLabel;
    private ImageView groupIcon;
    private RelativeLayout teamLayout;
    private TextView groupLabel;
    private ImageView teamIcon;
    private RelativeLayout groupLayout;
    private TextView teamLabel;

    /**
     * Must run after setContentView, because every findViewById here looks in that layout.
     */
    private void initViews() {
        setScreenTitle(AppUtils.localize("Share\u2026"));

        // The info row gets only an icon and text and no click listener, so tapping it does
        // nothing.
        shareLayout = findViewById(app.resources2.ViewIds.share_info_layout);
        shareIcon = findViewById(app.resources2.ViewIds.share_info_icon);
        shareIcon.setBackground(ContextCompat.getDrawable(this, app.resources2.DrawableRes.ic_share_info));
        shareLabel = findViewById(app.resources2.ViewIds.share_info_text);
        shareLabel.setText(AppUtils.localize("By selecting \"Groups\", the item will only be posted on that Group wall. The item will not be saved in the library of the selected Group."));

        teamLayout = findViewById(app.resources2.ViewIds.share_members_layout);
        // The members row uses shareClickListener, so a tap there chooses between advanced and
        // plain share by the item's availability.
        teamLayout.setOnClickListener(shareClickListener);
        teamIcon = findViewById(app.resources2.ViewIds.share_members_icon);
        teamIcon.setBackground(ContextCompat.getDrawable(this, app.resources2.DrawableRes.ic_share_members));
        teamLabel = findViewById(app.resources2.ViewIds.share_members_text);
        teamLabel.setText(AppUtils.localize("Team Members"));

        groupLayout = findViewById(app.resources2.ViewIds.share_groups_layout);
        // The groups row uses teamClickListener, which always goes to the group share screen.
        groupLayout.setOnClickListener(teamClickListener);
        groupIcon = findViewById(app.resources2.ViewIds.share_groups_icon);
        groupIcon.setBackground(ContextCompat.getDrawable(this, app.resources2.DrawableRes.ic_share_groups));
        groupLabel = findViewById(app.resources2.ViewIds.share_groups_text);
        groupLabel.setText(AppUtils.localize("Groups"));
    }

    /**
     * The same method reads both the intent extras and the saved state, so these keys must stay
     * equal to the ones written in onSaveInstanceState.
     */
    private void readArguments(Bundle extra) {
        content = (LibraryItem) extra.getSerializable("content");
        categoryName = extra.getString("category_name");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(app.resources2.LayoutIds2.activity_element_share);

        // If the activity was started without extras and there is no saved state, extra is null
        // and readArguments throws, so the launcher must pass "content" and "category_name".
        Bundle extra = savedInstanceState == null
                ? getIntent().getExtras() : savedInstanceState;
        readArguments(extra);

        // The rows are built after the arguments are read, although building them does not use the
        // item.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("content", content);
        outState.putString("category_name", categoryName);
    }

    /**
     * Field initialisers run when the activity object is constructed, before onCreate, so this
     * listener already exists when initViews attaches it.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Available items open the advanced share screen, the others the plain share screen
            if (getContent(Activity_ElementShare.this).isAvailable()) {
                openAdvancedShare();
            } else {
                openShareActivity();
            }
        }
    };

    private View.OnClickListener teamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openTeamShare();
        }
    };

    private void openAdvancedShare() {
        // Both analytics calls come before the screen starts, so the share is logged even if the
        // next screen is left at once.
        AnalyticsHelper.logAssetEvent("resource_share", content, categoryName);
        AppUtils.trackEvent(
            Application_Schoox.getAppContext(),
            "content", "action", "share in schoox");

        // The application context only names the target class here; the launch goes through this
        // activity's startActivity.
        Intent intent = new Intent(Application_Schoox.getAppContext(), Activity_Assignments.class);

        Bundle bundle = new Bundle();
        // getResourceId yields an int, because openShareActivity passes it to putInt; here it is
        // widened to long under "contentId".
        bundle.putLong("contentId", content.getResourceId());
        bundle.putString("type", "share");
        bundle.putString("action", "share_advanced");
        intent.putExtras(bundle);

        startActivity(intent);
    }

    private void openShareActivity() {
        AnalyticsHelper.logAssetEvent("resource_share", content, categoryName);
        AppUtils.trackEvent(
            Application_Schoox.getAppContext(),
            "content", "action", "share in schoox");

        Intent intent = new Intent(Application_Schoox.getAppContext(), Activity_Share.class);

        Bundle bundle = new Bundle();
        // The plain share screen gets the whole item plus its id as an int under "elementId", so
        // it reads different keys than Activity_Assignments.
        bundle.putSerializable("element", content);
        bundle.putInt("elementId", content.getResourceId());
        bundle.putInt("share_type", 0x200);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Logs only the trackEvent call, not logAssetEvent, and sends the same extras as the advanced
     * share except for the action value.
     */
    private void openTeamShare() {
        AppUtils.trackEvent(
            Application_Schoox.getAppContext(),
            "content", "action", "share with group in schoox");

        Intent intent = new Intent(Application_Schoox.getAppContext(), Activity_Assignments.class);

        Bundle bundle = new Bundle();
        bundle.putLong("contentId", content.getResourceId());
        bundle.putString("type", "share");
        bundle.putString("action", "share_with_group");
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Static accessor that the anonymous click listener uses to read the current item.
     */
    static LibraryItem getContent(Activity_ElementShare activity) {
        return activity.content;
    }
}
