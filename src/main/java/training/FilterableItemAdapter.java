/*
 * Shows a list of NamedOption entries and narrows it by a case-insensitive substring match on each
 * name. allItems keeps the list given at construction, and filteredItems holds what getCount and
 * getView expose. filter and resetFilter swap filteredItems and then notify the view.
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

import java.util.ArrayList;
import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

class FilterableItemAdapter extends ArrayAdapter{
	
	private class ItemViewHolder {
		TextView label;
	}
	/**
	 * Both fields start as the same list object; filter replaces only filteredItems with a new
	 * list, so allItems keeps every entry.
	 */
	private ArrayList allItems;
	private ArrayList filteredItems;
	private Context context;
	
	FilterableItemAdapter(Context context, int textViewResourceId,
			List items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.allItems = this.filteredItems = (ArrayList) items;
		
	}
	
	void resetFilter(){
		filteredItems = allItems;
		notifyDataSetChanged();
	}
	
	public ArrayList filter(String search){
		filteredItems = new ArrayList();
		// Example: search "an" matches "Sales Manager" and "ANALYST" because both sides are
		// lowercased, and an empty search matches every name; search must not be null.
		for(NamedOption option: (ArrayList<NamedOption>) allItems){
			if(option.getName().toLowerCase().contains(search.toLowerCase())){
				filteredItems.add(option);
			}
		}
		notifyDataSetChanged();
		return filteredItems;
	}
	
	@Override
    public int getCount() {
    	return filteredItems.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	NamedOption item = (NamedOption) filteredItems.get(position);
        ItemViewHolder holder;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = convertView;
        
        // A recycled row already carries its holder as a tag, so inflation, findViewById and the
        // typeface setup run once per new row.
        if (view==null) {
            view = inflater.inflate(LayoutIds2.optionListItem, null);
            
            holder = new ItemViewHolder();
            holder.label = view.findViewById(ViewIds.title);
            holder.label.setTypeface(AppUtils.defaultTypeface);

            view.setTag(holder);
        }
        
        holder = (ItemViewHolder) view.getTag();
        holder.label.setText(item.getName());
    
        view.setTag(holder);
        return view;
	}

}
