/*
 * Shows a filterable, sortable list of Career entries in a RecyclerView, one row per name. The
 * constructor copies items into filteredItems, and every count, bind and click reads
 * filteredItems, so filter and sort change what is shown without touching the source list. filter
 * and sort do their work on a new thread and post notifyDataSetChanged back through the context,
 * which therefore must be an Activity. A click goes to the Listener with the clicked Career or,
 * when no listener was given, opens Activity_CareerPathsDashboard.
 */
package app.dashboard3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.stats.Career;
import core.schoox.dashboard.employees.career_path.Activity_CareerPathsDashboard;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EvleDorAdapter extends RecyclerView.Adapter {

    /**
     * Source list, set only in the constructor; filter scans all of it each time, so a shorter
     * filter can widen the results again.
     */
    private List items;
    private Context context;
    private Listener listener;
    private List<Career> filteredItems;
    private boolean showFooter;
    /**
     * Incremented on each filter call; a background result is applied only if its number still
     * matches, so the latest call wins.
     */
    private int filterGeneration;

    public EvleDorAdapter(Context context, List items, boolean showFooter, Listener listener) {
        this.context = context;
        this.items = items;
        this.showFooter = showFooter;
        this.listener = listener;

        filteredItems = new ArrayList(items);
    }


    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;

        bindItem(itemHolder, position);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is the adapter position set in bindItem, so it indexes filteredItems as they
            // were at bind time.
            int position = (Integer) v.getTag();


            if (listener != null) listener.onItemClick(filteredItems.get(position));
            else {
                Intent i = new Intent(context, Activity_CareerPathsDashboard.class);

                Bundle bundle = new Bundle();


                i.putExtras(bundle);

                context.startActivity(i);
            }
        }
    };


    public void filter(final String filter) {

        // filter must not be null. A blank filter gives length 0, and every name contains the
        // empty string, so all items come back.
        final int length = filter.trim().length();
        final int generation = ++filterGeneration;

        final List finalItems = new ArrayList();


        new Thread(new Runnable() {
            @Override
            public void run() {

                // Example: filter " Ab " trims to "ab" with length 2; "Lab" (length 3, contains
                // "ab") is kept, while "A" (length 1) is dropped.
                for (int i = 0; i < items.size(); i++) {


                    // The length check compares the trimmed filter, so a filter longer than a
                    // name rejects it.
                    if (length <= ((Career) items.get(i)).getName().length() && ((Career) items.get(i)).getName().toLowerCase().trim().contains(filter.toLowerCase().trim())) {
                        finalItems.add(items.get(i));
                    }


                }


                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A newer filter has started; its results replace these.
                        if (generation != filterGeneration) return;

                        // Replaced on the UI thread, right before listeners are told and rows are
                        // rebound.
                        filteredItems = new ArrayList<>(finalItems);

                        if (listener != null) {
                            if (filteredItems.isEmpty())

                                listener.onResultsEmpty();
                            else
                                listener.onResultsFound();
                        }


                        notifyDataSetChanged();

                    }
                });
            }
        }).start();
    }


    /**
     * Sorts filteredItems in place by name, descending when getDirection() is 1 and ascending
     * otherwise; any other sort field leaves the order as it is but still refreshes the rows.
     */
    public void sort(final S_Sorting sorting) {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final String k = sorting.getSortField();
                switch (k) {

                    case "name":
                        if (sorting.getDirection() == 1)
                            Collections.sort(filteredItems, Career.descByName);
                        else
                            Collections.sort(filteredItems, Career.ascByName);

                        break;
                }


                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });

        thread.start();

        try {

            // The caller blocks until the sort finishes; the refresh is posted to the UI thread,
            // so when sort is called from that thread it runs after sort returns.
            thread.join();
        } catch (InterruptedException e) {

            AppUtils.logException(e);


            // On interruption the wait is abandoned and the sort thread is interrupted, though the
            // sort itself may still finish.
            thread.interrupt();
        }

    }

    public void bindItem(ItemHolder holder, int position) {
        holder.titleView.setTypeface(AppUtils.typeface);

        holder.titleView.setText(filteredItems.get(position).getName());

        holder.badgeContainer.setVisibility(View.GONE);


        // Only the last row shows the footer, and only when showFooter was set; other rows hide it
        // so a recycled view does not keep it.
        if (showFooter && position == (filteredItems.size() - 1))

            holder.footerView.setVisibility(View.VISIBLE);

        else
            holder.footerView.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(clickListener);

        holder.itemView.setTag(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutIds2.evleDorItem, parent, false);
        ItemHolder itemHolder = new ItemHolder(view);

        return itemHolder;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        LinearLayout badgeContainer;
        LinearLayout footerView;

        public ItemHolder(View view) {
            super(view);

            titleView = view.findViewById(ViewIds.title);


            badgeContainer = view.findViewById(ViewIds.badgeContainer);


            footerView = view.findViewById(ViewIds.footer);
        }
    }

    public interface Listener {
        public void onItemClick(Career r);

        public void onResultsFound();

        public void onResultsEmpty();
    }
}
