/*
 * Turns a list of Member objects into list rows showing each member's name and an avatar loaded
 * with Picasso, reusing row views through a ViewHolder kept in each row's tag. Each bind records
 * the row's position in its holder, and one shared click listener reads that position back to
 * report the tapped member to the ItemSelectedListener.
 */
package core.schoox.course_card.enrollRequests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import members.Member;

public class MemberAdapter extends ArrayAdapter {
    /**
     * The same list given to super, so getCount reflects it directly.
     */
    private ArrayList items;
    ViewHolder currentHolder;
    private View.OnClickListener clickListener;
    private ItemSelectedListener listener;

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public MemberAdapter(Context context, ArrayList iitems, ItemSelectedListener listener) {
        super(context, 0, iitems);
        this.items = iitems;
        this.listener=listener;
        // One listener serves every row: the tapped view is the row whose tag is its holder, and
        // the holder's position picks the member.
        this.clickListener= new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MemberAdapter.this.listener.onItemSelected((Member) items.get(((ViewHolder) view.getTag()).position));
            }
        };


    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = getContext();
        ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    LayoutIds2.member_list_item_enroll, null);

            holder = new ViewHolder();
            holder.row = convertView;
            holder.nameText = (TextView) convertView
                    .findViewById(ViewIds.member_name);
            holder.nameText.setTypeface(AppUtils.defaultTypeface);
            holder.container = (FrameLayout) convertView
                    .findViewById(ViewIds.member_container);
            holder.avatar = (ImageView) convertView
                    .findViewById(ViewIds.member_avatar);
            convertView.setTag(holder);

        }

        final Member item = (Member) items.get(position);

        currentHolder = (ViewHolder) convertView.getTag();
        // Updated on every bind, so a recycled row reports the member it now shows, not the one it
        // was built for.
        currentHolder.position = position;
        currentHolder.nameText.setText(item.name);
        // The placeholder shows while loading and also when the image fails to load.
        Picasso.get()
                .load(item.imageUrl)
                .placeholder(DrawableRes.avatar_placeholder)
                .error(DrawableRes.avatar_placeholder).into(
                currentHolder.avatar);

        currentHolder.row
                .setOnClickListener(clickListener);

        convertView.setTag(currentHolder);
        return convertView;


    }

    public class ViewHolder {
        TextView nameText;
        ImageView avatar;
        FrameLayout container;
        View row;
        int position;

    }


    public interface ItemSelectedListener {
        void onItemSelected(Member selectItem);
    }

}
