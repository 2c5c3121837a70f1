/*
 * Shows one inbox conversation, lets the user page back through older messages and send replies.
 * When the view is created, the inbox permissions are fetched first, and only their success starts
 * the first page of messages, because renderMessages reads replyAllowed. If the message is unread,
 * a MarkReadTask runs alongside. Scrolling to the top requests older messages with the oldest
 * shown message's time as the cutoff. After a reply is sent, the thread reloads from just past the
 * reply's time. renderMessages is the single place that merges pages, fills a missing subject or
 * sender name, and decides whether the reply box is shown.
 */
package core.schoox.inbox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import announcements.AttachmentsDialog;
import announcements.UploadedFile;

import app.autoresponse.Message2;
import app.autoresponse.InboxMessageTask;
import app.autoresponse.ResponsePermissions;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionHelper;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class MessageDetailFragment extends BaseFragment implements ThreadAdapter.AttachmentListener, AttachmentsDialog.Listener {
    private int messageId;
    private boolean isRead, replyAllowed;
    private String subject, action, senderName;
    /**
     * Null means the arguments gave no answer, and renderMessages then works it out from the
     * messages themselves.
     */
    private Boolean canReply = null;
    private long accountId;
    private ProgressBar progressBar;
    private View rootView;
    private TextView subjectView, disabledText;
    private Button emptyButton, sendButton;
    private EditText replyInput;

    private RelativeLayout contentLayout, replyLayout, disabledLayout;
    private RecyclerView recyclerView;
    private ThreadAdapter adapter;
    /**
     * Holds Message2 objects, and index 0 is treated as the oldest one shown.
     */
    private ArrayList messages;
    private LinearLayoutManager layoutManager;
    /**
     * True only after a page came back non-empty; the scroll listener checks it so that it does
     * not request past the end.
     */
    private boolean hasMore;
    /**
     * Kept so that the permission callback can open the file chosen before the request.
     */
    private UploadedFile pendingAttachment;

    @Override
    public void onFileSelected(UploadedFile a) {
        pendingAttachment = a;
        // When the helper returns true the file opens at once; otherwise opening waits for
        // onPermissionResult.
        if (PermissionHelper.requestPermissionForFragment(this, permissionLauncher, 1)) {
            openAttachment(pendingAttachment);
        }
    }

    private void openAttachment(UploadedFile a) {
        AppUtils.openFile(getContext(), a.getFilepath(), a.getOriginal(), null, true);
    }

    /**
     * Registered while the field is initialized, because the Activity Result API needs
     * registration before the fragment is created.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> { onPermissionResult(granted); });

    private void onPermissionResult(Boolean isGranted) {
        // A denied permission leaves the pending file unopened.
        if (!isGranted) return;
        openAttachment(pendingAttachment);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutIds2.fragment_message_detail, container, false);
        // Reset on every view creation so that a recreated view starts with an empty thread and no
        // paging.
        messages = new ArrayList<>();
        hasMore = false;
        if (savedInstanceState == null) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                messageId = bundle.getInt("messageId");
                isRead = bundle.getBoolean("read");
                subject = bundle.getString("subject");
                action = bundle.getString("action");
                senderName = bundle.getString("senderName");
                // Set only when the key is present, so a missing key keeps the null meaning
                // "derive from messages".
                if (bundle.containsKey("canReply")) canReply = bundle.getBoolean("canReply");
            }
        } else {
            messageId = savedInstanceState.getInt("messageId");
            isRead = savedInstanceState.getBoolean("read");
            subject = savedInstanceState.getString("subject");
            action = savedInstanceState.getString("action");
            senderName = savedInstanceState.getString("senderName");
            if (savedInstanceState.containsKey("canReply")) canReply = savedInstanceState.getBoolean("canReply");
        }
        // The academy id is sent as acadId by every task started here.
        accountId = Application_Schoox.getInstance().getSession().getAcademyId();
        initViews();
        applyLabels();
        // Shows a known subject before loading; otherwise renderMessages takes it from a message.
        if (AppUtils.nullIfEmpty(subject) != null) AppUtils.setText(subjectView, subject);
        return rootView;
    }

    private void initViews() {
        contentLayout = rootView.findViewById(ViewIds.content_layout);
        replyLayout = rootView.findViewById(ViewIds.reply_layout);
        disabledLayout = rootView.findViewById(ViewIds.disabled_layout);
        recyclerView = rootView.findViewById(ViewIds.messages_list);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);
                // Reaching the top loads older messages before the oldest one shown
                if (layoutManager.findFirstVisibleItemPosition() == 0 && hasMore) {
                    // Cleared before the request so more scroll events cannot start the same page
                    // twice; renderMessages sets it again only when that page returns messages,
                    // and a failed request restores it.
                    hasMore = false;
                    fetchMessages("load_more", ((Message2) messages.get(0)).getTimeCreated());
                }
            }
        });
        emptyButton = rootView.findViewById(ViewIds.empty_button);
        sendButton = rootView.findViewById(ViewIds.send_button);
        replyInput = rootView.findViewById(ViewIds.reply_input);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        subjectView = rootView.findViewById(ViewIds.subject_text);
        disabledText = rootView.findViewById(ViewIds.disabled_text);
        // Everything stays hidden, and sending stays disabled, until the first page renders and
        // attaches the send listener.
        emptyButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        sendButton.setEnabled(false);
    }

    void applyLabels() {
        emptyButton.setText(AppUtils.localize("No message to show"));
        replyInput.setHint(AppUtils.localize("Write your message"));
        sendButton.setText(AppUtils.localize("Send"));
    }

    private ResponsePermissions permissions = null;

    @Override
    public void onAttachmentsOpen(ArrayList files) { showDialog(AttachmentsDialog.newInstance(files)); }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("messageId", messageId);
        outState.putBoolean("read", isRead);
        outState.putString("subject", subject);
        outState.putString("senderName", senderName);
        outState.putString("action", action);
        // Saved only when set, so a restore does not turn null into false.
        if (canReply != null) outState.putBoolean("canReply", canReply);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PermissionsTask permissionsTask = new PermissionsTask("get_inbox_permissions", accountId, new ApiService.ApiTaskListener() {
            @Override public void onError(String m) { AppUtils.showErrorMessage(getActivity()); }
            @Override public void onStart() { progressBar.setVisibility(View.VISIBLE); }
            @Override public void onFinish() { progressBar.setVisibility(View.GONE); }
            @Override
            public void onSuccess(JSONObject r) {
                // If parsing yields null, replyAllowed stays false and the thread later shows the
                // chat-disabled banner.
                permissions = ResponsePermissions.parse(r.toString());
                if (permissions != null) replyAllowed = permissions.isNewMessage();
                // Uses the current time in seconds as the cutoff, so the first page ends at the
                // newest messages.
                fetchMessages("first", System.currentTimeMillis() / 1000);
            }
        });
        permissionsTask.execute();
        // Only unread messages are marked; success needs no handling because MarkReadTask updates
        // the unread counter itself.
        if (!isRead) {
            MarkReadTask t = new MarkReadTask("mark_read", messageId, new ApiService.ApiTaskListener() {
                @Override public void onError(String m) { AppUtils.showErrorMessage(getActivity()); }
                @Override public void onStart() {}
                @Override public void onFinish() {}
                @Override public void onSuccess(JSONObject r) {}
            });
            t.execute();
        }
    }

    private final View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String msg = replyInput.getText().toString();
            if (msg.isEmpty()) return;
            // Disabled so that a second tap cannot send the same reply twice; both the error path
            // and the success path enable it again.
            sendButton.setEnabled(false);
            AppUtils.trackEvent(Application_Schoox.getInstance(), "social", "inbox", "reply message");
            // Encoded because ReplyTask places the text straight into the query string; UTF-8 is
            // always supported, so the catch only logs.
            try { msg = URLEncoder.encode(msg, "UTF-8"); } catch (UnsupportedEncodingException e) { AppUtils.logException(e); }
            ReplyTask t = new ReplyTask("reply", messageId, accountId, msg, new ApiService.ApiTaskListener() {
                @Override public void onStart() {}
                @Override public void onFinish() {}
                @Override public void onError(String m) { sendButton.setEnabled(true); AppUtils.showErrorMessage(getActivity()); }
                @Override public void onSuccess(JSONObject r) {
                    AppUtils.log(r.toString());
                    if (r.has("success")) {
                        replyInput.setText("");
                        if (r.has("data")) {
                            Message2 newMessage = Message2.fromJson(Objects.requireNonNull(r.optJSONObject("data")));
                            // Reloads with a cutoff one second past the reply, for example 500
                            // becomes 501, so the page reaches the new reply.
                            fetchMessages("first", newMessage.getTimeCreated() + 1);
                        }
                    } else AppUtils.showErrorMessage(getActivity());
                    sendButton.setEnabled(true);
                }
            });
            t.execute();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    };

    /**
     * mode is "first" (replace the thread) or "load_more" (prepend older messages); time is the
     * cutoff in seconds.
     */
    private void fetchMessages(final String mode, long time) {
        InboxMessageTask messageTask = new InboxMessageTask("get_messages", accountId, messageId, time, new ApiService.ApiTaskListener() {
            // Loading older pages shows no spinner, so scrolling is not interrupted.
            @Override public void onStart() { if (!mode.equalsIgnoreCase("load_more")) progressBar.setVisibility(View.VISIBLE); }
            @Override public void onFinish() { progressBar.setVisibility(View.GONE); }
            @Override public void onError(String m) {
                // Restores paging that the scroll listener cleared, so scrolling to the top can
                // retry.
                if (mode.equalsIgnoreCase("load_more")) hasMore = true;
                progressBar.setVisibility(View.GONE); AppUtils.showErrorMessage(getActivity());
            }
            @Override public void onSuccess(JSONObject r) { progressBar.setVisibility(View.GONE); renderMessages(r, mode); }
        });
        messageTask.execute();
    }

    private void renderMessages(JSONObject r, String mode) {
        if (r == null) { AppUtils.showErrorMessage(getActivity()); return; }
        // A null list and an empty list are handled differently further down.
        ArrayList loadedMessages = Message2.listFromJson(r);
        int offset = 0;
        if (loadedMessages != null) {
            if (loadedMessages.size() > 0) {
                if (mode.equalsIgnoreCase("first")) { messages.clear(); }
                // Older messages are prepended, so keep the previously visible position in view
                else if (mode.equalsIgnoreCase("load_more")) { offset = layoutManager.findLastVisibleItemPosition() + loadedMessages.size(); }
                // Each element is inserted at the front, so the last one in the loaded list ends
                // up at index 0.
                for (int i = 0; i < loadedMessages.size(); i++) { messages.add(0, loadedMessages.get(i)); }
                long id = Application_Schoox.getInstance().getUserId();
                if (AppUtils.nullIfEmpty(subject) == null) {
                    subject = ((Message2) messages.get(0)).getSubject();
                }
                if (AppUtils.nullIfEmpty(senderName) == null) {
                    // Prefers the first message not sent by the current user; if all are the
                    // user's own, it falls back to the first message.
                    for (int i = 0; i < messages.size(); i++) {
                        if (((Message2) messages.get(i)).getSender() != id) {
                            senderName = ((Message2) messages.get(i)).getSenderName();
                            break;
                        }
                    }
                    if (AppUtils.nullIfEmpty(senderName) == null) {
                        senderName = ((Message2) messages.get(0)).getSenderName();
                    }
                    // The cast assumes the host is Activity_SingleThread.
                    if (getActivity() != null)
                        ((Activity_SingleThread) getActivity()).setTitleText(senderName);
                }
                // The permission result decides first. After that, a canReply value from the
                // arguments wins. Without one, the first message from another user that carries a
                // canReply value decides, and if there is none, replying is off.
                if (!replyAllowed) {
                    updateReplyVisibility(false, false);
                } else {
                    if (canReply == null) {
                        boolean replyFound = false;
                        for (int i = 0; i < messages.size(); i++) {
                            if (((Message2) messages.get(i)).getSender() == id) continue;
                            if (((Message2) messages.get(i)).getCanReply() != null) {
                                replyFound = true;
                                updateReplyVisibility(true, ((Message2) messages.get(i)).getCanReply());
                                break;
                            }
                        }
                        if (!replyFound) updateReplyVisibility(true, false);
                    } else {
                        updateReplyVisibility(true, canReply);
                    }
                }
                // Only the first mode builds a new adapter; later pages reuse it, so load_more
                // relies on the first page having rendered.
                if (mode.equalsIgnoreCase("first")) {
                    adapter = new ThreadAdapter(getActivity(), messages, this);
                    recyclerView.setAdapter(adapter);
                } else adapter.notifyDataSetChanged();
                sendButton.setEnabled(true);
                sendButton.setOnClickListener(sendClickListener);
                if (mode.equalsIgnoreCase("load_more")) recyclerView.scrollToPosition(offset);
                else recyclerView.scrollToPosition(messages.size() - 1);
                recyclerView.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.GONE);
                // Any non-empty page allows further paging, and an empty page ends it.
                hasMore = true;
            } else {
                hasMore = false;
                // An empty older page keeps the thread on screen; only an empty first page shows
                // the empty state.
                if (mode.equalsIgnoreCase("first")) {
                    emptyButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        } else {
            // A null list shows the empty state in either mode.
            emptyButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        AppUtils.setText(subjectView, subject);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * showReplyOption false shows the admin-disabled banner. Otherwise the action decides: only an
     * empty action, get_inbox or get_sent_messages shows the reply box or the cannot-reply banner.
     * For other actions the reply box stays hidden, and in the cannot-reply branch disabledLayout
     * is left as it was.
     */
    void updateReplyVisibility(boolean showReplyOption, boolean canReply) {
        if (!showReplyOption) {
            disabledText.setText(AppUtils.localize("Academy Admin has disabled the chat feature"));
            replyLayout.setVisibility(View.GONE);
            disabledLayout.setVisibility(View.VISIBLE);
        } else if (canReply) {
            if (!(AppUtils.nullIfEmpty(action) == null || action.equalsIgnoreCase("get_inbox") || action.equalsIgnoreCase("get_sent_messages"))) {
                replyLayout.setVisibility(View.GONE);
            } else {
                replyLayout.setVisibility(View.VISIBLE);
            }
            disabledLayout.setVisibility(View.GONE);
        } else {
            replyLayout.setVisibility(View.GONE);
            if (AppUtils.nullIfEmpty(action) == null || action.equalsIgnoreCase("get_inbox") || action.equalsIgnoreCase("get_sent_messages")) {
                disabledLayout.setVisibility(View.VISIBLE);
                disabledText.setText(AppUtils.localize("You can't reply to this conversation"));
            }
        }
    }
}
