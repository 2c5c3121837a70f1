/*
 * Fills a RecyclerView with one row per member showing name, photo, skill progress and follow
 * date, plus an optional footer row. setData supplies the list, context and click listener and
 * redraws everything; each bound row stores its position as a tag on the row and on the photo. Row
 * clicks hand the member at that position to the listener, while photo clicks open that member's
 * profile with the stored context. The footer takes the last position of items, so while
 * showFooter is set the last element is not shown as a member.
 */
package app.garrania;

import app.profile.ProfileLauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.RoundedImageView;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.text.DecimalFormat;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class EmployeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List items;
    private OnItemClickListener listener;
    private boolean showFooter;

    /**
     * Package-private and leaves items null, so setData must run before the RecyclerView asks for
     * getItemCount.
     */
    EmployeeAdapter() {}

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the footer while showFooter is set
        if (showFooter && position == getItemCount() - 1) {
            // Type 1 selects the list_footer layout and FooterViewHolder; type 0 selects the
            // employee row.
            return 1;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(viewType == 0 ? LayoutIds2.employee_item : LayoutIds2.list_footer, parent, false);

        return  viewType == 0 ? new EmployeeViewHolder(view) : new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmployeeViewHolder) {
            // items is a raw List, so every non-footer entry must be a Member or this cast fails.
            Member member = (Member) items.get(position);
            EmployeeViewHolder item = (EmployeeViewHolder) holder;
            item.getNameView().setText(member.getName() + " " + member.getSurname());
            item.getSkillLabel().setText(AppUtils.localize("Skill Strength"));
            item.getDateLabel().setText(AppUtils.localize("Follow Date:"));
            // The bar takes the progress truncated to an int while the text keeps up to two
            // decimals: 67.456 sets the bar to 67 and shows "67.46 %".
            item.getProgressBar().setProgress(member.getProgress().intValue());
            item.getPercentView().setText((new DecimalFormat("0.##").format(member.getProgress())) + " %");

            if (member.getFollowedTimestamp() != 0) {
                item.getDateView().setVisibility(View.VISIBLE);
                // Multiplied by 1,000 because the formatter takes milliseconds, so the stored
                // value is in seconds.
                item.getDateView().setText(DateTimeUtils.formatDefaultDateMillis(member.getFollowedTimestamp()*1_000));
            } else {
                // Holders are recycled, so the text must be cleared or an earlier member's date
                // could remain; INVISIBLE keeps the row layout from shifting.
                item.getDateView().setText("");
                item.getDateView().setVisibility(View.INVISIBLE);
            }

            // Setting the placeholder first stops a recycled holder from showing the previous
            // member's photo while Picasso loads; the same image is used if loading fails.
            item.getPhotoView().setImageResource(DrawableRes.avatar_placeholder);
            Picasso
                    .get()
                    .load(member.getPhoto())
                    .error(DrawableRes.avatar_placeholder)
                    .into(item.getPhotoView());
            // Both tags hold the bind-time position, which the click listeners use to look up the
            // member in items.
            item.getPhotoView().setTag(position);
            item.getPhotoView().setOnClickListener(photoClickListener);
            ((EmployeeViewHolder) holder).itemView.setTag(position);
            ((EmployeeViewHolder) holder).itemView.setOnClickListener(rowClickListener);

        }
    }

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.log("employee pressed");
            // The listener is detached while the click is handled and attached again afterwards
            v.setOnClickListener(null);
            if (listener != null) {
                listener.onItemClick((Member) items.get((Integer) v.getTag()));
            }
            // Rebinds every row after the listener runs, so any change it made to items or to
            // members shows at once.
            notifyDataSetChanged();
            v.setOnClickListener(rowClickListener);
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Member member = (Member) items.get((Integer) v.getTag());
            ProfileLauncher.openProfile(context, member.getId());
        }
    };

    /**
     * Keeps the given list itself and redraws all rows; the context is kept for photo clicks.
     */
    public void setData(Context context, List items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        // Does not notify the adapter, so the footer change appears only on the next refresh, such
        // as setData.
        this.showFooter = showFooter;
    }

    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ProgressBar progressBar;
        private RoundedImageView photoView;
        private TextView percentView;
        private TextView skillLabelView;
        private TextView dateLabelView;
        private TextView dateView;

        public EmployeeViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.employee_name);
            progressBar = itemView.findViewById(ViewIds.skill_progress);
            photoView = itemView.findViewById(ViewIds.employee_photo);
            percentView = itemView.findViewById(ViewIds.skill_percent);
            skillLabelView = itemView.findViewById(ViewIds.skill_label);
            dateLabelView = itemView.findViewById(ViewIds.follow_date_label);
            dateView = itemView.findViewById(ViewIds.follow_date);
        }

        public TextView getDateLabel() {
            return dateLabelView;
        }

        public TextView getDateView() {
            return dateView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public RoundedImageView getPhotoView() {
            return photoView;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getSkillLabel() {
            return skillLabelView;
        }

        public TextView getPercentView() {
            return percentView;
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
           super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Member item);
    }
}
