/*
 * Shows a coaching session's form as sections and answers, with an optional description and a
 * download menu. The shared view model publishes a CoachingForm through sectionData. onFormChanged
 * shows the loading container or passes the loaded form to renderForm, which fills
 * CoachingCardAdapter2 and decides the empty, download and description states. Download choices
 * open an ActionSheetFragment and return through onActionSelected to the FormListener. Flags
 * travel in the arguments and saved state; both listeners come from newInstance or, when null,
 * from the host context in onAttach.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.local.OfflineSyncManager;

import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.OptionItem;

import java.io.Serializable;
import java.util.ArrayList;

import app.model.CoachingCardSection;
import app.model.CoachingForm;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SessionFormFragment extends BaseFragment implements ActionSheetFragment.ActionCallback {

    private RecyclerView answersList;
    private RelativeLayout downloadLayout;
    private TextView downloadLabel;
    private Button downloadButton;
    private LinearLayout formDescriptionLayout;
    private TextView descriptionLabel;
    private TextView descriptionValue;
    private RelativeLayout formContainer;
    private RelativeLayout emptyLayout;

    private CoachingCardViewModel viewModel;

    private CoachingCardAdapter2 formAdapter;

    private long sessionId;
    private long formId;
    private boolean isCoachee;
    private boolean isCanceled;
    private boolean isCompleted;
    private boolean canDownloadReport;
    private boolean allowCompletedFormEditFromCoach;

    /**
     * Taken from the last rendered form and not put into saved state; the next render sets it
     * again.
     */
    private String formTemplateUrl;

    private FormListener formListener;
    /**
     * Passed to the adapter in bindViews, so it must be set before the view is created. onAttach
     * fills it from the context when newInstance did not.
     */
    private QuestionAdapter.QuestionListener answerListener;

    /**
     * Creates the answers adapter with the current answerListener and attaches it before any form
     * arrives, so later renders only need to call setData.
     */
    private void bindViews(View view) {
        downloadLayout = view.findViewById(ViewIds.jD);
        downloadLabel = view.findViewById(ViewIds.yR);
        downloadButton = view.findViewById(ViewIds.O4);

        formDescriptionLayout = view.findViewById(ViewIds.cs);
        descriptionLabel = view.findViewById(ViewIds.oT);
        descriptionValue = view.findViewById(ViewIds.nT);

        answersList = view.findViewById(ViewIds.FA);
        formAdapter = new CoachingCardAdapter2();
        formAdapter.setListener(answerListener);

        LinearLayoutManager m = new LinearLayoutManager(getActivity());
        answersList.setAdapter(formAdapter);
        answersList.setLayoutManager(m);
    }

    private void onFormChanged(CoachingForm form) {
        if (form == null) {
            renderForm(null);
            return;
        }
        // The container holds the progress bar: shown while the form is loading, hidden once it
        // has loaded.
        formContainer.setVisibility(form.isLoading() ? View.VISIBLE : View.GONE);
        if (!form.isLoading()) {
            renderForm(form);
        }
    }

    /**
     * Lists only the options that apply. The action strings "downloadFormTemplate" and
     * "downloadFormReport" must match the cases in onActionSelected. The button is shown only when
     * renderDownloadButton's check guarantees at least one option.
     */
    private void showDownloadMenu(View view) {

        ArrayList<OptionItem> options = new ArrayList<>();

        if (AppUtils.nullIfEmpty(formTemplateUrl) != null) {
            options.add(new OptionItem(DrawableRes.t1, AppUtils.translate("Download Form Template"), "downloadFormTemplate"));
        }

        if (canDownloadReport) {
            options.add(new OptionItem(DrawableRes.t1, AppUtils.translate("Download Form and Answers"), "downloadFormReport"));
        }

        ActionSheetFragment fr = ActionSheetFragment.newInstance(options);

        showDialog(fr);
    }

    /**
     * The flags go into the arguments and survive recreation. Both listeners are plain fields;
     * after the system recreates the fragment they are taken from the host activity.
     */
    public static SessionFormFragment newInstance(long sessionId, long formId, boolean isCoachee, boolean isCanceled, boolean isCompleted, boolean canDownloadReport, boolean allowCompletedFormEditFromCoach, FormListener formListener, QuestionAdapter.QuestionListener answerListener) {
        SessionFormFragment fragment = new SessionFormFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        args.putLong("formId", formId);
        args.putBoolean("isCoachee", isCoachee);
        args.putBoolean("isCanceled", isCanceled);
        args.putBoolean("isCompleted", isCompleted);
        args.putBoolean("canDownloadReport", canDownloadReport);
        args.putBoolean("allowCompletedFormEditFromCoach", allowCompletedFormEditFromCoach);
        fragment.setArguments(args);
        fragment.formListener = formListener;
        fragment.answerListener = answerListener;
        return fragment;
    }

    private void renderForm(CoachingForm form) {

        // A null form or one without sections shows the empty layout and hides both the list and
        // the loading container.
        if (form == null || form.getSections().isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            answersList.setVisibility(View.GONE);
            formContainer.setVisibility(View.GONE);
            return;
        }

        emptyLayout.setVisibility(View.GONE);
        answersList.setVisibility(View.VISIBLE);

        // Mark the section the form points to, if any, as visible
        int summarySection = form.getPosition2();
        if (summarySection != -1) {
            ((CoachingCardSection) form.getSections().get(summarySection)).setVisible(true);
        }

        formAdapter.setData(form.getSections(), form.getFormItems());
        // Stored before renderDownloadButton runs, because that method and the download menu read
        // this field.
        formTemplateUrl = form.getDownloadUrl();

        renderDownloadButton();
        renderDescription(form);
    }

    private void renderDownloadButton() {
        // With canDownloadReport false and an empty template URL the row is hidden; either one
        // alone is enough to show it.
        if (canDownloadReport || AppUtils.nullIfEmpty(formTemplateUrl) != null) {
            downloadLayout.setVisibility(View.VISIBLE);
            downloadLabel.setText(AppUtils.translate("Download Form"));
            downloadButton.setText(AppUtils.translate("Download"));

            downloadButton.setOnClickListener(view -> {
                showDownloadMenu(view);
            });
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    private void renderDescription(CoachingForm form) {
        if (AppUtils.nullIfEmpty(form.getDescription()) != null) {
            formDescriptionLayout.setVisibility(View.VISIBLE);
            descriptionLabel.setText(AppUtils.translate("Description"));
            descriptionValue.setText(form.getDescription());
        } else {
            formDescriptionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionSelected(String action, String label, Serializable data) {
        // Selections are dropped when no FormListener is set, and unknown action strings fall
        // through the switch. The template URL passed on is the one from the latest render.
        if (formListener == null) {
            return;
        }
        switch (action) {
            case "downloadFormTemplate":
                formListener.onDownloadTemplate(formTemplateUrl);
                break;
            case "downloadFormReport":
                formListener.onDownloadReport();
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Shares the activity-scoped view model with the other fragments of the same activity.
        // Listeners given to newInstance take priority; the context is used only for a field that
        // is still null, as after recreation.
        viewModel = new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class);
        if (formListener == null && context instanceof FormListener) {
            formListener = (FormListener) context;
        }
        if (answerListener == null && context instanceof QuestionAdapter.QuestionListener) {
            answerListener = (QuestionAdapter.QuestionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.z4, null);
        // Saved state wins over the arguments, using the same keys as newInstance and
        // onSaveInstanceState. Missing values default to 0 and false.
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getLong("sessionId");
            formId = savedInstanceState.getLong("formId");
            isCoachee = savedInstanceState.getBoolean("isCoachee");
            isCanceled = savedInstanceState.getBoolean("isCanceled");
            isCompleted = savedInstanceState.getBoolean("isCompleted");
            canDownloadReport = savedInstanceState.getBoolean("canDownloadReport");
            allowCompletedFormEditFromCoach = savedInstanceState.getBoolean("allowCompletedFormEditFromCoach");
        } else {
            if (getArguments() != null) {
                sessionId = getArguments().getLong("sessionId");
                formId = getArguments().getLong("formId");
                isCoachee = getArguments().getBoolean("isCoachee");
                isCanceled = getArguments().getBoolean("isCanceled");
                isCompleted = getArguments().getBoolean("isCompleted");
                canDownloadReport = getArguments().getBoolean("canDownloadReport");
                allowCompletedFormEditFromCoach = getArguments().getBoolean("allowCompletedFormEditFromCoach");
            }
        }
        // These two are found here rather than in bindViews; both must exist before the first form
        // event reaches onFormChanged or renderForm.
        formContainer = view.findViewById(ViewIds.ay);
        emptyLayout = view.findViewById(ViewIds.ni);
        ((TextView)view.findViewById(ViewIds.VR)).setText(AppUtils.translate("No data to show"));
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts the offline sync manager with fixed flags, so returning to the form
        // triggers a sync.
        OfflineSyncManager.getInstance().startSync(true, false, true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong("sessionId", sessionId);
        outState.putLong("formId", formId);
        outState.putBoolean("isCoachee", isCoachee);
        outState.putBoolean("isCanceled", isCanceled);
        outState.putBoolean("isCompleted", isCompleted);
        outState.putBoolean("canDownloadReport", canDownloadReport);
        outState.putBoolean("allowCompletedFormEditFromCoach", allowCompletedFormEditFromCoach);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observation is tied to the view lifecycle and starts only after onCreateView, so every
        // view that renderForm touches already exists.
        viewModel.sectionData.observe(getViewLifecycleOwner(), form -> {
            onFormChanged(form);
        });
    }

    /**
     * Implemented by the host or passed to newInstance. onDownloadTemplate receives the URL from
     * the last rendered form; onDownloadReport receives nothing.
     */
    public interface FormListener {
        public void onDownloadTemplate(String url);
        public void onDownloadReport();
    }
}
