/*
 * Shows one block's categories as a collapsible two-level list with an optional trailing footer
 * row. Top-level categories carry parent id -1, and children carry their parent's id. rebuildLists
 * records which top-level ids have children and expands the selected category's group.
 * filterVisible then copies into visibleItems only the rows that should show, and view types and
 * binding read that list. Tapping a row either toggles a checkbox on locked blocks or applies a
 * single selection and rebuilds; tapping a group's expand control flips its id in checkedIds and
 * refilters, and the listener receives both kinds of result.
 */
package app.catalog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;

public class BlockAdapter extends RecyclerView.Adapter{
	private LibraryFile block;
	private Context context;
	private BlockListener listener;
	private Category selectedCategory;
	private BlockAdapter self;
	/**
	 * Holds the holder most recently bound; click handlers recover the position from view tags
	 * instead of from this field.
	 */
	private CategoryHolder currentHolder;
	private int selectedPosition;
	/**
	 * Ids of top-level categories whose groups are expanded; entries survive rebuilds and are
	 * removed only by the expand control.
	 */
	private List checkedIds;
	/**
	 * Distinct positive parent ids found in allCategories, that is, ids of top-level categories
	 * that have children; cleared and refilled on each rebuild.
	 */
	private List parentIds;
	/**
	 * Rows currently shown, in allCategories order; positions handed to the RecyclerView index
	 * into this list.
	 */
	private List visibleItems = new ArrayList();
	private ArrayList allCategories;
	private boolean footerShown = false;
	/**
	 * Categories whose checkboxes start checked, matched by id during binding; may be null.
	 */
	private ArrayList checkedCategories;
	
	
	public BlockAdapter(Context context, LibraryFile block, BlockListener listener, Category selCategory, int selectedPosition, ArrayList checkedCategories){
		this.block = block;
		this.context = context;
		this.listener = listener;
		this.selectedCategory = selCategory;
		this.selectedPosition = selectedPosition;
		this.checkedIds = new ArrayList();
		this.parentIds = new ArrayList();
		this.checkedCategories = checkedCategories;
		this.self = this;
		
		// rebuildLists below reads this list, so it must be set first.
		allCategories = block.getAttachments();
		
		rebuildLists();
	}
	
	
	/**
	 * Recomputes parent ids and visible rows from the category list stored in the constructor; the
	 * caller still has to notify the adapter.
	 */
	public void onBlockChanged(LibraryFile block){
		rebuildLists();
	}
	
	/**
	 * Only stores the flag; the count and view type read it on the next pass, so callers must
	 * notify the adapter themselves.
	 */
	public void setFooterShown(boolean show){
		this.footerShown = show;
	}
	
	public boolean isFooterShown(){
		return footerShown;
	}
	
	@Override
	public int getItemCount() {
		return visibleItems.size()+(footerShown ? 1 : 0);
	}
	
	@Override
	public int getItemViewType(int position) {		
		// Type 2 is the footer, only at the last position and only when shown; 0 is a child row
		// (parent id above 0) and 1 a top-level row, the same numbers onCreateViewHolder uses to
		// pick a layout.
		if (footerShown && position == getItemCount()-1) return 2;
		
		return (((Category)visibleItems.get(position)).getParentId() > 0) ? 0 : 1;
	}
	
	private void filterVisible(){
		visibleItems.clear();
		for (Category c : (ArrayList<Category>)allCategories){
			Integer pr = c.getParentId();
			Integer id = c.getId();
			// A row shows when it is top level, when its parent is expanded, or when its own id is
			// a parent of others. Example: A (id 5, parent -1) and B (id 7, parent 5) give only A
			// until 5 is in checkedIds, then A and B.
			if ((pr == -1 || checkedIds.contains(pr) || parentIds.contains(id))) visibleItems.add(c);
		}
	}
	
