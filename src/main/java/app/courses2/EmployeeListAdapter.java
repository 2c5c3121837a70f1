/*
 * Binds EnrolmentRecord items to employee rows showing avatar, name, progress and time spent, and
 * sends taps two ways: the avatar opens the member's profile and the rest of the row goes to the
 * EmployeeListener. The selectable flag, set by the fragment while a page loads, turns the last
 * row into a loading footer instead of a member row. Rows find their record through the position
 * stored as a view tag during binding, and updateProgress lets broadcast progress changes redraw
 * the list.
 */
package app.courses2;

import app.profile.ProfileLauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

public class EmployeeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Shared with the fragment, which appends later pages to this same list; getItemCount assumes
     * setData has already run.
     */
    private List items;
    private EmployeeListener listener;
    private boolean selectable;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position tag is written in onBindViewHolder; a tap on the avatar opens the
            // profile instead of reaching the row's press handler.
            Integer position = (Integer) view.getTag();
            EnrolmentRecord member = (EnrolmentRecord) EmployeeListAdapter.this.items.get(position);
            ProfileLauncher.openProfile(EmployeeListAdapter.this.context, member.getId());
        }
    };
    private final View.OnClickListener pressListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.log("employee pressed");
            // The listener is removed while the callback and the redraw run and is put back
            // afterwards.
            view.setOnClickListener(null);
            if (EmployeeListAdapter.this.listener != null) {
                EmployeeListAdapter.this.listener.onEmployeePressed((EnrolmentRecord) EmployeeListAdapter.this.items.get((Integer) view.getTag()));
            }
            EmployeeListAdapter.this.notifyDataSetChanged();
            view.setOnClickListener(EmployeeListAdapter.this.pressListener);
        }
    };

    EmployeeListAdapter() {
    }

    public interface EmployeeListener {
        void onEmployeePressed(EnrolmentRecord employeeRecord);
    }

    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        private final RoundedImageView avatar;
        private final TextView nameText;
        private final TextView progressLabel;
        private final ProgressBar progressBar;
        private final TextView percentText;
        private final TextView statusText;
        private final TextView timeText;

        public EmployeeViewHolder(View item) {
            super(item);
            this.avatar = item.findViewById(ViewIds.employeeAvatar);
            this.nameText = item.findViewById(ViewIds.employeeName);
            this.progressLabel = item.findViewById(ViewIds.progressLabel);
            this.progressBar = item.findViewById(ViewIds.employeeProgress);
            this.percentText = item.findViewById(ViewIds.progressPercent);
            this.statusText = item.findViewById(ViewIds.completionStatus);
            this.timeText = item.findViewById(ViewIds.timeSpent);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    // The last row becomes a footer while the next page is being loaded
    public int getItemViewType(int position) {
        // The footer takes the place of the last item rather than adding a row: with 20 items and
        // a pending load, position 19 returns 1 and is drawn as the footer.
        return this.selectable && position == getItemCount() - 1 ? 1 : 0;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmployeeViewHolder) {
            EnrolmentRecord item = (EnrolmentRecord) this.items.get(position);
            EmployeeViewHolder employeeHolder = (EmployeeViewHolder) holder;
            // The placeholder is set first so a recycled row does not keep the previous member's
            // photo while Picasso loads; a failed load also falls back to it.
            employeeHolder.avatar.setImageResource(DrawableRes.avatarPlaceholder);
            Picasso.get().load(item.getPhoto()).error(DrawableRes.avatarPlaceholder).into(employeeHolder.avatar);
            employeeHolder.avatar.setTag(Integer.valueOf(position));
            employeeHolder.avatar.setOnClickListener(this.itemClickListener);
            employeeHolder.nameText.setText(item.getName() + " " + item.getSurname());
            employeeHolder.progressLabel.setText(AppUtils.translate("Progress:"));
            ProgressBar progressBar = employeeHolder.progressBar;
            // Progress arrives as a decimal string and is truncated, so "72.9" shows 72; a null
            // progress shows 0, and a non-numeric string throws here.
            progressBar.setProgress(item.getProgress() == null ? 0 : (int) Double.parseDouble(item.getProgress()));
            TextView textView = employeeHolder.percentText;
            StringBuilder sb = new StringBuilder();
            sb.append(item.getProgress() == null ? 0 : (int) Double.parseDouble(item.getProgress()));
            sb.append("%");
            textView.setText(sb.toString());
            // Any of the three completion flags hides the bar and colors the percentage as
            // completed; the status text prefers "As equivalent" over "by Admin" and stays empty
            // when only the maintain-progress flag is set.
            if (item.isCompleteByAdmin() || item.isCompleteAsEquivalent() || item.isCompleteByAdminAsMaintainProgress()) {
                String status = "";
                employeeHolder.progressBar.setVisibility(View.GONE);
                employeeHolder.percentText.setTextColor(this.context.getResources().getColor(ColorRes.completedColor));
                employeeHolder.statusText.setVisibility(View.VISIBLE);
                if (item.isCompleteAsEquivalent()) {
                    status = AppUtils.translate("As equivalent");
                } else if (item.isCompleteByAdmin()) {
                    status = AppUtils.translate("by Admin");
                }
                employeeHolder.statusText.setText(status);
            } else {
                employeeHolder.progressBar.setVisibility(View.VISIBLE);
                employeeHolder.percentText.setTextColor(this.context.getResources().getColor(ColorRes.progressColor));
                employeeHolder.statusText.setVisibility(View.GONE);
            }
            employeeHolder.timeText.setText(String.format(AppUtils.translate("Time spent: %s"), new Object[]{item.getTime()}));
            // The row's tag holds the position that pressListener uses to look up the record.
            holder.itemView.setTag(Integer.valueOf(position));
            holder.itemView.setOnClickListener(this.pressListener);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a member row and type 1 the loading footer; footers bind nothing because
        // onBindViewHolder only fills EmployeeViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.employeeRow : LayoutIds2.loadingFooter, parent, false);
        if (viewType == 0) {
            return new EmployeeViewHolder(view);
        }
        return new FooterViewHolder(view);
    }

    public void setData(Context context, List employees, EmployeeListener listener) {
        this.context = context;
        // Stores the list reference itself, not a copy; the context is used for the profile launch
        // and the completion colors.
        this.items = employees;
        this.listener = listener;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        // Changing the flag does not redraw; callers follow it with notifyDataSetChanged.
        this.selectable = selectable;
    }

    public void updateProgress(long memberId, String progress) {
        int position = -1;
        // Scans the whole list and keeps the last matching id; when no member matches, the list is
        // still redrawn.
        for (int i = 0; i < this.items.size(); i++) {
            if (((EnrolmentRecord) this.items.get(i)).getId() == memberId) {
                position = i;
            }
        }
        if (position != -1) {
            ((EnrolmentRecord) this.items.get(position)).setProgress(progress);
        }
        notifyDataSetChanged();
    }
}
