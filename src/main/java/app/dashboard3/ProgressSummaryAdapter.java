/*
 * Dashboard list with two row kinds: progress cards for summary types 1 to 6, and a careers card
 * that nests its own list of career titles. getItemViewType picks the kind from each
 * DashboardSummary's getProgress value, onCreateViewHolder inflates the matching layout, and
 * bindItem fills it. Every row stores its position as the root view's tag, so one shared click
 * listener can pass the tapped summary to OnItemClickListener. Taps on a career inside the nested
 * list go to the career listener instead. updateItemProgress changes two flags on one summary and
 * redraws the list.
 */
package app.dashboard3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ProgressSummaryAdapter extends RecyclerView.Adapter {

    /**
     * Used only to build the nested list's layout manager for careers rows.
     */
    private Context context;
    /**
     * Raw list; elements are cast to DashboardSummary wherever they are read.
     */
    private List items;
    private OnItemClickListener listener;
    /**
     * Not used by this adapter's own rows; it is handed to every nested CareerListAdapter.
     */
    private CareerListAdapter.OnCareerClickListener careerListener;

    public ProgressSummaryAdapter(Context context, List items, OnItemClickListener listener, CareerListAdapter.OnCareerClickListener careerListener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.careerListener = careerListener;
    }

    /**
     * Shared by both row kinds. The position comes from the tag set in bindItem, so it is the
     * position from the row's latest bind.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            listener.onItemClick((DashboardSummary) items.get(position));
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(BaseViewHolder h, int position) {
        // Branches on the same rule getItemViewType uses, so the cast below matches the holder
        // that onCreateViewHolder made.
        if (getItemViewType(position) == 0) {
            CourseViewHolder holder = (CourseViewHolder) h;

            holder.getRoot().setTag(position);

            // Each case sets the same fields with its own labels, and the percent text is the rate
            // plus a percent sign, so a rate of 75 shows as 75%. Types 3 and 4 label the rate
            // Success Rate, and type 5 labels the second value Tasks. A type outside 1 to 6
            // matches no case and sets none of these texts.
            switch (((DashboardSummary) items.get(position)).getType()) {
                case 1:

                    holder.getTitle().setText(AppUtils.translate("Courses"));
                    String rate = String.valueOf(((DashboardSummary) items.get(position)).getRate()) + "%";
                    holder.getPercent().setText(rate);
                    holder.getRateLabel().setText(AppUtils.translate("Completion Rate"));
                    holder.getRateValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getHours()));
                    holder.getTimeLabel().setText(AppUtils.translate("Time spent"));
                    holder.getTimeValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getItemCount()));

                    holder.getFooterLabel().setText(AppUtils.translate("Courses"));
                    break;
                case 2:

                    holder.getTitle().setText(AppUtils.translate("Learning paths"));
                    String rate2 = String.valueOf(((DashboardSummary) items.get(position)).getRate()) + "%";
                    holder.getPercent().setText(rate2);
                    holder.getRateLabel().setText(AppUtils.translate("Completion Rate"));
                    holder.getRateValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getHours()));
                    holder.getTimeLabel().setText(AppUtils.translate("Time spent"));
                    holder.getTimeValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getItemCount()));

                    holder.getFooterLabel().setText(AppUtils.translate("Learning paths"));
                    break;
                case 3:

                    holder.getTitle().setText(AppUtils.translate("Exams"));
                    String rate3 = String.valueOf(((DashboardSummary) items.get(position)).getRate()) + "%";
                    holder.getPercent().setText(rate3);
                    holder.getRateLabel().setText(AppUtils.translate("Success Rate"));
                    holder.getRateValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getHours()));
                    holder.getTimeLabel().setText(AppUtils.translate("Time spent"));
                    holder.getTimeValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getItemCount()));

                    holder.getFooterLabel().setText(AppUtils.translate("Exams"));
                    break;
                case 4:

                    holder.getTitle().setText(AppUtils.translate("Vignettes"));
                    String rate4 = String.valueOf(((DashboardSummary) items.get(position)).getRate()) + "%";
                    holder.getPercent().setText(rate4);
                    holder.getRateLabel().setText(AppUtils.translate("Success Rate"));
                    holder.getRateValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getHours()));
                    holder.getTimeLabel().setText(AppUtils.translate("Time spent"));
                    holder.getTimeValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getItemCount()));

                    holder.getFooterLabel().setText(AppUtils.translate("Vignettes"));
                    break;
                case 5:

                    holder.getTitle().setText(AppUtils.translate("On-the-Job Training"));
                    String rate5 = String.valueOf(((DashboardSummary) items.get(position)).getRate()) + "%";
                    holder.getPercent().setText(rate5);
                    holder.getRateLabel().setText(AppUtils.translate("Completion Rate"));
                    holder.getRateValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getHours()));
                    holder.getTimeLabel().setText(AppUtils.translate("Tasks"));
                    holder.getTimeValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getItemCount()));

                    holder.getFooterLabel().setText(AppUtils.translate("On-the-Job Trainings"));
                    break;
                case 6:

                    holder.getTitle().setText(AppUtils.translate("Events"));
                    String rate6 = String.valueOf(((DashboardSummary) items.get(position)).getRate()) + "%";
                    holder.getPercent().setText(rate6);
                    holder.getRateLabel().setText(AppUtils.translate("Completion Rate"));
                    holder.getRateValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getHours()));
                    holder.getTimeLabel().setText(AppUtils.translate("Time spent"));
                    holder.getTimeValue().setText(String.valueOf(((DashboardSummary) items.get(position)).getItemCount()));

                    holder.getFooterLabel().setText(AppUtils.translate("Events"));
                    break;
            }

            // Set after the switch, so every progress card gets this text whatever its type.
            holder.getViewMoreButton().setText(AppUtils.translate("View more"));

            holder.getRoot().setOnClickListener(itemClickListener);

        } else {

            CareersViewHolder holder = (CareersViewHolder) h;

            // A tap on the careers card itself also goes to the item listener, with the whole
            // summary.
            holder.getRoot().setTag(position);
            holder.getRoot().setOnClickListener(itemClickListener);

            holder.getTitle().setText(AppUtils.translate("Careers"));

            // A new vertical layout manager and adapter are made on every bind, so a recycled
            // careers card always shows the list of the summary now bound to it.
            LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.getCareersList().setLayoutManager(lm);

            // getItems holds the summary's career entries, which CareerListAdapter casts to
            // SummaryItem.
            CareerListAdapter adapter = new CareerListAdapter(((DashboardSummary) items.get(position)).getItems(), careerListener);
            holder.getCareersList().setAdapter(adapter);

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only a progress value of exactly 1 gives a progress card; any other value, such as 0 or
        // 2, gives a careers card.
        if (((DashboardSummary) items.get(position)).getProgress() == 1)
            return 0;
        else
            return 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 comes from a getProgress value of 1; any other type gets the careers layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_dashboard_progress, parent, false);
            return new CourseViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_dashboard_careers, parent, false);
            return new CareersViewHolder(v);
        }
    }

    /**
     * Copies the two marking flags from the settings onto the summary at position. It then
     * notifies a change of the whole data set, so every visible row is bound again, not just this
     * one.
     */
    public void updateItemProgress(SettingsResponse settings, int position) {

        ((DashboardSummary) items.get(position)).setCanMark(settings.isCanMark());
        ((DashboardSummary) items.get(position)).setCanMarkRequired(settings.isCanMarkRequired());

        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only BaseViewHolder subclasses.
        bindItem((BaseViewHolder) holder, position);
    }

    /**
     * Common parent, so onCreateViewHolder can return either holder type under one declared type.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View v) {
            super(v);

        }
    }

    /**
     * Holds the title and the nested RecyclerView of a careers card; its root is the item view
     * itself, used for the tag and the click.
     */
    public class CareersViewHolder extends BaseViewHolder {

        private View rootView;
        private TextView titleView;
        private RecyclerView careersList;

        public CareersViewHolder(View v) {
            super(v);

            rootView = v;
            titleView = v.findViewById(ViewIds.careers_title);
            careersList = v.findViewById(ViewIds.careers_list);

        }

        public View getRoot() {
            return rootView;
        }

        public RecyclerView getCareersList() {
            return careersList;
        }

        public TextView getTitle() {
            return titleView;
        }
    }

    /**
     * Looks up the eight text views of a progress card once per inflation, so binding does no view
     * lookups.
     */
    public class CourseViewHolder extends BaseViewHolder {

        private View rootView;
        private TextView titleView, percentView, rateLabelView, rateValueView, timeLabelView, timeValueView, footerView, viewMoreView;

        public CourseViewHolder(View v) {
            super(v);

            rootView = v;
            titleView = v.findViewById(ViewIds.progress_title);
            percentView = v.findViewById(ViewIds.progress_percent);
            rateLabelView = v.findViewById(ViewIds.progress_rate_label);
            rateValueView = v.findViewById(ViewIds.progress_rate_value);
            timeLabelView = v.findViewById(ViewIds.progress_time_label);
            timeValueView = v.findViewById(ViewIds.progress_time_value);
            footerView = v.findViewById(ViewIds.progress_footer);
            viewMoreView = v.findViewById(ViewIds.progress_view_more);

        }

        public View getRoot() {
            return rootView;
        }

        public TextView getFooterLabel() {
            return footerView;
        }

        public TextView getPercent() {
            return percentView;
        }

        public TextView getRateLabel() {
            return rateLabelView;
        }

        public TextView getRateValue() {
            return rateValueView;
        }

        public TextView getTimeValue() {
            return timeValueView;
        }

        public TextView getTimeLabel() {
            return timeLabelView;
        }

        public TextView getTitle() {
            return titleView;
        }

        public TextView getViewMoreButton() {
            return viewMoreView;
        }

    }

    /**
     * Receives the whole tapped DashboardSummary, for either row kind.
     */
    public interface OnItemClickListener {
        void onItemClick(DashboardSummary item);
    }
}
