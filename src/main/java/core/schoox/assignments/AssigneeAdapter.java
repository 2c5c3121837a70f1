/*
 * Shows a checkable list of TrainingRecord rows, with an optional footer row at the end, and
 * reports row taps to a SelectionListener. The caller passes in both the rows and the currently
 * selected records through setItems. Each bind sets the checkbox from that selected list by id, so
 * the shown selection survives view recycling. The mode and kind strings from the constructor,
 * together with each record's enabled, locked and visible flags, decide for each row whether it
 * can be tapped and what status or action text it shows. Tapping a row's image opens a profile
 * instead of changing the selection.
 */
package core.schoox.assignments;

import app.profile.ProfileLauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

import training.TrainingRecord;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class AssigneeAdapter extends RecyclerView.Adapter {

    public interface SelectionListener {

        void onItemSelected(TrainingRecord item);

        void onItemDeselected(TrainingRecord item);
    }

    /**
     * Matched only by id in isSelectedId. setItems stores the caller's list reference itself, so
     * changes the caller later makes to that list show up on the next bind.
     */
    private ArrayList selectedItems = new ArrayList();
    private ArrayList items = new ArrayList();
    private SelectionListener listener;
    /**
     * When true, one extra row is added after all items; getItemCount and getItemViewType both
     * read this flag.
     */
    private boolean footerVisible;
    /**
     * Compared case-insensitively with "notify" and "assing" in onBindViewHolder; kind is compared
     * with "badge" and "group".
     */
    private String mode;
    private String kind;

    public AssigneeAdapter(SelectionListener listener, String mode, String kind) {
        this.listener = listener;
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public int getItemCount() {
        // Example: 5 items with the footer shown gives 6 rows, and the last of them is the footer.
        return items.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the footer, which is always the last row: with 5 items and the footer on,
        // only position 5 returns 1. onCreateViewHolder picks its layout from these two values.
        if (footerVisible && position==(getItemCount()-1))
            return 1;
        else
            return 0;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * Replaces both lists by reference and rebinds every row. Both lists must hold TrainingRecord
     * objects, because onBindViewHolder and isSelectedId cast to that type.
     */
    public void setItems(ArrayList newItems, ArrayList selectedItems) {
        this.selectedItems = selectedItems;
        this.items = newItems;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderOrg, int position) {
        // Footer holders skip this block and stay unbound; only body rows carry data.
        if(holderOrg instanceof AssigneeHolder){
            final TrainingRecord item = (TrainingRecord) items.get(position);
            final Context ctx = holderOrg.itemView.getContext();
            final AssigneeHolder holder = (AssigneeHolder) holderOrg;
            // Every branch below sets the visibility of the checkbox, status and action text, and
            // the row click listener. A recycled holder may still carry the state of a different
            // branch.
            if(item.isEnabled()) {
                // Enabled records can be selected only in "notify" mode, or for kind "badge" in
                // mode "assing". Otherwise the description becomes read-only status text and the
                // row ignores taps.
                if("notify".equalsIgnoreCase(mode) || ("badge".equalsIgnoreCase(kind) && "assing".equalsIgnoreCase(mode))) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setEnabled(true);
                    holder.status.setVisibility(View.GONE);
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setText(item.getDescription());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no listener, a tap does nothing, not even toggling the box.
                            if(listener!=null) {
                                // The box is flipped here at once so the user sees the change.
                                // After these branches, bind resets the box from selectedItems, so
                                // the tick lasts past the next bind only if that list is updated.
                                if(holder.checkBox.isChecked()) {
                                    holder.checkBox.setChecked(false);
                                    listener.onItemDeselected(item);
                                }
                                else {
                                    holder.checkBox.setChecked(true);
                                    listener.onItemSelected(item);
                                }
                            }
                        }
                    });
                } else {
                    holder.actionView.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.GONE);
                    holder.checkBox.setEnabled(false);
                    holder.status.setText(item.getDescription());
                    holder.status.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(null);
                }
            } else {
                // Locked records are shown as already on the team and cannot be picked.
                if(item.isLocked()) {
                    holder.actionView.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.GONE);
                    holder.checkBox.setEnabled(false);
                    holder.status.setText(AppUtils.getLocalizedString("Already Team Member"));
                    holder.status.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(null);
                }
                else if(item.isVisible() && "group".equalsIgnoreCase(kind)) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setEnabled(true);
                    holder.status.setVisibility(View.GONE);
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setText(AppUtils.getLocalizedString("Already Invited"));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener!=null) {
                                if(holder.checkBox.isChecked()) {
                                    holder.checkBox.setChecked(false);
                                    listener.onItemDeselected(item);
                                }
                                else {
                                    holder.checkBox.setChecked(true);
                                    listener.onItemSelected(item);
                                }
                            }
                        }
                    });
                } else {
                    // All other disabled records are plain selectable rows. The status text is
                    // emptied as well as hidden, so no label from an earlier record remains.
                    holder.actionView.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setEnabled(true);
                    holder.status.setVisibility(View.GONE);
                    holder.status.setText("");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener!=null) {
                                if(holder.checkBox.isChecked()) {
                                    holder.checkBox.setChecked(false);
                                    listener.onItemDeselected(item);
                                }
                                else {
                                    holder.checkBox.setChecked(true);
                                    listener.onItemSelected(item);
                                }
                            }
                        }
                    });
                }
            }
            // Set after the click setup, so the box always matches selectedItems by id rather than
            // any state left from an earlier tap on this holder.
            holder.checkBox.setChecked(isSelectedId(item.getId()));
            holder.title.setText(item.getName());

            // The code string is used as an image URL. A null or empty code skips loading, and a
            // failed load also shows the user placeholder.
            if(item.getCode()!=null && !"".equalsIgnoreCase(item.getCode())) {
                Picasso.get().load(item.getCode()).error(DrawableRes.userPlaceholder).into(holder.image);
            }
            else
                holder.image.setImageResource(DrawableRes.userPlaceholder);

            // The image has its own listener, so tapping it opens the profile for the record's id
            // without changing the selection.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // view profile
                    ProfileLauncher.openProfile(view.getContext(), item.getId());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 uses the assignee row layout; any other type uses the shared list footer layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType==0?LayoutIds2.assigneeItem:LayoutIds2.listFooter, null);
        if(viewType==0) // body
            holder = new AssigneeHolder(view);
        else // footer
            holder = new AssigneeFooterHolder(view);

        return holder;
    }

    /**
     * Scans the whole selected list for each bound row. It compares ids, so a different object for
     * the same record still counts as selected.
     */
    private boolean isSelectedId(long id) {
        for(TrainingRecord item : (ArrayList<TrainingRecord>)selectedItems) {
            if(item.getId()==id)
                return true;
        }
        return false;
    }

    /**
     * Looks up the row's subviews once per inflation, so later binds reuse them.
     */
    public class AssigneeHolder extends RecyclerView.ViewHolder {

        private RoundedImageView image;
        private TextView title;
        private TextView status;
        private TextView actionView;
        private CheckBox checkBox;

        public AssigneeHolder(View root) {
            super(root);
            image = root.findViewById(ViewIds.userImage);
            title = root.findViewById(ViewIds.userName);
            status = root.findViewById(ViewIds.statusText);
            actionView = root.findViewById(ViewIds.actionText);
            checkBox = root.findViewById(ViewIds.checkBox);
        }
    }

    /**
     * Holds the footer layout and binds no data.
     */
    public class AssigneeFooterHolder extends RecyclerView.ViewHolder {

        public AssigneeFooterHolder(View root) {
            super(root);
        }
    }
}
