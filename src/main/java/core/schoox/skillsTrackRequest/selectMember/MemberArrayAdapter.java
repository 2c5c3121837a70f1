/*
 * Renders Participant rows in a list view, each showing a full name, a completion status, a
 * due-timing state and an avatar. It uses one row layout and one view type, and keeps a view
 * holder in each row's tag so recycled rows skip the view lookups. Tapping a row passes that row's
 * participant to the listener given at construction.
 */
package core.schoox.skillsTrackRequest.selectMember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import com.squareup.picasso.Picasso;
import core.schoox.utils.AppUtils;
import participants.Participant;

import java.util.ArrayList;

public class MemberArrayAdapter extends ArrayAdapter {

    /**
     * The same list that is handed to the superclass; counts and lookups read it directly.
     */
    private ArrayList people;
    private OnPersonSelectedListener listener;



    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        final Participant participant = (Participant)people.get(position);

        // Views are recycled, so check whether there is a view that can be reused.
        Context context = getContext();
        MemberViewHolder holder;
        // A new row is inflated without a parent, and its holder is cached in the tag for later
        // reuse.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(LayoutIds2.member_list_item, null);

            holder = new MemberViewHolder();
            holder.itemView = v;

            holder.avatar = v.findViewById(ViewIds.member_avatar);
            holder.nameText = v.findViewById(ViewIds.member_name);
            holder.nameText.setTypeface(AppUtils.defaultTypeface);

            holder.statusText = v.findViewById(ViewIds.member_status);
            holder.statusText.setTypeface(AppUtils.defaultTypeface);

            holder.timingText = v.findViewById(ViewIds.member_timing);
            holder.timingText.setTypeface(AppUtils.defaultTypeface);

            v.setTag(holder);

        } else {
            holder = (MemberViewHolder) v.getTag();
        }

        holder.nameText.setText(participant.getName()+" "+participant.getSurname());

        // A status of 1 shows as complete; any other value shows as incomplete.
        if(participant.getStatus() == 1){
            holder.statusText.setText(AppUtils.translate("Complete"));
            holder.statusText.setTextColor(ContextCompat.getColor(context, ColorRes.status_positive));
            holder.statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_complete, 0,0,0);
        }else{
            holder.statusText.setText(AppUtils.translate("Incomplete"));
            holder.statusText.setTextColor(ContextCompat.getColor(context, ColorRes.status_negative));
            holder.statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_incomplete, 0,0,0);
        }

        // A due value of -1 shows out of time and 0 shows on time; any other value, e.g. 1 or 5,
        // shows over due.
        if(participant.getDue() == -1){
            holder.timingText.setText(AppUtils.translate("Out of time"));
            holder.timingText.setTextColor(ContextCompat.getColor(context, ColorRes.status_negative));
            holder.timingText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_late, 0,0,0);
        }else   if(participant.getDue() == 0){
            holder.timingText.setText(AppUtils.translate("On time"));
            holder.timingText.setTextColor(ContextCompat.getColor(context, ColorRes.status_positive));
            holder.timingText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_on_time, 0,0,0);
        }else  {
            holder.timingText.setText(AppUtils.translate("Over due"));
            holder.timingText.setTextColor(ContextCompat.getColor(context, ColorRes.status_negative));
            holder.timingText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_late, 0,0,0);
        }

        // The placeholder shows while the photo loads and also if loading fails.
        Picasso.get()
                .load(participant.getPhoto())
                .placeholder(DrawableRes.avatar_placeholder).error(DrawableRes.avatar_placeholder)
                .into(holder.avatar);

        // The click listener is set again on every bind, so a recycled row reports the participant
        // it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPersonSelected(participant);
            }
        });

        return v;
    }



    public MemberArrayAdapter(Context context, ArrayList people, OnPersonSelectedListener listener) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, people);
        this.people = people;
        this.listener = listener;
    }

    public class MemberViewHolder{
        View itemView;

        ImageView avatar;
        TextView nameText;
        TextView statusText;
        TextView timingText;

        public MemberViewHolder(){

        }
    }

    public interface OnPersonSelectedListener{
        public void onPersonSelected(Participant p);
    }
}
