/*
 * Shows share destinations as an icon and a label, and reports the integer type of the chosen
 * option to a listener. onCreateViewHolder inflates the row and stores the parent's context, which
 * applyIconByType uses to look up icons during binding. Each bind sets the icon, the label and a
 * position tag, and a tap reads the tag back to find the option.
 */
package core.schoox.content_library.content_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// Recycler adapter for share destination options
public class ShareOptionAdapter extends RecyclerView.Adapter {
    /**
     * Set on every onCreateViewHolder; RecyclerView creates a holder before binding it, so this is
     * non-null whenever applyIconByType runs.
     */
    private Context context; // context for drawables

    /**
     * Both this and lastHolder are overwritten on each bind and refer only to the row bound most
     * recently, not to one row each.
     */
    private ShareOption currentItem; // currently bound item
    private ShareOptionViewHolder lastHolder; // last bound view holder
    private ArrayList items; // share option list
    private OptionClickListener listener; // click callback

    public ShareOptionAdapter(OptionClickListener listener) {
        // Starts empty, so getItemCount returns 0 until setItems is called.
        items = new ArrayList();
        this.listener = listener;
    }

    public interface OptionClickListener {
        void onOptionClicked(int optionType); // called when a share option is clicked
    }

    public class ShareOptionViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon; // option icon
        private RelativeLayout container; // clickable item
        private TextView label; // option text

        public ShareOptionViewHolder(View view) {
            super(view);
            container = view.findViewById(app.resources2.ViewIds.shareOptionContainer);
            icon = view.findViewById(app.resources2.ViewIds.shareOptionIcon);
            label = view.findViewById(app.resources2.ViewIds.shareOptionLabel);
        }
    }

    // sets icon background by option type
    private void applyIconByType(ShareOptionViewHolder holder, ShareOption item) {
        // Types 0 to 5 each map to one icon; any other value leaves the background the view
        // already had, which for a recycled row is the previous option's icon.
        switch (item.getType()) {
            case 0:
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.shareOptionIcon0));
                break;
            case 1:
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.shareOptionIcon1));
                break;
            case 2:
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.shareOptionIcon2));
                break;
            case 3:
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.shareOptionIcon3));
                break;
            case 4:
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.shareOptionIcon4));
                break;
            case 5:
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.shareOptionIcon5));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList items) {
        // The list is stored by reference, not copied, and every row is rebound.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        lastHolder = ((ShareOptionViewHolder) holder);

        currentItem = ((ShareOption) items.get(position));

        applyIconByType(lastHolder, currentItem);

        lastHolder.label.setText(currentItem.getTitle());

        // The position is read back from the tag when the row is clicked, and the listener uses it
        // to look up the option in the current list.
        lastHolder.container.setTag(position);

        lastHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();

                ShareOption it = (ShareOption) items.get(pos);

                // The listener receives the option's type, not its position, so it cannot tell
                // apart two options that share a type.
                listener.onOptionClicked(it.getType());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(app.resources2.LayoutIds2.shareOptionLayout, parent, false);
        context = parent.getContext();

        return new ShareOptionViewHolder(view);
    }
}
