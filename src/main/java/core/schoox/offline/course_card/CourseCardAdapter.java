/*
 * Flattens a list of courses into RecyclerView rows, each course row followed by its lectures in
 * sort order, and draws each lecture's offline download state. setCourses stores the courses,
 * indexes them by id so lecture rows can find their course, rebuilds the rows through buildRows
 * and lets DiffUtil dispatch the changes. buildRows derives a numeric state for each lecture from
 * its OfflineContent, and for scorm also from files on disk. The lecture holder both draws that
 * state and maps overlay taps on it to ActionListener calls. Course rows expand or collapse by
 * key: the listener is told and the rows are rebuilt from selectedKeys.
 */
package core.schoox.offline.course_card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.data.local.OfflineContent;
import app.data.local.ExamAttemptData;
import app.data.local.LectureItem;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.FormatUtils;
import core.schoox.utils.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import resources.ColorIds;
import resources.DrawableIds;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Adapter for the Offline View
 */
public class CourseCardAdapter extends RecyclerView.Adapter {
    /**
     * Courses last given to setCourses, read as ExamAttemptData; the source for coursesById and
     * for every rebuild.
     */
    private List items = new ArrayList<>();
    /**
     * Flattened ListItem rows currently shown; every position-based adapter method indexes into
     * this list, and each rebuild replaces it rather than changing it.
     */
    private List visibleRows = new ArrayList<>();
    /**
     * Course lookup for lecture rows, keyed by getUserId and queried with a lecture's
     * getLectureId; refilled on every setCourses.
     */
    private final Map coursesById = new HashMap<>();
    /**
     * When true, course info is shown and courses can collapse; when false, every course is
     * expanded and lecture rows get lock styling.
     */
    private final boolean showInfo;
    private boolean hideGoButton;
    private final ActionListener listener;
    /**
     * Keys built by buildKey for the expanded courses; read only when showInfo is true.
     */
    private List selectedKeys;

    /**
     * Row callbacks; onExpand and onCollapse receive the key from buildKey, not a bare id.
     */
    interface ActionListener {
        void onExpand(String courseId);

        void onRefresh(ExamAttemptData course, LectureItem lecture);

        void onCollapse(String courseId);

        void onLectureClicked(ExamAttemptData course, LectureItem lecture);

        void onRestartDownload(ExamAttemptData course, LectureItem lecture);

        void onStopDownload(ExamAttemptData course, LectureItem lecture);

    }

    /**
     * One adapter row: type doubles as the RecyclerView view type, and state is fixed when the row
     * is built, so a new download state only shows after a rebuild.
     */
    static class ListItem {
        final int type; // 0 = course item, 1 = lecture item
        final Object item; // Either ExamAttemptData or LectureItem
        final int state; // collapsed flag for courses, download state for lectures

        private ListItem(int type, Object item, int state) {
            this.type = type;
            this.item = item;
            this.state = state;
        }

        /**
         * Stores the collapsed flag as 1 or 0; a null isCollapsed fails on unboxing.
         */
        static ListItem forCourse(ExamAttemptData item, Boolean isCollapsed) {
            return new ListItem(0, item, isCollapsed ? 1 : 0);
        }

        static ListItem forLecture(LectureItem item, int state) {
            return new ListItem(1, item, state);
        }

        @Override
        public int hashCode() {
            // Mixes type, item class, the item's own hash and state, so the same lecture with a
            // new download state hashes differently and its row is marked changed.
            return Arrays.hashCode(new Object[]{type, item.getClass(), item.hashCode(), state});
        }

    }

    /**
     * A DiffUtil callback for comparing lists of hashCode
     */
    static class RowDiffCallback extends DiffUtil.Callback {
        /**
         * The old list is the previous visibleRows captured before the rebuild; the new list is
         * the freshly built one.
         */
        private List oldRows, newRows;

        RowDiffCallback(List oldRows, List newRows) {
            this.oldRows = oldRows;
            this.newRows = newRows;
        }

        @Override
        public int getNewListSize() {
            return newRows.size();
        }