	private void rebuildLists(){
		parentIds.clear();		
		// selectedCategory must be non-null here, since its parent id is read directly.
		Integer selectedParentCatId = selectedCategory.getParentId();
		
		for (Category c : (ArrayList<Category>)allCategories){
			Integer pr = c.getParentId();			
			if (pr > 0 && !parentIds.contains(pr)) parentIds.add(pr);			
			// Runs once per category, but the contains check adds the selected category's parent
			// at most once, expanding its group; nothing is added when the list is empty or the
			// selection is itself top level.
			if (selectedParentCatId > 0 && !checkedIds.contains(selectedParentCatId)) checkedIds.add(selectedParentCatId);
		}
		
		filterVisible();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		// Footer holders fall through and need no binding.
		if (viewHolder instanceof CategoryHolder){
			currentHolder = (CategoryHolder)viewHolder;
			currentHolder.category = (Category) visibleItems.get(position);
			
			currentHolder.titleView.setTypeface(AppUtils.defaultTypeface,(getItemViewType(position) == 0) ? Typeface.NORMAL : Typeface.BOLD);
			currentHolder.titleView.setText(((Category)visibleItems.get(position)).getName());		
			
			//set tag for the view
			currentHolder.checkBox.setTag(position);
			// Position sits on the checkbox and the checkbox on the row, so the click handler
			// below can recover both from the clicked view alone.
			currentHolder.rowView.setTag(currentHolder.checkBox);
			
			currentHolder.rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v.getTag();
					int index = (Integer) cb.getTag();
					
					// Locked blocks take multiple checks: only top-level rows toggle and report
					// the new state, and child rows ignore the tap.
					if (block.isLocked()){
						if (((Category)visibleItems.get(index)).getParentId() == -1){
							cb.setChecked(!cb.isChecked());
							listener.onItemToggled((Category)visibleItems.get(index), block.getDuration(), block, cb.isChecked());
						}
					} else
					{
						// Unlocked blocks take one selection: store it with the block's position,
						// report it, then rebuild so the new selection's parent group is expanded,
						// and redraw all rows.
						selectedCategory = (Category)visibleItems.get(index);
						selectedPosition = block.getPosition();
						listener.onSelectionApplied(selectedCategory, block.getDuration(), block);
						
						rebuildLists();
						self.notifyDataSetChanged();
					}
				}
			});
			
			// The pressed state marks a row only when this block is the selected one and both id
			// and parent id match, so the same id under another parent stays unmarked.
			if (!block.isLocked()) {
                if (selectedCategory != null) {
                    currentHolder.rowView.setPressed((block.getPosition() == selectedPosition
                            && selectedCategory.getId() == currentHolder.category.getId()
                            && selectedCategory.getParentId() == currentHolder.category.getParentId()));
                } else {
                    currentHolder.rowView.setPressed(false);
                }
            }
			
			//checkboxes are only shown for blocks that allow multiple selection
			currentHolder.checkBox.setVisibility(block.isLocked() ? View.VISIBLE : View.GONE);
			// Reset before the lookup because holders are recycled and may still carry an earlier
			// row's check.
			currentHolder.checkBox.setChecked(false);
			
			
			if (currentHolder.checkBox.getVisibility() == View.VISIBLE && checkedCategories != null && !checkedCategories.isEmpty()){
				for (Category c : (ArrayList<Category>)checkedCategories){
					if (currentHolder.category.getId() == c.getId()){
						currentHolder.checkBox.setChecked(true);
						break;
					}
				}
			}
			
			
			// Only top-level rows get the expand control.
			if (currentHolder.category.getParentId() == -1){
				// Declared Integer so checkedIds.remove removes this value rather than the element
				// at index catId.
				final Integer catId = currentHolder.category.getId();
				
				currentHolder.groupContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (checkedIds.contains(catId)){
							checkedIds.remove(catId);
						} else
						{
							checkedIds.add(catId);
						}
						
						filterVisible();						
						self.notifyDataSetChanged();
					}
				});
				
				//set image icon
				currentHolder.iconView.setBackgroundResource((!checkedIds.contains(catId)) ? DrawableRes.iconExpand : DrawableRes.iconCollapse);
				// The expand control is hidden for groups with no children.
				currentHolder.groupContainer.setVisibility(parentIds.contains(catId) ? View.VISIBLE : View.GONE);
			}
		} 
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = null;
		
		// Types 0 and 1 inflate child and parent layouts into the same holder type; any other
		// value is the footer.
		if (viewType == 0){
			itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds2.categoryChildItem, null, false);
			return new CategoryHolder(itemView);
		} else if (viewType == 1){
			itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds2.categoryParentItem, null, false);
			return new CategoryHolder(itemView);
		} else
		{
			itemView = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds2.listFooter, null);			
			return new FooterHolder(itemView);
		}		
	}
	
	
	
	public class CategoryHolder extends RecyclerView.ViewHolder
	{
		View rowView;
		TextView titleView;
		ImageView iconView;
		FrameLayout groupContainer;
		Category category;
		CheckBox checkBox;
		
		
		public CategoryHolder(View rowView) 
		{
			super(rowView);
			
			this.rowView = rowView;
			titleView = rowView.findViewById(ViewIds.categoryName);
			groupContainer = rowView.findViewById(ViewIds.expandContainer);
			iconView = rowView.findViewById(ViewIds.expandIcon);
			checkBox = rowView.findViewById(ViewIds.categoryCheck);
		}
	}
	
	public class FooterHolder extends RecyclerView.ViewHolder {
		public FooterHolder(View itemView) {
			super(itemView);
			// Gives the footer full width and a fixed 60dp height.
			itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(60)));
		}
	}
	
	/**
	 * onSelectionApplied serves unlocked blocks; onItemToggled serves locked ones and passes the
	 * checkbox's new state.
	 */
	public interface BlockListener{
		void onSelectionApplied(Category category, int duration, LibraryFile block);
		void onItemToggled(Category category, int duration, LibraryFile block, boolean isSelected);
	}
}
