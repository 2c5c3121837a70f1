/*
 * Binds a list of SyraLorItem entries to rows inflated from LayoutIds2.syraLorItem in a
 * RecyclerView. onCreateViewHolder inflates a row, and SyraLorViewHolder looks up its child views
 * once. onBindViewHolder casts the holder and hands off to bindItem, which fills the avatar, name
 * and course text and, for list types 37 and 26, the progress and sign-off section. The type is
 * fixed at construction, so it sets the same row layout for every item, and all taps go back
 * through the one SignOffListener given to the constructor.
 */
package syralor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.CircleImageView;
import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SyraLorAdapter extends RecyclerView.Adapter {

    /**
     * Callback the adapter uses for taps; both the sign-off button and the whole row call it with
     * the item bound to that row.
     */
    interface SignOffListener{

        void onSignOff(SyraLorItem item);

    }

    private SignOffListener listener;
    private Context context;
    /**
     * Holds SyraLorItem entries. A null entry in this list would throw when bound, because
     * bindItem reads fields from it without checking.
     */
    List items;
    /**
     * Read only in bindItem, where 37 and 26 show the sign-off section and any other value hides
     * it for every row.
     */
    private int type;

    public SyraLorAdapter(Context ctx, List items, SignOffListener listener, int type) {
        context = ctx;
        this.items = items;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each branch sets the visibility of the views it covers, because RecyclerView reuses holders:
     * a holder last bound to an item with a course title or visible progress would otherwise keep
     * that state for the next item.
     */
    public void bindItem(SyraLorViewHolder holder, final int pos) {

        final SyraLorItem item = (SyraLorItem) items.get(pos);
        Context ctx = holder.itemView.getContext();


        // The photo is loaded only when the URL is non-null, non-empty and not the text "null" in
        // any letter case; Picasso shows the placeholder while loading and on error.
        if (item.getPhotoUrl() !=null && !"".equalsIgnoreCase(item.getPhotoUrl()) && !"null".equalsIgnoreCase(item.getPhotoUrl())) {
            Picasso.get().load(item.getPhotoUrl()).
                    placeholder(DrawableRes.avatarPlaceholder).
                    error(DrawableRes.avatarPlaceholder).into(holder.getAvatar());
        } else {
            // Cancelling is needed on a reused holder: a load started for the previous item could
            // otherwise finish later and replace the placeholder with the wrong photo.
            Picasso.get().cancelRequest(holder.getAvatar());
            holder.getAvatar().setImageDrawable(androidx.core.content.ContextCompat.getDrawable(ctx, DrawableRes.avatarPlaceholder));
        }
        holder.getTitle().setText(item.getName());
        // A course title that AppUtils.emptyToNull turns into null counts as absent; the label
        // then reads "Standalone" and the title view is GONE, so it takes no space.
        if(AppUtils.emptyToNull(item.getCourseTitle()) != null){
            String courseLabel = AppUtils.translate("For the course:");
            holder.getCourseLabel().setText(courseLabel);
            holder.getCourseTitle().setText(item.getCourseTitle());
            holder.getCourseTitle().setVisibility(View.VISIBLE);
        }else{
            holder.getCourseLabel().setText(AppUtils.translate("Standalone"));
            holder.getCourseTitle().setVisibility(View.GONE);
        }
        // Only these list types show the progress and sign-off section
        if(this.type == 37 || this.type == 26){
            holder.getSignOffSection().setVisibility(View.VISIBLE);
            if(item.isHideProgress()){
                // INVISIBLE, unlike GONE, keeps the space of the bar and text in the layout.
                holder.getProgressBar().setVisibility(View.INVISIBLE);
                holder.getProgressText().setVisibility(View.INVISIBLE);
            }else{
                holder.getProgressBar().setVisibility(View.VISIBLE);
                holder.getProgressText().setVisibility(View.VISIBLE);
                holder.getProgressBar().setProgress(item.getProgress());
                holder.getProgressText().setText(item.getProgress() + "%");
                // The color depends only on whether progress is exactly 0: 0 gives
                // ColorRes.progressNone, while 1 or 100 give ColorRes.progressActive.
                holder.getProgressText().setTextColor(ctx.getResources().getColor((item.getProgress() == 0) ? ColorRes.progressNone : ColorRes.progressActive));
            }
            holder.getSignOffButton().setText(AppUtils.translate("Sign off now"));
            // A new listener is set on each bind so the captured item is the one now shown in this
            // holder.
            holder.getSignOffButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSignOff(item);
                }
            });
        }else
            holder.getSignOffSection().setVisibility(View.GONE);
        // Set for every type, including types whose sign-off section is hidden, so a row tap
        // always reaches onSignOff.
        holder.getItemContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSignOff(item);
            }
        });
    }

    @Override
    public SyraLorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // lets the row take layout params from it.
        View v = LayoutInflater.from(context).inflate(LayoutIds2.syraLorItem, parent, false);
        return new SyraLorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Populate item based on position
        bindItem((SyraLorViewHolder) holder, position);
    }

    /**
     * Child views are looked up once per holder; an id that the inflated layout lacks makes its
     * getter return null, and bindItem would then throw.
     */
    public class SyraLorViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView avatar;
        private TextView title;
        private TextView courseLabel;
        private TextView courseTitle;
        private RelativeLayout signOffSection;
        private TextView signOffButton;
        private ProgressBar progressBar;
        private TextView progressText;
        private RelativeLayout itemContainer;


        public SyraLorViewHolder (View cv) {

            super(cv);
            avatar = cv.findViewById(ViewIds.avatar);
            title = cv.findViewById(ViewIds.title);
            courseLabel = (TextView)cv.findViewById(ViewIds.courseLabel);
            courseTitle = cv.findViewById(ViewIds.courseTitle);
            signOffSection = cv.findViewById(ViewIds.signOffSection);
            signOffButton = cv.findViewById(ViewIds.signOffButton);
            progressBar = cv.findViewById(ViewIds.progressBar);
            progressText = cv.findViewById(ViewIds.progressText);
            itemContainer= cv.findViewById(ViewIds.itemContainer);
        }

        public CircleImageView getAvatar() {
            return avatar;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getCourseLabel() {
            return courseLabel;
        }

        public TextView getCourseTitle() {
            return courseTitle;
        }

        public RelativeLayout getSignOffSection() {
            return signOffSection;
        }

        public TextView getSignOffButton() {
            return signOffButton;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getProgressText() {
            return progressText;
        }

        public RelativeLayout getItemContainer() {
            return itemContainer;
        }
    }

}
