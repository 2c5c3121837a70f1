/*
 * Shows a user's profile page (basic info, country, bio, languages, custom fields, education,
 * experience, units/jobs and friend actions) and lets the profile owner switch into an edit mode.
 * Data comes from an activity-scoped ProfileViewModel whose LiveData results are observed in
 * onViewCreated; each handler updates the progress bar, then binds views or shows a generic error.
 * Edit screens are started through one activity-result launcher, and the numeric result code they
 * return picks which list or section is replaced and rebound. The edit button toggles editMode,
 * which shows or hides the per-section edit and add controls according to ProfilePermissions, and
 * these arrive separately from the profile data. Views are looked up in onCreateView, so every
 * bind method depends on that having run, and bindBasicInfo also needs profileData and
 * permissions, which bindProfile sets.
 */
package core.schoox.profile;

import app.profile.ProfileViewModel;
import app.profile.BasicInfo;
import app.profile.Country;
import app.profile.CustomFieldAdapter;
import app.profile.ProfileInfo;
import app.profile.ProfilePermissions;
import app.profile.SectionAccess;
import app.profile.UserProfile;
import app.groups.Member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.groups.Activity_GroupBadges;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

/**
 * Lint's NotifyDataSetChanged warning is suppressed for the whole class because adapters are
 * refreshed with notifyDataSetChanged after their edit visibility or whole list changes.
 */
@SuppressLint("NotifyDataSetChanged")
public class AboutMeFragment extends BaseFragment implements SendRequestDialog.OnRequestSentListener {

    /**
     * Two pairs of scale animations built in initAnimations: each pair shrinks the edit button to
     * 40% and grows it back, and animateEditFab picks the shrink pair when entering edit mode and
     * the grow pair when leaving it.
     */
    private Animation growAnimStart, shrinkAnimStart, shrinkAnimEnd, growAnimEnd;


    /**
     * Raw lists that bindProfile fills, the bind methods display and the edit launchers pass as
     * extras; an edit screen's result replaces a list wholesale. languageLevels is read only to
     * pass to the language editor along with languagesList.
     */
    private ArrayList languagesList, languageLevels, customFieldsList, educationList;
    private ArrayList experienceList;
    /**
     * Adapters are rebuilt on each bind; educationAdapter and experienceAdapter stay null until
     * their list is bound non-empty, which is why setEditState and resetEditState test them for
     * null first.
     */
    private CustomFieldAdapter customFieldsAdapter;
    private EducationAdapter educationAdapter;
    private WorkExperienceAdapter experienceAdapter;
    private JobsAdapter unitsAdapter;
    private DetailsAdapter languagesAdapter;

    /**
     * isMe comes from the arguments or saved state and decides owner-only prompts and whether the
     * edit button shows; editMode tracks the edit button toggle.
     */
    private boolean isMe, editMode;

    private ProfileViewModel profileViewModel;
    private ProfileInfo profileData;
    /**
     * accessRights stays null until onAccessRightsLoaded gets status 0; onEditFabClicked checks it
     * before setEditState runs. permissions is taken from the profile summary in bindProfile and
     * read by bindBasicInfo and openEditBasicInfo.
     */
    private ProfilePermissions accessRights;
    private SectionAccess permissions;

    /**
     * Both ids are read in onCreateView from saved state or arguments and saved again in
     * onSaveInstanceState.
     */
    private long userId, academyId;

    private View rootView;

    private NestedScrollView contentScroll;
    private LinearLayout layoutCountry, layoutUnits, layoutLanguages, layoutCustomFields, layoutEducation, layoutExperience;
    private RecyclerView languagesRecycler, educationRecycler, experienceRecycler, unitsRecycler, customFieldsRecycler;
    private TextView basicInfoHeader, firstNameLabel, surnameLabel, preferredNameLabel, firstNameText,
            fullNameText, preferredNameText, countryLabel, countryText, shortBioLabel,
            bioText, languageLabel, extraInfoLabel, unitsLabel, educationLabel, experienceLabel,
            noUnitsText, noExperienceText, noEducationText, awardLabel, friendStatusText, pendingRequestText;
    private Button editBasicInfoButton, editLanguagesButton, editCustomFieldsButton,
            addEducationButton, addExperienceButton, awardButton, addFriendButton,
            acceptFriendButton, removeFriendButton;



    /**
     * SendRequestDialog calls this when the user sends a friend request; the academy id and
     * message go to the view model, and its messageResult observer then routes the outcome to
     * onAddFriendDone.
     */
    @Override
    public void onRequestSent(long academyId, String message) {
        profileViewModel.requestMessage(academyId, message);
    }

    /**
     * The dialog is given the academy and the viewed user's id so the request names both.
     */
    private void openAddFriendDialog(View view) {
        SendRequestDialog dialog = SendRequestDialog.newInstance(academyId, userId);
        dialog.show(getChildFragmentManager(), SendRequestDialog.TAG);
    }


    /**
     * One launcher serves every edit screen. It is created as a field initializer so it is
     * registered before the fragment starts, as the Activity Result API requires. Edit screens
     * report through custom result codes 30 to 34 instead of RESULT_OK; any other code is ignored.
     */
    ActivityResultLauncher<Intent> V0 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    int resultCode = result.getResultCode();
                    Intent intent = result.getData();

