/*
 * Gives each layout resource the code inflates a field of the same name, holding the id that
 * app.R.layout assigns to that layout file. The class is abstract and has only static fields, so
 * it is read and not instantiated itself; each value is copied once, when the class is first
 * initialized.
 */
package res;

/**
 * Maps the layouts the code names to their ids in the generated resource table (app.R).
 */
public abstract class LayoutIds {
    /**
     * Each name matches a layout file name in res/layout; removing or renaming that file makes the
     * matching line here fail to compile, so the two must change together.
     */
    public static final int activity_accept_decline_pending_requests = app.R.layout.activity_accept_decline_pending_requests;
    public static final int activity_add_external_credits_certificates = app.R.layout.activity_add_external_credits_certificates;
    public static final int activity_app_rating_feedback = app.R.layout.activity_app_rating_feedback;
    public static final int activity_chat_new_message = app.R.layout.activity_chat_new_message;
    public static final int activity_create_task = app.R.layout.activity_create_task;
    public static final int activity_credits_pending_requests = app.R.layout.activity_credits_pending_requests;
    public static final int activity_my_on_boarding_profile = app.R.layout.activity_my_on_boarding_profile;
    public static final int activity_new_settings = app.R.layout.activity_new_settings;
    public static final int activity_vignette = app.R.layout.activity_vignette;
    /**
     * The field name must equal the resource name exactly, numeric suffix included, for the app.R
     * reference to resolve.
     */
    public static final int cover_layout_2 = app.R.layout.cover_layout_2;
    /**
     * Dialog layouts sit among the others in plain alphabetical order; the order of the fields has
     * no effect on their values.
     */
    public static final int dialog_app_rating = app.R.layout.dialog_app_rating;
    public static final int dialog_update_goal_status = app.R.layout.dialog_update_goal_status;
    /**
     * The step_item layouts (event, exam, job training, lecture, poll) share a naming pattern but
     * are separate resources, each with its own id.
     */
    public static final int event_step_item = app.R.layout.event_step_item;
    public static final int exam_step_item = app.R.layout.exam_step_item;
    public static final int fragment_about_goal_card = app.R.layout.fragment_about_goal_card;
    public static final int fragment_admin = app.R.layout.fragment_admin;
    public static final int fragment_chat_goal_card = app.R.layout.fragment_chat_goal_card;
    public static final int fragment_event_contact_instructor = app.R.layout.fragment_event_contact_instructor;
    public static final int fragment_goal_about = app.R.layout.fragment_goal_about;
    public static final int fragment_my_onboarding = app.R.layout.fragment_my_onboarding;
    public static final int fragment_on_boarding_dashboard = app.R.layout.fragment_on_boarding_dashboard;
    public static final int fragment_tasks_goal_card = app.R.layout.fragment_tasks_goal_card;
    public static final int job_training_step_item = app.R.layout.job_training_step_item;
    public static final int lecture_step_item = app.R.layout.lecture_step_item;
    public static final int my_terms = app.R.layout.my_terms;
    public static final int poll_step_item = app.R.layout.poll_step_item;
    /**
     * To add a layout, add a line with the file's name both as the field and after app.R.layout,
     * keeping the alphabetical order; a duplicate field name is a compile error.
     */
    public static final int row_admin_item = app.R.layout.row_admin_item;
    public static final int row_admin_section = app.R.layout.row_admin_section;
    public static final int row_credits_pending_requests = app.R.layout.row_credits_pending_requests;
    public static final int row_employee_type = app.R.layout.row_employee_type;
    public static final int row_event_contact_instructor = app.R.layout.row_event_contact_instructor;
    public static final int row_pending_requests_with_actions = app.R.layout.row_pending_requests_with_actions;
    public static final int row_profile_credits = app.R.layout.row_profile_credits;
    public static final int row_settings_choice = app.R.layout.row_settings_choice;
    public static final int row_settings_info = app.R.layout.row_settings_info;
    public static final int row_settings_new_page = app.R.layout.row_settings_new_page;
    public static final int row_settings_new_switch = app.R.layout.row_settings_new_switch;
    public static final int row_settings_section = app.R.layout.row_settings_section;
    /**
     * The four row_vignette_ layouts are distinct resources; each field takes only the id of its
     * own file.
     */
    public static final int row_vignette_question_answer = app.R.layout.row_vignette_question_answer;
    public static final int row_vignette_section_answer = app.R.layout.row_vignette_section_answer;
    public static final int row_vignette_section_question = app.R.layout.row_vignette_section_question;
    public static final int row_vignette_section_title = app.R.layout.row_vignette_section_title;
}
