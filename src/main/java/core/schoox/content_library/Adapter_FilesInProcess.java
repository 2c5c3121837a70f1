/*
 * Lists files moving through upload and processing in a RecyclerView, picking a row layout from
 * each item's getVersion value: 0 completed, 1 converting, 2 uploading, 3 and 4 failed, 5 paused.
 * Rows store their index in button tags, and shared click listeners read the tag back to find the
 * item in items. Pause and resume are handled here: the adapter calls UploadManager, switches the
 * item's value between 2 and 5 and rebinds every row. Save, retry and remove are only passed on to
 * the ProcessListener. items is the caller's list, held by reference, so changes the caller makes
 * show here after a notify.
 */
package core.schoox.content_library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.catalog.ResourceDetails;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ThumbnailLoader;
import core.schoox.utils.UploadManager;

import java.util.ArrayList;

public class Adapter_FilesInProcess extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Held by reference and not copied; getItemCount and every bind read it directly, so whoever
     * changes it must notify the adapter afterwards.
     */
    private final ArrayList items;
    private final ThumbnailLoader imageLoader;
    private final Adapter_FilesInProcess self;
    /**
     * May be null; the remove, retry and save listeners then do nothing on click.
     */
    private final ProcessListener listener;

    Adapter_FilesInProcess(Context context, ArrayList in, ProcessListener l) {
        this.context = context;
        items = in;
        imageLoader = new ThumbnailLoader(context, false);
        self = this;
        listener = l;
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * The view type is the item's getVersion value unchanged, so onCreateViewHolder must handle
     * every value that can appear; for any value outside 0 to 5 it returns null.
     */
    @Override public int getItemViewType(int position) {
        return ((ResourceDetails)items.get(position)).getVersion();
    }

    /**
     * Casts the holder to the class onCreateViewHolder built for the same type, so the branches
     * here and there must stay paired. Types 2 and 5 share UploadViewHolder and take the else
     * branch; any value other than 0 to 5 leaves the row unbound.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 2 && getItemViewType(position) != 5) {
            if (getItemViewType(position) == 3 || getItemViewType(position) == 4) {
                final FailedViewHolder h = (FailedViewHolder) holder;
                imageLoader.loadThumbnail(((ResourceDetails) items.get(position)).getChecksum(), h.thumbnail);
                h.title.setText(((ResourceDetails) items.get(position)).getAuthorName());
                h.status.setText(AppUtils.localize("Failed"));
                h.actionButton.setText(AppUtils.localize(getItemViewType(position) == 3 ? "Remove" : "Retry"));
                // The Integer tag lets removeListener and retryListener find the row's item with
                // (int) v.getTag(); it is rewritten on every bind, so it follows the row as
                // positions change.
                h.actionButton.setTag(position);
                // Type 3 shows a "Remove" label and removes the item. Type 4 shows a "Retry" label
                // and is wired to retryListener.
                if (getItemViewType(position) == 3)
                    h.actionButton.setOnClickListener(removeListener);
                else
                    h.actionButton.setOnClickListener(retryListener);
            } else if (getItemViewType(position) == 1) {
                final ConvertingViewHolder h = (ConvertingViewHolder) holder;
                imageLoader.loadThumbnail(((ResourceDetails) items.get(position)).getChecksum(), h.thumbnail);
                h.title.setText(((ResourceDetails) items.get(position)).getAuthorName());
                h.status.setText(AppUtils.localize("Converting"));
                h.actionButton.setText(AppUtils.localize("Remove"));
                h.actionButton.setTag(position);
                h.actionButton.setOnClickListener(removeListener);
            } else if (getItemViewType(position) == 0) {
                final CompletedViewHolder h = (CompletedViewHolder) holder;
                imageLoader.loadThumbnail(((ResourceDetails) items.get(position)).getChecksum(), h.thumbnail);
                h.title.setText(((ResourceDetails) items.get(position)).getAuthorName());
                h.status.setText(AppUtils.localize("Completed"));
                // saveListener reads this Integer tag back as the index into items.
                h.saveButton.setTag(position);
                h.saveButton.setText(AppUtils.localize("Save"));
                h.saveButton.setOnClickListener(saveListener);
            }
        } else {
            final UploadViewHolder h = (UploadViewHolder) holder;
            imageLoader.loadThumbnail(((ResourceDetails) items.get(position)).getChecksum(), h.thumbnail);
            h.title.setText(((ResourceDetails) items.get(position)).getAuthorName());
            // One upload row serves both states, so each branch hides the other state's layout and
            // button; without the GONE calls, a row rebound from paused to uploading would show
            // both sets.
            if (getItemViewType(position) == 2) {
                h.pausedLayout.setVisibility(View.GONE);
                h.resumeButton.setVisibility(View.GONE);

                h.uploadingLayout.setVisibility(View.VISIBLE);
                h.pauseButton.setVisibility(View.VISIBLE);
                h.status.setText(AppUtils.localize("Uploading…"));
                // getLimit is shown as the percentage, so a value of 42 becomes "42%".
                h.percentView.setText(((ResourceDetails) items.get(position)).getLimit() + "%");
                h.pauseButton.setText("Pause");
                // The tag encodes the action and the row as "pause777" plus the index, for example
                // "pause7773" for row 3. pauseResumeListener splits on "777" to read both parts
                // back. The split is limited to two parts, so an index that itself contains 777,
                // such as 1777, is read back whole.
                h.pauseButton.setTag("pause777" + position);
                h.pauseButton.setOnClickListener(pauseResumeListener);
            } else if (getItemViewType(position) == 5) {
                h.uploadingLayout.setVisibility(View.GONE);
                h.pauseButton.setVisibility(View.GONE);

                h.pausedLayout.setVisibility(View.VISIBLE);
                h.resumeButton.setVisibility(View.VISIBLE);
                h.pausedStatus.setText(AppUtils.localize("Paused"));
                h.pausedPercentView.setText(((ResourceDetails) items.get(position)).getLimit() + "%");
                h.resumeButton.setText("Resume");
                // Same tag scheme as the pause button, with resume as the action, so row 0 gets
                // "resume7770".
                h.resumeButton.setTag("resume777" + position);
                h.resumeButton.setOnClickListener(pauseResumeListener);
            }
            // Remove is bound in both states and uses a plain Integer tag, unlike the pause and
            // resume buttons.
            h.removeButton.setText(AppUtils.localize("Remove"));
            h.removeButton.setTag(position);
            h.removeButton.setOnClickListener(removeListener);

            // Logs the item's getOffset value, the same one passed to UploadManager, together with
            // its percentage on each bind of an upload row.
            Log.e("onBindViewHolder", "For " + ((ResourceDetails)items.get(position)).getOffset() + ": " + ((ResourceDetails)items.get(position)).getLimit());
        }
    }

    /**
     * Inflates with no parent passed. Types 3 and 4 share the failed layout, and 2 and 5 share the
     * uploading layout; any other type returns null.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(LayoutIds2.item_file_converting, null, false);
            return new ConvertingViewHolder(v);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(LayoutIds2.item_file_completed, null, false);
            return new CompletedViewHolder(v);
        } else if (viewType == 3 || viewType == 4) {
            View v = LayoutInflater.from(context).inflate(LayoutIds2.item_file_failed, null, false);
            return new FailedViewHolder(v);
        } else if (viewType == 2 || viewType == 5) {
            View v = LayoutInflater.from(context).inflate(LayoutIds2.item_file_uploading, null, false);
            return new UploadViewHolder(v);
        }
        return null;
    }

    /**
     * Receives the actions the adapter does not carry out itself; none of these calls changes
     * items here, so the implementer has to update the list and notify.
     */
    protected interface ProcessListener {

        void onSave(ResourceDetails item);

        void onRetry(String checksum);

        void onRemove(ResourceDetails item);
    }

    /**
     * Holds both the uploading and the paused views of one row; onBindViewHolder switches which
     * set is visible.
     */
    class UploadViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, status, percentView, pausedStatus, pausedPercentView;
        Button removeButton, pauseButton, resumeButton;
        LinearLayout uploadingLayout, pausedLayout;

        public UploadViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(ViewIds.thumbnail);
            title = v.findViewById(ViewIds.title);
            status = v.findViewById(ViewIds.uploading_status);
            percentView = v.findViewById(ViewIds.uploading_percent);
            pausedStatus = v.findViewById(ViewIds.paused_status);
            pausedPercentView = v.findViewById(ViewIds.paused_percent);
            removeButton = v.findViewById(ViewIds.remove_button);
            pauseButton = v.findViewById(ViewIds.pause_button);
            resumeButton = v.findViewById(ViewIds.resume_button);
            uploadingLayout = v.findViewById(ViewIds.uploading_layout);
            pausedLayout = v.findViewById(ViewIds.paused_layout);
        }
    }

    class CompletedViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, status;
        Button saveButton;

        public CompletedViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(ViewIds.thumbnail);
            title = v.findViewById(ViewIds.title);
            status = v.findViewById(ViewIds.status);
            saveButton = v.findViewById(ViewIds.save_button);
        }
    }

    /**
     * The single action button is looked up under remove_button and labelled Remove or Retry
     * depending on the type.
     */
    class FailedViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, status;
        Button actionButton;

        public FailedViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(ViewIds.thumbnail);
            title = v.findViewById(ViewIds.title);
            status = v.findViewById(ViewIds.status);
            actionButton = v.findViewById(ViewIds.remove_button);
        }
    }

    class ConvertingViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, status;
        Button actionButton;

        public ConvertingViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(ViewIds.thumbnail);
            title = v.findViewById(ViewIds.title);
            status = v.findViewById(ViewIds.status);
            actionButton = v.findViewById(ViewIds.remove_button);
        }
    }

    /**
     * Toggles an upload between running and paused. The action part of the tag picks the branch,
     * and the item's type switches between 2 and 5 so the next bind changes the layout.
     */
    private View.OnClickListener pauseResumeListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            // the tag holds the action and the row index, separated by "777"
            int index = Integer.parseInt(((String)v.getTag()).split("777", 2)[1]);

            if (((String)v.getTag()).split("777")[0].equalsIgnoreCase("pause")) {
                // The item's getOffset value identifies the transfer for UploadManager.
                UploadManager.getInstance().pauseUpload(((ResourceDetails)items.get(index)).getOffset());
                ((ResourceDetails) items.get(index)).setVersion(5);  // paused
                v.setTag("resume777" + index);
            } else {
                UploadManager.getInstance().resumeTransfer(((ResourceDetails)items.get(index)).getOffset());
                ((ResourceDetails) items.get(index)).setVersion(2);  // back to uploading
                v.setTag("pause777" + index);
            }

            // Rebinds every row, so this row swaps to the paused or uploading layout and all tags
            // are written again.
            self.notifyDataSetChanged();
        }
    };

    private View.OnClickListener removeListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            // The tag is the Integer set in onBindViewHolder; the cast unboxes it.
            int index = (int) v.getTag();
            if (null != listener) {
                listener.onRemove((ResourceDetails) items.get(index));
            }
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            int index = (int) v.getTag();
            if (null != listener) {
                // Passes the item's getPageCount value as a decimal string as the onRetry
                // argument, so 17 is passed as "17".
                listener.onRetry(String.valueOf(((ResourceDetails) items.get(index)).getPageCount()));
            }
        }
    };

    /**
     * Hands the completed item to the listener; the adapter does nothing else on save.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            int index = (int) v.getTag();
            if (null != listener) {
                listener.onSave((ResourceDetails) items.get(index));
            }
        }
    };

    /**
     * Shows the received intent's action in a short toast, as "Action: " followed by the action
     * string; it does not touch the adapter.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "Action: " + intent.getAction(), Toast.LENGTH_SHORT).show();
        }
    }
}
