/*
 * Feeds a RecyclerView with one row per Group and, when the section has more, one extra show-more
 * row at the end. View type 0 is a group row and type 1 is the show-more row. getItemCount,
 * getItemViewType and bindItem apply the same last-position rule, so view types and data line up.
 * Clicks go back to the one GroupListener passed in. Group rows use the shared clickListener,
 * which reads the Group stored in the row's tag. The show-more row uses the listener copied into
 * its holder.
 */
package groups;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List items;
    private GroupSection section;
    private GroupListener listener;

    /**
     * One shared listener serves every group row. It finds the clicked group through the view tag
     * set in bindGroup.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Group group = (Group) v.getTag();
            if (group != null) {
                listener.onGroupClick(group);
            }
        }
    };

    /**
     * The listener field here is what show-more rows use for clicks, so it must be set before
     * bind.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        GroupListener listener;

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Object item);
    }

    class GroupViewHolder extends BaseViewHolder {
        ImageView photoView;
        TextView nameView;
        TextView membersView;
        TextView ownerView;
        ImageView iconView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(ViewIds.image);
            nameView = itemView.findViewById(ViewIds.title);
            membersView = itemView.findViewById(ViewIds.members);
            ownerView = itemView.findViewById(ViewIds.owner);
            iconView = itemView.findViewById(ViewIds.icon);
        }

        @Override
        public void bind(Object item) {
            Group group = (Group) item;
            bindGroup(group);
        }

        public void bindGroup(Group group) {
            nameView.setText(group.getName());
            nameView.setTypeface(AppUtils.appTypeface);
            Picasso.get().load(group.getPhoto()).fit().centerCrop().into(photoView);
            membersView.setTypeface(AppUtils.appTypeface);
            membersView.setText(String.valueOf(group.getMemberCount()));
            ownerView.setTypeface(AppUtils.appTypeface);
            // The owner line puts the owner's name into the localized format in place of %s, so
            // each bound group needs an owner.
            String owner = String.format(AppUtils.localize("Owner: %s"), group.getOwner().getName());
            ownerView.setText(owner);

            // The tag ties the recycled view to its current group, so a click after rebinding
            // reports the new group.
            itemView.setTag(group);
            itemView.setOnClickListener(clickListener);
        }
    }

    class ShowMoreViewHolder extends BaseViewHolder {
        TextView titleView;

        ShowMoreViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
        }

        @Override
        public void bind(Object section) {
            bindSection((GroupSection) section);
        }

        public void bindSection(GroupSection section) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inside this anonymous class, listener resolves to the holder's inherited
                    // field rather than the adapter's. That is why bindItem assigns it first.
                    listener.onShowMoreClick(section);
                }
            });
            titleView.setText(section.getShowMoreTitle());
            titleView.setGravity(Gravity.CENTER);
        }
    }

    interface GroupListener {
        void onShowMoreClick(GroupSection section);
        void onGroupClick(Group group);
    }

    public GroupsAdapter(Context context, List items, GroupSection section, GroupListener listener) {
        this.context = context;
        this.items = items;
        this.section = section;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With hasMore the extra row is counted, so three groups give four rows.
        int itemCount = items.size();

        if (section.hasMore()) {
            itemCount++;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {

        if (!section.hasMore()) {
            return 0;
        }

        int lastPosition = getItemCount() - 1;

        // Example: three groups with hasMore give a count of 4. Position 3 is then type 1, and
        // positions 0 to 2 are type 0.
        return position == lastPosition? 1 : 0;
    }

    public void bindItem(BaseViewHolder holder, int position) {
        // This must run before bind, because the show-more click handler reads this field.
        holder.listener = listener;

        if (!section.hasMore()) {
            Object item = items.get(position);
            holder.bind(item);
            return;
        }

        int lastPosition = getItemCount() - 1;

        if (position == lastPosition) {
            // The last row binds the section itself, which ShowMoreViewHolder casts back to
            // GroupSection. Every earlier position maps directly to items.
            holder.bind(section);
            return;
        }

        Object item = items.get(position);
        holder.bind(item);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.

        if (viewType == 0) {
            // Type 0 inflates a group row, and any other type falls through to the show-more
            // layout.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.groupItem, null);
            return new GroupViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.groupShowMoreItem, null);
        return new ShowMoreViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder) viewHolder, position);
    }
}
