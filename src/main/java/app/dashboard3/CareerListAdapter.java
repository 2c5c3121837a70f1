/*
 * Shows a list of career summary items as titles and reports a tapped item to a click listener.
 * bindCareer stores each row's adapter position as the row view's tag, and one shared click
 * listener reads that tag back to look the item up in the same list.
 */
package app.dashboard3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CareerListAdapter extends RecyclerView.Adapter {

    /**
     * Raw list; every element is cast to DashboardSummary.SummaryItem when it is bound or clicked.
     */
    private List careers;
    private OnCareerClickListener listener;

    public CareerListAdapter(List careers,OnCareerClickListener listener) {
        this.careers = careers;
        this.listener=listener;
    }

    /**
     * One instance serves all rows, and the row is found from the tag set in bindCareer. With a
     * null listener, taps do nothing.
     */
    private View.OnClickListener itemClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position=(int)view.getTag();

            if(listener!=null)
                listener.onCareerClick((DashboardSummary.SummaryItem) careers.get(position));
        }
    };

    @Override
    public int getItemCount() {
        return careers.size();
    }

    public void bindCareer(CareerViewHolder holder, int position) {
        holder.getTitle().setText(((DashboardSummary.SummaryItem) careers.get(position)).getTitle());
        // The click handler casts this tag to int, so the tag holds the position from this row's
        // latest bind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public CareerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_dashboard_career, parent, false);
        return new CareerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCareer((CareerViewHolder) holder, position);
    }

    public class CareerViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public CareerViewHolder(View v) {
            super(v);

            titleView=v.findViewById(ViewIds.career_title);

        }

        public TextView getTitle() {
            return titleView;
        }
    }

    public interface OnCareerClickListener{
        void onCareerClick(DashboardSummary.SummaryItem item);
    }
}
