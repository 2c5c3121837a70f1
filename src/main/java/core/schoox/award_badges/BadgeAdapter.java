/*
 * Binds badges into rows and adds one spinner row at the end while a page is loading. The loading
 * flag only changes the count and the view type. It does not notify the adapter, so the footer
 * appears or disappears on the next refresh the caller triggers. Taps on a badge row are forwarded
 * to the listener given at construction.
 */
package core.schoox.award_badges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.squareup.picasso.Picasso;

import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import badges.Badge;

import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class BadgeAdapter extends RecyclerView.Adapter {
    /**
     * View types: a badge row, or the single footer spinner row.
     */
    private static final int NORMAL_VIEW=0,LOADING_VIEW=1;
    /**
     * Holds the caller's list as given, not a copy, so changes to that list show after the next
     * notify.
     */
    private List items;
    private boolean loading;
    private BadgeClickListener listener;

    public BadgeAdapter(BadgeClickListener listener){
        this.items=new ArrayList();
        this.listener=listener;
    }

    public interface BadgeClickListener{
        void onBadgeClick(Badge badge);
    }

    @Override
    public int getItemCount() {
        // One extra row while loading; for example, 20 badges plus the footer gives 21.
        return items.size()+(loading?1:0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the footer; all earlier positions index items directly.
        if(loading && position==getItemCount()-1){
            return LOADING_VIEW;
        }else{
            return NORMAL_VIEW;
        }
    }

    public boolean isLoading(){
        return loading;
    }

    public void setItems(List items){
        this.items=items;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading){
        // Does not notify; callers refresh through setItems or notifyDataSetChanged.
        this.loading=loading;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The loading footer has nothing to bind, so only badge holders are filled.
        if(holder instanceof BadgeViewHolder){
            final Badge badge=(Badge) items.get(position);
            Context context=holder.itemView.getContext();

            BadgeViewHolder badgeViewHolder=(BadgeViewHolder) holder;
            badgeViewHolder.title.setText(badge.getName());

            // Missing or empty photo URLs go straight to the placeholder, and Picasso also falls
            // back to it if the load fails.
            if(badge.getPhoto()!=null && !"".equalsIgnoreCase(badge.getPhoto())){
                Picasso.get().load(badge.getPhoto()).error(DrawableRes.badgePlaceholder).into(badgeViewHolder.image);
            }else{
                badgeViewHolder.image.setImageResource(DrawableRes.badgePlaceholder);
            }

            badgeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onBadgeClick(badge);
                    }
                }
            });
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Picks the badge layout or the footer layout by view type.
        View view= LayoutInflater.from(parent.getContext()).inflate(viewType==NORMAL_VIEW? LayoutIds2.itemBadge : LayoutIds2.itemLoading,null);
        return viewType==NORMAL_VIEW?new BadgeViewHolder(view):new LoadingViewHolder(view);
    }

    public class LoadingViewHolder extends ViewHolder{

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class BadgeViewHolder extends ViewHolder{

        private RoundedImageView image;
        private TextView title;


        public BadgeViewHolder(@NonNull View itemView) {
            super(itemView);

            image=itemView.findViewById(ViewIds.badgeImage);
            title=itemView.findViewById(ViewIds.badgeTitle);

        }
    }
}
