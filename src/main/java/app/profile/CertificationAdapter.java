/*
 * Binds certification entries to rows in a RecyclerView. The constructor trims the list to its
 * first five items, bindItem fills each row's image, title, subtitle, date and expired label, and
 * a row tap goes through the view holder to the OnCertificationClickListener with the bound item.
 * The viewType passed to the constructor picks which subtitle is shown; it is separate from
 * RecyclerView's per-row view type, which onCreateViewHolder ignores.
 */
package app.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CertificationAdapter extends RecyclerView.Adapter {
    private List items;
    private Context context;
    /**
     * Section code from the caller: 3 selects the credits subtitle, and any other value selects
     * the instructor subtitle.
     */
    private int viewType;
    private OnCertificationClickListener listener;

    public CertificationAdapter(List list, Context context, int viewType, OnCertificationClickListener listener) {
        // at most five certifications are shown per section
        int count = 5;
        if (list.size() < 5) count = list.size();
        // subList returns a view backed by the caller's list, not a copy; an 8-item list gives
        // items 0 to 4, a 3-item list keeps all three, and an empty list gives an empty adapter.
        items = list.subList(0, count);
        this.context = context;
        this.viewType = viewType;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(CertificationViewHolder holder, final int position) {
        holder.item = (Certification) items.get(position);
        // Picasso loads the image asynchronously and shows the placeholder drawable if loading
        // fails.
        Picasso.get().load(holder.item.getImageUrl())
                .error(DrawableRes.certificationPlaceholder)
                .into(holder.iconView);
        holder.titleView.setText(holder.item.getFileName());

        if (this.viewType == 3) {
            // The subtitle is hidden when AppUtils.nullIfEmpty returns null for the credits value,
            // but its text is set either way.
            holder.subtitleView.setVisibility(AppUtils.nullIfEmpty(holder.item.getCredits()) != null ? View.VISIBLE : View.GONE);
            holder.subtitleView.setText(String.format(AppUtils.translate("Number of Credits: %s"), holder.item.getCredits()));
        } else {
            holder.subtitleView.setVisibility(AppUtils.nullIfEmpty(holder.item.getInstructor()) != null ? View.VISIBLE : View.GONE);
            holder.subtitleView.setText(String.format(AppUtils.translate("Instructor: %s"), holder.item.getInstructor()));
        }
        holder.dateView.setText(String.format(AppUtils.translate("Date Earned: %s"), DateTimeUtils.formatStoredDate(holder.item.getDateEarned())));
        // The file URL is stored as the row's tag; clicks use the holder's item instead.
        holder.itemView.setTag(holder.item.getFileUrl());
        holder.expiredView.setText(AppUtils.translate("Expired"));
        // mutate() gives this row its own drawable state, so tinting does not change the shared
        // background drawable.
        Drawable userBackground = DrawableCompat.wrap(ContextCompat.getDrawable(context, DrawableRes.expiredLabelBackground).mutate());
        DrawableCompat.setTint(userBackground, context.getResources().getColor(ColorRes.expiredLabel));
        holder.expiredView.setBackground(userBackground);
        holder.expiredView.setVisibility(holder.item.isExpired() ? View.VISIBLE : View.GONE);
    }

    @Override
    public CertificationAdapter.CertificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        int defaultLayout = LayoutIds2.itemCertification;
        int layoutId = defaultLayout;
        v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CertificationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CertificationViewHolder) holder, position);
    }

    public interface OnCertificationClickListener {
        void onCertificationClick(Certification item);
    }

    class CertificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        TextView dateView;
        TextView expiredView;
        /**
         * Set on every bind and passed to the listener on click, so a recycled row reports the
         * item it was last bound to.
         */
        Certification item;

        CertificationViewHolder(View v) {
            super(v);
            iconView = v.findViewById(ViewIds.certificationImage);
            titleView = v.findViewById(ViewIds.certificationTitle);
            subtitleView = v.findViewById(ViewIds.certificationSubtitle);
            dateView = v.findViewById(ViewIds.certificationDate);
            expiredView = v.findViewById(ViewIds.certificationExpired);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onCertificationClick(item);
        }
    }
}
