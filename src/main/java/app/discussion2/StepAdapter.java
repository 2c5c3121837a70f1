/*
 * Shows a list of course steps in a RecyclerView that can be reordered and edited, and keeps a
 * per-step flag in step with their unlock days. The caller's list is held directly. Drags reorder
 * it in place through onItemMoved, and the plus and minus buttons, shown only in display mode 2,
 * change a step's unlock days in it. After a days change, a swipe end, construction or a mode
 * change, recomputeFlags marks steps that an earlier step outranks in days and tells the listener
 * if any step is marked. Rebinding then gives marked steps a different field background. Drags
 * from the handle need setItemTouchHelper to have been called first.
 */
package app.discussion2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView12;

import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class StepAdapter extends RecyclerView.Adapter<StepAdapter.BaseStepViewHolder> implements SwipeCallback.SwipeListener {

    /**
     * The caller's own list, not a copy: drags, day edits and flag updates change it in place, and
     * getItems returns this same object. Every element is cast to CourseStep.
     */
    private List items;
    private Context context;
    private ItemTouchHelper itemTouchHelper;
    private StepCompletionListener completionListener;
    /**
     * Only the value 2 shows the unlock-day controls in bindStep; any other value hides them.
     */
    private int displayMode;
    private View.OnClickListener decrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button's tag is the step bound to it, and its sequence, set in bindStep, is the
            // index used to look the step up in items.
            CourseStep step = (CourseStep) view.getTag();
            if (null != step) {
                int daysLocked = ((CourseStep) items.get(step.getSequence())).getUnlockDays();
                // Days stop at 0; a press at 0 only logs, but flags are still recomputed and the
                // list rebound.
                if (daysLocked>0){
                    ((CourseStep) items.get(step.getSequence())).setUnlockDays(daysLocked-1);
                }else {
                    AppUtils.logMessage("error");
                }
                // A full rebind follows the flag pass because changing one step's days can flip
                // the flags of later rows too.
                recomputeFlags();
                StepAdapter.this.notifyDataSetChanged();
            }
        }
    };
    private View.OnClickListener incrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CourseStep step = (CourseStep) view.getTag();
            if (null != step) {
                int daysLocked = ((CourseStep) items.get(step.getSequence())).getUnlockDays();
                // Days stop at 99, so with the minus guard a value starting in 0..99 stays there
                // through these buttons.
                if (daysLocked<99){
                    ((CourseStep) items.get(step.getSequence())).setUnlockDays(daysLocked+1);
                }else {
                    AppUtils.logMessage("error");
                }
                recomputeFlags();
                StepAdapter.this.notifyDataSetChanged();
            }
        }
    };
    /**
     * Calls the listener at most once per pass, on the first flagged step; with no flagged step,
     * an empty list or no listener, nothing happens.
     */
    private void notifyIfCompleted(){
        for(int i = 0; i < items.size(); i++ ){
            if (((CourseStep) items.get(i)).isCompleted()) {
                if (null != completionListener) completionListener.onCompletionDetected();
                return;
            }
        }
    }

    // Flags every step for which an earlier step has more unlock days.
    private void recomputeFlags(){
        // Walks from last to first, and for step i checks steps 0..i, setting the flag at the
        // first one with more days and leaving it false otherwise. Days 3, 1, 5 flag only the
        // middle step, since 3 > 1 and nothing before 5 exceeds it. Step 0 is never flagged
        // because it meets only itself.
        for(int i = items.size()-1; i >=0; i-- ){
            AppUtils.logMessage(String.valueOf(i));
            for(int j = 0; j<=i;j++){
                if (((CourseStep) items.get(j)).getUnlockDays()>((CourseStep) items.get(i)).getUnlockDays()){
                    ((CourseStep) items.get(i)).setCompleted(true);
                    break;
                }else {
                    ((CourseStep) items.get(i)).setCompleted(false);
                }
            }
        }
        // Runs after every flag pass, so the listener hears of flagged steps on construction, mode
        // changes, swipe ends and button presses alike.
        notifyIfCompleted();
    }


    @Override
    public void onSwipeEnded(){
        // After a drag, flags are recomputed only here, because onItemMoved just reorders the list
        // and posts a move.
        recomputeFlags();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMoved(int fromPos, int toPos) {
        // Remove-then-insert shifts the steps between the two positions by one: moving 0 to 2 in
        // A, B, C gives B, C, A.
        CourseStep tempStep = (CourseStep) items.get(fromPos);
        items.remove(fromPos);
        items.add(toPos, tempStep);
        notifyItemMoved(fromPos,toPos);
    }

    public List getItems(){
        return items;
    }

    @Override
    public void onBindViewHolder(BaseStepViewHolder holder, int position) {
        bindStep(holder,position);
    }

    public void bindStep(BaseStepViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates StepViewHolder.
        StepViewHolder viewHolder = (StepViewHolder) holder;
        CourseStep step = (CourseStep) items.get(position);
        viewHolder.position = position;
        viewHolder.stepNumber.setTypeface(AppUtils.appTypeface);
        // The label is 1-based, so position 0 shows as step 1.
        viewHolder.stepNumber.setText(String.format(AppUtils.translate("Step %d"), position+1));
        viewHolder.subtitle.setText(step.getTitle());
        viewHolder.title.setText(step.getTypeLabel());
        // A photo already starting with "http" is used as given; any other value is appended to
        // AppUtils.imageBaseUrl.
        String imageUrl = (step.getPhoto().startsWith("http") ? "" : AppUtils.imageBaseUrl) + step.getPhoto();

        // Types 1 to 6 each pick their own placeholder, shown while loading and on error; any
        // other type starts no load for the thumbnail.
        if (step.getType() == 1) {
            Picasso.get().load(imageUrl).fit().centerCrop().placeholder(DrawableRes.step_type_1_placeholder).error(DrawableRes.step_type_1_placeholder).into(viewHolder.thumbnail);
        } else if (step.getType() == 2) {
            Picasso.get().load(imageUrl).fit().centerCrop().placeholder(DrawableRes.step_type_2_placeholder).error(DrawableRes.step_type_2_placeholder).into(viewHolder.thumbnail);
        } else if (step.getType() == 3) {
            Picasso.get().load(imageUrl).fit().centerCrop().placeholder(DrawableRes.step_type_3_placeholder).error(DrawableRes.step_type_3_placeholder).into(viewHolder.thumbnail);
        } else if (step.getType() == 4) {
            Picasso.get().load(imageUrl).fit().centerCrop().placeholder(DrawableRes.step_type_4_placeholder).error(DrawableRes.step_type_4_placeholder).into(viewHolder.thumbnail);
        } else if (step.getType() == 5) {
            Picasso.get().load(imageUrl).fit().centerCrop().placeholder(DrawableRes.step_type_5_placeholder).error(DrawableRes.step_type_5_placeholder).into(viewHolder.thumbnail);
        } else if (step.getType() == 6) {
            Picasso.get().load(imageUrl).fit().centerCrop().placeholder(DrawableRes.step_type_6_placeholder).error(DrawableRes.step_type_6_placeholder).into(viewHolder.thumbnail);
        }
        viewHolder.image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getActionMasked()){
                    // Starts the drag on the first touch-down of the handle, through the helper
                    // given to setItemTouchHelper.
                    itemTouchHelper.startDrag(viewHolder);
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });

        // The badge follows position, so only the row at index 0 shows it.
        if (position == 0) {
            viewHolder.firstStepBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.firstStepBadge.setVisibility(View.GONE);
        }
        if (2 == displayMode) {
            viewHolder.controlsContainer.setVisibility(View.VISIBLE);
            viewHolder.attemptsField.setText(String.valueOf(step.getUnlockDays()));
            viewHolder.availableAfterText.setTypeface(AppUtils.appTypeface);
            String daysLocked = String.format(AppUtils.translate("Available after %d days of enrollment"),step.getUnlockDays());
            viewHolder.availableAfterText.setText(daysLocked);
            viewHolder.decrementButton.setOnClickListener(decrementListener);
            // The sequence is reset to the current position before the step becomes the button
            // tag, so the click handlers look up the step at the position it was last bound at.
            step.setSequence(position);
            viewHolder.decrementButton.setTag(step);
            viewHolder.incrementButton.setOnClickListener(incrementListener);
            viewHolder.incrementButton.setTag(step);
            // A flagged step gets the flagged field background.
            if (step.isCompleted()){
                viewHolder.attemptsField.setBackground(ContextCompat.getDrawable(context, DrawableRes.days_field_flagged_background));
            }else{
                viewHolder.attemptsField.setBackground(ContextCompat.getDrawable(context,DrawableRes.days_field_background));
}

        } else {
            viewHolder.controlsContainer.setVisibility(View.GONE);
        }

    }


    @Override
    public BaseStepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(LayoutIds2.step_item, parent, false);
        return new StepViewHolder(v);

    }

    public StepAdapter(Context context, List items, int mode, StepCompletionListener listener) {
        this.context = context;
        this.items = items;
        this.displayMode = mode;
        this.completionListener = listener;
        // Because flags are computed at once, a flagged step in the initial list reaches the
        // listener during construction.
        recomputeFlags();
    }

    /**
     * Must be set before a drag handle is touched, since bindStep's touch listener calls into this
     * helper.
     */
    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        // A flag pass and a full rebind let rows show or hide the controls for the new mode.
        recomputeFlags();
        notifyDataSetChanged();
    }

    /**
     * Called from each flag pass that ends with a flagged step, so it can fire repeatedly for the
     * same state.
     */
    public interface StepCompletionListener {
        public void onCompletionDetected();
    }

    public abstract class BaseStepViewHolder extends RecyclerView.ViewHolder {

        public BaseStepViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the row views once at creation; bindStep then refills and rewires them for
     * whichever step the row shows.
     */
    class StepViewHolder extends BaseStepViewHolder {

        View itemView;
        ImageView image;
        RoundedImageView12 thumbnail;
        TextView stepNumber;
        TextView title;
        TextView subtitle;
        LinearLayout firstStepBadge;

        LinearLayout controlsContainer;
        FrameLayout decrementButton;
        EditText attemptsField;
        FrameLayout incrementButton;
        TextView availableAfterText;
        int position;

        public StepViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(ViewIds.drag_handle);
            stepNumber = itemView.findViewById(ViewIds.step_number);
            title = itemView.findViewById(ViewIds.step_title);
            subtitle = itemView.findViewById(ViewIds.step_subtitle);
            thumbnail = itemView.findViewById(ViewIds.step_thumbnail);
            firstStepBadge = itemView.findViewById(ViewIds.first_step_badge);
            controlsContainer = itemView.findViewById(ViewIds.step_controls);
            decrementButton = itemView.findViewById(ViewIds.decrement_button);
            incrementButton = itemView.findViewById(ViewIds.increment_button);
            attemptsField = itemView.findViewById(ViewIds.days_field);
            availableAfterText = itemView.findViewById(ViewIds.available_after_text);
        }
    }
}
