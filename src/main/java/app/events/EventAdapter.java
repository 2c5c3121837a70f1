/*
 * Binds a list of Event objects to RecyclerView rows and passes row taps to a listener. For each
 * row it picks an accent slot from the event's category or type: 0 for a course, 1 for other
 * content, 2 for an ILT event and 3 for any other event. The slot selects both a tint color and an
 * icon. Binding also sets the offer badge and loads the picture with Picasso, using a type
 * placeholder. Child views are looked up once per row in EventViewHolder and reused across binds.
 */
package app.events;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EventAdapter extends RecyclerView.Adapter {


    private final Context context;
    private final OnEventClickListener listener;

    private ArrayList items;  //array of events

    /**
     * Indexed by accentIndex in step with accentIcons, so both arrays must keep the same order.
     * Each string must be a color that Color.parseColor accepts.
     */
    private static final String[] accentColors = {
            "#169be7",   // course
            "#014876",   // other content
            "#637c8c",   // ilt event
            "#adc279",   // other event
            "#30a5b3",
    };


    private static final int[] accentIcons = {
            DrawableRes.ic_course,
            DrawableRes.ic_content,
            DrawableRes.ic_ilt_event,
            DrawableRes.ic_event,
            DrawableRes.ic_event_extra
    };


    public interface OnEventClickListener {
        void onEventClick(Event item);
    }

    /**
     * The list is cast, not copied, so it must be an ArrayList. Later changes to it reach the
     * RecyclerView only after a notify call.
     */
    public EventAdapter(RecyclerView recyclerView, List items, OnEventClickListener listener) {
        context = recyclerView.getContext();
        this.items = (ArrayList) (items);
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EventViewHolder) {
            EventViewHolder vh = (EventViewHolder) holder;
            Event item = (Event) items.get(position);

            // The position is stored on the view so the click handler reads the row it was bound
            // for. The listener is set again on every bind because views are recycled across
            // positions.
            vh.root.setTag(position);
            vh.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = (int) v.getTag();
                        listener.onEventClick((Event) items.get(position));
                    }
                }
            });

            // For the title
            vh.title.setText(item.getTitle());

            int accentIndex;
            int typeIcon;

            // Category is checked before type. Items from Event.parse always have type "Event" and
            // take this branch.
            if ((item.getCategory() != null && item.getCategory().equalsIgnoreCase("Event")) ||
                    (item.getType() != null && item.getType().equalsIgnoreCase("Event"))) {

                // Example: context "iltEvents" gives slot 2, which is color #637c8c with the ILT
                // icon; any other context gives slot 3. Context must be non-null; parse defaults
                // it to "".
                accentIndex = item.getContext().equals("iltEvents") ? 2 : 3;

                typeIcon = DrawableRes.placeholder_default;

                vh.multiOfferText.setText(item.isBundle() ? AppUtils.localize("Multiple Offer") : "");


                bindTime(vh, item);


                // A link of "#" shows the offer badge and removes the click listener set above, so
                // the row ignores taps.
                if(item.getLink().equals("#")){
                    vh.offerBadge.setVisibility(View.VISIBLE);
                    vh.root.setOnClickListener(null);
                }
                else {
                    vh.offerBadge.setVisibility(View.GONE);
                }

            } else if ((item.getCategory() != null && item.getCategory().equalsIgnoreCase("Course")) ||
                    (item.getType() != null && item.getType().equalsIgnoreCase("Course"))) {

                typeIcon = DrawableRes.placeholder_default;

                // Unlocked courses show the offer badge; locked ones hide it.
                vh.offerBadge.setVisibility(item.isLocked() ? View.GONE : View.VISIBLE);

                accentIndex = 0;

            } else {
                // Other content
                typeIcon = DrawableRes.placeholder_content;
                vh.offerBadge.setVisibility(View.GONE);
                accentIndex = 1;
            }
           // Default theme pictures get no type badge
            if (item.getPicture().contains("theme/schoox/images")) {
                vh.typeIcon.setVisibility(View.GONE);
            }
            else {
                // Type badge: per-type tinted background with a white icon.
                vh.typeIcon.setVisibility(View.VISIBLE);
                // The background is tinted with the slot color and the slot icon is drawn white on
                // top.
                vh.typeIcon.setBackground(AppUtils.getTintedDrawable(context,
                        DrawableRes.bg_type_icon,
                        Color.parseColor(accentColors[accentIndex])));

                vh.typeIcon.setImageDrawable(AppUtils.getTintedDrawable(context,
                        accentIcons[accentIndex],
                        Color.parseColor("#FFFFFF")));
            }


            // An empty path becomes null, so Picasso shows only the placeholder instead of trying
            // an empty path. getPicture must be non-null.
            Picasso.get().load(item.getPicture().isEmpty() ? null : item.getPicture())
                    .placeholder(typeIcon)
                    .into(vh.image);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_event, null);

        return new EventViewHolder(view);
    }

    /**
     * Caches a row's child views so each bind avoids repeated findViewById calls.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title;

        ImageView badge;
        TextView dateText;
        TextView multiOfferText;

        View root;

        View offerBadge;
        ImageView typeIcon;

        View dateRow;
        public EventViewHolder(View itemView) {
            super(itemView);

            root = itemView;

            image = itemView.findViewById(ViewIds.event_image);
            badge      = itemView.findViewById(ViewIds.event_badge);
            title = itemView.findViewById(ViewIds.event_title);

            dateRow = itemView.findViewById(ViewIds.event_date_row);
            dateText = itemView.findViewById(ViewIds.event_date);

            multiOfferText = itemView.findViewById(ViewIds.event_multi_offer);

            typeIcon = itemView.findViewById(ViewIds.event_type_icon);

            offerBadge = itemView.findViewById(ViewIds.event_offer_badge);


        }

    }

    /**
     * Formats only the start time. Example: a startTime of 3600 becomes 3600000 ms before
     * formatting.
     */
    private void bindTime(EventViewHolder vh, Event item) {
        // startTime is given in seconds.
        String dateText = String.format("%s", DateTimeUtils.formatTimeOfDayMillis(item.getStartTime() * 1000L));
        vh.dateText.setText(dateText);
    }
}
