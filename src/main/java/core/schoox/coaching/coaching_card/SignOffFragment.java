/*
 * Shows the coach and learner sign-off rows of a coaching session and lets the user sign, unsign
 * or reset them. The session id, both user ids and the two type codes come from saved state or the
 * arguments, and they are compared with the signed-in user to choose labels and controls. User
 * actions set pendingUpdate and call the activity-scoped CoachingCardViewModel. The coachingData
 * and serviceInfoData results notify the listener and reload the session. Each finished session
 * load re-renders both rows and, once per pending action, broadcasts a card update.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.model.SessionSignOff;
import app.model.SignOffRequirementType;
import app.model.SignOffType;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Implements IntroVideoDialog.CloseListener so that closing the signing page reloads the session.
 */
public class SignOffFragment extends BaseFragment implements IntroVideoDialog.CloseListener {

    private long sessionId;
    private long coachId;
    private long coacheeId;
    /**
     * Set from the loaded session's sign-off URL and remove-sign-off URL once its progress is 100.
     * The checkbox handler and the reset buttons pass these values to the view model, and an empty
     * learnerSignOffId disables a checked box.
     */
    private String coachSignOffId;
    private String learnerSignOffId;
    /**
     * Integer codes, resolved through SignOffType.findBy and SignOffRequirementType.findBy when
     * rendering.
     */
    private int signOffType;
    private int signOffRequirementType;
    /**
     * Computed in onCreateView from the current user, so they are only valid after the view is
     * created.
     */
    private boolean signOffEnabled;
    private boolean isCoach;
    private boolean isLearner;
    /**
     * Set by the checkbox, reset and dialog-close actions, and cleared by the next finished
     * session load. As a result, handleCoachSignOff broadcasts once per action rather than on
     * every load.
     */
    private boolean pendingUpdate;

    /**
     * Comes from newInstance or, if it is still null at attach time, from a host activity that
     * implements SignOffListener. The handlers call it directly, so one of these two sources must
     * supply it.
     */
    private SignOffListener listener;
    /**
     * The context passed to onAttach, used for colors and for the token in the signing URL.
     */
    private Context context;
    private CoachingCardViewModel viewModel;
    /**
     * formLayout is shown while a request runs and hidden when a session load finishes.
     * loadingLayout covers the rows until progress reaches 100, and also after a failed load.
     */
    private RelativeLayout formLayout;
    private RelativeLayout loadingLayout;

    // Coach Views
    private LinearLayout coachContainer;
    private TextView coachStatus;
    private CheckBox coachCheckBox;
    private RelativeLayout coachSignatureLayout;
    private Button coachViewButton;
    private Button coachResetButton;

    // Learner Views
    private LinearLayout coacheeContainer;
    private TextView learnerStatus;
    private CheckBox learnerCheckBox;
    private RelativeLayout learnerSignatureLayout;
    private Button learnerViewButton;
    private Button learnerResetButton;

    /**
     * Shared by both checkboxes. Checking one calls loadCoachingData with coachSignOffId, and
     * unchecking calls fetchServiceInfo with learnerSignOffId; the results come back through
     * coachingData and serviceInfoData. Rendering code detaches this listener before calling
     * setChecked, so a redraw never starts a request.
     */
    private final CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            pendingUpdate = true;

