/*
 * Shows credit users in a RecyclerView, with an optional loading row after the last user. When
 * loadingShown is set, the item count grows by one and that final position gets view type 1, which
 * inflates the loading layout. Type 0 inflates a user row bound from the User at that index.
 * setUsers swaps the list and refreshes the view, but setLoadingShown only stores the flag, so the
 * caller must notify the adapter for the loading row to appear or vanish.
 */
package credits;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.CircleImageView;

import java.util.ArrayList;

public class UserAdapter extends RecyclerView.Adapter {

    /**
     * Holds User objects, since onBindViewHolder casts each entry to User.
     */
    private ArrayList users = new ArrayList();
    private boolean loadingShown;

    @Override
    public int getItemCount() {
        return users.size() + (loadingShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 users and loading shown, the count is 4 and only position 3 is type 1.
        return (loadingShown && position == getItemCount() - 1) ? 1 : 0;
    }

    public boolean isLoadingShown() {
        return loadingShown;
    }

    /**
     * The list is kept by reference, so later changes to it need another notify call before they
     * show.
     */
    public void setUsers(ArrayList newUsers) {
        users = newUsers;
        notifyDataSetChanged();
    }

    public void setLoadingShown(boolean pLoadingShown) {
        loadingShown = pLoadingShown;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {

            User listItem = (User) users.get(position);

            UserViewHolder userHolder = (UserViewHolder) holder;

            // The same placeholder image is used while loading and on error.
            Picasso.get().load(AppUtils.nullIfEmpty(listItem.getPhoto())).placeholder(DrawableRes.userPhotoPlaceholder).error(DrawableRes.userPhotoPlaceholder).into(userHolder.photo);
            // A null first or last name shows as the text null.
            userHolder.name.setText(listItem.getFirstName() + " " + listItem.getLastName());
            userHolder.periodName.setText(listItem.getPeriodName());
            userHolder.credits.setText(listItem.getCredits());
            userHolder.completion.setText(listItem.getCompletion());

            // Visibility is set in both branches because recycled rows keep the state of their
            // last binding. A cycle equal to false in any letter case hides the line, and GONE
            // frees its space.
            if (AppUtils.nullIfEmpty(listItem.getCycle()) != null && !"false".equalsIgnoreCase(listItem.getCycle())) {
                userHolder.cycle.setVisibility(View.VISIBLE);
                userHolder.cycle.setText(listItem.getCycle());
            } else {
                userHolder.cycle.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate((viewType == 0) ? LayoutIds2.creditsUserItem : LayoutIds2.loadingItem, null);

        return (viewType == 0) ? new UserViewHolder(v) : new LoadingViewHolder(v);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View v) {
            super(v);
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView photo;
        private TextView name;
        private TextView periodName;
        private TextView credits;
        private TextView completion;
        private TextView cycle;

        public UserViewHolder(View v) {
            super(v);

            photo = v.findViewById(ViewIds.userPhoto);
            name = v.findViewById(ViewIds.userName);
            periodName = v.findViewById(ViewIds.userPeriodName);
            credits = v.findViewById(ViewIds.userCredits);
            completion = v.findViewById(ViewIds.userCompletion);
            cycle = v.findViewById(ViewIds.userCycle);
        }
    }
}
