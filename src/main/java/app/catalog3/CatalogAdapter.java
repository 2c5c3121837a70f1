/*
 * Binds a list of catalog entries, each cast to Step, into rows of one inflated layout, and draws
 * each row as an event, a course or a learning path. The base adapter receives the list and the
 * load-more listener, and this class keeps its own reference to the same list for binding and
 * clicks. bindItemViewHolder tags each row with its position, and one shared click listener reads
 * that tag to pass the matching Step to the ItemClickListener. Locked rows show a lock icon and
 * lose their click listener, and updateProgress changes a Step in place and then redraws the list.
 */
package app.catalog3;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for catalog items: events, courses and learning paths
 */
public class CatalogAdapter extends BaseRecyclerAdapter {

    /**
     * Receives the Step of a tapped row; when no listener is given, taps do nothing.
     */
    protected interface ItemClickListener {
        void onItemClick(Step step);
    }

    /**
     * The same list object is handed to the base adapter at construction; it is indexed by adapter
     * position in binding and clicks, so it must hold only Step objects.
     */
    private ArrayList items;
    private Context context;
    /**
     * When clickableCourses is true, courses whose url is "#" stay tappable and unlocked; it has
     * no effect on events.
     */
    private boolean showProgress, clickableCourses;
    private ItemClickListener listener;


    /**
     * One listener is shared by all rows and finds its Step through the Integer position tag set
     * in bindItemViewHolder.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int index = (int) v.getTag();
                listener.onItemClick((Step) items.get(index));
            }
        }
    };


    /**
     * The list must be an ArrayList because it is cast; the context comes from the RecyclerView
     * and is used for color lookups.
     */
    public CatalogAdapter(RecyclerView recyclerView, List<?> items, LoadMoreListView.OnLoadMoreListener loadMoreListener, ItemClickListener listener, boolean showProgress, boolean clickableCourses) {
        super(recyclerView, items, loadMoreListener);
        context = recyclerView.getContext();
        this.items = (ArrayList) items;
        this.listener = listener;
        this.showProgress = showProgress;
        this.clickableCourses = clickableCourses;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder item = (CatalogAdapter.ItemViewHolder) (holder);
        // Only the last row shows the bottom divider, so with 5 items only position 4 shows it;
        // the else branch is needed because a recycled row may still carry a visible divider from
        // its earlier position.
        if (position == items.size() - 1) {
            item.bottomDivider.setVisibility(View.VISIBLE);
        } else item.bottomDivider.setVisibility(View.GONE);
        // The click listener is attached on every bind, before the type branches, so a recycled
        // row that was locked before gets it back; the branches below remove it again when the row
        // is locked.
        item.itemView.setTag(position);
        item.itemView.setOnClickListener(clickListener);

        Step obj = (Step) items.get(position);

        item.titleView.setTypeface(AppUtils.typeface, Typeface.BOLD);
        item.dateView.setTypeface(AppUtils.typeface);

        item.titleView.setText(obj.getTitle());
        int defaultThumb = DrawableRes.course_placeholder;

        // A Step counts as an event when either its icon or its type equals "Event" ignoring case,
        // and as a course when either equals "Course"; anything else, including both fields null,
        // is drawn as a learning path.
        if ((obj.getIcon() != null && obj.getIcon().equalsIgnoreCase("Event")) || (obj.getType() != null && obj.getType().equalsIgnoreCase("Event"))) {
            item.progressBar.setVisibility(View.GONE);
            item.eventContainer.setVisibility(View.VISIBLE);
            StringBuilder type = new StringBuilder("");
            // A context of "iltEvents" marks an in-class event and any other value a virtual one;
            // a bundled in-class event reads "In-class event • Multiple Offer", with each part
            // passed through AppUtils.translate.
            if (obj.getContext().equals("iltEvents")) {
                item.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_ilt_event, 0, 0, 0);
                type.append(AppUtils.translate("In-class event"));
                if (obj.isBundle()) {
                    type.append(" \u2022 ");
                    type.append(AppUtils.translate("Multiple Offer"));
                }
                item.typeLabel.setText(type.toString());
            } else {
                item.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_virtual_event, 0, 0, 0);
                type.append(AppUtils.translate("Virtual event"));
                if (obj.isBundle()) {
                    type.append(" \u2022 ");
                    type.append(AppUtils.translate("Multiple Offer"));
                }
                item.typeLabel.setText(type.toString());
            }


