package core.schoox.coaching.coaching_card;

import app.model.CoachingItem;
import app.model.CoachingSession;
import app.model.FormItemOutcome;
import app.model.DeleteScope;
import app.model.SessionTab;
import app.model.SignOffRequirementType;
import app.profile.ProfileLauncher;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ListItem;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import images.ImageData;

import java.io.Serializable;
import java.util.ArrayList;

import dialogs.RecurringEditDialog;
import dialogs.RecurringOption;

public class Activity_CoachingCard extends SchooxActivity implements SessionCardFragment.SessionListener, SessionFormFragment.FormListener,
        SignOffFragment.SignOffListener, CoachingNotesFragment.NoteOpenListener, CoachingSessionActionsFragment.SessionActionListener, AlertDialogFragment.DialogClickListener,
        RecurringEditDialog.RecurringEditListener, QuestionAdapter.QuestionListener {
    /**
     * Copied from the session in bindSessionDetails. downloadPdf compares coachId with the current
     * user to decide whose name goes into the file name.
     */
    private long coachId;
    private long coacheeId;
    /**
     * Set by updateSessionStatus. It is read only when a form fragment is created, so a later
     * change does not reach a form fragment that already exists.
     */
    private boolean downloadEnabled;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private LinearLayout contentLayout;
    private FrameLayout fragmentContainer;
    /**
     * True when the inflated layout contains ViewIds.fragmentContainer. In that case the first
     * section is shown beside the pager, and pager positions shift down by one.
     */
    private boolean hasFragmentContainer;
    /**
     * Raw list of SessionTab taken from the session in setupTabs. With a side container, its first
     * entry is removed after being placed there, so indices here match pager positions.
     */
    private ArrayList tabs = new ArrayList();
    private String previousUrl;
    private long formId;
    private int formType;
    private String formKey;
    private int signoffPermission;
    private String notesUrl;
    private String notesKey;
    private CoachingSession session;
    /**
     * Form section index reported by sectionReceiver. It stays -1 until the first broadcast and is
     * passed to the view model whenever the form section is reloaded.
     */
    private int selectedSection = -1;
    private String downloadName;
    private String downloadType;
    private boolean isCanceled2;
    /**
     * True only when the current user is the session's coachee. Together with isCoach it picks the
     * branch in updateActionButtons and canSignoff.
     */
    private boolean isCoachee2;
    /**
     * True for the session's coach and also for any admin user, so an admin who is not the coachee
     * gets the coach's actions.
     */
    private boolean isCoach;
    private boolean isCompleted2;
    /**
     * Guards the one-time pager setup in setupTabs. Later session reloads skip the adapter and
     * mediator creation and only refresh the action buttons.
     */
    private boolean tabsInitialized;
    /**
     * Each of these four flags makes onPageSelected load its section's data only the first time
     * that page is shown. They are never reset while the activity lives.
     */
    private boolean formLoaded;
    private boolean signoffLoaded;
    private boolean notesLoaded;
    private boolean previousLoaded;
    private RelativeLayout sideContainer;
    private LinearLayout sideLayout;
    private TextView coachNameView;
    private TextView learnerNameView;
    private ImageView avatarImage;
    private TextView infoText;
    private Button completeSessionButton;
    private Button proceedSignoffButton;
    private Button acceptSessionButton;
    /**
     * Raw list of FormItemOutcome values received through formItemReceiver, holding at most one
     * entry per outcome id. onQuestionSelected prefers these over the answer carried by the form
     * item.
     */
    private ArrayList forms = new ArrayList();
    private LinearLayout bottomActionsLayout;
    private boolean allowCompletedFormEdit;
    /**
     * Set by the signoff fragment through onSignOffChanged. updateActionButtons clears it again
     * once it has chosen the complete path instead of the proceed-to-signoff path.
     */
    private boolean completedSignoff;
    private long sessionId;
    private String downloadUrl;
    /**
     * Session object handed to the edit screen. buildEditSessionData points it at the current
     * session just before launch.
     */
    private CoachingSession editSessionData;
    private CoachingCardViewModel viewModel;

    /**
     * Delivers the storage permission result to onDownloadPermission. It is registered as a field
     * initializer because result launchers must be registered before the activity is started.
     */
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onDownloadPermission(granted));

    /**
     * Reloads the whole session record, which re-runs bindSessionDetails, setupTabs and the action
     * buttons through the sessionIdData observer.
     */
    private BroadcastReceiver detailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.loadSessionRecord(sessionId);
        }
    };

    /**
     * Reloads the form data for the last section reported by sectionReceiver, using the form link
     * captured in setupTabs.
     */
    private BroadcastReceiver formReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.selectSection(formKey,sessionId,selectedSection);
        }
    };

    /**
     * Only records the section. Nothing is reloaded here; formReceiver and onPageSelected use the
     * stored value later.
     */
    private BroadcastReceiver sectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null)
                selectedSection = intent.getExtras().getInt("selectedSection");
        }
    };

    /**
     * Reloads the signoff data, using the same call that onPageSelected makes the first time the
     * signoff tab appears.
     */
    private BroadcastReceiver signoffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.loadSession(sessionId);
        }
    };

    /**
     * Upserts the broadcast outcome into forms by id. A matching id replaces the entry in place
     * and returns; otherwise the outcome is appended, so the list never holds two entries with the
     * same id.
     */
    private BroadcastReceiver formItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                FormItemOutcome form = (FormItemOutcome) intent.getExtras().getSerializable("form");
                for (int i = 0; i < forms.size(); i++) {
                    if (((FormItemOutcome) forms.get(i)).getId() == form.getId()) {
                        forms.set(i, form);
                        return;
                    }
                }
                forms.add(form);
            }
        }
    };
    /**
     * Receives the result of the edit screen. onEditResult closes this card when the edit screen
     * returns RESULT_OK.
     */
    ActivityResultLauncher editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEditResult(result));

    /**
     * Hides the whole bottom bar when the info text and all three buttons are GONE, and shows it
     * if any of them is visible. Call it after every change to those four views.
     */
    private void updateBottomLayoutVisibility() {
        if (infoText.getVisibility() == View.GONE &&
                completeSessionButton.getVisibility() == View.GONE &&
                proceedSignoffButton.getVisibility() == View.GONE &&
                acceptSessionButton.getVisibility() == View.GONE) {
            bottomActionsLayout.setVisibility(View.GONE);
        } else {
            bottomActionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When PermissionHelper returns true, the download starts at once. Otherwise the answer
     * arrives later through permissionLauncher, and onDownloadPermission starts the download with
     * the same downloadUrl.
     */
    private void requestDownloadPermission() {
        if (PermissionHelper.requestPermission(this, permissionLauncher, 1))
            downloadPdf(downloadUrl);
    }

    /**
     * Maps a DeleteScope tag chosen in the recurring dialog to the matching delete link of the
     * session. A tag that matches none of the three scopes sends no request.
     */
    private void recurringDelete(int scopeId) {
        if (DeleteScope.SPECIFIC.getTag() == scopeId) {
            viewModel.deleteSession(session.getDeleteSpecificUrl());
        } else if (DeleteScope.THIS_AND_FUTURE.getTag() == scopeId) {
            viewModel.deleteSession(session.getDeleteThisAndAllFutureUrl());
        } else if (DeleteScope.ALL.getTag() == scopeId) {
            viewModel.deleteSession(session.getDeleteAllUrl());
        }
    }

    /**
     * Builds the file name from downloadType and the other party's displayed name. For example, a
     * coach downloading a form for learner "Ann Lee" gets "Coaching Session with Ann Lee", saved
     * as pdf. Any downloadType other than "formDownload" uses the notes prefix.
     */
    private void downloadPdf(String link) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToast(this, "Enable internet connection to download");
            return;
        }
        String fileName;
        if (downloadType.equalsIgnoreCase("formDownload"))
            fileName = "Coaching Session with ";
        else
            fileName = "Session Notes with ";
        // The name shown is the other participant's: the learner when the current user is the
        // coach, otherwise the coach, which also covers admins viewing someone else's session.
        if (Application_Schoox.getInstance().getUserId() == coachId)
            fileName += learnerNameView.getText().toString();
        else
            fileName += coachNameView.getText().toString();
        AppUtils.downloadFile(this, link, fileName, "pdf", true);
        AppUtils.showToast(this, AppUtils.translate("Check your downloads"));
    }

    /**
     * Copies ids, role flags and state from the session, then fills the header. It must run before
     * setupTabs and updateActionButtons, which read these flags.
     */
    private void bindSessionDetails() {
        coachId = session.getCoachId();
        coacheeId = session.getCoacheeId();
        isCoachee2 = Application_Schoox.getInstance().getUserId() == coacheeId;
        isCoach = Application_Schoox.getInstance().getUserId() == coachId || Application_Schoox.getInstance().getUser().isAdmin();
        // Status 2 marks a canceled session and state 3 a completed one. The same codes are
        // checked in isCompletedOrCanceled and updateActionButtons.
        isCanceled2 = session.getStatus() == 2;
        isCompleted2 = session.getState() == 3;
        allowCompletedFormEdit = session.isAllowCompletedFormEditFromCoach();
        String profilePic;
        // The avatar shows the other party: the coachee for the coach, the coach for the coachee.
        // Any other viewer, such as an admin, sees the coach. The click opens the matching
        // profile.
        if (session.getCoachId() == Application_Schoox.getInstance().getUserId()) {
            profilePic = session.getCoacheePhotoUrl();
            avatarImage.setOnClickListener(v -> openCoacheeProfile(v));
        } else if (session.getCoacheeId() == Application_Schoox.getInstance().getUserId()) {
            profilePic = session.getCoachPhotoUrl();
            avatarImage.setOnClickListener(v -> openCoachProfile(v));
        } else {
            profilePic = session.getCoachPhotoUrl();
            avatarImage.setOnClickListener(v -> openCoachProfileFallback(v));
        }
        // Picasso shows the placeholder while loading and also when the photo fails to load.
        Picasso.get().load(profilePic).fit()
                .placeholder(DrawableRes.avatarPlaceholder)
                .error(DrawableRes.avatarPlaceholder)
                .into(avatarImage);
        String coachName;
        // emptyToNull treats an empty middle name as absent. For example, "Ann" "" "Lee" becomes
        // "Ann Lee", not "Ann  Lee" with two spaces.
        if (AppUtils.emptyToNull(session.getCoachMiddleName()) != null)
            coachName = session.getCoachFirstName() + " " + session.getCoachMiddleName() + " " + session.getCoachLastName();
        else
            coachName = session.getCoachFirstName() + " " + session.getCoachLastName();
        coachNameView.setText(coachName);
        String learnerName;
        if (AppUtils.emptyToNull(session.getCoacheeMiddleName()) != null)
            learnerName = session.getCoacheeFirstName() + " " + session.getCoacheeMiddleName() + " " + session.getCoacheeLastName();
        else
            learnerName = session.getCoacheeFirstName() + " " + session.getCoacheeLastName();
        learnerNameView.setText(learnerName);
    }

    /**
     * Builds the fragment for the section placed in the side container. Names map to an index
     * first; any name outside the six known ones keeps -1 and falls through to the default case,
     * which creates the details card.
     */
    private Fragment createTabFragment(String sectionName) {
        int sectionType = -1;
        switch (sectionName) {
            case "form":
                sectionType = 0;
                break;
            case "signoff":
                sectionType = 1;
                break;
            case "notes":
                sectionType = 2;
                break;
            case "previousSession":
                sectionType = 3;
                break;
            case "manage":
                sectionType = 4;
                break;
            case "details":
                sectionType = 5;
                break;
        }
        switch (sectionType) {
            case 0:
                return SessionFormFragment.newInstance(sessionId, formId, isCoachee2, isCanceled2, isCompleted2, downloadEnabled, allowCompletedFormEdit, this, this);
            case 1:
                return SignOffFragment.newInstance(sessionId, coachId, coacheeId, formType, signoffPermission, this);
            case 2:
                return CoachingNotesFragment.newInstance(sessionId, notesUrl, notesKey, this);
            case 3:
                return CoachingSessionsFragment.newInstance(sessionId);
            case 4:
                return CoachingSessionActionsFragment.newInstance(sessionId, this);
            case 5:
            default:
                return SessionCardFragment.newInstance(sessionId, this);
        }
    }

    /**
     * Called from the pager callback. The first visit to the form, notes, previous session or
     * signoff page starts that section's load, and later visits skip it through the loaded flags.
     * The bottom bar is then recomputed for the page.
     */
    public void onPageSelected(int position) {
        SessionTab sessionTab = (SessionTab) tabs.get(position);
        switch (sessionTab.getName()) {
            case "form":
                if (!formLoaded) {
                    formLoaded = true;
                    viewModel.selectSection(formKey, sessionId, selectedSection);
                }
                break;
            case "notes":
                if (!notesLoaded) {
                    notesLoaded = true;
                    viewModel.loadSessionPage(notesUrl, sessionId, 0);
                }
                break;
            case "previousSession":
                if (!previousLoaded) {
                    previousLoaded = true;
                    viewModel.loadSessionItems(previousUrl, sessionId);
                }
                break;
            case "signoff":
                if (!signoffLoaded) {
                    signoffLoaded = true;
                    viewModel.loadSession(sessionId);
                }
                break;
        }
        // On the signoff page the proceed button is pointless, so it is hidden. A coach who is not
        // the coachee sees the complete button; everyone else loses the info text. Any other page
        // rebuilds the bar from scratch.
        if (sessionTab.getName().equalsIgnoreCase("signoff")) {
            proceedSignoffButton.setVisibility(View.GONE);
            if (isCoach && !isCoachee2) {
                completeSessionButton.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);
            }
            updateBottomLayoutVisibility();
        } else {
            updateActionButtons();
        }
    }

    /**
     * Reads the section links and section parameters from the session, then chooses between an
     * empty card, a side-container layout and a plain pager layout. Runs on every successful
     * session load.
     */
    private void setupTabs() {
        tabs = session.getAvailableLinks();
        formKey = session.getFormHref();
        // The notes link gets a query that limits the returned fields to text and creation time.
        notesUrl = session.getNotesHref() + "?fields=text,creationTime";
        notesKey = session.getAddNoteUrl();
        previousUrl = session.getLastSessionHref();
        formId = session.getFormId();
        // Sign-off type and requirement are updated only when present, so a session without them
        // keeps the previous values, or 0 on the first load.
        if (session.getSignOffType() != null)
            formType = session.getSignOffType().getType();
        if (session.getSignOffRequirementType() != null)
            signoffPermission = session.getSignOffRequirementType().geType();
        // With no sections, the pager, tab strip and side container are all hidden and the action
        // buttons are not updated.
        if (tabs.isEmpty()) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            if (hasFragmentContainer)
                fragmentContainer.setVisibility(View.GONE);
            return;
        } else {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            if (hasFragmentContainer)
                fragmentContainer.setVisibility(View.VISIBLE);
        }
        // With a side container the first section is shown there instead of in the pager
        if (hasFragmentContainer) {
            SessionTab sessionTab = (SessionTab) tabs.get(0);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = createTabFragment(sessionTab.getName());
            transaction.replace(ViewIds.fragmentContainer, fragment);
            transaction.commitNow();
            // Drops the section now shown in the side container, so the pager holds only the rest.
            // If nothing is left, the side area takes the full width and the pager is not built.
            tabs.remove(0);
            boolean hide = tabs.size() == 0;
            setContentWidth(hide);
            if (hide)
                return;
        } else {
            FrameLayout pager = findViewById(ViewIds.tabsContainer);
            // With a single section, the tabs container is hidden, since there is nothing to
            // switch between.
            if (tabs.size() == 1)
                pager.setVisibility(View.GONE);
            else
                pager.setVisibility(View.VISIBLE);
        }

        if (!tabsInitialized) {
            // Keeps every page alive off screen, so each section fragment is created once and
            // keeps its state while the user swipes.
            viewPager.setOffscreenPageLimit(tabs.size());
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    Activity_CoachingCard.this.onPageSelected(position);
                }
            });
            CoachingPagerAdapter pagerAdapter = new CoachingPagerAdapter(this, tabs, sessionId);
            viewPager.setAdapter(pagerAdapter);
            new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> configureTab(tab, position)).attach();
            tabsInitialized = true;
        }
        updateActionButtons();
    }

    /**
     * Looks up views and sets translated labels, then subscribes to every view-model stream before
     * requesting the record. sessionId must already be set, because the final call uses it.
     */
    private void initViews() {
        setActionBarTitle(AppUtils.translate("Coaching"));
        if (findViewById(ViewIds.fragmentContainer) != null)
            hasFragmentContainer = true;
        else
            hasFragmentContainer = false;
        if (hasFragmentContainer) {
            sideContainer = findViewById(ViewIds.sideContainer);
            sideLayout = findViewById(ViewIds.sideLayout);
            fragmentContainer = findViewById(ViewIds.fragmentContainer);
        }
        contentLayout = findViewById(ViewIds.contentLayout);
        avatarImage = findViewById(ViewIds.avatarImage);
        TextView coachLabel = findViewById(ViewIds.coachLabel);
        coachLabel.setText(AppUtils.translate("Coach Name:"));
        coachNameView = findViewById(ViewIds.coachName);
        TextView learnerLabel = findViewById(ViewIds.learnerLabel);
        learnerLabel.setText(AppUtils.translate("Learner Name:"));
        learnerNameView = findViewById(ViewIds.learnerName);
        infoText = findViewById(ViewIds.infoText);
        completeSessionButton = findViewById(ViewIds.completeSessionButton);
        completeSessionButton.setText(AppUtils.translate("Complete Session"));
        proceedSignoffButton = findViewById(ViewIds.proceedSignoffButton);
        proceedSignoffButton.setText(AppUtils.translate("Proceed to Signoff"));
        acceptSessionButton = findViewById(ViewIds.acceptSessionButton);
        acceptSessionButton.setText(AppUtils.translate("Accept Session"));
        bottomActionsLayout = findViewById(ViewIds.bottomActionsLayout);
        viewPager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabLayout);

        // The record stream drives the main render path. The other observers handle results of
        // complete, accept (reattend), form rating, signoff status and delete requests.
        viewModel.sessionIdData.observe(this, session -> {
            onSessionLoaded(session);
        });
        viewModel.completeData.observe(this, result -> {
            onSessionUpdate(result);
        });
        viewModel.reattendData.observe(this, result -> {
            onAcceptUpdate(result);
        });

        viewModel.rateData.observe(this, result -> {
            onFormUpdate(result);
        });

        viewModel.statusUrlData.observe(this, result -> {
            onSignoffUpdate(result);
        });

        viewModel.deleteData.observe(this, result -> {
            onViewResult(result);
        });

        viewModel.loadSessionRecord(sessionId);
    }

    private boolean isCompletedOrCanceled() {
        return session.getState() == 3 || session.getState() == 2;
    }

    /**
     * True once the start time, which is compared in milliseconds, lies before the current time
     * converted from seconds to milliseconds.
     */
    private boolean isWithinCancelWindow() {
        return (session.getStartTime()) < DateTimeUtils.currentTimeSeconds() * 1000L;
    }

    private void openCoacheeProfile(View v) {
        ProfileLauncher.openProfile(this, session.getCoacheeId());
    }

    private void openCoachProfile(View v) {
        ProfileLauncher.openProfile(this, session.getCoachId());
    }

    private void openCoachProfileFallback(View v) {
        ProfileLauncher.openProfile(this, session.getCoachId());
    }

    /**
     * Titles a tab by upper-casing the first letter of the section name; for example "notes"
     * becomes "Notes" before translation. "previousSession" becomes "PreviousSession", which
     * matches the case-insensitive check and is shown as "Previous Session".
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        SessionTab sessionTab = (SessionTab) tabs.get(position);
        String title = sessionTab.getName().substring(0, 1).toUpperCase() + sessionTab.getName().substring(1);
        if (title.equalsIgnoreCase("previoussession"))
            tab.setText(AppUtils.translate("Previous Session"));
        else
            tab.setText(AppUtils.translate(title));
    }

    /**
     * The field is updated before the check. A null record, or status code -1000, shows the
     * generic error; a record still loading is stored but not rendered yet.
     */
    private void onSessionLoaded(CoachingSession session) {
        this.session = session;
        if (session == null || session.getStatusCode() == -1000) {
            AppUtils.showError(this);
            return;
        }
        if (!session.isLoading()) {
            applySession(session);
        }
    }

    /**
     * After completion, the card and the listing are refreshed. When a sign-off type is set, the
     * signoff data is also reloaded.
     */
    private void onSessionUpdate(ListItem result) {
        if (!result.isLoading()) {
            refreshSession();
            if (formType != 0)
                viewModel.loadSession(sessionId);
        }
    }

    private void onAcceptUpdate(ListItem result) {
        if (!result.isLoading())
            refreshSession();
    }

    private void onFormUpdate(ListItem result) {
        if (!result.isLoading())
            refreshSession();
    }

    private void onSignoffUpdate(ListItem result) {
        if (!result.isLoading())
            refreshSession();
    }

    /**
     * Handles the delete result. An error shows a message and hides contentLayout. While the
     * request runs, contentLayout is visible; once it ends, listing screens are told to refresh
     * and this card closes.
     */
    private void onViewResult(ListItem result) {
        if (result == null || result.getStatusCode() == -1000) {
            AppUtils.showError(this);
            contentLayout.setVisibility(View.GONE);
            return;
        }
        contentLayout.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if (!result.isLoading()) {
            sendListingRefresh();
            finish();
        }
    }

    /**
     * A denied permission simply drops the download; the URL and type set before the request stay
     * as they were.
     */
    private void onDownloadPermission(Boolean granted) {
        if (!granted)
            return;
        downloadPdf(downloadUrl);
    }

    private void onEditResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK)
            finish();
    }

    /**
     * Disables the button to block repeat taps while the request runs. The refreshed session
     * rebuilds the buttons afterwards, and styleCompleteButton enables it again.
     */
    private void onCompleteClick(View view) {
        view.setEnabled(false);
        viewModel.completeSession(session.getCompleteUrl());
    }

    private void onCompleteBlocked(View view) {
        showCompleteDialog();
    }

    /**
     * Jumps the pager to the signoff page. For example, sections details, form, signoff put
     * signoff at pager index 2; with a side container, details moves out of the pager and signoff
     * sits at index 1.
     */
    private void onSignoffClick(View view) {
        viewPager.setCurrentItem(hasFragmentContainer ? 1 : 2);
    }

    private void onSignoffFallbackClick(View view) {
        viewPager.setCurrentItem(hasFragmentContainer ? 1 : 2);
    }

    private void onAcceptClick(View view) {
        view.setEnabled(false);
        viewModel.reattendSession(session.getReattendUrl());
    }

    /**
     * Shows contentLayout, tells listing screens to refresh, and reloads the record, whose
     * observer then re-renders the whole card.
     */
    private void refreshSession() {
        contentLayout.setVisibility(View.VISIBLE);
        sendListingRefresh();
        viewModel.loadSessionRecord(sessionId);
    }

    /**
     * Listing screens registered for "update-coaching-listing" on the local broadcast manager
     * receive this and reload.
     */
    private void sendListingRefresh() {
        Intent intent = new Intent("update-coaching-listing");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * bindSessionDetails and setupTabs read the session field, which onSessionLoaded has already
     * set to the same object.
     */
    private void applySession(CoachingSession session) {
        if (session != null) {
            bindSessionDetails();
            setupTabs();
        } else {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Either hides the side layout and lets the side container fill the screen, or shows it and
     * fixes the container at 384 dp wide beside the pager.
     */
    private void setContentWidth(boolean hide) {
        LinearLayout.LayoutParams params;
        if (hide) {
            sideLayout.setVisibility(View.GONE);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            sideLayout.setVisibility(View.VISIBLE);
            params = new LinearLayout.LayoutParams(AppUtils.dpToPx(384), LinearLayout.LayoutParams.MATCH_PARENT);
        }
        sideContainer.setLayoutParams(params);
    }

    private void buildEditSessionData() {
        editSessionData = session;
    }

    /**
     * Offers only the delete scopes for which the session has a non-empty link, in the order this
     * session, this and future, all. A session with no such links gives an empty list.
     */
    private ArrayList buildDeleteOptions() {
        ArrayList options = new ArrayList();
        //OPTION 1 this session only
        if (AppUtils.emptyToNull(session.getDeleteSpecificUrl()) != null) {
            RecurringOption firstOption = new RecurringOption();
            firstOption.setTag(DeleteScope.SPECIFIC.getTag());
            firstOption.setText(DeleteScope.SPECIFIC.getText());
            options.add(firstOption);

        }
        //OPTION 2 this and future
        if (AppUtils.emptyToNull(session.getDeleteThisAndAllFutureUrl()) != null) {
            RecurringOption secondOption = new RecurringOption();
            secondOption.setTag(DeleteScope.THIS_AND_FUTURE.getTag());
            secondOption.setText(DeleteScope.THIS_AND_FUTURE.getText());
            options.add(secondOption);
        }
        //OPTION 3 ALL
        if (AppUtils.emptyToNull(session.getDeleteAllUrl()) != null) {
            RecurringOption thirdOption = new RecurringOption();
            thirdOption.setTag(DeleteScope.ALL.getTag());
            thirdOption.setText(DeleteScope.ALL.getText());
            options.add(thirdOption);
        }
        return options;
    }

    /**
     * The button stays enabled in both styles so it can still react to taps. With a complete link,
     * it completes the session; without one, it only looks disabled.
     */
    private void styleCompleteButton(boolean canComplete) {
        completeSessionButton.setEnabled(true);
        if (canComplete) {
            completeSessionButton.setTextColor(ContextCompat.getColor(this, ColorRes.completeTextEnabled));
            completeSessionButton.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.completeButtonEnabled));
            completeSessionButton.setOnClickListener(v -> onCompleteClick(v));
            infoText.setVisibility(View.GONE);
        } else {
            completeSessionButton.setTextColor(ContextCompat.getColor(this, ColorRes.completeTextDisabled));
            completeSessionButton.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.completeButtonDisabled));
            // In the disabled style, a tap shows the "Complete all form items" dialog only while
            // getOutcomes differs from getItems. When they match, the tap does nothing.
            completeSessionButton.setOnClickListener(session.getOutcomes() == session.getItems() ? null : v -> onCompleteBlocked(v));
        }
    }

    /**
     * Hides all four bottom views, then shows the ones that fit the role and state. Nothing but
     * the accept button is offered for a completed session (state 3).
     */
    private void updateActionButtons() {
        infoText.setVisibility(View.GONE);
        completeSessionButton.setVisibility(View.GONE);
        proceedSignoffButton.setVisibility(View.GONE);
        acceptSessionButton.setVisibility(View.GONE);
        if (session.getState() != 3) {
            // Coach path. With a sign-off type and getOutcomes equal to getItems, the coach is
            // sent to signoff if the coach may still sign and has not just signed; otherwise the
            // complete button appears. With items still open, a hint and the styled complete
            // button are shown.
            if (isCoach && !isCoachee2) {
                if (formType != 0) {
                    if (session.getOutcomes() == session.getItems()) {
                        if (canSignoff() && !completedSignoff) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText(AppUtils.translate("Signoff to Complete the Session"));
                            proceedSignoffButton.setVisibility(View.VISIBLE);
                            proceedSignoffButton.setOnClickListener(v -> onSignoffClick(v));
                        } else {
                            // Consumes the one-shot signoff flag, so a later refresh evaluates
                            // canSignoff again.
                            completedSignoff = false;
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText(AppUtils.translate("Signoff to Complete the Session"));
                            completeSessionButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        infoText.setVisibility(View.VISIBLE);
                        infoText.setText(AppUtils.translate("Fill the Form to make signoff available"));
                        completeSessionButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    completeSessionButton.setVisibility(View.VISIBLE);
                }
                styleCompleteButton(AppUtils.emptyToNull(session.getCompleteUrl()) != null);
            } else if (isCoachee2) {
                completeSessionButton.setVisibility(View.GONE);
                if (formType != 0 && session.getOutcomes() == session.getItems()) {
                    if (canSignoff() && !completedSignoff) {
                        infoText.setVisibility(View.GONE);
                        proceedSignoffButton.setVisibility(View.VISIBLE);
                        proceedSignoffButton.setOnClickListener(v -> onSignoffFallbackClick(v));
                    } else {
                        completedSignoff = false;
                    }
                }
            }
        }

        // The accept (reattend) button depends only on the reattend link, for any role and state.
        // It is re-enabled here after onAcceptClick disabled it.
        if (AppUtils.emptyToNull(session.getReattendUrl()) != null) {
            acceptSessionButton.setVisibility(View.VISIBLE);
            acceptSessionButton.setEnabled(true);
            acceptSessionButton.setOnClickListener(v -> onAcceptClick(v));
        } else {
            acceptSessionButton.setVisibility(View.GONE);
        }
        updateBottomLayoutVisibility();
    }

    /**
     * Called by the form fragment. Download is offered only with a non-empty report name and a
     * form that was not deleted; the name later becomes part of the download URL.
     */
    @Override
    public void updateSessionStatus(String name, boolean formDeleted) {
        this.downloadName = name;
        downloadEnabled = AppUtils.emptyToNull(name) != null && !formDeleted;
    }

    @Override
    public void onSignatureView(String imageUrl) {
        Intent intent = new Intent(this, Activity_ImageViewer.class);
        Bundle extras = new Bundle();
        extras.putSerializable("image", new ImageData(imageUrl));
        extras.putBoolean("show_background", true);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Only a confirmed "simple_delete_dialog" sends the delete; other tags and cancels are
     * ignored. The result arrives through deleteData and onViewResult.
     */
    @Override
    public void onDialogClick(String tag, boolean isConfirmed, Serializable obj) {
        if (tag.equalsIgnoreCase("simple_delete_dialog") && isConfirmed)
            viewModel.deleteSession(session.getDeleteUrl());
    }

    /**
     * Sets the URL and type before asking for permission, because the permission callback reads
     * these fields rather than parameters.
     */
    @Override
    public void onDownloadReport() {
        downloadUrl = AppUtils.baseUrl + downloadName;
        downloadType = "formDownload";
        requestDownloadPermission();
    }

    /**
     * Opens the question screen with the role and state flags. An outcome cached in forms with the
     * same id as the item's answer takes precedence over the answer carried by the item.
     */
    @Override
    public void onQuestionSelected(int selectedSection, int questionIndex, FormItem formItem) {
        FormItemOutcome answer = new FormItemOutcome();
        boolean found = false;
        if (!forms.isEmpty()) {
            for (Object object : forms) {
                FormItemOutcome item = (FormItemOutcome) object;
                if (item.getId() == formItem.getAnswer().getId()) {
                    answer = item;
                    found = true;
                    break;
                }
            }
        }
        if (!found)
            answer = formItem.getAnswer();
        Intent intent = new Intent(Application_Schoox.getInstance(), Activity_CoachingQuestion.class);
        intent.putExtra("questionIndex", questionIndex);
        intent.putExtra("selectedSection", selectedSection);
        intent.putExtra("formId", formId);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("form", formItem);
        intent.putExtra("isCoachee", isCoachee2);
        intent.putExtra("isCanceled", isCanceled2);
        intent.putExtra("isCoachOrAdmin", isCoach);
        intent.putExtra("isCompleted", isCompleted2);
        intent.putExtra("allowCompletedFormEditFromCoach", allowCompletedFormEdit);
        intent.putExtra("formItemResponse", answer);
        startActivity(intent);
    }

    /**
     * The edit screen is started through editLauncher, so a RESULT_OK return closes this card via
     * onEditResult.
     */
    @Override
    public void onEditSelected(String message) {
        buildEditSessionData();
        Intent intent = new Intent(this, Activity_CoachingEditSession.class);
        intent.putExtra("edit_session_data", editSessionData);
        editLauncher.launch(intent);
    }

    /**
     * Only a confirmed "recurring_delete_dialog" with a chosen option deletes; the option's tag
     * selects the scoped link.
     */
    @Override
    public void onRecurringOptionSelected(String tag, boolean isConfirmed, RecurringOption option) {
        if (tag.equalsIgnoreCase("recurring_delete_dialog") && isConfirmed) {
            if (option != null) {
                recurringDelete(option.getTag());
            }
        }
    }

    /**
     * Notes use the same permission and download path as forms, but with the "notesDownload" type,
     * which gives the file its notes prefix.
     */
    @Override
    public void openNote(String url) {
        downloadUrl = AppUtils.baseUrl + url;
        downloadType = "notesDownload";
        requestDownloadPermission();
    }

    @Override
    public void onSessionUpdated() {
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSignOffChanged(boolean completedSignoff) {
        this.completedSignoff = completedSignoff;
    }

    /**
     * "recurring_delete" asks which occurrences to delete; "simple_delete" asks for plain
     * confirmation. Any other option string does nothing.
     */
    @Override
    public void onDeleteSelected(String option) {
        switch (option) {
            case "recurring_delete":
                showRecurringDeleteDialog();
                break;
            case "simple_delete":
                showSimpleDeleteDialog();
                break;
        }
    }

    @Override
    public void onDownloadTemplate(String name) {
        downloadUrl = AppUtils.baseUrl + name;
        downloadType = "formDownload";
        requestDownloadPermission();
    }

    /**
     * The dialog preselects the single-session scope and lists the scopes built by
     * buildDeleteOptions. Its answer comes back through onRecurringOptionSelected.
     */
    private void showRecurringDeleteDialog() {
        new RecurringEditDialog.Builder()
                .setTag("recurring_delete_dialog")
                .setTitle(AppUtils.translate("Delete recurring session?"))
                .setPositiveText(AppUtils.translate("DELETE"))
                .setSelectedTag(DeleteScope.SPECIFIC.getTag())
                .setOptions(buildDeleteOptions())
                .build()
                .show(getSupportFragmentManager(), "recurring_delete_dialog");
    }

    private void showSimpleDeleteDialog() {
        new AlertDialogFragment.Builder()
                .setStyle(StyleIds2.deleteDialog)
                .setTag("simple_delete_dialog")
                .setMessage(AppUtils.translate("Delete session?"))
                .setNegativeText(AppUtils.translate("CANCEL"))
                .setPositiveText(AppUtils.translate("DELETE"))
                .build()
                .show(getSupportFragmentManager(), "simple_delete_dialog");
    }

    /**
     * Shown when the disabled-looking complete button is tapped while form items are still open.
     */
    public void showCompleteDialog() {
        new AlertDialogFragment.Builder()
                .setMessage(AppUtils.translate("Complete all form items to continue"))
                .setPositiveText(AppUtils.translate("OK"))
                .build()
                .show(getSupportFragmentManager(), "completeSessionDialog");
    }

    /**
     * Decides whether the current user may still sign. BOTH lets each party sign until that party
     * has signed; the single-party types check only that party. COACH_OR_COACHEE allows a
     * signature only while neither party has signed, so the first signature ends it for both.
     */
    private boolean canSignoff() {
        SignOffRequirementType type = SignOffRequirementType.findBy(signoffPermission);
        switch (type) {
            case BOTH:
                boolean canCoachSignoff = isCoach && AppUtils.emptyToNull(session.getCoachSignOffAt()) == null;
                boolean canCoacheeSignoff = isCoachee2 && AppUtils.emptyToNull(session.getCoacheeSignOffAt()) == null;
                return canCoachSignoff || canCoacheeSignoff;
            case COACHEE_ONLY:
                return isCoachee2 && AppUtils.emptyToNull(session.getCoacheeSignOffAt()) == null;
            case COACH_ONLY:
                return isCoach && AppUtils.emptyToNull(session.getCoachSignOffAt()) == null;
            case COACH_OR_COACHEE:
                boolean coachAllowed = isCoach && AppUtils.emptyToNull(session.getCoachSignOffAt()) == null && AppUtils.emptyToNull(session.getCoacheeSignOffAt()) == null;
                boolean coacheeAllowed = isCoachee2 && AppUtils.emptyToNull(session.getCoacheeSignOffAt()) == null && AppUtils.emptyToNull(session.getCoachSignOffAt()) == null;
                return coachAllowed || coacheeAllowed;
        }
        return false;
    }

    /**
     * Creates the pager's section fragments from the section list. For every section but the form
     * it keeps the created fragment in a field and returns that same one on later requests, while
     * the form fragment is built anew each time.
     */
    private class CoachingPagerAdapter extends FragmentStateAdapter {

        private CoachingSessionActionsFragment manageFragment;
        private CoachingSessionsFragment previousFragment;
        private CoachingNotesFragment notesFragment;
        private SessionCardFragment detailsFragment;

        private ArrayList sections;
        private long sessionId;
        private SessionFormFragment formFragment;
        private SignOffFragment signoffFragment;

        CoachingPagerAdapter(FragmentActivity fa, ArrayList sections, long sessionId) {
            super(fa);
            this.sessionId = sessionId;
            this.sections = sections;
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        @Override
        public Fragment createFragment(int position) {
            SessionTab coachingSection = (SessionTab) sections.get(position);
            switch (coachingSection.getName()) {
                case "form":
                    formFragment = SessionFormFragment.newInstance(sessionId, formId, isCoachee2, isCanceled2, isCompleted2, downloadEnabled, allowCompletedFormEdit, Activity_CoachingCard.this, Activity_CoachingCard.this);
                    return formFragment;
                case "signoff":
                    if (signoffFragment == null)
                        signoffFragment = SignOffFragment.newInstance(sessionId, coachId, coacheeId, formType, signoffPermission, Activity_CoachingCard.this);
                    return signoffFragment;
                case "notes":
                    if (notesFragment == null)
                        notesFragment = CoachingNotesFragment.newInstance(sessionId, notesUrl, notesKey, Activity_CoachingCard.this);
                    return notesFragment;
                case "previousSession":
                    if (previousFragment == null)
                        previousFragment = CoachingSessionsFragment.newInstance(sessionId);
                    return previousFragment;
                case "manage":
                    if (manageFragment == null)
                        manageFragment = CoachingSessionActionsFragment.newInstance(sessionId, Activity_CoachingCard.this);
                    return manageFragment;
                case "details":
                    if (detailsFragment == null)
                        detailsFragment = SessionCardFragment.newInstance(sessionId, Activity_CoachingCard.this);
                    return detailsFragment;
            }
            return null;
        }
    }

    /**
     * Order matters here: the view model must exist before initViews observes it, and sessionId
     * must be read before initViews requests the record. Receivers are registered first so that no
     * update broadcast sent during the load is missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityCoachingCard);
        viewModel = new ViewModelProvider(this).get(CoachingCardViewModel.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(detailsReceiver, new IntentFilter("update-coaching-card-details"));
        LocalBroadcastManager.getInstance(this).registerReceiver(formReceiver, new IntentFilter("update-coaching-card-form"));
        LocalBroadcastManager.getInstance(this).registerReceiver(sectionReceiver, new IntentFilter("update-coaching-form-selected-section"));
        LocalBroadcastManager.getInstance(this).registerReceiver(signoffReceiver, new IntentFilter("update-coaching-card-signoff"));
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(formItemReceiver, new IntentFilter("update-coaching-form-item"));
        // After recreation the id comes from the saved state, otherwise from the launching intent;
        // a missing extra gives 0.
        if (savedInstanceState == null)
            sessionId = getIntent().getLongExtra("sessionId", 0);
        else
            sessionId = savedInstanceState.getLong("sessionId", 0);
        initViews();
    }

    /**
     * Unregisters every receiver registered in onCreate, using the same manager instances, so no
     * broadcast reaches this activity after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(detailsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(formReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sectionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signoffReceiver);
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(formItemReceiver);
        if (getViewModelStore() != null)
            getViewModelStore().clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("sessionId", sessionId);
    }
}
