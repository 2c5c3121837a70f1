/*
 * Shows one kind of curriculum entry per adapter: learning paths, courses or events, chosen by
 * constructor flags, with learning paths winning over courses and events as the fallback.
 * getItemCount and getItemViewType read the same flags, so every row in one adapter shares one
 * view type and indexes one list. onCreateViewHolder inflates the layout for that type and
 * onBindViewHolder fills it. It also attaches a click handler that either opens a dialog
 * explaining why a disabled entry is blocked or passes the entry to the SectionActionListener. The
 * activity supplies the fragment manager those dialogs need.
 */
package core.schoox.curricula;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.courses.CourseItem;
import app.courses.CurriculumSection;
import app.courses.SessionItem;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import java.util.List;

public class CurriculumSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the list chosen by showLearningPaths and showCourses is read by count, binding and
     * clicks; elements are cast to CourseItem, SessionItem or CurriculumSection respectively.
     */
    private List learningPaths;
    private List events;
    private List courses;
    private SchooxActivity activity;
    private CurriculumSectionAdapter.SectionActionListener listener;
    private boolean showCourses;
    private boolean showLearningPaths;
    /**
     * Controls only the learning-path progress bar, percent text, check icon and time-spent line.
     */
    private boolean showProgress;

    /**
     * Note that showLearningPaths comes before showCourses in the parameter list, the reverse of
     * the field order above.
     */
    CurriculumSectionsAdapter(
            List learningPaths,
            List events,
            List courses,
            boolean showLearningPaths,
            boolean showCourses,
            CurriculumSectionAdapter.SectionActionListener listener,
            SchooxActivity activity,
            boolean showProgress) {
        this.learningPaths = learningPaths;
        this.events = events;
        this.courses = courses;
        this.showLearningPaths = showLearningPaths;
        this.showCourses = showCourses;
        this.activity = activity;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public int getItemCount() {
        // Both flags true counts learning paths; both false counts events, so the events list must
        // be non-null in that case.
        if (showLearningPaths) {
            return learningPaths.size();
        }
        if (showCourses) {
            return courses.size();
        }
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position: 0 for learning paths, 2 for courses, 1 for events. These numbers must
        // stay in step with the switch cases in onCreateViewHolder and onBindViewHolder.
        if (showLearningPaths) {
            return 0;
        } else if (showCourses) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Shows a message with a single localized OK button through the activity's fragment manager,
     * under the tag "dialog".
     */
    private void showDialog(String text) {
        new AlertDialogFragment.Builder()
                .setMessage(text)
                .setOkText(AppUtils.localize("OK")).build()
                .show(activity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        // Dispatches on the same flag-derived type, so the holder cast in each case matches the
        // one created for it.
        switch (getItemViewType(position)) {
            case 0:
                final CourseItem lp = (CourseItem) learningPaths.get(position);
                LearningPathViewHolder lpViewHolder = (LearningPathViewHolder) holder;

                Picasso.get()
                        .load(lp.getImage())
                        .placeholder(DrawableRes.PLACEHOLDER_PATH)
                        .into(lpViewHolder.thumbnail);

                // Exactly one step uses the singular text; any other count fills the localized "%d
                // Steps" template, e.g. 0 gives "0 Steps" and 3 gives "3 Steps".
                if (lp.getStepsNum() == 1) {
                    lpViewHolder.stepsView.setText(AppUtils.localize("1 Step"));
                } else {
                    lpViewHolder.stepsView.setText(String.format(AppUtils.localize("%d Steps"), lp.getStepsNum()));
                }

                lpViewHolder.titleView.setText(lp.getName());

                // supplemental materials
                if (AppUtils.nullIfEmpty(lp.getTpMaterials()) == null) {
                    // When nullIfEmpty yields null the line is hidden and its text is left
                    // untouched.
                    lpViewHolder.supplementalView.setVisibility(View.GONE);
                } else {
                    // Otherwise the line shows only when the value is not exactly "0"; e.g. "3"
                    // shows "3 Supplemental material", while "0" is hidden though its text is
                    // still set.
                    int val = AppUtils.nullIfEmpty(lp.getTpMaterials()) != null && !"0".contentEquals(lp.getTpMaterials()) ? View.VISIBLE : View.GONE;
                    lpViewHolder.supplementalView.setVisibility(val);
                    lpViewHolder.supplementalView.setText(String.format(AppUtils.localize("%s Supplemental material"), lp.getTpMaterials()));
                }


                // The "Not needed for completion" label shows for entries that are not needed, and
                // the overlay marks disabled ones; disabled rows still react to taps below.
                lpViewHolder.notNeededLabel.setVisibility(lp.isNeededForCurriculumCompletion() ? View.GONE : View.VISIBLE);
                lpViewHolder.enrollOverlay.setVisibility(lp.isDisabled() ? View.VISIBLE : View.GONE);

                // The handler reads the position back from the tag and looks the entry up again at
                // tap time, so it acts on whatever the list holds at that index then.
                lpViewHolder.rowPanel.setTag(position);
                lpViewHolder.rowPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        CourseItem course = (CourseItem) learningPaths.get(position);

                        // A disabled learning path shows its own reason, or an enroll prompt when
                        // the reason is null or empty; the other two types fall back to a
                        // prerequisites prompt instead.
                        if (course.isDisabled()) {
                            if (AppUtils.nullIfEmpty(course.getDisabledReason()) == null) {
                                showDialog(AppUtils.localize("Enroll this learning path to continue"));
                            } else {
                                showDialog(course.getDisabledReason());
                            }
                        } else {
                            // Called without a null check, so a listener must be supplied for
                            // enabled rows to be tapped.
                            listener.onPollSelected(course);
                        }
                    }
                });

                // progress
                lpViewHolder.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                lpViewHolder.percentView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                // Bar and percent are filled even when hidden; the percent color is muted only at
                // exactly 0, e.g. 0 gives muted "0%" and 25 gives the high color.
                lpViewHolder.progressBar.setProgress(lp.getProgress());
                lpViewHolder.percentView.setText(String.valueOf(lp.getProgress()) + "%");
                lpViewHolder.percentView.setTextColor(context.getResources().getColor(lp.getProgress() == 0 ? ColorRes.COLOR_TEXT_MUTED : ColorRes.COLOR_PROGRESS_HIGH));

                // Reset to hidden before the condition below so a recycled row never keeps the
                // previous entry's icons.
                lpViewHolder.badgeIcon.setVisibility(View.GONE);
                lpViewHolder.checkIcon.setVisibility(View.GONE);
                lpViewHolder.timeSpentView.setVisibility(View.GONE);

                // The check icon and time line appear only when progress is shown and the total
                // time string passes nullIfEmpty as non-null.
                if (AppUtils.nullIfEmpty(lp.getTotalTimeString()) != null && showProgress) {
                    lpViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    lpViewHolder.timeSpentView.setVisibility(View.VISIBLE);
                    lpViewHolder.timeSpentView.setText(String.format(AppUtils.localize("Time spent: %s"), lp.getTotalTimeString()));
                } else {
                    lpViewHolder.checkIcon.setVisibility(View.GONE);
                    lpViewHolder.timeSpentView.setVisibility(View.GONE);
                }

                break;
            case 1:
                SessionItem ev = (SessionItem) events.get(position);
                EventViewHolder evViewHolder = (EventViewHolder) holder;

                evViewHolder.titleView.setText(ev.getName());

                String type = "";
                // getType must be non-null here. "ilt_event" and "vc_event" are compared ignoring
                // case, and any other type leaves the label empty; isPartOfBundle picks the bundle
                // wording.
                if (ev.getType().equalsIgnoreCase("ilt_event")) {
                    type = ev.isPartOfBundle() ? AppUtils.localize("In-class event bundle") : AppUtils.localize("In-class event");
                } else if (ev.getType().equalsIgnoreCase("vc_event")) {
                    type = ev.isPartOfBundle() ? AppUtils.localize("Virtual event bundle") : AppUtils.localize("Virtual event");
                }
                evViewHolder.typeLabel.setText(type);

                // vc_event gets the virtual placeholder for both loading and error; every other
                // type, including unknown ones, gets the in-class placeholder.
                Picasso.get()
                        .load(ev.getImage())
                        .placeholder(ev.getType().equalsIgnoreCase("vc_event") ? DrawableRes.PLACEHOLDER_VC_EVENT : DrawableRes.PLACEHOLDER_ILT_EVENT)
                        .error(ev.getType().equalsIgnoreCase("vc_event") ? DrawableRes.PLACEHOLDER_VC_EVENT : DrawableRes.PLACEHOLDER_ILT_EVENT)
                        .into(evViewHolder.thumbnail);

                // Same visibility rules as learning paths, plus a Completed label for completed
                // events.
                evViewHolder.notNeededLabel.setVisibility(ev.isNeededForCurriculumCompletion() ? View.GONE : View.VISIBLE);
                evViewHolder.enrollOverlay.setVisibility(ev.isDisabled() ? View.VISIBLE : View.GONE);
                evViewHolder.completedLabel.setVisibility(ev.isCompleted() ? View.VISIBLE : View.GONE);

                evViewHolder.rowPanel.setTag(position);
                // Same tag-and-lookup pattern as learning paths, falling back to the prerequisites
                // message and forwarding enabled events to onEventSelected.
                evViewHolder.rowPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        SessionItem event = (SessionItem) events.get(position);
                        if (event.isDisabled()) {
                            if (AppUtils.nullIfEmpty(event.getDisabledReason()) == null) {
                                showDialog(AppUtils.localize("Complete the prerequisites to continue"));
                            } else {
                                showDialog(event.getDisabledReason());
                            }
                        } else {
                            listener.onEventSelected(event);
                        }
                    }
                });

                break;
            case 2:
                CurriculumSection course = (CurriculumSection) courses.get(position);
                CourseViewHolder courseViewHolder = (CourseViewHolder) holder;

                // fit and centerCrop size the image to the thumbnail's bounds; one drawable serves
                // as both placeholder and error image.
                Picasso.get()
                        .load(course.getImage())
                        .fit()
                        .centerCrop()
                        .placeholder(DrawableRes.openPendingFile)
                        .error(DrawableRes.openPendingFile)
                        .into(courseViewHolder.thumbnail);

                courseViewHolder.titleView.setText(course.getName());
                courseViewHolder.notNeededLabel.setVisibility(course.isNeededForCurriculumCompletion() ? View.GONE : View.VISIBLE);
                courseViewHolder.enrollOverlay.setVisibility(course.isDisabled() ? View.VISIBLE : View.GONE);
                courseViewHolder.completedLabel.setVisibility(course.isCompleted() ? View.VISIBLE : View.GONE);

                courseViewHolder.rowPanel.setTag(position);
                // Same disabled-dialog pattern, forwarding enabled courses to onCourseSelected.
                courseViewHolder.rowPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        CurriculumSection course = (CurriculumSection) courses.get(position);

                        if (course.isDisabled()) {
                            if (AppUtils.nullIfEmpty(course.getDisabledReason()) == null) {
                                showDialog(AppUtils.localize("Complete the prerequisites to continue"));
                            } else {
                                showDialog(course.getDisabledReason());
                            }
                        } else {
                            listener.onCourseSelected(course);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than 0, 1 or 2; getItemViewType only produces those
        // three.
        RecyclerView.ViewHolder dynamicholder = null;

        switch (viewType) {
            case 0:
                // Inflated with a null root, so the layout root's own layout_ attributes are not
                // applied and RecyclerView assigns default layout params.
                View lpRow = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.LAYOUT_LEARNING_PATH_ITEM, null, false);
                dynamicholder = new LearningPathViewHolder(lpRow);
                break;
            case 1:
                View eventRow = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.LAYOUT_EVENT_ITEM, null, false);
                dynamicholder = new EventViewHolder(eventRow);
                break;
            case 2:
                View courseRow = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.LAYOUT_COURSE_ITEM, null, false);
                dynamicholder = new CourseViewHolder(courseRow);

        }
        return dynamicholder;
    }

    /**
     * The two fixed labels are localized once when the holder is built; their visibility is
     * decided at bind time.
     */
    private static class CourseViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView thumbnail;
        private TextView titleView;
        private RelativeLayout rowPanel;
        private TextView completedLabel;
        private View enrollOverlay;
        private TextView notNeededLabel;

        public CourseViewHolder(View itemView) {
            super(itemView);

            rowPanel = itemView.findViewById(ViewIds.ID_ROW_PANEL);
            titleView = itemView.findViewById(ViewIds.ID_COURSE_TITLE);
            notNeededLabel = itemView.findViewById(ViewIds.ID_NOT_NEEDED_LABEL);
            notNeededLabel.setText(AppUtils.localize("Not needed for completion"));
            thumbnail = itemView.findViewById(ViewIds.ID_COURSE_THUMBNAIL);
            enrollOverlay = itemView.findViewById(ViewIds.ID_OVERLAY);
            completedLabel = itemView.findViewById(ViewIds.ID_COMPLETED_LABEL);
            completedLabel.setText(AppUtils.localize("Completed"));
        }
    }

    /**
     * Same fixed-label setup as CourseViewHolder, plus a type label filled per event at bind time.
     */
    private static class EventViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView thumbnail;
        private TextView typeLabel;
        private TextView titleView;
        private RelativeLayout rowPanel;
        private TextView completedLabel;
        private View enrollOverlay;
        private TextView notNeededLabel;

        public EventViewHolder(View itemView) {
            super(itemView);

            rowPanel = itemView.findViewById(ViewIds.ID_ROW_PANEL);
            titleView = itemView.findViewById(ViewIds.ID_EVENT_TITLE);
            typeLabel = itemView.findViewById(ViewIds.ID_EVENT_TYPE_LABEL);
            notNeededLabel = itemView.findViewById(ViewIds.ID_NOT_NEEDED_LABEL);
            notNeededLabel.setText(AppUtils.localize("Not needed for completion"));
            thumbnail = itemView.findViewById(ViewIds.ID_EVENT_THUMBNAIL);
            enrollOverlay = itemView.findViewById(ViewIds.ID_OVERLAY);
            completedLabel = itemView.findViewById(ViewIds.ID_COMPLETED_LABEL);
            completedLabel.setText(AppUtils.localize("Completed"));
        }
    }

    /**
     * The check icon, badge and time-spent line start hidden here and are hidden again on every
     * bind before the time-spent check.
     */
    private static class LearningPathViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView thumbnail;
        private TextView titleView;
        private RelativeLayout rowPanel;
        private View enrollOverlay;
        private TextView notNeededLabel;
        private TextView stepsView;
        private TextView supplementalView;
        private RelativeLayout detailsPanel;
        private ProgressBar progressBar;
        private ImageView checkIcon;
        private ImageView badgeIcon;
        private TextView timeSpentView;
        private TextView percentView;

        LearningPathViewHolder(View itemView) {
            super(itemView);
            rowPanel = itemView.findViewById(ViewIds.ID_ROW_PANEL);
            thumbnail = itemView.findViewById(ViewIds.ID_LP_THUMBNAIL);
            titleView = itemView.findViewById(ViewIds.ID_LP_TITLE);
            notNeededLabel = itemView.findViewById(ViewIds.ID_NOT_NEEDED_LABEL);
            notNeededLabel.setText(AppUtils.localize("Not needed for completion"));
            enrollOverlay = itemView.findViewById(ViewIds.ID_OVERLAY);
            supplementalView = itemView.findViewById(ViewIds.ID_LP_SUPPLEMENTAL);
            detailsPanel = itemView.findViewById(ViewIds.ID_DETAILS_PANEL);
            progressBar = itemView.findViewById(ViewIds.ID_PROGRESS_BAR);
            percentView = itemView.findViewById(ViewIds.ID_PROGRESS_TEXT);
            stepsView = itemView.findViewById(ViewIds.ID_LP_STEPS);
            checkIcon = itemView.findViewById(ViewIds.ID_LP_CHECK_ICON);
            checkIcon.setVisibility(View.GONE);
            badgeIcon = itemView.findViewById(ViewIds.ID_LP_BADGE);
            badgeIcon.setVisibility(View.GONE);
            timeSpentView = itemView.findViewById(ViewIds.ID_LP_TIME_SPENT);
            timeSpentView.setVisibility(View.GONE);
        }
    }
}
