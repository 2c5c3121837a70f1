/*
 * Shows a flat list of RecipientItem entries in one row layout, where each row is either a section
 * title or an ordinary name. The row kind is chosen per item from its id. The holder shows one of
 * its two text views and hides the other.
 */
package announcements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SectionAdapter extends RecyclerView.Adapter {

    private List<RecipientItem> items;

    /**
     * Keeps the list by reference; its elements are read as RecipientItem when bound.
     */
    SectionAdapter(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecipientItem item = items.get(position);
        SectionViewHolder vh = (SectionViewHolder) holder;

        // an id of -1000 marks a section title row
        if (item.getId() == -1000L) {
            vh.headerText.setText(item.getName());
            vh.headerText.setVisibility(View.VISIBLE);
            vh.bodyText.setVisibility(View.GONE);
        } else {
            vh.bodyText.setText(item.getName());
            vh.bodyText.setVisibility(View.VISIBLE);
            vh.headerText.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_recipient, parent, false);
        return new SectionViewHolder(view);
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rowLayout;
        private TextView bodyText;
        private TextView headerText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(ViewIds.row_layout);
            headerText = itemView.findViewById(ViewIds.header_text);
            bodyText = itemView.findViewById(ViewIds.title);
        }
    }
}
