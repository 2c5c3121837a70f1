package core.schoox.credits.accept_decline_pending_requests;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import creditrequests.CreditRequest;
import creditrequests.CreditRequestViewModel;
import creditrequests.RequestsUpdate;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_AcceptDeclinePendingRequests extends SchooxActivity implements PendingRequestsAdapter.ActionListener, AlertDialogFragment.DialogClickListener {
    private CreditRequest selectedRequest = new CreditRequest();
    private int acceptedCount = 0;
    private boolean hasLoaded = false;
    private List acceptedRequests = new ArrayList();
    private List pendingRequests = new ArrayList();
    private List allRequests = new ArrayList();
    private PendingRequestState state;
    private FrameLayout loadingLayout;
    private ImageView avatarImage;
    private RecyclerView pendingList;
    private RecyclerView acceptedList;
    private FrameLayout pendingContainer;
    private FrameLayout acceptedContainer;
    private TextView titleText;
    private TextView pendingHeader;
    private TextView acceptedHeader;
    private PendingRequestsAdapter pendingAdapter;
    private PendingRequestsAdapter acceptedAdapter;
    private CreditRequestViewModel viewModel;
    private ActivityResultLauncher storagePermissionLauncher;

    {
        // register the permission launcher
        storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> onStoragePermissionResult(isGranted));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityAcceptDeclinePendingRequests);

        setActivityTitle(AppUtils.translate("Credits Pending Requests"));

        // On restore, the saved bundle is used instead of the intent so edited request lists and
        // download targets survive recreation.
        state = (PendingRequestState) (savedInstanceState == null ? getIntent().getSerializableExtra("state") : savedInstanceState.getSerializable("state"));

        setupViews();
        observeViewModel();

        // Both sections start hidden and appear only when their list is non-empty after loading
        // finishes.
        pendingHeader.setVisibility(View.GONE);
        pendingContainer.setVisibility(View.GONE);
        acceptedHeader.setVisibility(View.GONE);
        acceptedContainer.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.VISIBLE);
        // The first page is requested from offset 0.
        viewModel.loadRequests(state.classId, state.sessionId, 0L);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras() != null) {
            String filePath = intent.getStringExtra("filePath");
            FileUtils.openFile(this, filePath);
        }
    }

    /**
     * A section with no items is hidden entirely, header included, rather than shown empty.
     */
    private void updateListVisibility() {
        if (!acceptedRequests.isEmpty()) {
            acceptedHeader.setVisibility(View.VISIBLE);
            acceptedContainer.setVisibility(View.VISIBLE);
            acceptedAdapter.setItems(acceptedRequests);
            acceptedAdapter.notifyDataSetChanged();
        } else {
            acceptedHeader.setVisibility(View.GONE);
            acceptedContainer.setVisibility(View.GONE);
        }

        if (!pendingRequests.isEmpty()) {
            pendingHeader.setVisibility(View.VISIBLE);
            pendingContainer.setVisibility(View.VISIBLE);
            pendingAdapter.setItems(pendingRequests);
            pendingAdapter.notifyDataSetChanged();
        } else {
            pendingHeader.setVisibility(View.GONE);
            pendingContainer.setVisibility(View.GONE);
        }
    }

    private void downloadAttachment() {
        // The extension is everything after the last dot of the file URL; with no dot, lastIndexOf
        // gives -1 and the whole URL is used.
        AppUtils.downloadFile(this, state.getDownloadDir(), "credit_request_" + state.getRequestId(), state.getFileUrl().substring(state.getFileUrl().lastIndexOf(".") + 1), true);
        AppUtils.showToast(this, AppUtils.translate("Please check your downloads"));
    }

    private void setupViews() {
        titleText = findViewById(ViewIds.requestsTitle);
        pendingHeader = findViewById(ViewIds.pendingHeader);
        acceptedHeader = findViewById(ViewIds.acceptedHeader);
        avatarImage = findViewById(ViewIds.requestsAvatar);
        pendingList = findViewById(ViewIds.pendingList);
        pendingList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        acceptedList = findViewById(ViewIds.acceptedList);
        acceptedList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        loadingLayout = findViewById(ViewIds.loadingLayout);

        pendingContainer = findViewById(ViewIds.pendingContainer);
        acceptedContainer = findViewById(ViewIds.acceptedContainer);
        pendingHeader.setText(AppUtils.translate("Pending Requests"));
        acceptedHeader.setText(AppUtils.translate("Accepted Requests"));
        acceptedAdapter = new PendingRequestsAdapter();
        acceptedAdapter.setListener(this);
        acceptedList.setAdapter(acceptedAdapter);
        pendingAdapter = new PendingRequestsAdapter();
        pendingAdapter.setListener(this);
        pendingList.setAdapter(pendingAdapter);

        titleText.setText(state.getTitle());

        Picasso.get().load(PendingRequestState.getCourseName(state)).placeholder(DrawableRes.defaultAvatar).error(DrawableRes.defaultAvatar).into(avatarImage);
    }

    private void observeViewModel() {
        loadingLayout.setVisibility(View.VISIBLE);

        viewModel = new ViewModelProvider(this).get(CreditRequestViewModel.class);
        viewModel.getRequestsState().observe(this, new Observer<RequestsUpdate>() {
            @Override
            public void onChanged(RequestsUpdate data) {
                if (data == null) {
                    return;
                }

                appendRequests(data.getRequests());

                // A reset update triggers another load whose offset is the count loaded so far.
                // For example, 20 accepted plus 30 pending asks from 50. Lists only reach the
                // screen once a non-reset update arrives.
                if (data.isReset()) {
                    // the next page starts after everything loaded so far
                    acceptedCount = acceptedRequests.size() + pendingRequests.size();
                    viewModel.loadRequests(state.getClassId(state), state.getSessionId(state), acceptedCount);
                } else {
                    // allRequests is handed over by reference, so the later accept, revoke and
                    // decline handlers edit this same list through state.getRequests().
                    state.setRequests(allRequests);

                    loadingLayout.setVisibility(View.GONE);
                    updateListVisibility();
                }
            }
        });

        viewModel.getAcceptEvents().observe(this, new Observer<Pair>() {
            @Override
            public void onChanged(Pair data) {
                if (data == null) {
                    return;
                }

                // Matching unboxes data.a to long; a null id in the pair would throw here.
                for (CreditRequest request : (List<CreditRequest>) state.getRequests()) {
                    if (request.getRequestId() == (Long) data.first) {
                        request.setAccepted(true);
                    }
                }

                // setRequests rebuilds both lists from scratch and sets RESULT_OK so the caller
                // knows something changed.
                setRequests(state.getRequests(), true);
            }
        });

        viewModel.getRevokeEvents().observe(this, new Observer<Pair>() {
            @Override
            public void onChanged(Pair data) {
                if (data == null) {
                    return;
                }

                for (CreditRequest request : (List<CreditRequest>) state.getRequests()) {
                    if (request.getRequestId() == (Long) data.first) {
                        request.setAccepted(false);
                    }
                }

                setRequests(state.getRequests(), true);
            }
        });

        viewModel.getDeclineEvents().observe(this, new Observer<Pair>() {
            @Override
            public void onChanged(Pair data) {
                if (data == null) {
                    return;
                }

                CreditRequest found = null;

                // The last match wins and only that one is removed; removing during the loop would
                // throw ConcurrentModificationException.
                for (CreditRequest request : (List<CreditRequest>) state.getRequests()) {
                    if (request.getRequestId() == (Long) data.first) {
                        found = request;
                    }
                }

                if (found != null) {
                    state.getRequests().remove(found);
                }

                setRequests(state.getRequests(), true);
            }
        });
    }

    private void onStoragePermissionResult(Boolean isGranted) {
        if (!isGranted) {
            return;
        }
        downloadAttachment();
    }

    /**
     * Clears both partitions first because they are shared with appendRequests; without this,
     * entries would appear twice.
     */
    private void setRequests(List requests, boolean isEvent) {
        loadingLayout.setVisibility(View.GONE);
        acceptedRequests.clear();
        pendingRequests.clear();

        for (Object o : requests) {
            CreditRequest r = (CreditRequest) o;
            if (r.isAccepted()) {
                acceptedRequests.add(r);
            } else {
                pendingRequests.add(r);
            }
        }

        updateListVisibility();

        if (isEvent) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Adds to the existing lists with no clearing, since pages arrive one after another; running
     * it twice on the same page duplicates rows.
     */
    private void appendRequests(List requests) {
        this.allRequests.addAll(requests);

        for (Object o : requests) {
            CreditRequest r = (CreditRequest) o;
            if (r.isAccepted()) {
                acceptedRequests.add(r);
            } else {
                pendingRequests.add(r);
            }
        }
    }

    private void showConfirmDialog(String requestId) {
        AlertDialogFragment.Builder alertBuilder = new AlertDialogFragment.Builder()
                .setRequestId("alert")
                .setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .setData(requestId);
        alertBuilder.build().show(getSupportFragmentManager(), "alert");
    }

    @Override
    public void onDialogClick(String requestId, boolean positive, Serializable data) {
        // The dialog id is always "alert", and the action name travels in the dialog data rather
        // than in the id.
        if (requestId.equalsIgnoreCase("alert") && positive) {
            String mode = (String) data;
            switch (mode) {
                case "accept":
                    loadingLayout.setVisibility(View.VISIBLE);
                    viewModel.accept(state.getClassId(state), state.getSessionId(state), selectedRequest.getRequestId(), selectedRequest.getComment());
                    break;
                case "decline":
                    loadingLayout.setVisibility(View.VISIBLE);
                    viewModel.decline(state.getClassId(state), state.getSessionId(state), selectedRequest.getRequestId(), selectedRequest.getComment());
                    break;
                case "revoke":
                    loadingLayout.setVisibility(View.VISIBLE);
                    viewModel.revoke(state.getClassId(state), state.getSessionId(state), selectedRequest.getRequestId());
                    break;
            }
            // The selection is reset after any confirmed action so a later dialog cannot act on a
            // stale request.
            this.selectedRequest = new CreditRequest();
        }
    }

    @Override
    public void onDecline(CreditRequest request) {
        selectedRequest = request;
        showConfirmDialog("accept");
    }

    @Override
    public void onComment(CreditRequest request) {
        selectedRequest = request;
        showConfirmDialog("decline");
    }

    @Override
    public void onViewFile(CreditRequest request) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds2.commentDialog, null);

        EditText commentField = dialogView.findViewById(ViewIds.commentInput);

        TextView title = dialogView.findViewById(ViewIds.commentTitle);
        TextView cancelText = dialogView.findViewById(ViewIds.commentCancel);
        Button saveCommentButton = dialogView.findViewById(ViewIds.saveCommentButton);
        // Save starts disabled and is enabled only while the field is non-empty; the click handler
        // checks emptiness again.
        saveCommentButton.setEnabled(false);

        commentField.setHint(AppUtils.translate("Write here…"));
        title.setText(AppUtils.translate("Comment"));
        cancelText.setText(new StringBuilder(AppUtils.translate("Cancel")).append("  X").toString());
        saveCommentButton.setText(AppUtils.translate("Save Comment"));

        // An existing comment prefills the field; an empty string is skipped so the hint stays
        // visible.
        if (request != null && !"".equalsIgnoreCase(request.getComment())) {
            commentField.setText(request.getComment());
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(false).setView(dialogView).create();
        alertDialog.show();

        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        saveCommentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!commentField.getText().toString().isEmpty()) {
                    String s = commentField.getText().toString();
                    request.setComment(s);
                    alertDialog.dismiss();
                }
            }
        });

        commentField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveCommentButton.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public void onRevoke(CreditRequest request) {
        selectedRequest = request;
        showConfirmDialog("revoke");
    }

    @Override
    public void onAccept(CreditRequest request) {
        // Directory and URL are stored in state before the permission request so
        // downloadAttachment can read them after the launcher returns.
        state.setDownloadDir(request.getAttachmentPath());
        state.setFileUrl(request.getAttachmentUrl());
        // If the permission is not yet held, the download waits for the launcher result, which
        // calls downloadAttachment only when the permission is granted.
        if (!PermissionHelper.requestPermission(this, storagePermissionLauncher, 1)) {
            return;
        }
        downloadAttachment();
    }

    /**
     * Holds screen data that must survive recreation; it is Serializable because it travels
     * through the intent and the saved-instance bundle.
     */
    public static class PendingRequestState implements Serializable {
        private final long userId;
        private final long classId;
        private final long sessionId;
        private String courseName;
        private List requests;
        private String title;
        private long requestId;
        private String downloadDir;
        private String fileUrl;

        public PendingRequestState(long user_id, long class_id, long session_id, String courseName, String title) {
            userId = user_id;
            classId = class_id;
            sessionId = session_id;
            this.courseName = courseName;
            this.title = title;
        }

        public String getDownloadDir() {
            return downloadDir;
        }

        public String getTitle() {
            return title;
        }

        public long getRequestId() {
            return requestId;
        }

        public List getRequests() {
            return requests;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setDownloadDir(String dir) {
            downloadDir = dir;
        }

        public void setRequests(List requests) {
            this.requests = requests;
        }

        static long getClassId(PendingRequestState pendingRequestState) {
            return pendingRequestState.classId;
        }

        static long getSessionId(PendingRequestState pendingRequestState) {
            return pendingRequestState.sessionId;
        }

        static String getCourseName(PendingRequestState pendingRequestState) {
            return pendingRequestState.courseName;
        }
    }
}
