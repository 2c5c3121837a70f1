/*
 * Backs a RecyclerView list of curricula that shows one title row per CurriculumLinkFactory and
 * reports taps to a listener. The owner passes the listener to the constructor and the list to
 * setItems. Each bind fills the row's title and attaches a click handler tied to that row's item,
 * which hands the item back through OnCurriculumSelectedListener.
 */
package app.curricula;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.CurriculumLinkFactory;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.List;

public class CurriculaAdapter extends RecyclerView.Adapter<CurriculaAdapter.CurriculumHolder> {

    interface OnCurriculumSelectedListener {
        void onCurriculumSelected(CurriculumLinkFactory curriculum);
    }

    /**
     * Set once by the constructor and called on every row tap; the adapter never checks it for
     * null.
     */
    private OnCurriculumSelectedListener listener;
    /**
     * Stays null until setItems runs. setItems keeps the caller's list reference instead of
     * copying it.
     */
    private List<CurriculumLinkFactory> items;

    public CurriculaAdapter(OnCurriculumSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reads the list from setItems directly, so setItems must run before the RecyclerView asks
        // for a count.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CurriculumHolder holder, final int position) {
        final CurriculumLinkFactory curriculum = items.get(position);
        holder.bind(curriculum);
        // A new listener is attached on every bind. A recycled row therefore always reports the
        // curriculum it currently shows, not the one it was first created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCurriculumSelected(curriculum);
            }
        });
    }

    @NonNull
    @Override
    public CurriculumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds each row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.curriculumItem, parent, false);
        return new CurriculumHolder(view);
    }

    public void setItems(List<CurriculumLinkFactory> items) {
        this.items = items;
    }

    public static class CurriculumHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public CurriculumHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
        }

        public void bind(CurriculumLinkFactory curriculum) {
            titleView.setText(curriculum.getTitle());
        }
    }
}
