/*
 * Builds the editable course-details form and reports every change to a CourseEditListener instead
 * of keeping the values itself. newInstance stores the host activity and the CreateCourseLists
 * data in static fields shared by all instances, so they must be set before onCreateView runs.
 * onCreateView binds the views, translates the labels and attaches text watchers and switch
 * listeners. It then calls setupSpinners to fill the spinner adapters, and only after that, in
 * edit mode, does populateFields select items and copy the course's stored values into the
 * controls. refreshLicense turns the modifications switch and the share-alike choice into a
 * Creative Commons image, description and link, and highlightField lets the host mark an invalid
 * title or link.
 */
package core.schoox.course_card;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NumberRangeInputFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.discussion2.CreateCourseLists;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.skills.model.OptionSpinnerAdapter;

public class CourseDetailsFragment extends Fragment {
    /**
     * Static, so every instance shares the activity and data from the latest newInstance call; a
     * fragment recreated by the system reads whatever was stored last.
     */
    private static Activity_EditCourse courseActivity;
    static CreateCourseLists courseData;
    private boolean isCreate;
    private int courseId;

    private EditText titleEdit, descriptionEdit, licenseUrlEdit, expirationEdit;
    private AppCompatSpinner categorySpinner, levelSpinner, academyCategorySpinner, licenseTypeSpinner, shareAlikeSpinner;
    private ImageView licenseImage;
    private TextView licenseDescription;
    private Switch switchDiscussionBoard;
    private OptionSpinnerAdapter categoryAdapter, levelAdapter, licenseTypeAdapter, shareAlikeAdapter, academyCategoryAdapter;
    private LinearLayout creativeCommonsLayout;
    /**
     * Used in onCreateView for the current user's team-member flag and academy name.
     */
    private Application_Schoox application;
    private Switch switchAllowModifications;
    private Switch switchCommercialUse;
    private Switch switchTeamReview;
    /**
     * refreshLicense builds licenseUrl from this base, a license code and the version suffix; for
     * example, the code by-nd gives base + "by-nd" + suffix.
     */
    private String creativeCommonsBaseUrl = "http://creativecommons.org/licenses/";
    private String licenseVersionSuffix = "/3.0/";
    private String licenseUrl = "";
    private LinearLayout teamMembersLayout;
    private CourseEditListener editListener;
    private LinearLayout complianceLayout;
    /**
     * Scrolled by highlightField to bring a marked field into view.
     */
    private NestedScrollView scrollView;

