/*
 * Lists lectures as rows that show each ContentItem's title, and reports a tapped row's lecture to
 * the LectureClickListener given to the constructor. The list is supplied later through
 * setLectures, which sends no notify call, so the caller must refresh the view.
 */
package core.schoox.course_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.discussion2.ContentItem;

import java.util.List;

public class LectureAdapter extends RecyclerView.Adapter {
    private List lectures;
    private LectureClickListener listener;
    public LectureAdapter(LectureClickListener listener) {
        this.listener = listener;
    }

    @Override
    public LectureViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new LectureViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(app.resources2.LayoutIds2.itemDocumentLecture, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindLecture((LectureViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Reads lectures directly, so setLectures must be called before the RecyclerView asks for
        // the count.
        return lectures.size();
    }

    public void setLectures(List lectures) {
        this.lectures = lectures;
    }

    /**
     * The lecture is captured when the row is bound, so a click reports that lecture; binding the
     * holder again replaces the click listener.
     */
    public void bindLecture(final LectureViewHolder holder, int position) {
        final ContentItem lecture = (ContentItem) lectures.get(position);

        holder.title.setText(lecture.getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLectureClick(lecture);
            }
        });
    }

    interface LectureClickListener {
        void onLectureClick(ContentItem lecture);
    }

    public static class LectureViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public LectureViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(app.resources2.ViewIds.lectureTitle);
        }
    }
}
