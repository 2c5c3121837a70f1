/*
 * Shows a RecyclerView list of either skill groups or job groups, each followed by one row per
 * past assessment while it is expanded. setAssessments or setGroups stores its source list, clears
 * the other source, and rebuilds the flat rows list; refresh rebuilds from whichever source is
 * non-null. View types 0 and 1 are skill and job headers bound by GroupViewHolder; 2 and 3 are
 * their score rows bound by ScoreViewHolder. Expanded headers are remembered as "viewType_itemId"
 * strings, so expansion survives rebuilds. Clicks go to the ActionListener, which must be set
 * before any tap, and setInstructorView and setExpanded must come before holders are created.
 */
package app.skills.model;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AssessmentAdapter extends RecyclerView.Adapter {
    
    /**
     * Base for every displayed row. viewType selects the holder and the click action, and together
     * with itemId it forms the expansion key.
     */
    public abstract static class ListRow {
        // 0: skill, 1: job, 2: skill assessment, 3: job assessment
        final int viewType;
        final int itemId;
        final String title;
        
        public ListRow(int viewType, int itemId, String title) {
            this.viewType = viewType;
            this.itemId = itemId;
            this.title = title;
        }
        /**
         * Each subclass chooses which of its fields take part in the hash.
         */
        @Override
        public abstract int hashCode();
    }
    
    public static class ScoreRow extends ListRow {
        final int groupId;
        final double scoreValue;
        final int displayMode;
        final ArrayList options;
        
        public ScoreRow(int viewType, int groupId, int itemId, String title, double scoreValue, int displayMode, ArrayList options) {
            super(viewType, itemId, title);
            this.groupId = groupId;
            this.scoreValue = scoreValue;
            this.displayMode = displayMode;
            this.options = options;
        }
        
        /**
         * Returns the title of the first option whose id equals value. A value of 100 matches the
         * very first option whatever its id. No match, or an empty options list, gives "".
         * Example: options with ids 1, 2, 3 and value 2 give the second title.
         */
        public String optionLabel(int value) {
            for (NamedEntry option : (ArrayList<NamedEntry>) options) {
                if (option.getId() == value || value == 100) {
                    return option.getTitle();
                }
            }
            return "";
        }
        
        @Override
        public int hashCode() {
            // displayMode and options do not take part in the hash.
            return Arrays.hashCode(new Object[]{viewType, itemId, title, groupId, scoreValue});
        }
    }
    
    public static class GroupRow extends ListRow {
        final int attemptCount;
        final String scoreText;
        final String detailText;
        final boolean hasDetails;
        /**
         * Filled from the rating type in both builders. bind treats 1 as a percent score, 2 as
         * showing the icon and 3 as smaller score text.
         */
        final int statusCode;
        final boolean isLocked;
        
        public GroupRow(int viewType, int itemId, String title, int attemptCount, boolean hasDetails, int statusCode, String scoreText, String detailText, boolean isLocked) {
            super(viewType, itemId, title);
            this.attemptCount = attemptCount;
            this.scoreText = scoreText;
            this.detailText = detailText;
            this.hasDetails = hasDetails;
            this.statusCode = statusCode;
            this.isLocked = isLocked;
        }
        
        @Override
        public int hashCode() {
            // hasDetails is part of the hash, so expanding or collapsing changes a header's hash;
            // score text, status and lock do not.
            return Arrays.hashCode(new Object[]{viewType, itemId, title, attemptCount, hasDetails});
        }
    }
    
    public static class GroupViewHolder extends RowViewHolder {
        /**
         * Copied at construction from the adapter's isInstructorView and isExpanded, so later
         * changes to those flags reach only newly created holders.
         */
        boolean canEdit;
        boolean isHidden;
        TextView titleView;
        TextView countView;
        Button assessButton;
        TextView scoreView;
        float defaultScoreSize;
        ImageView iconView;
        LinearLayout container;
        
        GroupViewHolder(View itemView, boolean canEdit, boolean isHidden) {
            super(itemView);
            this.canEdit = canEdit;
            this.isHidden = isHidden;
            container = itemView.findViewById(ViewIds.group_container);
            titleView = itemView.findViewById(ViewIds.title);
            countView = itemView.findViewById(ViewIds.previous_assessments);
            assessButton = itemView.findViewById(ViewIds.assess_button);
            scoreView = itemView.findViewById(ViewIds.score);
            // getTextSize returns pixels, so the restore below uses COMPLEX_UNIT_PX to get back
            // the layout's own size.
            defaultScoreSize = scoreView.getTextSize();
            iconView = itemView.findViewById(ViewIds.icon);
        }
        
        @Override
        public void bind(ListRow row) {
            super.bind(row);
            GroupRow groupRow = (GroupRow)row;
            titleView.setText(groupRow.title);
            assessButton.setText(AppUtils.translate("Assess"));
            // Score and icon appear only on skill headers (viewType 0), and only when the holder
            // is neither in edit mode nor hidden mode.
            if (groupRow.viewType != 0 || canEdit || isHidden) {
                scoreView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
            }
            else {
                scoreView.setVisibility(View.VISIBLE);
                // For status 1 a non-empty score "80" shows as "80%", or as "-" when detailText is
                // null. An empty score takes the else branch and shows "".
                if (groupRow.statusCode == 1 && !groupRow.scoreText.isEmpty()) {
                    if (groupRow.detailText == null) {
                        scoreView.setText("-");
                    } else {
                        scoreView.setText(String.format(Locale.getDefault(), "%s%%", groupRow.scoreText));
                    }
                } else {
                    scoreView.setText(groupRow.scoreText);
                }

                if (groupRow.statusCode == 3) {
                    // The smaller size is applied for status 3; other statuses restore the
                    // layout's original size.
                    scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultScoreSize);
                }
                
                // The icon shows only for status 2 with a non-empty score.
                iconView.setVisibility(groupRow.statusCode == 2 && !groupRow.scoreText.isEmpty() ? View.VISIBLE : View.GONE);
            }
            if (!groupRow.isLocked) {
                assessButton.setEnabled(true);
            }
            else {
                assessButton.setEnabled(false);
            }
            // For 3 attempts this shows "(3) Previous Assessments" with "(3)" in bold. The arrow
            // drawable reflects whether the header is expanded.
            if (groupRow.attemptCount > 0) {
                countView.setVisibility(View.VISIBLE);
                String preText = "(" + groupRow.attemptCount + ")";
                String text = preText + " " + AppUtils.translate("Previous Assessments");
                SpannableString spannable = new SpannableString(text);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, preText.length(), 0);
                countView.setText(spannable);
                countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, (groupRow.hasDetails ? DrawableRes.arrow_expanded : DrawableRes.arrow_collapsed), 0);
            }
            else {
                countView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Keeps the bound row so that click listeners, attached once per holder, read the row the
     * holder shows at click time.
     */
    public abstract static class RowViewHolder extends RecyclerView.ViewHolder {
        protected ListRow row;
        
        RowViewHolder(View itemView) {
            super(itemView);
        }
        
        public void bind(ListRow row) {
            this.row = row;
        }
    }
    
    public static class ScoreViewHolder extends RowViewHolder {
        TextView titleView;
        TextView valueView;
        float defaultValueSize;
        ImageView iconView;
        
        public ScoreViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            valueView = itemView.findViewById(ViewIds.value);
            defaultValueSize = valueView.getTextSize();
            iconView =  itemView.findViewById(ViewIds.icon);
        }
        
        @Override
        public void bind(ListRow row) {
            super.bind(row);
            ScoreRow scoreRow = (ScoreRow)row;
            titleView.setText(scoreRow.title);
            // displayMode comes from the rating type. Mode 1 truncates to a percent (87.6 gives
            // "87%"). Mode 2 shows the integer and the icon. Mode 3 shows the option label in 12sp
            // text. Any other mode leaves the views as the previous binding left them.
            switch (scoreRow.displayMode) {
                case 1:
                    valueView.setText(((int) scoreRow.scoreValue) + "%");
                    // The size is reset because holders are recycled, and mode 3 may have shrunk
                    // this view earlier.
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultValueSize);
                    iconView.setVisibility(View.GONE);
                    break;
                case 2:
                    valueView.setText(String.valueOf((int) scoreRow.scoreValue));
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultValueSize);
                    if (!valueView.getText().toString().isEmpty()) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    valueView.setText(scoreRow.optionLabel((int)scoreRow.scoreValue));
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    iconView.setVisibility(View.GONE);
                    break;
            }
        }
    }
    
    public interface ActionListener {
        void onSkillSelected(int jobId);
        
        void onItemClicked(int assessmentId, int skillId, boolean performedByInstructor);
        
        void onSkillClicked(int assessmentId, int jobId);
        
        void onItemAssessed(int itemId, boolean performedByInstructor);
    }
    
    /**
     * After either setter runs, exactly one of assessmentItems and groupItems is null. Before any
     * setter both are empty lists, so refresh builds an empty skill list.
     */
    private List assessmentItems = new ArrayList();
    private SparseArray assessmentsById = new SparseArray();
    private List groupItems = new ArrayList();
    private SparseArray groupsById = new SparseArray();
    private boolean isExpanded;
    private boolean isInstructorView;
    /**
     * Flat list of ListRow objects the adapter displays, replaced whole on every rebuild.
     */
    private List rows = new ArrayList();
    /**
     * Keys from makeKey of currently expanded headers.
     */
    private List expandedKeys = new ArrayList();
    private ActionListener listener;
    
    /**
     * Adds the key if absent and removes it if present; the caller must rebuild rows to show the
     * change.
     */
    private void toggleExpanded(String key) {
        if (expandedKeys.contains(key)) {
            //collapse row with this key
            expandedKeys.remove(key);
        } else {
            //expand row with this key
            expandedKeys.add(key);
        }
    }
    
    private ScoreViewHolder createScoreHolder(ViewGroup parent) {
        ScoreViewHolder holder = new ScoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.assessment_score_row, parent, false));
        // The holder is stored as the view's tag so the listener can find the holder and its
        // current row.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScoreViewHolder scoreHolder = (ScoreViewHolder)view.getTag();
                ScoreRow scoreRow = (ScoreRow)scoreHolder.row;
                // Skill score rows (2) report assessmentId and skillId; job score rows (3) report
                // assessmentId and jobId. Other types do nothing.
                switch (scoreRow.viewType) {
                    case 2:
                        listener.onItemClicked(scoreRow.itemId, scoreRow.groupId, false);
                        break;
                    case 3:
                        listener.onSkillClicked(scoreRow.itemId, scoreRow.groupId);
                        break;
                }
            }
        });
        return holder;
    }
    
    private GroupViewHolder createGroupHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The instructor flag becomes canEdit and the expanded flag becomes isHidden.
        GroupViewHolder holder = new GroupViewHolder(inflater.inflate(LayoutIds2.assessment_group_row, parent, false), isInstructorView, isExpanded);
        holder.container.setTag(holder);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupViewHolder groupHolder = (GroupViewHolder)view.getTag();
                // Toggles this header's key, then rebuilds every row so its score rows appear or
                // disappear.
                toggleExpanded(makeKey(groupHolder.row.viewType, groupHolder.row.itemId));
                refresh();
            }
        });
        holder.assessButton.setTag(holder);
        holder.assessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupViewHolder groupHolder = (GroupViewHolder)view.getTag();
                // On a skill header the button reports the skill id to onItemAssessed. On a job
                // header it reports the job id to onSkillSelected.
                switch (groupHolder.row.viewType) {
                    case 0:
                        listener.onItemAssessed(groupHolder.row.itemId, false);
                        break;
                    case 1:
                        listener.onSkillSelected(groupHolder.row.itemId);
                        break;
                }
            }
        });
        return holder;
    }
    
    /**
     * Each JobRecord yields a type-1 header keyed by job id, with empty score texts. The header is
     * locked unless the job is a new assessment. When the header's key is in expandedKeys and the
     * job has assessments, a type-3 row follows for each one. Example: job 7 with 2 assessments
     * and "1_7" expanded gives 3 rows.
     */
    private List buildGroupRows(List groups, boolean expanded) {
        List list = new ArrayList();
        for (Object obj : groups) {
            JobRecord job = (JobRecord)obj;
            int lastAssessment = job.getJobId();
            int itemCount = job.getAssessments().size();
            String key = makeKey(1, lastAssessment);
            GroupRow groupRow = new GroupRow(1, lastAssessment, job.getName(), itemCount, expandedKeys.contains(key), job.getRatingType(), "", "", (!job.isNewAssessment()));
            list.add(groupRow);
            if (itemCount > 0 && groupRow.hasDetails) {
                for (Object assessObj : job.getAssessments()) {
                    Assessment assessment = (Assessment)assessObj;
                    // Dates are multiplied by 1000 to get the milliseconds the formatter expects.
                    // The L suffix makes the product a long.
                    list.add(new ScoreRow(3, job.getJobId(), assessment.getAssessmentId(), DateTimeUtils.formatDefaultDateMillis(assessment.getDate() * 1000L), assessment.getValue(), job.getRatingType(), job.getLevels()));
                }
            }
        }
        return list;
    }
    
    /**
     * Same shape as buildGroupRows, with type-0 headers and type-2 rows keyed by skill id. Score
     * and rate come from the skill. The lock depends on isNewSelf in instructor view and on
     * isNewAssessment otherwise.
     */
    private List buildAssessmentRows(List assessments, boolean expanded) {
        List list = new ArrayList();
        for (Object obj : assessments) {
            UserSkill item = (UserSkill)obj;
            int itemId = item.getSkillId();
            int count = item.getAssessments().size();
            String key = makeKey(0, itemId);
            GroupRow groupRow = new GroupRow(0, itemId, item.getName(), count, expandedKeys.contains(key), item.getRatingType(), item.getScore(), item.getRate(), (isInstructorView ? !item.isNewSelf() : !item.isNewAssessment()));
            list.add(groupRow);
            if (count > 0 && groupRow.hasDetails) {
                for (Object assessObj : item.getAssessments()) {
                    Assessment assessment = (Assessment)assessObj;
                    list.add(new ScoreRow(2, item.getSkillId(), assessment.getAssessmentId(), DateTimeUtils.formatDefaultDateMillis(assessment.getDate() * 1000L), assessment.getValue(), item.getRatingType(), item.getLevels()));
                }
            }
        }
        return list;
    }
    
    /**
     * For example (0, 42) gives "0_42". The type prefix keeps skill 42 and job 42 apart.
     */
    private String makeKey(int viewType, int itemId) {
        return viewType + "_" + itemId;
    }
    
    /**
     * The diff is computed from the old and new lists before rows is swapped. rows is then set to
     * the new list before the updates are dispatched, so the adapter already reports the new size.
     * After that, every row is rebound.
     */
    private void updateRows(List oldList, List newList) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ScoreDiffCallback(oldList, newList));
        rows = newList;
        result.dispatchUpdatesTo(this);
        notifyDataSetChanged();
    }
    
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
    
    public void setInstructorView(boolean isInstructorView) {
        this.isInstructorView = isInstructorView;
    }
    
    /**
     * Switches to job mode. Clearing assessmentItems makes refresh rebuild from groups.
     */
    public void setGroups(List groups) {
        groupItems = groups;
        for (Object obj : groups) {
            JobRecord job = (JobRecord)obj;
            groupsById.put(job.getJobId(), job);
        }
        assessmentItems = null;
        updateRows(rows, buildGroupRows(groups, isExpanded));
    }
    
    /**
     * Switches to skill mode. Clearing groupItems makes refresh rebuild from assessments.
     */
    public void setAssessments(List assessments) {
        assessmentItems = assessments;
        for (Object obj : assessments) {
            UserSkill assessment = (UserSkill)obj;
            assessmentsById.put(assessment.getSkillId(), assessment);
        }
        groupItems = null;
        updateRows(rows, buildAssessmentRows(assessments, isExpanded));
    }
    
    @Override
    public int getItemCount() {
        return rows.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // The row's own viewType is returned, and onCreateViewHolder maps 0 and 1 to group holders
        // and every other type to score holders.
        return ((ListRow)rows.get(position)).viewType;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowViewHolder row = (RowViewHolder)holder;
        bindRow(row, position);
    }
    
    public void bindRow(RowViewHolder holder, int position) {
        holder.bind((ListRow)rows.get(position));
    }
    
    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1 || viewType == 0) {
            return createGroupHolder(parent);
        }
        return createScoreHolder(parent);
    }
    
    /**
     * Rebuilds from the current source using the current expandedKeys, giving assessments
     * priority.
     */
    public void refresh() {
        if (assessmentItems != null) {
            updateRows(rows, buildAssessmentRows(assessmentItems, isExpanded));
        } else if (groupItems != null) {
            updateRows(rows, buildGroupRows(groupItems, isExpanded));
        }
    }
    
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
