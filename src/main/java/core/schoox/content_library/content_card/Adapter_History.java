/*
 * Lists history comments. Each row shows a comment's HTML-rendered text, with links drawn without
 * an underline, and its formatted time. setItems replaces the list and redraws it.
 * onCreateViewHolder inflates a row, and onBindViewHolder casts the holder and hands it to
 * bindItem. Every element of items is cast to Comment when it is bound.
 */
package core.schoox.content_library.content_card;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

public class Adapter_History extends RecyclerView.Adapter
{

    /**
     * Null until setItems is called, so setItems must run before the list asks for a count.
     */
    private ArrayList items;
    @Override
    public int getItemCount() { return items.size(); }

    public void bindItem(Adapter_History.HistoryViewHolder holder, int position ) {
        AppUtils.setHtmlText(holder.contentText, ((Comment)items.get(position)).getText());
        // Copying the already-rendered text, spans included, gives a Spannable whose URL spans can be
        // restyled.
        Spannable spannable = new SpannableString(holder.contentText.getText());
        // If the HTML has no links, the array is empty and the text is set back with nothing
        // changed.
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // Links stay clickable but are shown without an underline
        for (URLSpan span : urlSpans) {
            // A new span object is created for each link and covers exactly that link's start and
            // end, so text outside links keeps its normal style.
            spannable.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setUnderlineText(false);
                }
            }, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
        }
        // Replaces the text that setHtmlText set with the restyled copy; without this the
        // underline change would not show.
        holder.contentText.setText(spannable);
        // The same element is cast to Comment a second time, so a non-Comment element fails here
        // as well.
        holder.dateText.setText(DateTimeUtils.formatStoredDate(((Comment)items.get(position)).getTime()));
    }
    @Override
    public Adapter_History.HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent without attaching keeps the row's layout params from the XML.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(app.resources2.LayoutIds2.item_history, viewGroup, false);
        return new HistoryViewHolder(view);
    }

    public void setItems(ArrayList items) {
        this.items = items;
        // Redraws the whole list, because no finer change information is kept.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }


    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView contentText;


        public HistoryViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(app.resources2.ViewIds.history_date);
            contentText = itemView.findViewById(app.resources2.ViewIds.history_text);
        }
    }
}
