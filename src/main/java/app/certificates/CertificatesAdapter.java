/*
 * Feeds a list of certifications into a RecyclerView, one row per item, showing the certification
 * time as a formatted date and an expired label when the certification has expired. The host
 * supplies the list through setItems and must then call a notify method itself. Rows are created
 * by onCreateViewHolder and filled through onBindViewHolder, which delegates to bindItem. Tapping
 * a row reports its certification to the listener given at construction, unless that certification
 * is expired.
 */
package app.certificates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.courses.Certification;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CertificatesAdapter extends RecyclerView.Adapter {

	private CertificateSelectListener listener;

	/**
	 * Raw list whose elements are cast to Certification on bind; it stays null until setItems is
	 * called, and getItemCount treats that as zero rows.
	 */
	private List items;

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public void bindItem(CertificateViewHolder holder, int position) {
		final Certification certification = (Certification) items.get(position);
		holder.bindCertificate(certification);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Expired certifications stay visible but cannot be selected; the tap is swallowed
				// here and never reaches the listener.
				if (certification.isExpired())
					return;
				listener.onCertificateSelected(certification);
			}
		});
	}

	public CertificatesAdapter(CertificateSelectListener listener) {
		this.listener = listener;
	}

	public CertificateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CertificateViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_certificate, parent, false));
	}

	/**
	 * Stores the reference without copying or notifying, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	interface CertificateSelectListener {
		void onCertificateSelected(Certification certificate);
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((CertificateViewHolder) holder, position);
	}

	public static class CertificateViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		TextView expiredView;

		public CertificateViewHolder(View view) {
			super(view);
			titleView = view.findViewById(ViewIds.certificate_title);
			expiredView = view.findViewById(ViewIds.expired_label);
			// The label text never varies, so it is set once per holder; bindCertificate only
			// toggles its visibility.
			expiredView.setText(AppUtils.translate("Expired"));
		}

		public void bindCertificate(Certification certification) {
			titleView.setText(DateTimeUtils.formatStoredDate(certification.getCertificationTimeUTC()));
			expiredView.setVisibility(certification.isExpired() ? View.VISIBLE : View.GONE);
		}
	}
}
