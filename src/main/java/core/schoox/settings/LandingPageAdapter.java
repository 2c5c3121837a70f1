/*
 * Lists the user's academies and lets one be picked as the default landing academy. The selected
 * row is found at construction from the stored "landing" preference. Each bind marks a row's
 * button pressed when its position equals selectedPosition, and tags the button "1-" or "0-"
 * followed by the position. Tapping an unselected button moves the selection at once, keeps the
 * old one in previousPosition, and sends a change request through SetLandingPageTask. A reply with
 * "success" opens the logging-in screen for that academy; any other outcome restores the old
 * selection and shows an error.
 */
package core.schoox.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ThumbnailLoader;

import java.util.List;

import org.json.JSONObject;

import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

class LandingPageAdapter extends RecyclerView.Adapter<LandingPageAdapter.LandingPageViewHolder> {
    private final Activity_LandingPage activity;
    /**
     * Raw list; each element is cast to Academy wherever it is read.
     */
    private final List items;
    private final ThumbnailLoader imageLoader;
    /**
     * Selection held before the last click, put back by restorePreviousSelection when the change
     * request fails.
     */
    private int previousPosition;
    private int selectedPosition;
    /**
     * Points to this adapter once the constructor ends; the click listener and the task use it to
     * redraw every row.
     */
    private final LandingPageAdapter adapter;

    private final Application_Schoox context;

    /**
     * Picks the first row whose academy id equals the stored "landing" preference. If no row
     * matches, including an unset preference read as 0, row 0 is selected.
     */
    private void findSelectedPosition(){
        int academyId = AppUtils.getPreferences(activity).getInt(
                "landing", 0);
        for (int i = 0; i < items.size(); i++) {
            if(((Academy) items.get(i)).getId() == academyId){
                selectedPosition = i;
                return;
            }
        }
        selectedPosition = 0;
    }

    LandingPageAdapter(List items, Application_Schoox context, Activity_LandingPage activity) {
        this.activity = activity;
        this.items = items;
        this.context = context;
        imageLoader = new ThumbnailLoader(context, false);
        // Must run after items is assigned, because the search reads it.
        findSelectedPosition();
        adapter = this;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder( LandingPageViewHolder holder, int position) {
        bindRow( holder, position);
    }

    public void bindRow( LandingPageViewHolder holder, int position) {
        // The placeholder is set before the load starts, so a recycled row does not keep the
        // previous academy's logo meanwhile.
        holder.icon.setImageResource(DrawableRes.logoPlaceholder);
        imageLoader.loadThumbnail(((Academy) items.get(position)).getLogo(), holder.icon);

        holder.titleView.setText(((Academy) items.get(position)).getName());
        // Pressed state and tag are set on every bind, so a recycled button never keeps another
        // row's selection. For example, with selectedPosition 2, row 2 gets "1-2" and row 3 gets
        // "0-3".
        holder.actionButton.setPressed(selectedPosition == position);
        if(selectedPosition == position) {
            holder.actionButton.setTag("1-" + position);
        }else{
            holder.actionButton.setTag("0-" + position);
        }
    }

    @Override
    public LandingPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener casts the view to Button and reads its tag, so a click on the row view
        // itself is handed to the row's button.
        View itemView = LayoutInflater.from(context).inflate(LayoutIds2.landingPageItem, null, false);
        itemView.setOnClickListener(row -> row.findViewById(ViewIds.selectButton).performClick());
        return new LandingPageViewHolder(itemView);
    }

    private class SetLandingPageTask extends AsyncTask<String, Void, String> {
        private int academyId;
        /**
         * Runs off the main thread and keeps the academy id from params[1] for the intent built in
         * onPostExecute.
         */
        protected String doInBackground(String... params) {
            String url = params[0];
            academyId = Integer.parseInt(params[1]);
            return ApiService.INSTANCE.doGetRequest(url, true);
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            AppUtils.logResponse(response);
            if (response != null) {
                try {
                    JSONObject parent = new JSONObject(response);
                    // Only the presence of a "success" key counts; its value is not read.
                    if (parent.has("success")) {
                        Intent intent = new Intent(activity, Activity_LoggingIn.class);
                        Bundle extras = new Bundle();

                        extras.putBoolean(
                                "light",
                                true);
                        extras.putInt(
                                "academyId",
                                academyId);
                        extras.putBoolean(
                                "skipQuickLogin",
                                true);
                        intent.putExtras(extras);
                        activity.startActivity(intent);
                    } else {
                        restorePreviousSelection();
                    }
                } catch (Exception e) {
                    restorePreviousSelection();
                }
            } else {
               restorePreviousSelection();
            }
        }

        /**
         * Undoes the selection the click listener made before the server answered, redraws all
         * rows and shows an error.
         */
        private void restorePreviousSelection(){
            selectedPosition = previousPosition;
            adapter.notifyDataSetChanged();
            AppUtils.showErrorMessage(activity);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Button selectBtn = (Button) v;
            // tag format: "<1 if selected, else 0>-<position>"
            String tag = (String) v.getTag();
            // Example: the tag "0-3" gives isSelected false and position 3, so row 3's academy is
            // sent to the server.
            boolean isSelected = tag.split("-")[0].equals("1");
            int position = Integer.parseInt(tag.split("-")[1]);
            selectBtn.setPressed(true);
            // The selection moves before the server answers; the task moves it back on failure.
            previousPosition = selectedPosition;
            selectedPosition = position;
            v.setTag("1-" + position);
            // Tapping the row that is already selected sends nothing and only redraws.
            if(!isSelected) {
                String acadId = Integer.toString(((Academy) items.get(position)).getId());
                // The parameters are the request URL and the academy id as text, in the order
                // doInBackground reads them.
                new SetLandingPageTask().execute(
                        AppUtils.baseUrl + "mobile/login.php?action=change_landing_page&acadId=" + acadId, acadId
                );
            }
            adapter.notifyDataSetChanged();
        }
    };

    public class LandingPageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleView;
        Button actionButton;


        public LandingPageViewHolder(View v) {
            super(v);
            icon = v.findViewById(ViewIds.image);
            actionButton = v.findViewById(ViewIds.selectButton);
            titleView = v.findViewById(ViewIds.title);
            titleView.setTypeface(AppUtils.typeface);
            // Every holder shares one listener, which finds its row from the button's tag rather
            // than from the holder.
            actionButton.setOnClickListener(itemClickListener);
        }

    }
}
