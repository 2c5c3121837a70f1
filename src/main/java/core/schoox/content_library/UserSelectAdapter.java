/*
 * Shows a list of Academy entries as selectable rows with an avatar, a name and an optional
 * checkbox. A row's checked state comes from matching its id against selectedUsers, a list the
 * adapter holds by reference and never changes itself. Clicks only report selection or deselection
 * to the UserSelectionListener and then rebind every row, so the listener must update
 * selectedUsers before the checkbox can change.
 */
package core.schoox.content_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.Academy;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ScaledImageView;
import core.schoox.utils.ThumbnailLoader;

import java.util.ArrayList;

public class UserSelectAdapter extends RecyclerView.Adapter {

    private ArrayList users;
    private UserSelectionListener listener;
    private UserSelectAdapter self;
    private ArrayList selectedUsers;
    private ThumbnailLoader imageLoader;
    private final Context context;
    private final boolean showCheckboxes;

    public UserSelectAdapter(Context context, ArrayList users, UserSelectionListener l, ArrayList selected, boolean showCheckboxes) {
        this.users = users;
        listener = l;
        selectedUsers = selected;
        this.self = this;
        this.imageLoader = new ThumbnailLoader(context, false);
        this.context = context;
        this.showCheckboxes = showCheckboxes;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((UserViewHolder)holder, position);
    }

    /**
     * Resets every part of the recycled row, including the checkbox, avatar, name, click handler
     * and overlay, so nothing carries over from an earlier item.
     */
    public void bindItem(UserViewHolder holder, final int position) {
        holder.position = position;
        holder.checkBox.setChecked(isSelected(((Academy)users.get(position)).getId()));
        holder.checkBox.setVisibility(showCheckboxes ? View.VISIBLE : View.GONE);

        // The placeholder shows until a loaded thumbnail replaces it. For the no-id entry it is
        // swapped at once for the self avatar, with a fixed localized label instead of the name
        // and no thumbnail load.
        holder.avatar.setImageResource(DrawableRes.avatar_placeholder);
        if (((Academy)users.get(position)).isNoId()) {
            holder.avatar.setImageResource(DrawableRes.avatar_self);
            holder.nameView.setText(AppUtils.localize("Me in Schoox"));
        } else {
            holder.nameView.setText(((Academy)users.get(position)).getName());
            imageLoader.loadThumbnail(((Academy)users.get(position)).getLogo(), holder.avatar);
        }

        // The holder itself is the tag, so the click handler can read its current position field.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    UserViewHolder holder = (UserViewHolder)v.getTag();
                    // The checkbox's displayed state decides the action, so the click reports the
                    // opposite of what the row currently shows.
                    if (holder.checkBox.isChecked()) {
                        listener.onUserDeselected((Academy) users.get(holder.position));
                    } else {
                        // position is the value captured at this bind, the same one stored in
                        // holder.position.
                        listener.onUserSelected((Academy) users.get(holder.position), position);
                    }

                    // Runs only when a listener is set; without one, the click does nothing at
                    // all.
                    self.notifyDataSetChanged();
                }
            }
        });

        holder.overlay.setVisibility(View.GONE);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout parameters apply
        // to the row root.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_user_select, parent, false);
        return new UserViewHolder(v);
    }

    /**
     * Linear scan by id, so an equal id matches even if selectedUsers holds a different object.
     */
    private boolean isSelected(int userId) {
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (((Academy) selectedUsers.get(i)).getId() == userId)
                return true;
        }

        return false;
    }

    public interface UserSelectionListener {

        void onUserSelected(Academy user, int position);
        void onUserDeselected(Academy user);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public View itemView;
        public CheckBox checkBox;
        public ScaledImageView avatar;
        public TextView nameView;
        public FrameLayout overlay;

        public UserViewHolder(View v) {
            super(v);

            itemView = v;
            checkBox = v.findViewById(ViewIds.user_checkbox);
            avatar = v.findViewById(ViewIds.user_avatar);
            nameView = v.findViewById(ViewIds.user_name);
            overlay = v.findViewById(ViewIds.user_overlay);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }
}
