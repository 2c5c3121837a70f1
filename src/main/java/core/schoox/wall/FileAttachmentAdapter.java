/*
 * RecyclerView adapter that lists attached files, one row per file with a tinted file icon, a
 * formatted size, the name and a translated download action. Each row's action view carries its
 * AttachedFile as a tag, and a tap passes that file to the FileClickListener supplied at
 * construction. setFiles swaps in a new list and redraws every row. Rows are created only as
 * FileHolder, and binding applies only to that holder type.
 */
package core.schoox.wall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;

import java.util.ArrayList;

import app.wall.AttachedFile;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class FileAttachmentAdapter extends RecyclerView.Adapter {

    /*
     *  ATTRIBUTES
     */
    private ArrayList files = new ArrayList();
    private FileClickListener listener;

    /*
     *  LISTENERS
     */
    public interface FileClickListener {
        void onFileClick(AttachedFile attachedFile);
    }

    /*
     *  CONSTRUCTORS
     */
    public FileAttachmentAdapter(FileClickListener listener) {
        super();
        this.listener = listener;
    }

    /*
     *  METHODS
     */
    @Override
    public int getItemCount() {
        return this.files.size();
    }

    /**
     * Keeps the given list reference rather than copying it, then redraws every row; the list must
     * not be null, because getItemCount calls size() on it.
     */
    public void setFiles(ArrayList files) {
        this.files = files;
        this.notifyDataSetChanged();
    }

    /**
     * Fills a recycled or new holder for one position; every view property is set again here so
     * nothing from a previous file survives recycling.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof FileHolder) { // File Rows
            FileHolder fileHolder = (FileHolder) viewHolder;
            AttachedFile attachedFile = (AttachedFile) files.get(position);
            Context context = viewHolder.itemView.getContext();
            long fileSize;

            // The size string may carry a fractional part, which is cut at the first dot before
            // parsing, e.g. "2048.75" becomes 2048 and "512" stays 512; text with nothing before
            // the dot (".5") or with non-digits makes parseLong throw NumberFormatException.
            if (attachedFile.getSize().contains(".")) {
                fileSize = Long.parseLong(attachedFile.getSize().substring(0, attachedFile.getSize().indexOf(".")));
            } else {
                fileSize = Long.parseLong(attachedFile.getSize());
            }

            fileHolder.getIconView().setImageDrawable(AppUtils.getTintedDrawable(context, DrawableRes.fileIcon, androidx.core.content.ContextCompat.getColor(context, ColorRes.iconColor)));
            fileHolder.getSizeView().setText(FileUtils.formatSize(fileSize));
            fileHolder.getNameView().setText(attachedFile.getName());
            fileHolder.getNameView().setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.primaryText));
            fileHolder.getActionView().setText(AppUtils.translate("Download File"));
            fileHolder.getActionView().setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.actionColor));
            fileHolder.getActionView().setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.downloadIcon, 0, 0, 0);
            // The file rides on the view's tag so the click handler reads the item from the tapped
            // view rather than from a captured position.
            fileHolder.getActionView().setTag(attachedFile);

            // A new listener is attached on every bind, replacing the one left on a recycled
            // holder from its earlier item.
            fileHolder.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttachedFile file = (AttachedFile) view.getTag();
                    listener.onFileClick(file);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent root, so the row's own root layout parameters are not applied
        // from the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.attachedFileRow, null);
        return new FileHolder(view);
    }

    /*
     *  STATIC GETTERS / SETTERS
     */
    static FileClickListener getListener(FileAttachmentAdapter fileAttachmentAdapter) {
        // Static access to the listener of the given adapter, for code outside the instance.
        return fileAttachmentAdapter.listener;
    }

    /*
     *  CUSTOM CLASSES
     */
    public class FileHolder extends RecyclerView.ViewHolder {

        /*
         *  ATTRIBUTES
         */
        private TextView nameView;
        private TextView sizeView;
        private TextView actionView;
        private ImageView iconView;

        /*
         *  CONSTRUCTORS
         */
        public FileHolder(View view) {
            super(view);

            // Each view is looked up once when the holder is made, so bindings reuse these
            // references instead of searching the row again.
            this.nameView = view.findViewById(ViewIds.nameText);
            this.sizeView = view.findViewById(ViewIds.sizeText);
            this.actionView = view.findViewById(ViewIds.downloadButton);
            this.iconView = view.findViewById(ViewIds.iconImage);
        }

        /*
         *  GETTERS / SETTERS
         */
        TextView getNameView() {
            return this.nameView;
        }

        TextView getSizeView() {
            return this.sizeView;
        }

        TextView getActionView() {
            return this.actionView;
        }

        ImageView getIconView() {
            return this.iconView;
        }

    }

}
