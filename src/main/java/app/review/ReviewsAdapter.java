/*
 * Shows the reviewers of one performance review as RecyclerView rows and, on a tap, opens a review
 * screen chosen by the review type. The host calls setReviewType, setReviewIds, setEmployee and
 * setItems, and these shared values are copied into each launch Intent along with the tapped
 * reviewer's data. onCreateViewHolder inflates a row, onBindViewHolder fills it and wires its
 * click listener, and each open method hands its Intent to the host activity's resultLauncher.
 */
package app.review;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.performance_reviews.reviewCard.Activity_PerformanceReviewsReviewCard;
import core.schoox.dashboard.performance_reviews.reviewCard.review.general_comment.Activity_PerformanceReviewsGeneralComment;
import core.schoox.dashboard.performance_reviews.reviewCard.review.goals.Activity_PerformanceReviewsGoals;
import core.schoox.dashboard.performance_reviews.reviewCard.review.performanceAreas.Activity_PerformanceReviewsPerformanceAreas;
import core.schoox.dashboard.performance_reviews.reviewCard.review.skills.Activity_PerformanceReviewsSkills;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Rows come from items, which must hold Reviewer objects. The raw ArrayList is cast at each
 * position in onBindViewHolder, so any other element type fails with ClassCastException at bind
 * time.
 */
public class ReviewsAdapter extends RecyclerView.Adapter {
    /**
     * Selects the screen a tap opens: 1 skills, 2 goals, 3 performance areas, 4 general comment.
     * Any other value binds the texts but sets no click listener.
     */
    private int reviewType;
    private int reviewProfileId;
    private int reviewInstanceId;
    /**
     * Compared with each reviewer's parsed id to blank the name on the employee's own row. It
     * stays 0 until setEmployee is called.
     */
    private long employeeId;
    private String employeePhoto;
    private String employeeName;
    private String employeeJobId;
    private int reviewId;
    private ArrayList items = new ArrayList();
    /**
     * Used both to inflate rows and as the launcher host. The open methods cast it to
     * Activity_PerformanceReviewsReviewCard, so another FragmentActivity compiles but throws
     * ClassCastException on the first tap.
     */
    private FragmentActivity context;

