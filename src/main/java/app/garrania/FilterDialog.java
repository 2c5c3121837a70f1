/*
 * Lets the user pick a sort field and direction, a language, a group and one of five options, and
 * keeps each pick in a four-slot list: slot 0 sort, slot 1 language, slot 2 group, slot 3 option.
 * newInstance copies the incoming list. onCreateDialog binds the views, tags the sort buttons
 * through initSortSection and then marks the current picks through restoreSelections, so the views
 * must exist before any selection method runs. Sort buttons, option rows and the language and
 * group adapter callbacks each replace their own slot in place. Apply hands over the list, a flag
 * saying whether it matches the default picks, and the caller's position, then closes the dialog.
 */
package app.garrania;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.curriculum.GroupAdapter;
import app.curriculum.LanguageAdapter;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import core.schoox.dashboard.employees.career_path.Activity_CareerPathsDashboardMembersListing;
import core.schoox.dashboard.employees.curricula.S_Group;
import core.schoox.dashboard.employees.curricula.S_Language;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is its own listener for the group and language adapters, which report picks back
 * through onGroupSorted and onLanguageSorted.
 */
public class FilterDialog extends androidx.appcompat.app.AppCompatDialogFragment implements
        GroupAdapter.GroupSortListener,
        LanguageAdapter.LanguageSortListener {

    private LinearLayout headerRow;
    private RelativeLayout clearRow, defaultRow;
    private LinearLayout cancelRow;
    /**
     * Each of these buttons is meant to carry an S_Sorting tag set in setupSortButtons, and
     * sortListener reads that tag on click.
     */
    private ImageButton nameDescButton, nameAscButton, enrolmentDescButton, enrolmentAscButton,
            dueDateAscButton, dueDateDescButton, expirationAscButton, expirationDescButton,
            timeAscButton, timeDescButton, progressAscButton, progressDescButton;
    private TextView nameLabel, enrolmentLabel, dueDateLabel, expirationLabel, timeLabel, progressLabel;
    private LinearLayout languageSection, groupSection;
    private RadioButton option1Radio, option2Radio, option3Radio, option4Radio, option5Radio;
    private FrameLayout option1Container, option2Container, option3Container, option4Container, option5Container;
    private TextView option1Label, option2Label, option3Label, option4Label, option5Label;
    private Button applyButton;
    private TextView cancelText;
    /**
     * Working copy of the four slots. Each handler removes and re-inserts at a fixed index, so
     * option clicks need at least four entries and restoreSelections needs at least three.
     */
    private List filters;
    /**
     * Index supplied by the caller; it is saved across recreation and passed back unchanged in
     * onApply.
     */
    private int position;
    /**
     * Receives the result on Apply. After recreation it is looked up again as the fragment tagged
     * "listing", but only when the host is the career-paths listing activity.
     */
    private OnApplyListener listener;
    private List languages, groups;
    private RecyclerView languageList, groupList;

    /**
     * Copying filters keeps the dialog's remove and add calls off the caller's list. Listener and
     * position are plain fields rather than arguments, so only onSaveInstanceState and
     * onCreateDialog carry them across recreation.
     */
    public static FilterDialog newInstance(List filters, OnApplyListener listener, int position, List languages, List groups) {
        FilterDialog context = new FilterDialog();
        context.listener = listener;
        context.filters = new ArrayList<>(filters);
        context.position = position;
        // Languages and groups are kept by reference, not copied, and are not saved in
        // onSaveInstanceState, so after a recreate they are null and their lists stay empty.
        context.languages = languages;
        context.groups = groups;
        return context;
    }

    /**
     * Tags and labels the name, follow-date and progress rows, hides the remaining sort rows, and
     * hides the language section.
     */
    private void hideSortSection() {
        setupSortButtons();
        languageSection.setVisibility(View.GONE);
    }

    /**
     * Marks as current the group whose id equals the given id and falls back to the first group
     * when none matches. For example, ids [4, 9, 12] with id 9 give pos 1, and with id 7 they give
     * pos 0.
     */
    private void setupGroupList(int id) {
        // With no groups or one group or fewer no adapter is attached, and the list stays empty.
        if (groups != null && groups.size() > 1) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            groupList.setLayoutManager(layoutManager);
            int pos = 0;
            for (int i = 0; i < groups.size(); i++) {
                S_Group item = (S_Group) groups.get(i);
                if (item.getId() == id) {
                    pos = i;
                    break;
                }
            }
            // ownerDialog is assigned in onCreateDialog before restoreSelections runs, so group
            // picks come back through onGroupSorted.
            GroupAdapter adapter = new GroupAdapter(getContext(), groups, (S_Group) groups.get(pos), ownerDialog);
            groupList.setAdapter(adapter);
            groupList.setNestedScrollingEnabled(false); }
    }

    /**
     * Uses the same lookup as setupGroupList, matching language ids against the value of the
     * language slot; when nothing matches, the first language is selected.
     */
    private void setupLanguageList(S_Sorting sortItem) {
        if (languages != null && languages.size() > 1) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            languageList.setLayoutManager(layoutManager);
            int pos = 0;
            for (int i = 0; i < languages.size(); i++) {
                S_Language item = (S_Language) languages.get(i);
                if (item.getId() == sortItem.getValue()) {
                    pos = i;
                    break;
                }
            }
            LanguageAdapter adapter = new LanguageAdapter(getContext(), languages, (S_Language) languages.get(pos), ownerDialog);
            languageList.setAdapter(adapter);
            languageList.setNestedScrollingEnabled(false); }
    }

    /**
     * Lets the adapters built in setupGroupList and setupLanguageList call back into this dialog.
     */
    private FilterDialog ownerDialog;

    /**
     * Slot 0 supplies the sort value and key, slot 2's value serves as a group id, and slot 1 goes
     * to the language list whole; slot 3 is not read here.
     */
    private void restoreSelections(List selections) {
        selectSortOption(((S_Sorting) selections.get(0)).getValue(), ((S_Sorting) selections.get(0)).getKey());
        setupGroupList(((S_Sorting) selections.get(2)).getValue());
        setupLanguageList((S_Sorting) selections.get(1));
    }

    /**
     * Removing and then adding at index 2 replaces the group slot while every other slot keeps its
     * index.
     */
    @Override
    public void onGroupSorted(S_Sorting sortItem) {
        filters.remove(2);
        filters.add(2, sortItem);
    }

    /**
     * Replaces the language slot at index 1 the same way, leaving the other slots in place.
     */
    @Override
    public void onLanguageSorted(S_Sorting sortItem) {
        filters.remove(1);
        filters.add(1, sortItem);
    }

    /**
     * onApply receives the dialog's working list, the result of matchesDefaults for it, and the
     * position given to newInstance.
     */
    public interface OnApplyListener {
        void onApply(List filters, boolean isDefault, int pos);
    }

    /**
     * The clear, group, cancel and default rows all use this listener, so each of them just closes
     * the dialog without calling onApply.
     */
    private android.view.View.OnClickListener dismissListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * The default flag is computed from the current slots before they are handed over.
     */
    private android.view.View.OnClickListener applyListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean aIsDefault = isDefault(filters);
            listener.onApply(filters, aIsDefault, position);
            dismiss();
        }
    };

    /**
     * On recreation, filters and position come back from the bundle written by
     * onSaveInstanceState. All view lookups must finish before initSortSection and
     * restoreSelections, because both touch these views.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        View v = LayoutInflater.from(context).inflate(LayoutIds2.dialogFilters, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, StyleIds2.dialogTheme).setView(v);
        if (savedInstanceState != null) {
            filters = savedInstanceState.getParcelableArrayList("allFilters");
            position = savedInstanceState.getInt("position");
            if (context instanceof Activity_CareerPathsDashboardMembersListing)
                listener = (OnApplyListener) ((Activity_CareerPathsDashboardMembersListing) context).getSupportFragmentManager().findFragmentByTag("listing");
        }
        Dialog dialog = dialogBuilder.create();
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Must be set before restoreSelections below, which passes it to the adapters as their
        // callback.
        ownerDialog = this;
        clearRow = v.findViewById(ViewIds.clearRow);
        clearRow.setOnClickListener(dismissListener);
        groupRow = v.findViewById(ViewIds.groupRow);
        groupRow.setOnClickListener(dismissListener);
        cancelRow = v.findViewById(ViewIds.cancelRow);
        cancelRow.setOnClickListener(dismissListener);
        defaultRow = v.findViewById(ViewIds.defaultRow);
        defaultRow.setOnClickListener(dismissListener);
        headerRow = v.findViewById(ViewIds.headerRow);
        nameDescButton = v.findViewById(ViewIds.nameDescButton);
        nameDescButton.setOnClickListener(sortListener);
        nameLabel = v.findViewById(ViewIds.nameLabel);
        nameAscButton = v.findViewById(ViewIds.nameAscButton);
        nameAscButton.setOnClickListener(sortListener);
        enrolmentRow = v.findViewById(ViewIds.enrolmentRow);
        enrolmentDescButton = v.findViewById(ViewIds.enrolmentDescButton);
        enrolmentDescButton.setOnClickListener(sortListener);
        enrolmentLabel = v.findViewById(ViewIds.enrolmentLabel);
        enrolmentAscButton = v.findViewById(ViewIds.enrolmentAscButton);
        enrolmentAscButton.setOnClickListener(sortListener);
        dueDateRow = v.findViewById(ViewIds.dueDateRow);
        dueDateAscButton = v.findViewById(ViewIds.dueDateAscButton);
        dueDateAscButton.setOnClickListener(sortListener);
        dueDateLabel = v.findViewById(ViewIds.dueDateLabel);
        dueDateDescButton = v.findViewById(ViewIds.dueDateDescButton);
        dueDateDescButton.setOnClickListener(sortListener);
        groupSection = v.findViewById(ViewIds.groupSection);
        progressDescButton = v.findViewById(ViewIds.progressDescButton);
        progressDescButton.setOnClickListener(sortListener);
        progressLabel = v.findViewById(ViewIds.progressLabel);
        progressAscButton = v.findViewById(ViewIds.progressAscButton);
        progressAscButton.setOnClickListener(sortListener);
        timeRow = v.findViewById(ViewIds.timeRow);
        timeDescButton = v.findViewById(ViewIds.timeDescButton);
        timeDescButton.setOnClickListener(sortListener);
        timeLabel = v.findViewById(ViewIds.timeLabel);
        timeAscButton = v.findViewById(ViewIds.timeAscButton);
        timeAscButton.setOnClickListener(sortListener);
        expirationRow = v.findViewById(ViewIds.expirationRow);
        expirationDescButton = v.findViewById(ViewIds.expirationDescButton);
        expirationDescButton.setOnClickListener(sortListener);
        expirationLabel = v.findViewById(ViewIds.expirationLabel);
        expirationAscButton = v.findViewById(ViewIds.expirationAscButton);
        expirationAscButton.setOnClickListener(sortListener);
        languageSection = v.findViewById(ViewIds.languageSection);
        option1Radio = v.findViewById(ViewIds.option1Radio);
        option1Container = v.findViewById(ViewIds.option1Container);
        option1Container.setOnClickListener(optionListener);
        option1Label = v.findViewById(ViewIds.option1Label);
        option2Radio = v.findViewById(ViewIds.option2Radio);
        option2Container = v.findViewById(ViewIds.option2Container);
        option2Container.setOnClickListener(optionListener);
        option2Label = v.findViewById(ViewIds.option2Label);
        option3Radio = v.findViewById(ViewIds.option3Radio);
        option3Container = v.findViewById(ViewIds.option3Container);
        option3Container.setOnClickListener(optionListener);
        option3Label = v.findViewById(ViewIds.option3Label);
        option3Row = v.findViewById(ViewIds.option3Row);
        option4Radio = v.findViewById(ViewIds.option4Radio);
        option4Container = v.findViewById(ViewIds.option4Container);
        option4Container.setOnClickListener(optionListener);
        option4Label = v.findViewById(ViewIds.option4Label);
        option4Row = v.findViewById(ViewIds.option4Row);
        option5Radio = v.findViewById(ViewIds.option5Radio);
        option5Container = v.findViewById(ViewIds.option5Container);
        option5Container.setOnClickListener(optionListener);
        option5Label = v.findViewById(ViewIds.option5Label);
        languageList = v.findViewById(ViewIds.languageList);
        groupList = v.findViewById(ViewIds.groupList);
        applyButton = v.findViewById(ViewIds.applyButton);
        applyButton.setText(AppUtils.translate("Apply"));
        applyButton.setOnClickListener(applyListener);
        cancelText = v.findViewById(ViewIds.cancelText);
        cancelText.setText(AppUtils.translate("Cancel"));
        // Tags the sort buttons before restoreSelections highlights one of them; sortListener
        // depends on these tags.
        initSortSection();
        // After recreation this is the list read from the bundle.
        restoreSelections(filters);
        return dialog;
    }

    /**
     * The clicked button's tag supplies the S_Sorting, so one click both highlights the matching
     * button and stores that same object in slot 0.
     */
    private android.view.View.OnClickListener sortListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting sortItem = (S_Sorting) v.getTag();

            selectSortOption(sortItem.getValue(), sortItem.getKey());
            filters.remove(0);
            filters.add(0, sortItem);
        }
    };

    /**
     * Reads the S_Sorting tag on the clicked container, checks the radio whose number matches its
     * value, and stores the object in slot 3.
     */
    private android.view.View.OnClickListener optionListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting option = (S_Sorting) v.getTag();

            selectOption(option.getValue());
            filters.remove(3);
            filters.add(3, option);
        }
    };

    private LinearLayout groupRow, option3Row, option4Row, timeRow, expirationRow, dueDateRow, enrolmentRow;

    /**
     * Clears all twelve sort buttons, so only the one selectSortOption sets afterwards stays
     * highlighted.
     */
    private void clearSortSelection() {
        nameDescButton.setSelected(false);
        nameAscButton.setSelected(false);
        enrolmentDescButton.setSelected(false);
        enrolmentAscButton.setSelected(false);
        dueDateDescButton.setSelected(false);
        dueDateAscButton.setSelected(false);
        expirationAscButton.setSelected(false);
        expirationDescButton.setSelected(false);
        timeAscButton.setSelected(false);
        timeDescButton.setSelected(false);
        progressAscButton.setSelected(false);
        progressDescButton.setSelected(false);
    }

    /**
     * For each visible row, one button is tagged with value -1 and the other with 1, both sharing
     * the row's key and translated label. The due-date, expiration and time rows are hidden here
     * and their buttons get no tag.
     */
    private void setupSortButtons() {
        nameDescButton.setTag(new S_Sorting(-1, "name", 0, AppUtils.translate("Name")));
        nameLabel.setTypeface(AppUtils.defaultTypeface);
        nameLabel.setText(AppUtils.translate("Name"));
        nameAscButton.setTag(new S_Sorting(1, "name", 0, AppUtils.translate("Name")));
        enrolmentDescButton.setTag(new S_Sorting(-1, "enrolment_date", 0, AppUtils.translate("Follow Date")));
        enrolmentLabel.setTypeface(AppUtils.defaultTypeface);
        enrolmentLabel.setText(AppUtils.translate("Follow Date"));
        enrolmentAscButton.setTag(new S_Sorting(1, "enrolment_date", 0, AppUtils.translate("Follow Date")));
        dueDateRow.setVisibility(View.GONE);
        expirationRow.setVisibility(View.GONE);
        timeRow.setVisibility(View.GONE);
        progressDescButton.setTag(new S_Sorting(-1, "progress", 0, AppUtils.translate("Skill Strength")));
        progressLabel.setTypeface(AppUtils.defaultTypeface);
        progressLabel.setText(AppUtils.translate("Skill Strength"));
        progressAscButton.setTag(new S_Sorting(1, "progress", 0, AppUtils.translate("Skill Strength")));
    }

    private void clearOptionSelection() {
        option1Radio.setChecked(false);
        option2Radio.setChecked(false);
        option3Radio.setChecked(false);
        option4Radio.setChecked(false);
        option5Radio.setChecked(false);
    }

    /**
     * Value -1 picks one button for the key and any other value picks the other; an unknown key
     * leaves every button cleared. For example, value 1 with key "name" selects nameAscButton.
     */
    private void selectSortOption(int value, String key) {
        clearSortSelection();
        if (value == -1) {
            switch (key) {
                case "name":
                    nameDescButton.setSelected(true);
                    break;
                case "enrolment_date":
                    enrolmentDescButton.setSelected(true);
                    break;
                case "due_date":
                    dueDateAscButton.setSelected(true);
                    break;
                case "expiration_date":
                    expirationDescButton.setSelected(true);
                    break;
                case "time":
                    timeDescButton.setSelected(true);
                    break;
                case "progress":
                    progressDescButton.setSelected(true);
                    break;
            }
        } else {
            switch (key) {
                case "name":
                    nameAscButton.setSelected(true);
                    break;
                case "enrolment_date":
                    enrolmentAscButton.setSelected(true);
                    break;
                case "due_date":
                    dueDateDescButton.setSelected(true);
                    break;
                case "expiration_date":
                    expirationAscButton.setSelected(true);
                    break;
                case "time":
                    timeAscButton.setSelected(true);
                    break;
                case "progress":
                    progressAscButton.setSelected(true);
                    break;
            }
        }
    }

    /**
     * A value outside 1 to 5 leaves all five radios unchecked.
     */
    private void selectOption(int value) {
        clearOptionSelection();
        if (value == 1)
            option1Radio.setChecked(true);
        else if (value == 2)
            option2Radio.setChecked(true);
        else if (value == 3)
            option3Radio.setChecked(true);
        else if (value == 4)
            option4Radio.setChecked(true);
        else if (value == 5)
            option5Radio.setChecked(true);
    }

    private void initSortSection() {
        hideSortSection();
    }

    /**
     * Saves only the slots and the position. The cast holds because newInstance builds an
     * ArrayList and the bundle read returns one.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("allFilters", (ArrayList) filters);
        outState.putInt("position", position);
    }

    /**
     * A list counts as default when slot 0 sorts by "name" with value 1, slot 2 has value 0 and
     * key "group", and slot 1's key equals "Choose Language"; slot 3 is ignored. For example, a
     * name sort with value -1 makes the result false whatever the other slots hold.
     */
    private boolean matchesDefaults(List list) {
        S_Sorting sort = (S_Sorting) list.get(0);
        S_Sorting language = (S_Sorting) list.get(1);
        S_Sorting group = (S_Sorting) list.get(2);

        boolean hasSort = sort.getValue() == 1 && sort.getKey().equals("name");
        boolean hasGroup = group.getValue() == 0 && group.getKey().equals("group");
        boolean hasLanguage = language.getKey().equals("Choose Language");

        return hasSort && hasGroup && hasLanguage;
    }

    /**
     * Called by the Apply handler to compute the flag passed to onApply.
     */
    public boolean isDefault(List list) {
        return matchesDefaults(list);
    }
}
