/*
 * Shows search results as ListItem rows, with an optional footer row, and reports row taps to an
 * ItemClickListener. getItemCount adds one slot for the footer, which getItemViewType marks as
 * type 1 at the last position. Type 0 rows bind to items by position. Each row loads its
 * thumbnail, sizes its title and draws a tinted badge whose colour and icon come from parallel
 * arrays indexed by the item's type.
 */
package core.schoox.globalSearch;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.library.ListItem;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {

	/**
	 * These three arrays are indexed by ListItem.type, so type must be 0 to 4.
	 */
	private static final String[]	defaultImagePaths		= new String[] { "course/images/Course_default_image.png",
		"curriculum/images/curriculum_default_image.png", "images/academies/in_class_training.jpg", "images/academies/live_session.jpg", "notAthing" };
	private static final String[]	colorHexes				= new String[] { "#169be7", "#014876", "#637c8c", "#adc279", "#30a5b3" };
	private static final int[]		labelIds				= new int[] { DrawableRes.ic_course, DrawableRes.ic_curriculum, DrawableRes.ic_in_class_training,
		DrawableRes.ic_live_session, DrawableRes.ic_generic_item };
	private ItemClickListener listener;
	private List		items	= new ArrayList<>();
	private boolean	footerVisible;

	@Override
	public int getItemCount() {
		return items.size() + (footerVisible ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// Example: 3 items with the footer on gives a count of 4, and position 3 is the footer.
		return footerVisible && position == getItemCount() - 1 ? 1 : 0;
	}

	public List getItems() {
		return items;
	}

	public boolean isFooterVisible() {
		return footerVisible;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof ItemViewHolder){
			final ListItem item = (ListItem) items.get(position);
			((ItemViewHolder) holder).bind(item);

			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener must be set before any row is tapped; it is read at click time.
					listener.onItemClick(item);
				}

			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.item_search_result : LayoutIds2.item_search_footer, null);
		return viewType == 0 ? new ItemViewHolder(v) : new FooterViewHolder(v);
	}

	public void setItems(List newItems) {
		items = newItems;
		notifyDataSetChanged();
	}

	public void setListener(ItemClickListener listener){
		this.listener = listener;
	}

	/**
	 * Does not notify the adapter; the new count shows after the next refresh, such as setItems.
	 */
	public void setFooterVisible(boolean visible) {
		footerVisible = visible;
	}

	interface ItemClickListener{
		void onItemClick(ListItem item);
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {

		FooterViewHolder(View itemView) {
			super(itemView);
		}
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {

		TextView	titleView;
		ImageView	thumbView;
		ImageView	badgeView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(ViewIds.result_title);
			thumbView = itemView.findViewById(ViewIds.result_thumbnail);
			badgeView = itemView.findViewById(ViewIds.result_badge);
		}

		void bind(ListItem item) {
			Context context = itemView.getContext();

			// Here item.title holds the thumbnail URL and item.description the visible title.
			Picasso.get().load(item.title).into(thumbView);

			titleView.setText(item.description);
			// Titles that wrap to three lines shrink to 12sp; all others use 14sp.
			if(titleView.getLineCount() == 3){
				titleView.setTextSize(12);
			}else{
				titleView.setTextSize(14);
			}

			// The badge is hidden when the thumbnail URL contains the default image path for the
			// item's type.
			badgeView.setVisibility(item.title.contains(defaultImagePaths[item.type]) ? View.INVISIBLE : View.VISIBLE);
			badgeView.setBackground(AppUtils.getTintedDrawable(context, DrawableRes.badge_circle, Color.parseColor(colorHexes[item.type])));
			badgeView.setImageDrawable(AppUtils.getTintedDrawable(context, labelIds[item.type], Color.parseColor("#FFFFFF")));
		}
	}
}
