/*
 * Lists ChainActivity entries; each row shows a typed title and a horizontal strip of the
 * activity's steps drawn by a nested IconAdapter. This adapter listens to every nested
 * IconAdapter, so a tap on a step and a tap on the row both follow the same rule. An unselected
 * activity is reported through onItemSelected and a selected one through onLockedItemClick.
 * Selected activities are titled in bold in the accent color.
 */
package core.schoox.dashboard.onboarding.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.List;
import java.util.Locale;

import app.dashboard.model.ChainActivity;
import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ProfileSectionAdapter extends RecyclerView.Adapter implements IconAdapter.IconListener {

    private List items;
    private Context context;
    private ProfileSectionListener listener;

    public ProfileSectionAdapter(Context context, List items, ProfileSectionListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        return this.items != null ? items.size() : 0;
    }

    public void bindSection(@NonNull ProfileSectionViewHolder holder, int position) {

        holder.item = (ChainActivity) items.get(position);

        // A new IconAdapter and layout manager are made on every bind, so a recycled row shows the
        // steps of the activity now at this position.
        IconAdapter iconAdapter = new IconAdapter(holder.item, this);
        holder.recyclerView.setAdapter(iconAdapter);

        holder.layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        holder.recyclerView.setLayoutManager(holder.layoutManager);

        holder.titleView.setText(holder.item.getName());

        // Replaces the raw name set just above with the typed label.
        setLabel(holder.titleView, holder.item.getName(), holder.item.getType(), holder.item.getSelected());

    }

    @NonNull
    @Override
    public ProfileSectionAdapter.ProfileSectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.profileSection, parent, false);

        return new ProfileSectionViewHolder(view);
    }

    /**
     * Builds the title from the type. Type 1 gives "Course: name", type 2 "Learning Path: name"
     * and type 3 just "Announcement". Type 4 gives "Skills: name", or "Skills" when the name is
     * empty. Types 6 and 7 give "Course • invitation to enroll" and "Learning Path • invitation to
     * enroll", without the name. All words are translated first, and any other type leaves the
     * label empty.
     */
    public void setLabel(TextView label, String name, int type, boolean selected) {

        String prefix = "";
        // A null or empty name becomes "", so type 4 can call isEmpty and no format prints null.
        name = AppUtils.nullIfEmpty(name) == null ? "" : name;

        switch(type){
            case 1:
                prefix = String.format(Locale.getDefault(),
                        "%s: %s",
                        AppUtils.translate("Course"),
                        name
                );
                break;
            case 2:
                prefix = String.format(Locale.getDefault(),
                        "%s: %s",
                        AppUtils.translate("Learning Path"),
                        name
                );
                break;
            case 3:
                prefix = AppUtils.translate("Announcement");
                break;
            case 4:
                prefix = name.isEmpty() ? AppUtils.translate("Skills") : String.format(Locale.getDefault(), "%s: %s", AppUtils.translate("Skills"), name);
                break;
            case 6:
                prefix = String.format(Locale.getDefault(),
                        "%s • %s",
                        AppUtils.translate("Course"),
                        AppUtils.translate("invitation to enroll")
                );
                break;
            case 7:
                prefix = String.format(Locale.getDefault(),
                        "%s • %s",
                        AppUtils.translate("Learning Path"),
                        AppUtils.translate("invitation to enroll")
                );
                break;
        }


        label.setText(prefix);

        // Both branches reset typeface and color, so a recycled row does not carry bold styling
        // over.
        if (selected) {

            label.setTypeface(AppUtils.typeface, Typeface.BOLD);
            label.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorRes.colorAccent));
        }
        else {

            label.setTypeface(AppUtils.typeface);
            label.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorRes.colorText));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bindSection((ProfileSectionViewHolder) holder, position);
    }

    /**
     * Called by the nested IconAdapter for any step tap, with the step's owning activity; ignored
     * when no listener is set.
     */
    @Override
    public void onItemClick(ChainActivity item) {

        if (listener != null) {

            if (!item.getSelected()) {

                listener.onItemSelected(item);
            }
            else {

                listener.onLockedItemClick();
            }
        }
    }

    class ProfileSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set on each bind; the click handler reads its type and selected flag.
         */
        private ChainActivity item;
        private TextView titleView;
        private RecyclerView recyclerView;
        private LinearLayoutManager layoutManager;

        ProfileSectionViewHolder(View itemView) {

            super(itemView);

            recyclerView = itemView.findViewById(ViewIds.sectionList);
            titleView = itemView.findViewById(ViewIds.sectionTitle);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null && (item.getType() != 3 || item.getType() != 6 || item.getType() != 7)) {

                // Applies the same selected-or-locked split as onItemClick to taps on the row
                // itself.
                if (!item.getSelected()) {

                    listener.onItemSelected(item);
                }
                else {

                    listener.onLockedItemClick();
                }
            }
        }
    }

    public interface ProfileSectionListener {

        void onItemSelected(ChainActivity item);

        void onLockedItemClick();
    }
}
