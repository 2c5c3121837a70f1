/*
 * Shows a list of Certification rows in a RecyclerView and reports taps to a listener.
 * onCreateViewHolder inflates the row layout and caches its views in a CertificationViewHolder.
 * onBindViewHolder hands off to bindItem, which fills those views from the item at that position.
 * Each row's view carries its Certification as a tag, so one shared click listener serves every
 * row.
 */
package certifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CertificationAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Raw list expected to hold only Certification objects, since bindItem casts each element; the
     * adapter keeps the caller's list object itself, so changes to it show up on the next bind.
     */
    private List items;
    private CertificationAdapter.OnCertificationClickListener listener;

    /**
     * Shared by all rows; reads the tapped row's Certification from the view tag set in bindItem
     * and ignores views without a tag. The listener passed to the constructor must be non-null by
     * the time a row is tapped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Certification c = (Certification) view.getTag();
            if (c != null)
                listener.onCertificationClick(c);
        }
    };

    interface OnCertificationClickListener {
        void onCertificationClick(Certification certification);
    }

    public CertificationAdapter(Context c, List items, CertificationAdapter.OnCertificationClickListener l) {
        this.context = c;
        this.items = items;
        this.listener = l;
    }


    public class CertificationViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView instructorLabel;
        TextView instructor;
        TextView date;
        TextView dateLabel;
        ImageView icon;
        TextView expiredBadge;

        public CertificationViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.tCertificationTitle);
            instructorLabel = itemView.findViewById(ViewIds.tCertificationInstructoLabel);
            instructor = itemView.findViewById(ViewIds.tCertificationInstructor);
            dateLabel = itemView.findViewById(ViewIds.tCertificationDateLabel);
            date = itemView.findViewById(ViewIds.tCertificationDate);
            icon = itemView.findViewById(ViewIds.bCertificationIcon);
            expiredBadge = itemView.findViewById(ViewIds.bExpired);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets every view on each call, because a recycled holder still shows the values of the row it
     * last displayed.
     */
    public void bindItem(CertificationViewHolder holderItem, int position) {

        Certification item = (Certification) this.items.get(position);
        holderItem.title.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
        holderItem.title.setText(item.getName());
        String image = item.getImage();
        // An empty URL becomes null because Picasso rejects an empty path, while a null path
        // simply shows the placeholder.
        Picasso.get().load(image == null || image.isEmpty() ? null : image).placeholder(DrawableRes.certificationPlaceholder).into(holderItem.icon);
        String instructorLabel = AppUtils.localize("Instructor:");
        holderItem.instructorLabel.setText(instructorLabel);
        holderItem.instructor.setText(item.getInstructor());
        String dateLabel = AppUtils.localize("Date earned:");
        holderItem.dateLabel.setText(dateLabel);
        holderItem.date.setText(DateTimeUtils.formatStoredDate(item.getDate()));

        holderItem.itemView.setTag(item);
        holderItem.itemView.setOnClickListener(clickListener);

        holderItem.expiredBadge.setText(AppUtils.localize("Expired"));
        // mutate gives this row its own drawable state, so tinting it does not recolour other
        // users of the same circle resource.
        Drawable circle = DrawableCompat.wrap(ContextCompat.getDrawable(context,
                DrawableRes.circleShape).mutate());
        DrawableCompat.setTint(circle, Color.parseColor("#9e0b0f"));


        holderItem.expiredBadge.setBackground(circle);

        // Visibility is set in both cases so a recycled holder never keeps the badge from an
        // earlier expired row.
        holderItem.expiredBadge.setVisibility(item.isExpired() ? View.VISIBLE : View.GONE);

    }

    @Override
    public CertificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving attachment to the RecyclerView.
        view = inflater.inflate(LayoutIds2.row_certification, parent, false);
        return new CertificationAdapter.CertificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CertificationAdapter.CertificationViewHolder) holder, position);
    }

}
