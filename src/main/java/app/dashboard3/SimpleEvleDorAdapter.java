/*
 * Shows a fixed list of Career names, one text row each, with no filtering or sorting. The
 * constructor copies the given list, so later changes to the caller's list do not reach the
 * adapter. Every row click opens Activity_CareerPathsDashboard through openDashboard, whichever
 * row was tapped.
 */
package app.dashboard3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.stats.Career;
import core.schoox.dashboard.employees.career_path.Activity_CareerPathsDashboard;

import java.util.ArrayList;
import java.util.List;

public class SimpleEvleDorAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;

    public SimpleEvleDorAdapter(Context context, List items) {
        this.context = context;
        this.items = new ArrayList<Career>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(TitleHolder holder, int position) {

        holder.titleView.setText(((Career) items.get(position)).getName());


        holder.itemView.setOnClickListener(clickListener);

        // The position tag is set on each bind, so a recycled view carries the row it currently
        // shows.
        holder.itemView.setTag(position);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            openDashboard(v);
        }
    };


    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(LayoutIds2.evleDorSimpleItem, parent, false);
        TitleHolder holder = new TitleHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TitleHolder) holder, position);
    }

    public class TitleHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public TitleHolder(View view) {
            super(view);
            this.titleView = view.findViewById(ViewIds.title);
        }
    }

    private void openDashboard(View v) {
        Intent i = new Intent(context, Activity_CareerPathsDashboard.class);

        // The activity is started with a fresh Bundle as extras, carrying nothing from the clicked
        // Career.
        Bundle bundle = new Bundle();


        i.putExtras(bundle);

        context.startActivity(i);
    }
}
