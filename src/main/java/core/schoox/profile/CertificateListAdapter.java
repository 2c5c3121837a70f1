/*
 * Shows a list of earned certifications, one row per Certification object, on top of the shared
 * load-more recycler base class. The constructor hands the list and the load-more listener to the
 * base and keeps the same list for binding. bindItemViewHolder fills each row, and the view holder
 * turns a row tap into a callback carrying the certification's id, its displayed name and its
 * link. A fixed integer type chosen at construction picks the icon and decides whether credits or
 * the instructor appear in the detail line.
 */
package core.schoox.profile;

import app.profile.Certification;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.List;

class CertificateListAdapter extends BaseRecyclerAdapter {

    /**
     * Receives the tapped row's id (read from the row tag), its displayed name with spaces turned
     * into underscores, and the certificate link kept in the holder.
     */
    public interface CertificateActionListener {
        void onCertificateClick(String id, String name, String url);
    }

    private Context context;

    private List items;

    private CertificateActionListener listener;

    /**
     * Set once in the constructor. It picks the icon (0 and 4 certificate, 1 badge, 2 trophy); for
     * 3 it hides the icon row and shows credits instead of the instructor.
     */
    private int type;

    CertificateListAdapter(RecyclerView recyclerView, List items, LoadMoreListView.OnLoadMoreListener listener, Context context, int type, CertificateActionListener l) {
        super(recyclerView, items, listener);

        this.context = context;
        this.type = type;
        this.items = items;
        this.listener = l;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CertificateViewHolder certificateViewHolder = (CertificateViewHolder) holder;
        final Certification cert = (Certification) items.get(position);

        certificateViewHolder.titleText.setText(cert.getTitle());
        // A type outside 0 to 4 matches no case, so the icon stays as the layout sets it.
        switch (type) {
            case 0:
                certificateViewHolder.icon.setImageResource(DrawableRes.ic_certificate);
                break;
            case 1:
                certificateViewHolder.icon.setImageResource(DrawableRes.ic_badge);
                break;
            case 2:
                certificateViewHolder.icon.setImageResource(DrawableRes.ic_trophy);
                break;
            case 3:
                certificateViewHolder.row.setVisibility(View.GONE);
                break;
            case 4:
                certificateViewHolder.icon.setImageResource(DrawableRes.ic_certificate);
                break;
        }

        Picasso.get().load(cert.getImageUrl()).into(certificateViewHolder.thumbnail);

        certificateViewHolder.nameText.setText(cert.getName());

        if (type == 3) {
            // Visibility depends on whether the credit value is empty, and it is decided before
            // the text is set; the text is filled in even when the line stays hidden.
            certificateViewHolder.detailText.setVisibility(AppUtils.nullIfEmpty(cert.getCredits()) == null ? View.GONE : View.VISIBLE);
            certificateViewHolder.detailText.setText(String.format(AppUtils.translate("Number of Credits: %s"), cert.getCredits()));
        } else {
            certificateViewHolder.detailText.setVisibility(AppUtils.nullIfEmpty(cert.getInstructor()) == null ? View.GONE : View.VISIBLE);
            certificateViewHolder.detailText.setText(String.format(AppUtils.translate("Instructor: %s"), cert.getInstructor()));
        }

        // DateTimeUtils reformats the stored date string for display before it goes into the
        // translated "Date earned" template.
        certificateViewHolder.dateText.setText(String.format(AppUtils.translate("Date earned: %s"), DateTimeUtils.formatStoredDate(cert.getDateEarned())));
        // The id travels in the row's tag and the link in a holder field, and onClick reads both
        // back. Each bind overwrites them, so a recycled row reports its new certification.
        certificateViewHolder.itemView.setTag(cert.getId());
        certificateViewHolder.certificateUrl = cert.getUrl();

        certificateViewHolder.expiredBadge.setText(AppUtils.translate("Expired"));
        // mutate() gives this row its own drawable state, so tinting it dark red leaves other
        // users of the same badge resource unchanged.
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, DrawableRes.badge_background).mutate();
        backgroundDrawable = DrawableCompat.wrap(backgroundDrawable);
        DrawableCompat.setTint(backgroundDrawable, Color.parseColor("#9e0b0f"));
        certificateViewHolder.expiredBadge.setBackground(backgroundDrawable);
        // The badge is styled on every bind but is shown only for expired certifications.
        certificateViewHolder.expiredBadge.setVisibility(cert.isExpired() ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.certificate_item, parent, false);
        return new CertificateViewHolder(view);
    }

    private class CertificateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        String certificateUrl;

        LinearLayout row;

        ImageView icon, thumbnail;

        TextView titleText, nameText, detailText, dateText, expiredBadge;

        CertificateViewHolder(View itemView) {
            super(itemView);

            row = itemView.findViewById(ViewIds.certificate_icon_row);
            icon = itemView.findViewById(ViewIds.certificate_icon);
            titleText = itemView.findViewById(ViewIds.certificate_title);

            thumbnail = itemView.findViewById(ViewIds.certificate_thumbnail);
            nameText = itemView.findViewById(ViewIds.item_name);
            detailText = itemView.findViewById(ViewIds.certificate_detail);
            dateText = itemView.findViewById(ViewIds.certificate_date);
            expiredBadge = itemView.findViewById(ViewIds.certificate_expired);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The name comes from the displayed text, not from the Certification, and spaces
            // become underscores, so "Fire Safety" is passed as "Fire_Safety".
            listener.onCertificateClick((String) v.getTag(), nameText.getText().toString().replace(" ", "_"), certificateUrl);
        }
    }
}