            // An event whose url is exactly "#" is locked whatever clickableCourses says.
            if (obj.getUrl().equals("#")) {
                item.lockIcon.setVisibility(View.VISIBLE);
                item.itemView.setOnClickListener(null);
            } else item.lockIcon.setVisibility(View.GONE);

            item.typeLabel.setTextColor(ContextCompat.getColor(context, ColorRes.event_label_text));
            bindDate(item, obj);
        } else if ((obj.getIcon() != null && obj.getIcon().equalsIgnoreCase("Course")) || (obj.getType() != null && obj.getType().equalsIgnoreCase("Course"))) {
            // Courses and learning paths show the progress bar only for enrolled Steps, while
            // events never show it.
            item.progressBar.setVisibility(obj.isEnrolled() ? View.VISIBLE : View.GONE);
            item.eventContainer.setVisibility(View.GONE);
            defaultThumb = DrawableRes.course_placeholder;

            item.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_course, 0, 0, 0);
            item.typeLabel.setText(AppUtils.translate("Course"));
            // A course is locked only when its url is "#" ignoring case and clickableCourses is
            // false.
            if (!clickableCourses && obj.getUrl().equalsIgnoreCase("#")) {
                item.itemView.setOnClickListener(null);
                item.lockIcon.setVisibility(View.VISIBLE);
            } else item.lockIcon.setVisibility(View.GONE);
            item.typeLabel.setTextColor(ContextCompat.getColor(context, ColorRes.type_label_text));
        } else {

            item.progressBar.setVisibility(obj.isEnrolled() ? View.VISIBLE : View.GONE);
            item.eventContainer.setVisibility(View.GONE);
            defaultThumb = DrawableRes.learning_path_placeholder;
            item.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_learning_path, 0, 0, 0);
            item.typeLabel.setText(AppUtils.translate("Learning path"));
            item.lockIcon.setVisibility(View.GONE);
            item.typeLabel.setTextColor(ContextCompat.getColor(context, ColorRes.type_label_text));

        }
        // Progress is written on every row, including rows whose bar is hidden.
        item.progressBar.setProgress(obj.getProgress());

        // Picasso shows the type's placeholder while the image loads; learning paths use their own
        // placeholder, and events and courses share the course one.
        Picasso
                .get()
                .load(obj.getImage())
                .placeholder(defaultThumb)
                .into(item.thumbnail);


    }

    private void bindDate(ItemViewHolder item, Step obj) {
        // The start time is formatted with or without the hour, according to the Step's isShowHour
        // flag.
        item.dateView.setText(DateTimeUtils.formatTimestamp(obj.getStartTime(), obj.isShowHour()));
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_catalog, parent, false);

        return new ItemViewHolder(view);
    }

    /**
     * Replaces only this adapter's reference used for binding and clicks and does not notify the
     * RecyclerView by itself; the new list must also be an ArrayList.
     */
    public void setItems(List<?> items) {
        this.items = (ArrayList) items;
    }

    /**
     * Writes the new progress into the Step at that position, then redraws every row, not only the
     * changed one.
     */
    public void updateProgress(int position, int progress) {
        ((Step) items.get(position)).setProgress(progress);
        notifyDataSetChanged();

    }


    /**
     * Looks up the row's child views once per inflated row, so binding runs no view searches.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        View itemView, footer, bottomDivider, lockIcon;
        RoundedImageView thumbnail;
        ImageView badge;
        TextView titleView, dateView, typeLabel;
        ProgressBar progressBar;
        RelativeLayout eventContainer;


        public ItemViewHolder(View view) {
            super(view);
            this.itemView = view;
            thumbnail = view.findViewById(ViewIds.thumbnail);
            badge = view.findViewById(ViewIds.badge);
            dateView = view.findViewById(ViewIds.date);
            titleView = view.findViewById(ViewIds.title);
            progressBar = view.findViewById(ViewIds.progress_bar);
            footer = view.findViewById(ViewIds.footer);
            bottomDivider = view.findViewById(ViewIds.bottom_divider);
            lockIcon = view.findViewById(ViewIds.lock_icon);
            typeLabel = view.findViewById(ViewIds.type_label);
            eventContainer = view.findViewById(ViewIds.event_container);

        }

    }

}
