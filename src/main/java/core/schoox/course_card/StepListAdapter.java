/*
 * Fills the rows of a course's step list, where each element is a lecture, exam,
 * on-the-job-training, event, poll or vignette item and each kind has its own layout.
 * getItemViewType maps the item's class to one of five view types, so the list recycles a row only
 * into a row of the same layout. The first time a row is made, getView inflates the layout and
 * caches its child views in a holder stored as the view's tag. On every call it then sets the
 * background from the adapter's flags and fills the fields for that kind. Flags, view mode and
 * progress map come from the constructor and setters and are read at bind time, so a change shows
 * only once rows are bound again. Lecture rows look up offline and sync state in the progress map
 * by lecture id, and tapping a lecture's supplemental-materials area hands that lecture to the
 * StepClickListener.
 */
package core.schoox.course_card;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.squareup.picasso.Picasso;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.RoundedImageView12;
import app.data.local.LectureItem;
import app.discussion2.Assessment;
import app.discussion2.ContentItem;
import app.discussion2.ListItem;
import app.discussion2.OptionItem;
import app.discussion2.QuizAttempt;
import app.discussion2.ResourceItem;
import app.discussion2.VignetteFactory;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import res.LayoutIds;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Uses the raw ArrayAdapter type, so items are plain Objects and are cast to their concrete
 * classes inside getView and getItemViewType.
 */
class StepListAdapter extends ArrayAdapter {
    private Context context;
    /**
     * The list the rows are read from. The constructor fills it with a copy of the caller's list.
     * setItems replaces it with the caller's list itself, so later changes to that list show up on
     * the next bind.
     */
    private ArrayList items;

