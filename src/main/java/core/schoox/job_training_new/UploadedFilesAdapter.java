/*
 * Lists the files attached to a task entry in a RecyclerView. Each row shows the file name, its
 * upload time and a set of buttons chosen by three flags fixed at construction. setItems replaces
 * the items as a whole. Each button hands the file's URL and name, or its id, plus the row
 * position to a FileActionListener, which must be set before any tap. With canManage, a task whose
 * getCompleted().isByTrainerValue() is false, outside ownerMode, gets delete, change and download
 * buttons, and every other managed case gets a single download button. Without canManage, only
 * downloadOnly shows that button.
 */
package core.schoox.job_training_new;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.TaskEntry;
import app.task.TaskAttachment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

public class UploadedFilesAdapter extends RecyclerView.Adapter {

    /**
     * Used only to read the completion state that decides which buttons a managed row gets.
     */
    private TaskEntry uploadContext;
    private boolean canManage, downloadOnly, ownerMode;
    /**
     * Starts empty, so getItemCount is 0 until setItems runs.
     */
    private ArrayList items = new ArrayList<>();
    private FileActionListener actionListener;

    public UploadedFilesAdapter(TaskEntry uploadContext, boolean canManage, boolean downloadOnly, boolean ownerMode)
    {
        super();
        this.uploadContext = uploadContext;
        this.canManage = canManage;
        this.downloadOnly  = downloadOnly;
        this.ownerMode = ownerMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setItems (ArrayList items)
    {
        // Keeps the given list object and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setActionListener (FileActionListener actionListener)
    {
        this.actionListener = actionListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.uploadedFileItem, parent, false);


        return new FileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Each created holder is a FileViewHolder, so this check passes for every row.
        if(holder instanceof FileViewHolder){
            final FileViewHolder fileViewHolder = (FileViewHolder) holder;
            final TaskAttachment attachment = (TaskAttachment) items.get(position);

            // Hidden on each bind, so a spinner shown by Change goes away when the row is bound
            // again.
            fileViewHolder.getProgressBar().setVisibility(View.GONE);


            fileViewHolder.getNameText().setText(attachment.getName());
            // The translated pattern takes one %s, filled with the formatted upload timestamp.
            String uploadedAt = String.format(AppUtils.translate("Uploaded at %s"), DateTimeUtils.formatDefaultDateMillis(attachment.getTimestamp()));
            fileViewHolder.getUploadedAtText().setText(uploadedAt);

                if(canManage) {
                    // Full editing needs a task not completed by trainer and a viewer outside
                    // ownerMode; otherwise only download is offered.
                    if(!uploadContext.getCompleted().isByTrainerValue() && !ownerMode) {
                        fileViewHolder.getDownloadOnlyButton().setVisibility(View.GONE);
                        fileViewHolder.getEditActionsLayout().setVisibility(View.VISIBLE);

                        fileViewHolder.getDeleteButton().setText(AppUtils.translate("Delete"));
                        // The bound position is stored in the tag, and each click handler reads it
                        // back instead of capturing it.
                        fileViewHolder.getDeleteButton().setTag(position);
                        fileViewHolder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int position = (int) view.getTag();
                                TaskAttachment attachmentClicked = (TaskAttachment) items.get(position);
                                actionListener.onDeleteFile(attachmentClicked.getUrl(), attachmentClicked.getFilename(), position);
                            }
                        });


                        fileViewHolder.getChangeButton().setText(AppUtils.translate("Change"));
                        fileViewHolder.getChangeButton().setTag(position);
                        fileViewHolder.getChangeButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int position = (int) view.getTag();
                                TaskAttachment attachmentClicked = (TaskAttachment) items.get(position);
                                // Shows this row's spinner before handing over the id; it stays
                                // until the row is next bound.
                                fileViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                                actionListener.onChangeFile(attachmentClicked.getId(), position);
                            }
                        });


                        fileViewHolder.getDownloadButton().setText(AppUtils.translate("Download"));
                        fileViewHolder.getDownloadButton().setTag(position);
                        fileViewHolder.getDownloadButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int position = (int) view.getTag();
                                TaskAttachment attachmentClicked = (TaskAttachment) items.get(position);
                                actionListener.onDownloadFile(attachmentClicked.getUrl(), attachmentClicked.getFilename(), position);
                            }
                        });
                    }else {
                        fileViewHolder.getEditActionsLayout().setVisibility(View.GONE);
                        fileViewHolder.getDownloadOnlyButton().setVisibility(View.VISIBLE);
                        fileViewHolder.getDownloadOnlyButton().setText(AppUtils.translate("Download"));
                        fileViewHolder.getDownloadOnlyButton().setTag(position);
                        fileViewHolder.getDownloadOnlyButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int position = (int) view.getTag();
                                TaskAttachment attachmentClicked = (TaskAttachment) items.get(position);
                                actionListener.onDownloadFile(attachmentClicked.getUrl(), attachmentClicked.getFilename(), position);
                            }
                        });
                    }
                } else {
                    // With neither canManage nor downloadOnly, no button visibility is set here,
                    // so the layout's defaults stay in place.
                    if(downloadOnly) {
                        fileViewHolder.getEditActionsLayout().setVisibility(View.GONE);
                        fileViewHolder.getDownloadOnlyButton().setVisibility(View.VISIBLE);
                        fileViewHolder.getDownloadOnlyButton().setTag(position);
                        fileViewHolder.getDownloadOnlyButton().setText(AppUtils.translate("Download"));
                        fileViewHolder.getDownloadOnlyButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int position = (int) view.getTag();
                                TaskAttachment attachmentClicked = (TaskAttachment) items.get(position);
                                actionListener.onDownloadFile(attachmentClicked.getUrl(), attachmentClicked.getFilename(), position);
                            }
                        });

                    }
                }




        }
    }


    /**
     * Implemented by the screen that owns the adapter; each call carries the position from the
     * button's tag so the caller can find the row.
     */
    public interface FileActionListener{
        void onDeleteFile(String fileUrl, String fileName, int position);
        void onChangeFile(long fileID, int position);
        void onDownloadFile(String fileUrl, String fileName, int position);
    }

    /**
     * Looks up the row's views once at creation, so each bind only sets content and listeners.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder{

        private TextView nameText, uploadedAtText;
        private LinearLayout editActionsLayout;
        private Button deleteButton, changeButton, downloadButton, downloadOnlyButton;
        private ProgressBar progressBar;

        public FileViewHolder(View view)
        {
            super(view);

            nameText = view.findViewById(ViewIds.fileName);
            uploadedAtText = view.findViewById(ViewIds.uploadedAt);
            downloadOnlyButton = view.findViewById(ViewIds.downloadOnlyButton);
            editActionsLayout = view.findViewById(ViewIds.editActionsLayout);
            deleteButton = view.findViewById(ViewIds.deleteButton);
            changeButton = view.findViewById(ViewIds.changeButton);
            downloadButton = view.findViewById(ViewIds.downloadButton);
            progressBar = view.findViewById(ViewIds.fileProgress);

        }

        public Button getDownloadOnlyButton() {
            return downloadOnlyButton;
        }

        public Button getChangeButton() {
            return changeButton;
        }
        public Button getDeleteButton() {
            return deleteButton;
        }
        public Button getDownloadButton() {
            return downloadButton;
        }
        public LinearLayout getEditActionsLayout() {
            return editActionsLayout;
        }
        public TextView getUploadedAtText() {
            return uploadedAtText;
        }
        public TextView getNameText() {
            return nameText;
        }
        public ProgressBar getProgressBar() {
            return progressBar;
        }


    }


}
