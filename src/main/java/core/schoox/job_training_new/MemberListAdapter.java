/*
 * Binds member rows for the employee list. Each row shows a name, an avatar loaded from a URL, a
 * progress bar with a percent, and an optional average score. Rows are reused through a view
 * holder kept in the row's tag. That holder also records the row's current position, which the row
 * click listener reads to pick the ProgramSummary it passes to the selection callback. Tapping the
 * avatar opens the member's profile, using the id stored in the avatar's tag.
 */
package core.schoox.job_training_new;

import app.profile.ProfileLauncher;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.ProgramSummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.List;

public class MemberListAdapter extends ArrayAdapter {
    public interface OnMemberSelectedListener {
        void onMemberSelected(ProgramSummary member);
    }

    private LayoutInflater  inflater;
    private Context context;
    private List members;
    private OnMemberSelectedListener selectionListener;
    /**
     * Shared field, overwritten by each getView call with the holder of the row being bound.
     */
    MemberListAdapter.MemberViewHolder holder;
    /**
     * Lets the anonymous selectListener reach this adapter, where its own this would be the
     * listener.
     */
    private MemberListAdapter self;

    public MemberListAdapter(Context context, List members, OnMemberSelectedListener listener)
    {
        // ArrayAdapter and this class keep the same list, so items added by the fragment count in
        // both. Resource id 0 goes unused because getView inflates rows itself.
        super(context, 0 , members);
        this.context=context;
        this.members=members;
        selectionListener=listener;
        self = this;
        inflater=LayoutInflater.from(context);
    }

    private View.OnClickListener openListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the member id that getView sets on the avatar.
            ProfileLauncher.openProfile(getContext(), (Long) v.getTag());
        }
    };

    private View.OnClickListener selectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AppUtils.log("employee pressed");
            // Detached while the selection is handled, then attached again
            v.setOnClickListener(null);

            if (selectionListener != null) {
                // The row tag is the holder, whose position was updated at the last bind, so a
                // reused row reports the member it shows now.
                selectionListener.onMemberSelected((ProgramSummary) members.get(((MemberViewHolder) v.getTag()).position));
                AppUtils.log("position" + ((MemberViewHolder) v.getTag()).position);
            }
            // Redraws every row after the host has handled the selection.
            self.notifyDataSetChanged();

            v.setOnClickListener(selectListener);

        }
    };

    public class MemberViewHolder {
        private View rowView;
        private RoundedImageView avatar;
        private ProgressBar progressBar;
        private TextView nameText;
        private LinearLayout detailsLayout;
        private TextView progressLabel;
        private TextView percentText;
        private LinearLayout scoreSection;
        private TextView scoreLabel;
        private TextView scoreText;
        /**
         * Package-visible and rewritten on every bind, so it always matches the member the row
         * displays.
         */
        int position;
    }



    @Override
    public int getCount() {
        // Read from the shared list, so pages appended by the fragment show up after a notify.
        return members.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Views are looked up and fixed labels translated only when a row is first created; reused
        // rows keep them.
        if (row == null) {

            row = inflater.inflate(LayoutIds2.memberListItem, null);

            holder = new MemberViewHolder();

            holder.rowView = row;

            holder.nameText = row.findViewById(ViewIds.title);

            holder.nameText.setTypeface(AppUtils.typeface);
            holder.avatar = row.findViewById(ViewIds.avatar);
            holder.detailsLayout = row.findViewById(ViewIds.detailsLayout);
            holder.progressLabel = row.findViewById(ViewIds.progressLabel);
            holder.progressLabel.setText(AppUtils.translate("Progress:"));
            holder.progressBar = row.findViewById(ViewIds.progressBar);
            holder.progressBar.setProgress(0);
            holder.percentText = row.findViewById(ViewIds.progressPercent);
            holder.percentText.setText("0%");
            holder.scoreSection = row.findViewById(ViewIds.scoreLayout);
            holder.scoreLabel = row.findViewById(ViewIds.scoreLabel);
            holder.scoreLabel.setText(AppUtils.translate("Overall Score:"));
            holder.scoreText = row.findViewById(ViewIds.scoreValue);

            row.setTag(holder);



        }

        ProgramSummary member = (ProgramSummary) members.get(position);
        holder = (MemberViewHolder) row.getTag();
        holder.position = position;

        holder.nameText.setText(member.getName());

        // The placeholder is set first so a reused row doesn't keep the previous member's photo
        // while Picasso loads; the same image is also used on error.
        holder.avatar.setImageResource(DrawableRes.avatarPlaceholder);

        Picasso.get().load(member.getPhoto()).error(DrawableRes.avatarPlaceholder).into(holder.avatar);

        holder.avatar.setTag(member.getId());

        holder.avatar.setOnClickListener(openListener);
        holder.progressBar.setProgress(member.getProgress());

        holder.percentText.setText(member.getProgress() +"%");
        // Zero progress uses its own color: 0 shows 0% in zeroProgressText, while 35 shows 35% in
        // progressText.
        holder.percentText.setTextColor(row.getContext().getResources().getColor(member.getProgress() == 0 ? ColorRes.zeroProgressText : ColorRes.progressText ));

        if(member.isShowAverageScore())
        {
            holder.scoreSection.setVisibility(View.VISIBLE);
            // A member with scores enabled but none recorded shows a dash with no background.
            if(member.getAverageScore() != null) {
                holder.scoreText.setText(member.getAverageScore() + "%");
                holder.scoreText.setTextColor(androidx.core.content.ContextCompat.getColor(row.getContext(), ColorRes.scoreText));
                holder.scoreText.setBackground(androidx.core.content.ContextCompat.getDrawable(row.getContext(), DrawableRes.scoreBackground));
            }else{
                holder.scoreText.setText("-");
                holder.scoreText.setTextColor(androidx.core.content.ContextCompat.getColor(row.getContext(), ColorRes.noScoreText));
                holder.scoreText.setBackground(null);
            }
        }else{
            holder.scoreSection.setVisibility(View.GONE);
        }

        holder.rowView.setOnClickListener(selectListener);

        row.setTag(holder);

        return row;
    }


}
