/*
 * Binds a list of Recipient entries into member rows with a photo, full name, date and two action
 * buttons, and forwards button taps to a MemberActionListener. The constructor keeps the caller's
 * list by reference, so getItemCount follows later changes to it. Each button carries its row
 * position as a tag. The shared click listeners read the recipient at that position, call the
 * listener, then disable the button until the row is bound again.
 */
package core.schoox.groups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import app.groups.Recipient;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class GroupMembersAdapter extends RecyclerView.Adapter {
    private ArrayList members;
    private MemberActionListener listener;
    /**
     * canAct controls the first button and canRemove the second, and both apply to every row.
     */
    private boolean canAct;
    private boolean canRemove;

    private View.OnClickListener firstActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();

            listener.onFirstAction((Recipient) members.get(position));

            // After one tap the button stays disabled until the row is bound again, so a second tap
            // on the same row cannot fire the action twice.
            v.setPressed(true);
            v.setEnabled(false);
        }
    };

    private View.OnClickListener secondActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();

            // Same one-shot handling as the first button, reported through onSecondAction.
            listener.onSecondAction((Recipient) members.get(position));

            v.setPressed(true);
            v.setEnabled(false);
        }
    };

    public GroupMembersAdapter(MemberActionListener listener, ArrayList members, boolean canAct, boolean canRemove) {
        this.members = members;
        this.listener = listener;
        this.canAct = canAct;
        this.canRemove = canRemove;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void bindMember(MemberViewHolder viewHolder, int position) {
        Recipient member = (Recipient) members.get(position);

        // The default avatar is shown both while loading and when the load fails.
        Picasso.get().load(member.getImageUrl()).placeholder(DrawableRes.default_avatar).error(DrawableRes.default_avatar).into(viewHolder.photo);
        viewHolder.nameText.setText(member.getFirstName() + " " + member.getLastName());
        // The timestamp is in seconds and is converted to milliseconds; for example, 1,500 becomes
        // 1,500,000. The long literal keeps the product from overflowing int.
        viewHolder.dateText.setText(DateTimeUtils.formatDefaultDateMillis(member.getTimestamp() * 1000L));

        // INVISIBLE, not GONE, keeps the button's space in the row when actions are not allowed.
        viewHolder.firstButton.setVisibility(canAct ? View.VISIBLE : View.INVISIBLE);
        // The tag must be refreshed on every bind because recycled holders still carry the
        // previous row's position.
        viewHolder.firstButton.setTag(position);
        // Re-enabling here undoes the disable left by a tap on whatever row this holder showed
        // before.
        viewHolder.firstButton.setEnabled(true);
        viewHolder.firstButton.setPressed(false);
        viewHolder.firstButton.setOnClickListener(firstActionClickListener);
        
        viewHolder.secondButton.setVisibility(canRemove ? View.VISIBLE : View.INVISIBLE);
        viewHolder.secondButton.setTag(position);
        viewHolder.secondButton.setEnabled(true);
        viewHolder.secondButton.setPressed(false);
        viewHolder.secondButton.setOnClickListener(secondActionClickListener);
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_group_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((MemberViewHolder) holder, position);
    }

    /* Public interface */

    public interface MemberActionListener {
        void onFirstAction(Recipient member);
        void onSecondAction(Recipient member);
    }

    /* Internal classes */

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView dateText;
        ImageView photo;
        ImageButton firstButton;
        ImageButton secondButton;

        /**
         * Views are looked up once per holder, and the typefaces are set here rather than on every
         * bind.
         */
        public MemberViewHolder(View v) {
            super(v);

            photo = v.findViewById(ViewIds.member_photo);

            nameText = v.findViewById(ViewIds.member_name);
            nameText.setTypeface(AppUtils.defaultTypeface);

            dateText = v.findViewById(ViewIds.member_date);
            dateText.setTypeface(AppUtils.defaultTypeface);
            
            firstButton = v.findViewById(ViewIds.first_action_button);
            secondButton = v.findViewById(ViewIds.second_action_button);
        }
    }
}
