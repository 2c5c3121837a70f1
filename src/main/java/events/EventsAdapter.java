/*
 * Shows a list of Event objects as RecyclerView rows and reports row taps to one registered
 * listener. setItems keeps the list it is given and redraws every row. onCreateViewHolder inflates
 * a row, and EventViewHolder looks up its child views once. onBindViewHolder takes the Event at
 * the position, lets the holder fill the row, and attaches a click handler. bind fills the row's
 * blocks in a fixed order, and later blocks can hide or reuse views that earlier blocks set.
 * bindEventImage loads the picture with Picasso and tints the status badge.
 */
package events;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.CircleImageView;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EventsAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of Event objects; setItems stores the caller's list reference rather than a copy,
     * so a caller that later appends to that list and calls setItems again sees its rows here.
     */
    private List items = new ArrayList();

    /**
     * Called from every row's click handler at tap time, so it has to be set before a row can be
     * tapped.
     */
    private OnItemClickListener listener;
    private long userId;

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live backing list, not a copy; the fragment reads its size to decide whether the
     * empty-state button is shown.
     */
    public List getItems() {
        return items;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, both when the list is replaced by an empty
     * one and when more items have been added to it.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Items are held untyped, so each entry must be an Event; the holder cast holds because
        // onCreateViewHolder only ever creates EventViewHolder.
        final Event event = (Event) items.get(position);
        EventViewHolder eventViewHolder = (EventViewHolder) holder;
        eventViewHolder.bind(event);
        // A new click listener is made on each bind and captures the final event, so a recycled
        // row reports the event it currently shows, not one it showed earlier.
        eventViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(event);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With a null parent the root layout_ attributes of the item layout are not applied as
        // RecyclerView layout params.
        View v = inflater.inflate(LayoutIds2.itemEvent, null);
        return new EventViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    interface OnItemClickListener {
        void onItemClick(Event event);
    }

    /**
     * Caches the row's child views so each bind only sets values instead of searching the view
     * tree again.
     */
    class EventViewHolder  extends RecyclerView.ViewHolder  {
        TextView title;
        TextView subtitleLabel;
        TextView  dateLabel;
        TextView timeLabel;
        TextView offersLabel;
        TextView seatsLabel;
        CircleImageView image;
        ImageView  statusIcon;
        RelativeLayout statusLayout;
        TextView multipleOfferLabel;
        ColorStateList multipleOfferColors;
        TextView attendingLabel;
        LinearLayout courseLayout;
        TextView courseLabel;
        TextView courseValue;


        public EventViewHolder(View view) {
            super(view);
            title = view.findViewById(ViewIds.eventTitle);
            image = (CircleImageView) view.findViewById(ViewIds.eventImage);
            multipleOfferLabel = view.findViewById(ViewIds.eventMultipleOffer);
            // The label's colours are read here, before any bind changes them, so a bind can put
            // back the layout colours after an earlier archived or canceled row tinted the label.
            multipleOfferColors = multipleOfferLabel.getTextColors();
            subtitleLabel = view.findViewById(ViewIds.eventSubtitle);
            attendingLabel = view.findViewById(ViewIds.attendingStatus);
            seatsLabel = view.findViewById(ViewIds.seatsAvailable);
            offersLabel = view.findViewById(ViewIds.offersAvailable);
            dateLabel = view.findViewById(ViewIds.eventDate);
            timeLabel = view.findViewById(ViewIds.eventTime);
            statusIcon =  view.findViewById(ViewIds.statusIcon);
            statusLayout = view.findViewById(ViewIds.statusLayout);
            courseLayout = view.findViewById(ViewIds.partOfLayout);
            courseLabel= view.findViewById(ViewIds.partOfLabel);
            courseValue = view.findViewById(ViewIds.partOfValue);
        }

        /**
         * Each visibility the method touches is set on every path, so a recycled holder keeps
         * nothing from the event it showed before; the order of the blocks matters because
         * attendance hides the seats, a score hides the multiple-offer label, and archived or
         * canceled shows that label again with other text.
         */
        void bind(Event event) {
            Context context = itemView.getContext();
            timeLabel.setVisibility(View.VISIBLE);
            // Start time is taken as seconds and scaled to milliseconds, e.g. 90 becomes 90000;
            // the 1000L literal makes the multiplication long, so a large seconds value does not
            // overflow int arithmetic.
            dateLabel.setText(DateTimeUtils.formatDefaultDateMillis(event.getStartTime() * 1000L));
            timeLabel.setText(DateTimeUtils.formatDateTimeMillis(event.getStartTime() * 1000L));

            title.setText(event.getTitle());

            if(event.isShowSeats()) {
                seatsLabel.setVisibility(View.VISIBLE);
                // The translated template must keep its %d, e.g. 3 seats give "3 Seats Available".
                seatsLabel.setText(String.format(AppUtils.translate("%d Seats Available"), event.getSeatsAvailable()));
            } else {
                seatsLabel.setVisibility(View.GONE);
            }

            // Event type 0 picks the default placeholder, badge colour and icon; every other type
            // value gets the "other" set.
            if (event.getEventType() == 0) {
                bindEventImage(context, event.getImage(), DrawableRes.placeholderTypeDefault,
                        image, ColorRes.eventTypeDefault,  DrawableRes.iconTypeDefault, statusIcon, statusLayout);
            }  else {
                bindEventImage(context, event.getImage(), DrawableRes.placeholderTypeOther,
                        image, ColorRes.eventTypeOther,  DrawableRes.iconTypeOther, statusIcon, statusLayout);
            }

            // A present response shows the attendance line and hides the seats line set just
            // above; an unrecognised response hides the attendance line too, so neither shows.
            if (AppUtils.nonEmptyOrNull(event.getUserResponse()) != null) {
                attendingLabel.setVisibility(View.VISIBLE);
                seatsLabel.setVisibility(View.GONE);
                // Switching on a String compares with equals, so matching is case-sensitive and
                // "yes" falls to the default branch.
                switch (event.getUserResponse()) {
                    case "NO":
                        attendingLabel.setText(AppUtils.translate("Attending: No"));
                        attendingLabel.setTextColor(ContextCompat.getColor(context, ColorRes.statusNegative));
                        break;
                    case "YES":
                        attendingLabel.setText(AppUtils.translate("Attending: Yes"));
                        attendingLabel.setTextColor(ContextCompat.getColor(context, ColorRes.statusPositive));
                        break;
                    case "PENDING":
                        attendingLabel.setText(AppUtils.translate("Attending: Pending"));
                        attendingLabel.setTextColor(ContextCompat.getColor(context, ColorRes.statusNeutral));
                        break;
                    case "MAYBE":
                        attendingLabel.setText(AppUtils.translate("Attending: Maybe"));
                        attendingLabel.setTextColor(ContextCompat.getColor(context, ColorRes.statusPositive));
                        break;
                    case "CANCEL":
                        attendingLabel.setText(AppUtils.translate("Attending: Cancel"));
                        attendingLabel.setTextColor(ContextCompat.getColor(context, ColorRes.statusNeutral));
                        break;
                    default :
                        attendingLabel.setVisibility(View.GONE);
                        break;
                }
            } else {
                attendingLabel.setVisibility(View.GONE);
            }

            // A positive bundle id marks a multiple offer; the saved layout colours are put back
            // because the archived or canceled block below may have tinted this label on an
            // earlier bind.
            if (event.getBundleId() > 0) {
                multipleOfferLabel.setVisibility(View.VISIBLE);
                multipleOfferLabel.setText(AppUtils.translate("Multiple Offer"));
                multipleOfferLabel.setTextColor(multipleOfferColors);

                if (event.getBundleOffers() > 0) {
                    offersLabel.setVisibility(View.VISIBLE);
                    // Exactly one offer gets the singular text; two or more go through the counted
                    // template, e.g. 4 gives "4 Offers Available".
                    if(event.getBundleOffers() == 1) {
                        offersLabel.setText(AppUtils.translate("1 Offer Available"));
                    } else {
                        offersLabel.setText(String.format(AppUtils.translate("%d Offers Available"),
                                event.getBundleOffers()));
                    }
                } else {
                    offersLabel.setVisibility(View.GONE);
                }
            } else {
                multipleOfferLabel.setVisibility(View.GONE);
                offersLabel.setVisibility(View.GONE);
            }

            // A non-empty score takes the label slot, hiding the multiple-offer text while the
            // offers count line stays as set above.
            if (AppUtils.nonEmptyOrNull(event.getUserScore()) != null) {
                multipleOfferLabel.setVisibility(View.GONE);
                subtitleLabel.setVisibility(View.VISIBLE);
                subtitleLabel.setText(event.getUserScore());
            } else {
                subtitleLabel.setVisibility(View.GONE);
            }

            // Archived wins over canceled when both flags are set; either one reuses the
            // multiple-offer label with negative colouring and hides the score subtitle.
            if (event.isArchived() || event.isCanceled())  {
                if (event.isArchived()) {
                    multipleOfferLabel.setText(AppUtils.translate("Archived"));
                } else {
                    multipleOfferLabel.setText(AppUtils.translate("Canceled"));
                }
                // The colour set here is replaced by the layout's colour when a later bind of this
                // holder shows the multiple-offer text.
                multipleOfferLabel.setTextColor(ContextCompat.getColor(context, ColorRes.statusNegative));
                subtitleLabel.setVisibility(View.GONE);
                multipleOfferLabel.setVisibility(View.VISIBLE);
            }

            if (event.getCourse() != null) {
                courseLayout.setVisibility(View.VISIBLE);
                // Both branches show the course name; any other type hides the course layout.
                if (event.getCourse().getType().equals("course")) {
                    courseLabel.setText(AppUtils.translate("Part of course:"));
                    courseValue.setText(event.getCourse().getName());
                } else if (event.getCourse().getType().equals("curriculum")) {
                    courseLabel.setText(AppUtils.translate("Part of learning path:"));
                    courseValue.setText(event.getCourse().getName());
                } else {
                    courseLayout.setVisibility(View.GONE);
                }
            } else {
                courseLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without an image the placeholder resource itself is loaded and the status badge hidden; with
     * one, the URL loads with the placeholder shown both while loading and on error, and the badge
     * background is a circle tinted with the type colour.
     */
    private void bindEventImage(Context context, String image, int imagePlaceholderRes,
                         ImageView imageView, int statusIconColor, int statusBackgroundRes,
                                ImageView statusIcon, RelativeLayout statusLayout) {
        if(AppUtils.nonEmptyOrNull(image) != null) {
            Picasso.get().load(image)
                    .placeholder(imagePlaceholderRes)
                    .error(imagePlaceholderRes)
                    .into(imageView);
            statusLayout.setVisibility(View.VISIBLE);

            Drawable circle = ContextCompat.getDrawable(context, DrawableRes.circleBackground);
            // mutate gives this drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource.
            Drawable wrapped = DrawableCompat.wrap(circle.mutate());
            int color = ContextCompat.getColor(context, statusIconColor);
            DrawableCompat.setTint(wrapped, color);

            statusLayout.setBackground(wrapped);
            statusIcon.setBackground(ContextCompat.getDrawable(context, statusBackgroundRes));

        } else {
            Picasso.get().load(imagePlaceholderRes)
                    .into(imageView);
            statusLayout.setVisibility(View.GONE);
        }
    }
}
