/*
 * Lists certifications as rows showing the certification time as a formatted date, plus an Expired
 * label for expired ones. onBindViewHolder casts each holder and passes it to bindItem. bindItem
 * fills the row through CertificateHolder.bind and installs a click listener that reports
 * non-expired certifications to the CertificateSelectListener given at construction.
 */
package certificates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.Certification;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.List;

public class CertificateAdapter extends RecyclerView.Adapter {

    /**
     * Notified with the tapped certification; CertificatesDialog implements it and passes itself
     * to the adapter.
     */
    interface CertificateSelectListener {
        void onCertificateSelected(Certification certification);
    }

    public static class CertificateHolder extends RecyclerView.ViewHolder {


        TextView titleView;
        TextView expiredView;

        public CertificateHolder(View inflate) {
            super(inflate);
            titleView = inflate.findViewById(ViewIds.certificateText);
            expiredView = inflate.findViewById(ViewIds.expiredText);
            // The label text is the same for every row, so it is set once per holder, and bind
            // only toggles its visibility.
            expiredView.setText(AppUtils.translate("Expired"));

        }

        public void bind(Certification certification) {
            titleView.setText(DateTimeUtils.formatStoredDate(certification.getCertificationTime()));
            expiredView.setVisibility(certification.isExpired()? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stays null until setItems is called. setItems only assigns it, so the caller must notify the
     * adapter afterwards.
     */
    private List items;
    private CertificateSelectListener listener;

    public CertificateAdapter(CertificateSelectListener listener) {
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void bindItem(CertificateHolder holder, final int position) {
        // Final so the anonymous listener can capture it. Each bind replaces the row's listener,
        // so a click always reports the certification last bound to that row.
        final Certification certification = (Certification) items.get(position);
        holder.bind(certification);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // expired certificates cannot be selected
                if (certification.isExpired())
                    return;
                listener.onCertificateSelected(certification);
            }
        });

    }

    @Override
    public CertificateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View inflate = inflater.inflate(LayoutIds2.itemCertificate, parent, false);
        return new CertificateHolder(inflate);
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CertificateHolder) holder, position);
    }
}
