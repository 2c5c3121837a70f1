/*
 * Lists ChainActivity entries as an indented tree. Each row's start margin grows with its level,
 * and a level 1 row gets a root icon while deeper rows get a child icon. A status icon is chosen
 * from the activity type. Tapping a row passes its ChainActivity to LevelListener.onItemSelected.
 */
package core.schoox.dashboard.onboarding.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.List;

import app.dashboard.model.ChainActivity;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LevelAdapter extends RecyclerView.Adapter {

    /**
     * Used to convert the indent from dp to pixels.
     */
    private Context context;
    private List items;
    private LevelListener listener;

    public LevelAdapter(Context context, List items, LevelListener listener) {

        this.listener = listener;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {

        return this.items != null ? items.size() : 0;
    }


    /**
     * Fills a row from the ChainActivity at the position; items must hold ChainActivity objects,
     * or the cast fails.
     */
    public void bindLevel(@NonNull LevelAdapter.LevelViewHolder holder, int position) {

        holder.item = (ChainActivity) items.get(position);

        // New layout params are made on each bind, so a recycled row never keeps an earlier row's
        // indent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Each level below the first adds 32 dp, passed through AppUtils.dp: level 1 gets 0 and
        // level 3 gets 64 dp.
        layoutParams.setMarginStart(AppUtils.dp(context, (holder.item.getLevel() - 1) * 32));
        holder.container.setLayoutParams(layoutParams);

        holder.titleView.setText(holder.item.getName());
        if (holder.item.getLevel() == 1)
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableRes.iconLevelRoot));
        else
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableRes.iconLevelChild));

        // Types 1 and 6 show the done icon, types 2 and 7 the pending icon, and type 3 the
        // announcement icon; any other type falls back to the root level icon.
        holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), holder.item.getType() == 1 ? DrawableRes.iconStatusDone : (holder.item.getType() == 2 ? DrawableRes.iconStatusPending : holder.item.getType() == 3 ? DrawableRes.iconAnnouncement : (holder.item.getType() == 6 ? DrawableRes.iconStatusDone : (holder.item.getType() == 7 ? DrawableRes.iconStatusPending : DrawableRes.iconLevelRoot)))));

    }

    @NonNull
    @Override
    public LevelAdapter.LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.levelItem, parent, false);

        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bindLevel((LevelAdapter.LevelViewHolder) holder, position);
    }


    class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView iconView;
        ImageView statusIcon;
        RelativeLayout container;
        /**
         * Set on each bind and handed back on click.
         */
        ChainActivity item;

        LevelViewHolder(View itemView) {

            super(itemView);

            container = itemView.findViewById(ViewIds.levelContainer);
            titleView = itemView.findViewById(ViewIds.levelTitle);
            iconView = itemView.findViewById(ViewIds.levelIcon);
            statusIcon = itemView.findViewById(ViewIds.levelStatusIcon);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Reports the item most recently bound to this holder; the listener is called without
            // a null check, so it must be set.
            listener.onItemSelected(item);
        }
    }

    public interface LevelListener {

        void onItemSelected(ChainActivity activity);
    }
}
