/*
 * Binds onboarding summaries to RecyclerView cards with an optional full-width footer row at the
 * end. Each card shows training completion and, when extra stats are enabled, a skill-assessment
 * card. getItemViewType returns 0 for summary rows and 1 for the footer, and onCreateViewHolder
 * picks the layout and holder from that type. Clicking a row's container passes its bound
 * OnBoardingSummary to the listener given at construction. setItems must run before the
 * RecyclerView asks for the item count, because items starts null.
 */
package onboarding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OnboardingProfileAdapter extends RecyclerView.Adapter {

    /**
     * Holds OnBoardingSummary objects, cast on each bind. Null until setItems is called.
     */
    private ArrayList items;

    private ItemClickListener listener;
    private boolean showExtraStats;
    private boolean showFooter;
    /**
     * Prints up to two decimals without trailing zeros: 45.5 gives "45.5", 100.0 gives "100" and
     * 33.333 gives "33.33".
     */
    private DecimalFormat percentFormat = new DecimalFormat("0.##");

    public OnboardingProfileAdapter(ItemClickListener listener, boolean showStats) {
        this.listener = listener;
        this.showExtraStats = showStats;
    }

    /**
     * Lets the anonymous click listener reach the listener field.
     */
    static ItemClickListener getListener(OnboardingProfileAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getItemCount() {
        // The footer adds one row: three summaries with the footer shown give a count of four.
        return items.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer can only be the last position. With three summaries and the footer on,
        // position 3 is type 1 and positions 0 to 2 are type 0.
        if (showFooter && position == this.getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView itself. The new value shows on the next refresh, such as
     * the one setItems triggers.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped, so they show only what their layout contains.
        if (holder instanceof OnboardingProfileAdapter.CourseViewHolder) {
            // Position maps straight into items because the footer, when present, comes after the
            // last summary.
            OnBoardingSummary model = (OnBoardingSummary) items.get(position);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) OnboardingProfileAdapter.CourseViewHolder.getCard((CourseViewHolder) holder).getLayoutParams();
            // Weight is set on each bind because holders are reused. It is 1 when the skill card
            // is shown and 2 when it is hidden.
            params.weight = this.showExtraStats ? 1 : 2;
            OnboardingProfileAdapter.CourseViewHolder.getCard((OnboardingProfileAdapter.CourseViewHolder) holder).setLayoutParams(params);

            OnboardingProfileAdapter.CourseViewHolder.getTitleView((OnboardingProfileAdapter.CourseViewHolder) holder).setText(model.getTitle());
            // The ProgressBar takes an int, so 66.67 shows as 66 on the bar while the text reads
            // "66.67%".
            OnboardingProfileAdapter.CourseViewHolder.getProgressBar((OnboardingProfileAdapter.CourseViewHolder) holder).setProgress((int) model.getTrainingCompleted());
            OnboardingProfileAdapter.CourseViewHolder.getProgressText((OnboardingProfileAdapter.CourseViewHolder) holder).setText(percentFormat.format(model.getTrainingCompleted()) + "%");

            // Produces text such as "On time: 80%", with the label translated first.
            StringBuilder builder = new StringBuilder(AppUtils.translate("On time:"));
            builder.append(" " + percentFormat.format(model.getTrainingOnTimeCompleted()) + "%");
            OnboardingProfileAdapter.CourseViewHolder.getProgressDetail((OnboardingProfileAdapter.CourseViewHolder) holder).setText(builder.toString());

            if (this.showExtraStats) {

                OnboardingProfileAdapter.CourseViewHolder.getSecondCard((OnboardingProfileAdapter.CourseViewHolder) holder).setVisibility(View.VISIBLE);

                OnboardingProfileAdapter.CourseViewHolder.getSecondProgress((OnboardingProfileAdapter.CourseViewHolder) holder).setProgress((int) model.getSkillsCompleted());
                OnboardingProfileAdapter.CourseViewHolder.getSecondPercent((OnboardingProfileAdapter.CourseViewHolder) holder).setText(percentFormat.format(model.getSkillsCompleted()) + "%");

                StringBuilder moreBuilder = new StringBuilder(AppUtils.translate("On time:"));
                moreBuilder.append(" " + percentFormat.format(model.getSkillsOnTimeCompleted()) + "%");
                OnboardingProfileAdapter.CourseViewHolder.getSecondDetail((OnboardingProfileAdapter.CourseViewHolder) holder).setText(moreBuilder.toString());
            } else {
                // Hidden explicitly so that a recycled holder never keeps the skill card shown.
                OnboardingProfileAdapter.CourseViewHolder.getSecondCard((OnboardingProfileAdapter.CourseViewHolder) holder).setVisibility(View.GONE);
            }

            // The model is stored as the view's tag, and the listener reads it back at click time.
            // The click therefore reports the summary currently bound to that view.
            OnboardingProfileAdapter.CourseViewHolder.getContainer((OnboardingProfileAdapter.CourseViewHolder) holder).setTag(model);
            OnboardingProfileAdapter.CourseViewHolder.getContainer((OnboardingProfileAdapter.CourseViewHolder) holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListener(OnboardingProfileAdapter.this).onItemClick((OnBoardingSummary) v.getTag());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row kinds are inflated without a parent, and the layout is chosen by the view type
        // from getItemViewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.onboardingProfileItem : LayoutIds2.footerItem, null);
        return viewType == 0 ? new OnboardingProfileAdapter.CourseViewHolder(view) : new OnboardingProfileAdapter.FooterViewHolder(view);
    }

    public interface ItemClickListener {
        void onItemClick(OnBoardingSummary model);
    }

    /**
     * Looks up each view once per holder. The two fixed labels are translated here, not on every
     * bind, because they do not depend on the row.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private CardView card;
        private RelativeLayout container;

        private ProgressBar progressBar;
        private TextView progressText;
        private TextView progressDetail;
        private TextView completionLabel;

        private CardView secondCard;
        private ProgressBar secondProgress;
        private TextView secondPercent;
        private TextView skillLabel;
        private TextView secondDetail;

        public CourseViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.profileContainer);
            titleView = itemView.findViewById(ViewIds.profileTitle);
            card = itemView.findViewById(ViewIds.trainingCard);

            progressBar = itemView.findViewById(ViewIds.trainingProgress);
            progressText = itemView.findViewById(ViewIds.trainingPercent);
            completionLabel = itemView.findViewById(ViewIds.trainingLabel);
            completionLabel.setText(AppUtils.translate("Training Completion"));
            progressDetail = itemView.findViewById(ViewIds.trainingOnTime);

            secondCard = itemView.findViewById(ViewIds.skillCard);
            secondProgress = itemView.findViewById(ViewIds.skillProgress);
            secondPercent = itemView.findViewById(ViewIds.skillPercent);
            skillLabel = itemView.findViewById(ViewIds.skillLabel);
            skillLabel.setText(AppUtils.translate("Skill Assessment"));
            secondDetail = itemView.findViewById(ViewIds.skillOnTime);
        }

        /**
         * Static accessors that onBindViewHolder uses to reach the holder's private views.
         */
        static CardView getSecondCard(OnboardingProfileAdapter.CourseViewHolder fragment) {
            return fragment.secondCard;
        }

        static TextView getTitleView(OnboardingProfileAdapter.CourseViewHolder fragment) {
            return fragment.titleView;
        }

        static CardView getCard(OnboardingProfileAdapter.CourseViewHolder fragment) {
            return fragment.card;
        }

        static RelativeLayout getContainer(OnboardingProfileAdapter.CourseViewHolder fragment) {
            return fragment.container;
        }

        static TextView getSecondDetail(OnboardingProfileAdapter.CourseViewHolder fragment) {
            return fragment.secondDetail;
        }

        static ProgressBar getSecondProgress(OnboardingProfileAdapter.CourseViewHolder fragment) {
            return fragment.secondProgress;
        }

        static TextView getSecondPercent(OnboardingProfileAdapter.CourseViewHolder fragment) {
            return fragment.secondPercent;
        }

        static TextView getProgressDetail(OnboardingProfileAdapter.CourseViewHolder fragment) {
            return fragment.progressDetail;
        }

        static ProgressBar getProgressBar(OnboardingProfileAdapter.CourseViewHolder fragment) {
            return fragment.progressBar;
        }

        static TextView getProgressText(OnboardingProfileAdapter.CourseViewHolder fragment) {
            return fragment.progressText;
        }
    }

    /**
     * Binds nothing, so the footer's content comes entirely from its layout.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }
}
