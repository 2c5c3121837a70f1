/*
 * Adapter for employee rows in three layouts. getItemViewType picks the layout from the item's
 * class and the view mode, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills it by holder class, casting the item to the model that layout expects. Each holder stores
 * the employee id as its view tag and its context during binding, and loads a rounded avatar with
 * Picasso. On a tap it opens that employee's profile from the tag.
 */
package core.schoox.dashboard.onboarding.employee;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.dashboard.model.EmployeeProgress;
import app.dashboard.model.EmployeeTrainingProgress;

import app.profile.ProfileLauncher;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EmployeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemListener listener;
    interface ItemListener {
    }

    /**
     * Set once by the constructor; 4 selects the score layout for items that are not
     * training-progress models.
     */
    private int viewMode;
    private ArrayList items;

    /**
     * Row for the score layout, with average score, assessment progress and assessment delay.
     */
    public static class ScoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar;
        TextView name;

        TextView averageScoreLabel;
        TextView scoreText;

        TextView progressLabel;
        TextView progressText;

        TextView delayLabel;
        TextView delayText;
        /**
         * Filled in onBindViewHolder; onClick and the avatar callback both read it.
         */
        Context context;

        ScoreViewHolder(View v) {
            super(v);
            avatar = v.findViewById(ViewIds.employee_avatar);
            // Each field is found once when the holder is created and reused on every later bind.
            name = (TextView) v.findViewById(ViewIds.employee_name);

            averageScoreLabel = v.findViewById(ViewIds.average_score_label);
            scoreText = v.findViewById(ViewIds.average_score);

            progressLabel = v.findViewById(ViewIds.assessment_progress_label);
            progressText = v.findViewById(ViewIds.assessment_progress_text);

            delayLabel = v.findViewById(ViewIds.assessment_delay_label);
            delayText = v.findViewById(ViewIds.assessment_delay_text);

            // The whole row takes the click, so a tap anywhere on it opens the profile.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the employee id stored during binding; the cast expects it to be a
            // Long.
            ProfileLauncher.openProfile(context, (Long) v.getTag());
        }
    }
    /**
     * Row for the default member layout, with progress, enrollment reason, day and status, and
     * completion time.
     */
    public static class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar;
        TextView name;
        ProgressBar progressBar;
        TextView percentText;
        TextView subtitle;
        TextView statusText;
        TextView statusDetail;
        Context context;

        MemberViewHolder(View v) {
            super(v);
            avatar = v.findViewById(ViewIds.employee_avatar);
            name = (TextView) v.findViewById(ViewIds.employee_name);
            progressBar = v.findViewById(ViewIds.employee_progress);
            percentText = v.findViewById(ViewIds.employee_progress_percent);
            subtitle = v.findViewById(ViewIds.employee_subtitle);
            statusText = v.findViewById(ViewIds.employee_status);
            statusDetail = v.findViewById(ViewIds.employee_status_detail);


            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ProfileLauncher.openProfile(context, (Long) v.getTag());
        }
    }

    /**
     * Row for training-progress items, with separate completion and delay figures for training and
     * skill assessment.
     */
    public static class MemberDelayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar;
        TextView name;
        ProgressBar progressBar;
        TextView percentText;
        ImageView statusIcon;
        TextView delayedPercent;
        TextView statusText;
        Context context;
        ProgressBar delayProgressBar;
        TextView secondPercent;
        TextView secondDelay;
        TextView detailLabel;


        MemberDelayViewHolder(View v) {
            super(v);
            avatar = v.findViewById(ViewIds.employee_avatar);
            name = (TextView) v.findViewById(ViewIds.employee_name);
            progressBar = v.findViewById(ViewIds.training_progress);
            percentText = v.findViewById(ViewIds.training_percent);
            delayedPercent = v.findViewById(ViewIds.training_delayed);
            statusIcon = v.findViewById(ViewIds.status_icon);
            statusText = v.findViewById(ViewIds.status_text);
            delayProgressBar = v.findViewById(ViewIds.assessment_progress);
            secondPercent = v.findViewById(ViewIds.assessment_percent);
            secondDelay = v.findViewById(ViewIds.assessment_delayed);
            detailLabel = v.findViewById(ViewIds.assessment_detail);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ProfileLauncher.openProfile(context, (Long) v.getTag());
        }
    }

    /**
     * The view argument becomes viewMode, and items must be non-null because getItemCount calls
     * size on it.
     */
    public EmployeeAdapter(ArrayList items, int view, ItemListener itemListener) {
        this.items = items;
        listener = itemListener;
        viewMode = view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if ((viewHolder instanceof MemberViewHolder)) {
            final MemberViewHolder memberHolder = (MemberViewHolder) viewHolder;
            // getItemViewType returns 0 only for items that are not EmployeeTrainingProgress, so
            // this cast holds as long as those items are EmployeeProgress.
            EmployeeProgress model = (EmployeeProgress) items.get(i);
            // The context is taken from the row view on each bind, since the holder has none when
            // it is created.
            memberHolder.context = viewHolder.itemView.getContext();

            memberHolder.itemView.setTag(model.getId());

            // Load the avatar and round it once loaded
            Picasso.get()
                    .load(model.getPhoto())
                    .placeholder(DrawableRes.default_avatar)
                    .error(DrawableRes.default_avatar)
                    .into(memberHolder.avatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Reads back the drawable Picasso just set, which the cast expects to
                            // be a BitmapDrawable.
                            Bitmap bm = ((BitmapDrawable) memberHolder.avatar.getDrawable()).getBitmap();
                            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(memberHolder.context.getResources(), bm);
                            // Circular mode makes the image round.
                            dr.setCircular(true);
                            // This replaces the drawable Picasso set, so the round version is what
                            // stays visible.
                            memberHolder.avatar.setImageDrawable(dr);
                        }

                        @Override
                        public void onError(Exception e) {
                            // Sets the default avatar resource directly after a failed load.
                            memberHolder.avatar.setImageResource(DrawableRes.default_avatar);
                        }
                    });

            memberHolder.name.setText(model.getName());
            memberHolder.progressBar.setProgress(model.getProgress());
            // Progress is an integer percent, so 75 shows "75%".
            memberHolder.percentText.setText(String.format(Locale.getDefault(), "%d%%", model.getProgress()));
            memberHolder.subtitle.setText(model.getEnrollmentReason());

            // Joins day and status text as "day (status)". The colour below follows the status
            // class name, which must be non-null for equals.
            memberHolder.statusDetail.setText(String.format(Locale.getDefault(), "%s (%s)", model.getUserDay(), model.getOnBoardingStatusText()));
            if (model.getOnBoardingStatusClassName().equals("red")) {
                memberHolder.statusDetail.setTextColor(ContextCompat.getColor(memberHolder.context, ColorRes.status_red));
            } else if (model.getOnBoardingStatusClassName().equals("orange")) {
                memberHolder.statusDetail.setTextColor(ContextCompat.getColor(memberHolder.context, ColorRes.status_orange));
            } else {
                memberHolder.statusDetail.setTextColor(ContextCompat.getColor(memberHolder.context, ColorRes.status_default));
            }

            // Otherwise the value is the completion time in milliseconds
            if (model.getTimeCompleted().equals("Not Completed")) {
                // Other class names use the default color.
                if (model.getOnBoardingStatusClassName().equals("red")) {
                    // Rows that are not completed colour the status text by the same class name as
                    // the detail line.
                    memberHolder.statusText.setTextColor(ContextCompat.getColor(memberHolder.context, ColorRes.status_red));
                } else if (model.getOnBoardingStatusClassName().equals("orange")) {
                    memberHolder.statusText.setTextColor(ContextCompat.getColor(memberHolder.context, ColorRes.status_orange));
                } else {
                    memberHolder.statusText.setTextColor(ContextCompat.getColor(memberHolder.context, ColorRes.status_default));
                }
                // The "Not Completed" text itself is shown as the status.
                memberHolder.statusText.setText(model.getTimeCompleted());
            } else {
                // Any other value is parsed as epoch milliseconds; text that is not a number makes
                // parseLong throw NumberFormatException.
                memberHolder.statusText.setText(DateTimeUtils.formatDefaultDateMillis(Long.parseLong(model.getTimeCompleted())));
                // Completed rows always use the default colour, whatever the status class.
                memberHolder.statusText.setTextColor(ContextCompat.getColor(memberHolder.context, ColorRes.status_default));
            }
        } else if ((viewHolder instanceof ScoreViewHolder)) {
            final ScoreViewHolder scoreHolder = (ScoreViewHolder) viewHolder;
            // Score rows use the same EmployeeProgress model as member rows, shown through a
            // different layout.
            EmployeeProgress model = (EmployeeProgress) items.get(i);
            scoreHolder.context = viewHolder.itemView.getContext();
            scoreHolder.itemView.setTag(model.getId());

            Picasso.get()
                    .load(model.getPhoto())
                    .placeholder(DrawableRes.default_avatar)
                    .error(DrawableRes.default_avatar)
                    .into(scoreHolder.avatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The same rounding as the member row, using the score holder's own
                            // context.
                            Bitmap bm = ((BitmapDrawable) scoreHolder.avatar.getDrawable()).getBitmap();
                            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(scoreHolder.context.getResources(), bm);
                            dr.setCircular(true);
                            scoreHolder.avatar.setImageDrawable(dr);
                        }

                        @Override
                        public void onError(Exception e) {
                            scoreHolder.avatar.setImageResource(DrawableRes.default_avatar);
                        }
                    });

            scoreHolder.name.setText(model.getName());

            // Labels are set on every bind, so they follow the current translation.
            scoreHolder.averageScoreLabel.setText(AppUtils.translate("Average Score"));
            scoreHolder.progressLabel.setText(AppUtils.translate("Assessment Progress"));
            scoreHolder.delayLabel.setText(AppUtils.translate("Assessment Delay"));

            // Integer.MIN_VALUE marks a missing score and shows "--"; any other value, for example
            // 85, shows "85%".
            scoreHolder.scoreText.setText((model.getAverageScore() == Integer.MIN_VALUE) ? "--" : model.getAverageScore() + "%");
            scoreHolder.progressText.setText(String.format(Locale.getDefault(), "%d%%", model.getProgress()));
            // Delay is also an integer percent, so 12 shows "12%".
            scoreHolder.delayText.setText(String.format(Locale.getDefault(), "%d%%", model.getDelayedPercentage()));
        } else if (viewHolder instanceof MemberDelayViewHolder) {
            final MemberDelayViewHolder delayHolder = (MemberDelayViewHolder) viewHolder;
            // This layout is chosen only for EmployeeTrainingProgress items, so the cast matches
            // the item.
            EmployeeTrainingProgress model = (EmployeeTrainingProgress) items.get(i);
            delayHolder.context = viewHolder.itemView.getContext();

            delayHolder.itemView.setTag(model.getId());

            Picasso.get()
                    .load(model.getPhoto())
                    .placeholder(DrawableRes.default_avatar)
                    .error(DrawableRes.default_avatar)
                    .into(delayHolder.avatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            Bitmap bm = ((BitmapDrawable) delayHolder.avatar.getDrawable()).getBitmap();
                            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(delayHolder.context.getResources(), bm);
                            dr.setCircular(true);
                            delayHolder.avatar.setImageDrawable(dr);
                        }

                        @Override
                        public void onError(Exception e) {
                            delayHolder.avatar.setImageResource(DrawableRes.default_avatar);
                        }
                    });


            delayHolder.name.setText(model.getName());

            // Training completion and, below, skill assessment each drive a bar and a percent text
            // from one integer value; 40 shows "40%".
            delayHolder.progressBar.setProgress(model.getTrainingCompletion());
            delayHolder.percentText.setText(String.format(Locale.getDefault(), "%d%%", model.getTrainingCompletion()));

            // The translated pattern must keep exactly one %d; with no Locale argument,
            // String.format uses the default locale.
            delayHolder.delayedPercent.setText(String.format(AppUtils.translate("Delayed %d%%"), model.getTrainingDelayed()));

            delayHolder.delayProgressBar.setProgress(model.getSkillAssessment());
            delayHolder.secondPercent.setText(String.format(Locale.getDefault(), "%d%%", model.getSkillAssessment()));

            delayHolder.secondDelay.setText(String.format(AppUtils.translate("Delayed %d%%"), model.getSkillAssessmentDelayed()));

            // Hidden when the day is null or the text "null"; shown otherwise.
            if (model.getUserDay() == null || model.getUserDay().equalsIgnoreCase("null")) {
                // equalsIgnoreCase also hides text such as "NULL"; GONE removes both views from
                // the layout, so the row closes the gap.
                delayHolder.statusText.setVisibility(View.GONE);
                delayHolder.statusIcon.setVisibility(View.GONE);
            } else {
                delayHolder.statusText.setVisibility(View.VISIBLE);
                delayHolder.statusIcon.setVisibility(View.VISIBLE);
            }
            // The text and colour are set whether or not the views are hidden.
            delayHolder.statusText.setText(String.format(Locale.getDefault(), "%s (%s)", model.getUserDay(), model.getOnBoardingStatusText()));

            // Only "red" and "orange" get their own colours; every other class name uses the
            // default.
            if (model.getOnBoardingStatusClassName().equals("red")) {
                delayHolder.statusText.setTextColor(ContextCompat.getColor(delayHolder.context, ColorRes.status_red));
            } else if (model.getOnBoardingStatusClassName().equals("orange")) {
                delayHolder.statusText.setTextColor(ContextCompat.getColor(delayHolder.context, ColorRes.status_orange));
            } else {
                delayHolder.statusText.setTextColor(ContextCompat.getColor(delayHolder.context, ColorRes.status_default));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The class check comes first, so a training-progress item gets type 1 in any mode;
        // otherwise mode 4 gives 2 and any other mode gives 0.
        if (items.get(position) instanceof EmployeeTrainingProgress) {
            return 1;
        } else if (viewMode == 4) {
            return 2;
        } else {
            return 0;
        }
    }
    @Override
    public int getItemCount() {
        // Calls size directly, so the constructor and setItems must supply a non-null list.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0, 1 or 2, so one case always runs and null is never
        // returned.
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        switch (viewType) {
            case 1:
                // Inflated with no parent and attach set to false; RecyclerView attaches the row
                // itself.
                v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_onboarding_training_progress, null, false);
                viewHolder = new MemberDelayViewHolder(v);
                break;
            // The score layout, reached only when viewMode is 4.
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_onboarding_employee_score, null, false);
                viewHolder = new ScoreViewHolder(v);
                break;
            // The default member layout, used for every mode other than 4.
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_onboarding_employee, null, false);
                viewHolder = new MemberViewHolder(v);
                break;
        }
        return viewHolder;
    }

    public void onItemAction(long id, boolean edit, String name) {
    }

    /**
     * Replaces the list reference only; no change is signalled here, so the caller must notify the
     * adapter to redraw.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }
}
