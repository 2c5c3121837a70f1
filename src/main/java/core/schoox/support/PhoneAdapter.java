/*
 * Shows each phone number string in a row with a translated "Call Us" label and gives the number
 * of a tapped row to a PhoneCallListener. setItems swaps in a new list and redraws all rows.
 * Colours are resolved through ContextCompat from each row's own context.
 */
package core.schoox.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

public class PhoneAdapter extends RecyclerView.Adapter {

	private PhoneCallListener listener;
	/**
	 * Starts empty so the list shows no rows until setItems supplies numbers.
	 */
	private ArrayList items = new ArrayList();

	public PhoneAdapter(PhoneCallListener listener) {
		this.listener = listener;
	}


	@Override
	public int getItemCount() {
		return items.size();
	}


	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Holders of any other type are left unbound; onCreateViewHolder here only ever creates
		// PhoneViewHolder.
		if (!(holder instanceof PhoneViewHolder))
			return;
		// Declared final so the click listener captures this binding's number; each bind installs
		// a fresh listener, so a recycled row calls back with its new number.
		final String number = (String) items.get(position);
		Context context = holder.itemView.getContext();
		PhoneViewHolder viewHolder = (PhoneViewHolder) holder;
		viewHolder.labelView.setText(AppUtils.translate("Call Us"));
		// Colours are set again on every bind, so a recycled row always shows the same label and
		// number colours.
		viewHolder.labelView.setTextColor(ContextCompat.getColor(context, ColorRes.primary_text));
		viewHolder.numberView.setText(number);
		viewHolder.numberView.setTextColor(ContextCompat.getColor(context, ColorRes.phone_number_text));
		viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneAdapter.this.listener.onCallClick(number);
			}
		});
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_phone, null);
		return new PhoneViewHolder(view);
	}


	public interface PhoneCallListener {
		void onCallClick(String number);
	}


	public class PhoneViewHolder extends RecyclerView.ViewHolder {
		private TextView labelView;
		private TextView numberView;
		private RelativeLayout callButton;


		public PhoneViewHolder(View view) {
			super(view);
			this.labelView = view.findViewById(ViewIds.call_us_label);
			this.numberView = view.findViewById(ViewIds.phone_number);
			this.callButton = view.findViewById(ViewIds.phone_container);
		}
	}
}
