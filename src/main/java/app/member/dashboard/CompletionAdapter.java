/*
 * Shows a list of Completion objects in a RecyclerView, one text row each. onCreateViewHolder
 * inflates the row layout into a CompletionHolder. onBindViewHolder casts the holder back and
 * hands it to bindCompletion, which formats the completion's name as a stored date and applies the
 * app's default typeface.
 */
package app.member.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import app.dashboard3.Completion;

import java.util.List;

public class CompletionAdapter extends RecyclerView.Adapter {
    /**
     * Kept exactly as the constructor received it and never replaced, so it must be non-null for
     * getItemCount to work.
     */
    private List items;

    @Override
    public int getItemCount() {
        return items.size();
    }



    public class CompletionHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleView;

        public CompletionHolder(View itemView) {
            super(itemView);
            root=itemView;
            titleView=itemView.findViewById(ViewIds.completionText);
        }
    }


    public CompletionAdapter(List items){
        this.items = items;
    }


    public void bindCompletion(CompletionHolder holder, final int position) {
        Completion completion=(Completion) items.get(position);
        // getName supplies the date text here, and the row shows it through formatStoredDate
        // rather than as raw text.
        holder.titleView.setText(DateTimeUtils.formatStoredDate(completion.getName()));
        holder.titleView.setTypeface(AppUtils.defaultTypeface);
    }

    @Override
    public CompletionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View inflate = inflater.inflate(LayoutIds2.itemCompletion,parent,false);
        return new CompletionHolder(inflate);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCompletion((CompletionHolder) holder,position);
    }
}
