/*
 * Binds a raw list of Poll objects to RecyclerView rows, one PollViewHolder per row. Each row
 * shows a bold title, the description, and a thumbnail loaded from the poll url, with a default
 * image on error. It also shows a question-count label and a status line whose text, color and
 * icon depend on completion and stats access. Tapping a row passes that poll to the
 * PollItemListener given at construction.
 */
package app.poll.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class PollListAdapter extends RecyclerView.Adapter {


    private Context context;
    /**
     * Must hold Poll instances, since bindItem casts each element; the list is kept by reference,
     * not copied.
     */
    private List items;

    private PollItemListener listener;

    public PollListAdapter(Context context, List items, PollItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Runs on every bind, including for recycled holders, so each view, the icon and the click
     * listener are set on every call; this keeps a recycled row from showing the previous poll's
     * values.
     */
    public void bindItem(PollViewHolder holder, int position) {

        final Poll poll = (Poll) items.get(position);

        holder.titleView.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
        holder.titleView.setText(poll.getTitle());

        AppUtils.displayText(holder.descriptionView, poll.getDescription());
        // Picasso loads the url asynchronously into the thumbnail and shows poll_image_default if
        // the load fails.
        Picasso.get().load(poll.getUrl()).error(DrawableRes.poll_image_default).into(holder.thumbnail);

        holder.questionCountView.setTypeface(AppUtils.defaultTypeface);
        holder.questionCountView.setText(poll.getDescription());

        StringBuilder description = new StringBuilder("");

        // Completed with stats access gives "Completed • View Results", completed without it gives
        // "Completed", and otherwise "Pending", each localized. The color and icon depend on
        // completion only.
        if (poll.isCompleted()) {
            if (poll.canViewStats())
                description.append(AppUtils.localize("Completed")).append(" \u2022 ").append(AppUtils.localize("View Results"));
            else
                description.append(AppUtils.localize("Completed"));

            holder.statusView.setTextColor(ContextCompat.getColor(context, ColorRes.poll_completed));
            holder.statusIcon.setImageResource(DrawableRes.ic_poll_completed);

        } else {
            description.append(AppUtils.localize("Pending"));
            holder.statusView.setTextColor(ContextCompat.getColor(context, ColorRes.poll_pending));
            holder.statusIcon.setImageResource(DrawableRes.ic_poll_pending);
        }
        holder.statusView.setText(description.toString());

        // the question count text replaces the text set on this view above
        StringBuilder questionCount = new StringBuilder("");
        // Exactly 1 uses the singular string. Any other count, including 0, is formatted into the
        // localized plural, so 3 fills %d with 3. Both forms end with a bullet separator.
        if (poll.getQuestionCount() == 1)
            questionCount.append(AppUtils.localize("1 Question")).append(" \u2022 ");
        else
            questionCount.append(String.format(AppUtils.localize("%d Questions"), poll.getQuestionCount())).append(" \u2022 ");

        holder.questionCountView.setText(questionCount.toString());


        // The listener captures this bind's final poll, so once a recycled holder is rebound, its
        // tap reports the poll it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPollClick(poll);
            }
        });

    }


    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses item_poll; the view is inflated against parent
        // without being attached, as RecyclerView requires.
        View view = LayoutInflater.from(context).inflate(LayoutIds2.item_poll, parent, false);
        return new PollViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PollViewHolder.
        bindItem((PollViewHolder) holder, position);
    }


    public class PollViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView titleView;
        TextView descriptionView;

        TextView questionCountView;
        TextView statusView;
        ImageView statusIcon;

        public PollViewHolder(View itemView) {
            super(itemView);
            thumbnail =  itemView.findViewById(ViewIds.poll_thumbnail);

            titleView = itemView.findViewById(ViewIds.poll_title);
            descriptionView = itemView.findViewById(ViewIds.poll_description);

            questionCountView = itemView.findViewById(ViewIds.poll_question_count);
            statusView = itemView.findViewById(ViewIds.poll_status);
            statusIcon = itemView.findViewById(ViewIds.poll_status_icon);
        }
    }


    /**
     * Package-private; PollFragment implements it to open the poll screen.
     */
    interface PollItemListener {
        public void onPollClick(Poll poll);
    }


}
