/*
 * Binds enrolment records to rows showing photo, name, progress and time spent, and turns the last
 * position into a loading row while loadingVisible is set. Each bound row stores its index as a
 * view tag, which the two shared click listeners use to find the record. Tapping the photo opens
 * the member's profile; tapping the rest of the row goes to the EmployeeSelectListener. The list
 * is held by reference as given to setItems, which must run before the item count is asked for.
 */
package app.curriculum;

import app.courses2.EnrolmentRecord;
import app.profile.ProfileLauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.List;

public class EmployeeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List items;
    private boolean loadingVisible;
    private EmployeeSelectListener selectListener;
    /**
     * Shared by all photo views; the tag set in onBindViewHolder gives the index into items.
     */
    private final View.OnClickListener employeeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EnrolmentRecord record = (EnrolmentRecord) EmployeeAdapter.this.items.get(((Integer) v.getTag()).intValue());
            ProfileLauncher.openProfile(EmployeeAdapter.this.context, record.getId());
        }
    };
    private final View.OnClickListener employeePressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.logDebug("employee pressed");
            // The view's listener is removed while the selection is forwarded and the list
            // refreshed, then set back, so the row ends with employeePressListener attached again.
            v.setOnClickListener(null);
            if (EmployeeAdapter.this.selectListener != null) {
                EmployeeAdapter.this.selectListener.onEmployeeSelected((EnrolmentRecord) EmployeeAdapter.this.items.get(((Integer) v.getTag()).intValue()));
            }
            EmployeeAdapter.this.notifyDataSetChanged();
            v.setOnClickListener(EmployeeAdapter.this.employeePressListener);
        }
    };

    /**
     * Looks up every row view once, so binding only sets values.
     */
    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        private TextView adminLabel;
        private RoundedImageView photo;
        private TextView nameText;
        private TextView progressLabel;
        private ProgressBar progressBar;
        private TextView percentText;
        private TextView timeSpentText;

        public EmployeeViewHolder(View itemView) {
            super(itemView);
            this.photo = itemView.findViewById(ViewIds.employee_photo);
            this.nameText = itemView.findViewById(ViewIds.employee_name);
            this.progressLabel = itemView.findViewById(ViewIds.progress_label);
            this.progressBar = itemView.findViewById(ViewIds.employee_progress);
            this.percentText = itemView.findViewById(ViewIds.progress_percent);
            this.adminLabel = itemView.findViewById(ViewIds.admin_label);
            this.timeSpentText = itemView.findViewById(ViewIds.time_spent);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Implemented by CurriculumEmployeesFragment, which opens the tools screen for the chosen
     * record.
     */
    public interface EmployeeSelectListener {
        void onEmployeeSelected(EnrolmentRecord enrolmentRecord);
    }

    // While more items are loading, the last row shows a loading indicator.
    @Override
    public int getItemViewType(int position) {
        // Example: with 10 items and loadingVisible set, position 9 gets type 1 and the loading
        // layout, and positions 0 to 8 get type 0.
        return (this.loadingVisible && position == getItemCount() + -1) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int res;
        // Type 0 is an employee row; any other type gets the loading layout and a holder with
        // nothing to bind.
        if (viewType == 0) {
            res = LayoutIds2.item_employee_progress;
        } else {
            res = LayoutIds2.item_loading;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
        if (viewType == 0) {
            return new EmployeeViewHolder(v);
        }
        return new LoadingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Loading holders are left as inflated, since they carry no data.
        if (holder instanceof EmployeeViewHolder) {
            EnrolmentRecord employee = (EnrolmentRecord) this.items.get(index);
            ((EmployeeViewHolder) holder).photo.setImageResource(DrawableRes.default_user_photo);
            // The default photo is set first so a recycled row does not show the previous person
            // while Picasso loads; a failed load falls back to the same image.
            com.squareup.picasso.Picasso.get().load(employee.getPhoto()).error(DrawableRes.default_user_photo).into(((EmployeeViewHolder) holder).photo);
            ((EmployeeViewHolder) holder).photo.setTag(Integer.valueOf(index));
            ((EmployeeViewHolder) holder).photo.setOnClickListener(this.employeeClickListener);
            String name = employee.getName() + " " + employee.getSurname();
            ((EmployeeViewHolder) holder).nameText.setText(name);
            ((EmployeeViewHolder) holder).progressLabel.setText(AppUtils.translate("Progress:"));
            ((EmployeeViewHolder) holder).progressBar.setProgress(employee.getProgress() == null ? 0 : (int) Double.parseDouble(employee.getProgress()));
            ((EmployeeViewHolder) holder).percentText.setText((employee.getProgress() == null ? 0 : (int) Double.parseDouble(employee.getProgress())) + " %");
            // Both branches set every view they change, so a recycled row keeps no label, bar or
            // colour from its previous record.
            if (employee.isCompleteByAdmin()) {
                ((EmployeeViewHolder) holder).adminLabel.setVisibility(View.VISIBLE);
                ((EmployeeViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((EmployeeViewHolder) holder).percentText.setTextColor(this.context.getResources().getColor(ColorRes.admin_completed_text));
                ((EmployeeViewHolder) holder).adminLabel.setText(AppUtils.translate("by Admin"));
            } else {
                ((EmployeeViewHolder) holder).adminLabel.setVisibility(View.GONE);
                ((EmployeeViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((EmployeeViewHolder) holder).percentText.setTextColor(this.context.getResources().getColor(ColorRes.progress_text));
            }
            ((EmployeeViewHolder) holder).timeSpentText.setText(AppUtils.translate("Time Spent:") + " " + employee.getTime());
            // This index tag is what employeePressListener reads back.
            holder.itemView.setTag(Integer.valueOf(index));
            holder.itemView.setOnClickListener(this.employeePressListener);
        }
    }

    EmployeeAdapter() {
    }

    public void setLoadingVisible(boolean loadingVisible) {
        // Only stores the flag. The loading row appears or disappears after notifyDataSetChanged,
        // which the fragment calls after each change.
        this.loadingVisible = loadingVisible;
    }

    public boolean isLoading() {
        return this.loadingVisible;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The context is kept for colours and profile launches. The list is not copied, so items the
     * caller appends later appear on the next notify.
     */
    public void setItems(Context context, List list, EmployeeSelectListener listener) {
        this.context = context;
        this.items = list;
        this.selectListener = listener;
        notifyDataSetChanged();
    }
}
