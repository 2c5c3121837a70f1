/*
 * Shows who an announcement was sent to. The announcement and tab index come from the intent
 * extras on first launch, or from the saved bundle after recreation. onSaveInstanceState writes
 * both values back under the same keys. The view model's loadSections call returns a JSON string
 * through getRecipients(). RecipientParser turns that string into either a RecipientSet (above
 * units, units, jobs and individual people) or a RecipientCombos (rules plus a combination title),
 * and showRecipients fills the matching views. Tapping a person's avatar comes back through
 * openProfile.
 */
package core.schoox.announcements;

import app.profile.ProfileLauncher;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import announcements.Announcement;
import announcements.DashboardViewModel;
import announcements.GroupRecipientsAdapter;
import announcements.RecipientCombos;
import announcements.RecipientParser;
import announcements.RecipientSet;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Implementing RecipientClickListener lets every RecipientsAdapter built here pass `this`, so
 * avatar taps in any of the four lists end up in openProfile.
 */
public class Activity_Recipients extends SchooxActivity implements RecipientsAdapter.RecipientClickListener {
    private RelativeLayout loadingContainer;
    private RecyclerView recipientsList;
    private LinearLayout emptyContainer;
    private TextView emptyText;

    private TextView aboveUnitsLabel;
    private RecyclerView unitsList;
    private TextView unitsLabel;
    private RecyclerView rulesList;
    private TextView jobsLabel;
    private RecyclerView jobsList;
    private TextView rulesLabel;
    private TextView groupTitle;
    private RelativeLayout multipleContainer;

