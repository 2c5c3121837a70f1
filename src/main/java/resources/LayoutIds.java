/*
 * Gives the code one place to look up layout ids: each constant copies the id of a layout from the
 * generated app.R.layout table when the class is initialised, and code that inflates layouts can
 * refer to these names. Most constants carry the layout's own resource name, so renaming a layout
 * in the resources means changing it here too, or this class stops compiling.
 */
package resources;

/**
 * Maps the layouts the code names to their ids in the generated resource table (app.R).
 */
public abstract class LayoutIds {
    public static final int actionSheet = app.R.layout.actionSheet;
    public static final int activityEditExpirationDate = app.R.layout.activityEditExpirationDate;
    public static final int activityElementEdit = app.R.layout.activityElementEdit;
    public static final int activity_cascaded_goals = app.R.layout.activity_cascaded_goals;
    public static final int activity_chat_new_message = app.R.layout.activity_chat_new_message;
    public static final int activity_create_task = app.R.layout.activity_create_task;
    public static final int activity_examview_answerlist_header_layout = app.R.layout.activity_examview_answerlist_header_layout;
    public static final int activity_friend_requests = app.R.layout.activity_friend_requests;
    public static final int badge_progress_item = app.R.layout.badge_progress_item;
    public static final int category_dropdown_item = app.R.layout.category_dropdown_item;
    public static final int category_spinner_item = app.R.layout.category_spinner_item;
    public static final int detail_item = app.R.layout.detail_item;
    public static final int dialog_send_request = app.R.layout.dialog_send_request;
    /**
     * The constant's name differs from the layout it points to: this one reads the
     * fragment_event_dashboard_members layout.
     */
    public static final int fragmentEventDashboard = app.R.layout.fragment_event_dashboard_members;
    /**
     * Likewise mapped to a layout of another name, employee_list_fragment_members.
     */
    public static final int employeeListFragment = app.R.layout.employee_list_fragment_members;
    public static final int fragmentMetricsGroups = app.R.layout.fragmentMetricsGroups;
    public static final int fragmentMetricsSkills = app.R.layout.fragmentMetricsSkills;
    public static final int fragment_group_form = app.R.layout.fragment_group_form;
    public static final int goalsListingFragment = app.R.layout.goalsListingFragment;
    public static final int i5 = app.R.layout.i5;
    public static final int job_item = app.R.layout.job_item;
    public static final int quickSetupFragment = app.R.layout.quickSetupFragment;
    public static final int screenfragment_exam_fillblanks_layout = app.R.layout.screenfragment_exam_fillblanks_layout;
    public static final int screenfragment_exam_tracker_answer_list_layout = app.R.layout.screenfragment_exam_tracker_answer_list_layout;
    /**
     * Points at the profile variant of the dropdown item layout, not at a layout named
     * spinner_dropdown_item.
     */
    public static final int spinner_dropdown_item = app.R.layout.spinner_dropdown_item_profile;
    public static final int spinner_item = app.R.layout.spinner_item;
    public static final int tagChip = app.R.layout.tagChip;
    public static final int university_edit_languages = app.R.layout.university_edit_languages;
    public static final int unlockExamLayout = app.R.layout.unlockExamLayout;
}
