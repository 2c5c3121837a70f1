/*
 * ArrayAdapter that renders LibraryItem rows and, when ItemActions reports new or in-process
 * files, puts an extra status header row at position 0. getCount, getItemViewType and getView all
 * apply the same rule to decide whether that header exists, and getView subtracts one from the
 * position to reach the data index. Item rows are recycled through a ViewHolder. Each button
 * forwards its click to ItemActions. The play and first-target listeners are attached once per
 * holder and read the item index from the holder stored in the view's tag.
 */
package app.catalog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LibraryItemAdapter extends ArrayAdapter {

	private Activity activity;
	private List items;
	private LayoutInflater inflater;
	private ItemActions listener;
	/**
	 * Must be set through setFilter before a row that shows tags is bound, because getView calls
	 * filter.contains without a null check.
	 */
	private String filter;
	private Application_Schoox app;
	/**
	 * Holds the view lookups for one recycled row so that findViewById runs only when the row is
	 * first inflated.
	 */
	protected  class ViewHolder{
		CircleImageView thumbnail;
		ImageView playIcon;
		TextView title;
		LinearLayout ratingLayout;
		TextView ratingText;
		ImageView ratingIcon;
		View firstTarget;
		RelativeLayout fileTypeLayout;
		ImageView fileTypeIcon;
		ImageView previewImage;
		ImageView detailsIcon;
		RelativeLayout detailsLayout;
		Button rejectButton;
		/**
		 * Data index of the item currently bound, with the header offset already removed, which
		 * the play and first-target listeners pass to ItemActions.
		 */
		int position;
		RelativeLayout deleteLayout;
		Button deleteButton;
		Button approveButton;
		RelativeLayout approvalLayout;
		RelativeLayout permanentDeleteLayout;
		Button permanentDeleteButton;
		ChipGroup tagsGroup;
	}

	private LibraryItemAdapter adapter;
	private boolean restricted;
	private boolean readOnly;
	private boolean autoClick=false;
	private boolean autoClicked=false;
	
	/**
	 * listener may be null, in which case no header is shown and the count is the plain list size.
	 * readOnly hides delete, tags and details. restricted is derived from the app settings'
	 * full-access flag.
	 */
	public LibraryItemAdapter(Activity activity, int textViewResourceId,List items,boolean readOnly,ItemActions listener) {


		super(activity, textViewResourceId, items);
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(activity);
		this.app = (Application_Schoox)activity.getApplication();
		this.listener = listener;
		adapter = this;
		this.restricted = !app.getSettings().hasFullAccess();
		this.readOnly = readOnly;

	}
	
	/**
	 * Called only for a newly inflated row. The two listeners attached here are never replaced, so
	 * they find the current item through the tag that getView sets on the view each time the row
	 * is bound.
	 */
	private ViewHolder createViewHolder(View v){
		ViewHolder holder = new ViewHolder();
		
		holder.thumbnail= v.findViewById(ViewIds.itemThumbnail);
		holder.playIcon = v.findViewById(ViewIds.playIcon);
		holder.playIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.log("playable pressed");
				if (listener != null) {
					// The tag is the holder that getView attached, so a reused row reports
					// whichever item it is showing now.
					listener.openPlayable(((ViewHolder) view.getTag()).position);
				}
			}
		});
		holder.title = v.findViewById(ViewIds.itemTitle);
		holder.ratingLayout = v.findViewById(ViewIds.ratingLayout);
		holder.ratingText = v.findViewById(ViewIds.ratingText);
		holder.ratingIcon = v.findViewById(ViewIds.ratingIcon);
		holder.firstTarget = v.findViewById(ViewIds.firstTarget);
		holder.firstTarget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.log("first target pressed");
				if (listener != null) {
					listener.openFirstTarget(((ViewHolder) view.getTag()).position);
				}
			}
		});

		holder.fileTypeLayout = v.findViewById(ViewIds.fileTypeLayout);
		holder.fileTypeIcon = v.findViewById(ViewIds.fileTypeIcon);
		holder.previewImage = v.findViewById(ViewIds.previewImage);
		holder.detailsIcon = v.findViewById(ViewIds.detailsIcon);
		holder.detailsLayout = v.findViewById(ViewIds.detailsLayout);

		holder.deleteLayout = v.findViewById(ViewIds.deleteLayout);
		holder.deleteButton = v.findViewById(ViewIds.deleteButton);

		holder.approvalLayout = v.findViewById(ViewIds.approvalLayout);
		holder.permanentDeleteLayout = v.findViewById(ViewIds.permanentDeleteLayout);
		holder.approveButton = v.findViewById(ViewIds.approveButton);
		holder.rejectButton = v.findViewById(ViewIds.rejectButton);
		holder.permanentDeleteButton = v.findViewById(ViewIds.permanentDeleteButton);
		holder.tagsGroup = v.findViewById(ViewIds.tagsGroup);
		return holder;

	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
	
	/**
	 * Adds one slot for the header whenever the listener reports new or in-process files. For
	 * example, 3 items with 2 new files gives 4. An empty list with 1 file in process gives 1, so
	 * the header still appears. When a listener is present, items must not be null.
	 */
	@Override
	public int getCount(){
		if(listener==null){
			return (items == null) ? 0 : items.size();
		}

		if(items.size()==0&&(listener.getNewFilesCount()>0||listener.getFilesInProcess()>0)){
			return 1;
		}
		if(listener.getNewFilesCount()>0||listener.getFilesInProcess()>0){
			return items.size()+1;
		}
		return items.size();
	}
	
	/**
	 * Two types, header (1) and item (0), so ListView recycles each kind of row only into rows of
	 * the same kind.
	 */
	@Override
	public int getViewTypeCount(){
		return 2;
	}
	
	@Override
	public int getItemViewType(int position){
		if(listener==null){
			return 0;
		}
		// Only position 0 can be the header, and only while at least one of the two counts is
		// above zero.
		return position == 0 && (listener.getNewFilesCount() > 0 || listener.getFilesInProcess() > 0)  ? 1:0;
				
	}
	
	@Override
	public View getView(final int position,View convertView,ViewGroup parent){

		// The counts are read once here and used both for the header text and for the position
		// offset below.
		int newFiles = (listener==null)?0:listener.getNewFilesCount();
		int inProcess = (listener==null)?0:listener.getFilesInProcess();
		
		// header row with the counts of ready and in-process files
		if(getItemViewType(position)==1){	
			// The header is inflated fresh on every call and convertView is ignored, so no holder
			// is kept for it.
			View v = inflater.inflate(LayoutIds2.filesStatusHeader, null);
			
			LinearLayout newFilesLayout =v.findViewById(ViewIds.newFilesLayout);
			LinearLayout inProcessLayout =v.findViewById(ViewIds.inProcessLayout);
			
			
			
			TextView newFilesText =v.findViewById(ViewIds.newFilesText);
			TextView inProcessText =v.findViewById(ViewIds.inProcessText);
			
			
			Button viewButton = v.findViewById(ViewIds.viewFilesButton);
			viewButton.setText(AppUtils.translate("View"));
			
			// A text is set only when its count is above zero; a count of 1 uses the singular
			// wording instead of the format string.
			if(newFiles>0){
				if(newFiles==1){
					newFilesText.setText(AppUtils.translate("1 new file is ready"));
				}else{
					newFilesText.setText(String.format(AppUtils.translate("%d new files are ready"), newFiles));
				}
			}
			
			if(inProcess>0){
				if(inProcess==1){
					inProcessText.setText(AppUtils.translate("1 file is in process"));
				}else{
					inProcessText.setText(String.format(AppUtils.translate("%d files are in process"), inProcess));
				}
			}
			
			
			// The case where both counts are zero never reaches this point, because then position
			// 0 is not a header.
			if(newFiles>0&&inProcess>0){
				newFilesLayout.setVisibility(View.VISIBLE);
				inProcessLayout.setVisibility(View.VISIBLE);
			}else if(newFiles>0){
				newFilesLayout.setVisibility(View.VISIBLE);
				inProcessLayout.setVisibility(View.GONE);
			}else if(inProcess>0){
				newFilesLayout.setVisibility(View.GONE);
				inProcessLayout.setVisibility(View.VISIBLE);
			}
			
			
			
			
			
			
			viewButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					if (listener != null) {
						listener.openReadyFiles();
					}
				}
			});
			
			
			return v;
		}

		// Removes the header slot. With 2 new files, list position 3 maps to items index 2.
		int myPosition = position-((newFiles>0||inProcess>0)?1:0);
		
		ViewHolder holder=null;
			
		// A recycled row already carries its holder in the tag, so only a new row pays for
		// inflation and lookups.
		if (convertView == null) {

			convertView = inflater.inflate(
					LayoutIds2.libraryItemRow,
					null);

			holder=createViewHolder(convertView);
		
			convertView.setTag(holder);
				
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
			
		holder.position=myPosition;
		final LibraryItem item = (LibraryItem) items.get(myPosition);

		// The same placeholder is shown while the thumbnail loads and if loading fails.
		Picasso.get().load(item.getThumbnailUrl())
				.placeholder(DrawableRes.thumbnailPlaceholder).error(DrawableRes.thumbnailPlaceholder)
				.into(holder.thumbnail);

		holder.title.setText(item.getTitle());
		if(item.isPlayable()){
			holder.playIcon.setVisibility(View.VISIBLE);
			// A video view class gets the video icon unless AppUtils.getDeviceType returns 19;
			// every other playable item gets the plain background colour.
			if(item.getViewClass().toLowerCase().contains("video")&& AppUtils.getDeviceType(activity)!=19)
				holder.playIcon.setBackground(ContextCompat.getDrawable(activity, DrawableRes.videoIcon));
			else
				holder.playIcon.setBackground(ContextCompat.getDrawable(activity, ColorRes.playIconBackground));
		}else{	
			holder.playIcon.setVisibility(View.GONE);
		}

		if(item.isRatingEnabled()){				
			// The rating row appears only when rating is enabled and the average is above zero.
			if(item.getAverageRating()>0){
				holder.ratingLayout.setVisibility(View.VISIBLE);
				holder.ratingText.setText(String.format(AppUtils.translate("Average Rating: %s"), item.getAverageRating()));
				holder.ratingIcon.setBackground(ContextCompat.getDrawable(activity, DrawableRes.ratingStar));
			}else{
				holder.ratingLayout.setVisibility(View.GONE);
			}						
		}else{
			holder.ratingLayout.setVisibility(View.GONE);
		}
		
		// Delete is offered only in editable mode, for an item that is neither pending approval
		// nor already deleted and that reports canDelete.
		if(!readOnly&&!item.isPendingApproval()&&!item.isDeleted()
			&&item.canDelete()){
			holder.deleteLayout.setVisibility(View.VISIBLE);
			holder.deleteButton.setText(AppUtils.translate("Delete"));
		}else{
			holder.deleteLayout.setVisibility(View.GONE);
		}

		AppUtils.log("provider:"+item.getProvider()+",viewClass:"+item.getViewClass()
				+",providerCode:"+item.getProviderCode()+",viewTarget:"+item.getViewTarget()+",sprites:"
				+item.getSprites()+",fileExtension:"+item.getFileExtension());

		// The preview image has priority over the file-type icon. A zip extension hides both, and
		// so does an item with neither a preview nor a file extension.
		if(item.getPreviewUrl()!=null){
			holder.fileTypeLayout.setVisibility(View.GONE);
			holder.previewImage.setVisibility(View.VISIBLE);
			Picasso.get().load(item.getPreviewUrl())
				.into(holder.previewImage);
		}else if(item.getFileExtension()!=null){
			if(item.getFileExtension().equalsIgnoreCase("zip")){
				holder.fileTypeLayout.setVisibility(View.GONE);
				holder.previewImage.setVisibility(View.GONE);
			}else{
				holder.fileTypeLayout.setVisibility(View.VISIBLE);
				holder.previewImage.setVisibility(View.GONE);
				// getFileTypeIcon supplies the drawable resource id for the item's extension.
				holder.fileTypeIcon.setImageResource(item.getFileTypeIcon());
			}

		}else{
			holder.fileTypeLayout.setVisibility(View.GONE);
			holder.previewImage.setVisibility(View.GONE);
		}

		// getTags must not return null, because isEmpty is called on it directly.
		ArrayList<String> tags = item.getTags();
		if(!readOnly&&!tags.isEmpty()&&item.isTaggable()){

			// A recycled row still holds the chips from its previous item, so they are cleared
			// before the new ones are added.
			holder.tagsGroup.removeAllViews();
			holder.tagsGroup.setVisibility(View.VISIBLE);
			String selectedTag;
			// The filter is either "tag:name" or a plain value. With "tag:Safety" the selected tag
			// becomes "Safety", which then matches a chip named "safety" because the comparison
			// ignores case.
			if(filter.contains("tag:")){
				selectedTag = filter.replace("tag:","");
			}else{
				selectedTag = filter;
			}
			for(String tag:tags){
				// Inflated with attachToRoot false so the chip takes the group's layout params but
				// is added explicitly below.
				Chip chip = (Chip)inflater.inflate(LayoutIds2.tagChip, holder.tagsGroup, false);
				chip.setChipIcon(null);
				chip.setCheckedIcon(null);
				chip.setCheckable(true);
				chip.setText(tag);
				chip.setTag(tag);
				// Only the chip that matches the current filter is checked and recoloured. Every
				// chip is newly inflated, so no old selection carries over.
				if(tag.equalsIgnoreCase(selectedTag)){
					chip.setChecked(true);
					chip.setCheckable(true);
					chip.setTextColor(ContextCompat.getColor(activity, ColorRes.selectedTagText));
				}
				// Clicking the selected tag clears the filter with ""; clicking any other tag
				// sends "tag:" plus its name.
				chip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tagName = v.getTag().toString();
						if(selectedTag.equalsIgnoreCase(tagName)){
							listener.filterByTag("");
						}else{
							listener.filterByTag("tag:" + tagName);
						}
					}
				});
					holder.tagsGroup.addView(chip);
					// at most 10 tag chips are shown
					if(holder.tagsGroup.getChildCount()==10)
						break;
			}
		}else{
			holder.tagsGroup.setVisibility(View.GONE);
		}
			
		// The holder is set as the tag on every bind so the listeners from createViewHolder always
		// see the current position.
		holder.firstTarget.setTag(holder);
		holder.playIcon.setTag(holder);	
	
		if(!readOnly&&item.hasDetails()){
			holder.detailsLayout.setVisibility(View.VISIBLE);
			holder.detailsIcon.setBackground(ContextCompat.getDrawable(activity, item.isHighlighted() ?DrawableRes.detailsIconActive: DrawableRes.detailsIconInactive));
		}else{
			// INVISIBLE rather than GONE keeps the space the details area takes up, so row layout
			// stays the same whether or not details exist.
			holder.detailsLayout.setVisibility(View.INVISIBLE);
		}

		// Bound again on every call so that the listener captures this row's current item rather
		// than the previous one.
		holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.showDetails(item);
			}
		});


		// Hidden first and shown only when needed, so a recycled row never keeps the approval
		// buttons of its previous item.
		holder.approvalLayout.setVisibility(View.GONE);
		if(item.isPendingApproval()){
			holder.approvalLayout.setVisibility(View.VISIBLE);
			holder.approveButton.setText(AppUtils.translate("Approve"));
			holder.rejectButton.setText(AppUtils.translate("Reject and Delete"));
		}

		// Reset the same way for deleted items.
		holder.permanentDeleteLayout.setVisibility(View.GONE);
		if(item.isDeleted()){
			holder.permanentDeleteLayout.setVisibility(View.VISIBLE);
			holder.permanentDeleteButton.setText(AppUtils.translate("Delete Permanently"));
		}

		// Approve and reject both go to approveOrReject, told apart by the boolean.
		holder.approveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.approveOrReject(item, true);
			}
		});

		holder.rejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.approveOrReject(item,false);
			}
		});

		holder.permanentDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.deletePermanently(item);
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				listener.deleteItem(item);
			}
		});
			


		// Performs one click on the first target the first time any row is bound while autoClick
		// is set; autoClicked stops it from happening again on later binds.
		if(autoClick&&!autoClicked){
			autoClicked=true;
			holder.firstTarget.performClick();
		}
		
		
		return convertView;
	}

	/**
	 * Receives every row and header action. getNewFilesCount and getFilesInProcess are queried
	 * from getCount, getItemViewType and getView, and together they decide whether the header row
	 * exists.
	 */
	public interface ItemActions {
		void openReadyFiles ();
		void deleteItem (LibraryItem item);
		void openPlayable (int position);
		void openFirstTarget (int position);
		void deletePermanently(LibraryItem item);
		void filterByTag(String tag);
		void approveOrReject(LibraryItem item,boolean approve);
		void showDetails(LibraryItem item);
		int getNewFilesCount();
		int getFilesInProcess();
	}

}