    private DashboardViewModel viewModel;
    private Bundle extras;
    private Announcement announcement;
    private int selectedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityRecipients);

        viewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
        // A fresh launch reads the intent extras, and a recreated activity reads its own saved
        // bundle; both must hold "announcement", because the id is read from it without a null
        // check. getInt gives 0 when "tab" is absent.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState;
        }

        announcement = (Announcement) extras.getSerializable("announcement");
        selectedTab = extras.getInt("tab");

        setupViews();

        viewModel.getRecipients().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String jsonResponse) {
                // A null or empty response shows an error and returns before showRecipients, so
                // the loading layout stays visible in that case.
                if (AppUtils.emptyToNull(jsonResponse) == null) {
                    AppUtils.showErrorMessage(Activity_Recipients.this);
                    return;
                }
                // The parser's result is typed as Object; showRecipients picks the layout by its
                // runtime class and treats null as an error.
                Object parsedRecipients = RecipientParser.parseRecipients(jsonResponse);
                showRecipients(parsedRecipients);
            }
        });

        // The response is delivered to the observer registered above, which is what eventually
        // hides the loading layout.
        viewModel.loadSections(selectedTab, announcement.getId(), 2);
    }

    private void setupViews() {
        setActivityTitle(AppUtils.translate("Recipients"));
        setupToolbar();

        loadingContainer = findViewById(ViewIds.loadingLayout);
        recipientsList = findViewById(ViewIds.recipientsRecycler);
        emptyContainer = findViewById(ViewIds.emptyLayout);
        emptyText = findViewById(ViewIds.emptyText);
        aboveUnitsLabel = findViewById(ViewIds.aboveUnitsTitle);
        unitsList = findViewById(ViewIds.aboveUnitsRecycler);
        unitsLabel = findViewById(ViewIds.unitsTitle);
        rulesList = findViewById(ViewIds.unitsRecycler);
        jobsLabel = findViewById(ViewIds.jobsTitle);
        jobsList = findViewById(ViewIds.jobsRecycler);
        rulesLabel = findViewById(ViewIds.rulesCombinationTitle);
        groupTitle = findViewById(ViewIds.rulesCombinationText);
        multipleContainer = findViewById(ViewIds.rulesCombinationLayout);

        emptyText.setText(AppUtils.translate("No recipients to show"));
        aboveUnitsLabel.setText(AppUtils.translate("Above Units"));
        unitsLabel.setText(AppUtils.translate("Units"));
        jobsLabel.setText(AppUtils.translate("Jobs"));
        rulesLabel.setText(AppUtils.translate("Rules Combination"));

        // Loading stays visible until the first showRecipients call; every path through that
        // method hides it first.
        loadingContainer.setVisibility(View.VISIBLE);
        unitsList.setNestedScrollingEnabled(false);
        rulesList.setNestedScrollingEnabled(false);
        jobsList.setNestedScrollingEnabled(false);
    }

    private void showRecipients(Object recipientsData) {
        // Hidden before any branch, so it is also gone when the data is null or of neither known
        // type.
        loadingContainer.setVisibility(View.GONE);

        if (recipientsData == null) {
            AppUtils.showErrorMessage(this);
            return;
        }

        if (recipientsData instanceof RecipientSet) {
            multipleContainer.setVisibility(View.GONE);
            RecipientSet recipientSet = (RecipientSet) recipientsData;
            // Non-short-circuit `|` makes all three showGroup calls run, so each title and list
            // gets its visibility set. With `||`, a true from above units would skip units and
            // jobs. Example: aboves empty, units with 2 entries, jobs empty gives false | true |
            // false = true, so the empty state stays hidden.
            boolean groups = showGroup(aboveUnitsLabel, unitsList, recipientSet.getAboves())
                    | showGroup(unitsLabel, rulesList, recipientSet.getUnits()) | showGroup(jobsLabel, jobsList, recipientSet.getJobs());
            // Null and empty individual lists are both shown as the empty state when no above unit, unit or job was chosen.
            if (recipientSet.getIndividuals() == null || recipientSet.getIndividuals().isEmpty()) {
                recipientsList.setVisibility(View.GONE);
                // The empty state appears only when there are no individuals and no group either.
                emptyContainer.setVisibility(groups ? View.GONE : View.VISIBLE);
                return;
            }
            recipientsList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

            // A new adapter replaces any earlier one on this list, with this activity as its click
            // listener.
            RecipientsAdapter adapter = new RecipientsAdapter(this);
            recipientsList.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recipientsList.setLayoutManager(layoutManager);
            adapter.setItems(recipientSet.getIndividuals());

            DividerItemDecoration divider = new DividerItemDecoration(this, layoutManager.getOrientation());
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.divider);
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, androidx.core.content.ContextCompat.getColor(this, ColorRes.dividerColor));
            divider.setDrawable(drawable);
            recipientsList.addItemDecoration(divider);

            // Needed because RecipientsAdapter.setItems only stores the list and does not notify.
            adapter.notifyDataSetChanged();
        } else if (recipientsData instanceof RecipientCombos) {
            RecipientCombos recipientCombos = (RecipientCombos) recipientsData;
            // getRules() is dereferenced directly, so the parser must return a non-null list for
            // this branch.
            if (recipientCombos.getRules().isEmpty()) {
                recipientsList.setVisibility(View.GONE);
                multipleContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                return;
            }
            recipientsList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            // The combination block shows only with two or more rules (2 rules gives visible, 1
            // gives gone), although its text is set either way.
            if (recipientCombos.getRules().size() > 1) {
                multipleContainer.setVisibility(View.VISIBLE);
            } else {
                multipleContainer.setVisibility(View.GONE);
            }
            groupTitle.setText(recipientCombos.getRulesCombination());

            GroupRecipientsAdapter adapter = new GroupRecipientsAdapter();
            recipientsList.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recipientsList.setLayoutManager(layoutManager);
            adapter.setData(recipientCombos.getRules());

            DividerItemDecoration divider = new DividerItemDecoration(this, layoutManager.getOrientation());
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.divider);
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, androidx.core.content.ContextCompat.getColor(this, ColorRes.dividerColor));
            divider.setDrawable(drawable);
            recipientsList.addItemDecoration(divider);

            adapter.notifyDataSetChanged();
        }
    }

    /** Lists one group of recipients (above units, units or jobs) under its title; false when it has none. */
    private boolean showGroup(TextView title, RecyclerView list, java.util.List items) {
        // A null list and an empty list both count as "none": title and list are hidden and false
        // is returned.
        boolean any = items != null && !items.isEmpty();
        title.setVisibility(any ? View.VISIBLE : View.GONE);
        list.setVisibility(any ? View.VISIBLE : View.GONE);
        if (any) {
            RecipientsAdapter adapter = new RecipientsAdapter(this);
            adapter.setItems(items);
            // Each group list gets its own layout manager and a new adapter on every call, so a
            // repeated result replaces the old rows.
            list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            list.setAdapter(adapter);
        }
        return any;
    }

    @Override
    public void openProfile(long userId) {
        ProfileLauncher.openProfile(this, userId);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Writes back exactly the keys onCreate reads, so a recreated activity restores the same
        // announcement and tab.
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("announcement", announcement);
        bundle.putInt("tab", selectedTab);
    }
}