        @Override
        public int getOldListSize() {
            return oldRows.size();
        }

        @Override
        public boolean areContentsTheSame(int oldPos, int newPos) {
            // Equal hash codes count as equal contents; ListItem overrides only hashCode, so this
            // is the sole content check.
            return ((ListItem) oldRows.get(oldPos)).hashCode() == ((ListItem) newRows.get(newPos)).hashCode();
        }

        @Override
        public boolean areItemsTheSame(int oldPos, int newPos) {
            // Rows are matched by their item's class alone, so any two course rows or any two
            // lecture rows count as the same item and their differences surface as content
            // changes.
            return ((ListItem) oldRows.get(oldPos)).item.getClass() == ((ListItem) newRows.get(newPos)).item.getClass();
        }
    }

    /**
     * Create a new adapter for offline course card content.
     *
     * @param showInfo       show the course info and collapse courses whose key is not selected
     * @param hideGoButton   Hide the button that navigates to the online course card
     * @param selectedKeys   keys of the expanded courses
     * @param actionListener Callbacks Listener
     */
    public CourseCardAdapter(boolean showInfo, boolean hideGoButton, List selectedKeys, ActionListener actionListener) {
        super();
        this.showInfo = showInfo;
        this.hideGoButton = hideGoButton;
        this.listener = actionListener;
        // A null list becomes an empty one, so no key matches and, with showInfo, every course
        // starts collapsed; otherwise subList over the full range is a view backed by the caller's
        // list, so keys the caller adds later are seen here.
        this.selectedKeys = selectedKeys == null ? new ArrayList() : selectedKeys.subList(0, selectedKeys.size());
    }

    private void indexCourses() {
        // Cleared first so courses dropped from the new list no longer resolve for lecture rows; a
        // duplicate id keeps the last course put.
        coursesById.clear();
        for (ExamAttemptData item : (List<ExamAttemptData>) items) {
            // the courses table's id is read into userId, a lecture's course id into lectureId
            coursesById.put(item.getUserId(), item);
        }
    }

