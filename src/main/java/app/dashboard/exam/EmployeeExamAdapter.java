/*
 * Renders exam results for a list of members in a RecyclerView. Each row shows a photo, name,
 * score bar, score text, time spent, and either an attempts area or a no-attempts status. The
 * owning screen calls setData to hand over the context, the list and a selection listener, and
 * rows then read members by position. A loading flag, flipped by the owner during paging, makes
 * the last position render as a spinner row. Tapping a row reports the member to the listener,
 * while tapping the photo opens that member's profile.
 */
package app.dashboard.exam;

import app.profile.ProfileLauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EmployeeExamAdapter extends RecyclerView.Adapter {

    private EmployeeSelectListener selectListener;

    /**
     * Raw list whose entries are cast to Member on read. It is the very list passed to setData, so
     * items the caller later appends to it appear after a notify without another setData.
     */
    private List employees;

    /**
     * Read only in getItemViewType, so a change shows on screen only after the caller notifies the
     * adapter.
     */
    private boolean loading = false;

    EmployeeExamAdapter() {
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    private Context context;

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    private static final int VIEW_TYPE_ITEM = 0;

    /**
     * The row's tag holds the position it was bound at, which indexes employees. The listener is
     * detached while the selection callback and the full refresh run, then reattached to the same
     * view.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.log("employee pressed");
            view.setOnClickListener(null);
            if(selectListener!=null)
                selectListener.onEmployeeSelected((Member) employees.get((Integer) view.getTag()));
            notifyDataSetChanged();
            view.setOnClickListener(itemClickListener);
        }
    };

    /**
     * Reads the position tag set on the photo during binding. The context used for the launch is
     * the one given to setData.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Member user = (Member) employees.get((Integer) view.getTag());

            //Open profile of the user

            ProfileLauncher.openProfile(context, user.getId());
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v;

        if (viewType == VIEW_TYPE_ITEM) {
            v = inflater.inflate(LayoutIds2.employeeExamItem, parent, false);
            viewHolder = new EmployeeViewHolder(v);
        } else {
            v = inflater.inflate(LayoutIds2.loadingItem, parent, false);
            viewHolder = new LoadingViewHolder(v);
        }

        return viewHolder;
    }

    /**
     * Type 1 is the loading row and 0 an employee row. With loading set and 10 entries, position 9
     * returns 1 and onCreateViewHolder inflates the loading layout for it, since any type other
     * than VIEW_TYPE_ITEM falls to its else branch.
     */
    @Override
    public int getItemViewType(int position) {

        return loading && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Loading rows carry no data, so only employee holders are bound.
        if (viewHolder instanceof EmployeeViewHolder) {

            Member member = (Member) employees.get(position);
            EmployeeViewHolder holder = (EmployeeViewHolder) viewHolder;
            String text;

            // The placeholder is set before the Picasso load so a recycled row does not keep the
            // previous member's photo while the new one loads. A failed load falls back to the
            // same drawable.
            holder.photo.setImageResource(DrawableRes.employeePlaceholder);

            Picasso.get().load(member.getPhoto())
                    .error(DrawableRes.employeePlaceholder)
                    .into(holder.photo);

            // The position tag lets detailClickListener find this member when the photo is tapped.
            holder.photo.setTag(position);
            holder.photo.setOnClickListener(detailClickListener);

            text = member.getName() + " " + member.getSurname();
            holder.nameText.setText(text);
            holder.scoreLabel.setText(AppUtils.translate("Score:"));

            holder.scoreProgress.setProgress(member.getScore());

            text = member.getScore() + "%";
            holder.scoreText.setText(text);

            // A last-attempt value of "-1" selects the without-attempt color for the score. Null
            // or any other value gets the with-attempt color.
            if (member.getRealLastAttempt() != null && member.getRealLastAttempt().equals("-1")) {

                holder.scoreText.setTextColor(context.getResources().getColor(ColorRes.scoreWithoutAttempt));
            } else {

                holder.scoreText.setTextColor(context.getResources().getColor(ColorRes.scoreWithAttempt));
            }

            //Get total time spent on exams

            text = String.format(AppUtils.translate("Time spent: %s"), member.getTotalExamHours());

            holder.timeSpentText.setText(text);

            // An attempt count above zero shows the attempts area and hides the status. Zero or
            // less hides the area and shows the member's no-attempts status text instead.
            if (member.getAttempts() > 0) {

                holder.attemptsLayout.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.GONE);

            } else {

                holder.attemptsLayout.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);

                holder.statusText.setText(member.getNoAttemptsStatus());
            }

            // The position tag on the whole row is what itemClickListener uses to pick the member.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // employees stays null until setData runs, so the list must be supplied before the
        // adapter's count is read.
        return employees.size();
    }

    public class EmployeeViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView photo;
        private TextView nameText;
        private TextView scoreLabel;
        private ProgressBar scoreProgress;
        private TextView scoreText;
        private LinearLayout attemptsLayout;
        private TextView timeSpentText;
        private TextView statusText;
        public EmployeeViewHolder(View view) {
            super(view);

            photo = view.findViewById(ViewIds.employeePhoto);
            nameText = view.findViewById(ViewIds.employeeName);
            scoreLabel = view.findViewById(ViewIds.scoreLabel);
            scoreProgress = view.findViewById(ViewIds.scoreProgress);
            scoreText = view.findViewById(ViewIds.scoreValue);
            attemptsLayout = view.findViewById(ViewIds.attemptsLayout);
            timeSpentText = view.findViewById(ViewIds.timeSpent);
            statusText = view.findViewById(ViewIds.attemptsStatus);
        }
    }

    /**
     * Use to set data to be displayed.
     */
    public void setData(Context context, List employees, EmployeeSelectListener selectListener) {

        // The context is kept for color lookups during binding and for profile launches. The
        // notify below rebinds every row from the new list.
        this.context = context;
        this.employees = employees;
        this.selectListener = selectListener;

        notifyDataSetChanged();
    }

    public interface EmployeeSelectListener {

        void onEmployeeSelected(Member employee);
    }
}
