/*
 * Copies each view id from app.R.id into a field of the same name, read when this class
 * initialises, so the values always match the generated table. Whether a field is a compile-time
 * constant, and so can label a switch case, depends on whether the matching app.R.id field is
 * itself a final constant.
 */
package app.resources2;

/**
 * Maps the view ids the code names to their ids in the generated resource table (app.R).
 */
public abstract class Ids {
    /**
     * Each field names an app.R.id field directly, so removing or renaming that id in the
     * resources stops this class compiling; the two must change together.
     */
    public static final int btn_results = app.R.id.btn_results;
    public static final int btn_resume = app.R.id.btn_resume;
    public static final int btn_start = app.R.id.btn_start;
    /**
     * ed_code and tv_code are different ids that share a stem; only the prefix tells them apart.
     */
    public static final int ed_code = app.R.id.ed_code;
    public static final int iv_attempt = app.R.id.iv_attempt;
    public static final int iv_best_result = app.R.id.iv_best_result;
    public static final int ll_best_attempt = app.R.id.ll_best_attempt;
    public static final int ll_instructions = app.R.id.ll_instructions;
    public static final int ll_previous_attempts = app.R.id.ll_previous_attempts;
    public static final int ll_reviewer = app.R.id.ll_reviewer;
    public static final int rl_center_exam = app.R.id.rl_center_exam;
    public static final int rl_code = app.R.id.rl_code;
    public static final int tv_attempt_date = app.R.id.tv_attempt_date;
    public static final int tv_attempts = app.R.id.tv_attempts;
    /**
     * Label and value ids pair up by a shared stem, as tv_attempts_allowed_label with
     * tv_attempts_allowed_value, and the same holds for the final score, high score, realtime
     * score, skip questions, time limit and waiting time ids below.
     */
    public static final int tv_attempts_allowed_label = app.R.id.tv_attempts_allowed_label;
    public static final int tv_attempts_allowed_value = app.R.id.tv_attempts_allowed_value;
    public static final int tv_attempts_header = app.R.id.tv_attempts_header;
    public static final int tv_attempts_label = app.R.id.tv_attempts_label;
    public static final int tv_best_header = app.R.id.tv_best_header;
    public static final int tv_best_result = app.R.id.tv_best_result;
    public static final int tv_best_result_label = app.R.id.tv_best_result_label;
    public static final int tv_code = app.R.id.tv_code;
    public static final int tv_description = app.R.id.tv_description;
    public static final int tv_exam_settings = app.R.id.tv_exam_settings;
    public static final int tv_final_score_label = app.R.id.tv_final_score_label;
    public static final int tv_final_score_value = app.R.id.tv_final_score_value;
    public static final int tv_high_score_label = app.R.id.tv_high_score_label;
    public static final int tv_high_score_value = app.R.id.tv_high_score_value;
    public static final int tv_instructions = app.R.id.tv_instructions;
    public static final int tv_instructions_title = app.R.id.tv_instructions_title;
    public static final int tv_last_attempt = app.R.id.tv_last_attempt;
    public static final int tv_message = app.R.id.tv_message;
    public static final int tv_percent = app.R.id.tv_percent;
    public static final int tv_realtime_score_label = app.R.id.tv_realtime_score_label;
    public static final int tv_realtime_score_value = app.R.id.tv_realtime_score_value;
    public static final int tv_reviewer = app.R.id.tv_reviewer;
    public static final int tv_reviewer_label = app.R.id.tv_reviewer_label;
    public static final int tv_reviewer_name = app.R.id.tv_reviewer_name;
    public static final int tv_skip_questions_label = app.R.id.tv_skip_questions_label;
    public static final int tv_skip_questions_value = app.R.id.tv_skip_questions_value;
    public static final int tv_time_limit_label = app.R.id.tv_time_limit_label;
    public static final int tv_time_limit_value = app.R.id.tv_time_limit_value;
    public static final int tv_wait = app.R.id.tv_wait;
    public static final int tv_waiting_time_label = app.R.id.tv_waiting_time_label;
    public static final int tv_waiting_time_value = app.R.id.tv_waiting_time_value;
}
