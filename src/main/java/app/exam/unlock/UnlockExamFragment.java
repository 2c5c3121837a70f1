/*
 * Shows an unlock panel with a title, a description and a button. Tapping the button opens a
 * confirmation dialog, and confirming it calls loadDetails on the shared view model with this
 * fragment's exam and user ids. The fragment observes the view model's detailsData. Each status it
 * receives shows or hides the panel and may notify the callback that an unlock is needed. onAttach
 * must run before onCreateView, because the observer registered there uses the view model that
 * onAttach sets.
 */
package app.exam.unlock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.exams.ExamStatsViewModel;
import resources.LayoutIds;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseBinding;
import core.schoox.utils.BaseFragment;

import java.io.Serializable;

public class UnlockExamFragment extends BaseFragment implements BaseBinding.DialogClickListener {
    /**
     * Set by newInstance, or taken from the host context in onAttach. It may still be null, so
     * every use is guarded.
     */
    private UnlockCallback listener;
    private long examId;
    private long userId;

    /**
     * The unlock layout; its visibility follows the selected flag of each status.
     */
    private LinearLayout container;

    /**
     * Obtained with the activity as owner, so it is the same instance that other fragments of that
     * activity get.
     */
    private ExamStatsViewModel viewModel;

    private void bindViews(View view) {
        ((TextView) view.findViewById(ViewIds.title)).setText(AppUtils.translate("Unlock User"));
        ((TextView) view.findViewById(ViewIds.description)).setText(AppUtils.translate("Allow user to take the exam regardless the retake limit."));

        Button button = view.findViewById(ViewIds.actionButton);
        button.setText(AppUtils.translate("Unlock"));
        button.setOnClickListener(this::onUnlockClicked);
    }

    private void onUnlockClicked(View view) {
        showConfirmDialog();
    }

    /**
     * A null status is ignored. For example, a status that is not selected with status 1 hides the
     * panel and calls onUnlockRequired. A selected status with status 1 shows the panel and calls
     * nothing.
     */
    private void onUnlockStatusChanged(UnlockStatus s) {
        if (s == null) {
            return;
        }

        container.setVisibility(s.isSelected() ? View.VISIBLE : View.GONE);

        if (!s.isSelected() && s.getStatus() == 1 && listener != null) {
            listener.onUnlockRequired();
        }
    }

    /**
     * The listener is kept only in a field, not in the arguments, so a fragment the system
     * recreates from its arguments takes it from the host activity in onAttach.
     */
    public static UnlockExamFragment newInstance(long examId, long userId, UnlockCallback listener) {
        UnlockExamFragment fragment = new UnlockExamFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("examId", examId);
        bundle.putLong("userId", userId);
        fragment.setArguments(bundle);

        fragment.listener = listener;

        return fragment;
    }

    private void showConfirmDialog() {
        BaseBinding.Builder builder = new BaseBinding.Builder();
        BaseBinding baseDialogFragment = builder
                .setRequestId("unlockExam")
                .setMessage(AppUtils.translate("Are you sure?"))
                .setOkText(AppUtils.translate("Yes"))
                .setCancelText(AppUtils.translate("Cancel"))
                .build();

        // The tag and the request id are both "unlockExam", and onDialogClick matches against that
        // request id.
        baseDialogFragment.show(getChildFragmentManager(), "unlockExam");
    }

    @Override
    public void onDialogClick(String requestId, boolean okClicked, Serializable data) {
        // The request id is matched with equalsIgnoreCase and must equal the one set in
        // showConfirmDialog; a cancel (okClicked false) does nothing.
        if (okClicked && requestId.equalsIgnoreCase("unlockExam")) {
            viewModel.loadDetails(examId, userId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must be assigned here, because onCreateView registers its observer on this view model.
        viewModel = new ViewModelProvider(requireActivity()).get(ExamStatsViewModel.class);
        // Takes the listener from the context only when newInstance did not already supply one.
        if (listener == null && context instanceof UnlockCallback)
            listener = (UnlockCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.unlockExamLayout, null);

        // Ids from saved state win when that state holds "examId"; otherwise they come from the
        // arguments. If neither is present, both ids stay 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("examId")) {
            examId = savedInstanceState.getLong("examId");
            userId = savedInstanceState.getLong("userId");
        } else if (getArguments() != null) {
            examId = getArguments().getLong("examId");
            userId = getArguments().getLong("userId");
        }

        this.container = view.findViewById(ViewIds.unlockLayout);

        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed and
        // is registered again each time the view is recreated.
        viewModel.detailsData.observe(getViewLifecycleOwner(), value -> onUnlockStatusChanged(value));

        bindViews(view);

        return view;
    }

    public interface UnlockCallback {
        void onUnlockRequired();
    }
}