                    // A result with no data intent leaves the page as it is, whatever the code.
                    if (intent!=null) {

                        if (resultCode == 30) {//education
                            educationList = (ArrayList) intent.getSerializableExtra("list");
                            bindEducation();

                        } else if (resultCode == 31) {//experience
                            experienceList = (ArrayList) intent.getSerializableExtra("list");
                            bindExperience();

                        } else if (resultCode == 32) {//custom fields
                            customFieldsList = (ArrayList) intent.getSerializableExtra(core.schoox.profile.Activity_EditCustomFields.customFieldsKey);
                            bindCustomFields();
                        } else if (resultCode == 33) { //languages
                            languagesList = (ArrayList) intent.getSerializableExtra("languages");
                            // Languages reuse the adapter bindProfile created and only swap its
                            // items, while the other sections build a new adapter in their bind
                            // method.
                            languagesAdapter.setItems(languagesList);
                            languagesAdapter.notifyDataSetChanged();

                        } else if (resultCode == 34) { //basic info
                            // All three basic-info extras are written into profileData before
                            // bindBasicInfo reads them back, then the host is told so it can
                            // refresh its own view of the profile.
                            profileData.setBasicInfo((BasicInfo) intent.getSerializableExtra("basic_info"));
                            profileData.setCountry((Country) intent.getSerializableExtra("country"));
                            profileData.setBio(intent.getStringExtra("bio"));
                            bindBasicInfo();

                            if(callback != null)
                                callback.onProfileUpdated();
                        }
                    }


                }});

    /**
     * Opens the badge screen for the viewed user: a Member with just its id set and the academy id
     * travel in the extras bundle.
     */
    private void openGroupBadges(View view) {

        Intent i = new Intent(getActivity(), Activity_GroupBadges.class);

        Member member = new Member();
        member.setId(userId);

        Bundle b = new Bundle();
        b.putLong("academyId", academyId);
        b.putSerializable("member", member);
        i.putExtras(b);

        startActivity(i);
    }

    /**
     * l true means edit mode is being entered. The shrink animation starts at once; after its
     * duration (40 ms) the icon and tint swap, with -1 being opaque white as an ARGB int, and the
     * matching grow animation plays. With l false the default icon and fab_background tint come
     * back.
     */
    private void animateEditFab(boolean l) {

        Animation s = l?shrinkAnimStart:growAnimStart;
        Animation e = l?shrinkAnimEnd:growAnimEnd;

        editFab.startAnimation(s);
        // Handler() without a Looper binds to the calling thread's looper, here the main thread,
        // so the delayed swap runs on the UI thread.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editFab.setImageResource(l?app.resources2.DrawableRes.ic_edit_active:app.resources2.DrawableRes.ic_edit);
                editFab.setBackgroundTintList(ColorStateList.valueOf(l?-1:getResources().getColor(app.resources2.ColorRes.fab_background)));
                editFab.startAnimation(e);
            }
        }, s.getDuration());
    }

    /**
     * Shows the edit controls the loaded rights allow. The basic-info button ends up visible only
     * if name, bio or country can be edited, since the second setVisibility replaces the first.
     * The host learns the photo delete and upload rights. Education and experience controls not
     * allowed stay as resetEditState left them, hidden.
     */
    private void setEditState() {

        editBasicInfoButton.setVisibility(View.VISIBLE);
        editLanguagesButton.setVisibility(accessRights.isEditLanguage() ? View.VISIBLE : View.GONE);
        editBasicInfoButton.setVisibility(accessRights.isEditName() || accessRights.isEditBio() || accessRights.isEditCountry() ? View.VISIBLE : View.GONE);

        if (callback != null)
            callback.onEditStateChanged(accessRights.isDeletePhoto(), accessRights.isUploadPhoto());

        editCustomFieldsButton.setVisibility(View.GONE);

        // The custom-fields edit button shows if any field is visible: for fields [hidden,
        // visible, hidden] the loop shows it at index 1 and stops. A null or all-hidden list keeps
        // it hidden.
        if (customFieldsList != null) {
            for (int i = 0; i < customFieldsList.size(); i++) {
                if (((UserProfile) customFieldsList.get(i)).isVisible()) {
                    editCustomFieldsButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        // Turns on the add button and, if rows are already bound, the per-row edit controls, then
        // redraws the rows.
        if (accessRights.isEditEducation()) {
            addEducationButton.setVisibility(View.VISIBLE);

            if (educationAdapter != null) {
                educationAdapter.setEditVisibility(View.VISIBLE);
                educationAdapter.notifyDataSetChanged();
            }
        }

        if (accessRights.isEditExperience()) {
            addExperienceButton.setVisibility(View.VISIBLE);

            if (experienceAdapter != null) {
                experienceAdapter.setEditVisibility(View.VISIBLE);
                experienceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Flips editMode and starts the button animation before any rights check. If rights have not
     * loaded, the button is hidden and requestReset2 is called; editMode stays true, so
     * onAccessRightsLoaded shows the button and applies the edit state when rights arrive.
     */
    private void onEditFabClicked(View view) {
        editMode = !editMode;
        animateEditFab(editMode);

        if (editMode) {
            if(accessRights!=null) {
                setEditState();
            } else {
                // access rights are not loaded yet; hide the button until they arrive
                editFab.setVisibility(View.GONE);
                profileViewModel.requestReset2();
            }

        } else {
            resetEditState();
        }
    }

    /**
     * Status 0 stores the rights and, if edit mode is already on, shows the button and applies
     * them. Any other status shows the button again and a generic error, leaving editMode
     * unchanged.
     */
    private void onAccessRightsLoaded(ProfilePermissions rights) {
        progressBar.setVisibility(rights.isLoading()?View.VISIBLE:View.GONE);

        if(rights.getStatus()==0) {
            accessRights = rights;
            if (editMode) {
                editFab.setVisibility(View.VISIBLE);
                setEditState();
            }
        } else {
            editFab.setVisibility(View.VISIBLE);
            AppUtils.showGenericError(getActivity());
        }
    }

    /**
     * On status 0 a toast confirms the request and a fresh summary is requested from the view
     * model; other statuses show a generic error.
     */
    private void onAddFriendDone(ListItem userStatus) {
        progressBar.setVisibility(userStatus.isLoading()?View.VISIBLE:View.GONE);

        if(userStatus.getStatus()==0) {
            AppUtils.showToast(getActivity(), AppUtils.translate("Request Sent"));

            profileViewModel.requestSummary();
        } else {
            AppUtils.showGenericError(getActivity());
        }
    }


    /**
     * Passes the whole education list; the editor returns the updated list under "list" with
     * result code 30.
     */
    private void openAddEducation(View view) {
        Intent intent  = new Intent(getActivity(), core.schoox.profile.Activity_EditEducation.class );
        intent.putExtra("add", true);
        intent.putExtra("list", educationList);
        V0.launch(intent);
    }

    /**
     * Protected so the education adapter, built with this fragment, can open the editor for a row;
     * position indexes into educationList and "add" is false.
     */
    protected void openEditEducationAt(int position) {
        Intent intent  = new Intent(getActivity(), core.schoox.profile.Activity_EditEducation.class );
        intent.putExtra("position", position);
        intent.putExtra("add", false);
        intent.putExtra("list", educationList);
        V0.launch(intent);
    }

    /**
     * Same flow as education, with result code 31 bringing the experience list back.
     */
    private void openAddExperience(View view) {
        Intent intent  = new Intent(getActivity(), core.schoox.profile.Activity_EditExperience.class );
        intent.putExtra("add", true);
        intent.putExtra("list", experienceList);
        V0.launch(intent);
    }

    protected void openEditExperienceAt(int position) {
        Intent intent  = new Intent(getActivity(), core.schoox.profile.Activity_EditExperience.class );
        intent.putExtra("position", position);
        intent.putExtra("add", false);
        intent.putExtra("list", experienceList);
        V0.launch(intent);
    }

    /**
     * Restores the idle icon and tint at once without animating, clears editMode and hides every
     * edit control; protected so code outside this class can leave edit mode.
     */
    protected void resetEditFab() {
        editFab.setImageResource(app.resources2.DrawableRes.ic_edit);
        editFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(app.resources2.ColorRes.fab_background)));
        editMode = false;
        resetEditState();
    }

    /**
     * Tells the host first, then hides every edit and add control and the per-row edit controls.
     * onCreateView calls it as well, so the page starts in view mode and the host also gets
     * onEditCancelled at that point.
     */
    private void resetEditState() {

        if(callback !=null)
            callback.onEditCancelled();

        editBasicInfoButton.setVisibility(View.GONE);
        editCustomFieldsButton.setVisibility(View.GONE);
        editLanguagesButton.setVisibility(View.GONE);

        addEducationButton.setVisibility(View.GONE);
        if(educationAdapter!=null) {
            educationAdapter.setEditVisibility(View.GONE);
            educationAdapter.notifyDataSetChanged();
        }

        addExperienceButton.setVisibility(View.GONE);
        if(experienceAdapter !=null) {
            experienceAdapter.setEditVisibility(View.GONE);
            experienceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the current bio, basic info and country plus the edit rights. canEditPreferred and
     * canChooseDisplayName take the values of permissions.getLearningPath() and
     * permissions.getCourse(). The editor answers with result code 34.
     */
    private void openEditBasicInfo(View view) {
        Intent intent = new Intent(getActivity(), Activity_EditBasicInfo.class);
        intent.putExtra("bio", profileData.getBio());
        intent.putExtra("basic_info", profileData.getBasicInfo());
        intent.putExtra("country", profileData.getCountry());
        intent.putExtra("canEditBio", accessRights.isEditBio());
        intent.putExtra("canEditName", accessRights.isEditName());
        intent.putExtra("canEditCountry", accessRights.isEditCountry());
        intent.putExtra("canEditPreferred", permissions.getLearningPath());
        intent.putExtra("canChooseDisplayName", permissions.getCourse());

        V0.launch(intent);
    }

    /**
     * A null summary shows an error without touching the progress bar. While loading, only the
     * progress bar changes; when loading ends, status 200 binds the profile and anything else
     * shows an error. The other result handlers here test for 0 instead.
     */
    private void onProfileLoaded(ProfileInfo summary) {

        if (summary == null) {
            AppUtils.showGenericError(getActivity());
        } else {
            progressBar.setVisibility(summary.isLoading() ? View.VISIBLE : View.GONE);

            if (!summary.isLoading()) {
                if (summary.getStatus() == 200) {
                    bindProfile(summary);
                } else {
                    AppUtils.showGenericError(getActivity());
                }
            }
        }
    }

    /**
     * On status 0 a fresh summary is requested from the view model; other statuses show a generic
     * error.
     */
    private void onAcceptFriendDone(ListItem userStatus) {
        progressBar.setVisibility(userStatus.isLoading()?View.VISIBLE:View.GONE);

        if(userStatus.getStatus()==0)
            profileViewModel.requestSummary();
        else
            AppUtils.showGenericError(getActivity());
    }

    /**
     * Same handling as onAcceptFriendDone, for the userResult stream.
     */
    private void onRemoveFriendDone(ListItem userStatus) {
        progressBar.setVisibility(userStatus.isLoading()?View.VISIBLE:View.GONE);

        if(userStatus.getStatus()==0)
            profileViewModel.requestSummary();
        else
            AppUtils.showGenericError(getActivity());
    }

    /**
     * The ids and isMe go into arguments so they outlive recreation. The listener is stored on the
     * instance, not in the bundle, so a fragment the system recreates has a null callback; every
     * use of callback checks for null.
     */
    public static AboutMeFragment newInstance(long acadId, long id, boolean me, ProfileCallback listener) {
        Bundle b = new Bundle();
        b.putLong("userId", id);
        b.putBoolean("me", me);
        b.putLong("acadId", acadId);

        AboutMeFragment frag = new AboutMeFragment();
        frag.callback = listener;
        frag.setArguments(b);
        return frag;
    }

    /**
     * Rebinds the page from a loaded summary. The friend controls are reset, then at most one
     * friend state is shown, tested in order: getShowPhone shows the pending text, getShowEmail
     * the accept button, getShowAddress the add button, getShowBirthday the remove button.
     * Example: social false and ShowEmail true gives the accept button, and the friend layout
     * shows because a state was picked.
     */
    private void bindProfile(ProfileInfo sum) {

        this.profileData = sum;
        addFriendButton.setVisibility(View.GONE);
        removeFriendButton.setVisibility(View.GONE);
        acceptFriendButton.setVisibility(View.GONE);
        pendingRequestText.setVisibility(View.GONE);
        permissions = sum.getPermissions();
        boolean friendLayoutHasContent = false;

        friendButtonsLayout.setVisibility(sum.getInteractions().getShowSocial() ? View.VISIBLE : View.GONE);
        // The flag starts from the social visibility so the friend layout still shows when no
        // single state matches but the social buttons do.
        friendLayoutHasContent |= sum.getInteractions().getShowSocial();

        if (sum.getInteractions().getShowPhone()) {
            pendingRequestText.setVisibility(View.VISIBLE);
            friendStatusText.setText(AppUtils.translate("Add as a Friend"));
            friendLayoutHasContent = true;
        } else if (sum.getInteractions().getShowEmail()) {
            acceptFriendButton.setVisibility(View.VISIBLE);
            friendStatusText.setText(AppUtils.translate("Accept Friendship request"));
            friendLayoutHasContent = true;
        } else if (sum.getInteractions().getShowAddress()) {
            addFriendButton.setVisibility(View.VISIBLE);
            friendStatusText.setText(AppUtils.translate("Add as a Friend"));
            friendLayoutHasContent = true;
        } else if (sum.getInteractions().getShowBirthday()) {
            removeFriendButton.setVisibility(View.VISIBLE);
            friendStatusText.setText(AppUtils.translate("Remove Academy Friend"));
            friendLayoutHasContent = true;
        }

        // This replaces the isMe-based visibility bindViews gave the friend layout.
        friendLayout.setVisibility(friendLayoutHasContent ? View.VISIBLE : View.GONE);

        if(isMe)
            editFab.setVisibility(View.VISIBLE);

        // bindBasicInfo needs profileData and permissions, both set above.
        bindBasicInfo();

        // The languages section appears only when permissions.getCanManage() is true; otherwise
        // languagesAdapter is not created here.
        if(permissions.getCanManage()) {
            languagesList = sum.getLanguagesInfo().getPrimaryItems();
            languageLevels = sum.getLanguagesInfo().getSecondaryItems();

            languagesAdapter = new DetailsAdapter(languagesList);
            languagesRecycler.setHasFixedSize(false);
            languagesRecycler.setNestedScrollingEnabled(false);
            languagesRecycler.setAdapter(languagesAdapter);
            LinearLayoutManager langLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            languagesRecycler.setLayoutManager(langLayoutManager);
            layoutLanguages.setVisibility(View.VISIBLE);

        } else {
            layoutLanguages.setVisibility(View.GONE);
        }

        // A null custom-field list hides the section; an empty one is left for bindCustomFields to
        // hide.
        if(sum.getCustomFields()!=null) {
            customFieldsList = sum.getCustomFields();
            bindCustomFields();

        } else
            layoutCustomFields.setVisibility(View.GONE);

        // Education and experience both need permissions.getEvent(); each also needs its own flag,
        // and account type 5 hides both whatever the flags say.
        if(permissions.getEvent()) {
            if(permissions.getExternalCourse() && AppUtils.getAccountType(Application_Schoox.getInstance())!=5) {
                educationList = sum.getEducations();
                bindEducation();
            } else {
                layoutEducation.setVisibility(View.GONE);
            }

            if(permissions.getCanAdd() && AppUtils.getAccountType(Application_Schoox.getInstance())!=5) {
                experienceList = sum.getExperiences();
                bindExperience();
            } else {
                layoutExperience.setVisibility(View.GONE);
            }

        } else {
            layoutEducation.setVisibility(View.GONE);
            layoutExperience.setVisibility(View.GONE);
        }

        // Units need view permission and a non-null list. An empty list still shows the section
        // with the placeholder text instead of the list.
        if(permissions.getCanView() && sum.getUnitsJobs()!=null) {
            if (sum.getUnitsJobs().size() == 0) {
                unitsRecycler.setVisibility(View.GONE);
                noUnitsText.setVisibility(View.VISIBLE);
                layoutUnits.setVisibility(View.VISIBLE);
            } else {
                unitsRecycler.setVisibility(View.VISIBLE);
                noUnitsText.setVisibility(View.GONE);
                unitsAdapter = new JobsAdapter(sum.getUnitsJobs());
                unitsRecycler.setAdapter(unitsAdapter);
                LinearLayoutManager unitsManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                unitsRecycler.setHasFixedSize(false);
                unitsRecycler.setNestedScrollingEnabled(false);
                unitsRecycler.setLayoutManager(unitsManager);

                layoutUnits.setVisibility(View.VISIBLE);
            }

        } else {
            layoutUnits.setVisibility(View.GONE);
        }

        // bindViews hides the scroll view, so content first appears after a successful bind.
        contentScroll.setVisibility(View.VISIBLE);
    }

    /**
     * The language editor gets both languages and levels and answers with result code 33 and the
     * "languages" extra.
     */
    private void openEditLanguages(View view) {
        Intent intent  = new Intent(getActivity(), core.schoox.profile.Activity_EditLanguages.class );
        intent.putExtra("languages", languagesList);
        intent.putExtra("levels", languageLevels);
        V0.launch(intent);
    }

    /**
     * The surname goes into fullNameText for everyone. The owner sees the first name and, when
     * permissions.getLearningPath() is true, the preferred name or a hint, and the display name is
     * cached in shared preferences. Other viewers see the preferred name in place of the first
     * name only when it is used and non-empty.
     */
    private void bindBasicInfo() {

        fullNameText.setText(profileData.getBasicInfo().getLastName());

        if(isMe) {
            firstNameText.setText(profileData.getBasicInfo().getFirstName());

            nameLayout.setVisibility( View.VISIBLE);

            // An empty preferred name shows a hint in hint color; the color is set in both
            // branches because the view keeps the last color given.
            if(permissions.getLearningPath()) {
                if(profileData.getBasicInfo().getPreferredName().isEmpty()) {
                    preferredNameText.setTextColor(getResources().getColor(app.resources2.ColorRes.text_hint));
                    preferredNameText.setText(AppUtils.translate("No info to show"));
                } else {
                    preferredNameText.setTextColor(getResources().getColor(app.resources2.ColorRes.text_primary));
                    preferredNameText.setText(profileData.getBasicInfo().getPreferredName());
                }


                preferredNameLayout.setVisibility(View.VISIBLE);

            } else {
                preferredNameLayout.setVisibility(View.GONE);
            }

            final SharedPreferences prefs = AppUtils.getPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();

            // The cached "name" joins the preferred or first name with the surname and a space:
            // preferred P, surname S, preferred in use gives "P S".
            if(profileData.getBasicInfo().usesPreferredName()) {
                editor.putString("name", profileData.getBasicInfo().getPreferredName() + " " + profileData.getBasicInfo().getLastName());
            } else {
                editor.putString("name", profileData.getBasicInfo().getFirstName() + " " + profileData.getBasicInfo().getLastName());
            }

            // apply() commits to memory at once and writes to disk in the background.
            editor.apply();

        } else {

            if(profileData.getBasicInfo().usesPreferredName() && !profileData.getBasicInfo().getPreferredName().isEmpty()) {
                preferredNameText.setText(profileData.getBasicInfo().getPreferredName());

                preferredNameLayout.setVisibility( View.VISIBLE);
                nameLayout.setVisibility( View.GONE);
            } else {
                firstNameText.setText(profileData.getBasicInfo().getFirstName());
                nameLayout.setVisibility( View.VISIBLE);
                preferredNameLayout.setVisibility( View.GONE);
            }
        }


        // Country id 0 means no country: the owner sees a hint, others get the row hidden.
        if(profileData.getCountry().getId()==0) {

            if(isMe) {
                countryText.setText(AppUtils.translate("No Country Selected"));
                countryText.setTextColor(getResources().getColor(app.resources2.ColorRes.text_hint));

                layoutCountry.setVisibility( View.VISIBLE);
            } else {
                layoutCountry.setVisibility( View.GONE);
            }

        } else {
            countryText.setText(profileData.getCountry().getName());
            countryText.setTextColor(getResources().getColor(app.resources2.ColorRes.text_primary));

            layoutCountry.setVisibility( View.VISIBLE);
        }



        // A null from AppUtils.emptyToNull marks a missing bio: the owner gets a prompt in hint
        // color, others get the section hidden.
        String text = AppUtils.emptyToNull(profileData.getBio());

        if(isMe) {
            if (text == null) {
                bioText.setText(AppUtils.translate("Write a few words about yourself"));
                bioText.setTextColor(getResources().getColor(app.resources2.ColorRes.text_hint));
            } else {
                bioText.setText(profileData.getBio());
                bioText.setTextColor(getResources().getColor(app.resources2.ColorRes.text_primary));
            }

            // For the owner, the bio section shows only if permissions.getEvent() and
            // permissions.getExternal() are both true, even when the prompt text was set.
            bioLayout.setVisibility(permissions.getEvent() && permissions.getExternal()?View.VISIBLE:View.GONE);

        } else {
            if (text == null) {
                bioLayout.setVisibility(View.GONE);
            } else {
                bioText.setText(profileData.getBio());
                bioLayout.setVisibility(permissions.getEvent() && permissions.getExternal()?View.VISIBLE:View.GONE);
            }
        }
    }

    /**
     * The emptiness test reads profileData.getCustomFields(), while the adapter is built from
     * customFieldsList, which an edit result with code 32 may have replaced.
     */
    private void bindCustomFields() {
        if(profileData.getCustomFields().size()>0) {
            customFieldsAdapter = new CustomFieldAdapter(customFieldsList);
            customFieldsRecycler.setHasFixedSize(false);
            customFieldsRecycler.setNestedScrollingEnabled(false);
            customFieldsRecycler.setAdapter(customFieldsAdapter);
            LinearLayoutManager customLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            customFieldsRecycler.setLayoutManager(customLayoutManager);

            layoutCustomFields.setVisibility(View.VISIBLE);
        } else {
            layoutCustomFields.setVisibility(View.GONE);
        }
    }

    /**
     * An empty list shows the owner a placeholder and hides the section for others. A non-empty
     * list gets a new adapter with row edit controls hidden, so a rebind after an edit result
     * starts with those controls hidden even in edit mode, until setEditState runs again.
     */
    private void bindEducation() {
        if(educationList.size()==0) {
            if(isMe) {
                educationRecycler.setVisibility(View.GONE);
                noEducationText.setVisibility(View.VISIBLE);
                layoutEducation.setVisibility(View.VISIBLE);
            } else {
                layoutEducation.setVisibility(View.GONE);
            }

        } else {
            educationRecycler.setVisibility(View.VISIBLE);
            noEducationText.setVisibility(View.GONE);
            educationAdapter = new EducationAdapter(educationList, this);
            educationAdapter.setEditVisibility(View.GONE);
            educationRecycler.setHasFixedSize(false);
            educationRecycler.setNestedScrollingEnabled(false);
            educationRecycler.setAdapter(educationAdapter);
            LinearLayoutManager eduLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            educationRecycler.setLayoutManager(eduLayoutManager);

            layoutEducation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules as bindEducation, for the experience list and its adapter.
     */
    private void bindExperience() {
        if(experienceList.size()==0) {
            if(isMe) {
                noExperienceText.setVisibility(View.VISIBLE);
                experienceRecycler.setVisibility(View.GONE);
                layoutExperience.setVisibility(View.VISIBLE);
            } else {
                layoutExperience.setVisibility(View.GONE);
            }

        } else {
            noExperienceText.setVisibility(View.GONE);
            experienceRecycler.setVisibility(View.VISIBLE);
            experienceAdapter = new WorkExperienceAdapter(experienceList, this);
            experienceAdapter.setEditVisibility(View.GONE);
            experienceRecycler.setHasFixedSize(false);
            experienceRecycler.setNestedScrollingEnabled(false);
            experienceRecycler.setAdapter(experienceAdapter);
            LinearLayoutManager eduLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            experienceRecycler.setLayoutManager(eduLayoutManager);

            layoutExperience.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The custom-field editor returns the list under the same key with result code 32.
     */
    private void openEditCustomFields(View view) {
        Intent intent  = new Intent(getActivity(), Activity_EditCustomFields.class );
        intent.putExtra(Activity_EditCustomFields.customFieldsKey, customFieldsList);
        V0.launch(intent);
    }

    /**
     * Asks the view model to accept the viewed user; the outcome is handled by whichever observer
     * its result stream feeds.
     */
    private void acceptFriend(View view) {
        ( profileViewModel).requestUser(userId);
    }

    /**
     * Passes the academy, the signed-in user's id from Application_Schoox and the viewed user's
     * id.
     */
    private void removeFriend(View view) {
        ( profileViewModel).requestDelete(academyId, Application_Schoox.getInstance().getUserId(), userId);
    }

    /**
     * Saved state takes priority over arguments; both use the keys newInstance and
     * onSaveInstanceState write. bindViews must run first because the next three calls touch the
     * views it finds. resetEditState puts the page into view mode before any data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(app.resources2.LayoutIds2.fragment_about_me, container, false);

        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId");
            academyId = savedInstanceState.getLong("acadId");
            isMe = savedInstanceState.getBoolean("me");

        } else if (getArguments() != null) {
            Bundle arguments = getArguments();
            userId = arguments.getLong("userId");
            academyId = arguments.getLong("acadId");
            isMe = arguments.getBoolean("me");
        }

        bindViews();
        initAnimations();
        resetEditState();
        setStaticLabels();

        return rootView;
    }

    /**
     * Saves the same three keys onCreateView reads back, so a recreated fragment shows the same
     * user.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("userId", userId);
        outState.putLong("acadId", academyId);
        outState.putBoolean("me", isMe);
    }

    /**
     * The view model is scoped to the activity, so fragments of the same activity that ask for it
     * share its state. Observers follow the view lifecycle and stop when the view is destroyed.
     * Each stream is cast to the type its handler expects: deleteResult to ProfileInfo,
     * summaryResult to ProfilePermissions, the other three to ListItem.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profileViewModel = ViewModelProviders.of(requireActivity()).get(ProfileViewModel.class);
        profileViewModel.deleteResult.observe(getViewLifecycleOwner(), (listing) ->  onProfileLoaded((ProfileInfo) listing));
        profileViewModel.saveResult.observe(getViewLifecycleOwner(), (listing) -> onAcceptFriendDone((ListItem) listing));
        profileViewModel.userResult.observe(getViewLifecycleOwner(), (listing) -> onRemoveFriendDone((ListItem) listing));
        //dialog
        profileViewModel.messageResult.observe(getViewLifecycleOwner(), (listing) -> onAddFriendDone((ListItem) listing));
        profileViewModel.summaryResult.observe(getViewLifecycleOwner(), (listing) -> onAccessRightsLoaded((ProfilePermissions) listing));

        // Listeners are set after the view model is obtained because several handlers call it.
        setClickListeners();
    }

    /**
     * All four animations scale about the view's center (pivot 0.5, 0.5 relative to itself) and
     * last 40 ms, which is the delay animateEditFab waits before swapping the icon.
     */
    private void initAnimations() {
        shrinkAnimStart = new ScaleAnimation(
                1.0f, 0.4f, 1.0f, 0.4f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        shrinkAnimStart.setFillAfter(true);
        shrinkAnimStart.setDuration(40L);

        shrinkAnimEnd = new ScaleAnimation(
                0.4f, 1.0f, 0.4f, 1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        shrinkAnimEnd.setFillAfter(true);
        shrinkAnimEnd.setDuration(40L);

        growAnimStart = new ScaleAnimation(
                1.0f, 0.4f, 1.0f, 0.4f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        growAnimStart.setDuration(40L);

        growAnimEnd = new ScaleAnimation(
                0.4f, 1.0f, 0.4f, 1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        growAnimEnd.setFillAfter(true);
        growAnimEnd.setDuration(40L);
    }

    /**
     * Each button calls its own handler; all of them rely on bindViews having found the views.
     */
    private void setClickListeners() {
        awardButton.setOnClickListener((view)-> openGroupBadges(view));
        addFriendButton.setOnClickListener((view)-> openAddFriendDialog(view));
        acceptFriendButton.setOnClickListener((view)-> acceptFriend(view));
        removeFriendButton.setOnClickListener((view)-> removeFriend(view));
        editBasicInfoButton.setOnClickListener((view)-> openEditBasicInfo(view));
        editLanguagesButton.setOnClickListener((view)-> openEditLanguages(view));
        editCustomFieldsButton.setOnClickListener((view)-> openEditCustomFields(view));
        addEducationButton.setOnClickListener((view)-> openAddEducation(view));
        addExperienceButton.setOnClickListener((view)-> openAddExperience(view));
        editFab.setOnClickListener((view)-> onEditFabClicked(view));
    }

    /**
     * Section containers that bindBasicInfo and bindProfile show or hide.
     */
    private LinearLayout nameLayout, preferredNameLayout,
            bioLayout;
    private RelativeLayout friendLayout, friendButtonsLayout;

    private FloatingActionButton editFab;
    private ProgressBar progressBar;

    /**
     * Finds every view in the inflated layout. The content scroll and edit button start hidden
     * until data or rights arrive, and the friend layout starts hidden on one's own profile.
     */
    private void bindViews() {

        contentScroll = rootView.findViewById(app.resources2.ViewIds.about_scroll);
        contentScroll.setVisibility(View.GONE);

        editFab = rootView.findViewById(app.resources2.ViewIds.edit_fab);
        editFab.setVisibility(View.GONE);
        progressBar = rootView.findViewById(app.resources2.ViewIds.progress_bar);
        nameLayout = rootView.findViewById(app.resources2.ViewIds.name_layout);
        preferredNameLayout = rootView.findViewById(app.resources2.ViewIds.preferred_name_layout);
        bioLayout = rootView.findViewById(app.resources2.ViewIds.bio_layout);
        layoutLanguages = rootView.findViewById(app.resources2.ViewIds.languages_layout);
        layoutCustomFields = rootView.findViewById(app.resources2.ViewIds.custom_fields_layout);
        layoutUnits = rootView.findViewById(app.resources2.ViewIds.units_layout);
        layoutEducation = rootView.findViewById(app.resources2.ViewIds.education_layout);
        layoutExperience = rootView.findViewById(app.resources2.ViewIds.experience_layout);
        friendLayout = rootView.findViewById(app.resources2.ViewIds.friend_layout);
        friendLayout.setVisibility(isMe?View.GONE:View.VISIBLE);
        friendButtonsLayout = rootView.findViewById(app.resources2.ViewIds.friend_buttons_layout);
        layoutCountry = rootView.findViewById(app.resources2.ViewIds.country_layout);

        editBasicInfoButton = rootView.findViewById(app.resources2.ViewIds.edit_basic_info_button);
        editLanguagesButton = rootView.findViewById(app.resources2.ViewIds.edit_languages_button);
        editCustomFieldsButton = rootView.findViewById(app.resources2.ViewIds.edit_custom_fields_button);
        addEducationButton = rootView.findViewById(app.resources2.ViewIds.add_education_button);
        addExperienceButton = rootView.findViewById(app.resources2.ViewIds.add_experience_button);
        awardButton = rootView.findViewById(app.resources2.ViewIds.award_button);
        addFriendButton = rootView.findViewById(app.resources2.ViewIds.add_friend_button);
        acceptFriendButton = rootView.findViewById(app.resources2.ViewIds.accept_friend_button);
        removeFriendButton = rootView.findViewById(app.resources2.ViewIds.remove_friend_button);

        awardLabel = rootView.findViewById(app.resources2.ViewIds.award_label);
        friendStatusText = rootView.findViewById(app.resources2.ViewIds.friend_status_text);
        pendingRequestText = rootView.findViewById(app.resources2.ViewIds.pending_request_text);
        basicInfoHeader = rootView.findViewById(app.resources2.ViewIds.basic_info_header);
        firstNameLabel = rootView.findViewById(app.resources2.ViewIds.first_name_label);
        surnameLabel = rootView.findViewById(app.resources2.ViewIds.surname_label);
        preferredNameLabel = rootView.findViewById(app.resources2.ViewIds.preferred_name_label);
        firstNameText = rootView.findViewById(app.resources2.ViewIds.first_name_text);
        fullNameText = rootView.findViewById(app.resources2.ViewIds.surname_text);
        preferredNameText = rootView.findViewById(app.resources2.ViewIds.preferred_name_text);
        countryLabel = rootView.findViewById(app.resources2.ViewIds.country_label);
        countryText = rootView.findViewById(app.resources2.ViewIds.country_text);
        shortBioLabel = rootView.findViewById(app.resources2.ViewIds.short_bio_label);
        bioText = rootView.findViewById(app.resources2.ViewIds.bio_text);
        languageLabel = rootView.findViewById(app.resources2.ViewIds.language_label);
        extraInfoLabel = rootView.findViewById(app.resources2.ViewIds.extra_info_label);
        unitsLabel = rootView.findViewById(app.resources2.ViewIds.units_label);
        educationLabel = rootView.findViewById(app.resources2.ViewIds.education_label);
        experienceLabel = rootView.findViewById(app.resources2.ViewIds.experience_label);
        noEducationText = rootView.findViewById(app.resources2.ViewIds.no_education_text);
        noExperienceText = rootView.findViewById(app.resources2.ViewIds.no_experience_text);
        noUnitsText = rootView.findViewById(app.resources2.ViewIds.no_units_text);
        languagesRecycler = rootView.findViewById(app.resources2.ViewIds.languages_recycler);
        educationRecycler = rootView.findViewById(app.resources2.ViewIds.education_recycler);
        experienceRecycler = rootView.findViewById(app.resources2.ViewIds.experience_recycler);
        unitsRecycler = rootView.findViewById(app.resources2.ViewIds.units_recycler);
        customFieldsRecycler = rootView.findViewById(app.resources2.ViewIds.custom_fields_recycler);
    }

    /**
     * Sets every fixed label through AppUtils.translate; "Edit" and "Add New" are translated once
     * and shared among their buttons.
     */
    private void setStaticLabels() {
        basicInfoHeader.setText(AppUtils.translate("Basic Info"));
        firstNameLabel.setText(AppUtils.translate("First name"));
        surnameLabel.setText(AppUtils.translate("Surname"));
        preferredNameLabel.setText(AppUtils.translate("Preferred name"));
        countryLabel.setText(AppUtils.translate("Country"));
        shortBioLabel.setText(AppUtils.translate("Short Bio"));
        languageLabel.setText(AppUtils.translate("Language"));
        extraInfoLabel.setText(AppUtils.translate("Extra Info"));
        unitsLabel.setText(AppUtils.translate("Units / Jobs"));
        educationLabel.setText(AppUtils.translate("Education"));
        experienceLabel.setText(AppUtils.translate("Experience"));
        awardLabel.setText(AppUtils.translate("Award a Badge"));
        pendingRequestText.setText(AppUtils.translate("Pending Request"));
        noEducationText.setText(AppUtils.translate("No Education to show"));
        noExperienceText.setText(AppUtils.translate("No Experience to show"));
        noUnitsText.setText(AppUtils.translate("No Units to show"));

        awardButton.setText(AppUtils.translate("Award"));
        addFriendButton.setText(AppUtils.translate("Add"));
        acceptFriendButton.setText(AppUtils.translate("Accept"));
        removeFriendButton.setText(AppUtils.translate("Remove"));

        String edit = AppUtils.translate("Edit");
        editBasicInfoButton.setText(edit);
        editLanguagesButton.setText(edit);
        editCustomFieldsButton.setText(edit);

        String addNew = AppUtils.translate("Add New");
        addEducationButton.setText(addNew);
        addExperienceButton.setText(addNew);
    }

    /**
     * Set only by newInstance, so it can be null.
     */
    private ProfileCallback callback;

    /**
     * Hooks for the host: profile updated after a basic-info edit, edit mode entered with the
     * photo delete and upload rights, and edit mode left.
     */
    public interface ProfileCallback {
        void onProfileUpdated();
        void onEditStateChanged(boolean deletePhoto, boolean uploadPhoto);
        void onEditCancelled();
    }
}