    private AdapterView.OnItemSelectedListener licenseTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (editListener != null)
                editListener.setLicenseType(Integer.parseInt(((OptionSpinnerAdapter.SpinnerItem) licenseOptions.get(position)).value));
            if (position == 0) {
                creativeCommonsLayout.setVisibility(View.GONE);
            } else if (position == 1) {
                creativeCommonsLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener shareAlikeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Uses the current modifications switch state, so both inputs decide the license
            // together; for example, position 1 with the switch off gives by-nc.
            refreshLicense(switchAllowModifications.isChecked(), position);
            if (editListener != null)
                editListener.setShareAlike(Integer.parseInt(((OptionSpinnerAdapter.SpinnerItem) shareAlikeOptions.get(position)).value));

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener categoryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (editListener != null)
                editListener.setCategory(((OptionSpinnerAdapter.SpinnerItem) courseData.getLevels().get(position)).value);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener levelListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (editListener != null)
                editListener.setSubcategory(((OptionSpinnerAdapter.SpinnerItem) courseData.getLanguages().get(position)).value);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener academyCategoryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (editListener != null)
                editListener.setAcademyCategory((OptionSpinnerAdapter.SpinnerItem) courseData.getAcademyCategories().get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private TextView titleLabel;
    private TextView licenseLinkLabel;
    private TextView publishLabel;
    private TextView expirationLabel;
    private TextView optionalExpirationLabel;
    private TextView descriptionLabel;
    private TextView optionalDescriptionLabel;
    private TextView levelLabel;
    private TextView languageLabel;
    private TextView academyCategoryLabel;
    private TextView complianceLabel;
    private TextView reviewLabel;
    private TextView discussionLabel;
    private TextView licenseLabel;
    private TextView commercialLabel;
    private TextView modificationsLabel;
    /**
     * Kept so the spinner listeners can turn a selected position back into the option's value.
     */
    private List licenseOptions;
    private List shareAlikeOptions;


    /**
     * Copies the edited course into the controls and must run after setupSpinners, because the
     * selections index the adapters' lists. Each indexOf builds a SpinnerItem from the stored
     * value and relies on SpinnerItem equality. When nothing matches, the index is -1 and is
     * passed straight to setSelection.
     */
    private void populateFields() {
        titleEdit.setText(courseData.getCourseInfo().getTitle());
        descriptionEdit.setText(courseData.getCourseInfo().getDescription());
        // The level is matched against the levels list, with the same string used as both value
        // and label.
        int j = courseData.getLevels().indexOf(new OptionSpinnerAdapter.SpinnerItem(courseData.getCourseInfo().getLevel(), courseData.getCourseInfo().getLevel(), true));
        categorySpinner.setSelection(j);
        int k = courseData.getLanguages().indexOf(new OptionSpinnerAdapter.SpinnerItem(courseData.getCourseInfo().getLanguage(), courseData.getCourseInfo().getLanguage(), true));
        levelSpinner.setSelection(k);
        // The academy category is matched by its id as a string, so a stored id of -1 matches the
        // inserted "Without category" item.
        int i = courseData.getAcademyCategories().indexOf(new OptionSpinnerAdapter.SpinnerItem(Integer.toString(courseData.getCourseInfo().getAcademyCategoryId()), courseData.getCourseInfo().getAcademyCategoryName(), true));
        academyCategorySpinner.setSelection(i);

        // The explicit editListener calls after each setChecked are needed because a switch
        // reports only real changes. switchCommercialUse starts checked, so a course with
        // complianceCourse 1 produces no callback, and without the call below the value would
        // never reach editListener.
        switchCommercialUse.setChecked(courseData.getCourseInfo().getComplianceCourse() == 1);
        if (editListener != null)
            editListener.setCommercialUse(courseData.getCourseInfo().getComplianceCourse());

        switchDiscussionBoard.setChecked(courseData.getCourseInfo().getCourseRating() == 1);
        if (editListener != null)
            editListener.setDiscussionEnabled(courseData.getCourseInfo().getCourseRating());

        // Shown or hidden from the academy's discussion-board flag, the same test as the create
        // path in onCreateView.
        complianceLayout.setVisibility(courseData.getCourseInfo().isAcademyHasCourseDiscussionBoards() ? View.VISIBLE : View.GONE);
        switchTeamReview.setChecked(courseData.getCourseInfo().getCourseDiscussions() == 1);
        if (editListener != null)
            editListener.setComplianceEnabled(courseData.getCourseInfo().getCourseDiscussions());
        // Formatted with the default locale; setText fires expirationEdit's watcher, which reports
        // the months again.
        expirationEdit.setText(String.format(Locale.getDefault(), "%d", courseData.getCourseInfo().getExpirationMonths()));
        if (courseData.getCourseInfo().getCopyright() == 1) {
            licenseTypeSpinner.setSelection(0);
        } else {
            licenseTypeSpinner.setSelection(1);
            switchAllowModifications.setChecked(courseData.getCourseInfo().getLicence() == 1);
            if (editListener != null)
                editListener.setModificationsAllowed(courseData.getCourseInfo().getLicence());
            // Maps the stored value onto the order built in setupSpinners: 2 to position 0, 1 to
            // position 1 and 3 to position 2. Any other value leaves the spinner where it is.
            if (Integer.toString(courseData.getCourseInfo().getLicence2()).equals("2")) {
                shareAlikeSpinner.setSelection(0);
            } else if (Integer.toString(courseData.getCourseInfo().getLicence2()).equals("1")) {
                shareAlikeSpinner.setSelection(1);
            } else if (Integer.toString(courseData.getCourseInfo().getLicence2()).equals("3")) {
                shareAlikeSpinner.setSelection(2);
            }
            if (editListener != null)
                editListener.setShareAlike(courseData.getCourseInfo().getLicence2());
            // setText fires the URL watcher, which forwards the link through setLicenseUrl.
            licenseUrlEdit.setText(courseData.getCourseInfo().getLicenceLink());
        }
    }

    /**
     * Only the flag and the id travel in the arguments. The activity and the data go to the static
     * fields and the listener to an instance field, so a fragment recreated by the system has no
     * editListener and reports nothing.
     */
    public static CourseDetailsFragment newInstance(boolean isCreate, final int courseId, CreateCourseLists item, Activity_EditCourse activity, CourseEditListener listener) {
        Bundle args = new Bundle();
        args.putBoolean("isCreate", isCreate);
        args.putInt("courseId", courseId);

        CourseDetailsFragment fragment = new CourseDetailsFragment();
        fragment.setArguments(args);
        courseActivity = activity;
        courseData = item;
        fragment.editListener = listener;
        return fragment;
    }

    /**
     * Picks one of six Creative Commons variants. A true first argument selects the variants
     * without nc, and false selects those with nc. The share-alike position then chooses sa for 0,
     * the plain code for 1 and nd for 2. For example, false with 0 gives by-nc-sa. A position
     * outside 0 to 2 changes neither image nor text and writes the previous licenseUrl again.
     */
    private void refreshLicense(boolean allowModifications, int shareAlike) {
        if (allowModifications) {
            switch (shareAlike) {
                case 0:
                    licenseImage.setImageResource(DrawableRes.cc_by_sa);
                    licenseDescription.setText(AppUtils.translate("This license lets others remix, tweak, and " +
                            "build upon your work even for commercial purposes, as long as " +
                            "they credit you and license their new creations under the " +
                            "identical terms. This license is often compared to \"copyleft\" " +
                            "free and open source software licenses. All new works based on " +
                            "yours will carry the same license, so any derivatives will also " +
                            "allow commercial use. This is the license used by Wikipedia, " +
                            "and is recommended for materials that would benefit from" +
                            " incorporating content from Wikipedia and similarly licensed projects."));
                    licenseUrl = creativeCommonsBaseUrl + "by-sa" + licenseVersionSuffix;
                    break;
                case 1:
                    licenseImage.setImageResource(DrawableRes.cc_by);
                    licenseDescription.setText(AppUtils.translate("This license lets others distribute, remix, " +
                            "tweak, and build upon your work, even commercially, as long as " +
                            "they credit you for the original creation. This is the most " +
                            "accommodating of licenses offered. Recommended for maximum " +
                            "dissemination and use of licensed materials."));
                    licenseUrl = creativeCommonsBaseUrl + "by" + licenseVersionSuffix;
                    break;
                case 2:
                    licenseImage.setImageResource(DrawableRes.cc_by_nd);
                    licenseDescription.setText(AppUtils.translate("This license allows for redistribution, " +
                            "commercial and non-commercial, as long as it is passed along " +
                            "unchanged and in whole, with credit to you."));
                    licenseUrl = creativeCommonsBaseUrl + "by-nd" + licenseVersionSuffix;
                    break;
            }
        } else {
            switch (shareAlike) {
                case 0:
                    licenseImage.setImageResource(DrawableRes.cc_by_nc_sa);
                    licenseDescription.setText(AppUtils.translate("This license lets others remix, tweak, and " +
                            "build upon your work non-commercially, as long as they " +
                            "credit you and license their new creations under the " +
                            "identical terms."));
                    licenseUrl = creativeCommonsBaseUrl + "by-nc-sa" + licenseVersionSuffix;
                    break;
                case 1:
                    licenseImage.setImageResource(DrawableRes.cc_by_nc);
                    licenseDescription.setText(AppUtils.translate("This license lets others remix, tweak, and " +
                            "build upon your work non-commercially, and although their new " +
                            "works must also acknowledge you and be non-commercial, they " +
                            "don't have to license their derivative works on the same terms."));
                    licenseUrl = creativeCommonsBaseUrl + "by-nc" + licenseVersionSuffix;
                    break;
                case 2:
                    licenseImage.setImageResource(DrawableRes.cc_by_nc_nd);
                    licenseDescription.setText(AppUtils.translate("This license is the most restrictive of our six " +
                            "main licenses, only allowing others to download your works " +
                            "and share them with others as long as they credit you, " +
                            "but they can't change them in any way or use them commercially."));
                    licenseUrl = creativeCommonsBaseUrl + "by-nc-nd" + licenseVersionSuffix;
                    break;
            }
        }
        // Writing the field fires its watcher, so the new link reaches editListener and the link
        // label goes back to the default color.
        licenseUrlEdit.setText(licenseUrl);
    }

    /**
     * Creates one OptionSpinnerAdapter per spinner, with the host activity as context. The
     * license-type and share-alike option lists are built here, in the order that the listeners
     * and populateFields expect.
     */
    private void setupSpinners() {
        categoryAdapter = new OptionSpinnerAdapter(courseActivity);
        categoryAdapter.setItems(courseData.getLevels());
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(categoryListener);
        levelAdapter = new OptionSpinnerAdapter(courseActivity);
        levelAdapter.setItems(courseData.getLanguages());
        levelSpinner.setAdapter(levelAdapter);
        levelSpinner.setOnItemSelectedListener(levelListener);

        academyCategoryAdapter = new OptionSpinnerAdapter(courseActivity);
        // Added at index 0 of courseData's own list, which academyCategoryListener also indexes.
        // That list is shared through the static field, and this line runs on every view creation.
        courseData.getAcademyCategories().add(0, new OptionSpinnerAdapter.SpinnerItem("-1", AppUtils.translate("Without category"), true));
        academyCategoryAdapter.setItems(courseData.getAcademyCategories());
        academyCategorySpinner.setAdapter(academyCategoryAdapter);
        academyCategorySpinner.setOnItemSelectedListener(academyCategoryListener);

        licenseTypeAdapter = new OptionSpinnerAdapter(courseActivity);
        licenseOptions = new ArrayList();
        licenseOptions.add(new OptionSpinnerAdapter.SpinnerItem("1", AppUtils.translate("Copyright"), true));
        licenseOptions.add(new OptionSpinnerAdapter.SpinnerItem("2", AppUtils.translate("Creative Commons"), true));
        licenseTypeAdapter.setItems(licenseOptions);
        licenseTypeSpinner.setAdapter(licenseTypeAdapter);
        licenseTypeSpinner.setOnItemSelectedListener(licenseTypeListener);
        shareAlikeAdapter = new OptionSpinnerAdapter(courseActivity);
        shareAlikeOptions = new ArrayList();
        shareAlikeOptions.add(new OptionSpinnerAdapter.SpinnerItem("2", AppUtils.translate("Yes, as long as others share alike"), true));
        shareAlikeOptions.add(new OptionSpinnerAdapter.SpinnerItem("1", AppUtils.translate("Yes"), true));
        shareAlikeOptions.add(new OptionSpinnerAdapter.SpinnerItem("3", AppUtils.translate("No"), true));
        shareAlikeAdapter.setItems(shareAlikeOptions);
        shareAlikeSpinner.setAdapter(shareAlikeAdapter);
        // The listener is attached in a posted runnable, after the adapter has been set
        shareAlikeSpinner.post(new Runnable() {
            @Override
            public void run() {
                // Until this runnable runs, selections such as those made by populateFields do not
                // reach shareAlikeListener, so populateFields reports share-alike to editListener
                // directly.
                shareAlikeSpinner.setOnItemSelectedListener(shareAlikeListener);
            }
        });
    }


    /**
     * Type 1 marks the title label with the error color and scrolls to the top. Type 2 marks the
     * license link label and scrolls to the bottom. Any other value does nothing. Each label gets
     * its default color back from its field's beforeTextChanged as soon as the user edits that
     * field.
     */
    public void highlightField(int type) {
        switch (type) {
            case 1:
                titleLabel.setTextColor(getResources().getColor(ColorRes.error_text));
                scrollView.scrollTo(0, 0);
                break;
            case 2:
                licenseLinkLabel.setTextColor(getResources().getColor(ColorRes.error_text));
                // Posted, so the full scroll runs later from the view's message queue rather than
                // inside this call.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                    }
                });
                break;
        }
    }

