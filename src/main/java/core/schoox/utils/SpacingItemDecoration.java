package core.schoox.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds top spacing above the first row and bottom spacing below the last row of a RecyclerView,
 * and gives other rows no offsets. getItemOffsets chooses the case for each child from its adapter
 * position and the adapter's current item count.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private final int topSpacing;
	private final int bottomSpacing;
	
	public SpacingItemDecoration(int topSpacing, int bottomSpacing) {
		this.topSpacing = topSpacing;
		this.bottomSpacing = bottomSpacing;
	}
	
	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
						 @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		// A view with no adapter position gets -1 here. It falls to the zero-offset branch, unless
		// the adapter reports zero items, in which case -1 equals count - 1 and the last-item
		// branch applies.
		int position = parent.getChildAdapterPosition(view);
		// A one-item list gets both the top and the bottom spacing.
		if (position == 0) { // First item
			outRect.top = topSpacing;
			if (parent.getAdapter().getItemCount() == 1) {
				outRect.bottom = bottomSpacing;
			}
		} else if (position == parent.getAdapter().getItemCount() - 1) { // Last item
			outRect.bottom = bottomSpacing;
			
			// The last row also has its side offsets reset to zero, while the first row's sides
			// are left as received.
			outRect.left = 0;
			outRect.right = 0;
			
		} else {
			outRect.set(0, 0, 0, 0);
		}
	}
}