            if (isChecked) {
                viewModel.loadCoachingData(coachSignOffId);
            } else {
                viewModel.fetchServiceInfo(learnerSignOffId);
            }
        }
    };

    /**
     * onSignOffChanged receives false after a coachingData result and true after a serviceInfoData
     * result. onSignatureView receives the URL stored in the tapped button's tag.
     */
    public interface SignOffListener {
        void onSignOffChanged(boolean isSignOff);
        void onSignatureView(String url);
    }


    @Override
    public void onAttach(@NonNull Context c) {
        super.onAttach(c);
        context = c;
        // Scoped to the activity, so this fragment shares the view model's LiveData with the other
        // fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class);
        // A listener given to newInstance takes priority; a recreated fragment starts with a null
        // field and falls back to the host activity.
        if (listener == null && c instanceof SignOffListener) {
            listener = (SignOffListener) c;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.signOffFragment, null);

        // Saved state takes priority over the arguments. onSaveInstanceState writes these keys
        // back, so after recreation the fields keep their values.
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getLong("sessionId");
            coachId = savedInstanceState.getLong("coachId");
            coacheeId = savedInstanceState.getLong("coacheeId");
            signOffType = savedInstanceState.getInt("signOffType");
            signOffRequirementType = savedInstanceState.getInt("signOffRequirementType");
        } else if (getArguments() != null) {
            sessionId = getArguments().getLong("sessionId");
            coachId = getArguments().getLong("coachId");
            coacheeId = getArguments().getLong("coacheeId");
            signOffType = getArguments().getInt("signOffType");
            signOffRequirementType = getArguments().getInt("signOffRequirementType");
        }

        // Role flags: a user whose id equals coachId or coacheeId gets the "You" label and the
        // active controls for that row. Both flags are true if the two ids are equal.
        signOffEnabled = Application_Schoox.getInstance().getUser().canSignOff();
        isCoach = Application_Schoox.getInstance().getUserId() == coachId;
        isLearner = Application_Schoox.getInstance().getUserId() == coacheeId;

        formLayout = view.findViewById(ViewIds.formLayout);
        loadingLayout = view.findViewById(ViewIds.loadingLayout);

        TextView disclaimer = view.findViewById(ViewIds.formMessage);
        disclaimer.setText(AppUtils.translate("Fill the Form to make signoff available"));

        // Must run after the role flags above, because the row labels read isCoach and isLearner.
        bindViews(view);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // sessionLoadData drives the rendering. The other two streams only report that a sign-off
        // change finished, which triggers a fresh session load. Observing with the view lifecycle
        // owner removes these observers when the view is destroyed.
        viewModel.sessionLoadData.observe(getViewLifecycleOwner(), result -> {
            handleCoachSignOff(result);
        });

        viewModel.coachingData.observe(getViewLifecycleOwner(), result -> {
            handleCoachSignOffState(result);
        });

        viewModel.serviceInfoData.observe(getViewLifecycleOwner(), result -> {
            handleLearnerSignOffState(result);
        });
    }

    private void bindViews(View view) {
        ((TextView) view.findViewById(ViewIds.signOffTitle)).setText(AppUtils.translate("Signoff"));
        ((TextView) view.findViewById(ViewIds.requiredLabel)).setText(AppUtils.translate("Required"));
        ((TextView) view.findViewById(ViewIds.signOffDescription)).setText(AppUtils.translate("Once you have filled out the form, sign off to complete the session"));

        // Coach views
        coachContainer = view.findViewById(ViewIds.coachContainer);
        ((TextView) view.findViewById(ViewIds.coachLabel)).setText(AppUtils.translate(isCoach ? "You (Coach)" : "Coach"));
        coachStatus = view.findViewById(ViewIds.coachStatus);
        coachCheckBox = view.findViewById(ViewIds.coachCheckBox);
        coachSignatureLayout = view.findViewById(ViewIds.coachSignatureLayout);
        coachViewButton = view.findViewById(ViewIds.coachViewButton);
        coachResetButton = view.findViewById(ViewIds.coachResetButton);
        coachResetButton.setText(AppUtils.translate("Reset"));
        // Both reset buttons share one handler which, like unchecking a box, calls
        // fetchServiceInfo with learnerSignOffId.
        coachResetButton.setOnClickListener(resetClickListener);

        // Learner views
        coacheeContainer = view.findViewById(ViewIds.learnerContainer);
        ((TextView) view.findViewById(ViewIds.learnerLabel)).setText(AppUtils.translate(isLearner ? "You (Learner)" : "Learner"));
        learnerStatus = view.findViewById(ViewIds.learnerStatus);
        learnerCheckBox = view.findViewById(ViewIds.learnerCheckBox);
        learnerSignatureLayout = view.findViewById(ViewIds.learnerSignatureLayout);
        learnerViewButton = view.findViewById(ViewIds.learnerViewButton);
        learnerResetButton = view.findViewById(ViewIds.learnerResetButton);
        learnerResetButton.setText(AppUtils.translate("Reset"));
        learnerResetButton.setOnClickListener(resetClickListener);
    }

    /**
     * Opens the signature whose URL renderSignOffStatus stored in the tapped button's tag.
     */
    private final View.OnClickListener viewClickListener = view -> {
        openSignatureFromTag(view);
    };

    private final View.OnClickListener signClickListener = view -> {
        // Opens the signing page in an IntroVideoDialog. The URL is built from the base URL, the
        // user's academy id, the session id and the token from AppUtils.getToken. This fragment is
        // passed as the close listener.
        showDialog(IntroVideoDialog.newInstanceWithListener(
                AppUtils.baseUrl + "academy/mobile/sign-off/coaching?academyId=" +
                        Application_Schoox.getInstance().getUser().getAcademyId() + "&sessionId=" +
                        sessionId + "&token=" +
                        AppUtils.getToken(context), AppUtils.translate("Sign"), true, this));
    };

    private final View.OnClickListener resetClickListener = view -> {
        pendingUpdate = true;
        viewModel.fetchServiceInfo(learnerSignOffId);
    };

    @Override
    public void onClose() {
        // The sign-off may have changed while the dialog was open, so the session is reloaded and
        // flagged so the next finished load broadcasts a card update.
        pendingUpdate = true;
        viewModel.loadSession(sessionId);
    }

    private void openSignatureFromTag(View v) {
        listener.onSignatureView((String) v.getTag());
    }

    /**
     * Handles sessionLoadData. A null result takes the error path, and while loading only
     * formLayout is shown. Once loaded, the rows are rendered; if an action was pending, the flag
     * is cleared before a single broadcast.
     */
    private void handleCoachSignOff(SessionSignOff signOff) {
        if (signOff == null) {
            updateSignOffDetails(null);
            return;
        }

        formLayout.setVisibility(signOff.isLoading() ? View.VISIBLE : View.GONE);
        if (!signOff.isLoading()) {
            updateSignOffDetails(signOff);

            if (pendingUpdate) {
                // Cleared before broadcasting so that a later load with no new action does not
                // broadcast again.
                pendingUpdate = false;
                broadcastCardUpdate();
            }
        }
    }

    /**
     * Handles coachingData, the result of checking a box. When the call finishes it reports false
     * to the listener and reloads the session. That result then reaches handleCoachSignOff, which
     * clears pendingUpdate and broadcasts.
     */
    private void handleCoachSignOffState(SessionSignOff signOff) {
        if (signOff == null) {
            updateSignOffDetails(null);
            return;
        }

        formLayout.setVisibility(View.VISIBLE);
        if (!signOff.isLoading()) {
            listener.onSignOffChanged(false);
            viewModel.loadSession(sessionId);
        }
    }

    /**
     * Handles serviceInfoData, the result of unchecking a box or tapping reset. When the call
     * finishes it reports true and reloads the session, like the coach handler above.
     */
    private void handleLearnerSignOffState(SessionSignOff signOff) {
        if (signOff == null) {
            updateSignOffDetails(null);
            return;
        }

        formLayout.setVisibility(View.VISIBLE);
        if (!signOff.isLoading()) {
            listener.onSignOffChanged(true);
            viewModel.loadSession(sessionId);
        }
    }

    /**
     * The listener is stored in a field, not in the Bundle, so a fragment the system recreates
     * takes it from the host activity.
     */
    public static SignOffFragment newInstance(long sessionId, long coach, long coachee, int signOffType, int signOffRequirementType, SignOffListener listener) {
        SignOffFragment fragment = new SignOffFragment();
        Bundle args = new Bundle();
        // These keys are the ones that onCreateView reads and onSaveInstanceState writes, so
        // renaming one means changing all three places.
        args.putLong("sessionId", sessionId);
        args.putLong("coachId", coach);
        args.putLong("coacheeId", coachee);
        args.putInt("signOffType", signOffType);
        args.putInt("signOffRequirementType", signOffRequirementType);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    private void broadcastCardUpdate() {
        // Sent through LocalBroadcastManager with only the action string, so it reaches receivers
        // in this app that are registered for "update-coaching-card-details".
        Intent intent = new Intent("update-coaching-card-details");
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
    }

    /**
     * A null result shows an error and keeps the loading overlay. A form not filled yet (progress
     * under 100) also keeps the overlay up; only a filled form renders the rows.
     */
    private void updateSignOffDetails(SessionSignOff signOff) {
        if (signOff == null) {
            AppUtils.showError(getActivity());
            loadingLayout.setVisibility(View.VISIBLE);
            return;
        }

        if (signOff.getProgress() == 100) {
            loadingLayout.setVisibility(View.GONE);

            // Stored before rendering, because renderSignOffStatus and the checkbox handler read
            // learnerSignOffId.
            coachSignOffId = signOff.getSignOffUrl();
            learnerSignOffId = signOff.getRemoveSignOffUrl();

            updateRequirementVisibility();
            renderSignOffStatus(signOff);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders each row from four inputs: whether that party has a sign-off timestamp, whether the
     * user holds that role, signOffEnabled, and the sign-off type. SIGN_OFF shows a checkbox,
     * while SIGNATURE shows View, Sign or Reset buttons. Under COACH_OR_COACHEE, a timestamp on
     * the other side also marks an unsigned row as done.
     */
    private void renderSignOffStatus(SessionSignOff signOff) {
        // Coach
        if (AppUtils.nullIfEmpty(signOff.getCoachSignOffAt()) != null) {
            coachStatus.setTextColor(ContextCompat.getColor(context, ColorRes.signedOff));
            coachStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.signedOffIcon), null);

            if (isCoach) {
                // For example, if the user is the session coach but signOff.getCoachId() holds
                // another id, the text names that other person instead of "You".
                coachStatus.setText(
                        (Application_Schoox.getInstance().getUserId() == signOff.getCoachId()) ?
                                AppUtils.translate("You Signed Off on") + " " + DateTimeUtils.formatDate(DateTimeUtils.parseDate(signOff.getCoachSignOffAt())) :
                                signOff.getCoachFirstName() + " " + signOff.getCoachLastName() + " " + AppUtils.translate("Signed Off on") + " " + DateTimeUtils.formatDate(DateTimeUtils.parseDate(signOff.getCoachSignOffAt()))
                );

                switch (SignOffType.findBy(signOffType)) {
                    case SIGN_OFF:
                        coachCheckBox.setVisibility(View.VISIBLE);

                        // With an empty learnerSignOffId the signed box is disabled, so it cannot
                        // be unchecked. Otherwise it is checked with the listener detached, so no
                        // request fires.
                        if (AppUtils.nullIfEmpty(learnerSignOffId) == null) {
                            coachCheckBox.setButtonDrawable(DrawableRes.checkBoxDisabled);
                            coachCheckBox.setEnabled(false);
                        } else {
                            coachCheckBox.setOnCheckedChangeListener(null); // Remove listener
                            coachCheckBox.setChecked(true); // Safe change
                            coachCheckBox.setOnCheckedChangeListener(checkChangeListener); // Reattach listener
                        }
                        break;

                    case SIGNATURE:
                        coachSignatureLayout.setVisibility(View.VISIBLE);
                        coachViewButton.setText(AppUtils.translate("View"));
                        coachViewButton.setTag(signOff.getCoachSignatureUrl());
                        coachViewButton.setOnClickListener(viewClickListener);
                        // Reset appears only when the session has a remove-sign-off URL.
                        coachResetButton.setVisibility(AppUtils.nullIfEmpty(signOff.getRemoveSignOffUrl()) != null ? View.VISIBLE : View.GONE);

                        break;
                }

            } else {
                // For a user who is not the session's coach, the text says who signed: the user,
                // the assigned coach, or someone else by name.
                if (Application_Schoox.getInstance().getUserId() == signOff.getCoachId()) // Signed off by me
                    coachStatus.setText(AppUtils.translate("You Signed Off on") + " " + DateTimeUtils.formatDate(DateTimeUtils.parseDate(signOff.getCoachSignOffAt())));
                else if (coachId == signOff.getCoachId()) // Signed off by coach
                    coachStatus.setText(AppUtils.translate("Coach Signed Off on") + " " + DateTimeUtils.formatDate(DateTimeUtils.parseDate(signOff.getCoachSignOffAt())));
                else // Signed off by someone else
                    coachStatus.setText(signOff.getCoachFirstName() + " " + signOff.getCoachLastName() +  " " + AppUtils.translate("Signed Off on") + " " + DateTimeUtils.formatDate(DateTimeUtils.parseDate(signOff.getCoachSignOffAt())));


                // A user with sign-off permission gets the same controls as the coach. Anyone else
                // sees only the View button of a signature, with reset hidden.
                if (signOffEnabled) {
                    switch (SignOffType.findBy(signOffType)) {
                        case SIGN_OFF:
                            coachCheckBox.setVisibility(View.VISIBLE);

                            if (AppUtils.nullIfEmpty(learnerSignOffId) == null) {
                                coachCheckBox.setButtonDrawable(DrawableRes.checkBoxDisabled);
                                coachCheckBox.setEnabled(false);
                            } else {
                                coachCheckBox.setOnCheckedChangeListener(null); // Remove listener
                                coachCheckBox.setChecked(true); // Safe change
                                coachCheckBox.setOnCheckedChangeListener(checkChangeListener); // Reattach listener
                            }
                            break;

                        case SIGNATURE:
                            coachSignatureLayout.setVisibility(View.VISIBLE);
                            coachViewButton.setText(AppUtils.translate("View"));
                            coachViewButton.setTag(signOff.getCoachSignatureUrl());
                            coachViewButton.setOnClickListener(viewClickListener);
                            coachResetButton.setVisibility(AppUtils.nullIfEmpty(signOff.getRemoveSignOffUrl()) != null ? View.VISIBLE : View.GONE);

                            break;
                    }
                } else {
                    if (signOffType == SignOffType.SIGNATURE.getType()) {
                        coachSignatureLayout.setVisibility(View.VISIBLE);
                        coachViewButton.setText(AppUtils.translate("View"));
                        coachViewButton.setTag(signOff.getCoachSignatureUrl());
                        coachViewButton.setOnClickListener(viewClickListener);
                        coachResetButton.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            if (isCoach) {
                // Under COACH_OR_COACHEE one sign-off is enough, so a learner sign-off marks the
                // unsigned coach row as done, with no controls.
                if (signOffRequirementType == SignOffRequirementType.COACH_OR_COACHEE.geType() && AppUtils.nullIfEmpty(signOff.getCoacheeSignOffAt()) != null) {
                    coachStatus.setText(AppUtils.translate("Signed by Learner"));
                    coachStatus.setTextColor(ContextCompat.getColor(context, ColorRes.signedOff));
                    coachStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.signedOffIcon), null);
                } else {
                    coachStatus.setTextColor(ContextCompat.getColor(context, ColorRes.pending));
                    coachStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.pendingIcon), null);

                    // In the pending coach row, SIGN_OFF shows an unchecked box wired to
                    // checkChangeListener, and SIGNATURE shows a Sign button that opens the
                    // signing dialog.
                    switch (SignOffType.findBy(signOffType)) {
                        case SIGN_OFF:
                            coachStatus.setText(AppUtils.translate("Check this to sign off"));
                            coachCheckBox.setVisibility(View.VISIBLE);
                            coachCheckBox.setOnCheckedChangeListener(null); // Remove listener
                            coachCheckBox.setChecked(false); // Safe change
                            coachCheckBox.setOnCheckedChangeListener(checkChangeListener); // Reattach listener
                            break;

                        case SIGNATURE:
                            coachStatus.setText(AppUtils.translate("Tap here to sign off"));
                            coachSignatureLayout.setVisibility(View.VISIBLE);
                            coachViewButton.setVisibility(View.VISIBLE);
                            coachViewButton.setText(AppUtils.translate("Sign"));
                            coachViewButton.setOnClickListener(signClickListener);
                            coachResetButton.setVisibility(View.GONE);
                            break;
                    }
                }
            } else {
                if (signOffRequirementType == SignOffRequirementType.COACH_OR_COACHEE.geType() && AppUtils.nullIfEmpty(signOff.getCoacheeSignOffAt()) != null) {
                    coachStatus.setText(AppUtils.translate("Signed by Learner"));
                    coachStatus.setTextColor(ContextCompat.getColor(context, ColorRes.signedOff));
                    coachStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.signedOffIcon), null);
                } else {
                    coachStatus.setTextColor(ContextCompat.getColor(context, ColorRes.pending));
                    coachStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.pendingIcon), null);

                    if (signOffEnabled) {
                        switch (SignOffType.findBy(signOffType)) {
                            case SIGN_OFF:
                                coachStatus.setText(AppUtils.translate("Check this to sign off"));
                                coachCheckBox.setVisibility(View.VISIBLE);
                                coachCheckBox.setOnCheckedChangeListener(null); // Remove listener
                                coachCheckBox.setChecked(false); // Safe change
                                coachCheckBox.setOnCheckedChangeListener(checkChangeListener); // Reattach listener
                                break;

                            case SIGNATURE:
                                coachStatus.setText(AppUtils.translate("Tap here to sign off"));
                                coachSignatureLayout.setVisibility(View.VISIBLE);
                                coachViewButton.setVisibility(View.VISIBLE);
                                coachViewButton.setText(AppUtils.translate("Sign"));
                                coachViewButton.setOnClickListener(signClickListener);
                                coachResetButton.setVisibility(View.GONE);

                                break;
                        }
                    } else {
                        // A non-coach without sign-off permission only sees that the coach has not
                        // signed.
                        coachStatus.setText(AppUtils.translate("Coach hasn't signed off yet"));
                    }
                }
            }
        }

        // Learner
        if (AppUtils.nullIfEmpty(signOff.getCoacheeSignOffAt()) != null) {
            learnerStatus.setTextColor(ContextCompat.getColor(context, ColorRes.signedOff));
            learnerStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.signedOffIcon), null);

            if (isLearner) {
                learnerStatus.setText(AppUtils.translate("You Signed Off on") + " " + DateTimeUtils.formatDate(DateTimeUtils.parseDate(signOff.getCoacheeSignOffAt())));
                switch (SignOffType.findBy(signOffType)) {
                    case SIGN_OFF:
                        learnerCheckBox.setVisibility(View.VISIBLE);

                        // The learner's checked box also stays enabled only when learnerSignOffId
                        // is non-empty.
                        if (AppUtils.nullIfEmpty(learnerSignOffId) == null) {
                            learnerCheckBox.setEnabled(false);
                            learnerCheckBox.setButtonDrawable(DrawableRes.checkBoxDisabled);
                        } else {
                            learnerCheckBox.setOnCheckedChangeListener(null); // Remove listener
                            learnerCheckBox.setChecked(true); // Safe change
                            learnerCheckBox.setOnCheckedChangeListener(checkChangeListener); // Reattach listener
                        }
                        break;

                    case SIGNATURE:
                        learnerSignatureLayout.setVisibility(View.VISIBLE);
                        learnerViewButton.setText(AppUtils.translate("View"));
                        learnerViewButton.setTag(signOff.getCoacheeSignatureUrl());
                        learnerViewButton.setOnClickListener(viewClickListener);
                        learnerResetButton.setVisibility(AppUtils.nullIfEmpty(signOff.getRemoveSignOffUrl()) != null ? View.VISIBLE : View.GONE);

                        break;
                }

            } else {
                learnerStatus.setText(AppUtils.translate("Learner Signed Off on") + " " + DateTimeUtils.formatDate(DateTimeUtils.parseDate(signOff.getCoacheeSignOffAt())));

                if (signOffType == SignOffType.SIGNATURE.getType()) {
                    learnerSignatureLayout.setVisibility(View.VISIBLE);
                    learnerViewButton.setText(AppUtils.translate("View"));
                    learnerViewButton.setTag(signOff.getCoacheeSignatureUrl());
                    learnerViewButton.setOnClickListener(viewClickListener);
                    learnerResetButton.setVisibility(View.GONE);
                }
            }

        } else {
            if (isLearner) {
                if (signOffRequirementType == SignOffRequirementType.COACH_OR_COACHEE.geType() && AppUtils.nullIfEmpty(signOff.getCoachSignOffAt()) != null) {
                    learnerStatus.setTextColor(ContextCompat.getColor(context, ColorRes.signedOff));

                    // The coach's name is shown only when the signer is not the assigned coach.
                    if (signOff.getCoachId() == coachId)
                        learnerStatus.setText(AppUtils.translate("Signed by Coach"));
                    else
                        learnerStatus.setText(AppUtils.translate("Signed by " + signOff.getCoachFirstName() + " " + signOff.getCoachLastName()));

                    learnerStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.signedOffIcon), null);
                } else {
                    learnerStatus.setTextColor(ContextCompat.getColor(context, ColorRes.pending));
                    learnerStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.pendingIcon), null);

                    switch (SignOffType.findBy(signOffType)) {
                        case SIGN_OFF:
                            learnerStatus.setText(AppUtils.translate("Check this to sign off"));
                            learnerCheckBox.setVisibility(View.VISIBLE);
                            learnerCheckBox.setOnCheckedChangeListener(null); // Remove listener
                            learnerCheckBox.setChecked(false); // Safe change
                            learnerCheckBox.setOnCheckedChangeListener(checkChangeListener); // Reattach listener
                            break;

                        case SIGNATURE:
                            learnerStatus.setText(AppUtils.translate("Tap here to sign off"));
                            learnerSignatureLayout.setVisibility(View.VISIBLE);
                            learnerViewButton.setText(AppUtils.translate("Sign"));
                            learnerViewButton.setOnClickListener(signClickListener);
                            learnerResetButton.setVisibility(View.GONE);
                            break;
                    }
                }

            } else {
                if (signOffRequirementType == SignOffRequirementType.COACH_OR_COACHEE.geType() && AppUtils.nullIfEmpty(signOff.getCoachSignOffAt()) != null) {
                    learnerStatus.setTextColor(ContextCompat.getColor(context, ColorRes.signedOff));

                    if (signOff.getCoachId() == coachId)
                        learnerStatus.setText(AppUtils.translate("Signed by Coach"));
                    else
                        learnerStatus.setText(AppUtils.translate("Signed by " + signOff.getCoachFirstName() + " " + signOff.getCoachLastName()));

                    learnerStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.signedOffIcon), null);
                } else {
                    learnerStatus.setText(AppUtils.translate("Learner hasn't signed off yet"));
                    learnerStatus.setTextColor(ContextCompat.getColor(context, ColorRes.pending));
                    learnerStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.pendingIcon), null);
                }
            }
        }
    }

    /**
     * Only ever shows containers, never hides one. COACH_ONLY shows the coach row, COACHEE_ONLY
     * the learner row, and COACH_OR_COACHEE or BOTH show both rows.
     */
    private void updateRequirementVisibility() {
        switch (SignOffRequirementType.findBy(signOffRequirementType)) {
            case COACH_ONLY:
                coachContainer.setVisibility(View.VISIBLE);
                break;

            case COACHEE_ONLY:
                coacheeContainer.setVisibility(View.VISIBLE);
                break;

            case COACH_OR_COACHEE:
            case BOTH:
                coachContainer.setVisibility(View.VISIBLE);
                coacheeContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ids and type codes are saved. The role flags are recomputed in onCreateView,
        // and the two URLs come back with the next finished session load.
        outState.putLong("sessionId", sessionId);
        outState.putLong("coachId", coachId);
        outState.putLong("coacheeId", coacheeId);
        outState.putInt("signOffType", signOffType);
        outState.putInt("signOffRequirementType", signOffRequirementType);
    }

}
