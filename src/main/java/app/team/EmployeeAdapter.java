/*
 * Binds a list of Member objects to RecyclerView rows, using one layout for member rows and
 * another for a loading row, chosen by getItemViewType. The owner supplies the context, the list
 * and the selection listener together through setData. Each bound member row stores its position
 * as a tag on the row and on its photo. Two shared click listeners read that tag back to find the
 * member: a row tap goes to the selection listener, and a photo tap opens the member's profile.
 * setLoading only records a flag, so callers refresh the adapter themselves afterwards.
 */
package app.team;

import app.profile.ProfileLauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.List;

public class EmployeeAdapter extends RecyclerView.Adapter {

    /**
     * Holds the views of one member row, looked up once when the row is inflated so that each
     * later bind can reuse them.
     */
    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView photo;
        private TextView nameText;
        private TextView statusText;
        private LinearLayout statusLayout;
        private TextView stepsLabel;
        private TextView stepsText;
        private TextView noteText;
        private TextView dateText;
        private TextView statusLabel;
        private TextView dueText;

        public EmployeeViewHolder(View view) {
            super(view);
            photo = view.findViewById(app.resources2.ViewIds.employeePhoto);
            nameText = view.findViewById(app.resources2.ViewIds.employeeName);
            statusText = view.findViewById(app.resources2.ViewIds.employeeStatus);
            statusLayout = view.findViewById(app.resources2.ViewIds.stepsLayout);
            stepsLabel = view.findViewById(app.resources2.ViewIds.stepsLabel);
            stepsText = view.findViewById(app.resources2.ViewIds.stepsText);
            noteText = view.findViewById(app.resources2.ViewIds.employeeNote);
            dateText = view.findViewById(app.resources2.ViewIds.employeeDate);
            statusLabel = view.findViewById(app.resources2.ViewIds.employeeStatusLabel);
            dueText = view.findViewById(app.resources2.ViewIds.employeeDue);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    public interface OnEmployeeSelectedListener {
        void onEmployeeSelected(Member member);
    }

    private Context context;
    private OnEmployeeSelectedListener listener;
    /**
     * Shared with the caller, because setData keeps the passed list itself rather than a copy, so
     * items the caller appends appear after the next notify.
     */
    private List items;
    /**
     * When true, the last position is drawn as a loading row; it is changed only through
     * setLoading.
     */
    private boolean loading;

    /**
     * Shared by every member row, which finds its member through the position tag set in
     * onBindViewHolder.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.logDebug("employee pressed");
            // The handler is detached while the selection callback and the full refresh run, and
            // is attached again at the end of this method.
            view.setOnClickListener(null);
            if (listener != null) {
                // The row's tag holds the adapter position stored in onBindViewHolder, read back
                // as an Integer and used to index items.
                listener.onEmployeeSelected((Member) items.get((Integer) view.getTag()));
            }
            notifyDataSetChanged();
            view.setOnClickListener(itemClickListener);
        }
    };

    /**
     * Opens the profile of the member whose position was tagged on the tapped photo.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            Member member = (Member) items.get(pos);
            ProfileLauncher.openProfile(context, member.getId());
        }
    };

    EmployeeAdapter() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last row shows the loading indicator while more items are requested
        if (loading && position == getItemCount() - 1)
            return 1;
        // getItemCount stays at items.size(), so while loading the loading row takes the last
        // member's position instead of adding a row; type 0 is the member layout.
        return 0;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind, so only member holders are filled.
        if (holder instanceof EmployeeViewHolder) {
            Member member = (Member) items.get(position);
            EmployeeViewHolder mHolder = (EmployeeViewHolder) holder;
            // Picasso loads the photo asynchronously and shows the placeholder drawable if the
            // load fails.
            Picasso.get().load(member.getPhoto()).error(app.resources2.DrawableRes.avatarPlaceholder).into(mHolder.photo);
            mHolder.photo.setTag(position);
            mHolder.photo.setOnClickListener(profileClickListener);
            String mainText = member.getName() + " " + member.getSurname();
            mHolder.nameText.setText(mainText);
            // Every optional block sets visibility in both branches because holders are recycled
            // and may still show the previous member's fields.
            if (AppUtils.nullIfEmpty(member.getAttendance()) != null) {
                mHolder.statusText.setVisibility(View.VISIBLE);
                mHolder.statusLabel.setVisibility(View.VISIBLE);
                mHolder.statusText.setText(member.getAttendance());
                mHolder.statusLabel.setText(member.getHours());
                // A case-insensitive match on "Attended" picks the attended background; any other
                // non-empty value gets the not-attended one.
                mHolder.statusText.setBackground(ContextCompat.getDrawable(context, member.getAttendance().equalsIgnoreCase("Attended") ? app.resources2.DrawableRes.attendedBackground : app.resources2.DrawableRes.notAttendedBackground));
            } else {
                mHolder.statusText.setVisibility(View.GONE);
                mHolder.statusLabel.setVisibility(View.GONE);
            }
            // A value of -1 in either count hides the steps block. For example, 3 completed of 5
            // found shows "3/5" in the incomplete color, while 5 of 5 uses the complete color.
            if (member.getStepsFound() != -1 && member.getStepsCompleted() != -1) {
                mHolder.statusLayout.setVisibility(View.VISIBLE);
                mHolder.stepsLabel.setText(AppUtils.localize("Required Steps:"));
                String text = member.getStepsCompleted() + "/" + member.getStepsFound();
                mHolder.stepsText.setText(text);
                if (member.getStepsFound() == member.getStepsCompleted()) {
                    mHolder.stepsText.setTextColor(context.getResources().getColor(app.resources2.ColorRes.stepsCompleteColor));
                } else {
                    mHolder.stepsText.setTextColor(context.getResources().getColor(app.resources2.ColorRes.stepsIncompleteColor));
                }
            } else {
                mHolder.statusLayout.setVisibility(View.GONE);
            }
            // The date view is shown and hidden together with the score, but only the score text
            // is set here.
            if (AppUtils.nullIfEmpty(member.getScore()) != null) {
                mHolder.noteText.setVisibility(View.VISIBLE);
                mHolder.dateText.setVisibility(View.VISIBLE);
                mHolder.noteText.setText(member.getScore());
            } else {
                mHolder.noteText.setVisibility(View.GONE);
                mHolder.dateText.setVisibility(View.GONE);
            }
            if (AppUtils.nullIfEmpty(member.getAssessment()) != null) {
                mHolder.dueText.setVisibility(View.VISIBLE);
                mHolder.dueText.setText(member.getAssessment());
            } else {
                mHolder.dueText.setVisibility(View.GONE);
            }
            // Tagging the position here lets itemClickListener find the member without keeping a
            // reference per row.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a member row and any other value the loading row; the holder type
        // follows the same test.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? app.resources2.LayoutIds2.employeeItem : app.resources2.LayoutIds2.loadingItem, parent, false);
        return (viewType == 0) ? new EmployeeViewHolder(view) : new LoadingViewHolder(view);
    }

    /**
     * Replaces the context, the list and the listener together, then rebinds every row.
     */
    public void setData(Context context, List items, OnEmployeeSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * Only records the flag; the fragment calls notifyDataSetChanged, or setData, afterwards to
     * redraw.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
