/*
 * Shows CurriculumCard objects in a RecyclerView, one inflated card view per item. The views are
 * looked up once in CardViewHolder and filled in bindCard. Each bound item view carries its card
 * as a tag, and one shared click listener reads that tag to tell the OnCardClickListener from the
 * constructor which card was tapped. The list is kept by reference and read by position.
 */
package app.curriculum2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CurriculumCardAdapter extends RecyclerView.Adapter {
    private List cards;
    private Context context;
    private OnCardClickListener listener;

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * One listener serves all rows. It works because bindCard sets the tag before attaching the
     * listener; a view without a tag is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CurriculumCard card = (CurriculumCard) v.getTag();
            if (card != null)
                listener.onCardClick(card);

        }
    };

    public CurriculumCardAdapter(Context context, List cards, OnCardClickListener listener) {
        this.context = context;
        this.cards = cards;
        this.listener = listener;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(LayoutIds2.curriculumCardItem, parent, false);

        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    /**
     * Runs on every reuse of a holder, so each view's text, font and visibility are set again
     * here. A step left out would keep the previous card's value.
     */
    public void bindCard(CardViewHolder holder, int position) {

        CurriculumCard card = (CurriculumCard) cards.get(position);

        holder.title.setTypeface(AppUtils.typeface, Typeface.BOLD);
        holder.title.setText(card.getName());

        // Picasso shows the placeholder until the photo has loaded into the thumbnail.
        Picasso.get().load(card.getPhoto()).placeholder(DrawableRes.cardPlaceholder).into(holder.thumbnail);

        String translation = AppUtils.translate("Completed:");
        holder.completedLabel.setText(translation);
        holder.completedLabel.setTypeface(AppUtils.typeface);

        // The percent is cut to a whole number for the bar, so 72.9 becomes 72. Any exception
        // while reading or converting it leaves the bar at 0.
        try {
            holder.progressBar.setProgress(Double.valueOf(card.getCompletion().getPercent()).intValue());
        }catch (Exception e){
            holder.progressBar.setProgress(0);
        }

        // Completion is shown as done/all, for example 3 / 8, across three text views.
        holder.completedCount.setText(String.valueOf(card.getCompletion().getDone()));
        holder.completedCount.setTypeface(AppUtils.typeface, Typeface.BOLD);
        holder.slash.setText("/");
        holder.slash.setTypeface(AppUtils.typeface);
        holder.completedCount.setTypeface(AppUtils.typeface, Typeface.BOLD);
        holder.totalCount.setText(String.valueOf(card.getCompletion().getAll()));
        holder.totalCount.setTypeface(AppUtils.typeface, Typeface.BOLD);
        holder.coursesLabel.setText(AppUtils.translate("Courses"));
        holder.coursesLabel.setTypeface(AppUtils.typeface);

        // The tag set here is what clickListener reads back, so a tap always reports the card last
        // bound to this view.
        holder.itemView.setTag(card);
        holder.itemView.setOnClickListener(clickListener);


            // The due row appears only when AppUtils.nullIfEmpty does not return null for the due
            // date. The icon switches to the overdue one when isOverdue is true.
            if(AppUtils.nullIfEmpty(card.getDueDate()) != null){
                holder.dueContainer.setVisibility(View.VISIBLE);
                // a due date of "0" is shown as empty text
                holder.dueDate.setText((card.getDueDate().equalsIgnoreCase("0")? "" : DateTimeUtils.formatStoredDate(card.getDueDate())));
                holder.statusIcon.setImageDrawable((card.isOverdue()? ContextCompat.getDrawable(context, DrawableRes.overdueIcon) : ContextCompat.getDrawable(context, DrawableRes.dueDateIcon)));

            }else{
                // INVISIBLE rather than GONE keeps the row's space, so cards with and without a
                // due date keep the same layout.
                holder.dueContainer.setVisibility(View.INVISIBLE);
            }

    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView completedLabel;
        TextView completedCount;
        TextView slash;
        TextView totalCount;
        TextView coursesLabel;
        ImageView statusIcon;
        TextView dueDate;
        LinearLayout dueContainer;
        ProgressBar progressBar;

        public CardViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(ViewIds.cardThumbnail);
            title = itemView.findViewById(ViewIds.cardTitle);
            completedLabel = itemView.findViewById(ViewIds.completedLabel);
            completedCount = itemView.findViewById(ViewIds.completedCount);
            totalCount = itemView.findViewById(ViewIds.totalCount);
            slash = itemView.findViewById(ViewIds.slash);
            coursesLabel = itemView.findViewById(ViewIds.coursesLabel);
            statusIcon = itemView.findViewById(ViewIds.statusIcon);
            dueDate = itemView.findViewById(ViewIds.dueDate);
            dueContainer = itemView.findViewById(ViewIds.dueContainer);
            progressBar =  itemView.findViewById(ViewIds.progressBar);
        }
    }

    /**
     * Implemented by CurriculumCardsFragment, which opens the tapped card's detail screen.
     */
    interface OnCardClickListener {
        void onCardClick(CurriculumCard card);
    }

}
