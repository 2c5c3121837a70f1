/*
 * Shows SpinnerItem options as a single-choice radio list, where items flagged as header use a
 * bold layout. The selected item, not a position, decides the choice: each bind looks it up with
 * indexOf to decide which radio button is checked. Tapping a row or its radio button reads the
 * position from the view tag set at bind, makes that item the selection, refreshes every row and
 * then tells the OptionSelectListener if one is set.
 */
package core.schoox.course_card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import app.skills.model.OptionSpinnerAdapter.SpinnerItem;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter {

    private ArrayList options;
    private Context context;
    private OptionAdapter self;
    private OptionSelectListener listener;
    /**
     * May be null or absent from the list; indexOf then gives -1 and no row is checked.
     */
    private SpinnerItem selected;
    /**
     * Recomputed from selected on each bind, so setting it in the click listener alone does not
     * change which row is checked.
     */
    private int selectedPosition = -1;

    public OptionAdapter(Context context, ArrayList options, SpinnerItem selected, OptionSelectListener listener) {
        this.context = context;
        this.options = options;
        this.selected = selected;
        this.self = this;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public int getItemViewType(int position) {
        SpinnerItem item = (SpinnerItem) options.get(position);
        // Header items get view type 1 and the bold holder; all others get 0.
        return item.header ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption((OptionViewHolder) holder, position);
    }

    /**
     * Both branches do the same work and differ only in the holder class, the bold typeface and
     * the text color. Header rows get the same click handling, so they can be selected too.
     */
    public void bindOption(OptionViewHolder optionViewHolder, final int position) {
        if (getItemViewType(position) == 0) {
            final PlainOptionViewHolder holder = (PlainOptionViewHolder) optionViewHolder;

            // indexOf uses equals and returns the first match, so if two options are equal only
            // the first one shows as checked.
            selectedPosition = options.indexOf(selected);

            holder.radioButton.setChecked(position == selectedPosition);

            holder.label.setTypeface(AppUtils.defaultTypeface);

            holder.label.setText(((SpinnerItem) options.get(position)).label);

            // The position is stored as a tag on both clickable views because the one shared
            // onClickListener has no other way to know the row.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(onClickListener);
            holder.radioButton.setTag(position);
            holder.radioButton.setOnClickListener(onClickListener);

            // Background and text color are set on every bind so a recycled row does not keep
            // another row's style.
            holder.label.setBackgroundColor(Color.WHITE);
            holder.label.setTextColor(Color.parseColor("#5a5a5a"));
        } else {
            final BoldOptionViewHolder holder = (BoldOptionViewHolder) optionViewHolder;

            selectedPosition = options.indexOf(selected);

            holder.radioButton.setChecked(position == selectedPosition);

            holder.label.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);

            holder.label.setText(((SpinnerItem) options.get(position)).label);

            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(onClickListener);
            holder.radioButton.setTag(position);
            holder.radioButton.setOnClickListener(onClickListener);

            holder.label.setBackgroundColor(Color.WHITE);
            holder.label.setTextColor(Color.parseColor("#2e2e2e"));
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each type inflates its own layout, but both layouts must hold the option radio button
        // and label ids that the holders look up.
        if (viewType == 0) {
            View view = LayoutInflater.from(context)
                    .inflate(app.resources2.LayoutIds2.itemOption, null, false);
            return new PlainOptionViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(app.resources2.LayoutIds2.itemOptionHeader, null, false);
            return new BoldOptionViewHolder(view);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position from the last bind of that view, so it stays correct only
            // while the list is unchanged since that bind.
            int position = (int) v.getTag();
            selectedPosition = position;
            notifyDataSetChanged();
            selected = (SpinnerItem) options.get(position);
            self.notifyDataSetChanged();

            // The listener is optional; the selection and refresh happen even without one.
            if(listener != null)
            listener.onOptionSelected((SpinnerItem) options.get(position));
        }
    };

    public interface OptionSelectListener {
        void onOptionSelected(final SpinnerItem item);
    }

    /**
     * Common base type so onCreateViewHolder and bindOption can take either holder.
     */
    public abstract class OptionViewHolder extends RecyclerView.ViewHolder {
        public OptionViewHolder(final View itemView) {
            super(itemView);
        }
    }

    class PlainOptionViewHolder extends OptionViewHolder {
        View rootView;
        RadioButton radioButton;
        TextView label;

        public PlainOptionViewHolder(final View view) {
            super(view);
            rootView = view;
            radioButton = view.findViewById(app.resources2.ViewIds.optionRadioButton);
            label = view.findViewById(app.resources2.ViewIds.optionLabel);
        }
    }

    class BoldOptionViewHolder extends OptionViewHolder {
        View rootView;
        RadioButton radioButton;
        TextView label;

        public BoldOptionViewHolder(final View view) {
            super(view);
            rootView = view;
            radioButton = view.findViewById(app.resources2.ViewIds.optionRadioButton);
            label = view.findViewById(app.resources2.ViewIds.optionLabel);
        }
    }
}
