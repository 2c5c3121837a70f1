/*
 * RecyclerView adapter listing mention suggestions. setData swaps in the context, list, layout
 * mode and click listener and refreshes the view, and onCreateViewHolder inflates one row per
 * holder. onBindViewHolder fills the avatar and name and wires a click that reports the tapped
 * S_Mention, cast from the raw list.
 */
package app.wall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.wall.S_Mention;

import app.resources2.DrawableRes;
import resources.LayoutRes;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class MentionAdapter extends RecyclerView.Adapter {
    
	private Context context;
    /**
     * Starts empty, so the adapter shows zero rows until setData supplies a list.
     */
    private ArrayList mentions = new ArrayList<>();
	private MentionClickListener listener;
	private boolean singleLine;

	// Shows at most ten suggestions.
	@Override
	public int getItemCount() {
		return Math.min(mentions.size(), 10);
	}

	/**
	 * Keeps the caller's list object, so later edits to it show up only after another notify call.
	 */
	public void setData(Context context, ArrayList mentions, boolean singleLine, MentionClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.singleLine = singleLine;
		this.mentions = mentions;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof MentionViewHolder) {
			MentionViewHolder theHolder = (MentionViewHolder) holder;
			S_Mention mention = (S_Mention) mentions.get(position);

			// When nullIfEmpty yields null, the placeholder is set directly; otherwise Picasso
			// loads the URL and shows the same placeholder if loading fails.
			if(AppUtils.nullIfEmpty(mention.getImage()) != null){
				Picasso.get()
						.load(mention.getImage())
						.error(DrawableRes.avatar_placeholder)
						.into(theHolder.avatar);
			}else{
				theHolder.avatar.setImageResource(DrawableRes.avatar_placeholder);
			}
			if(singleLine){
				theHolder.nameText.setText(mention.getFullName() );
			}

			else{
				// Two-line mode breaks the name at its first whitespace only, so "Ann Marie Lee"
				// shows as "Ann" over "Marie Lee".
				theHolder.nameText.setText(mention.getFullName().replaceFirst("\\s", "\n"));
			}

			// The position is stored as the view tag at bind time, and the click reads it back to
			// pick the mention from the current list.
			theHolder.itemView.setTag(position);
			theHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onMentionClick((S_Mention) mentions.get((Integer) v.getTag()));
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.mention_item, null);
		return new MentionViewHolder(convertView);
	}

	public interface MentionClickListener {

		void onMentionClick(S_Mention mention);
	}

	/*
	 MentionAdapter Holder
	 Implements RecyclerView ViewHolder to represent Mention Adapter items.

	 */

	public class MentionViewHolder extends RecyclerView.ViewHolder {


		public MentionViewHolder(View view) {
			super(view);
			avatar = view.findViewById(ViewIds.mention_image);
			nameText = view.findViewById(ViewIds.mention_name);
		}

		private RoundedImageView avatar;
		private TextView nameText;
	}

}
