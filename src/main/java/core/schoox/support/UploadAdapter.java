/*
 * Lists ResourceDetails upload entries and draws each row in one of three looks chosen by
 * getVersion(). A value of 8 shows the source path and formatted size with Delete, 3 shows a
 * translated Failed title with Delete, and any other value shows upload progress with Cancel. The
 * action button's tag records which action the row offers, and the click handler reads it to call
 * onCancel or onDelete on the UploadActionListener. The adapter redraws only through setItems,
 * which replaces the list and refreshes every row.
 */
package core.schoox.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.ResourceDetails;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;

import java.util.ArrayList;

public class UploadAdapter extends RecyclerView.Adapter {

	private UploadActionListener listener;
	/**
	 * Starts empty so no rows show before setItems.
	 */
	private ArrayList items = new ArrayList();

	public UploadAdapter(UploadActionListener listener) {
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
		// Holders of any other type are skipped; onCreateViewHolder only creates UploadViewHolder.
		if (!(holder instanceof UploadViewHolder))
			return;
		// Final so the click handler reports the item bound at this time; a rebind replaces both
		// item and handler.
		final ResourceDetails item = (ResourceDetails) items.get(position);
		Context context = holder.itemView.getContext();
		// Kept final for the click handler, which clears this row's size text after a delete.
		final UploadViewHolder viewHolder = (UploadViewHolder) holder;
		// Size text is filled only in the done state; the other states clear it so a recycled
		// row does not keep an earlier size.
		if (item.getVersion() == 8) {
			((UploadViewHolder) holder).titleView.setText(item.getSourcePath());
			((UploadViewHolder) holder).titleView.setTextColor(ContextCompat.getColor(context, ColorRes.primary_text));
			((UploadViewHolder) holder).sizeView.setText(FileUtils.formatFileSize(item.getScore().intValue()));
			((UploadViewHolder) holder).sizeView.setTextColor(ContextCompat.getColor(context, ColorRes.secondary_text));
			((UploadViewHolder) holder).actionButton.setText(AppUtils.translate("Delete"));
			((UploadViewHolder) holder).actionButton.setTextColor(ContextCompat.getColor(context, ColorRes.delete_text));
			((UploadViewHolder) holder).actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_delete, 0, 0, 0);
			((UploadViewHolder) holder).actionButton.setTag("delete");
		} else if (item.getVersion() == 3) {
			((UploadViewHolder) holder).titleView.setText(AppUtils.translate("Failed"));
			((UploadViewHolder) holder).sizeView.setText("");
			((UploadViewHolder) holder).titleView.setTextColor(ContextCompat.getColor(context, ColorRes.delete_text));
			((UploadViewHolder) holder).actionButton.setText(AppUtils.translate("Delete"));
			((UploadViewHolder) holder).actionButton.setTextColor(ContextCompat.getColor(context, ColorRes.delete_text));
			((UploadViewHolder) holder).actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_delete, 0, 0, 0);
			((UploadViewHolder) holder).actionButton.setTag("delete");
		} else {
			// The progress text joins an ellipsis, getLimit() and a percent sign, so a limit of 45
			// gives the title "Uploading…45%".
			String limitText = "…" + item.getLimit() + "%";
			((UploadViewHolder) holder).titleView.setText("Uploading" + limitText);
			((UploadViewHolder) holder).sizeView.setText("");
			((UploadViewHolder) holder).titleView.setTextColor(ContextCompat.getColor(context, ColorRes.primary_text));
			((UploadViewHolder) holder).actionButton.setText(AppUtils.translate("Cancel"));
			((UploadViewHolder) holder).actionButton.setTextColor(ContextCompat.getColor(context, ColorRes.cancel_text));
			((UploadViewHolder) holder).actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			((UploadViewHolder) holder).actionButton.setTag("cancel");
		}
		((UploadViewHolder) holder).actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every branch above sets the tag, so a bound button always holds "cancel" or
				// "delete" here.
				if (v.getTag().equals("cancel")) {
					listener.onCancel(item);
				} else {
					// After reporting the delete, the size text is cleared on this row at once,
					// without waiting for a new list.
					listener.onDelete(item);
					viewHolder.sizeView.setText("");
				}
			}
		});
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_upload, null);
		return new UploadViewHolder(view);
	}


	/**
	 * Implemented by the screen that owns the uploads; receives the row's ResourceDetails for the
	 * chosen action.
	 */
	public interface UploadActionListener {
		void onCancel(ResourceDetails item);

		void onDelete(ResourceDetails item);
	}


	public class UploadViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private TextView sizeView;
		private TextView actionButton;


		public UploadViewHolder(View view) {
			super(view);
			this.titleView = view.findViewById(ViewIds.upload_status);
			this.sizeView = view.findViewById(ViewIds.upload_size);
			this.actionButton = view.findViewById(ViewIds.upload_action);
		}
	}
}
