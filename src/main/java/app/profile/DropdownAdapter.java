/*
 * Supplies spinner rows for a list of mixed profile and task values, showing each item as a single
 * label. getView builds the collapsed spinner row and getDropDownView builds each row of the open
 * list. Both reuse a recycled view by keeping its TextView in the view tag, and both call bindItem
 * to set font, color and text from the item's runtime type. The list passed to the constructor is
 * stored as given, and getCount and getItem read it directly.
 */
package app.profile;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.TaskCategory;

import core.schoox.utils.AppUtils;

import java.util.List;

public class DropdownAdapter implements android.widget.SpinnerAdapter {

   private List items;

   private Context context;

   public DropdownAdapter(List items, Context context) {
      this.items = items;
      this.context = context;
   }

   /**
    * The color is reset on each call because a recycled view may still carry the language color
    * from an earlier bind; LanguageLevel items then override it. The LanguageLevel item at
    * position 0 is parsed as HTML, so markup in its name is rendered rather than shown literally.
    */
   private void bindItem(TextView textView, int position) {
      textView.setTypeface(AppUtils.defaultTypeface);
      textView.setTextColor(ContextCompat.getColor(context, ColorRes.itemText));
      if (items.get(position) instanceof LanguageLevel) {
         textView.setTextColor(ContextCompat.getColor(context, ColorRes.languageText));
         textView.setText(position == 0 ? Html.fromHtml(((LanguageLevel)items.get(position)).getName()) : ((LanguageLevel) items.get(position)).getName());
      } else if (items.get(position) instanceof University) {
         textView.setText(((University) items.get(position)).getName());
      } else if (items.get(position) instanceof Country) {
         textView.setText(((Country) items.get(position)).getName());
      } else if (items.get(position) instanceof String) {
         textView.setText((String) items.get(position));
      } else if (items.get(position) instanceof TaskCategory) {
         textView.setText(((TaskCategory) items.get(position)).getName());
      } else if (items.get(position) instanceof PossibleValue) {
         textView.setText(((PossibleValue) items.get(position)).getValue());
      }
   }

   public int getCount() {
      return items.size();
   }

   public View getDropDownView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
         convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds2.dropdownItem, parent, false);
         TextView textView = convertView.findViewById(ViewIds.itemLabel);
         // Caching the TextView in the tag saves a findViewById lookup on every later reuse of
         // this row.
         convertView.setTag(textView);
      }
      TextView textView = (TextView) convertView.getTag();
      bindItem(textView, position);
      // Hides the divider under the last row only: with three items, position 2 has no divider
      // while positions 0 and 1 show one.
      convertView.findViewById(ViewIds.itemDivider).setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
      return convertView;
   }

   public java.lang.Object getItem(int position) {
      return items.get(position);
   }

   public long getItemId(int position) {
      // The position serves as the id.
      return position;
   }

   public int getItemViewType(int position) {
      return 0;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
         convertView = View.inflate(context, LayoutIds2.spinnerItem, null);
         TextView textView = convertView.findViewById(ViewIds.itemLabel);
         // The collapsed spinner row never shows a divider, so it is hidden once, when the view is
         // first created.
         convertView.findViewById(ViewIds.itemDivider).setVisibility(View.GONE);
         convertView.setTag(textView);
      }
      TextView textView = (TextView) convertView.getTag();
      bindItem(textView, position);
      return convertView;
   }

   public int getViewTypeCount() {
      return 1;
   }

   public boolean hasStableIds() {
      return true;
   }

   public boolean isEmpty() {
      return false;
   }

   public void registerDataSetObserver(DataSetObserver observer) {

   }

   public void unregisterDataSetObserver(DataSetObserver observer) {

   }
}
