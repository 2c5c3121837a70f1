/*
 * Lists participants by full name, each with a "View profile" button that passes the participant's
 * id to ProfileSelectionListener. The list given to the constructor is shown as is and sets the
 * row count.
 */
package core.schoox.curricula;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.courses.Participant;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

public class ProfileAdapter extends RecyclerView.Adapter {
    private ArrayList items = new ArrayList();
    private ProfileSelectionListener listener;

    public ProfileAdapter(ProfileAdapter.ProfileSelectionListener listener, ArrayList items) {
        this.listener = listener;
        // Replaces the initial empty list; the caller's list object is used directly, so later
        // changes to it appear once the adapter is notified.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ProfileHolder) {
            final ProfileHolder holder = (ProfileHolder) viewHolder;
            // Rows are inflated without a parent, so they are given full width and wrapped height
            // here.
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Participant item = (Participant) items.get(position);
            // First and last names are joined with one space.
            holder.nameText.setText(item.getFirstname() + " " + item.getLastname());
            // The button shows only for a positive id and when the current user may view profiles;
            // an id of 0 hides it.
            holder.viewProfileButton.setVisibility(item.getId() > 0 && Application_Schoox.getInstance().getCurrentUser().canViewProfiles() ? View.VISIBLE : View.GONE);
            // The tag keeps the id bound to this row, and the click reads it back so a recycled
            // row reports its current participant.
            holder.viewProfileButton.setTag(item.getId());
            holder.viewProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long userId = (long) view.getTag();
                    getListener().onProfileSelected(userId);
                }
            });
        }
    }

    private ProfileSelectionListener getListener() {
        return listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(LayoutIds2.item_profile, null);
        return new ProfileHolder(view);
    }

    public interface ProfileSelectionListener {
        void onProfileSelected(long userId);
    }

    public class ProfileHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private LinearLayout viewProfileButton;
        private TextView viewProfileText;

        public ProfileHolder(View view) {
            super(view);
            nameText = view.findViewById(ViewIds.profile_name);
            viewProfileButton = view.findViewById(ViewIds.view_profile_button);
            viewProfileText = view.findViewById(ViewIds.view_profile_label);
            // Translated once when the holder is created.
            viewProfileText.setText(AppUtils.translate("View profile"));
        }
    }
}
