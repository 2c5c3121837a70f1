/*
 * Binds a list of Completion items to rows that show a date-formatted name, the total time, an
 * external ID field and a Save button. Text typed into a row is kept by position in externalIds,
 * an array sized once from the list in the constructor. Pressing Save hides the keyboard and
 * passes the item, its index and that stored text to the ExternalIdSaveListener. One shared click
 * listener serves every row, because the button's tag carries the position.
 */
package app.course;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dashboard3.Completion;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.List;

public class ExternalIdAdapter extends RecyclerView.Adapter<ExternalIdAdapter.ExternalIdViewHolder> {

    private List items;
    private Context context;
    private ExternalIdSaveListener listener;
    /**
     * An entry is written only by its row's text watcher, which is attached after the prefill, so
     * it stays null until the user edits that row.
     */
    private final String [] externalIds;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set in onBindViewHolder, and it indexes both items and
            // externalIds.
            int index = (Integer) v.getTag();
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    0);
            if (listener != null) {
                listener.onExternalIdSaved((Completion) items.get(index), index, externalIds[index]);
            }
        }
    };

    public ExternalIdAdapter(Context context, List items, ExternalIdSaveListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        externalIds = new String[items.size()];
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ExternalIdViewHolder holder, int position) {
        holder.titleText.setText(DateTimeUtils.formatStoredDate(((Completion) items.get(position)).getName()));
        holder.titleText.setTypeface(AppUtils.appTypeface);
        holder.subtitleText.setText(((Completion) items.get(position)).getTotalTime());
        holder.subtitleText.setTypeface(AppUtils.appTypeface);

        // Save starts disabled here and is enabled either by a stored external ID below or by the
        // first non-empty text change.
        holder.saveButton.setEnabled(false);
        // Detaching the old watcher before setText also stops the prefill below from firing any
        // watcher, so prefilled text never reaches externalIds.
        if (holder.watcher != null) {
            holder.input.removeTextChangedListener(holder.watcher);
        }

        // A stored ID counts only if it is non-null, non-empty and not the literal text "null";
        // for example, "null" leaves the field blank and Save disabled.
        if (((Completion)items.get(position)).getExternalId() != null && !((Completion)items.get(position)).getExternalId().isEmpty() && !((Completion)items.get(position)).getExternalId().equals("null")) {
            holder.input.setText(((Completion)items.get(position)).getExternalId());
            holder.saveButton.setEnabled(true);
        } else {
            holder.input.setText("");
        }

        holder.input.setTypeface(AppUtils.appTypeface);
        holder.input.setHint(AppUtils.localize("External ID"));
        // A new watcher is added on each bind; the one from the previous bind was removed above,
        // so a recycled input writes only into externalIds at its current position.
        holder.watcher = new TextWatcher() {
                                           @Override
                                           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                           }

                                           @Override
                                           public void onTextChanged(CharSequence s, int start, int before, int count) {
                                               externalIds[position] = s.toString();
                                               // Clearing the field does not disable Save again, so
                                               // the button stays enabled while an empty string is
                                               // stored.
                                               if (s.length() > 0) {
                                                   holder.saveButton.setEnabled(true);
                                               }
                                           }

                                           @Override
                                           public void afterTextChanged(Editable s) {

                                           }
                                       };
        holder.input.addTextChangedListener(holder.watcher);

        holder.saveButton.setText(AppUtils.localize("Save"));
        holder.saveButton.setOnClickListener(saveClickListener);
        // The tag is reset on every bind, so a recycled button reports the position it currently
        // shows.
        holder.saveButton.setTag(position);
    }

    @Override
    public ExternalIdViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds2.externalIdItem, viewGroup, false);
        return new ExternalIdViewHolder(view);
    }

    /**
     * Holds the row's current watcher so the next bind can remove it before attaching a new one.
     */
    public class ExternalIdViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView titleText;
        TextView subtitleText;
        EditText input;
        Button saveButton;
        TextWatcher watcher;

        public ExternalIdViewHolder(View view) {
            super(view);
            itemView = view;
            titleText = view.findViewById(ViewIds.completionTitle);
            subtitleText = view.findViewById(ViewIds.completionSubtitle);
            input = view.findViewById(ViewIds.externalIdInput);
            saveButton = view.findViewById(ViewIds.saveButton);
        }

    }

    public interface ExternalIdSaveListener {
        void onExternalIdSaved(Completion item, int index, String externalId);
    }

}
