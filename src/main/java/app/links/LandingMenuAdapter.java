/*
 * Renders a list of link items as RecyclerView rows, each with a bold title and an icon chosen
 * from the item's internal URL. onCreateViewHolder inflates one row layout, and onBindViewHolder
 * sends every position to bindItem because getItemViewType reports a single type. bindItem stores
 * the item as the row view's tag, so one shared click listener can read it back and pass it to the
 * caller's OnItemClickListener. The item list is kept as given and read by index, so it must hold
 * only LinkItem objects.
 */
package app.links;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LandingMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the LinkItem of a tapped row; the shared clickListener calls it after reading the
     * item from the row's tag.
     */
    interface  OnItemClickListener{
         public void onItemClick(LinkItem linkItem);
    }
    private OnItemClickListener listener;
    private Context context;
    /**
     * Elements are cast to LinkItem in bindItem, so an element of any other type throws a
     * ClassCastException when its row is bound.
     */
    private List items;

    public LandingMenuAdapter(Context context, List items, OnItemClickListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
            // Only one row type exists, so onBindViewHolder always goes to bindItem.
            return 0;
    }

    /**
     * Picks the icon in two steps: the internal URL maps to a number, then the number maps to a
     * drawable, so several URLs share one drawable. For example, "courses" gives 10, and 10 falls
     * into the course icon group with 9 and 11.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        LinkItem item = (LinkItem) items.get(position);
        String title = item.getTitle();
        // Every branch of the string switch below overwrites this, including the default -1;
        // because Java's string switch throws a NullPointerException on null, each item needs a
        // non-null internal URL.
        int icon=1;
        holder.title.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);

       // Map the link's internal URL to an icon group
       switch(item.getInternalUrl()){
           case "start":
           icon = 2 ;
           break;
           case "wall":
           icon = 1 ;
           break;
           case "curriculum":
           icon = 4 ;
           break;
           case "course":
           icon = 9 ;
           break;
           case "courses":
           icon = 10 ;
           break;
           case "my-training":
           icon = 11 ;
           break;
           case "my-content":
           icon = 8 ;
           break;
           case "library-item":
           icon = 7 ;
           break;
           case "library-category":
           icon = 6 ;
           break;
           case "library":
           icon = 5 ;
           break;
           case "help":
           icon = 3 ;
           break;
           case "new":
           icon = 0 ;
           break;
           case "reporting":
           icon = 12 ;
           break;
           case "empty":
           icon = 13 ;
           break;
           // Any URL not listed gives -1, which reaches the default drawable in the second switch.
           default:icon = -1 ;
           break;
       }
        switch (icon){
            // Codes 0 and 1 ("new" and "wall") show the same wall drawable.
            case 0:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.wallIcon));
                break;
            case 1:
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.wallIcon));
            break;
            case 2:
                // "start" links whose full URL contains "tpId" get the curriculum icon, and other
                // start links get the default icon; getUrl must be non-null here.
                if(item.getUrl().contains("tpId")){
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.curriculumIcon));
                }else{
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.defaultIcon));
                }
                break;
            case 3:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.helpIcon));
                break;
            case 4:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.curriculumIcon));
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.libraryIcon));
                break;
            case 9:
            case 10:
            case 11:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.courseIcon));
                break;
            case 12:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.reportingIcon));
                break;
            // Handles -1 for unknown URLs and 13 for "empty", so both show the default icon.
            default:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.defaultIcon));
                break;
        }
        holder.title.setText(title);
        // Color scheme value 6 selects the alternate title color, and any other value selects the
        // default title color.
        if(AppUtils.getColorScheme(Application_Schoox.getAppContext()) == 6)
            holder.title.setTextColor(ContextCompat.getColor(context, ColorRes.alternateTitle));
        else
            holder.title.setTextColor(ContextCompat.getColor(context, ColorRes.defaultTitle));
        // The tag is how clickListener recovers the item, since one listener instance serves every
        // row.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);
    }

    /**
     * One instance is shared across all rows; a view with a null tag is ignored, and the adapter's
     * listener must be non-null when a tagged row is tapped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinkItem item = (LinkItem) v.getTag();
            if (item != null) {
                listener.onItemClick(item);
            }
        }
    };


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(LayoutIds2.landingMenuItem, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 0:
                bindItem((ItemViewHolder) holder, position);
                break;

        }
    }

    /**
     * Looks up the icon and title views once per inflated row, so binding reuses them without
     * searching the layout again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder  {

        ImageView icon;


        TextView title;

        public ItemViewHolder(View view) {
            super(view);
            icon = itemView.findViewById(ViewIds.icon);

            title = (TextView) itemView.findViewById(ViewIds.title);
        }
    }

}