    ReviewsAdapter(FragmentActivity context) {
        this.context = context;
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding a recycled row does not repeat
     * findViewById.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rowLayout;
        private TextView titleView;
        private TextView nameView;
        private TextView statusView;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(ViewIds.reviewerRowLayout);
            titleView = itemView.findViewById(ViewIds.reviewerTitle);
            nameView = itemView.findViewById(ViewIds.reviewerName);
            statusView = itemView.findViewById(ViewIds.reviewerStatus);
        }
    }

    public void setReviewType(int reviewType) {
        this.reviewType = reviewType;
    }

    /**
     * The click lambdas read these fields when the open methods run, not at bind time, so ids set
     * after binding are still the ones sent.
     */
    public void setReviewIds(int profileId, int instanceId, int reviewId) {
        this.reviewProfileId = profileId;
        this.reviewInstanceId = instanceId;
        this.reviewId = reviewId;
    }

    /**
     * These values feed the name check in onBindViewHolder and the employee extras of every
     * launch.
     */
    public void setEmployee(long employeeId, String employeePhoto, String employeeName, String employeeJobId) {
        this.employeeId = employeeId;
        this.employeePhoto = employeePhoto;
        this.employeeName = employeeName;
        this.employeeJobId = employeeJobId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReviewViewHolder) {
            Reviewer item = (Reviewer) items.get(position);
            ReviewViewHolder myHolder = (ReviewViewHolder) holder;

            myHolder.titleView.setText(item.getRole() + ": ");

            // Throws if a reviewer id is not numeric. When the reviewer is the employee the name
            // is left empty.
            if (Long.parseLong(item.getId()) != employeeId) {
                myHolder.nameView.setText(item.getName());
            } else {
                myHolder.nameView.setText("");
            }

            /**
             * For each review type add the appropriate action
             */
            if (reviewType == 4) {
                // A general comment row hides its status line, while the other types show the
                // reviewer's detail text there.
                myHolder.statusView.setVisibility(View.GONE);
                // The lambda captures this position's item, so a tap opens the screen for the
                // reviewer last bound to that row.
                myHolder.rowLayout.setOnClickListener(view -> openGeneralComment(item, view));
            } else {
                myHolder.statusView.setText(item.getDetail());
                if (reviewType == 1) {
                    myHolder.rowLayout.setOnClickListener(view -> openSkills(item, view));
                } else if (reviewType == 2) {
                    myHolder.rowLayout.setOnClickListener(view -> openGoals(item, view));
                } else if (reviewType == 3) {
                    myHolder.rowLayout.setOnClickListener(view -> openPerformanceAreas(item, view));
                }
            }
        }
    }

    /**
     * Open the general comment activity
     * with set extras
     */
    private void openGeneralComment(Reviewer item, View view) {
        // Sends the reviewer's id, photo, name and role together with the employee's id, job id,
        // photo and name.
        Intent intent = new Intent(context, Activity_PerformanceReviewsGeneralComment.class);
        intent.putExtra("reviewId", reviewId);
        intent.putExtra("reviewProfileId", reviewInstanceId);
        intent.putExtra("reviewerId", item.getId());
        intent.putExtra("reviewerPhoto", item.getPhoto());
        intent.putExtra("reviewerName", item.getName());
        intent.putExtra("reviewerType", item.getRole());
        intent.putExtra("employeeId", employeeId);
        intent.putExtra("employeeJobId", employeeJobId);
        intent.putExtra("employeePhoto", employeePhoto);
        intent.putExtra("employeeName", employeeName);
        ((Activity_PerformanceReviewsReviewCard) context).resultLauncher.launch(intent);
    }

    /**
     * Open the skills activity
     * with set extras
     */
    private void openSkills(Reviewer item, View view) {
        Intent intent = new Intent(context, Activity_PerformanceReviewsSkills.class);
        intent.putExtra("reviewId", reviewId);
        intent.putExtra("reviewInstanceId", reviewInstanceId);
        intent.putExtra("reviewProfileId", reviewProfileId);
        intent.putExtra("reviewerId", item.getId());
        intent.putExtra("reviewerPhoto", item.getPhoto());
        intent.putExtra("reviewerName", item.getName());
        intent.putExtra("reviewerType", item.getRole());
        intent.putExtra("employeeId", employeeId);
        intent.putExtra("employeeJobId", employeeJobId);
        intent.putExtra("employeePhoto", employeePhoto);
        intent.putExtra("employeeName", employeeName);
        ((Activity_PerformanceReviewsReviewCard) context).resultLauncher.launch(intent);
    }

    /**
     * Open the goals activity
     * with set extras
     */
    private void openGoals(Reviewer item, View view) {
        // Unlike the other screens, goals receives only ids: the review ids, the reviewer id and
        // the employee id and job id, with no photos, names or role.
        Intent intent = new Intent(context, Activity_PerformanceReviewsGoals.class);
        intent.putExtra("reviewId", reviewId);
        intent.putExtra("reviewInstanceId", reviewInstanceId);
        intent.putExtra("reviewProfileId", reviewProfileId);
        intent.putExtra("reviewerId", item.getId());
        intent.putExtra("employeeId", employeeId);
        intent.putExtra("employeeJobId", employeeJobId);
        ((Activity_PerformanceReviewsReviewCard) context).resultLauncher.launch(intent);
    }

    /**
     * Open the performance area activity
     * with set extras
     */
    private void openPerformanceAreas(Reviewer item, View view) {
        Intent intent = new Intent(context, Activity_PerformanceReviewsPerformanceAreas.class);
        intent.putExtra("reviewId", reviewId);
        intent.putExtra("reviewInstanceId", reviewInstanceId);
        intent.putExtra("reviewProfileId", reviewProfileId);
        intent.putExtra("reviewerId", item.getId());
        intent.putExtra("reviewerPhoto", item.getPhoto());
        intent.putExtra("reviewerName", item.getName());
        intent.putExtra("reviewerType", item.getRole());
        intent.putExtra("employeeId", employeeId);
        intent.putExtra("employeeJobId", employeeJobId);
        intent.putExtra("employeePhoto", employeePhoto);
        intent.putExtra("employeeName", employeeName);
        ((Activity_PerformanceReviewsReviewCard) context).resultLauncher.launch(intent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself. parent is still
        // passed so the row's layout params are resolved against it.
        itemView = inflater.inflate(LayoutIds2.reviewerRow, parent, false);
        return new ReviewViewHolder(itemView);
    }

    /**
     * Replaces the list reference without notifying the adapter, so the caller has to call a
     * notify method for visible rows to refresh.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }
}
