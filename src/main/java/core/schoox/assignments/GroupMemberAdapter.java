/*
 * Shows a checkable list of Group rows, with an optional footer row at the end, and turns row taps
 * into add or remove calls on a GroupMemberListener. This adapter keeps no selection of its own.
 * Each bind reads the checkbox state from the selected list passed to setItems, matched by group
 * id. A tap asks the listener to add or remove the tapped group, then rebinds every row so the
 * boxes show whatever the listener did to that list.
 */
package core.schoox.assignments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.groups.Group;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;

import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class GroupMemberAdapter extends RecyclerView.Adapter {

    public interface GroupMemberListener {

        void onMemberAdded(Group member);

        void onMemberRemoved(Group member);
    }

    private Academy session = Application_Schoox.getInstance().getAcademy();
    private GroupMemberListener listener;
    private ArrayList items = new ArrayList();
    private ArrayList selectedItems = new ArrayList();
    private boolean footerVisible;
    private String mode;
    private String kind;

    public GroupMemberAdapter(GroupMemberListener listener, String mode, String kind) {
        this.listener = listener;
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public int getItemCount() {
        // Adds one extra row for the footer while it is shown.
        return items.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns type 1 only for the last row while the footer is shown; onCreateViewHolder
        // inflates the footer layout for that type.
        if (footerVisible && position==(getItemCount()-1))
            return 1;
        else
            return 0;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderOrg, int position) {
        if(holderOrg instanceof GroupMemberHolder){
            final Group item = (Group) items.get(position);
            final Context ctx = holderOrg.itemView.getContext();
            final GroupMemberHolder holder = (GroupMemberHolder) holderOrg;
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setEnabled(true);
            // Stores the position on the row view, so the shared click handler can find the tapped
            // item.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position saved at bind time. Each tap ends with
                    // notifyDataSetChanged, which rebinds the rows and so refreshes these tags.
                    int pos = (int) v.getTag();
                    Group member = (Group) items.get(pos);
                    if(listener!=null) {
                        // The checkbox is not toggled here. Whether to add or remove depends on
                        // selectedItems, so a group already in that list is removed.
                        if(isSelectedId(member.getGroupData().getGroupId())) {
                            listener.onMemberRemoved(member);
                        }
                        else {
                            listener.onMemberAdded(member);
                        }
                    }
                    // Runs even when there is no listener. A box changes only if the listener
                    // edited the same selectedItems list that setItems stored, because bind reads
                    // that list.
                    notifyDataSetChanged();
                }
            });
            holder.checkBox.setChecked(isSelectedId(item.getGroupData().getGroupId()));
            holder.name.setText(item.getGroupData().getTitle());

            // A null or empty thumb goes straight to the group placeholder, and a failed load
            // falls back to it too.
            if(item.getGroupData().getThumb()!=null && !"".equalsIgnoreCase(item.getGroupData().getThumb())) {
                Picasso.get().load(item.getGroupData().getThumb()).error(DrawableRes.groupPlaceholder).into(holder.avatar);
            }
            else
                holder.avatar.setImageResource(DrawableRes.groupPlaceholder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Type 0 inflates the member row; any other type inflates the shared footer.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType==0?LayoutIds2.groupMemberItem:LayoutIds2.listFooter, null);
        if(viewType==0) // body
            holder = new GroupMemberHolder(view);
        else // footer
            holder = new GroupFooterHolder(view);

        return holder;
    }

    /**
     * Scans the whole selected list comparing group ids, so two different Group objects with the
     * same id both count as selected.
     */
    private boolean isSelectedId(long id) {
        for(Group item : (ArrayList<Group>)selectedItems) {
            if(item.getGroupData().getGroupId()==id)
                return true;
        }
        return false;
    }

    /**
     * Keeps both lists by reference. They must hold Group objects, because binding and
     * isSelectedId cast to that type.
     */
    public void setItems(ArrayList newItems, ArrayList selectedItems) {
        this.selectedItems = selectedItems;
        this.items = newItems;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
        notifyDataSetChanged();
    }

    public class GroupMemberHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView name;
        private CheckBox checkBox;

        public GroupMemberHolder(View root) {
            super(root);
            avatar = root.findViewById(ViewIds.groupImage);
            name = root.findViewById(ViewIds.groupName);
            checkBox = root.findViewById(ViewIds.checkBox);
        }
    }

    public class GroupFooterHolder extends RecyclerView.ViewHolder {

        public GroupFooterHolder(View root) {
            super(root);
        }
    }
}
