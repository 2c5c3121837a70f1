/*
 * Binds a list of Prerequisite rows into a RecyclerView, passing the list and load-more listener
 * to BaseRecyclerAdapter and keeping its own reference for binding and clicks. bindItemViewHolder
 * sorts each item into an event, a course or, failing both, a learning path by its icon or type
 * string. It then styles the type label, badge, panels and divider for that kind before the shared
 * progress and thumbnail binding. Each row's position is stored as its root view's tag so one
 * shared click listener can look the item up and hand it to OnItemActionListener. setItems and
 * updateProgress act on the same items field that binding reads.
 */
package core.schoox.curricula;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.courses.Prerequisite;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CurriculumListAdapter extends BaseRecyclerAdapter {

    /**
     * Taken from the RecyclerView at construction; bindItemViewHolder declares its own local
     * context from the row view and uses that instead.
     */
    private Context context;
    /**
     * Raw list cast to ArrayList in the constructor and in setItems, so passing a List of any
     * other class throws ClassCastException; every element is cast to Prerequisite when read.
     */
    private ArrayList items;
    private OnItemActionListener listener;
    private boolean showDetails;
    private boolean readOnly;

    /**
     * Parallel to ICONS by index: 0 course, 1 learning path, 2 in-class event, 3 virtual event;
     * each string is parsed with Color.parseColor on every bind to tint the badge's circle
     * background.
     */
    private static final String[] COLORS = {
            "#169be7",
            "#014876",
            "#637c8c",
            "#adc279",
            "#30a5b3"
    };

    /**
     * Badge glyphs matched by index to COLORS and tinted with COLOR_ICON_TINT when bound.
     */
    private static final int[] ICONS = {
            DrawableRes.ICON_COURSE,
            DrawableRes.ICON_LEARNING_PATH,
            DrawableRes.ICON_ILT_EVENT,
            DrawableRes.ICON_VIRTUAL_EVENT,
            DrawableRes.ICON_EXTRA
    };

    public CurriculumListAdapter(RecyclerView view, List items, LoadMoreListView.OnLoadMoreListener loadMoreListener, OnItemActionListener listener, boolean showDetails, boolean readOnly) {
        super(view, items, loadMoreListener);

        this.context = view.getContext();
        // Requires an ArrayList at runtime; see the items field.
        this.items = (ArrayList) items;
        this.listener = listener;
        this.showDetails = showDetails;
        this.readOnly = readOnly;
    }

    /**
     * Replaces only the list this class reads in binding and clicks; nothing is refreshed here, so
     * a redraw must be requested separately.
     */
    public void setItems(List items) {
        this.items = (ArrayList) items;
    }

    /**
     * Changes the Prerequisite at that index in place and then refreshes every row, not just that
     * one; a position outside the list throws IndexOutOfBoundsException.
     */
    public void updateProgress(int position, int progress) {
        Prerequisite item = (Prerequisite) items.get(position);
        item.setProgress(progress);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every varying view state on each bind, because holders are recycled and otherwise
     * keep the previous item's visibility, colors and listener.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CurriculumViewHolder viewHolder = (CurriculumViewHolder) holder;
        Context context = holder.itemView.getContext();

        // The click listener is set again on every bind because the event branch below may remove
        // it for a "#" URL, and a recycled row would otherwise stay unclickable.
        viewHolder.rootView.setTag(position);
        viewHolder.rootView.setOnClickListener(onItemClickListener);

        Prerequisite item = (Prerequisite) items.get(position);

        viewHolder.titleView.setTypeface(AppUtils.typeface, Typeface.BOLD);
        viewHolder.subtitleView.setTypeface(AppUtils.typeface);

        viewHolder.titleView.setText(item.getName());

        int placeholder;

        // The icon and type are each compared case-insensitively and either may match; e.g. icon
        // null with type "event" takes this branch. Anything not matching "Event" or "Course",
        // including both being null, falls through to the learning-path branch.
        if ((item.getIcon() != null && item.getIcon().equalsIgnoreCase("Event")) || (item.getType() != null && item.getType().equalsIgnoreCase("Event"))) {
            // Event
            viewHolder.detailsPanel.setVisibility(View.GONE);
            viewHolder.eventPanel.setVisibility(View.VISIBLE);

            // Only an exact "iltEvents" description selects the in-class styling with color and
            // icon index 2; any other description gets the virtual styling with index 3.
            if (item.getDescription().equals("iltEvents")) {
                viewHolder.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ICON_ILT_EVENT_LABEL, 0, 0, 0);
                String typeText;
                // A mandatory item gets the "Bundle" variant of the label.
                if (item.isMandatory()) {
                    typeText = AppUtils.localize("In-class event Bundle");
                } else {
                    typeText = AppUtils.localize("In-class event");
                }
                viewHolder.typeLabel.setText(typeText);
                viewHolder.badgeIcon.setBackground(AppUtils.getTintedDrawable(context, DrawableRes.BACKGROUND_CIRCLE, Color.parseColor(COLORS[2])));
                viewHolder.badgeIcon.setImageDrawable(AppUtils.getTintedDrawable(context, ICONS[2], androidx.core.content.ContextCompat.getColor(context, ColorRes.COLOR_ICON_TINT)));
            } else {
                viewHolder.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ICON_VIRTUAL_EVENT_LABEL, 0, 0, 0);
                String typeText;
                if (item.isMandatory()) {
                    typeText = AppUtils.localize("Virtual event Bundle");
                } else {
                    typeText = AppUtils.localize("Virtual event");
                }
                viewHolder.typeLabel.setText(typeText);
                viewHolder.badgeIcon.setBackground(AppUtils.getTintedDrawable(context, DrawableRes.BACKGROUND_CIRCLE, Color.parseColor(COLORS[3])));
                viewHolder.badgeIcon.setImageDrawable(AppUtils.getTintedDrawable(context, ICONS[3], androidx.core.content.ContextCompat.getColor(context, ColorRes.COLOR_ICON_TINT)));
            }

            // An exact "#" URL shows the divider and removes the click listener so the row ignores
            // taps; any other URL hides the divider and keeps the listener set earlier in this
            // method.
            if (item.getUrl().equals("#")) {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
                viewHolder.rootView.setOnClickListener(null);
            } else {
                viewHolder.dividerView.setVisibility(View.GONE);
            }

            viewHolder.typeLabel.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.COLOR_EVENT_TEXT));
            placeholder = DrawableRes.PLACEHOLDER_DEFAULT;

            // Only the event branch fills the subtitle with a time range.
            bindDetails(viewHolder, item);
        } else if ((item.getIcon() != null && item.getIcon().equalsIgnoreCase("Course")) || (item.getType() != null && item.getType().equalsIgnoreCase("Course"))) {
            // Course
            viewHolder.detailsPanel.setVisibility(item.isEnrolled() ? View.VISIBLE : View.GONE);
            viewHolder.eventPanel.setVisibility(View.GONE);

            placeholder = DrawableRes.PLACEHOLDER_DEFAULT;
            viewHolder.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ICON_COURSE_LABEL, 0, 0, 0);
            viewHolder.typeLabel.setText(AppUtils.localize("Course"));

	        // Unlike events, the "#" test here ignores case and is skipped when readOnly; e.g.
	        // readOnly true with URL "#" leaves the divider hidden. The row stays clickable either
	        // way.
	        viewHolder.dividerView.setVisibility( !readOnly && item.getUrl().equalsIgnoreCase("#") ? View.VISIBLE : View.GONE);
            viewHolder.typeLabel.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.COLOR_TEXT_MUTED));
            viewHolder.badgeIcon.setBackground(AppUtils.getTintedDrawable(context, DrawableRes.BACKGROUND_CIRCLE, Color.parseColor(COLORS[0])));
            viewHolder.badgeIcon.setImageDrawable(AppUtils.getTintedDrawable(context, ICONS[0], androidx.core.content.ContextCompat.getColor(context, ColorRes.COLOR_ICON_TINT)));
        } else {
            viewHolder.detailsPanel.setVisibility(item.isEnrolled() ? View.VISIBLE : View.GONE);
            viewHolder.eventPanel.setVisibility(View.GONE);
            // Learning Path
            placeholder = DrawableRes.PLACEHOLDER_LEARNING_PATH;
            viewHolder.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ICON_LEARNING_PATH_LABEL, 0, 0, 0);
            viewHolder.typeLabel.setText(AppUtils.localize("Learning path"));
            viewHolder.dividerView.setVisibility(View.GONE);
            viewHolder.typeLabel.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.COLOR_TEXT_MUTED));
            viewHolder.badgeIcon.setBackground(AppUtils.getTintedDrawable(context, DrawableRes.BACKGROUND_CIRCLE, Color.parseColor(COLORS[1])));
            viewHolder.badgeIcon.setImageDrawable(AppUtils.getTintedDrawable(context, ICONS[1], androidx.core.content.ContextCompat.getColor(context, ColorRes.COLOR_ICON_TINT)));
        }

        // progress
        if (item.getProgress() > 0)
            viewHolder.progressText.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.COLOR_PROGRESS_HIGH));
        else
            viewHolder.progressText.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.COLOR_TEXT_MUTED));

        // The same integer feeds the bar and the label, e.g. 45 gives setProgress(45) and "45%";
        // the label color chosen just above is muted only for 0 or less.
        viewHolder.progressBar.setProgress(item.getProgress());
        viewHolder.progressText.setText(String.valueOf(item.getProgress()) + "%");


        // Uses the placeholder picked by the branch above: learning paths get
        // PLACEHOLDER_LEARNING_PATH, events and courses the default one.
        Picasso.get()
                .load(item.getImage())
                .placeholder(placeholder)
                .into(viewHolder.thumbnail);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the layout's own root params
        // without adding the view; RecyclerView attaches it later.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.LAYOUT_CURRICULUM_ITEM, parent, false);
        return new CurriculumViewHolder(v);
    }

    /**
     * Formats the event's start and end times together with its availability and lock flags
     * through DateTimeUtils.
     */
    private void bindDetails(CurriculumViewHolder holder, Prerequisite prerequisite) {
        holder.subtitleView.setText(DateTimeUtils.formatTimeRange(
                prerequisite.getStartTime(),
                prerequisite.getEndTime(),
                prerequisite.isAvailable(),
                prerequisite.isLocked()));
    }

    /**
     * Shared by all rows: reads the position tag set at bind time and fetches that index from
     * items when tapped; does nothing when no listener was given.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = (int) v.getTag();
                listener.onItemAction((Prerequisite) items.get(position));
            }
        }
    };

    protected interface OnItemActionListener {
        void onItemAction(Prerequisite prerequisite);
    }

    /**
     * Looks each child view up once per holder so binding can reuse the references.
     */
    public class CurriculumViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private RoundedImageView thumbnail;
        private ImageView iconView;
        private TextView subtitleView;
        private TextView titleView;
        private View checkmark;
        private View progressLayout;
        private View dividerView;
        private TextView typeLabel;
        private RelativeLayout eventPanel;
        private CircleImageView badgeIcon;

        private RelativeLayout detailsPanel;
        private ProgressBar progressBar;
        private TextView progressText;

        public CurriculumViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            thumbnail = itemView.findViewById(ViewIds.ID_CURRICULUM_THUMBNAIL);
            iconView = itemView.findViewById(ViewIds.ID_CURRICULUM_ICON);
            subtitleView = itemView.findViewById(ViewIds.ID_CURRICULUM_SUBTITLE);
            titleView = itemView.findViewById(ViewIds.ID_CURRICULUM_TITLE);
            checkmark = itemView.findViewById(ViewIds.ID_CURRICULUM_CHECKMARK);
            progressLayout = itemView.findViewById(ViewIds.ID_CURRICULUM_PROGRESS_LAYOUT);
            dividerView = itemView.findViewById(ViewIds.ID_OVERLAY);
            typeLabel = itemView.findViewById(ViewIds.ID_CURRICULUM_TYPE_LABEL);
            eventPanel = itemView.findViewById(ViewIds.ID_CURRICULUM_EVENT_PANEL);
            badgeIcon = itemView.findViewById(ViewIds.ID_CURRICULUM_BADGE);

            detailsPanel = itemView.findViewById(ViewIds.ID_DETAILS_PANEL);
            progressBar = itemView.findViewById(ViewIds.ID_PROGRESS_BAR);
            progressText = itemView.findViewById(ViewIds.ID_PROGRESS_TEXT);
        }
    }

}