    /**
     * Flattens the content to a list of either course or lecture items
     */
    private List buildRows() {
        // Example: course A expanded with lectures of sort order 3 and 1, then course B collapsed,
        // gives rows A, lecture 1, lecture 3, B.
        List newRows = new ArrayList();
        for (ExamAttemptData course : (List<ExamAttemptData>) items) {
            // Without showInfo nothing collapses; with it, a course stays expanded only while its
            // key is in selectedKeys.
            boolean isCollapsed = showInfo && !selectedKeys.contains(buildKey(course));
            newRows.add(ListItem.forCourse(course, isCollapsed));
            if (isCollapsed) continue;

            List lectures = new ArrayList();
            for (LectureItem lecture : course.getAnswers()) {
                OfflineContent download = lecture.getOfflineContent();
                int state;
                // Scorm downloads are also judged by files on disk: the zip at getFilePath, plus
                // course/configuration.js and course/ScormPlayer.zip inside the folder named by
                // that path without .zip, so /d/c.zip gives the folder /d/c.
                if (lecture.getStatus().equalsIgnoreCase("scorm")) {
                    File configurationExists = new File(download.getFilePath().replace(".zip", "") + "/course/configuration.js");
                    File playerExists = new File(download.getFilePath().replace(".zip", "") + "/course/ScormPlayer.zip");
                    File fileExists = new File(download.getFilePath());
                    boolean dneConfig, dnePlayer, dneFile;
                    // Each flag holds whether its file exists. With retry count 0: any version
                    // from 1 to 99 gives 4; version 0 with no file present gives 3; version 0 with
                    // the zip present gives 7; version 100 with the zip present gives 7. Version
                    // 100 with the zip absent gives 2 if unsynced and 5 if synced.
                    dneConfig = configurationExists.exists();
                    dneFile = fileExists.exists();
                    dnePlayer = playerExists.exists();

                    // Branches are tried in order, so expiry outranks everything and a completed
                    // download outranks any version or file check.
                    if (lecture.isDownloaded()) {
                        /* state_expired */
                        state = 8;
                    } else if (download.isCompleted()) {
                        // State 6 is drawn as stopped with a retry icon, and its overlay tap
                        // restarts the download.
                        state = 6;
                    } else if (download.getRetryCount() > 0 || download.getVersion() > 0 && download.getVersion() < 100 || download.getRetryCount() == 0 && download.getVersion() == 40 && (dneFile || dnePlayer || dneConfig)) {
                        /* state_downloading */
                        state = 4;
                    } else if (download.getVersion() < 0 || download.getRetryCount() == 0 && download.getVersion() != 100 && download.getVersion() != 40 && (dneFile || dnePlayer) || download.getRetryCount() == 0 && download.getVersion() == 100 && dneFile) {
                        /* state_error */
                        state = 7;
                    } else if (download.getVersion() == 0 && !dneFile && !dnePlayer && !dneConfig) {
                        /* state_enqueue */
                        state = 3;
                    } else if (!download.isSynced()) {
                        /* state_complete */
                        state = 2;
                    } else {
                        /* state_syncing */
                        state = 5;
                    }
                } else {
                    /* not a scorm course */

                    // Set the state based on download attributes
                    if (lecture.isDownloaded()) {
                        /* state_expired */
                        state = 8;
                    } else if (download.isCompleted()) {
                        // As in the scorm branch, a completed download gives 6. Past that, a retry
                        // count above 0 or a version from 1 to 99 gives 4, a negative version
                        // gives 7, version 0 gives 3, and version 100 or more gives 2 until
                        // synced, then 5.
                        state = 6;
                    } else if (download.getRetryCount() > 0 || download.getVersion() > 0 && download.getVersion() < 100) {
                        /* state_downloading */
                        state = 4;
                    } else if (download.getVersion() < 0) {
                        /* state_error */
                        state = 7;
                    } else if (download.getVersion() < 1) {
                        /* state_enqueue */
                        state = 3;
                    } else if (!download.isSynced()) {
                        /* state_complete */
                        state = 2;
                    } else {
                        /* state_syncing */
                        state = 5;
                    }
                }
                // The state is fixed into the row here; binding reads it but never recomputes it.
                lectures.add(ListItem.forLecture(lecture, state));
            }

            // Sort lectures asc by lecture number
            Collections.sort(lectures, new Comparator() {
                // Ascending by getSortOrder; Collections.sort is stable, so lectures with equal
                // sort orders keep their source order.
                public int compareItems(ListItem a, ListItem b) {
                    return Integer.compare(((LectureItem) a.item).getSortOrder(), ((LectureItem) b.item).getSortOrder());
                }

                @Override
                public int compare(Object a, Object b) {
                    return compareItems((ListItem) a, (ListItem) b);
                }
            });
            // Lectures follow their course row directly, so each course's block of rows is
            // contiguous.
            newRows.addAll(lectures);
        }
        return newRows;
    }

    /**
     * Computes the key identifying a course in the selected keys
     *
     * @param course the course
     * @return the key for the course
     */
    private String buildKey(ExamAttemptData course) {
        // Example: exam id 7 and user id 42 give "7_42"; keys in selectedKeys must use this exact
        // form to match.
        return course.getExamId() + "_" + course.getUserId();
    }

    @Override
    public int getItemCount() {
        return visibleRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type doubles as view type, so onCreateViewHolder gets 0 for courses and 1 for
        // lectures.
        return ((ListItem) visibleRows.get(position)).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((BaseViewHolder) holder, position);
    }

