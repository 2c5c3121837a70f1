/*
 * Binds a list of UploadedFile entries to text rows that show each file's original name, and
 * reports a tapped row's file to the ItemSelectListener given at construction. setItems stores the
 * list without notifying, so the caller must notify. The caller must also set a non-null list
 * before the first layout, because getItemCount reads it directly.
 */
package announcements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.TextViewHolder> {

    private List<UploadedFile> items;
    private ItemSelectListener listener;

    public ItemAdapter(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        final UploadedFile f = items.get(position);

        holder.label.setText(f.getOriginal());

        // The click handler captures the file bound here, so a recycled row reports the file it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(f);
            }
        });
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_attachment_file, parent, false);
        return new TextViewHolder(view);
    }

    public void setItems(List<UploadedFile> items) {
        this.items = items;
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        public TextViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(ViewIds.file_name);
        }

    }

    interface ItemSelectListener {

        void onItemSelected(UploadedFile item);

    }

}
