/*
 * Binds TrainingRecord entries to member rows showing a thumbnail, the name and, when the record's
 * score is non-zero, a completion date with a localized "Completed" label. setItems can swap the
 * list, and getCount and getView both read the current list. Each inflated row keeps a view holder
 * in its tag, so recycled rows skip the view lookups.
 */
package training;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ScaledImageView;
import core.schoox.utils.ThumbnailLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

class MemberListAdapter extends ArrayAdapter {

	private class MemberViewHolder {
		ScaledImageView icon;
		TextView title, date, status;
	}

	private Context context;
	private ArrayList items;
	private ThumbnailLoader imageLoader;

	MemberListAdapter(Context context, int textViewResourceId, List items) {
		super(context, textViewResourceId, items);
		this.items = (ArrayList) items;
		this.context = context;
		// One loader per adapter fetches each row's thumbnail by record code into the row's image
		// view.
		imageLoader = new ThumbnailLoader(context, false);
		setNotifyOnChange(true);
	}

	public void setItems(ArrayList m) {
		this.items = m;
	}

	@Override
	public int getCount() {
		// A null list, for example after setItems(null), counts as zero rows because the
		// NullPointerException is caught.
		try {
			return items.size();
		} catch (NullPointerException npe) {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainingRecord item = (TrainingRecord) items.get(position);
		MemberViewHolder holder;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(LayoutIds2.memberListItem, null);

			holder = new MemberViewHolder();
			holder.icon = view.findViewById(ViewIds.thumbnail);
			holder.title = view.findViewById(ViewIds.title);
			holder.title.setTypeface(AppUtils.defaultTypeface);
			holder.date = view.findViewById(ViewIds.date);
			holder.date.setTypeface(AppUtils.defaultTypeface);
			holder.status = view.findViewById(ViewIds.status);
			holder.status.setTypeface(AppUtils.defaultTypeface);

			view.setTag(holder);
		}

		holder = (MemberViewHolder) view.getTag();
		imageLoader.loadThumbnail(item.getCode(), holder.icon);

		holder.title.setText(item.getName());

		// Visibility is set on every bind because a recycled row may still show the date and
		// status from an earlier record.
		if (item.getScore() == 0) {
			holder.date.setVisibility(View.INVISIBLE);
			holder.status.setVisibility(View.INVISIBLE);
		} else {
			holder.date.setVisibility(View.VISIBLE);
			// a non-zero value is a completion time in seconds
			Calendar c = Calendar.getInstance();
			// Example: a score of 90 becomes 90000 ms after the epoch; the text is then the short
			// month name, the day of month and the year, separated by spaces, in the default
			// locale and time zone.
			c.setTimeInMillis((long) (item.getScore() * 1000));
			String areaInfo = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + c.get(Calendar.DAY_OF_MONTH);
			areaInfo += " " + c.get(Calendar.YEAR);
			holder.date.setText(areaInfo);
			holder.status.setText(AppUtils.localize("Completed"));
			holder.status.setVisibility(View.VISIBLE);
		}

		view.setTag(holder);
		return view;
	}
}
