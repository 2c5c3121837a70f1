/*
 * Shows a horizontal row of rounded grey text chips, one per item, and builds each chip view in
 * code rather than from a layout. setItems copies the given list into the adapter's own list and
 * redraws every chip. Binding shows a FilterOption's name and String.valueOf for any other object,
 * so a null item appears as the text "null".
 */
package app.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of chips naming the sort and filters in force. An item is a FilterOption (its
 * name is shown) or any other object (its text is shown).
 */
public class SortIconAdapter extends RecyclerView.Adapter<SortIconAdapter.ChipHolder> {

    /**
     * This is the adapter's own copy of the items, so later changes to the caller's list don't
     * reach the row until setItems is called again.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * The list is raw so callers can mix FilterOption and other objects. A null list empties the
     * row instead of failing.
     */
    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // The whole content is replaced and no finer change is known, so every chip is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The sizes below are in dp and are turned into pixels by density. For example, at density
        // 2.0 the end margin is 16 px, the side padding is 24 px and the corner radius is 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        TextView chip = new TextView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd((int) (8 * density));
        chip.setLayoutParams(params);
        chip.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        chip.setSingleLine(true);
        // One line with an end ellipsis keeps long chip text from making the row taller.
        chip.setEllipsize(TextUtils.TruncateAt.END);
        chip.setTextColor(Color.DKGRAY);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(16 * density);
        background.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        chip.setBackground(background);
        return new ChipHolder(chip);
    }

    @Override
    public void onBindViewHolder(ChipHolder holder, int position) {
        Object item = items.get(position);
        holder.text.setText(item instanceof FilterOption ? ((FilterOption) item).getName() : String.valueOf(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ChipHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
