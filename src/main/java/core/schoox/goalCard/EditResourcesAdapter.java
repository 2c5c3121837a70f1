/*
 * Shows one of three resource lists (attached files, links or courses) in a RecyclerView and
 * forwards row and icon taps to a ResourceActionListener. The mode string given at construction
 * picks the list. The caller hands over all three lists through setItems. getItemCount and
 * getItemViewType both switch on the mode, so every row in one adapter has the same view type and
 * binding reads only the list that mode selects. onCreateViewHolder turns that type into the
 * matching holder, and onBindViewHolder tells the holders apart by their class.
 */
package core.schoox.goalCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.model2.AttachedFile;
import app.model2.CourseAttachment;
import app.model2.LinkAttachment;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

public class EditResourcesAdapter extends RecyclerView.Adapter {
    private static final int TYPE_FILE = 0;
    private static final int TYPE_LINK = 1;
    private static final int TYPE_COURSE = 2;

    /**
     * Held by reference as passed to setItems; only the list matching mode is read when binding.
     */
    private ArrayList files;
    private ArrayList links;
    private ArrayList courses;
    private ResourceActionListener listener;
    /**
     * Expected to be "edit_files", "edit_links" or "edit_courses"; any other value makes the
     * adapter show nothing.
     */
    private String mode;

    EditResourcesAdapter(String mode, ResourceActionListener listener) {
        // Starting with empty lists lets getItemCount answer 0 before setItems is first called.
        files = new ArrayList();
        links = new ArrayList();
        courses = new ArrayList();
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        switch (mode) {
            case "edit_files":
                return files.size();
            case "edit_links":
                return links.size();
            case "edit_courses":
                return courses.size();
            default:
                // An unknown mode yields zero rows, so the -1 type below is never passed to
                // onCreateViewHolder.
                return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (mode) {
            case "edit_files":
                return TYPE_FILE;
            case "edit_links":
                return TYPE_LINK;
            case "edit_courses":
                return TYPE_COURSE;
            default:
                return -1;
        }
    }

    public void setItems(ArrayList files, ArrayList links, ArrayList courses) {
        this.files = files;
        this.links = links;
        this.courses = courses;
        // A full refresh, since any or all of the three lists may have been swapped at once.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        if (holder instanceof FileViewHolder) {
            // position indexes the files list, which matches getItemCount only in "edit_files"
            // mode. While a file is selected its name carries its index as a percentage: a file
            // named "plan.pdf" with index 40 shows "plan.pdf...40%".
            final AttachedFile file = (AttachedFile) files.get(position);
            ((FileViewHolder) holder).nameView.setText(file.isSelected() ? file.getOriginalName()+"..."+file.getIndex()+"%" :  file.getOriginalName() );
            ((FileViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row of a selected file does nothing; only unselected files are
                    // opened.
                    if (!file.isSelected()) {
                        listener.onFileOpen(file);
                    }
                }
            });
            ((FileViewHolder) holder).icon.setVisibility(file.isCanEdit() ? View.VISIBLE : View.INVISIBLE);
            ((FileViewHolder) holder).icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit icon is VISIBLE only when isCanEdit is true, and otherwise
                    // INVISIBLE so the row keeps its width. A tap on it reports a file click, not
                    // an open.
                    listener.onFileClick(file);
                }
            });
        } else if (holder instanceof LinkViewHolder) {
            final LinkAttachment link = (LinkAttachment) links.get(position);
            ((LinkViewHolder) holder).linkView.setText(link.getLink());
            ((LinkViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A link row reports a click on every tap; the icon beside it asks for
                    // deletion instead.
                    listener.onLinkClick(link);
                }
            });
            ((LinkViewHolder) holder).icon.setVisibility(link.isCanEdit() ? View.VISIBLE : View.INVISIBLE);
            ((LinkViewHolder) holder).icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLinkDelete(link);
                }
            });
        } else if (holder instanceof CourseViewHolder) {
            final CourseAttachment course = (CourseAttachment) courses.get(position);
            ((CourseViewHolder) holder).titleView.setText(course.getCourseTitle());
            // The placeholder drawable stays in place until the course image has loaded.
            Picasso.get().load(course.getImage()).placeholder(DrawableRes.coursePlaceholder).into(((CourseViewHolder) holder).image);
            ((CourseViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For courses a tap anywhere on the row asks for removal; there is no separate
                    // icon.
                    listener.onCourseRemove(course);
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case TYPE_FILE:
                view = inflater.inflate(LayoutIds2.fileItem, null);
                return new FileViewHolder(view);
            case TYPE_LINK:
                view = inflater.inflate(LayoutIds2.linkItem, null);
                return new LinkViewHolder(view);
            case TYPE_COURSE:
                view = inflater.inflate(LayoutIds2.courseItem, null);
                return new CourseViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * Callbacks the host implements; each receives the model object bound to the tapped row or
     * icon.
     */
    public interface ResourceActionListener {
        void onFileClick(AttachedFile file);

        void onLinkClick(LinkAttachment link);

        void onCourseRemove(CourseAttachment course);

        void onFileOpen(AttachedFile file);

        void onLinkDelete(LinkAttachment link);
    }

    /**
     * Each holder looks up the shared itemContainer id plus its own views, so every row layout
     * must define those ids.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView nameView;
        private ImageView icon;

        public FileViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.itemContainer);
            nameView = itemView.findViewById(ViewIds.fileNameText);
            icon = itemView.findViewById(ViewIds.fileEditIcon);
        }

    }

    public class LinkViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView linkView;
        private ImageView icon;

        public LinkViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.itemContainer);
            linkView = itemView.findViewById(ViewIds.linkText);
            icon = itemView.findViewById(ViewIds.linkEditIcon);
        }

    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private RoundedImageView image;
        private TextView titleView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.itemContainer);
            image = itemView.findViewById(ViewIds.courseImage);
            titleView = itemView.findViewById(ViewIds.courseTitleText);
        }

    }

}