    /**
     * Compared with 1, 2 and 4 in getView. Mode 2 hides the lecture action area. Modes 1 and 4
     * show status on exam, job-training, event, poll and vignette rows. Mode 1 also appends a
     * bullet to some labels.
     */
    private int viewMode;
    /**
     * Read when exam and vignette rows are first inflated, and again for every row when the
     * background color is chosen.
     */
    private boolean hideStatus;
    /**
     * Together with compact, blocked, readOnly, restricted and the item's pinned state, decides
     * whether a row gets the normal or the highlighted background.
     */
    private boolean showProgress;
    private boolean compact;
    /**
     * Only matters when hideStatus is true: if false, a row that would be highlighted falls back
     * to the normal background.
     */
    private boolean highlightDisabled;
    private boolean locked;
    private boolean blocked;
    private boolean readOnly;
    private boolean restricted;
    /**
     * When true, lecture rows hide their type icon and category text, the same as the account
     * types checked in getView.
     */
    private boolean hideScores;
    /**
     * Receives the lecture whose supplemental-materials area was tapped. It must be non-null for
     * such a tap to work.
     */
    private StepListAdapter.StepClickListener callback;
    /**
     * Maps a lecture id, as a Long, to a LectureItem holding that lecture's offline and sync
     * state. It must be non-null while lecture rows are bound; otherwise the lookup throws, the
     * exception is logged by the catch in getView and the row is left partly filled.
     */
    private Map progressMap;
    /**
     * One listener shared by all lecture rows. It finds its lecture through the tag that getView
     * puts on the supplemental-materials view just before registering this listener.
     */
    private View.OnClickListener lectureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is always a ContentItem here, because getView sets the tag and the listener
            // together and only on lecture rows.
            StepListAdapter.this.callback.onLectureSelected((ContentItem) v.getTag());
        }
    };

    /**
     * Takes every display flag up front. The same values can later be changed through the setters,
     * except restricted and callback.
     */
    StepListAdapter(Context context, List items, Map progressMap, int viewMode, boolean hideStatus, boolean showProgress, boolean compact, boolean highlightDisabled, boolean locked, boolean blocked, boolean readOnly, boolean restricted, boolean hideScores, StepListAdapter.StepClickListener callback) {
        super(context, LayoutIds.lecture_step_item, items);
        this.context = context;
        // A fresh list, so adding to or removing from the caller's list afterwards does not change
        // getCount. The elements themselves are shared, not copied.
        this.items = new ArrayList();
        this.items.addAll(items);
        this.progressMap = progressMap;
        this.viewMode = viewMode;
        this.hideStatus = hideStatus;
        this.showProgress = showProgress;
        this.compact = compact;
        this.highlightDisabled = highlightDisabled;
        this.locked = locked;
        this.blocked = blocked;
        this.readOnly = readOnly;
        this.restricted = restricted;
        this.hideScores = hideScores;
        this.callback = callback;
    }

    /**
     * getView calls this when choosing the background, so a readOnly adapter highlights every row
     * unless hideStatus and highlightDisabled say otherwise.
     */
    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * Like the other setters here, this only stores the value and does not refresh the list. The
     * new value shows on the next getView for each row.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Replaces the map that lecture rows read. The caller's map is used as is, so entries added to
     * it later also show on the next bind.
     */
    public void setProgressMap(Map progressMap) {
        this.progressMap = progressMap;
    }

    public void setHighlightDisabled(boolean highlightDisabled) {
        this.highlightDisabled = highlightDisabled;
    }

    public void setHideStatus(boolean hideStatus) {
        this.hideStatus = hideStatus;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Counts this adapter's own list, not the list handed to the superclass, so it follows
     * setItems.
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Must stay above the largest value getItemViewType returns (4), because the list uses the
     * type as an index into its recycling pools.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * ContentItem gives 0, QuizAttempt and VignetteFactory both give 1 (they share the exam layout
     * and holder), ResourceItem gives 2, OptionItem 3, Assessment 4, and any other class falls
     * back to 0. A recycled vignette row can therefore come from an exam row, and the reverse.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.items.get(position) instanceof ContentItem) {
            return 0;
        } else if (!(this.items.get(position) instanceof QuizAttempt) && !(this.items.get(position) instanceof VignetteFactory)) {
            if (this.items.get(position) instanceof ResourceItem) {
                return 2;
            } else if (this.items.get(position) instanceof OptionItem) {
                return 3;
            } else {
                return this.items.get(position) instanceof Assessment ? 4 : 0;
            }
        } else {
            return 1;
        }
    }

    /**
     * Works in two phases. If no recycled view is given, it inflates the layout for the item's
     * class and caches its children in a holder set as the tag. Then, for every call, it sets the
     * background and fills the holder's views from the item. Each visibility or text a row may
     * change is set again on each bind, because a recycled view keeps what the previous item left.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Any exception while inflating or binding is logged, and the view is returned as far as
        // it got, which is null if inflation never happened.
        try {
            // Every element must implement ListItem, since isPinned is read from it below. Any
            // other element throws and ends in the catch.
            ListItem listItem = (ListItem) this.items.get(position);
            LayoutInflater vi = LayoutInflater.from(this.context);
            // A non-null view comes from the recycling pool of the same view type, so its tag
            // already holds the matching holder and only the binding below is needed.
            if (v == null) {
                if (listItem instanceof ContentItem) {
                    AppUtils.logDebug("new lecture step");
                    v = vi.inflate(LayoutIds.lecture_step_item, (ViewGroup) null);
                    LectureViewHolder holder = new LectureViewHolder();
                    holder.setRoot((RelativeLayout) v.findViewById(ViewIds.step_container));
                    holder.setTitle((TextView) v.findViewById(ViewIds.step_number));
                    holder.getTitle().setTypeface(AppUtils.typeface);
                    holder.setIcon((ImageView) v.findViewById(ViewIds.lecture_type_icon));
                    holder.setSubtitle((TextView) v.findViewById(ViewIds.step_title));
                    holder.getSubtitle().setTypeface(AppUtils.typeface);
                    holder.setProgressBar((ProgressBar) v.findViewById(ViewIds.progress_bar));
                    holder.setPercentText((TextView) v.findViewById(ViewIds.score_text));
                    holder.getPercentText().setTypeface(AppUtils.typeface);
                    holder.setDate((TextView) v.findViewById(ViewIds.progress_label));
                    holder.getDate().setTypeface(AppUtils.typeface);
                    holder.setProgressText((TextView) v.findViewById(ViewIds.offline_status));
                    holder.getProgressText().setTypeface(AppUtils.typeface);
                    holder.setActions((RelativeLayout) v.findViewById(ViewIds.actions_layout));
                    holder.setDuration((TextView) v.findViewById(ViewIds.lecture_category));
                    holder.setThumbnail((RoundedImageView12) v.findViewById(ViewIds.step_thumbnail));
                    holder.setNotice((RelativeLayout) v.findViewById(ViewIds.supplemental_layout));
                    holder.setLabel((TextView) v.findViewById(ViewIds.supplemental_label));
                    holder.getLabel().setTypeface(AppUtils.typeface);
                    // Set once at creation, because the label text is the same for every lecture
                    // row.
                    holder.getLabel().setText(AppUtils.translate("Supplemental Materials"));
                    holder.setBadge((TextView) v.findViewById(ViewIds.supplemental_count));
                    holder.getBadge().setTypeface(AppUtils.typeface);
                    holder.setFooter((RelativeLayout) v.findViewById(ViewIds.result_layout));
                    holder.setHint((TextView) v.findViewById(ViewIds.result_hint));
                    holder.setHintText((TextView) v.findViewById(ViewIds.status_text));
                    holder.setHintIcon((ImageView) v.findViewById(ViewIds.status_icon));
                    holder.setPendingText((TextView) v.findViewById(ViewIds.pending_text));
                    holder.getPendingText().setTypeface(AppUtils.typeface);
                    holder.setPendingIcon((ImageView) v.findViewById(ViewIds.pending_icon));
                    // The holder is stored as the tag so the binding code can reach the views
                    // without searching the tree again.
                    v.setTag(holder);
                } else {
                    if (listItem instanceof QuizAttempt) {
                        AppUtils.logDebug("new exam step");
                        v = vi.inflate(LayoutIds.exam_step_item, (ViewGroup) null);
                        ExamViewHolder holder = new ExamViewHolder();
                        holder.setRoot((RelativeLayout) v.findViewById(ViewIds.step_container));
                        holder.setNumberLabel((TextView) v.findViewById(ViewIds.step_number));
                        holder.getNumberLabel().setTypeface(AppUtils.typeface);
                        holder.setStatusText((TextView) v.findViewById(ViewIds.status_text));
                        holder.getStatusText().setTypeface(AppUtils.typeface);
                        holder.setStatusIcon((ImageView) v.findViewById(ViewIds.exam_status_icon));
                        holder.setQuestionCount((TextView) v.findViewById(ViewIds.question_count));
                        holder.getQuestionCount().setTypeface(AppUtils.typeface);
                        holder.setTitle((TextView) v.findViewById(ViewIds.step_title));
                        holder.getTitle().setTypeface(AppUtils.typeface);
                        holder.setQuestionsLabel((TextView) v.findViewById(ViewIds.questions_label));
                        holder.getQuestionsLabel().setTypeface(AppUtils.typeface);
                        holder.setThumbnail((ImageView) v.findViewById(ViewIds.step_thumbnail));
                        holder.setDateText((TextView) v.findViewById(ViewIds.completion_date));
                        // Sets initial status visibility from viewMode and hideStatus. The binding
                        // step sets these two views again on every bind from viewMode alone.
                        if (this.viewMode != 1 && !this.hideStatus) {
                            holder.getStatusText().setVisibility(View.VISIBLE);
                            holder.getStatusIcon().setVisibility(View.VISIBLE);
                        } else {
                            holder.getStatusText().setVisibility(View.INVISIBLE);
                            holder.getStatusIcon().setVisibility(View.INVISIBLE);
                        }

                        v.setTag(holder);
                    } else if (listItem instanceof ResourceItem) {
                        AppUtils.logDebug("new jt step");
                        v = vi.inflate(LayoutIds.job_training_step_item, (ViewGroup) null);
                        SyraLorViewHolder holder = new SyraLorViewHolder();
                        holder.setRoot((RelativeLayout) v.findViewById(ViewIds.step_container));
                        holder.setThumbnail((ImageView) v.findViewById(ViewIds.step_thumbnail));
                        holder.setDate((TextView) v.findViewById(ViewIds.step_date));
                        holder.getDate().setTypeface(AppUtils.typeface);
                        holder.setTitle((TextView) v.findViewById(ViewIds.step_name));
                        holder.getTitle().setTypeface(AppUtils.typeface);
                        holder.setNumberLabel((TextView) v.findViewById(ViewIds.step_number));
                        holder.getNumberLabel().setTypeface(AppUtils.typeface);
                        holder.setStatusText((TextView) v.findViewById(ViewIds.completion_text));
                        holder.getStatusText().setTypeface(AppUtils.typeface);
                        holder.setStatusIcon((ImageView) v.findViewById(ViewIds.completion_icon));
                        v.setTag(holder);
                    } else if (listItem instanceof OptionItem) {
                        AppUtils.logDebug("new event step");
                        v = vi.inflate(LayoutIds.event_step_item, (ViewGroup) null);
                        EventViewHolder holder = new EventViewHolder();
                        holder.setRoot((RelativeLayout) v.findViewById(ViewIds.step_container));
                        holder.setSubtitle((TextView) v.findViewById(ViewIds.step_date));
                        holder.getSubtitle().setTypeface(AppUtils.typeface);
                        holder.setTitle((TextView) v.findViewById(ViewIds.step_name));
                        holder.getTitle().setTypeface(AppUtils.typeface);
                        holder.setNumberLabel((TextView) v.findViewById(ViewIds.step_number));
                        holder.getNumberLabel().setTypeface(AppUtils.typeface);
                        holder.setThumbnail((ImageView) v.findViewById(ViewIds.step_thumbnail));
                        holder.setRegistrationText((TextView) v.findViewById(ViewIds.registration_text));
                        holder.setRegistrationIcon((ImageView) v.findViewById(ViewIds.status_icon));
                        holder.setStatusText((TextView) v.findViewById(ViewIds.completion_text));
                        holder.getStatusText().setTypeface(AppUtils.typeface);
                        holder.setStatusIcon((ImageView) v.findViewById(ViewIds.completion_icon));
                        v.setTag(holder);
                    } else {
                        // Poll rows show their status text in the registration_text view, and no
                        // typeface is applied to their text views at creation.
                        if (listItem instanceof Assessment) {
                            AppUtils.logDebug("new polls steps");
                            v = vi.inflate(LayoutIds.poll_step_item, (ViewGroup) null);
                            PollViewHolder holder = new PollViewHolder();
                            holder.setRoot((RelativeLayout) v.findViewById(ViewIds.step_container));
                            holder.setThumbnail((ImageView) v.findViewById(ViewIds.step_thumbnail));
                            holder.setNumberLabel((TextView) v.findViewById(ViewIds.step_number));
                            holder.setTitle((TextView) v.findViewById(ViewIds.step_title));
                            holder.setQuestionCount((TextView) v.findViewById(ViewIds.question_count));
                            holder.setQuestionsLabel((TextView) v.findViewById(ViewIds.questions_label));
                            holder.setStatusText((TextView) v.findViewById(ViewIds.registration_text));
                            holder.setStatusIcon((ImageView) v.findViewById(ViewIds.status_icon));
                            v.setTag(holder);
                        } else if (listItem instanceof VignetteFactory) {
                            AppUtils.logDebug("new vignette step");
                            v = vi.inflate(LayoutIds.exam_step_item, (ViewGroup) null);
                            ExamViewHolder holder = new ExamViewHolder();
                            holder.setRoot((RelativeLayout) v.findViewById(ViewIds.step_container));
                            holder.setNumberLabel((TextView) v.findViewById(ViewIds.step_number));
                            holder.getNumberLabel().setTypeface(AppUtils.typeface);
                            holder.setStatusText((TextView) v.findViewById(ViewIds.status_text));
                            holder.getStatusText().setTypeface(AppUtils.typeface);
                            holder.setStatusIcon((ImageView) v.findViewById(ViewIds.exam_status_icon));
                            holder.setQuestionCount((TextView) v.findViewById(ViewIds.question_count));
                            holder.getQuestionCount().setTypeface(AppUtils.typeface);
                            holder.setTitle((TextView) v.findViewById(ViewIds.step_title));
                            holder.getTitle().setTypeface(AppUtils.typeface);
                            holder.setQuestionsLabel((TextView) v.findViewById(ViewIds.questions_label));
                            holder.getQuestionsLabel().setTypeface(AppUtils.typeface);
                            holder.setThumbnail((ImageView) v.findViewById(ViewIds.step_thumbnail));
                            holder.setDateText((TextView) v.findViewById(ViewIds.completion_date));
                            if (this.viewMode != 1 && !this.hideStatus) {
                                holder.getStatusText().setVisibility(View.VISIBLE);
                                holder.getStatusIcon().setVisibility(View.VISIBLE);
                            } else {
                                holder.getStatusText().setVisibility(View.INVISIBLE);
                                holder.getStatusIcon().setVisibility(View.INVISIBLE);
                            }

                            v.setTag(holder);
                        }
                    }
                }
            }

            // The background is set on every bind, so a recycled row never keeps the previous
            // item's color.
            boolean pinned = listItem.isPinned();
            // Normal background only when the item is not pinned, progress is not shown (or
            // compact is on), and the adapter is neither blocked, read-only nor restricted. For
            // example, with showProgress true and compact false, every row is highlighted.
            if (!pinned && (!this.showProgress || this.compact) && !this.blocked && !this.isReadOnly() && !this.restricted) {
                v.findViewById(ViewIds.step_container).setBackgroundColor(v.getContext().getResources().getColor(ColorRes.step_background));
            } else {
                v.findViewById(ViewIds.step_container).setBackgroundColor(v.getContext().getResources().getColor(ColorRes.step_background_highlighted));
                // Overrides the highlight just set: with hideStatus true and highlightDisabled
                // false, a highlighted row goes back to the normal color.
                if (this.hideStatus && !this.highlightDisabled) {
                    v.findViewById(ViewIds.step_container).setBackgroundColor(v.getContext().getResources().getColor(ColorRes.step_background));
                }
            }

            if (listItem instanceof ContentItem) {
                ContentItem item = (ContentItem) this.items.get(position);
                // Only logged. If the tag is some other holder, the cast below throws and the
                // outer catch logs it.
                if (!(v.getTag() instanceof LectureViewHolder)) {
                    AppUtils.logDebug("wrong pool - lecture!!");
                }
                LectureViewHolder holder = (LectureViewHolder) v.getTag();

                // INVISIBLE rather than GONE, so the action area keeps its space in the layout.
                if (this.viewMode == 2) {
                    holder.getActions().setVisibility(View.INVISIBLE);
                } else {
                    holder.getActions().setVisibility(View.VISIBLE);
                }

                holder.getSubtitle().setText(item.getTitle());
                // Hidden here first so a recycled row does not show another lecture's offline
                // text. It is made visible again only when the offline check below passes.
                holder.getProgressText().setVisibility(View.GONE);
                // Icon and category are made visible before the account-type check below may hide
                // them again.
                holder.getIcon().setVisibility(View.VISIBLE);
                holder.getDuration().setVisibility(View.VISIBLE);
                holder.getDuration().setText(item.getCategory());
                // The thumbnail URL is whatever getSubtitle() returns. The placeholder shows while
                // loading and also on error.
                Picasso.get().load(item.getSubtitle()).fit().centerCrop().placeholder(DrawableRes.lecture_placeholder).error(DrawableRes.lecture_placeholder).into(holder.getThumbnail());
                holder.getIcon().setImageResource(AppUtils.getLectureIcon(item));
                // The translated template must keep its %d. With the untranslated template and
                // getIncrementedIndex() of 3, the label reads "Lecture 3".
                holder.getTitle().setText(String.format(AppUtils.translate("Lecture %d"), new Object[]{item.getIncrementedIndex()}));
                holder.getPercentText().setText(item.getFormattedScore());
                // getPosition() is used as the supplemental-materials count. For example, 2 shows
                // the area with badge "2", and 0 hides it.
                holder.getNotice().setVisibility(item.getPosition() > 0 ? View.VISIBLE : View.GONE);

                // Tag and listener are set only when the area is shown. A hidden (GONE) view gets
                // no clicks, so a recycled row's old tag is never reached.
                if (item.getPosition() > 0) {
                    holder.getBadge().setText(String.valueOf(item.getPosition()));
                    holder.getNotice().setTag(item);
                    holder.getNotice().setOnClickListener(this.lectureClickListener);
                }

                // Account types 2, 3 and 4, or hideScores, hide the type icon and the category
                // text. These views are set back to visible earlier in this branch, so the order
                // of these steps matters when a view is recycled.
                if (AppUtils.getAccountType(this.context) == 3 || AppUtils.getAccountType(this.context) == 4 || AppUtils.getAccountType(this.context) == 2 || this.hideScores) {
                    holder.getIcon().setVisibility(View.GONE);
                    holder.getDuration().setVisibility(View.GONE);
                }

                // isVisible() decides whether the result footer is shown at all. When it is
                // hidden, the footer's text and icon are left as they were.
                if (!item.isVisible()) {
                    holder.getFooter().setVisibility(View.GONE);
                } else {
                    holder.getFooter().setVisibility(View.VISIBLE);
                    String btnTextMessage;
                    // Not completed shows "Pending" with the pending icon. Completed builds a
                    // score line and picks passed or failed styling from getDescription().
                    if (!item.isCompleted()) {
                        btnTextMessage = AppUtils.translate("Pending");
                        holder.getHintText().setText(btnTextMessage);
                        holder.getHintText().setTextColor(Color.rgb(158, 11, 15));
                        holder.getHintIcon().setBackgroundResource(DrawableRes.status_pending);
                    } else {
                        // With getScorePercent() 80, getCorrectCount() 8 and getDuration() 10,
                        // this gives "80% (8/10) - ". The branch below then appends getLanguage()
                        // on a pass, or getThumbnail() otherwise, plus a trailing space.
                        btnTextMessage = item.getScorePercent() + "% (" + item.getCorrectCount() + "/" + item.getDuration() + ") - ";
                        // The match ignores case, so "PASS" counts as a pass. Every other value,
                        // including an empty string, takes the failed styling.
                        if (item.getDescription().equalsIgnoreCase("pass")) {
                            btnTextMessage = btnTextMessage + item.getLanguage() + " ";
                            holder.getHintText().setText(btnTextMessage);
                            holder.getHintText().setTextColor(Color.rgb(107, 177, 48));
                            holder.getHintIcon().setBackgroundResource(DrawableRes.status_passed);
                        } else {
                            btnTextMessage = btnTextMessage + item.getThumbnail() + " ";
                            holder.getHintText().setText(btnTextMessage);
                            holder.getHintText().setTextColor(ContextCompat.getColor(this.context, ColorRes.status_failed));
                            holder.getHintIcon().setBackgroundResource(DrawableRes.status_failed);
                        }
                    }
                }

                // Built as a Long because Map lookups use equals, and a Long never equals an
                // Integer. The map's keys must therefore be Longs for any lecture to be found.
                Long lectureKey = Long.valueOf((long) item.getId());
                if (this.progressMap.containsKey(lectureKey)) {
                    // Hidden by default here. The scorm branch further down may show them again.
                    holder.getPendingText().setVisibility(View.GONE);
                    holder.getPendingIcon().setVisibility(View.GONE);
                    LectureItem lectureItem = (LectureItem) this.progressMap.get(lectureKey);
                    // Offline text appears only when the offline content exists and is completed.
                    // It starts with a " • " separator, then reads "Offline Expired" in the failed
                    // color when isDownloaded() is true, else "Available Offline".
                    if (lectureItem.getOfflineContent() != null && lectureItem.getOfflineContent().isCompleted()) {
                        StringBuilder bldDetail = new StringBuilder("");
                        bldDetail.append(" \u2022 ");
                        holder.getProgressText().setVisibility(View.VISIBLE);
                        if (lectureItem.isDownloaded()) {
                            bldDetail.append(AppUtils.translate("Offline Expired"));
                            holder.getProgressText().setTextColor(ContextCompat.getColor(this.context, ColorRes.status_failed));
                        } else {
                            bldDetail.append(AppUtils.translate("Available Offline"));
                            holder.getProgressText().setTextColor(ContextCompat.getColor(this.context, ColorRes.status_available));
                        }

                        holder.getProgressText().setText(bldDetail.toString());
                    }

                    if (lectureItem.getLectureSync() != null) {
                        // A synced progress of exactly 0.0 shows "Pending progress sync" and hides
                        // the bar.
                        if (lectureItem.getLectureSync().getProgress() == 0.0D) {
                            holder.getDate().setText(AppUtils.translate("Pending progress sync"));
                            holder.getProgressBar().setVisibility(View.INVISIBLE);
                        } else if ((int) lectureItem.getLectureSync().getProgress() > item.getIndex()) {
                            holder.getDate().setText(AppUtils.translate("Progress: "));
                            holder.getProgressBar().setProgress((int) lectureItem.getLectureSync().getProgress() * 10);
                            holder.getProgressBar().setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without sync data the item's own index drives both label and bar.
                        // getIndex() 0 reads "No progress" with the bar at 0, and 5 reads
                        // "Progress:" with the bar at 50.
                        if (item.getIndex() == 0) {
                            holder.getDate().setText(AppUtils.translate("No progress"));
                        } else {
                            holder.getDate().setText(AppUtils.translate("Progress:"));
                        }

                        holder.getProgressBar().setProgress(item.getIndex() * 10);
                        holder.getProgressBar().setVisibility(View.VISIBLE);
                    }

                    // Scorm is judged here by the stored LectureItem's status, not by the item's
                    // content type.
                    if (lectureItem.getStatus().equalsIgnoreCase("scorm")) {
                        // && binds tighter than ||, so this reads index == 0 || (index < 100 &&
                        // !featured). For example, index 50 on a featured item skips the pending
                        // state, while index 0 is pending whether featured or not.
                        if (item.getIndex() == 0 || item.getIndex() < 100 && !item.isFeatured()) {
                            holder.getPendingText().setVisibility(View.VISIBLE);
                            holder.getPendingIcon().setVisibility(View.VISIBLE);
                            holder.getPendingText().setText(AppUtils.translate("Pending"));
                            holder.getProgressBar().setVisibility(View.INVISIBLE);
                            holder.getDate().setVisibility(View.INVISIBLE);
                        } else {
                            // Only an index of exactly 100 forces bar and label visible. Other
                            // non-pending values keep the visibility set in the branches above.
                            if (item.getIndex() == 100) {
                                holder.getProgressBar().setVisibility(View.VISIBLE);
                                holder.getDate().setVisibility(View.VISIBLE);
                            }

                        }
                    } else {
                        holder.getPendingText().setVisibility(View.GONE);
                        holder.getPendingIcon().setVisibility(View.GONE);
                        holder.getDate().setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without a map entry, scorm is judged from the item's own content type,
                    // compared in lower case so "SCORM" also matches.
                    boolean isScorm = item.getContentType().toLowerCase().equals("scorm");
                    // The negation of the pending test above: a row shows progress when it is not
                    // scorm, or when its index is nonzero and either at least 100 or featured. A
                    // non-scorm lecture with getIndex() 7 shows "Progress:" and a bar of 70.
                    if (!isScorm || item.getIndex() != 0 && (item.getIndex() >= 100 || item.isFeatured())) {

                        holder.getPendingText().setVisibility(View.GONE);
                        holder.getPendingIcon().setVisibility(View.GONE);
                        holder.getDate().setVisibility(View.VISIBLE);
                        if (item.getIndex() == 0) {
                            holder.getDate().setText(AppUtils.translate("No progress"));
                        } else {
                            holder.getDate().setText(AppUtils.translate("Progress:"));
                        }

                        holder.getProgressBar().setVisibility(View.VISIBLE);
                        holder.getProgressBar().setProgress(item.getIndex() * 10);
                    } else {
                        // Scorm lectures that are not started, or partly done and not featured,
                        // show only the pending marker. Bar and label stay INVISIBLE, which keeps
                        // their space.
                        holder.getPendingText().setVisibility(View.VISIBLE);
                        holder.getPendingIcon().setVisibility(View.VISIBLE);
                        holder.getPendingText().setText(AppUtils.translate("Pending"));
                        holder.getProgressBar().setVisibility(View.INVISIBLE);
                        holder.getDate().setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Shared text holder for the exam and vignette branches. Each branch assigns it
                // before use.
                String s;
                if (listItem instanceof QuizAttempt) {
                    QuizAttempt question = (QuizAttempt) this.items.get(position);
                    if (!(v.getTag() instanceof ExamViewHolder)) {
                        AppUtils.logDebug("wrong pool - exam!!");
                    }
                    ExamViewHolder holder = (ExamViewHolder) v.getTag();
                    Picasso.get().load(question.getImageUrl()).fit().centerCrop().placeholder(DrawableRes.exam_placeholder).error(DrawableRes.exam_placeholder).into(holder.getThumbnail());
                    holder.getTitle().setText(question.getTitle());
                    // Same numbering pattern as lectures, with the "Exam %d" template.
                    holder.getNumberLabel().setText(String.format(AppUtils.translate("Exam %d"), new Object[]{question.getIncrementedIndex()}));
                    s = AppUtils.translate("Questions");
                    StringBuilder builder = new StringBuilder(s);
                    // Only mode 1 gets the bullet after "Questions", placed before the count text.
                    if (this.viewMode == 1) {
                        builder.append(" " + "\u2022");
                    }

                    holder.getQuestionsLabel().setText(builder.toString());
                    // The number beside "Questions" is getScore(), followed by a space.
                    holder.getQuestionCount().setText(question.getScore() + " ");
                    s = "";
                    // The result is compared ignoring case. "pass" shows getNote(), "fail" shows
                    // getDescription(), and any other value shows "Pending", each with its
                    // matching color and icon.
                    if (question.getResult().equalsIgnoreCase("pass")) {
                        s = question.getNote() + " ";
                        holder.getStatusText().setTextColor(Color.rgb(107, 177, 48));
                        holder.getStatusIcon().setBackgroundResource(DrawableRes.status_passed);
                    } else if (question.getResult().equalsIgnoreCase("fail")) {
                        s = s + question.getDescription() + " ";
                        holder.getStatusText().setTextColor(ContextCompat.getColor(this.context, ColorRes.status_failed));
                        holder.getStatusIcon().setBackgroundResource(DrawableRes.status_failed);
                    } else {
                        s = s + AppUtils.translate("Pending");
                        holder.getStatusText().setTextColor(Color.rgb(158, 11, 15));
                        holder.getStatusIcon().setBackgroundResource(DrawableRes.status_pending);
                    }

                    holder.getStatusText().setText(s);
                    // Made visible first, then set again from the view mode just below. Only modes
                    // 1 and 4 leave status text and icon visible.
                    holder.getStatusText().setVisibility(View.VISIBLE);
                    if (this.viewMode != 1 && this.viewMode != 4) {
                        holder.getStatusText().setVisibility(View.INVISIBLE);
                        holder.getStatusIcon().setVisibility(View.INVISIBLE);
                    } else {
                        holder.getStatusText().setVisibility(View.VISIBLE);
                        holder.getStatusIcon().setVisibility(View.VISIBLE);
                    }

                    Picasso.get().load(question.getImageUrl()).fit().centerCrop().placeholder(DrawableRes.exam_default).error(DrawableRes.exam_default).into(holder.getThumbnail());
                    // The date shows only in modes 1 and 4, for a pass or fail result, when
                    // isPassed() is true and getDuration() is positive.
                    if (this.viewMode == 1 || this.viewMode == 4) {
                        if (question.getResult().equalsIgnoreCase("pass") || question.getResult().equalsIgnoreCase("fail")) {
                            if (question.isPassed() && question.getDuration() > 0L) {
                                // getDuration() is treated as seconds and multiplied by 1000 for
                                // the millisecond formatter, so 60 becomes 60000. The translated
                                // "on %s" template must keep its %s.
                                holder.getDateText().setText(String.format(AppUtils.translate("on %s"), new Object[]{DateTimeUtils.formatDefaultDateMillis(question.getDuration() * 1000L)}));
                                holder.getDateText().setVisibility(View.VISIBLE);
                                // Returns early so the line that hides the date is skipped. Every
                                // other exam row falls through and hides it.
                                return v;
                            }
                        }
                    }

                    // Hidden rather than left as is, so a recycled row never shows an earlier
                    // item's date.
                    holder.getDateText().setVisibility(View.INVISIBLE);
                } else if (listItem instanceof ResourceItem) {
                    ResourceItem syraLor = (ResourceItem) this.items.get(position);
                    if (!(v.getTag() instanceof SyraLorViewHolder)) {
                        AppUtils.logDebug("wrong pool - JT!!");
                    }
                    SyraLorViewHolder holder = (SyraLorViewHolder) v.getTag();
                    holder.getTitle().setText(syraLor.getTitle());
                    // An empty image URL skips loading, cancels any pending load into the view
                    // and shows the placeholder.
                    if (!TextUtils.isEmpty(syraLor.getUrl())) {
                        Picasso.get().load(syraLor.getUrl()).fit().centerCrop().placeholder(DrawableRes.job_training_placeholder).error(DrawableRes.job_training_placeholder).into(holder.getThumbnail());
                    } else {
                        Picasso.get().cancelRequest(holder.getThumbnail());
                        holder.getThumbnail().setImageResource(DrawableRes.job_training_placeholder);
                    }

                    // getTimestamp() is in seconds. A positive value shows "Date of attendance:"
                    // followed by a date, and 0 or less hides the date view.
                    if (syraLor.getTimestamp() > 0L) {
                        holder.getDate().setVisibility(View.VISIBLE);
                        StringBuilder title = new StringBuilder();
                        // Uses the device's default time zone, so the day shown can differ between
                        // zones for the same timestamp.
                        Calendar englishDate = Calendar.getInstance();
                        englishDate.setTimeInMillis(syraLor.getTimestamp() * 1000L);
                        // Calendar field 2 is MONTH and style 1 is SHORT, so this appends the
                        // abbreviated month name in the default locale.
                        title.append(englishDate.getDisplayName(2, 1, Locale.getDefault()));
                        // Field 5 is DAY_OF_MONTH and field 1 is YEAR, giving the pattern "<short
                        // month> <day>, <year>".
                        title.append(" " + englishDate.get(5));
                        title.append(", " + englishDate.get(1));
                        holder.getDate().setText(String.format(AppUtils.translate("Date of attendance: %s"), new Object[]{title.toString()}));
                    } else {
                        holder.getDate().setVisibility(View.INVISIBLE);
                    }

                    // Numbered with the "On-the-Job Training %d" template and
                    // getIncrementedIndex().
                    holder.getNumberLabel().setText(String.format(AppUtils.translate("On-the-Job Training %d"), new Object[]{syraLor.getIncrementedIndex()}));
                    // Status shows only in modes 1 and 4 and only when isRequired() is true. The
                    // status text itself is not set here, only its color and the icon.
                    if (this.viewMode != 1 && this.viewMode != 4) {
                        holder.getStatusText().setVisibility(View.INVISIBLE);
                        holder.getStatusIcon().setVisibility(View.INVISIBLE);
                    } else if (syraLor.isRequired()) {
                        holder.getStatusText().setVisibility(View.VISIBLE);
                        holder.getStatusIcon().setVisibility(View.VISIBLE);
                        holder.getStatusText().setTextColor(Color.rgb(107, 177, 48));
                        holder.getStatusIcon().setImageResource(DrawableRes.status_passed);
                    } else {
                        holder.getStatusText().setVisibility(View.INVISIBLE);
                        holder.getStatusIcon().setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (listItem instanceof OptionItem) {
                        OptionItem event = (OptionItem) this.items.get(position);
                        if (!(v.getTag() instanceof EventViewHolder)) {
                            AppUtils.logDebug("wrong pool - event!!");
                        }
                        EventViewHolder holder = (EventViewHolder) v.getTag();
                        // Event rows never show the subtitle view.
                        holder.getSubtitle().setVisibility(View.INVISIBLE);
                        holder.getTitle().setText(event.getTitle());
                        holder.getNumberLabel().setText(String.format(AppUtils.translate("Event %d"), new Object[]{event.getIncrementedIndex()}));
                        // Events whose getEventType() is 1 use the primary icon, all others the
                        // default one. The chosen icon is both the fallback for a missing image
                        // and the placeholder while an image loads.
                        int res = event.getEventType() == 1 ? DrawableRes.event_icon_primary : DrawableRes.event_icon_default;
                        if (TextUtils.isEmpty(event.getImageUrl())) {
                            // Cancelling any pending load into this view keeps an earlier event's
                            // image from arriving after the icon is set.
                            Picasso.get().cancelRequest(holder.getThumbnail());
                            holder.getThumbnail().setImageResource(res);
                        } else {
                            Picasso.get().load(event.getImageUrl()).fit().centerCrop().placeholder(res).error(res).into(holder.getThumbnail());
                        }

                        // Made visible first, then hidden again below for modes other than 1 and
                        // 4.
                        holder.getRegistrationText().setVisibility(View.VISIBLE);
                        holder.getRegistrationIcon().setVisibility(View.VISIBLE);
                        if (this.viewMode == 1 || this.viewMode == 4) {
                            // isEnabled() decides between "Registered", with the passed icon and
                            // color, and "Not Registered", with the pending icon and color.
                            if (!event.isEnabled()) {
                                holder.getRegistrationText().setTextColor(Color.rgb(158, 11, 15));
                                holder.getRegistrationText().setText(AppUtils.translate("Not Registered"));
                                holder.getRegistrationIcon().setImageResource(DrawableRes.status_pending);
                            } else {
                                holder.getRegistrationText().setTextColor(Color.rgb(107, 177, 48));
                                holder.getRegistrationText().setText(AppUtils.translate("Registered"));
                                holder.getRegistrationIcon().setImageResource(DrawableRes.status_passed);
                            }

                            // The completion status shows only for events where isRequired() is
                            // true. Its text comes from the layout, since only color and icon are
                            // set here.
                            if (event.isRequired()) {
                                holder.getStatusText().setVisibility(View.VISIBLE);
                                holder.getStatusIcon().setVisibility(View.VISIBLE);
                                holder.getStatusText().setTextColor(Color.rgb(107, 177, 48));
                                holder.getStatusIcon().setImageResource(DrawableRes.status_passed);
                            } else {
                                holder.getStatusText().setVisibility(View.INVISIBLE);
                                holder.getStatusIcon().setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.getRegistrationText().setVisibility(View.INVISIBLE);
                            holder.getRegistrationIcon().setVisibility(View.INVISIBLE);
                            holder.getStatusText().setVisibility(View.INVISIBLE);
                            holder.getStatusIcon().setVisibility(View.INVISIBLE);
                        }
                    } else if (listItem instanceof Assessment) {
                        Assessment poll = (Assessment) this.items.get(position);
                        // Unlike the other branches, there is no tag check here. A holder of
                        // another type throws at this cast and ends in the catch.
                        PollViewHolder holder = (PollViewHolder) v.getTag();
                        Picasso.get().load(poll.getImage()).fit().centerCrop().placeholder(DrawableRes.poll_placeholder).error(DrawableRes.poll_placeholder).into(holder.getThumbnail());
                        holder.getTitle().setText(poll.getTitle());
                        holder.getNumberLabel().setText(String.format(AppUtils.translate("Poll %d"), new Object[]{poll.getIncrementedIndex()}));
                        String btnTextMessage = AppUtils.translate("Questions");
                        StringBuilder builder = new StringBuilder(btnTextMessage);
                        if (this.viewMode == 1) {
                            builder.append(" " + "\u2022");
                        }

                        holder.getQuestionsLabel().setText(builder.toString());
                        // The count shown is getCount() followed by a space.
                        holder.getQuestionCount().setText(poll.getCount() + " ");
                        btnTextMessage = "";
                        // isRequired() gives "Completed". When isStatsVisible() is also true, it
                        // adds a separator and "View Results", so the untranslated text reads
                        // "Completed • View Results". Otherwise the text is "Pending".
                        if (poll.isRequired()) {
                            if (poll.isStatsVisible()) {
                                btnTextMessage = btnTextMessage + AppUtils.translate("Completed");
                                btnTextMessage = btnTextMessage + " " + "\u2022 ";
                                btnTextMessage = btnTextMessage + AppUtils.translate("View Results");
                            } else {
                                btnTextMessage = btnTextMessage + AppUtils.translate("Completed");
                            }

                            holder.getStatusText().setTextColor(Color.rgb(107, 177, 48));
                            holder.getStatusIcon().setImageResource(DrawableRes.status_passed);
                        } else {
                            btnTextMessage = btnTextMessage + AppUtils.translate("Pending");
                            holder.getStatusText().setTextColor(Color.rgb(158, 11, 15));
                            holder.getStatusIcon().setImageResource(DrawableRes.status_pending);
                        }

                        // Outside modes 1 and 4 the question label and count are hidden too, not
                        // just the status, which differs from the exam rows.
                        if (this.viewMode != 1 && this.viewMode != 4) {
                            holder.getQuestionsLabel().setVisibility(View.INVISIBLE);
                            holder.getQuestionCount().setVisibility(View.INVISIBLE);
                            holder.getStatusText().setVisibility(View.INVISIBLE);
                            holder.getStatusIcon().setVisibility(View.INVISIBLE);
                        } else {
                            holder.getQuestionsLabel().setVisibility(View.VISIBLE);
                            holder.getQuestionCount().setVisibility(View.VISIBLE);
                            holder.getStatusText().setVisibility(View.VISIBLE);
                            holder.getStatusIcon().setVisibility(View.VISIBLE);
                        }

                        // The text is set whether or not the view is visible, so switching modes
                        // later only needs a rebind.
                        holder.getStatusText().setText(btnTextMessage);
                    } else if (listItem instanceof VignetteFactory) {
                        VignetteFactory vignette = (VignetteFactory) this.items.get(position);
                        if (!(v.getTag() instanceof ExamViewHolder)) {
                            AppUtils.logDebug("wrong pool - vignette!!");
                        }
                        ExamViewHolder holder = (ExamViewHolder) v.getTag();
                        Picasso.get().load(vignette.getImageUrl()).fit().centerCrop().placeholder(DrawableRes.exam_placeholder).error(DrawableRes.exam_placeholder).into(holder.getThumbnail());
                        holder.getTitle().setText(vignette.getTitle());
                        holder.getNumberLabel().setText(String.format(AppUtils.translate("Vignette %d"), new Object[]{vignette.getIncrementedIndex()}));
                        StringBuilder bldDetail = new StringBuilder("");
                        // The literal comes first, so a null type does not throw and is shown as
                        // "Final exam".
                        if ("practice".equals(vignette.getType())) {
                            bldDetail.append(AppUtils.translate("Practice"));
                            // The bullet is added only in mode 1 and only for attempted vignettes.
                            if (this.viewMode == 1 && vignette.isAttempted()) {
                                bldDetail.append(" " + "\u2022");
                            }

                            holder.getQuestionsLabel().setText(bldDetail.toString());
                        } else {
                            bldDetail.append(AppUtils.translate("Final exam"));
                            if (this.viewMode == 1 && vignette.isAttempted()) {
                                bldDetail.append(" " + "\u2022");
                            }

                            holder.getQuestionsLabel().setText(bldDetail.toString());
                        }

                        // Cleared because vignettes show no count. The view may be recycled from
                        // an exam row, which does set one.
                        holder.getQuestionCount().setText("");
                        // "passed" and "pending" are matched ignoring case. Any other status,
                        // "failed" included, shows "Failed" with the failed color and icon.
                        if (vignette.getStatus().equalsIgnoreCase("passed")) {
                            s = AppUtils.translate("Passed");
                            holder.getStatusText().setTextColor(Color.rgb(107, 177, 48));
                            holder.getStatusIcon().setBackgroundResource(DrawableRes.status_passed);
                        } else if (vignette.getStatus().equalsIgnoreCase("pending")) {
                            s = AppUtils.translate("Pending");
                            holder.getStatusText().setTextColor(Color.rgb(158, 11, 15));
                            holder.getStatusIcon().setBackgroundResource(DrawableRes.status_pending);
                        } else {
                            s = AppUtils.translate("Failed");
                            holder.getStatusText().setTextColor(ContextCompat.getColor(this.context, ColorRes.status_failed));
                            holder.getStatusIcon().setBackgroundResource(DrawableRes.status_failed);
                        }

                        holder.getStatusText().setText(s);
                        // Made visible first, then set from the view mode below. Only modes 1 and
                        // 4 keep status text and icon visible.
                        holder.getStatusText().setVisibility(View.VISIBLE);
                        if (this.viewMode != 1 && this.viewMode != 4) {
                            holder.getStatusText().setVisibility(View.INVISIBLE);
                            holder.getStatusIcon().setVisibility(View.INVISIBLE);
                        } else {
                            holder.getStatusText().setVisibility(View.VISIBLE);
                            holder.getStatusIcon().setVisibility(View.VISIBLE);
                        }

                        Picasso.get().load(vignette.getImageUrl()).fit().centerCrop().placeholder(DrawableRes.vignette_placeholder).error(DrawableRes.vignette_placeholder).into(holder.getThumbnail());
                        if (this.viewMode == 1 || this.viewMode == 4) {
                            // Dates show only for a "passed" or "failed" status in modes 1 and 4,
                            // when isAttempted() is true and getCompletedAt() is positive.
                            if (vignette.getStatus().equalsIgnoreCase("passed") || vignette.getStatus().equalsIgnoreCase("failed")) {
                                if (vignette.isAttempted() && vignette.getCompletedAt() > 0L) {
                                    // getCompletedAt() is in seconds and is converted to
                                    // milliseconds before formatting.
                                    holder.getDateText().setText(String.format(AppUtils.translate("on %s"), new Object[]{DateTimeUtils.formatDefaultDateMillis(vignette.getCompletedAt() * 1000L)}));
                                    holder.getDateText().setVisibility(View.VISIBLE);
                                    // Returns before the line that hides the date view. Every
                                    // other vignette row hides it.
                                    return v;
                                }
                            }
                        }

                        holder.getDateText().setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return v;
    }

    /**
     * Modes 1, 2 and 4 change what getView shows. For exam and vignette rows, the status
     * visibility set at inflation uses the mode in force at that time.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and does not notify the list. The new
     * rows appear only once the caller triggers a refresh.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Stored only. getView does not read this flag.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * A blocked adapter gives every row the highlighted background unless hideStatus and
     * highlightDisabled override it.
     */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setHideScores(boolean hideScores) {
        this.hideScores = hideScores;
    }

    /**
     * Called from the shared lecture click listener with the lecture taken from the tapped view's
     * tag.
     */
    interface StepClickListener {
        void onLectureSelected(ContentItem item);
    }

    /**
     * Holds the child views of one poll row so binding avoids a findViewById per field. The status
     * text is the registration_text view.
     */
    private static class PollViewHolder {
        public ImageView thumbnail;
        protected RelativeLayout root;
        private TextView numberLabel;
        public TextView title;
        private TextView questionCount;
        private TextView questionsLabel;
        public TextView statusText;
        private ImageView statusIcon;

        ImageView getThumbnail() {
            return this.thumbnail;
        }

        void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        void setRoot(RelativeLayout root) {
            this.root = root;
        }

        TextView getNumberLabel() {
            return this.numberLabel;
        }

        void setNumberLabel(TextView numberLabel) {
            this.numberLabel = numberLabel;
        }

        TextView getTitle() {
            return this.title;
        }

        void setTitle(TextView title) {
            this.title = title;
        }

        TextView getQuestionCount() {
            return this.questionCount;
        }

        void setQuestionCount(TextView questionCount) {
            this.questionCount = questionCount;
        }

        TextView getQuestionsLabel() {
            return this.questionsLabel;
        }

        void setQuestionsLabel(TextView questionsLabel) {
            this.questionsLabel = questionsLabel;
        }

        TextView getStatusText() {
            return this.statusText;
        }

        void setStatusText(TextView statusText) {
            this.statusText = statusText;
        }

        ImageView getStatusIcon() {
            return this.statusIcon;
        }

        void setStatusIcon(ImageView statusIcon) {
            this.statusIcon = statusIcon;
        }
    }

    /**
     * Holds the child views of one event row. The registration icon is the status_icon view, and
     * the completion status uses completion_text and completion_icon.
     */
    private static class EventViewHolder {
        protected RelativeLayout root;
        private TextView numberLabel;
        private TextView title;
        protected TextView subtitle;
        protected ImageView thumbnail;
        public TextView registrationText;
        private ImageView registrationIcon;
        public TextView statusText;
        private ImageView statusIcon;

        void setRoot(RelativeLayout root) {
            this.root = root;
        }

        TextView getNumberLabel() {
            return this.numberLabel;
        }

        void setNumberLabel(TextView numberLabel) {
            this.numberLabel = numberLabel;
        }

        TextView getTitle() {
            return this.title;
        }

        void setTitle(TextView title) {
            this.title = title;
        }

        TextView getSubtitle() {
            return this.subtitle;
        }

        void setSubtitle(TextView subtitle) {
            this.subtitle = subtitle;
        }

        ImageView getThumbnail() {
            return this.thumbnail;
        }

        void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        TextView getRegistrationText() {
            return this.registrationText;
        }

        void setRegistrationText(TextView registrationText) {
            this.registrationText = registrationText;
        }

        ImageView getRegistrationIcon() {
            return this.registrationIcon;
        }

        void setRegistrationIcon(ImageView registrationIcon) {
            this.registrationIcon = registrationIcon;
        }

        TextView getStatusText() {
            return this.statusText;
        }

        void setStatusText(TextView statusText) {
            this.statusText = statusText;
        }

        ImageView getStatusIcon() {
            return this.statusIcon;
        }

        void setStatusIcon(ImageView statusIcon) {
            this.statusIcon = statusIcon;
        }
    }

    /**
     * Holds the child views of one job-training row, found once at inflation and reused whenever
     * the row is recycled.
     */
    private static class SyraLorViewHolder {
        protected RelativeLayout root;
        private TextView numberLabel;
        protected TextView title;
        protected TextView date;
        public TextView statusText;
        private ImageView statusIcon;
        private ImageView thumbnail;

        void setRoot(RelativeLayout root) {
            this.root = root;
        }

        TextView getNumberLabel() {
            return this.numberLabel;
        }

        void setNumberLabel(TextView numberLabel) {
            this.numberLabel = numberLabel;
        }

        TextView getTitle() {
            return this.title;
        }

        void setTitle(TextView title) {
            this.title = title;
        }

        TextView getDate() {
            return this.date;
        }

        void setDate(TextView date) {
            this.date = date;
        }

        TextView getStatusText() {
            return this.statusText;
        }

        void setStatusText(TextView statusText) {
            this.statusText = statusText;
        }

        ImageView getStatusIcon() {
            return this.statusIcon;
        }

        void setStatusIcon(ImageView statusIcon) {
            this.statusIcon = statusIcon;
        }

        ImageView getThumbnail() {
            return this.thumbnail;
        }

        void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Shared by exam and vignette rows, since both use view type 1 and the same layout. Any field
     * one kind sets must also be set by the other, or a recycled row shows stale content.
     */
    private static class ExamViewHolder {
        protected RelativeLayout root;
        private TextView numberLabel;
        protected TextView title;
        private TextView questionCount;
        private TextView statusText;
        private TextView questionsLabel;
        private ImageView statusIcon;
        public ImageView thumbnail;
        public TextView dateText;

        void setRoot(RelativeLayout root) {
            this.root = root;
        }

        TextView getNumberLabel() {
            return this.numberLabel;
        }

        void setNumberLabel(TextView numberLabel) {
            this.numberLabel = numberLabel;
        }

        TextView getTitle() {
            return this.title;
        }

        void setTitle(TextView title) {
            this.title = title;
        }

        TextView getQuestionCount() {
            return this.questionCount;
        }

        void setQuestionCount(TextView questionCount) {
            this.questionCount = questionCount;
        }

        TextView getStatusText() {
            return this.statusText;
        }

        void setStatusText(TextView statusText) {
            this.statusText = statusText;
        }

        TextView getQuestionsLabel() {
            return this.questionsLabel;
        }

        void setQuestionsLabel(TextView questionsLabel) {
            this.questionsLabel = questionsLabel;
        }

        ImageView getStatusIcon() {
            return this.statusIcon;
        }

        void setStatusIcon(ImageView statusIcon) {
            this.statusIcon = statusIcon;
        }

        ImageView getThumbnail() {
            return this.thumbnail;
        }

        void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        TextView getDateText() {
            return this.dateText;
        }

        void setDateText(TextView dateText) {
            this.dateText = dateText;
        }
    }

    /**
     * Holds the child views of one lecture row. Several fields refer to views with other ids:
     * title is step_number, subtitle is step_title, date is progress_label, duration is
     * lecture_category, progressText is offline_status, and notice, label and badge make up the
     * supplemental-materials area.
     */
    private static class LectureViewHolder {
        protected RelativeLayout root;
        private TextView title;
        private ImageView icon;
        private RoundedImageView12 thumbnail;
        protected TextView subtitle;
        protected ProgressBar progressBar;
        protected TextView percentText;
        private TextView date;
        private TextView duration;
        protected TextView progressText;
        private RelativeLayout actions;
        private TextView pendingText;
        private ImageView pendingIcon;
        private RelativeLayout notice;
        private TextView label;
        private TextView badge;
        private RelativeLayout footer;
        private TextView hint;
        private ImageView hintIcon;
        private TextView hintText;

        void setRoot(RelativeLayout root) {
            this.root = root;
        }

        TextView getTitle() {
            return this.title;
        }

        void setTitle(TextView title) {
            this.title = title;
        }

        ImageView getIcon() {
            return this.icon;
        }

        void setIcon(ImageView icon) {
            this.icon = icon;
        }

        RoundedImageView12 getThumbnail() {
            return this.thumbnail;
        }

        void setThumbnail(RoundedImageView12 thumbnail) {
            this.thumbnail = thumbnail;
        }

        TextView getSubtitle() {
            return this.subtitle;
        }

        void setSubtitle(TextView subtitle) {
            this.subtitle = subtitle;
        }

        ProgressBar getProgressBar() {
            return this.progressBar;
        }

        void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        TextView getPercentText() {
            return this.percentText;
        }

        void setPercentText(TextView percentText) {
            this.percentText = percentText;
        }

        TextView getDate() {
            return this.date;
        }

        void setDate(TextView date) {
            this.date = date;
        }

        TextView getDuration() {
            return this.duration;
        }

        void setDuration(TextView duration) {
            this.duration = duration;
        }

        TextView getProgressText() {
            return this.progressText;
        }

        void setProgressText(TextView progressText) {
            this.progressText = progressText;
        }

        RelativeLayout getActions() {
            return this.actions;
        }

        void setActions(RelativeLayout actions) {
            this.actions = actions;
        }

        TextView getPendingText() {
            return this.pendingText;
        }

        void setPendingText(TextView pendingText) {
            this.pendingText = pendingText;
        }

        ImageView getPendingIcon() {
            return this.pendingIcon;
        }

        void setPendingIcon(ImageView pendingIcon) {
            this.pendingIcon = pendingIcon;
        }

        RelativeLayout getNotice() {
            return this.notice;
        }

        void setNotice(RelativeLayout notice) {
            this.notice = notice;
        }

        TextView getLabel() {
            return this.label;
        }

        void setLabel(TextView label) {
            this.label = label;
        }

        TextView getBadge() {
            return this.badge;
        }

        void setBadge(TextView badge) {
            this.badge = badge;
        }

        RelativeLayout getFooter() {
            return this.footer;
        }

        void setFooter(RelativeLayout footer) {
            this.footer = footer;
        }

        void setHint(TextView hint) {
            this.hint = hint;
        }

        ImageView getHintIcon() {
            return this.hintIcon;
        }

        void setHintIcon(ImageView hintIcon) {
            this.hintIcon = hintIcon;
        }

        TextView getHintText() {
            return this.hintText;
        }

        void setHintText(TextView hintText) {
            this.hintText = hintText;
        }
    }
}
