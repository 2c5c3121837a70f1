/*
 * Shows one user's pending credit requests in one academy as a paged list and keeps it in step
 * with ProfileViewModel. onCreateView reads the ids and binds the views. onViewCreated then gets
 * the view model, observes its two result streams and only after that attaches the click and
 * scroll listeners. Each loaded page goes through onRequestsLoaded into showRequests, which either
 * replaces requestsData or appends to it. Deletions, downloads and new certificates all read and
 * change requestsData and pageOffset, which these paths share.
 */
package core.schoox.profile;

import app.profile.ProfileViewModel;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.activity.result.contract.ActivityResultContracts;
import core.schoox.credits.add.Activity_AddExternalCreditsCertificates;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.ListItem;
import core.schoox.utils.PermissionHelper;

/**
 * Screen listing a user's pending credit requests for one academy, with paging, per-item delete
 * and download, and a button to add a certificate. Results arrive through the activity-scoped
 * ProfileViewModel, so other fragments of the same activity share these LiveData streams.
 */
public class CreditRequestsFragment extends BaseFragment implements RequestsAdapter.RequestListener {


    /**
     * Inflated layout for this fragment; bindViews looks up every child view from it.
     */
    private View rootView;

    private CoordinatorLayout coordinatorLayout;
    private LinearLayout contentLayout;

    private FloatingActionButton addButton;
    private Button viewButton;
    private TextView rulesTitle;
    private TextView pendingTitle;
    private TextView emptyText;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RequestsAdapter adapter;
    private LinearLayout emptyLayout;


    /**
     * userId, acadId and isMe come from saved state or the arguments bundle, in that order of
     * preference.
     */
    private long userId;
    private long acadId;
    private boolean isMe;

    /**
     * Rows of every page loaded so far, with the adapter bound to its request list. It is null
     * until the first successful page arrives and is replaced whenever a page comes in while
     * pageOffset is 0.
     */
    private ProfileResponse requestsData;
    /**
     * Index of the row whose deletion is in flight, or -1 when none. onDelete sets it and
     * onRequestRemoved uses it and resets it.
     */
    private int pendingRemovePosition;
    private LinearLayoutManager layoutManager;
    /**
     * Number of rows already loaded and the offset sent with the next page request. Zero makes
     * showRequests replace requestsData instead of appending to it.
     */
    private int pageOffset;
    private ProfileViewModel viewModel;
    /**
     * Row whose attachment waits on the permission prompt; onPermissionResult reads it back after
     * the user answers.
     */
    private int selectedIndex;

    /**
     * The ids go into the arguments Bundle so they survive recreation. The keys userId, me and
     * acadId must match those read in onCreateView and written in onSaveInstanceState.
     */
    public static CreditRequestsFragment newInstance(long acadId, long userId, boolean isMe) {
        CreditRequestsFragment frag = new CreditRequestsFragment();
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putBoolean("me", isMe);
        args.putLong("acadId", acadId);
        frag.setArguments(args);
        frag.pageOffset = 0;
        return frag;
    }

    /**
     * The url is resolved first and openFile receives the resolved url; a null result only
     * produces the generic error.
     */
    private void openAttachment(String source, String url) {
        String src = AppUtils.getAttachmentUrl(url);
        if (src != null) {
            AppUtils.openFile(getContext(), src, source, null, true);
        } else {
            AppUtils.showGenericError(getActivity());
        }
    }

