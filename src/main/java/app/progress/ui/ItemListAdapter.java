/*
 * Lists the items of one section in a nested RecyclerView, showing one of three lists chosen at
 * construction. Courses are shown when showCourses is set, polls when only showQuizzes is set, and
 * events otherwise. getItemCount and getItemViewType apply the same rule. The view type (0 course,
 * 2 poll, 1 event) picks the layout in onCreateViewHolder and the binding branch in
 * onBindViewHolder. Only course rows respond to clicks, passing their CourseItem to the
 * ItemSelectionListener.
 */
package app.progress.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ItemListAdapter extends RecyclerView.Adapter {

    /**
     * Raw lists kept as passed in. Bind casts courseItems elements to CourseItem, sectionItems
     * elements to EventItem and quizItems elements to PollItem. Only the list chosen by the flags
     * is ever read.
     */
    private final ArrayList courseItems;
    private final ArrayList sectionItems;
    private final ArrayList quizItems;
    /**
     * showCourses takes precedence over showQuizzes: with both true, courses are shown.
     */
    private boolean showCourses;
    private boolean showQuizzes;
    private final ItemSelectionListener listener;

    public interface ItemSelectionListener {
        void onItemSelected(CourseItem item);
    }

    public ItemListAdapter(ArrayList courseItems, ArrayList sectionItems, ArrayList quizItems, boolean showCourses, boolean showQuizzes, ItemSelectionListener listener) {
        this.courseItems = courseItems;
        this.sectionItems = sectionItems;
        this.quizItems = quizItems;
        this.showCourses = showCourses;
        this.showQuizzes = showQuizzes;
        this.listener = listener;
    }

    private void onItemClick(CourseItem data, View v) {
        listener.onItemSelected(data);
    }

    @Override
    public int getItemCount() {
        // Counts only the selected list. For example, showCourses false and showQuizzes true
        // returns quizItems.size().
        return showCourses ? courseItems.size() : (showQuizzes ? quizItems.size() : sectionItems.size());
    }

    /**
     * Depends only on the flags, so every row in one adapter has the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return showCourses ? 0 : (showQuizzes ? 2 : 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final int type = getItemViewType(position);
        // The row view's context, used to resolve the status colors for poll rows.
        final Context context = holder.itemView.getContext();

        if (type == 0) {
            final CourseViewHolder vh = (CourseViewHolder) holder;
            final CourseItem data = (CourseItem) courseItems.get(position);
            CourseViewHolder.getTitleText(vh).setText(data.getName());
            CourseViewHolder.getDetailText(vh).setText(data.getTime());
            CourseViewHolder.getProgressBar(vh).setProgress(data.getProgress());
            // The same progress value drives the bar and the label, with no space before the sign:
            // 75 gives "75%".
            CourseViewHolder.getStatusText(vh).setText((String.valueOf(data.getProgress()) + "%"));
            // The action text is set in these two cases and cleared otherwise, so a recycled row
            // does not keep the text of an earlier item.
            if (data.isAsEquivalent()) {
                CourseViewHolder.getActionText(vh).setText(AppUtils.translate("As equivalent"));
            } else if (data.isByAdmin()) {
                CourseViewHolder.getActionText(vh).setText(AppUtils.translate("by Admin"));
            } else {
                CourseViewHolder.getActionText(vh).setText("");
            }

            // Set again on each bind so a recycled row reports the item it now shows.
            vh.itemView.setOnClickListener((v) -> {
                onItemClick(data, v);
            });
        }
        else if (type == 2) {
            final QuizViewHolder vh = (QuizViewHolder) holder;
            final PollItem data = (PollItem) quizItems.get(position);
            QuizViewHolder.getTitleText(vh).setText(data.getTitle());
            // A poll completed by an admin shows "by Admin" in the count view and hides the
            // status. Both branches set both visibilities, so a recycled row shows only one of the
            // two.
            if (data.isCompleteByAdminAsMaintainProgress()) {
                QuizViewHolder.getStatusText(vh).setVisibility(View.GONE);
                QuizViewHolder.getCountText(vh).setVisibility(View.VISIBLE);
                QuizViewHolder.getCountText(vh).setText(AppUtils.translate("by Admin"));
            }
            else {
                QuizViewHolder.getCountText(vh).setVisibility(View.GONE);
                QuizViewHolder.getStatusText(vh).setVisibility(View.VISIBLE);
                // Status 0 means not answered and uses the pending color; any other value, for
                // example 1, shows "Answered" in the done color.
                if (data.getStatus() == 0) {
                    QuizViewHolder.getStatusText(vh).setTextColor(ContextCompat.getColor(context, ColorRes.status_pending));
                    QuizViewHolder.getStatusText(vh).setText(AppUtils.translate("Not answered yet"));
                }
                else {
                    QuizViewHolder.getStatusText(vh).setTextColor(ContextCompat.getColor(context, ColorRes.status_done));
                    QuizViewHolder.getStatusText(vh).setText(AppUtils.translate("Answered"));
                }
            }
        }
        else {
            // Event rows read from sectionItems, which CurriculumSectionAdapter fills with the
            // section's events.
            final EventViewHolder vh = (EventViewHolder) holder;
            final EventItem data = (EventItem) sectionItems.get(position);
            EventViewHolder.getTitleText(vh).setText(data.getTitle());
            // The date line is built by DateTimeUtils.formatTimeRange from the start time, end
            // time, showHour flag and sameDate flag.
            if (data.getTimeData() != null) {
                EventViewHolder.getDateText(vh).setVisibility(View.VISIBLE);
                EventViewHolder.getDateText(vh).setText(DateTimeUtils.formatTimeRange(data.getTimeData().getStartTime(),
                                                                                  data.getTimeData().getEndTime(),
                                                                                  data.getTimeData().isShowHour(),
                                                                                  data.getTimeData().isSameDate()));
            }
            else {
                // strategy here is to make the view invisible without affecting layout
                EventViewHolder.getDateText(vh).setVisibility(View.INVISIBLE);
            }
            // Shows the status string as given; a null status hides the view but keeps its space.
            if (data.getStatus() != null) {
                EventViewHolder.getDetailText(vh).setText(data.getStatus());
                EventViewHolder.getDetailText(vh).setVisibility(View.VISIBLE);
            }
            else {
                // strategy here is to make the view invisible without affecting layout
                EventViewHolder.getDetailText(vh).setVisibility(View.INVISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the values from getItemViewType; any type other than 0 or 2 gets the event layout.
        if (viewType == 0) {
            // Inflated against the parent, so the root layout parameters of the item file are
            // applied.
            return new CourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.course_progress_item, parent, false));
        }
        else if (viewType == 2) {
            return new QuizViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.poll_progress_item, parent, false));
        }
        else {
            return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.event_progress_item, parent, false));
        }
    }

    /**
     * The percentage view holds statusText and the status view holds actionText, which shows the
     * admin or equivalent note.
     */
    private static class CourseViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView detailText;
        private final ProgressBar progressBar;
        private final TextView statusText;
        private final TextView actionText;

        CourseViewHolder(View item) {
            super(item);
            titleText = item.findViewById(ViewIds.title);
            detailText = item.findViewById(ViewIds.subtitle);
            progressBar = item.findViewById(ViewIds.progress_bar);
            statusText = item.findViewById(ViewIds.percentage);
            actionText = item.findViewById(ViewIds.status);
        }

        static ProgressBar getProgressBar(CourseViewHolder vh) {
            return vh.progressBar;
        }

        static TextView getStatusText(CourseViewHolder vh) {
            return vh.statusText;
        }

        static TextView getActionText(CourseViewHolder vh) {
            return vh.actionText;
        }

        static TextView getDetailText(CourseViewHolder vh) {
            return vh.detailText;
        }

        static TextView getTitleText(CourseViewHolder vh) {
            return vh.titleText;
        }
    }

    /**
     * countText is the admin_status view and only ever shows "by Admin". statusText shows whether
     * the poll was answered.
     */
    private static class QuizViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView statusText;
        private final TextView countText;

        public QuizViewHolder(View item) {
            super(item);
            titleText =  item.findViewById(ViewIds.title);
            statusText = item.findViewById(ViewIds.status);
            countText = item.findViewById(ViewIds.admin_status);
        }

        static TextView getCountText(QuizViewHolder vh) {
            return vh.countText;
        }

        static TextView getStatusText(QuizViewHolder vh) {
            return vh.statusText;
        }

        static TextView getTitleText(QuizViewHolder vh) {
            return vh.titleText;
        }
    }

    /**
     * dateText is the subtitle view and detailText is the status view. Both become INVISIBLE
     * rather than GONE when their data is missing.
     */
    private static class EventViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView dateText;
        private final TextView detailText;

        public EventViewHolder(View item) {
            super(item);
            titleText =  item.findViewById(ViewIds.title);
            dateText =  item.findViewById(ViewIds.subtitle);
            detailText =  item.findViewById(ViewIds.status);
        }

        static TextView getDetailText(EventViewHolder vh) {
            return vh.detailText;
        }

        static TextView getDateText(EventViewHolder vh) {
            return vh.dateText;
        }

        static TextView getTitleText(EventViewHolder vh) {
            return vh.titleText;
        }
    }
}
