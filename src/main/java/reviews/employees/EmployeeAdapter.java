/*
 * Shows a list of employees in a RecyclerView, using view type 0 for an employee row and 1 for a
 * loading row. The list and the loading flag are set from outside; setItems notifies the view,
 * while setLoadingMore leaves notifying to the caller. Tapping an enabled employee's row forwards
 * that employee to the registered Listener.
 */
package reviews.employees;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.RoundedImageView;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class EmployeeAdapter extends RecyclerView.Adapter {
    /**
     * Holds the very list passed to setItems, so changes the caller later makes to that list show
     * up after the next notify.
     */
    private ArrayList items = new ArrayList();
    private boolean loadingMore;
    private Listener listener;

    EmployeeAdapter() {
    }

    public interface Listener extends Serializable {
        void onEmployeeSelected(Employee employee);
    }

    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView nameText;
        private TextView reviewsText;
        private RoundedImageView photo;

        public EmployeeViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.employeeContainer);
            photo = itemView.findViewById(ViewIds.employeePhoto);
            nameText = itemView.findViewById(ViewIds.employeeName);
            reviewsText = itemView.findViewById(ViewIds.noReviewsText);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // While more items are loading, the last row is shown as the loading row.
    @Override
    public int getItemViewType(int position) {
        return loadingMore && position == getItemCount() - 1 ? 1 : 0;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; callers call notifyDataSetChanged so that getItemViewType is asked
     * again.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no data, so only employee holders are bound.
        if (holder instanceof EmployeeViewHolder) {
            final Employee employee = (Employee) items.get(position);
            EmployeeViewHolder holderView = (EmployeeViewHolder) holder;

            Picasso.get().load(employee.getPhotoUrl()).error(DrawableRes.defaultPhoto).into(holderView.photo);
            holderView.nameText.setText(employee.getName());

            holderView.reviewsText.setText(AppUtils.translate("No Reviews"));
            // INVISIBLE rather than GONE keeps the label's layout space for enabled employees; the
            // label appears only for disabled ones.
            holderView.reviewsText.setVisibility(employee.isEnabled() ? View.INVISIBLE : View.VISIBLE);

            if (employee.isEnabled()) {
                holderView.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEmployeeSelected(employee);
                        }
                    }
                });
            } else {
                // Holders are recycled, so a listener left over from an enabled employee must be
                // cleared or a disabled row would still open it.
                holderView.container.setOnClickListener(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType of 0 inflates the employee row and any other value the loading row, matching
        // the holder type returned.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.itemEmployee : LayoutIds2.itemLoading, parent, false);
        return viewType == 0 ? new EmployeeViewHolder(itemView) : new LoadingViewHolder(itemView);
    }
}
