/*
 * Lists curriculum items as course rows with an image, title, progress bar, percentage and time
 * spent, and can show a loading footer in the last row. setItems replaces the list and refreshes
 * it. getItemViewType picks type 0 for courses and 1 for the footer, and onCreateViewHolder
 * inflates the matching layout. Tapping a course row reads the position stored in the row's tag
 * and passes that item to the ItemClickListener given to the constructor.
 */
package app.member.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseProgressAdapter extends RecyclerView.Adapter {

    /**
     * Receives the curriculum item of a tapped course row; the adapter's listener may be null, in
     * which case taps do nothing.
     */
    public static interface ItemClickListener{
        public void onItemClick(CurriculumItem curriculumItem);
    }

    /**
     * Holds the loading footer row, which binds no data.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View view) {
            super(view);
        }

    }

    public class CourseHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private ProgressBar progressBar;
        private TextView percentView;
        private TextView spentLabel;
        private TextView spentTimeView;
        private View itemView;


        public CourseHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            imageView = itemView.findViewById(ViewIds.courseImage);
            titleView = itemView.findViewById(ViewIds.courseTitle);
            progressBar = itemView.findViewById(ViewIds.courseProgress);
            percentView = itemView.findViewById(ViewIds.progressPercent);
            spentLabel = itemView.findViewById(ViewIds.spentTimeLabel);
            spentTimeView = itemView.findViewById(ViewIds.spentTime);
        }
    }

    /**
     * One listener instance is shared by every course row. The row's position comes from the tag
     * set in onBindViewHolder, so the tag must be set before any click.
     */
    private View.OnClickListener itemClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null)
                listener.onItemClick((CurriculumItem) items.get(position));
        }
    };

    private List items = new ArrayList<>();
    private Context context;
    private boolean showButtons;
    private ItemClickListener listener;
    private boolean footerVisible;

    public CourseProgressAdapter(Context context, ItemClickListener listener, boolean showButtons) {
        this.context = context;
        this.showButtons = showButtons;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With five items and the footer visible, positions 0 to 3 are type 0 and position 4 is type
     * 1, so the fifth item is drawn as the footer rather than as a course.
     */
    @Override
    public int getItemViewType(int position) {
        // the last row is the footer while it is visible
        if (footerVisible && position==getItemCount()-1)
            return 1;
        return 0;

    }

    public boolean isFooterVisible() {
        return footerVisible;

    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only changes the flag that getItemViewType reads; rows already on screen keep their type
     * until they are rebound.
     */
    public void setFooterVisible(boolean visible) {
        footerVisible=visible;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fall through untouched, since only CourseHolder rows carry item data.
        if (holder instanceof CourseHolder){
            CourseHolder ch=(CourseHolder)holder;
            CurriculumItem item=(CurriculumItem)items.get(position);
            Picasso.get().load(item.getPhoto()).placeholder(DrawableRes.coursePlaceholder)
                    .error(DrawableRes.coursePlaceholder).into(ch.imageView);
            ch.titleView.setText(item.getName());
            // The progress string must hold plain integer text. For example, "45" sets the bar to
            // 45 and the label to "45%", while non-numeric text makes parseInt throw
            // NumberFormatException.
            ch.progressBar.setProgress(Integer.parseInt(item.getProgress()));
            String percent=(item.getProgress()+"%");
            ch.percentView.setText(percent);
            ch.spentLabel.setText(AppUtils.translate("Spent time:"));
            ch.spentTimeView.setText(item.getTimeProgress());
            ch.itemView.setTag(position);
            ch.itemView.setOnClickListener(itemClickListener);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        boolean course=viewType==0;
        int layout=course? LayoutIds2.itemCourseProgress : LayoutIds2.itemLoadingFooter;
        View inflate = inflater.inflate(layout, parent, false);
        return course? new CourseHolder(inflate) : new FooterHolder(inflate);
    }
}
