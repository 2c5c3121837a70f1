/*
 * An ArrayAdapter that draws TrainingRecord members as ListView rows with name, subtitle, avatar
 * and a checkbox. The checkbox is ticked when the member's id appears in selectedMembers. Enabled
 * or locked members get a status frame and no click handler. Other rows share memberClickListener,
 * which reads the row's MemberViewHolder from the view tag and asks MemberSelectionListener to add
 * or remove that member. The adapter never changes selectedMembers itself; it relies on the
 * listener to do so and then calls notifyDataSetChanged so every checkbox is recomputed.
 */
package core.schoox.content_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import training.TrainingRecord;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class TeamMemberAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList members;
    private ArrayList selectedMembers;
    /**
     * Package-visible holder of the row bound most recently by getView; it is overwritten on every
     * call.
     */
    MemberViewHolder currentHolder;
    private MemberSelectionListener listener;
    private LayoutInflater inflater;
    /**
     * Lets the anonymous click listener reach the adapter, since inside it "this" is the listener.
     */
    private TeamMemberAdapter self;
    private boolean readOnly;

    private View.OnClickListener memberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

           AppUtils.log("employee pressed");

            // The shared handler is detached from the clicked view while the callbacks run and
            // reattached at the end.
            v.setOnClickListener(null);

            if (listener != null) {
                AppUtils.log("position" + ((MemberViewHolder)v.getTag()).position);
                // The checkbox shows the selection as of the last bind, e.g. an unchecked row at
                // position 3 sends members.get(3) to onMemberAdded, and after the refresh getView
                // finds its id in selectedMembers and ticks the box.
                if (((MemberViewHolder)v.getTag()).checkBox.isChecked()) {
                    listener.onMemberRemoved((TrainingRecord) members.get(((MemberViewHolder)v.getTag()).position));
                } else {
                    listener.onMemberAdded((TrainingRecord) members.get(((MemberViewHolder)v.getTag()).position));
                }
            }

             // Refreshes every row even when no listener is set.
             self.notifyDataSetChanged();
             v.setOnClickListener(memberClickListener);

        }
    };

    public TeamMemberAdapter(Context context, ArrayList items, ArrayList selected, MemberSelectionListener listener, boolean isReadOnly){
        // A resource id of 0 is never inflated by the superclass because getView is overridden and
        // inflates its own layout.
        super(context,0, items);

        this.context = context;
        members = items;
        selectedMembers = selected;
        this.listener = listener;
        readOnly = isReadOnly;
        self = this;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Only a freshly inflated view gets a new holder; recycled views reuse the holder stored
        // in their tag.
        if (view == null) {
            view = inflater.inflate(LayoutIds2.team_member_item, null);

            MemberViewHolder holder = new MemberViewHolder();

            holder.rootView = view;
            holder.nameView = view.findViewById(ViewIds.title);
            holder.subtitleView = view.findViewById(ViewIds.subtitle);
            holder.nameView.setTypeface(AppUtils.typeface);
            holder.checkBox = view.findViewById(ViewIds.checkbox);
            holder.avatarView = view.findViewById(ViewIds.avatar);
            holder.statusFrame = view.findViewById(ViewIds.status_frame);

            view.setTag(holder);
        }

        TrainingRecord member = (TrainingRecord) members.get(position);

        currentHolder = (MemberViewHolder) view.getTag();


        // Three row states: enabled shows the member's description, locked shows "Already Team
        // Member", and only the rest can be clicked. Enabled is tested first, so a record that is
        // both enabled and locked shows its description.
        if (member.isEnabled()) {
            currentHolder.statusFrame.setVisibility(View.VISIBLE);
            currentHolder.subtitleView.setText(member.getDescription());
            currentHolder.rootView.setOnClickListener(null);
        } else if (member.isLocked()) {
            currentHolder.statusFrame.setVisibility(View.VISIBLE);
            currentHolder.subtitleView.setText(AppUtils.localize("Already Team Member"));
            currentHolder.rootView.setOnClickListener(null);
        } else {
            currentHolder.statusFrame.setVisibility(View.GONE);
            currentHolder.subtitleView.setText("");

            currentHolder.rootView.setOnClickListener(memberClickListener);
        }

        // Stored so the shared click listener can map the tapped view back to its member.
        currentHolder.position = position;
        currentHolder.nameView.setText(member.getName());

        // Reset to the placeholder first so a recycled row does not keep the previous member's
        // avatar while Picasso loads the new one.
        currentHolder.avatarView.setImageResource(DrawableRes.avatar_placeholder);

        // INVISIBLE rather than GONE keeps the checkbox's space in the layout, so names line up
        // across rows.
        if (!readOnly && !member.isEnabled() && !member.isLocked()) {
            currentHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            currentHolder.checkBox.setVisibility(View.INVISIBLE);
        }

        if (isMemberSelected(member.getId())) {
            currentHolder.checkBox.setChecked(true);
        } else {
            currentHolder.checkBox.setChecked(false);
        }

        // The avatar is loaded from the URL or path that getCode returns.
        Picasso.get().load(member.getCode()).into(currentHolder.avatarView);

        currentHolder.checkBox.setChecked(isMemberSelected(member.getId()));

        view.setTag(currentHolder);

        return view;
    }

    /**
     * Linear scan by id, so each bound row costs one pass over the selection.
     */
    private boolean isMemberSelected(long id) {

        for (TrainingRecord member: (ArrayList<TrainingRecord>)selectedMembers) {
            if (member.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // One layout is used for every row, so recycled views always fit.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class MemberViewHolder {
        View rootView;
        TextView nameView;
        TextView subtitleView;
        ImageView avatarView;
        CheckBox checkBox;
        int position;
        FrameLayout statusFrame;
    }

    public interface MemberSelectionListener {
        void onMemberAdded(TrainingRecord member);
        void onMemberRemoved(TrainingRecord member);
    }
}
