/*
 * Shows a list of curricula in a RecyclerView, one row per item, filling in each row's image,
 * title, progress or status, due date, access badge, tag chips and course count. setItems swaps in
 * the whole list along with the active tag filter and redraws every row. Each row's text and
 * colours are chosen in CourseViewHolder.bind, which calls bindAccess near its end. Row clicks and
 * tag chip selections go to the CourseListener given through setListener.
 */
package curricula;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.squareup.picasso.Picasso;

import core.schoox.utils.CircleImageView;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class CourseListAdapter extends RecyclerView.Adapter {
    /**
     * Kept as a raw list; onBindViewHolder casts every element to Curriculum, so only Curriculum
     * objects may be put in it.
     */
    private List items = new ArrayList();
    private long selectedId;
    /**
     * Active tag filter, possibly prefixed with "tag:"; bind compares it case-insensitively with
     * each chip's text to mark the matching chip.
     */
    private String tag;
    private CourseListener listener;

    interface CourseListener{
        void onCourseClick(Curriculum c);
        void onTagClick(String tag);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        Curriculum curriculum = (Curriculum)items.get(position);

        ((CourseViewHolder)viewHolder).bind(curriculum);
        // The click handler is set again on every bind because a recycled holder may now show
        // another position; the handler captures this position's curriculum.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCourseClick(curriculum);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the parent without attaching, so layout params from the item's root are applied.
        return new CourseViewHolder(inflater.inflate(LayoutIds2.curriculumItem, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedId(long id){
        selectedId = id;
    }
    /**
     * Stores the caller's list reference as is and then rebinds every row, so the chips also pick
     * up the new tag filter.
     */
    public void setItems(List newItems, String tag) {

        items = newItems;
        this.tag = tag;
        notifyDataSetChanged();
    }

     /**
      * Looks up all child views once per inflated row, so later binds only update them.
      */
     class CourseViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        CircleImageView avatar;
        RelativeLayout progressContainer;
        ProgressBar progressBar;
        TextView progressText,timeSpentText,accessText,coursesCountText,dueDateText,statusText;
         LinearLayout tagsRow;
         ChipGroup tagGroup;

        public CourseViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.curriculumTitle);
            avatar = itemView.findViewById(ViewIds.curriculumImage);
            progressContainer = itemView.findViewById(ViewIds.progressLayout);
            progressBar = itemView.findViewById(ViewIds.curriculumProgress);
            progressText = itemView.findViewById(ViewIds.progressPercent);
            // Starting text for the percent label, shown until bind sets the real progress.
            progressText.setText("0%");
            timeSpentText = itemView.findViewById(ViewIds.timeSpent);
            accessText = itemView.findViewById(ViewIds.accessType);
            coursesCountText = itemView.findViewById(ViewIds.coursesCount);
            dueDateText = itemView.findViewById(ViewIds.dueDate);
            statusText = itemView.findViewById(ViewIds.status);
            tagsRow = itemView.findViewById(ViewIds.tagsLayout);
            tagGroup = itemView.findViewById(ViewIds.tagsChipGroup);
        }

        /**
         * Every view's visibility is set on each call because a recycled holder still carries the
         * previous curriculum's state.
         */
        void bind(Curriculum curriculum){
            Context context = itemView.getContext();

            Picasso.get()
                    .load(curriculum.getImage())
                    .placeholder(DrawableRes.curriculumPlaceholder)
                    .into(avatar);
            title.setText(curriculum.getTitle());
            timeSpentText.setText(String.format(AppUtils.translate("Time spent: %s"), curriculum.getTotalTimeString()));

            // Hidden first so that a reused row loses an old date when this curriculum has no due
            // date and is not required.
            dueDateText.setVisibility(View.GONE);
            if(curriculum.getDueDate() > 0){
                // due date is stored in seconds
                dueDateText.setText(String.format(AppUtils.translate("Due date: %s"), DateTimeUtils.formatDate(curriculum.getDueDate()*1000L)));
                dueDateText.setTextColor(ContextCompat.getColor(context, curriculum.isDueDatePassed()? ColorRes.colorWarning : ColorRes.colorDueDate));
                dueDateText.setVisibility(View.VISIBLE);
            }else{
                if(curriculum.isRequired()){
                    dueDateText.setText(AppUtils.translate("Required"));
                    dueDateText.setTextColor(ContextCompat.getColor(context, ColorRes.colorWarning));
                    dueDateText.setVisibility(View.VISIBLE);
                }

            }

            if(curriculum.isEnrolled() && !curriculum.isArchived()){
                timeSpentText.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.VISIBLE);
                // The bar gets ten times the percentage, so 42.5 gives 425, while the label below
                // truncates it to "42%".
                progressBar.setProgress((int) (curriculum.getProgress()* 10.0));
                progressText.setText((int)curriculum.getProgress() +"%");
                statusText.setVisibility(View.GONE);
            }else{
                // INVISIBLE rather than GONE, so the progress area keeps its space in the layout.
                progressContainer.setVisibility(View.INVISIBLE);
                timeSpentText.setVisibility(View.GONE);

                statusText.setVisibility(View.VISIBLE);
                // Archived takes priority over pending approval and available.
                if(curriculum.isArchived()){
                    statusText.setTextColor(ContextCompat.getColor(context, ColorRes.colorWarning));
                    statusText.setText(AppUtils.translate("Archived"));
                }
                else{
                    statusText.setTextColor(ContextCompat.getColor(context, ColorRes.colorAvailable));
                    if(curriculum.isPendingApproval()){
                        statusText.setText(AppUtils.translate("Pending approval"));
                    }else{
                        statusText.setText(AppUtils.translate("Available"));
                    }
                }

            }
            if(!curriculum.getTags().isEmpty()) {
                tagsRow.setVisibility(View.VISIBLE);
                // Clears chips added by an earlier bind of this reused row before adding this
                // curriculum's tags.
                tagGroup.removeAllViews();
                tagGroup.setVisibility(View.VISIBLE);
                for (String s : (List<String>) curriculum.getTags()) {

                    Chip chip = (Chip) LayoutInflater.from(context).inflate(LayoutIds2.tagChip, tagGroup, false);
                    chip.setChipIcon(null);
                    chip.setCheckedIcon(null);
                    chip.setCheckable(true);
                    chip.setText(s);

                    // mark the chip of the currently active tag filter
                    if (AppUtils.nullIfEmpty(tag) != null && tag.replace("tag:", "").equalsIgnoreCase(s)) {
                        // Checked before the listener below is attached, so marking the active tag
                        // does not fire onTagClick.
                        chip.setChecked(true);
                        chip.setCheckable(false);
                        chip.setTextColor(ContextCompat.getColor(context, ColorRes.colorSelectedTag));
                    }
                    chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Only reacts to a chip becoming checked, and passes the chip's own
                            // text as the tag.
                            if (isChecked) {
                                listener.onTagClick(buttonView.getText().toString());
                            }
                        }
                    });
                    tagGroup.addView(chip);
                }
            }else{
                // Old chips stay in tagGroup, but the whole row is hidden.
                tagsRow.setVisibility(View.GONE);
            }
            bindAccess(curriculum);
            StringBuilder stringBuilder = new StringBuilder("");
            // Relies on the time-spent visibility set earlier in bind, so this must run after the
            // enrolled/archived branch; the separator appears only when time spent is shown.
            if(timeSpentText.getVisibility() == View.VISIBLE){
                stringBuilder.append(" • ");
            }
            // Zero gives "No courses", one gives "1 Course", and e.g. 5 gives "5 Courses".
            if(curriculum.getTotalCourses() == 0){
                stringBuilder.append(AppUtils.translate("No courses"));
            }else if(curriculum.getTotalCourses() == 1){
                stringBuilder.append(AppUtils.translate("1 Course"));
            }else {
                stringBuilder.append(String.format(AppUtils.translate("%d Courses"), curriculum.getTotalCourses()));
            }
            coursesCountText.setText(stringBuilder.toString());

        }

        /**
         * Sets the public/private label with a tinted leading icon, and hides it for archived
         * curricula or an empty ribbon.
         */
        void bindAccess(Curriculum curriculum){
            Context context = itemView.getContext();
            int color;
            // mutate() gives this row its own drawable state, so the tint does not spread to other
            // users of the same resource.
            Drawable icon = ContextCompat.getDrawable(context, DrawableRes.accessIcon).mutate();
            // Removes any icon left from an earlier bind before the new one is set.
            accessText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            if (curriculum.isPublic()) {
                color =  ContextCompat.getColor(context, ColorRes.colorPublic);
                DrawableCompat.setTint(icon, color);
                accessText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon,null,null,null);
                accessText.setText(AppUtils.translate("Public"));
            } else {
                color = ContextCompat.getColor(context, ColorRes.colorPrivate);
                DrawableCompat.setTint(icon, color);
                accessText.setText(AppUtils.translate("Private"));
                accessText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon,null,null,null);
            }
            // Uses getRibbon() only to decide visibility; it must not return null, since
            // equalsIgnoreCase is called on it.
            if(curriculum.isArchived() || curriculum.getRibbon().equalsIgnoreCase("")){
                accessText.setVisibility(View.GONE);
            }else{
                accessText.setVisibility(View.VISIBLE);
                // The text colour matches the icon tint picked above.
                accessText.setTextColor(color);
            }
        }
    }

    public void setListener(CourseListener listener) {
        this.listener = listener;
    }
}