    /**
     * Must run after viewModel, layoutManager and recyclerView are set, because the scroll
     * listener uses all three.
     */
    private void bindListeners() {


        viewButton.setOnClickListener(this::openRules);
        addButton.setOnClickListener(this::openAddCertificate);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                int tripIndex = 5;
                // load the next page once the last visible item is within tripIndex items of the end
                if (totalItemCount <= lastItemPosition + tripIndex && !requestsData.isLoading()) {
                    // The loading flag is raised before the request so the many onScrolled calls
                    // that follow don't request the same page again; showRequests clears it when
                    // the page is appended. For example, 20 rows with row 15 last visible gives 20
                    // <= 15 + 5, which loads from offset 20.
                    requestsData.setLoading(true);
                    viewModel.requestPage(pageOffset, 1);
                }
            }
        });

    }


    /**
     * Each visible label is set from AppUtils.translate applied to its English text.
     */
    private void setLabels() {
        viewButton.setText(AppUtils.translate("View"));
        rulesTitle.setText(AppUtils.translate("Credit Requirement Rules"));
        pendingTitle.setText(AppUtils.translate("Pending Requests"));
        emptyText.setText(AppUtils.translate("No Pending Requests"));
    }

    /**
     * The content and the add button start hidden. showRequests later shows the content and sets
     * the add button from the response. The adapter gets this fragment as its listener, so row
     * actions reach onDelete and onDownload.
     */
    private void bindViews() {
        coordinatorLayout = rootView.findViewById(ViewIds.coordinator_layout);
        contentLayout = rootView.findViewById(ViewIds.content_layout);
        contentLayout.setVisibility(View.GONE);
        addButton = rootView.findViewById(ViewIds.add_button);
        addButton.setVisibility(View.GONE);
        viewButton = rootView.findViewById(ViewIds.view_button);

        emptyLayout = rootView.findViewById(ViewIds.empty_layout);
        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        rulesTitle = rootView.findViewById(ViewIds.rules_title);
        pendingTitle = rootView.findViewById(ViewIds.pending_title);
        emptyText = rootView.findViewById(ViewIds.empty_text);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        adapter = new RequestsAdapter(this);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


    }


    /**
     * Opens the rules screen for the same user and academy, passed as long extras.
     */
    private void openRules(View v) {
        Intent i = new Intent(getActivity(), Activity_CreditRules.class);
        i.putExtra("userId", userId);
        i.putExtra("acadId", acadId);
        startActivity(i);
    }

    /**
     * Fills the form state from acadId, userId and the types held in requestsData, so a page must
     * already be loaded. The outcome comes back through addCertificateLauncher.
     */
    private void openAddCertificate(View v) {
        Activity_AddExternalCreditsCertificates.CreditFormState state = new Activity_AddExternalCreditsCertificates.CreditFormState();
        state.setRequestId(acadId);
        state.setIssueDate(userId);
        state.setProviders(requestsData.getTypes());

        Intent intent = new Intent(getActivity(), Activity_AddExternalCreditsCertificates.class);
        intent.putExtra("state", state);
        addCertificateLauncher.launch(intent);
    }

    /**
     * A denial returns without any message. On a grant, it opens the attachment of selectedIndex,
     * which onDownload stored before the prompt.
     */
    private void onPermissionResult(Boolean isGranted) {

        if (!isGranted) {
            return;
        }
        AppUtils.logDebug("permission granted");
        openAttachment(requestsData.getRequests().get(selectedIndex).getSource(), requestsData.getRequests().get(selectedIndex).getDownload());
    }

    /**
     * Registered while the fragment is being constructed, since the Activity Result API requires
     * registration before the fragment is created. Each answer is passed to onPermissionResult.
     */
    private ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted));

    ActivityResultLauncher<Intent> addCertificateLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    // Only RESULT_OK with a data intent counts. The returned requestCount (0 if
                    // absent) is stored, and the list reloads from offset 0, so the answer
                    // replaces requestsData instead of being appended.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        int requestCount = data.getIntExtra("requestCount", 0);
                        requestsData.setRequestsCount(requestCount);
                        pageOffset = 0;
                        loadRequests();
                    }
                }
            });


    /**
     * The same stream first reports a loading state, which only shows the progress bar, and then
     * the final result. A null result or any status other than 200 shows the generic error and
     * leaves the current list unchanged.
     */
    private void onRequestsLoaded(ProfileResponse result) {
        if (result == null) {
            AppUtils.showGenericError(getActivity());
            return;
        }
        progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if (result.isLoading()) return;

        if (result.getStatusCode() != 200) {
            AppUtils.showGenericError(getActivity());
            return;
        }

        showRequests(result);
    }

    private void onRequestRemoved(ListItem response) {
        // The selected flag of the ListItem drives the progress bar; the list is only changed once
        // requestsData exists.
        progressBar.setVisibility(response.isSelected() ? View.VISIBLE : View.GONE);
        if (requestsData == null) return;
        // A pending position removes that row and lowers pageOffset by one, so the next page
        // starts one row earlier. For example, with 20 rows loaded, deleting row 3 leaves 19 rows
        // and offset 19.
        if (pendingRemovePosition != -1) {
            requestsData.getRequests().remove(pendingRemovePosition);
            pendingRemovePosition = -1;
            pageOffset--;
        }

        adapter.setItems(requestsData.getRequests());
        adapter.notifyDataSetChanged();

    }


    /**
     * Always asks for offset 0. Callers set pageOffset to 0 first, so showRequests treats the
     * answer as a fresh list.
     */
    private void loadRequests() {
        viewModel.requestPage(0, 1);
    }

    private void showRequests(ProfileResponse res) {
        addButton.setVisibility(res.isShowAddCredits() ? View.VISIBLE : View.GONE);

        // Offset 0 means a first load or a reload, so the response becomes requestsData. Otherwise
        // its rows are appended and the loading flag raised by the scroll listener is cleared.
        if (pageOffset == 0) {
            requestsData = res;
        } else {
            requestsData.getRequests().addAll(res.getRequests());
            requestsData.setLoading(false);
        }
        if (requestsData.getRequests().size() > 0) {
            adapter.setItems(requestsData.getRequests());
            adapter.notifyDataSetChanged();
            // The offset becomes the total row count, for example 20 after a first page of 20 and
            // 40 after a second page of 20.
            pageOffset = adapter.getItemCount();

            pendingTitle.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            pendingTitle.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        contentLayout.setVisibility(View.VISIBLE);


    }


    @Override
    public void onDelete(int index) {
        // Only records the row and asks for the delete. The row leaves the list later, when
        // detailResult reports back through onRequestRemoved. The certificate id must parse as a
        // long, or Long.parseLong throws NumberFormatException.
        pendingRemovePosition = index;
        viewModel.deleteCredit(acadId, userId, Long.parseLong(requestsData.getRequests().get(index).getCertificateId()));
    }

    @Override
    public void onDownload(int index) {
        // Stored first because, when permission has to be asked for, the file is opened later in
        // onPermissionResult. When requestPermissionForFragment returns true, it opens at once.
        selectedIndex = index;
        if (PermissionHelper.requestPermissionForFragment(this, permissionLauncher, 1)) {
            openAttachment(requestsData.getRequests().get(index).getSource(), requestsData.getRequests().get(index).getDownload());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(LayoutIds2.fragment_credit_requests, container, false);

        // Saved state wins over the arguments, as both carry the same three keys; with neither,
        // the ids stay 0 and isMe stays false.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId");
            acadId = savedInstanceState.getLong("acadId");
            isMe = savedInstanceState.getBoolean("me");
        } else if (getArguments() != null) {
            Bundle bundle = getArguments();
            userId = bundle.getLong("userId");
            acadId = bundle.getLong("acadId");
            isMe = bundle.getBoolean("me");
        }

        // No deletion is pending for a freshly created view.
        pendingRemovePosition = -1;
        bindViews();
        setLabels();


        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the keys that onCreateView reads back from savedInstanceState.
        outState.putLong("userId", userId);
        outState.putLong("acadId", acadId);
        outState.putBoolean("me", isMe);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        viewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are not added twice when it is recreated.
        viewModel.countryResult.observe(getViewLifecycleOwner(), response -> onRequestsLoaded((ProfileResponse) response));
        viewModel.detailResult.observe(getViewLifecycleOwner(), response -> onRequestRemoved((ListItem) response));


        // Listeners are attached only now because the scroll listener calls viewModel, which is
        // set just above.
        bindListeners();
    }


}