    public void bindRow(BaseViewHolder holder, int position) {
        // Binding reads visibleRows, so it sees the rows from the latest setCourses.
        holder.bind((ListItem) visibleRows.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than 0 inflates a lecture row.
        if (viewType == 0) {
            return new CourseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds2.courseRow, viewGroup, false));
        }
        return new LectureViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds2.lectureRow, viewGroup, false));
    }

    /**
     * An inner class, not static, so holders can read the adapter's showInfo, hideGoButton,
     * listener and coursesById.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View rawView) {
            super(rawView);
        }

        /**
         * Does nothing by default; subclasses call it first and then fill their own views.
         */
        void bind(ListItem item) {
        }
    }

    class CourseViewHolder extends BaseViewHolder {
        RoundedImageView thumbnail;
        TextView titleText;
        Button goButton;
        LinearLayout infoLayout;
        TextView lectureCountText;
        ImageView courseIcon;

        CourseViewHolder(View rawView) {
            super(rawView);
            this.thumbnail = rawView.findViewById(ViewIds.courseThumbnail);
            this.titleText = rawView.findViewById(ViewIds.courseTitle);
            this.goButton = rawView.findViewById(ViewIds.goToCourseButton);
            // The button text does not depend on the row, so it is set once per holder rather than
            // on each bind.
            this.goButton.setText(AppUtils.translate("Go to Course"));
            this.infoLayout = rawView.findViewById(ViewIds.courseInfoLayout);
            this.lectureCountText = rawView.findViewById(ViewIds.lecturesLabel);
            this.courseIcon = rawView.findViewById(ViewIds.courseToggleIcon);
        }

        @Override
        void bind(ListItem item) {
            super.bind(item);
            Context context = itemView.getContext();
            lectureCountText.setText(AppUtils.translate("Lectures:"));
            // getExamDescription is loaded as the thumbnail image, with the placeholder shown
            // while loading and on error.
            Picasso.get().load(((ExamAttemptData) item.item).getExamDescription())
                    .placeholder(DrawableIds.coursePlaceholder)
                    .error(DrawableIds.coursePlaceholder)
                    .into(thumbnail);
            titleText.setText(((ExamAttemptData) item.item).getExamTitle());
            infoLayout.setVisibility(showInfo ? View.VISIBLE : View.GONE);
            goButton.setVisibility(hideGoButton ? View.GONE : View.VISIBLE);
            // The course rides on the button's tag, so the click handler reads the row bound at
            // click time.
            goButton.setTag(item.item);

            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExamAttemptData course = (ExamAttemptData) v.getTag();
                    Intent intent = new Intent(context, Activity_CourseCard.class);
                    Bundle bundle = new Bundle();
                    // getUserId carries the course id here and is narrowed to int for the course
                    // card screen.
                    bundle.putInt("courseId", (int) course.getUserId());
                    bundle.putString("courseTitle", course.getExamTitle());
                    bundle.putString("imageUrl", course.getExamDescription());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            // State 1 is the collapsed flag set by ListItem.forCourse.
            Drawable toggleIcon = ContextCompat.getDrawable(context, item.state == 1 ? DrawableIds.collapsedIcon : DrawableIds.expandedIcon);

            DrawableCompat.setTint(toggleIcon, ContextCompat.getColor(context, ColorIds.accentColor));
            courseIcon.setImageDrawable(toggleIcon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles by key: a collapsed row asks to expand and an expanded one asks to
                    // collapse.
                    String key = buildKey((ExamAttemptData) item.item);
                    if (item.state == 1) {
                        listener.onExpand(key);
                    } else {
                        listener.onCollapse(key);
                    }
                    // Rebuilds rows from the same courses. buildRows reads selectedKeys, so the
                    // rows only change if the listener has altered that list, or replaced it
                    // through setSelectedKeys, before this line runs.
                    setCourses(items);
                }
            });
        }
    }

    class LectureViewHolder extends BaseViewHolder {
        RelativeLayout root;
        ImageView cover;
        ImageView stateIcon;
        TextView sizeText;
        TextView titleText;
        TextView statusLabel;
        TextView lectureTitle;
        FrameLayout overlay;
        ProgressBar downloadProgress;
        AppCompatImageView pendingIcon;
        AppCompatImageView completeIcon;
        AppCompatImageView errorIcon;
        AppCompatImageView retryIcon;
        ProgressBar syncProgress;
        TextView percentText;
        FloatingActionButton fab;
        TextView syncLabel;
        ProgressBar lectureProgress;

        /**
         * Create viewgroup for lecture rows
         */
        LectureViewHolder(View rawView) {
            super(rawView);
            this.root = rawView.findViewById(ViewIds.lectureRowRoot);
            this.cover = rawView.findViewById(ViewIds.lectureCover);
            this.stateIcon = rawView.findViewById(ViewIds.lectureStateIcon);
            this.sizeText = rawView.findViewById(ViewIds.lectureSize);
            this.titleText = rawView.findViewById(ViewIds.lectureNumber);
            this.statusLabel = rawView.findViewById(ViewIds.lectureStatus);
            this.lectureTitle = (TextView) rawView.findViewById(ViewIds.lectureName);
            this.overlay = rawView.findViewById(ViewIds.actionOverlay);
            this.downloadProgress = rawView.findViewById(ViewIds.downloadProgress);
            this.syncProgress = rawView.findViewById(ViewIds.syncProgress);
            this.pendingIcon = rawView.findViewById(ViewIds.pendingIcon);
            this.completeIcon = rawView.findViewById(ViewIds.completeIcon);
            this.retryIcon = rawView.findViewById(ViewIds.retryIcon);
            this.errorIcon = rawView.findViewById(ViewIds.errorIcon);
            this.percentText = rawView.findViewById(ViewIds.percentText);
            this.fab = rawView.findViewById(ViewIds.actionFab);
            this.lectureProgress = rawView.findViewById(ViewIds.lectureProgress);
            this.syncLabel = rawView.findViewById(ViewIds.syncLabel);
        }

        @Override
        void bind(ListItem item) {
            super.bind(item);
            // Lock styling applies only when course info is hidden; a locked lecture's overlay
            // turns invisible, so its download actions cannot be tapped.
            if (!showInfo) {
                overlay.setVisibility(((LectureItem) item.item).isLocked() ? View.INVISIBLE : View.VISIBLE);
                root.setBackgroundResource(((LectureItem) item.item).isLocked() ? ColorIds.lockedBackground : ColorIds.rowBackground);
            }
            // The lecture's getLectureId is matched against the course ids indexed by
            // indexCourses, so setCourses must have included this lecture's course.
            final ExamAttemptData course = (ExamAttemptData) coursesById.get(((LectureItem) item.item).getLectureId());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isDownloaded marks an expired lecture here: tapping it shows a dialog
                    // instead of opening the lecture.
                    if (((LectureItem) item.item).isDownloaded()) {
                        new AlertDialog.Builder(itemView.getContext())
                                .setMessage(AppUtils.translate("Some downloads are expired and have become inaccessible. Please download again to continue having offline access"))
                                .setCancelable(false)
                                .setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        /* not expired */
                        listener.onLectureClicked(course, ((LectureItem) item.item));
                    }
                }
            });
            // getDescription is loaded as the lecture cover, with the placeholder shown while
            // loading and on error.
            Picasso.get().load(((LectureItem) item.item).getDescription())
                    .placeholder(DrawableIds.lecturePlaceholder)
                    .error(DrawableIds.lecturePlaceholder)
                    .into(cover);

            OfflineContent download = ((LectureItem) item.item).getOfflineContent();

            // Expired outranks failed, and a negative version marks a failed download.
            if (((LectureItem) item.item).isDownloaded()) {
                statusLabel.setVisibility(View.VISIBLE);
                statusLabel.setText(AppUtils.translate("Expired"));
            } else if (download != null && download.getVersion() < 0) {
                statusLabel.setVisibility(View.VISIBLE);
                statusLabel.setText(AppUtils.translate("Failed"));
            } else {
                statusLabel.setVisibility(View.INVISIBLE);
            }

            // Defaults are restored on every bind because holders are recycled and the type switch
            // below hides some of these views.
            sizeText.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.VISIBLE);
            syncLabel.setVisibility(View.GONE);
            lectureProgress.setVisibility(View.VISIBLE);

            // This local lectureTitle hides the field of the same name, hence this.lectureTitle
            // further down.
            String lectureSubtitle;
            String lectureTitle;

            //handle different lecture types (the content type is kept in status, the fileType column)
            switch (((LectureItem) item.item).getStatus()) {
                // getStatus holds the content type; each case picks the size text and the parts of
                // the title.
                case "video":
                    // The shown size scales the file size by getRevision as a percent: revision 50
                    // on a file size of 2,000,000 gives 1,000,000.
                    sizeText.setText(FormatUtils.formatSize((((LectureItem) item.item).getRevision() * 0.01 * ((LectureItem) item.item).getFileSize())));
                    lectureSubtitle = ((LectureItem) item.item).getSortOrder() + " \u2022 " + ((LectureItem) item.item).getStatus() + " \u2022 " + FormatUtils.formatSize(((LectureItem) item.item).getFileSize());

                    // The title joins sort order, type and full size, e.g. "Lecture 3 • video •"
                    // followed by the formatted size.
                    lectureTitle = String.format(AppUtils.translate("Lecture %s"), lectureSubtitle);
                    break;
                case "pdf":
                case "ppt":
                case "word":
                case "excel":
                    sizeText.setText(FormatUtils.formatSize(((LectureItem) item.item).getFileSize()));
                    // Exactly one page uses the singular text; any other count is formatted into
                    // the plural text.
                    String pagesText = ((LectureItem) item.item).getPageCount() == 1 ? AppUtils.translate("1 Page") : String.format(AppUtils.translate("%d Pages"), ((LectureItem) item.item).getPageCount());
                    lectureTitle = String.format(AppUtils.translate("Lecture %s"), ((LectureItem) item.item).getSortOrder() + " \u2022 " + ((LectureItem) item.item).getStatus() + " \u2022 " + pagesText);
                    break;
                case "scorm":
                    sizeText.setText(FormatUtils.formatSize(((LectureItem) item.item).getFileSize()));
                    // Scorm rows hide the lecture progress bar and show a sync label instead.
                    lectureProgress.setVisibility(View.INVISIBLE);
                    stateIcon.setVisibility(View.VISIBLE);
                    syncLabel.setVisibility(View.VISIBLE);
                    // A pending lecture sync outranks a positive revision; with neither, the label
                    // is hidden.
                    if (((LectureItem) item.item).getLectureSync() != null) {
                        syncLabel.setText(AppUtils.translate("Pending progress sync"));
                    } else if (((LectureItem) item.item).getRevision() > 0) {
                        syncLabel.setText(AppUtils.translate("Synced"));
                    } else {
                        syncLabel.setVisibility(View.GONE);
                    }
                    lectureTitle = String.format(AppUtils.translate("Lecture %s"), ((LectureItem) item.item).getSortOrder() + "");
                    break;
                default:
                    // Unknown types hide the size and state icon, and the title keeps only sort
                    // order and type.
                    sizeText.setVisibility(View.INVISIBLE);
                    stateIcon.setVisibility(View.INVISIBLE);
                    lectureTitle = String.format(AppUtils.translate("Lecture %s"), ((LectureItem) item.item).getSortOrder() + " \u2022 " + ((LectureItem) item.item).getStatus());
                    break;
            }
            // Expired lectures show only the sort order in the title, dropping type, size and
            // pages.
            if (((LectureItem) item.item).isDownloaded()) {
                titleText.setText(String.format(AppUtils.translate("Lecture %s"), ((LectureItem) item.item).getSortOrder() + " \u2022"));
            } else {
                titleText.setText(lectureTitle);
            }
            this.lectureTitle.setText(((LectureItem) item.item).getTitle());


            // Every action icon is reset before the state switch reveals the one for this row.
            pendingIcon.setVisibility(View.INVISIBLE);
            completeIcon.setVisibility(View.INVISIBLE);
            percentText.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.INVISIBLE);
            retryIcon.setVisibility(View.INVISIBLE);
            errorIcon.setVisibility(View.INVISIBLE);
            syncProgress.setVisibility(View.INVISIBLE);
            downloadProgress.setVisibility(View.VISIBLE);

            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps act on the state fixed at build time: 8 falls through to 5 and
                    // refreshes, 3 falls through to 6 and 7 and restarts, 4 stops the download,
                    // and 2 has no case, so it does nothing.
                    switch (item.state) {
                        case 8: {
                            /* Expired */
                        }
                        case 5: {
                            /* Syncing */
                            listener.onRefresh(course, ((LectureItem) item.item));
                            break;
                        }
                        case 3: {
                            /* Waiting */
                        }
                        case 6:
                        case 7: {
                            /* Stopped + Error */
                            listener.onRestartDownload(course, ((LectureItem) item.item));
                            break;
                        }
                        case 4: {
                            /* Downloading */
                            listener.onStopDownload(course, ((LectureItem) item.item));
                            break;
                        }
                    }
                }
            });
            // getRevision drives the lecture progress bar, which scorm rows hide above.
            lectureProgress.setProgress(((LectureItem) item.item).getRevision());
            // Non-scorm rows show download progress and percent from the version, so version 40
            // gives 40%; for scorm rows the bar is set only in state 2, to 100.
            if (!(((LectureItem) item.item).getStatus().equalsIgnoreCase("scorm"))) {
                downloadProgress.setProgress(download.getVersion());
                percentText.setText(download.getVersion() + "%");
            }

            // Each state reveals its own icon on top of the reset defaults.
            switch (item.state) {
                case 2: {
                    /* Complete */
                    completeIcon.setVisibility(View.VISIBLE);
                    if (((LectureItem) item.item).getStatus().equalsIgnoreCase("scorm")) {
                        downloadProgress.setProgress(100);
                        downloadProgress.setVisibility(View.VISIBLE);
                        syncProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                case 3: {
                    /* Waiting */
                    pendingIcon.setVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    // A downloading scorm row shows syncProgress in place of the percent text and
                    // download bar.
                    if (((LectureItem) item.item).getStatus().equalsIgnoreCase("scorm")) {
                        percentText.setVisibility(View.INVISIBLE);
                        downloadProgress.setVisibility(View.INVISIBLE);
                        syncProgress.setVisibility(View.VISIBLE);
                    } else {
                        /* Downloading */
                        percentText.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        syncProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                // Syncing shows the button in the accent color; an overlay tap in this state calls
                // onRefresh.
                case 5: {
                    /* Syncing */
                    fab.setVisibility(View.VISIBLE);
                    fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), ColorIds.accentColor)));
                    break;
                }
                case 6: {
                    /* Stopped */
                    retryIcon.setVisibility(View.VISIBLE);
                    break;
                }
                case 7: {
                    /* Error */
                    errorIcon.setVisibility(View.VISIBLE);
                    break;
                }
                // Expired rows hide the download bar and show the button tinted with the expired
                // color.
                case 8: {
                    /* Expired */
                    fab.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.INVISIBLE);
                    fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), ColorIds.expiredColor)));
                    break;
                }
            }
        }
    }

    /**
     * Order matters: items and coursesById are updated before the diff is dispatched, since
     * dispatchUpdatesTo can trigger binds that look up courses.
     */
    public void setCourses(List courses) {
        this.items = courses;
        indexCourses();
        // A view over the previous rows; it stays intact because visibleRows is then replaced by a
        // new list rather than changed in place.
        List oldRows = visibleRows.subList(0, visibleRows.size());
        visibleRows = buildRows();
        RowDiffCallback diffCallback = new RowDiffCallback(oldRows, visibleRows);
        // calculateDiff runs on the calling thread, and its result is applied to this adapter
        // right away.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(diffCallback);
        diff.dispatchUpdatesTo(this);
    }

    public void setSelectedKeys(List keys) {
        // Replaces the key list without rebuilding; the change shows at the next setCourses,
        // including the one a course row tap triggers.
        selectedKeys = keys;
    }
}
