/*
 * Feeds a RecyclerView with one row per CoachingSession and, while the loader flag is on, one
 * extra trailing row built from a padding layout. getItemCount and getItemViewType agree on where
 * that extra row sits, onCreateViewHolder chooses ItemViewHolder for type 0 and PaddingViewHolder
 * otherwise, and onBindViewHolder fills only session rows. Tapping a row passes the session id to
 * the ItemOpenListener, and tapping the photo opens the other user's profile. setShowLoader only
 * stores the flag, so the changed row count reaches the list at the next notification, such as the
 * one setItems sends.
 */
package api;

import app.profile.ProfileLauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CourseHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indices 0 to size-1 map directly to adapter positions, so a shown loader row sits at index
     * size.
     */
    private ArrayList<CoachingSession> items = new ArrayList<>();

    /**
     * When true, getItemCount adds one row and the last position becomes view type 1.
     */
    private boolean showLoader;

    private ItemOpenListener listener;

    /**
     * Recomputed at the start of every bind from the session's other-role value, so it only
     * describes the row currently being bound.
     */
    private boolean showProgressPercent;

    @Override
    public int getItemViewType(int position) {
        // the extra last row is the loading footer
        if(showLoader && position == (getItemCount() - 1)) {
            // Type 1 makes onCreateViewHolder inflate the padding layout and build a
            // PaddingViewHolder.
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isShowingLoader() {
        return showLoader;
    }

    /**
     * Keeps the passed list itself and redraws every row, which is also when a changed loader flag
     * takes effect.
     */
    public void setItems(ArrayList<CoachingSession> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ItemOpenListener listener) {
        this.listener = listener;
    }

    public interface ItemOpenListener {

        /**
         * Receives the session id that onBindViewHolder stores as the row view's tag.
         */
        void openItem(long masterID);

    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    @Override
    public int getItemCount() {
        // Example: 10 sessions with the loader on give 11 rows, and position 10 is the padding
        // row.
        return items.size() + (showLoader ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Padding rows have nothing to bind, so only session rows are filled.
        if(viewHolder instanceof ItemViewHolder) {
            CoachingSession session = items.get(position);
            Context context = viewHolder.itemView.getContext();
            // Role 2 switches the row to progress mode: the topic is hidden, the bar and percent
            // appear when progress exists, and status text gets a bullet prefix.
            showProgressPercent = session.getOtherRole() == 2;
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // The click handler reads the id back from the tag at click time instead of capturing
            // the session object.
            holder.itemView.setTag(session.getId());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final long id = (long) v.getTag();
                    listener.openItem(id);
                }
            });

            // The default user photo shows until the remote image loads.
            Picasso.get().load(session.getOtherPhotoUrl()).placeholder(DrawableRes.default_user_photo).into(holder.image);
            holder.image.setTag(session.getOtherUserId());
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final long userID = (long) v.getTag();
                    ProfileLauncher.openProfile(context, userID);
                }
            });

            // A null or empty middle name is left out, giving "Ann Lee" rather than "Ann  Lee"
            // with a double space.
            if(AppUtils.nullIfEmpty(session.getOtherMiddleName()) == null) {
                holder.nameText.setText(session.getOtherFirstName() + " " + session.getOtherLastName());
            } else {
                holder.nameText.setText(session.getOtherFirstName() + " " + session.getOtherMiddleName() + " " + session.getOtherLastName());
            }

            // The start time is converted to a date, formatted, and placed into the localized
            // "Date: %s" pattern.
            holder.dateText.setText(String.format(AppUtils.localize("Date: %s"), DateTimeUtils.formatDate(DateTimeUtils.toDate(session.getStartTime()))));

            if(session.getRecurrence() != null) {
                holder.detailText.setVisibility(View.VISIBLE);
                holder.detailText.setText("\u2022 " + session.getRecurrence().getText());
            } else {
                holder.detailText.setVisibility(View.GONE);
            }

            if(showProgressPercent) {
                holder.topicLayout.setVisibility(View.GONE);
            } else {
                holder.topicLayout.setVisibility(View.VISIBLE);
                if(AppUtils.nullIfEmpty(session.getTopicTitle()) == null) {
                    holder.topicText.setText(AppUtils.localize("Without topic"));
                } else {
                    holder.topicText.setText(String.format(AppUtils.localize("Topic: %s"), session.getTopicTitle()));
                }
            }

            // The progress container is visible in every row; only its children are toggled,
            // because a recycled view keeps whatever visibility the previous session set.
            holder.progressLayout.setVisibility(View.VISIBLE);
            if(showProgressPercent && session.getProgress() != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.percentText.setVisibility(View.VISIBLE);
                holder.progressLabel.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(session.getProgress());
                // Example: progress 40, outcomes 2 and item count 5 give "40%-2/5".
                holder.percentText.setText(session.getProgress() + "%-" + session.getOutcomes() + "/" + session.getItemCount());
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.percentText.setVisibility(View.GONE);
                holder.progressLabel.setVisibility(View.GONE);
            }

            // Status 2 is checked before the state switch, so it shows the Canceled text whatever
            // the state is.
            if(session.getStatus() == 2) {
                holder.completedLabel.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                if(showProgressPercent && session.getProgress() != null) {
                    // In progress mode the status text starts with a bullet so it reads as a
                    // continuation of the percent text.
                    holder.statusText.setText("\u2022  ");
                    holder.statusText.append(AppUtils.localize("Canceled"));
                } else {
                    holder.statusText.setText(AppUtils.localize("Canceled"));
                }
            } else {
                // States 1 and 2 show Incomplete or Draft text; state 3 shows the Completed label
                // with status text reduced to the bullet or empty. Any other value matches no case
                // and changes neither view.
                switch (session.getState()) {
                    case 1:
                        holder.completedLabel.setVisibility(View.GONE);
                        holder.statusText.setVisibility(View.VISIBLE);
                        if(showProgressPercent && session.getProgress() != null) {
                            holder.statusText.setText("\u2022  ");
                            holder.statusText.append(AppUtils.localize("Incomplete"));
                        } else {
                            holder.statusText.setText(AppUtils.localize("Incomplete"));
                        }
                        break;
                    case 2:
                        holder.completedLabel.setVisibility(View.GONE);
                        holder.statusText.setVisibility(View.VISIBLE);
                        if(showProgressPercent && session.getProgress() != null) {
                            holder.statusText.setText("\u2022  ");
                            holder.statusText.append(AppUtils.localize("Draft"));
                        } else {
                            holder.statusText.setText(AppUtils.localize("Draft"));
                        }
                        break;
                    case 3:
                        holder.completedLabel.setVisibility(View.VISIBLE);
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText(showProgressPercent && session.getProgress() != null ? "\u2022  " : "");
                        break;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the course history row; any other type inflates the padding list layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.item_course_history : LayoutIds2.padding_list, null);
        // The same test picks the holder, so each layout always gets the holder that matches it.
        return viewType == 0 ? new ItemViewHolder(view) : new PaddingViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView image;
        private TextView nameText, dateText, detailText;
        private LinearLayout topicLayout, progressLayout;
        private TextView topicText, progressLabel;
        private ProgressBar progressBar;
        private TextView percentText, statusText, completedLabel;


        /**
         * Child views are looked up once per holder, and the two fixed labels get their localized
         * text here so binds never set it.
         */
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(ViewIds.user_image);
            nameText = itemView.findViewById(ViewIds.user_name);
            dateText = itemView.findViewById(ViewIds.date_text);
            detailText = itemView.findViewById(ViewIds.recurrence_text);
            topicLayout = itemView.findViewById(ViewIds.topic_layout);
            topicText = itemView.findViewById(ViewIds.topic_text);
            progressLayout = itemView.findViewById(ViewIds.progress_layout);
            progressLabel = itemView.findViewById(ViewIds.progress_label);
            progressLabel.setText(AppUtils.localize("Progress:"));
            progressBar = itemView.findViewById(ViewIds.progress_bar);
            percentText = itemView.findViewById(ViewIds.percent_text);
            statusText = itemView.findViewById(ViewIds.status_text);
            completedLabel = itemView.findViewById(ViewIds.completed_label);
            completedLabel.setText(AppUtils.localize("Completed"));
        }
    }

    public class PaddingViewHolder extends RecyclerView.ViewHolder {
        public PaddingViewHolder(@NonNull View itemView) {
            super(itemView);
            // Full width and a height of 60 dp.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(60)));
        }
    }
}
