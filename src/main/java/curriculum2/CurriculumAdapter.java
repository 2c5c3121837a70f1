/*
 * Feeds a list of curriculum cards into a RecyclerView and adds one extra "show more" row at the
 * end when the section loader's hasShowMore returns true. getItemCount, getItemViewType and
 * bindItem all test the same condition, hasShowMore together with the last position. That keeps
 * the extra row in the final slot and binds it to the section itself rather than to a list
 * element. Card rows keep their CurriculumCard in the view tag and share one click listener that
 * forwards to ActionListener.onCardClick. The show-more row forwards its section to onItemClick.
 */
package curriculum2;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.List;

import app.curriculum2.CurriculumCard;
import app.curriculum2.CurriculumSection;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CurriculumAdapter extends RecyclerView.Adapter {

    /**
     * The constructor accepts a CurriculumFragment, which implements this interface, and stores it
     * here for every holder.
     */
    private ActionListener listener;
    private CurriculumSection loader;
    /**
     * Raw list; CardHolder.bind casts each element to CurriculumCard, so any other element type
     * fails with a ClassCastException at bind time.
     */
    private List items;

    public CurriculumAdapter(List items, CurriculumSection loader, CurriculumFragment listener) {
        this.items = items;
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // Example: 5 cards with hasShowMore true give a count of 6, and position 5 becomes the
        // show-more row.
        if (loader.hasShowMore()) {
            count++;
        }
        return count;
    }

    // The trailing "show more" entry uses view type 1, cards use 0
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (loader.hasShowMore() && position == getItemCount() - 1) {
            viewType = 1;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    public void bindItem(BaseHolder h, int p) {
        // Holders are created without a listener, so it is assigned on every bind before the
        // show-more row's click handler can read it.
        h.listener = listener;
        if (loader.hasShowMore() && p == getItemCount() - 1) {
            // The loader section, not a list item, is passed here; TextHolder.bind casts it back
            // to CurriculumSection.
            h.bind(loader);
        } else {
            h.bind(items.get(p));
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;

        if (viewType == 1) {
            layoutId = LayoutIds2.item_show_more;
            return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, null));
        } else {
            layoutId = LayoutIds2.item_curriculum_card;
            return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns BaseHolder subclasses.
        bindItem((BaseHolder) holder, position);
    }

    abstract class BaseHolder extends RecyclerView.ViewHolder {

        ActionListener listener;

        BaseHolder(View itemView) {
            super(itemView);
        }

        /**
         * Receives a CurriculumCard for CardHolder and a CurriculumSection for TextHolder,
         * matching the view type chosen for the position.
         */
        public abstract void bind(Object item);
    }

    class CardHolder extends BaseHolder {

        TextView nameView;
        ImageView thumbView;
        ProgressBar progressView;

        public CardHolder(View view) {
            super(view);

            thumbView = view.findViewById(ViewIds.thumbnail);
            nameView = view.findViewById(ViewIds.title);
            progressView = view.findViewById(ViewIds.progress_bar);
        }

        @Override
        public void bind(Object item) {
            bindCard((CurriculumCard) item);
        }

        public void bindCard(CurriculumCard item) {

            nameView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
            nameView.setText(item.getName());
            // Picasso loads the photo asynchronously; fit and centerCrop scale it to the thumbnail
            // view's measured size.
            Picasso.get()
                    .load(item.getPhoto())
                    .fit()
                    .centerCrop()
                    .into(thumbView);
            // INVISIBLE hides the progress bar but keeps its space in the layout.
            progressView.setVisibility(View.INVISIBLE);
            // The tag is how the shared clickListener finds which card was tapped, since one
            // listener instance serves every card row.
            itemView.setTag(item);
            itemView.setOnClickListener(clickListener);
        }
    }

    class TextHolder extends BaseHolder {

        TextView titleView;

        TextHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
        }

        @Override
        public void bind(Object item) {
            bindTitle((CurriculumSection) item);
        }

        public void bindTitle(final CurriculumSection section) {
            // A new listener is made on each bind so that it captures the section currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(section);
                }
            });
            titleView.setText(section.getShowMoreTitle());
            titleView.setGravity(Gravity.CENTER);
        }
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view with no tag gives null, and then the tap is ignored.
            final CurriculumCard card = (CurriculumCard) v.getTag();

            if (card != null) {
                listener.onCardClick(card);
            }
        }
    };

    interface ActionListener {
        public void onItemClick(CurriculumSection section);

        public void onCardClick(CurriculumCard card);
    }
}
