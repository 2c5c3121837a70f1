package dashboard.exams;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ExamListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List exams = new ArrayList();
    private ExamClickListener listener;
    private long memberId;
    private boolean myDashboard;
    /**
     * Indicates whether the final item is shown as a loading footer.
     */
    private boolean showLoadingFooter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the adapter position stored at bind time, so it indexes the current
            // exams list; a row bound before setExams replaced the list can point past its end.
            int pos = (int) v.getTag();
            if (listener != null) {
                // Only items bound as ExamViewHolder get this listener, so the cast never meets
                // the loading footer row.
                listener.onExamSelected((Exam) exams.get(pos));
            }
        }
    };

    /**
     * Creates a new exam list adapter for the given context and user.
     *
     * @param context the current context
     * @param listener the listener that receives item selection events
     * @param memberId the identifier of the member whose exams are displayed
     * @param myDashboard whether the dashboard is in "my dashboard" mode
     */
    public ExamListAdapter(Context context, long memberId, boolean myDashboard, ExamClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.memberId = memberId;
        this.myDashboard = myDashboard;
    }

    /**
     * Returns the number of exams in the list.
     *
     * @return the number of adapter items
     */
    @Override
    public int getItemCount() {
        return exams.size();
    }

    /**
     * Decides the view type for the item at the given position.
     *
     * @param position the adapter position to evaluate
     * @return 0 for regular rows or 1 for the loading footer
     */
    @Override
    public int getItemViewType(int position) {
        // The footer is not an extra item: getItemCount stays exams.size(), so when the flag is
        // set the last real exam is rendered as the loading row instead.
        if (showLoadingFooter) {
            if (position == getItemCount() - 1) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Indicates whether the adapter is currently showing the loading footer.
     *
     * @return true when the loading row is visible
     */
    public boolean hasLoadingFooter() {
        return showLoadingFooter;
    }

    /**
     * Replaces the adapter content with a new list of exams.
     *
     * @param exams the exams to render in the list
     */
    public void setExams(List exams) {
        // The list is kept by reference, not copied; the fragment later appends pages to this same
        // list, and without a notify call here those additions would not be shown.
        this.exams = exams;

        notifyDataSetChanged();
    }

    /**
     * Enables or disables the loading footer row.
     *
     * @param showLoadingFooter whether the footer should be visible
     */
    public void setShowLoadingFooter(boolean showLoadingFooter) {
        // Changing the flag alone does not refresh the list; callers pair it with
        // notifyDataSetChanged or setExams so the last row's view type is re-evaluated.
        this.showLoadingFooter = showLoadingFooter;
    }

    /**
     * Binds exam metadata and score information into the item view.
     *
     * @param holder exam list or loading view holder
     * @param position the adapter position being rendered
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading footer holders have no views to bind and get no click listener, so tapping the
        // footer does nothing.
        if (holder instanceof ExamViewHolder) {
            ExamViewHolder ch = (ExamViewHolder) holder;
            Exam exam = (Exam) exams.get(position);

            // load avatar
            Picasso.get().load(exam.getPhoto()).placeholder(DrawableRes.examPlaceholder).error(DrawableRes.examPlaceholder).into(ch.avatar);

            // set name
            ch.nameView.setText(exam.getName());

            // set score label
            ch.scoreLabel.setText(AppUtils.translate("Best Score:"));

            // set score
            ch.score.setText(exam.getResult().getScore());

            // set attempt
            if (AppUtils.nullIfEmpty(exam.getResult().getAttempt()) != null && !exam.getResult().getAttempt().equalsIgnoreCase("-")) {
                // An empty attempt or a literal "-" hides the label; any other value shows in
                // parentheses, e.g. "2" becomes "(2)".
                ch.attemptView.setText("(" + exam.getResult().getAttempt() + ")");
                ch.attemptView.setVisibility(View.VISIBLE);
            } else {
                ch.attemptView.setVisibility(View.GONE);
            }

            // set status color and text
            if (exam.getResult().getStatus().equals("1")) {
                // Status "1" gets the success colour and the status text, "-1" gets the regular
                // colour with the status text, and any other status falls back to the exam name.
                ch.resultView.setTextColor(context.getResources().getColor(ColorRes.successText));
                ch.resultView.setText(exam.getResult().getStatusText());
            } else {
                ch.resultView.setTextColor(context.getResources().getColor(ColorRes.regularText));
                if (exam.getResult().getStatus().equals("-1")) {
                    ch.resultView.setText(exam.getResult().getStatusText());
                } else {
                    ch.resultView.setText(exam.getName());
                }
            }

            // hide course info if null
            if (AppUtils.nullIfEmpty(exam.getCourseTitle()) != null) {
                ch.courseLabel.setText(AppUtils.translate("For the course:"));
                ch.courseName.setText(exam.getCourseTitle());
                ch.courseContainer.setVisibility(View.VISIBLE);
            } else {
                ch.courseContainer.setVisibility(View.GONE);
            }

            // The position is stored on the row so the single shared click listener can look up
            // which exam was tapped.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * Inflates either the exam row or the loading footer based on the provided view type.
     *
     * @param parent parent view group
     * @param viewType exam row or loading footer type
     * @return the new view holder instance
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates an exam row; any other type inflates the loading footer, matching
        // the values returned by getItemViewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.exam_list_item_member : LayoutIds2.loadingListItem, parent, false);
        return viewType == 0 ? new ExamViewHolder(view) : new LoadingViewHolder(view);
    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        private View container;

        private CircleImageView avatar;

        private TextView nameView;
        private TextView scoreLabel;

        private TextView score;

        private TextView attemptView;

        private TextView resultView;

        private LinearLayout courseContainer;
        private TextView courseLabel;
        private TextView courseName;

        /**
         * Binds the exam item views from the given row layout.
         *
         * @param itemView the inflated row view
         */
        public ExamViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.examContainer);
            avatar = itemView.findViewById(ViewIds.examAvatar);
            nameView = itemView.findViewById(ViewIds.examName);
            scoreLabel = itemView.findViewById(ViewIds.scoreLabel);
            score = itemView.findViewById(ViewIds.scoreValue);
            attemptView = itemView.findViewById(ViewIds.attemptText);
            resultView = itemView.findViewById(ViewIds.resultText);
            courseContainer = itemView.findViewById(ViewIds.courseContainer);
            courseLabel = itemView.findViewById(ViewIds.courseLabel);
            courseName = itemView.findViewById(ViewIds.courseName);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Wraps the loading footer view.
         *
         * @param itemView the inflated loading footer view
         */
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ExamClickListener {
        void onExamSelected(Exam exam);
    }
}