    /**
     * Without arguments isCreate stays false, so onCreateView takes the edit path.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isCreate = getArguments().getBoolean("isCreate");
            courseId = getArguments().getInt("courseId");
        }
    }

    /**
     * The order of setup matters. The switch listeners and text watchers are attached before
     * setupSpinners and populateFields, so values written there are reported through them as well
     * as through populateFields' explicit calls.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.fragment_course_details, null);
        application = ((Application_Schoox) (getActivity()).getApplication());
        creativeCommonsLayout = root.findViewById(ViewIds.creative_commons_layout);
        teamMembersLayout = root.findViewById(ViewIds.team_members_layout);

        scrollView = root.findViewById(ViewIds.scroll_view);

        switchAllowModifications = root.findViewById(ViewIds.switch_allow_modifications);
        switchAllowModifications.setOnCheckedChangeListener(modificationsListener);
        switchCommercialUse = root.findViewById(ViewIds.switch_commercial_use);
        // The default is set before the listener is attached, so it is not reported. The
        // discussion switch below works the same way, and the review switch starts unchecked.
        switchCommercialUse.setChecked(true);
        switchCommercialUse.setOnCheckedChangeListener(commercialListener);
        switchDiscussionBoard = root.findViewById(ViewIds.switch_discussion_board);
        switchDiscussionBoard.setChecked(true);
        switchDiscussionBoard.setOnCheckedChangeListener(discussionListener);
        switchTeamReview = root.findViewById(ViewIds.switch_team_review);
        switchTeamReview.setChecked(false);
        switchTeamReview.setOnCheckedChangeListener(reviewListener);
        licenseImage = root.findViewById(ViewIds.license_image);
        licenseDescription = root.findViewById(ViewIds.license_description);

        titleLabel = root.findViewById(ViewIds.title_label);
        titleLabel.setTypeface(AppUtils.defaultTypeface);
        titleLabel.setText(AppUtils.translate("Title:"));
        descriptionLabel = root.findViewById(ViewIds.description_label);
        descriptionLabel.setTypeface(AppUtils.defaultTypeface);
        descriptionLabel.setText(AppUtils.translate("Description:"));
        optionalDescriptionLabel = root.findViewById(ViewIds.optional_description_label);
        optionalDescriptionLabel.setTypeface(AppUtils.defaultTypeface);
        optionalDescriptionLabel.setText(AppUtils.translate("Optional"));
        licenseLinkLabel = root.findViewById(ViewIds.license_link_label);
        licenseLinkLabel.setTypeface(AppUtils.defaultTypeface);
        licenseLinkLabel.setText(AppUtils.translate("Change licence link:"));
        publishLabel = root.findViewById(ViewIds.publish_label);
        publishLabel.setTypeface(AppUtils.defaultTypeface);
        expirationLabel = root.findViewById(ViewIds.expiration_label);
        expirationLabel.setTypeface(AppUtils.defaultTypeface);
        expirationLabel.setText(AppUtils.translate("Certificate Expiration Period (in months):"));
        optionalExpirationLabel = root.findViewById(ViewIds.optional_expiration_label);
        optionalExpirationLabel.setTypeface(AppUtils.defaultTypeface);
        optionalExpirationLabel.setText(AppUtils.translate("Optional"));
        levelLabel = root.findViewById(ViewIds.level_label);
        levelLabel.setTypeface(AppUtils.defaultTypeface);
        levelLabel.setText(AppUtils.translate("Level:"));
        languageLabel = root.findViewById(ViewIds.language_label);
        languageLabel.setTypeface(AppUtils.defaultTypeface);
        languageLabel.setText(AppUtils.translate("Language:"));
        academyCategoryLabel = root.findViewById(ViewIds.academy_category_label);
        academyCategoryLabel.setTypeface(AppUtils.defaultTypeface);
        academyCategoryLabel.setText(AppUtils.translate("Academy Course Category:"));
        complianceLabel = root.findViewById(ViewIds.compliance_label);
        complianceLabel.setTypeface(AppUtils.defaultTypeface);
        complianceLabel.setText(AppUtils.translate("Compliance Course"));
        reviewLabel = root.findViewById(ViewIds.review_label);
        reviewLabel.setTypeface(AppUtils.defaultTypeface);
        reviewLabel.setText(AppUtils.translate("Team Members can Review and Rate"));
        discussionLabel = root.findViewById(ViewIds.discussion_label);
        discussionLabel.setTypeface(AppUtils.defaultTypeface);
        discussionLabel.setText(AppUtils.translate("Course Discussion Board"));
        complianceLayout = root.findViewById(ViewIds.compliance_layout);
        licenseLabel = root.findViewById(ViewIds.license_label);
        licenseLabel.setTypeface(AppUtils.defaultTypeface);
        licenseLabel.setText(AppUtils.translate("License:"));
        commercialLabel = root.findViewById(ViewIds.commercial_label);
        commercialLabel.setTypeface(AppUtils.defaultTypeface);
        commercialLabel.setText(AppUtils.translate("Allow commercial use of your work"));
        modificationsLabel = root.findViewById(ViewIds.modifications_label);
        modificationsLabel.setTypeface(AppUtils.defaultTypeface);
        modificationsLabel.setText(AppUtils.translate("Allow modifications of your work?"));

        categorySpinner = root.findViewById(ViewIds.category_spinner);
        levelSpinner = root.findViewById(ViewIds.level_spinner);
        academyCategorySpinner = root.findViewById(ViewIds.academy_category_spinner);
        licenseTypeSpinner = root.findViewById(ViewIds.license_type_spinner);
        shareAlikeSpinner = root.findViewById(ViewIds.share_alike_spinner);
        descriptionEdit = root.findViewById(ViewIds.description_edit);

        descriptionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editListener != null)
                    editListener.setDescription(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                AppUtils.log("afterTextChanged");
            }
        });

        descriptionEdit.setHint(AppUtils.translate("Add a description"));
        titleEdit = root.findViewById(ViewIds.title_edit);
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit of the title returns its label to the default color, undoing
                // highlightField type 1.
                titleLabel.setTextColor(getResources().getColor(ColorRes.default_text));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editListener != null)
                    editListener.setTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        titleEdit.setHint(AppUtils.translate("Add a short and clear title"));
        licenseUrlEdit = root.findViewById(ViewIds.license_url_edit);
        licenseUrlEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit of the link returns its label to the default color, undoing
                // highlightField type 2.
                licenseLinkLabel.setTextColor(getResources().getColor(ColorRes.default_text));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editListener != null)
                    editListener.setLicenseUrl(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        expirationEdit = root.findViewById(ViewIds.expiration_edit);
        expirationEdit.setFilters(new InputFilter[]{new NumberRangeInputFilter("0", "100")});
        expirationEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editListener != null) {
                    // Empty or cleared text is reported as 0 months; any other text is parsed as
                    // an integer.
                    if (s != null && !s.toString().equals(""))
                        editListener.setExpirationMonths(Integer.parseInt(s.toString()));
                    else
                        editListener.setExpirationMonths(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setupSpinners();

        if (!isCreate) {
            populateFields();
            licenseUrlEdit.setText(courseData.getCourseInfo().getLicenceLink());
        } else {
            complianceLayout.setVisibility(courseData.getCourseInfo().isAcademyHasCourseDiscussionBoards() ? View.VISIBLE : View.GONE);
            // The commercial listener is already attached, so if the default is false this change
            // reports 0 to editListener.
            switchCommercialUse.setChecked(courseData.getCourseInfo().isComplianceCourseDefaultValue());
        }

        // The team-member section is shown only when the current user is a team member.
        if (application.getUser().isTeamMember())
            teamMembersLayout.setVisibility(View.VISIBLE);
        else
            teamMembersLayout.setVisibility(View.GONE);

        // The translated text holds a %s, which receives the user's academy name.
        String publishLabelText = String.format(AppUtils.translate("I'm publishing this course as a team member of %s"), application.getUser().getAcademyName());
        publishLabel.setText(publishLabelText);


        return root;
    }

    private CompoundButton.OnCheckedChangeListener modificationsListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (editListener != null)
                editListener.setModificationsAllowed(isChecked ? 1 : 4);
            // Passes the current share-alike position, so the license preview follows the switch.
            refreshLicense(isChecked, shareAlikeSpinner.getSelectedItemPosition());
        }
    };

    private CompoundButton.OnCheckedChangeListener commercialListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (editListener != null)
                editListener.setCommercialUse(isChecked ? 1 : 0);
        }
    };

    private CompoundButton.OnCheckedChangeListener discussionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (editListener != null)
                editListener.setDiscussionEnabled(isChecked ? 1 : 0);
        }
    };

    private CompoundButton.OnCheckedChangeListener reviewListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The review switch reports through setComplianceEnabled.
            if (editListener != null)
                editListener.setComplianceEnabled(isChecked ? 1 : 0);
        }
    };

    /**
     * Receives each form change as it happens. From the switches, the Integer setters get 0 or 1,
     * except setModificationsAllowed, which gets 1 or 4. setShareAlike and setLicenseType get
     * option values, and populateFields also sends stored course values directly.
     */
    protected interface CourseEditListener {
            void setTitle(String text);

            void setDescription(String text);

            void setModificationsAllowed(Integer value);

            void setCommercialUse(Integer value);

            void setLicenseUrl(String text);

            void setLicenseType(Integer value);

            void setShareAlike(Integer value);

            void setExpirationMonths(Integer value);

            void setCategory(String value);

            void setSubcategory(String value);

            void setAcademyCategory(OptionSpinnerAdapter.SpinnerItem item);

            void setComplianceEnabled(Integer value);

            void setDiscussionEnabled(Integer value);
    }
}
