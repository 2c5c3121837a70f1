/*
 * Adapter for a RecyclerView that shows employees as rows with a photo, name, score label and
 * score, plus one trailing progress row while the loading flag is set. setData replaces the list,
 * context and listener and refreshes everything. setLoading only flips the flag, so the caller
 * must notify afterwards. Every row and photo shares one of two click listeners, which find their
 * employee through the adapter position stored in the view's tag during binding.
 */
package academy.vignette;

import app.profile.ProfileLauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.RoundedImageView;
import core.schoox.utils.AppUtils;

import java.util.List;

/**
 * Binds team members as rows, with a progress row after them while a page loads.
 */
public class TeamMembersAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder to choose the
     * layout and holder class.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;


    /**
     * The list given to setData, held by reference; adapter positions index straight into it, so
     * changes the owner makes show up on the next notify.
     */
    private List employees;

    /**
     * When true, getItemCount adds one extra position at the end for the progress row; changing it
     * through setLoading does not notify by itself.
     */
    private boolean loading;

    private EmployeeSelectListener listener;

    private Context context;

    public void setData(Context context, List employees, EmployeeSelectListener listener) {
        this.context = context;
        this.employees = employees;
        this.listener = listener;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Shared by every employee row; the clicked position comes from the Integer tag that
     * onBindViewHolder puts on the row's itemView.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.log("employee pressed");
            // Detach while handling so repeated taps are ignored until the update is done
            v.setOnClickListener(null);
            if (listener != null) {
                listener.onEmployeeSelected((Employee) employees.get((Integer) v.getTag()));
            }

            // Rebinds all rows after the listener has run, before the click listener is attached
            // again.
            notifyDataSetChanged();
            v.setOnClickListener(rowClickListener);
        }
    };


    /**
     * The photo's tag holds the position; the employee id is a string parsed with Long.parseLong,
     * which throws NumberFormatException if it is not numeric.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Employee employee = (Employee) employees.get((Integer) v.getTag());
            ProfileLauncher.openProfile(context, Long.parseLong(employee.getId()));
        }
    };

    public interface EmployeeSelectListener {
        void onEmployeeSelected(Employee employee);
    }

    @Override
    public int getItemCount() {
        // The list must have been set through setData first. For example, 20 employees with
        // loading set gives 21 positions, and position 20 is the progress row.
        return employees.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (loading) {
            // Only the extra last position is the progress row, and only while loading is set.
            return (position == getItemCount() - 1) ? TYPE_PROGRESS : TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Holds the inflated loading layout; onBindViewHolder binds nothing into it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    TeamMembersAdapter() {
    }

    /**
     * Looks up the four child views once per inflated row so each rebind only sets values.
     */
    public class EmployeeViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView photo;
        private TextView nameView, scoreLabel, scoreView;

        public EmployeeViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(app.resources2.ViewIds.employeePhoto);
            nameView = itemView.findViewById(app.resources2.ViewIds.employeeName);
            scoreLabel = itemView.findViewById(app.resources2.ViewIds.employeeScoreLabel);
            scoreView = itemView.findViewById(app.resources2.ViewIds.employeeScore);

        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows fail this check and are left as inflated.
        if (holder instanceof EmployeeViewHolder) {

            Employee employee = (Employee) employees.get(position);
            EmployeeViewHolder viewHolder = (EmployeeViewHolder) holder;
            // The default avatar is set before Picasso starts loading so that a recycled holder
            // does not briefly show the previous employee's photo; the same drawable is used if
            // the load fails.
            viewHolder.photo.setImageResource(app.resources2.DrawableRes.defaultAvatar);
            Picasso.get().load(employee.getImage()).error(app.resources2.DrawableRes.defaultAvatar).into(viewHolder.photo);
            // Tags are written on every bind because a recycled holder can come back at a
            // different position.
            viewHolder.photo.setTag(position);
            viewHolder.photo.setOnClickListener(profileClickListener);


            viewHolder.nameView.setText(employee.getName());

            viewHolder.scoreLabel.setText(AppUtils.translate("Score:"));
            viewHolder.scoreView.setText(employee.getScore());

            // Boxed as Integer to match the (Integer) cast in rowClickListener.
            viewHolder.itemView.setTag(Integer.valueOf(position));
            viewHolder.itemView.setOnClickListener(rowClickListener);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM gets the loading layout and a LoadingViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_ITEM ? app.resources2.LayoutIds2.teamMemberItem : app.resources2.LayoutIds2.loadingItem, parent, false);
        return viewType == TYPE_ITEM ? new EmployeeViewHolder(view) : new LoadingViewHolder(view);
    }


}
