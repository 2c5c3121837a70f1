/*
 * Shows one assessment report as a RecyclerView list: a highlighted header row, one score row per
 * passed assessment item, and a trailing comment row. refresh turns the report into RatingItem
 * rows through buildItems and swaps them in with a DiffUtil diff, so setMode, setMaxValue,
 * setOptions and setTitle must be called before refresh, because their values are copied into each
 * row. The view holders edit the bound RatingItem in place as the user moves a slider, types a
 * number, picks an option or writes a comment, and they report each change through RatingListener.
 * The row kind decides the input: kind 1 is a slider with a text field, kind 2 a ranking number
 * with icons, and kind 3 an option dropdown.
 */
package app.skills.model;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks raised by the row holders; the id passed is the RatingItem id of the row that
     * changed.
     */
    public interface RatingListener {
        void onScoreChanged(int id, int score, boolean highlight);

        void onDropdownSelected(int id, boolean highlight);

        void onCommentChanged(String comment);

        void onDeleteClicked(int id);
    }

    /**
     * Current rows, all RatingItem instances; updateItems replaces the whole list.
     */
    private List items = new ArrayList<>();
    private String title;
    private RatingListener listener;
    private int maxValue;
    /**
     * Row kind copied into each RatingItem and used by the switch in bindFields: 1 slider, 2
     * ranking number, 3 option dropdown.
     */
    private int mode;
    private ArrayList options;

    /**
     * Builds the rows in a fixed order: header first, then items, then the comment row last. The
     * header takes the report's company id as its id and the comment row takes -1, which
     * getItemViewType relies on to pick the comment layout.
     */
    private List buildItems(AssessmentReport rating) {
        List items = new ArrayList();
        int mode = rating.getAttempts();
        long date = 0;
        // When getAttempts returns 2, the timestamp is kept as it is; otherwise it is taken as
        // seconds and scaled to milliseconds, e.g. 1500 becomes 1500000.
        if (mode != 2)
            date = rating.getTimestamp() * 1000L;
        else
            date = rating.getTimestamp();

        // Header row: highlighted, titled with the adapter title, with the report comment as its
        // subtitle and the report date as its note, which bind shows joined in the info line.
        RatingItem rate = new RatingItem(rating.getAttempts(), rating.getCompanyId(), true, title, date, rating.getPercent(), null, rating.getComment(), rating.getDate(), rating.isArchived(), this.mode, maxValue, options, false);
        items.add(rate);

        for (AssessmentReport.AssessmentItem reason : rating.getItems()) {
            // Items that did not pass produce no row.
            if (!reason.isPassed())
                continue;

            // A stored score of 100 is rewritten on the report item itself: to maxValue in mode 2
            // (e.g. 100 becomes 5 when maxValue is 5) and to 1 in mode 3. Any other mode keeps
            // 100.
            if (this.mode == 2) {
                if (reason.getScore() == 100)
                    reason.setScore(maxValue);
            } else if (this.mode == 3) {
                if (reason.getScore() == 100)
                    reason.setScore(1);
            }

            // Item rows have no date (-1 hides the date view) and are marked deletable when the
            // item is required.
            RatingItem option = new RatingItem(rating.getAttempts(), reason.getId(), false, reason.getName(), -1, reason.getScore(), null, null, null, rating.isArchived(), this.mode, maxValue, options, reason.isRequired());
            items.add(option);
        }

        // The comment row carries the report feedback, and its id of -1 selects view type 1.
        RatingItem comment = new RatingItem(rating.getAttempts(), -1, false, null, date, 0, rating.getFeedback(), null, null, rating.isArchived(), this.mode, maxValue, options, false);
        items.add(comment);

        return items;
    }

    private void updateItems(List oldItems, List newItems) {
        // The diff is computed against the old list before the field is swapped, then dispatched
        // so RecyclerView updates only the rows that changed.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new RatingDiffCallback(oldItems, newItems));
        this.items = newItems;
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        RatingItem item = (RatingItem) items.get(position);
        // Only the comment row built by buildItems uses id -1; every other id maps to the score
        // layout.
        if (item.id == -1)
            return 1;
        else
            return 0;
    }

    public void bindItem(RatingViewHolder holder, int position) {
        RatingItem item = (RatingItem) items.get(position);
        holder.bind(item);
    }

    @Override
    public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();

        // The listener and maxValue are captured when a holder is created, so setListener and
        // setMaxValue must run before the list is first laid out; later changes reach only holders
        // created afterwards.
        if (viewType == 0) {
            View view = LayoutInflater.from(ctx).inflate(app.resources2.LayoutIds2.rating_score_item, parent, false);
            return new ScoreViewHolder(view, listener, maxValue);
        } else {
            View view = LayoutInflater.from(ctx).inflate(app.resources2.LayoutIds2.rating_comment_item, parent, false);
            return new CommentViewHolder(view, listener);
        }
    }

    public void refresh(AssessmentReport report) {
        List<RatingAdapter.RatingItem> newItems = buildItems(report);
        updateItems(items, newItems);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RatingViewHolder) holder, position);
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    public void setOptions(ArrayList options) {
        this.options = options;
    }

    public void setMaxValue(int maxvalue) {
        this.maxValue = maxvalue;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * One layout serves both header and item rows; bindFields shows the slider, ranking or option
     * row according to the item kind.
     */
    public static class ScoreViewHolder extends RatingViewHolder {
        SeekBar slider;
        EditText scoreInput;
        LinearLayout container;
        TextView titleView;
        TextView dateView;
        TextView commentView;
        ImageView deleteButton;

        LinearLayout sliderRow;
        LinearLayout numericRow;
        LinearLayout optionRow;

        TextView ratingLabel;
        TextView numericLabel;
        TextView optionLabel;
        TextView selectedLabel;
        EditText rankInput;

        LinearLayout optionsContainer;
        RelativeLayout dropdown;

        ScoreViewHolder(View itemView, RatingListener listener, int max) {
            super(itemView, listener);
            container = itemView.findViewById(app.resources2.ViewIds.rating_container);
            slider = itemView.findViewById(app.resources2.ViewIds.rating_slider);
            slider.setOnSeekBarChangeListener(seekListener);
            titleView = itemView.findViewById(app.resources2.ViewIds.rating_title);
            dateView = itemView.findViewById(app.resources2.ViewIds.rating_date);
            commentView = itemView.findViewById(app.resources2.ViewIds.rating_info);

            sliderRow = itemView.findViewById(app.resources2.ViewIds.slider_row);
            ratingLabel = itemView.findViewById(app.resources2.ViewIds.slider_label);
            ratingLabel.setText(AppUtils.translate("Rating"));

            scoreInput = itemView.findViewById(app.resources2.ViewIds.score_input);
            // Typed scores are bounded by a range filter built with 0 and 100.
            scoreInput.setFilters(new InputFilter[]{new core.schoox.utils.NumberRangeInputFilter("0", "100")});
            scoreInput.addTextChangedListener(scoreWatcher);

            numericRow = itemView.findViewById(app.resources2.ViewIds.rank_row);
            numericLabel = itemView.findViewById(app.resources2.ViewIds.rank_label);
            numericLabel.setText(AppUtils.translate("Ranking Score"));
            rankInput = itemView.findViewById(app.resources2.ViewIds.rank_input);
            // The typed ranking is bounded by the max passed at creation, while maxWatcher
            // separately checks it against the bound item's maxCount.
            rankInput.setFilters(new InputFilter[]{new core.schoox.utils.NumberRangeInputFilter("0", String.valueOf(max))});
            rankInput.addTextChangedListener(maxWatcher);
            optionsContainer = itemView.findViewById(app.resources2.ViewIds.rank_icons);

            optionRow = itemView.findViewById(app.resources2.ViewIds.option_row);
            optionLabel = itemView.findViewById(app.resources2.ViewIds.option_label);
            optionLabel.setText(AppUtils.translate("Rating"));
            dropdown = itemView.findViewById(app.resources2.ViewIds.option_dropdown);
            selectedLabel = itemView.findViewById(app.resources2.ViewIds.option_selected);

            deleteButton = itemView.findViewById(app.resources2.ViewIds.delete_button);
        }

        /**
         * Keeps the slider and the item in step with the typed text. The seek listener is detached
         * while progress is set so the slider does not write back into this field and report the
         * same change twice. Empty text counts as 0. Relies on bind having set item first.
         */
        final TextWatcher scoreWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                Integer score = Integer.valueOf(TextUtils.isEmpty(text) ? "0" : text);

                item.score = score;
                slider.setOnSeekBarChangeListener(null);
                slider.setProgress(score);
                slider.setOnSeekBarChangeListener(seekListener);

                listener.onScoreChanged(item.id, score, item.highlighted);
            }
        };

        final TextWatcher maxWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Empty text, or a value above maxCount, becomes 0; e.g. with maxCount 5, typing 7
            // resets the field to 0, reports a score of 0 and draws five empty icons.
            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();

                if (!TextUtils.isEmpty(text)) {
                    int value = Integer.parseInt(text);
                    if (value > item.maxCount) {
                        rankInput.setText("0");
                        text = "0";
                    }
                } else {
                    text = "0";
                }

                Integer score = Integer.valueOf(text);

                item.score = score;
                listener.onScoreChanged(item.id, score, item.highlighted);

                inflateOptions(score, item.maxCount);
            }
        };

        /**
         * Redraws the ranking icons: max icons in all, the first score of them filled and the rest
         * empty; e.g. score 3 with max 5 gives three filled, then two empty. A score above max
         * fills all max icons.
         */
        private void inflateOptions(int score, int max) {
            optionsContainer.removeAllViews();
            for (int i = 0; i < max; i++) {
                if (i < score)
                    LayoutInflater.from(Application_Schoox.getAppContext()).inflate(app.resources2.LayoutIds2.rank_icon_filled, optionsContainer);
                else
                    LayoutInflater.from(Application_Schoox.getAppContext()).inflate(app.resources2.LayoutIds2.rank_icon_empty, optionsContainer);
            }
        }

        /**
         * Returns the title of the first option whose id matches, or of the very first option when
         * id is 100. Returns an empty string when nothing matches or the option list is empty.
         */
        private String findOptionLabel(int id) {
            for (NamedEntry o : (ArrayList<NamedEntry>) item.options)
                if (o.getId() == id || id == 100)
                    return o.getTitle();

            return "";
        }

        /**
         * Mirrors slider moves into the item and the text field, detaching scoreWatcher while the
         * text is set so the change is not echoed back to the slider.
         */
        final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                item.score = progress;

                scoreInput.removeTextChangedListener(scoreWatcher);
                scoreInput.setText(String.valueOf(progress));
                scoreInput.addTextChangedListener(scoreWatcher);

                listener.onScoreChanged(item.id, progress, item.highlighted);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * Highlighted rows get the highlight background only when type is 2; all other rows get
         * the standard background and a title padding of 2dp at the sides and 8dp at top and
         * bottom.
         */
        @Override
        void bind(RatingItem item) {
            super.bind(item);

            if (item.highlighted && item.type == 2)
                container.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getAppContext(), app.resources2.ColorRes.highlight_background));
            else {
                titleView.setPadding(AppUtils.dpToPx(Application_Schoox.getAppContext(), 2), AppUtils.dpToPx(Application_Schoox.getAppContext(), 8),
                        AppUtils.dpToPx(Application_Schoox.getAppContext(), 2), AppUtils.dpToPx(Application_Schoox.getAppContext(), 8));

                container.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getAppContext(), app.resources2.ColorRes.item_background));
            }

            bindFields(item.id, item.title, item.timestamp, item.score, item.kind, item.maxCount, item.deletable);

            // Builds the info line from subtitle and note: when both are present it shows the
            // subtitle, a bullet, then the note; when only one is present it shows that one alone;
            // when neither is present the view is hidden.
            StringBuilder sb = new StringBuilder("");

            if(AppUtils.emptyToNull(item.subtitle)!=null)
                sb.append(item.subtitle);

            if(AppUtils.emptyToNull(item.note)!=null)
                if(AppUtils.emptyToNull(sb.toString())!=null)
                    sb.append(" \u2022 " + item.note);
                else
                    sb.append(item.note);

            if(AppUtils.emptyToNull(sb.toString())==null)
                commentView.setVisibility(View.GONE);
            else {
                commentView.setText(sb);
                commentView.setVisibility(View.VISIBLE);
            }

        }

        /**
         * timestamp is in milliseconds, and a negative value hides the date.
         */
        void bindFields(final int id, String title, long timestamp, double score, int kind, int maxcount, boolean deletable) {
            Date date = new Date(timestamp);

            titleView.setText(title);
            titleView.setTag(id);

            if (deletable) {
                deleteButton.setVisibility(View.VISIBLE);
                // The click handler captures this bind's id, so it is created again on every bind
                // and follows the row through recycling.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDeleteClicked(id);
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            if (timestamp < 0) {
                dateView.setVisibility(View.GONE);
            } else {
                dateView.setVisibility(date.getTime() != -1 ? View.VISIBLE : View.GONE);
                dateView.setText(DateTimeUtils.formatTimeOfDay(date));
            }

            // Makes visible the input row for the item kind; a kind other than 1, 2 or 3 makes
            // none of them visible.
            switch (kind) {
                case 1:
                    sliderRow.setVisibility(View.VISIBLE);
                    scoreInput.setEnabled(!item.readOnly);
                    slider.setEnabled(!item.readOnly);

                    if (scoreInput.hasFocus() && scoreInput.isEnabled())
                        scoreInput.setSelection(scoreInput.getText().length());

                    // Listeners are detached while values are set in code, so binding does not
                    // fire onScoreChanged or feed one widget back into the other.
                    slider.setOnSeekBarChangeListener(null);
                    slider.setProgress((int) score);
                    slider.setOnSeekBarChangeListener(seekListener);

                    scoreInput.removeTextChangedListener(scoreWatcher);
                    // A score of 0 leaves the field empty; other scores are truncated to whole
                    // numbers, e.g. 42.7 shows as 42.
                    scoreInput.setText(score == 0 ? "" : String.valueOf((int) score));
                    scoreInput.addTextChangedListener(scoreWatcher);
                    break;
                case 2:
                    numericRow.setVisibility(View.VISIBLE);
                    rankInput.setEnabled(!item.readOnly);

                    // A score of 100 is shown as maxcount, e.g. five filled icons out of five.
                    if(score == 100)
                        score = maxcount;

                    rankInput.removeTextChangedListener(maxWatcher);
                    rankInput.setText(String.valueOf((int) score));
                    rankInput.addTextChangedListener(maxWatcher);

                    inflateOptions((int) score, maxcount);
                    break;
                case 3:
                    optionRow.setVisibility(View.VISIBLE);

                    // a full score of 100 is shown as the first option
                    if(score == 100)
                        score = 1;

                    selectedLabel.setText(findOptionLabel((int) score));

                    if (item.readOnly) {
                        dropdown.setEnabled(false);
                        dropdown.setBackground(Application_Schoox.getAppContext().getResources().getDrawable(app.resources2.DrawableRes.field_background_disabled));
                    } else {
                        dropdown.setEnabled(true);
                        dropdown.setBackground(Application_Schoox.getAppContext().getResources().getDrawable(app.resources2.DrawableRes.field_background));
                        // On click, the title tag, which holds this row's id, is stored as the
                        // item score before the listener is told which row was tapped.
                        dropdown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                item.score = (int) titleView.getTag();
                                listener.onDropdownSelected(item.id, item.highlighted);
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Holder for the trailing free-text row; each edit is written to the bound item and passed on
     * to onCommentChanged.
     */
    public static class CommentViewHolder extends RatingViewHolder {
        EditText commentInput;

        TextWatcher commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String comment = s.toString();
                item.comment = comment;
                listener.onCommentChanged(comment);
            }
        };

        CommentViewHolder(View itemView, RatingListener listener) {
            super(itemView, listener);

            TextView comment = itemView.findViewById(app.resources2.ViewIds.comment_label);
            comment.setText(AppUtils.translate("Comment"));

            commentInput = itemView.findViewById(app.resources2.ViewIds.comment_input);
        }

        @Override
        void bind(RatingItem item) {
            super.bind(item);

            // The watcher is detached while the stored comment is set, so binding a recycled row
            // does not report it as a user edit.
            commentInput.removeTextChangedListener(commentWatcher);
            commentInput.setText(item.comment);
            commentInput.addTextChangedListener(commentWatcher);

            // Read-only reports disable the field and clear its hint; editable ones show the
            // translated prompt.
            if (item.readOnly) {
                commentInput.setEnabled(false);
                commentInput.setHint("");
                commentInput.setBackground(Application_Schoox.getAppContext().getResources().getDrawable(app.resources2.DrawableRes.field_background_disabled));
            } else {
                commentInput.setEnabled(true);
                commentInput.setHint(AppUtils.translate("Write here\u2026"));
                commentInput.setBackground(Application_Schoox.getAppContext().getResources().getDrawable(app.resources2.DrawableRes.field_background));
            }
        }
    }

    /**
     * Per-row state shared by both holder types; score, comment and the other non-final fields are
     * edited in place by the holders.
     */
    public static class RatingItem {
        final int id;
        int type;
        final boolean highlighted;
        final String title;
        final long timestamp;
        /**
         * Holds a 0 to 100 value for kind 1, a ranking count for kind 2, and an option id for kind
         * 3.
         */
        double score;
        int kind;
        int maxCount;
        ArrayList options;
        RecyclerView recyclerView;
        String subtitle;
        String note;
        String comment;
        boolean readOnly;
        boolean deletable;

        public RatingItem(int type, int id, boolean highlighted, String title, long time, double score, String comment, String subtitle, String note, boolean readOnly, int kind, int maxCount, ArrayList options, boolean deletable) {
            this.type = type;
            this.id = id;
            this.highlighted = highlighted;
            this.title = title;
            this.timestamp = time;
            this.score = score;
            this.subtitle = subtitle;
            this.comment = comment;
            this.note = note;
            this.readOnly = readOnly;
            this.kind = kind;
            this.maxCount = maxCount;
            this.options = options;
            this.recyclerView = recyclerView;
            this.deletable = deletable;
        }

        @Override
        public int hashCode() {
            // Hashes id, highlighted, title, timestamp, score and comment. RatingDiffCallback
            // compares these hashes, so only a change to one of these six fields marks a row as
            // changed.
            return Arrays.hashCode(new Object[]{id, highlighted, title, timestamp, score, comment});
        }
    }

    /**
     * Base holder that stores the bound item so the subclass watchers and listeners can reach it;
     * subclasses call super.bind before using item.
     */
    public static abstract class RatingViewHolder extends RecyclerView.ViewHolder {
        RatingItem item;
        final RatingListener listener;

        RatingViewHolder(View itemView, RatingListener listener) {
            super(itemView);
            this.listener = listener;
        }

        void bind(RatingItem item) {
            this.item = item;
        }
    }
}
