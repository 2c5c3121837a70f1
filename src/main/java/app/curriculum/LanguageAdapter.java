/*
 * Shows languages as a single-choice radio list and reports the chosen one to a
 * LanguageSortListener as an S_Sorting with type 2. The choice is kept as a language object, and
 * each bind finds its row with indexOf, so a null or absent language checks no row. Clicking
 * either the radio or the row container selects the index stored in its tag, redraws the list and
 * notifies the listener.
 */
package app.curriculum;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.employees.curricula.S_Language;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LanguageAdapter extends RecyclerView.Adapter {
    /**
     * Stores the new choice and redraws all rows so the previous radio is unchecked before the
     * listener is told.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = ((Integer) v.getTag()).intValue();
            LanguageAdapter.this.selectedPosition = position;
            LanguageAdapter.this.notifyDataSetChanged();
            LanguageAdapter.this.selectedLanguage = (S_Language) LanguageAdapter.this.items.get(position);
            LanguageAdapter.this.selfAdapter.notifyDataSetChanged();
            if (LanguageAdapter.this.listener != null) {
                // The language name is passed both as the key and as the label, while GroupAdapter
                // uses the fixed key "group" and type 3.
                LanguageAdapter.this.listener.onLanguageSorted(new S_Sorting(((S_Language) LanguageAdapter.this.items.get(position)).getId(), ((S_Language) LanguageAdapter.this.items.get(position)).getName(), 2, ((S_Language) LanguageAdapter.this.items.get(position)).getName()));
            }
        }
    };
    private Context context;
    private List items;
    private LanguageSortListener listener;
    /**
     * Points to this same adapter, so the second notify in the click listener refreshes the same
     * rows again.
     */
    private LanguageAdapter selfAdapter;
    private S_Language selectedLanguage;
    /**
     * -1 means no row. Every bind overwrites it from selectedLanguage, which is the value that
     * decides the check.
     */
    private int selectedPosition = -1;

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        RadioButton radio;
        FrameLayout rowContainer;
        TextView titleText;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            this.radio = itemView.findViewById(ViewIds.sorting_radio);
            this.titleText = itemView.findViewById(ViewIds.sorting_title);
            this.rowContainer = itemView.findViewById(ViewIds.sorting_row);
        }
    }

    public interface LanguageSortListener {
        void onLanguageSorted(S_Sorting s_Sorting);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        bindLanguageRow((LanguageViewHolder) holder, index);
    }

    public void bindLanguageRow(LanguageViewHolder holder, int index) {
        // indexOf relies on the languages' equals. Example: with the chosen language at index 1,
        // only row 1 is checked, and every other row is explicitly unchecked so recycled radios do
        // not keep a stale mark.
        this.selectedPosition = this.items.indexOf(this.selectedLanguage);
        boolean isChecked = false;
        if (index == this.selectedPosition) {
            isChecked = true;
        }
        holder.radio.setChecked(isChecked);
        holder.titleText.setTypeface(AppUtils.typeface);
        holder.titleText.setText(((S_Language) this.items.get(index)).getName());
        holder.radio.setTag(Integer.valueOf(index));
        holder.radio.setOnClickListener(this.clickListener);
        holder.titleText.setBackgroundColor(Color.WHITE);
        // Both the radio and the row container carry the index tag, because the shared listener
        // can fire from either.
        holder.rowContainer.setOnClickListener(this.clickListener);
        holder.rowContainer.setTag(Integer.valueOf(index));
    }

    /**
     * selectedLanguage may be null, in which case no row starts checked until the user picks one.
     */
    public LanguageAdapter(Context context, List items, S_Language selectedLanguage, LanguageSortListener listener) {
        this.context = context;
        this.items = items;
        this.selectedLanguage = selectedLanguage;
        this.selfAdapter = this;
        this.listener = listener;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(this.context).inflate(LayoutIds2.item_sorting_option, parent, false));
    }
}
