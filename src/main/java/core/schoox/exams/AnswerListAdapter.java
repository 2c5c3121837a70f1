/*
 * Shows a matching question as an expandable list. Each group is one media resource to be matched,
 * and each group's children are the same shuffled list of choices built from all the resources.
 * Every choice keeps its original index. For each group, the host fragment's attempt stores the
 * original index of the chosen choice, or -1 when nothing is chosen, and this decides whether
 * group and choice rows use the matched or unmatched layout. Expanding a group collapses every
 * other group, so at most one stays open, and that open group drives the group view type. Image
 * and video taps open a viewer or a video dialog for the URL stored in the tapped button's tag.
 */
package core.schoox.exams;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.course.progress2.ExamScoreList;
import app.course.progress2.MediaResource;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.utils.AppUtils;
import core.schoox.utils.TextFormatter;

import images.ImageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class AnswerListAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter {

    /**
     * Resources in the order they were passed in, so an index here equals a group position; the
     * media shown for each group is looked up here.
     */
    private ArrayList items = null;
    /**
     * MatchChoice objects, shuffled once in the constructor; every group shows this same list, in
     * this order, as its children.
     */
    private ArrayList choices = new ArrayList();
    /**
     * Group titles taken from each resource's getKey(), kept in the original, unshuffled order.
     */
    private ArrayList titles = new ArrayList();
    private ExamAnswersFragment host = null;

    private ExpandableListView listView;
    /**
     * Position of the open group, or -1 after a collapse; onGroupExpanded and onGroupCollapsed
     * keep it current, and until either runs it holds the int default 0.
     */
    private int expandedGroup;

    private View.OnClickListener groupToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getGroupView sets this tag to the group position before attaching the listener.
            int position = (int) v.getTag();

            // While the host activity's submit button is invisible, tapping an open group only
            // collapses it; a closed group falls through to the expand path below.
            if (host.getExamActivity().submitButton.getVisibility() == View.INVISIBLE) {
                if (listView.isGroupExpanded(position)) {
                    listView.collapseGroup(position);
                    self.notifyDataSetChanged();
                    return;
                }
            }

            if (listView.isGroupExpanded(position)) {
                listView.collapseGroup(position);
                // Refreshing the data makes getGroupView run again, so the group picks the layout
                // for its new expanded or collapsed state.
                self.notifyDataSetChanged();
            } else {
                listView.expandGroup(position);
                self.notifyDataSetChanged();
                // Selecting the expanded group scrolls the list so that group comes into view.
                listView.setSelectedGroup(position);
            }
        }
    };

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Holds the thumbnail URL that getGroupView stored on the image button.
            String imageUrl = (String) v.getTag();

            // The viewer opens only when AppUtils.parseUrl accepts the URL; otherwise an error is
            // shown on the exam activity.
            if (AppUtils.parseUrl(imageUrl) != null) {
                Intent intent = new Intent(host.getContext(), Activity_ImageViewer.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("image", new ImageData(imageUrl));
                intent.putExtras(bundle);
                host.getContext().startActivity(intent);
            } else {
                AppUtils.showError(host.getExamActivity());
            }
        }
    };

    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();

            // The current time in milliseconds serves as the fragment tag, so each tap gets its
            // own tag.
            IntroVideoDialog.newInstance(url, AppUtils.translate("Video"), true).show(host.getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
        }
    };

    private final AnswerListAdapter self;

    /**
     * Requires every entry in matches to be a MediaResource, or the casts throw
     * ClassCastException. Each match becomes one choice whose text is its getMimeType() value and
     * whose position is its index in matches.
     */
    public AnswerListAdapter(Context context, ExamAnswersFragment host, ArrayList matches, ExpandableListView listView) {
        this.listView = listView;
        this.host = host;

        items = new ArrayList();

        for (Object match : matches) {
            items.add((MediaResource) match);
        }

        for (int i = 0; i < matches.size(); i++) {
            MediaResource tempMatch = (MediaResource) matches.get(i);
            choices.add(new MatchChoice(tempMatch.getMimeType(), i));
            titles.add(tempMatch.getKey());
        }

        // The nanoTime seed gives each adapter its own order. Stored answers use
        // MatchChoice.position rather than list order, so the shuffle does not change which choice
        // an answer refers to.
        Collections.shuffle(choices, new Random(System.nanoTime()));

        // Lets the anonymous listeners above call notifyDataSetChanged on this adapter.
        self = this;
    }

    /**
     * Loads the URL into the view with Picasso. A mediaType equal to "image" in any case selects
     * the image placeholder; any other value selects the video placeholder, both while loading and
     * as the error image.
     */
    private void loadMedia(Context context, final ImageView imageView, String imageUrl, String mediaType) {
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                // On failure the view's background is also set to the matching placeholder, and
                // the exception is logged.
                imageView.setBackground(ContextCompat.getDrawable(context, (mediaType.equalsIgnoreCase("image")) ? DrawableRes.imagePlaceholder : DrawableRes.videoPlaceholder));
                AppUtils.logException(e);
            }
        };

        Picasso.get().load(imageUrl).placeholder((mediaType.equalsIgnoreCase("image")) ? DrawableRes.imagePlaceholder : DrawableRes.videoPlaceholder).error((mediaType.equalsIgnoreCase("image")) ? DrawableRes.imagePlaceholder : DrawableRes.videoPlaceholder).into(imageView, callback);
    }

    /**
     * True only for the group recorded by onGroupExpanded, which getGroupType uses to choose the
     * expanded type.
     */
    public boolean isExpanded(int groupPosition) {
        return expandedGroup == groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group position is ignored because every group lists the same shuffled choices.
        return choices.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Joins the two positions as decimal digits, e.g. group 3, child 12 gives "312" and ID
        // 312.
        return Long.parseLong(Integer.toString(groupPosition) + Integer.toString(childPosition));
    }

    /**
     * Returns 0 before any attempt exists and 1 once it does; 2 is returned only when the child
     * position equals the number of choices.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (childPosition == choices.size()) {
            return 2;
        }
        if (host.getAttempt() == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getChildTypeCount() {
        return 3;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // May be null when nothing has been answered yet; each use below checks for that.
        ExamScoreList attempt = host.getAttempt();

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        AnswerTag tag = new AnswerTag();

        // Original index of the choice shown at this shuffled row, which is the value stored in
        // the attempt.
        int choicePosition = MatchChoice.getPosition(((MatchChoice) choices.get(childPosition)));
        // The matched row layout is used when any group already stores this choice; only that
        // layout sets tag.note.
        if (attempt != null && attempt.getValues() != null && attempt.getValues().contains(choicePosition)) {
            convertView = inflater.inflate(LayoutIds2.matchedChoiceRow, parent, false);
            tag.label = convertView.findViewById(ViewIds.matchedChoiceText);
            tag.answer = convertView.findViewById(ViewIds.matchedChoiceLetter);
            tag.note = convertView.findViewById(ViewIds.matchStatus);
        } else {
            convertView = inflater.inflate(LayoutIds2.choiceRow, parent, false);
            tag.label = convertView.findViewById(ViewIds.choiceText);
            tag.answer = convertView.findViewById(ViewIds.choiceLetter);
        }

        tag.choiceId = MatchChoice.getPosition(((MatchChoice) choices.get(childPosition)));
        tag.answer.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);

        // Row letters appear only while the answer is locked: a column label of the row position,
        // or the plain row number for question types 11 and 12.
        if (Activity_ExamView.answerLocked) {
            tag.answer.setVisibility(View.VISIBLE);

            if (Activity_ExamView.questionType != 11 && Activity_ExamView.questionType != 12)
            {
                tag.answer.setText(TextFormatter.toColumnLabel(childPosition) + ".");
            } else {
                tag.answer.setText(childPosition + ".");
            }
        } else {
            tag.answer.setVisibility(View.GONE);
        }

        // Group index whose stored value is this choice, taking the first match. Example: values
        // [2, -1, 0] and a choice with original index 0 give 2, so the note names group 2, and
        // only the row under group 2 gets the check mark.
        int position = (attempt != null && attempt.getValues() != null)
                ? attempt.getValues().indexOf(MatchChoice.getPosition((MatchChoice) choices.get(childPosition)))
                : -1;

        // Not -1 only when the values contain this choice, which is the same condition that
        // inflated the matched layout, so tag.note is set here.
        if (position != -1) {
            StringBuilder sb = new StringBuilder("");

            if (position == groupPosition) {
                sb.append("✓");
            }

            if (Activity_ExamView.answerLocked) {
                // In this note, question types 11 and 13 show the group as a plain number; all
                // other types use a column label.
                if (Activity_ExamView.questionType == 11 || Activity_ExamView.questionType == 13)
                {
                    sb.append(String.format(AppUtils.translate("Already matched with %s. Tap to change"), String.valueOf(position)));
                } else {
                    sb.append(String.format(AppUtils.translate("Already matched with %s. Tap to change"), TextFormatter.toColumnLabel(position)));
                }
            } else {
                sb.append(AppUtils.translate("Already matched. Tap to change"));
            }

            tag.note.setText(sb.toString());
        }

        // The label shows the choice's text, which is the resource's getMimeType() value stored in
        // the constructor.
        AppUtils.setFormattedText(tag.label, MatchChoice.getText(((MatchChoice) choices.get(childPosition))), false);

        View borderTop = convertView.findViewById(ViewIds.borderTop);
        // The top border shows only on the first child and the bottom border only on the last,
        // framing the block of choices.
        if (childPosition == 0)
            borderTop.setVisibility(View.VISIBLE);
        else
            borderTop.setVisibility(View.GONE);

        View border = convertView.findViewById(ViewIds.borderBottom);
        if (isLastChild)
            border.setVisibility(View.VISIBLE);
        else
            border.setVisibility(View.GONE);

        // The tag keeps choiceId, the choice's original index, with the row's views.
        convertView.setTag(tag);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return choices.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Returns 0 before any attempt exists, 2 for the open group and 1 for the rest, matching the
     * three layouts below.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (host.getAttempt() == null) {
            return 0;
        }
        if (isExpanded(groupPosition)) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // A null attempt means no answers are stored, so every collapsed group uses the unmatched
        // layout.
        ExamScoreList attempt = this.host.getAttempt();
        GroupViewHolder holder = new GroupViewHolder();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Chooses one of three layouts: expanded, matched, or unmatched. All three share the same
        // view IDs, so the media code below works on whichever was inflated.
        if (isExpanded) {
            convertView = inflater.inflate(LayoutIds2.expandedMatchGroup, parent, false);
            holder.toggleButton = convertView.findViewById(ViewIds.toggleButton);
            holder.toggleButton.setTag(groupPosition);
            holder.toggleButton.setOnClickListener(groupToggleListener);
            holder.titleText = convertView.findViewById(ViewIds.groupTitle);
            holder.numberText = convertView.findViewById(ViewIds.groupNumber);
            holder.imageContainer = convertView.findViewById(ViewIds.imageContainer);
            holder.imageView = convertView.findViewById(ViewIds.imageView);
            holder.imageThumb = convertView.findViewById(ViewIds.imageThumb);
            holder.imageButton = convertView.findViewById(ViewIds.imageButton);
            holder.videoContainer = convertView.findViewById(ViewIds.videoContainer);
            holder.videoThumb = convertView.findViewById(ViewIds.videoThumb);
            holder.playIcon = convertView.findViewById(ViewIds.playIcon);
            holder.playButton = convertView.findViewById(ViewIds.playButton);
            holder.statusText = convertView.findViewById(ViewIds.matchStatus);
            holder.statusText.setText(AppUtils.translate("Which one matches?"));
        } else {
            // The matched layout needs the values list to reach this group and its entry to differ
            // from -1. A shorter list or -1 gives the unmatched layout.
            if (attempt != null && attempt.getValues() != null && groupPosition < attempt.getValues().size() && (int) attempt.getValues().get(groupPosition) != -1) {
                convertView = inflater.inflate(LayoutIds2.matchedGroup, parent, false);
                holder.toggleButton = convertView.findViewById(ViewIds.toggleButton);
                holder.toggleButton.setTag(groupPosition);
                holder.toggleButton.setOnClickListener(groupToggleListener);
                holder.titleText = convertView.findViewById(ViewIds.groupTitle);
                holder.numberText = convertView.findViewById(ViewIds.groupNumber);
                holder.imageContainer = convertView.findViewById(ViewIds.imageContainer);
                holder.imageView = convertView.findViewById(ViewIds.imageView);
                holder.imageThumb = convertView.findViewById(ViewIds.imageThumb);
                holder.imageButton = convertView.findViewById(ViewIds.imageButton);
                holder.videoContainer = convertView.findViewById(ViewIds.videoContainer);
                holder.videoThumb = convertView.findViewById(ViewIds.videoThumb);
                holder.playIcon = convertView.findViewById(ViewIds.playIcon);
                holder.playButton = convertView.findViewById(ViewIds.playButton);
                holder.statusText = convertView.findViewById(ViewIds.matchStatus);

                // Turns the stored original index into a row in the shuffled list. Example: if
                // values[1] is 3 and the choice with original index 3 sits at shuffled index 0,
                // this gives 0; that row's text and number are shown.
                int matchedPosition = -1;

                for (int i = 0; i < choices.size(); i++) {
                    if (MatchChoice.getPosition(((MatchChoice) choices.get(i))) == (int) attempt.getValues().get(groupPosition)) {
                        matchedPosition = i;
                    }
                }

                String status = "";

                if (!Activity_ExamView.answerLocked) {
                    status = AppUtils.translate("Already matched. Tap to change");
                } else {
                    status = AppUtils.translate("Matched with");

                    if (attempt.getValues().size() > groupPosition) {
                        // Question types 11 and 12 show the matched row as a plain number; other
                        // types use a column label.
                        if (Activity_ExamView.questionType == 11 || Activity_ExamView.questionType == 12)
                        {
                            status += " " + String.valueOf(matchedPosition);
                        } else {
                            status += " " + TextFormatter.toColumnLabel(matchedPosition);
                        }
                    }
                }

                holder.statusText.setText(status);

                holder.choiceText = (TextView) convertView.findViewById(ViewIds.matchedChoice);
                String choiceText = MatchChoice.getText(((MatchChoice) choices.get(matchedPosition)));
                AppUtils.setFormattedText(holder.choiceText, choiceText, false);
            } else {
                convertView = inflater.inflate(LayoutIds2.unmatchedGroup, parent, false);
                holder.toggleButton = convertView.findViewById(ViewIds.toggleButton);
                holder.toggleButton.setTag(groupPosition);
                holder.toggleButton.setOnClickListener(groupToggleListener);
                holder.titleText = convertView.findViewById(ViewIds.groupTitle);
                holder.numberText = convertView.findViewById(ViewIds.groupNumber);
                holder.imageContainer = convertView.findViewById(ViewIds.imageContainer);
                holder.imageView = convertView.findViewById(ViewIds.imageView);
                holder.imageThumb = convertView.findViewById(ViewIds.imageThumb);
                holder.imageButton = convertView.findViewById(ViewIds.imageButton);
                holder.videoContainer = convertView.findViewById(ViewIds.videoContainer);
                holder.videoThumb = convertView.findViewById(ViewIds.videoThumb);
                holder.playIcon = convertView.findViewById(ViewIds.playIcon);
                holder.playButton = convertView.findViewById(ViewIds.playButton);
                holder.statusText = convertView.findViewById(ViewIds.matchStatus);
                holder.statusText.setText(AppUtils.translate("Not yet matched"));
            }
        }

        // Group numbers appear only while the answer is locked: plain numbers for question types
        // 11 and 13, column labels otherwise.
        if (Activity_ExamView.answerLocked) {
            if (Activity_ExamView.questionType == 11 || Activity_ExamView.questionType == 13)
            {
                holder.numberText.setText(String.valueOf(groupPosition));
            } else {
                holder.numberText.setText(TextFormatter.toColumnLabel(groupPosition));
            }
        } else {
            holder.numberText.setVisibility(View.GONE);
        }

        AppUtils.setFormattedText(holder.titleText, (String) titles.get(groupPosition), false);

        // The video shows when getSourceUrl() parses as a URL, and the play button carries that
        // URL. Its thumbnail is loaded from getFileName(), but only when getFileName() parses
        // too.
        if (AppUtils.parseUrl(((MediaResource) items.get(groupPosition)).getSourceUrl()) != null) {
            holder.imageContainer.setVisibility(View.GONE);
            holder.imageButton.setVisibility(View.GONE);
            holder.videoContainer.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setTag(((MediaResource) items.get(groupPosition)).getSourceUrl());
            holder.playButton.setOnClickListener(this.videoClickListener);

            if (AppUtils.parseUrl(((MediaResource) items.get(groupPosition)).getFileName()) != null) {
                loadMedia(convertView.getContext(), holder.videoThumb, ((MediaResource) items.get(groupPosition)).getFileName(), "video");
            }
        } else {
            holder.videoContainer.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.playButton.setOnClickListener(null);
        }

        // This block runs after the video block, so when both the thumbnail URL and the source URL
        // parse, the image wins and the video views are hidden. The image button carries the
        // thumbnail URL for the viewer, while the preview loads from getTitle() only when that
        // also parses.
        if (AppUtils.parseUrl(((MediaResource) items.get(groupPosition)).getThumbnailUrl()) != null) {
            holder.videoContainer.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imageButton.setVisibility(View.VISIBLE);
            holder.imageButton.setTag(((MediaResource) items.get(groupPosition)).getThumbnailUrl());
            holder.imageButton.setOnClickListener(this.imageClickListener);

            if (AppUtils.parseUrl(((MediaResource) items.get(groupPosition)).getTitle()) != null) {
                loadMedia(convertView.getContext(), holder.imageView, ((MediaResource) items.get(groupPosition)).getTitle(), "image");
            }
        } else {
            holder.imageContainer.setVisibility(View.GONE);
            holder.imageButton.setVisibility(View.GONE);
            holder.imageButton.setOnClickListener(null);
        }

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Only a child position equal to the number of match items is reported as not selectable;
        // every other position is selectable.
        if (childPosition == items.size())
            return false;

        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Cleared so that isExpanded is false for every group and getGroupType no longer picks the
        // expanded type.
        expandedGroup = -1;

        super.onGroupCollapsed(groupPosition);
        getGroupView(groupPosition, false, null, listView);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Collapses all other groups so at most one group stays open at a time.
        for (int i = 0; i < this.getGroupCount(); i++) {
            if (i != groupPosition) {
                listView.collapseGroup(i);
            }
        }

        // Set after the loop, so any onGroupCollapsed calls that those collapses trigger cannot
        // reset it to -1.
        expandedGroup = groupPosition;

        super.onGroupExpanded(groupPosition);
        getGroupView(groupPosition, true, null, listView);
    }

    /**
     * Pairs a choice's text with its index in the constructor's matches list; that index survives
     * the shuffle and is what attempts store.
     */
    private static class MatchChoice {

        private int position;
        private String text;

        MatchChoice(String text, int position) {
            this.text = text;
            this.position = position;
        }

        static int getPosition(MatchChoice choice) {
            return choice.position;
        }

        static String getText(MatchChoice choice) {
            return choice.text;
        }
    }

    /**
     * Per-row handles for a choice: choiceId is the choice's original index, label its text,
     * answer its letter or number, and note the matched-status line.
     */
    public static class AnswerTag {
        protected int choiceId;
        public TextView label;
        protected TextView answer;
        protected TextView note;
    }

    /**
     * Views looked up from whichever group layout was inflated; choiceText is set only for the
     * matched layout.
     */
    static class GroupViewHolder {
        protected Button toggleButton;
        protected RelativeLayout imageContainer;
        protected RelativeLayout videoContainer;
        protected ImageView imageView;
        protected Button imageButton;
        protected TextView titleText;
        protected TextView statusText;
        public TextView choiceText;
        protected TextView numberText;
        protected ImageView imageThumb;
        protected ImageView playIcon;
        protected ImageView videoThumb;
        protected Button playButton;
    }
}
