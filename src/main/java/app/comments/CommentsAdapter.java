/*
 * Binds a list of Attempt records to RecyclerView rows showing the attempt date, an admin status
 * line, a score line, an optional comment and restore, edit and delete actions. The host fills it
 * through setItems, setSettings and setListener. onBindViewHolder casts each item to Attempt, and
 * bindItem works out the row's visibility flags from the attempt and the shared ExamSettings. Taps
 * on the row or an action go through private handlers to the CommentActionListener. setSettings
 * and setListener must be called before rows are bound or tapped, because bindItem reads settings
 * and every handler calls the listener without a null check.
 */
package app.comments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.course.progress2.ExamSettings;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter {
    /**
     * Taken from the parent in onCreateViewHolder, which runs before any holder is bound, and used
     * by bindItem to resolve colors.
     */
    private Context context;
    /**
     * Raw list whose elements are cast to Attempt when read. setItems replaces it without copying,
     * so the adapter and the caller share one list.
     */
    private ArrayList items = new ArrayList();
    /**
     * Shared by every row: it decides editability, deletability, the SCORM branch and the score
     * label.
     */
    private ExamSettings settings;
    private CommentActionListener listener;

    /**
     * Receives row actions. onUnavailable is sent when the row body is tapped for an attempt whose
     * details cannot be opened.
     */
    public interface CommentActionListener extends Serializable {
        void onEdit(Attempt attempt, ExamSettings settings);

        void onDelete(Attempt attempt);

        void onUnavailable();

        void onOpen(Attempt attempt);

        void onRestore(Attempt attempt);
    }

    /**
     * Looks up every row view once at creation, so bindItem only sets values.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout actionRow;
        private TextView commentLabel;
        private LinearLayout commentContainer;
        private TextView commentText;
        private TextView deleteLabel;
        private LinearLayout deleteContainer;
        private TextView editLabel;
        private LinearLayout editContainer;
        private LinearLayout container;
        private ImageView iconView;
        private TextView restoreLabel;
        private LinearLayout restoreContainer;
        private TextView scoreView;
        /**
         * Colors the score view had when inflated, kept so a recycled row can drop a highlight or
         * neutral color set for an earlier attempt.
         */
        private ColorStateList defaultScoreColors;
        private TextView statusView;
        private TextView titleView;

        public CommentViewHolder(View convertView) {
            super(convertView);
            container = convertView.findViewById(ViewIds.attemptContainer);
            titleView = convertView.findViewById(ViewIds.attemptDate);
            statusView = convertView.findViewById(ViewIds.attemptStatus);
            iconView = convertView.findViewById(ViewIds.attemptIcon);
            scoreView = convertView.findViewById(ViewIds.attemptScore);
            defaultScoreColors = scoreView.getTextColors();
            commentContainer = convertView.findViewById(ViewIds.commentContainer);
            commentLabel = convertView.findViewById(ViewIds.commentLabel);
            commentText = convertView.findViewById(ViewIds.commentText);
            actionRow = convertView.findViewById(ViewIds.actionRow);
            restoreContainer = convertView.findViewById(ViewIds.restoreContainer);
            restoreLabel = convertView.findViewById(ViewIds.restoreLabel);
            editContainer = convertView.findViewById(ViewIds.editContainer);
            editLabel = convertView.findViewById(ViewIds.editLabel);
            deleteContainer = convertView.findViewById(ViewIds.deleteContainer);
            deleteLabel = convertView.findViewById(ViewIds.deleteLabel);
        }
    }

    /**
     * Each handler forwards a tap to the listener; the edit handler also passes the settings
     * current at tap time.
     */
    private void handleDelete(Attempt attempt, View view) {
        listener.onDelete(attempt);
    }

    private void handleEdit(Attempt attempt, View view) {
        listener.onEdit(attempt, settings);
    }

    private void handleBlocked(View view) {
        listener.onUnavailable();
    }

    private void handleOpen(Attempt attempt, View view) {
        listener.onOpen(attempt);
    }

    private void handleRestore(Attempt attempt, View view) {
        listener.onRestore(attempt);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View rowView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.attemptRow, null, false);
        return new CommentViewHolder(rowView);
    }

    /**
     * Removes by index and rebinds every row; an index outside the list throws
     * IndexOutOfBoundsException from ArrayList.
     */
    public void removeItem(int position) {
        this.items.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Stores the given list itself, not a copy, and refreshes all rows.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes all rows because every visibility flag in bindItem depends on the settings.
     */
    public void setSettings(ExamSettings settings) {
        this.settings = settings;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((CommentViewHolder) holder, position);
    }

    /**
     * Casts the element, so a non-Attempt entry throws ClassCastException here.
     */
    public Attempt getItem(int position) {
        return (Attempt) this.items.get(position);
    }

    /**
     * Returns the live backing list; changes made through it appear only after the next notify
     * call.
     */
    public ArrayList getItems() {
        return this.items;
    }

    /**
     * Sets every view of the row on each bind, because holders are recycled and any view left
     * unset would keep the previous attempt's state.
     */
    public void bindItem(CommentViewHolder baseViewHolder, final int position) {
        final Attempt attempt = (Attempt) this.items.get(position);
        // Status is compared case-insensitively to "1" and "-1"; only these two values allow
        // details, comments and editing.
        boolean showDetails = attempt.getStatus().equalsIgnoreCase("1") || attempt.getStatus().equalsIgnoreCase("-1");
        boolean showComments = showDetails && this.settings.isScoreEditable() && attempt.getComment() != null;
        // Restore needs an admin flag of "1" on a real attempt plus editable scores; it does not
        // depend on the status.
        boolean canRestore = attempt.getByAdmin() != null && attempt.getByAdmin().equalsIgnoreCase("1") && attempt.isRealAttempt()
                && this.settings.isScoreEditable();
        // In a SCORM exam only attempts with an admin flag of "1" are editable; otherwise editable
        // scores and a details status are enough. For example, status "1" with editable scores in
        // a SCORM exam and a null admin flag gives false.
        boolean canEdit = showDetails && this.settings.isScoreEditable()
                && (!this.settings.isScormExam() || attempt.getByAdmin() != null && attempt.getByAdmin().equalsIgnoreCase("1"));
        // Deletion depends only on the settings, so it is the same for every row.
        boolean canDelete = this.settings.isDeletable();

        // Chooses the click target: attempts that allow details open, others report unavailable.
        // Each branch of the admin block below sets the icon visibility again, and that later
        // value is the one shown.
        if (showDetails && attempt.isShowDetails()) {
            baseViewHolder.iconView.setVisibility(View.VISIBLE);
            baseViewHolder.container.setOnClickListener(v -> handleOpen(attempt, v));
        } else {
            baseViewHolder.iconView.setVisibility(View.GONE);
            baseViewHolder.container.setOnClickListener(v -> handleBlocked(v));
        }

        baseViewHolder.titleView.setText(DateTimeUtils.formatStoredDate(attempt.getDateUtc()));

        // Any non-null admin flag shows the status line. A real attempt reads as edited and keeps
        // the icon outside SCORM exams; an attempt that is not real reads as created and hides the
        // icon.
        if (attempt.getByAdmin() != null) {
            baseViewHolder.statusView.setVisibility(View.VISIBLE);
            if (attempt.isRealAttempt()) {
                baseViewHolder.statusView.setText(AppUtils.localize("Edited by Admin"));
                baseViewHolder.iconView.setVisibility(this.settings.isScormExam() ? View.GONE : View.VISIBLE);
            } else {
                baseViewHolder.statusView.setText(AppUtils.localize("Created by Admin"));
                baseViewHolder.iconView.setVisibility(View.GONE);
            }
        } else {
            baseViewHolder.statusView.setVisibility(View.GONE);
            baseViewHolder.iconView.setVisibility(this.settings.isScormExam() ? View.GONE : View.VISIBLE);
        }

        // The status text is only shown together with the points.
        String prefix = settings.getScoreTypeLabel() + ": ";
        // Built as label, score and optional points. With label "Score", score 80, points 8 of 10
        // and status text "Passed" this gives "Score: 80% (8/10) Passed". A score of -1 gives
        // "Score: -", and missing points drop the bracket part.
        String scoreValue = prefix
                + (attempt.getScore() == -1 ? "-" : attempt.getScore() + "%")
                + ((attempt.getPointsGet() != null && attempt.getPointsAll() != null)
                        ? " (" + attempt.getPointsGet() + "/" + attempt.getPointsAll() + ")"
                                + (attempt.getStatusText() != null ? " " + attempt.getStatusText() : "")
                        : "");

        Spannable wordToSpan = new SpannableString(scoreValue);
        // Both spans cover only the prefix, so the label stays bold in the default text color
        // while setTextColor below colors the rest.
        wordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.textDefault)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        baseViewHolder.scoreView.setText(wordToSpan, TextView.BufferType.SPANNABLE);

        // Uses the highlight color for status "1" and the neutral color for any other status, but
        // only when status text exists.
        if (attempt.getStatusText() != null) {
            int orange = ContextCompat.getColor(context, ColorRes.scoreHighlight);
            int gray = ContextCompat.getColor(context, ColorRes.scoreNeutral);
            if (attempt.getStatus().equalsIgnoreCase("1")) {
                baseViewHolder.scoreView.setTextColor(orange);
            } else {
                baseViewHolder.scoreView.setTextColor(gray);
            }
        } else {
            // Restores the inflated colors so a recycled row does not keep a previous attempt's
            // color.
            baseViewHolder.scoreView.setTextColor(baseViewHolder.defaultScoreColors);
        }

        // The comment block needs a details status, editable scores and a non-null comment.
        if (showComments) {
            baseViewHolder.commentContainer.setVisibility(View.VISIBLE);
            baseViewHolder.commentLabel.setText(AppUtils.localize("Comment:"));
            baseViewHolder.commentText.setText(attempt.getComment());
        } else {
            baseViewHolder.commentContainer.setVisibility(View.GONE);
        }

        // The action row hides when no action applies, so an empty row takes no space.
        boolean showActions = canDelete || canEdit || canRestore;
        baseViewHolder.actionRow.setVisibility(showActions ? View.VISIBLE : View.GONE);

        baseViewHolder.restoreLabel.setText(AppUtils.localize("Restore"));
        baseViewHolder.restoreContainer.setVisibility(canRestore ? View.VISIBLE : View.GONE);
        // The tag and click listener are reset on each bind so the recycled buttons act on this
        // row's attempt.
        baseViewHolder.restoreContainer.setTag(attempt);
        baseViewHolder.restoreContainer.setOnClickListener(v -> handleRestore(attempt, v));

        baseViewHolder.editLabel.setText(AppUtils.localize("Edit"));
        baseViewHolder.editContainer.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        baseViewHolder.editContainer.setTag(attempt);
        baseViewHolder.editContainer.setOnClickListener(v -> handleEdit(attempt, v));

        baseViewHolder.deleteLabel.setText(AppUtils.localize("Delete"));
        baseViewHolder.deleteContainer.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        baseViewHolder.deleteContainer.setTag(attempt);
        baseViewHolder.deleteContainer.setOnClickListener(v -> handleDelete(attempt, v));
    }
}
