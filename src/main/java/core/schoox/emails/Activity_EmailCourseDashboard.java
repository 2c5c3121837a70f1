/*
 * Handles links to a members dashboard for a course, an exam or a curriculum. Ids come from the
 * bundle or the link's query. onRetry checks the academy and, if any id is positive, runs
 * PermissionCheckTask, which asks the server for access and stores the item's title. openTarget
 * then opens the matching listing screen. The task constructor, onPostExecute and openTarget all
 * use the same order (course, then exam, then curriculum), so a link carrying both a course id and
 * an exam id leads to the course dashboard.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.dashboard.employees.course.Activity_CourseDashboardMembersListing;
import core.schoox.dashboard.employees.curricula.Activity_CurriculumDashboardMembersListing;
import core.schoox.dashboard.employees.exam.Activity_ExamsDashboardMembersListing;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import org.json.JSONObject;

public class Activity_EmailCourseDashboard extends Activity_EmailBase {
    /**
     * A value of zero or less means that kind of target is absent; the positive checks below pick
     * the target.
     */
    private int courseId, examId, curriculumId, acadId;
    private String couponCode;

    /**
     * Set only from the permission response's title, just before openTarget runs.
     */
    private String courseName, examName, curriculumName;

    @Override
    protected Bundle buildArguments() {
        Bundle args = super.buildArguments();
        args.putInt("course_id", courseId);
        args.putInt("exam_id", examId);
        args.putInt("acadId", acadId);
        args.putString("couponCode", couponCode);
        args.putInt("curriculumId", curriculumId);
        return args;
    }

    @Override
    protected void stashArguments(Bundle args) {
        // The whole argument bundle is stashed through AppUtils, not a single field.
        AppUtils.saveCourseDashboardArguments(args);
    }

    @Override
    protected void onRetry() {
        if (!checkAcademy(acadId)) return;
        // When no id is positive, a generic error is shown and no request is made.
        if (courseId > 0 || examId > 0 || curriculumId > 0) {
            PermissionCheckTask task = new PermissionCheckTask(examId, courseId, couponCode, curriculumId);
            task.execute();
        } else {
            AppUtils.showGenericError(this);
        }
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        if (courseId > 0) {
            Intent i = new Intent(this, Activity_CourseDashboardMembersListing.class);
            Bundle b = new Bundle();
            b.putInt("courseId", courseId);

            b.putString("courseName", courseName);
            // The course listing always gets 0 for complianceDashboard from this path.
            b.putInt("complianceDashboard", 0);

            i.putExtras(b);
            Bundle buildArgs = super.buildArguments();
            // Only a retry adds task flags here; otherwise the listing opens on the current task.
            if (buildArgs.getBoolean("retry")) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(i);
            finish();
        } else if (examId > 0) {
            Intent i = new Intent(this, Activity_ExamsDashboardMembersListing.class);
            Bundle b = new Bundle();
            b.putInt("examId", examId);

            b.putString("examName", examName);

            i.putExtras(b);
            Bundle buildArgs = super.buildArguments();
            if (buildArgs.getBoolean("retry")) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(i);
            finish();
        } else if (curriculumId > 0) {
            Intent i = new Intent(this, Activity_CurriculumDashboardMembersListing.class);
            Bundle b = new Bundle();
            b.putInt("curriculumId", curriculumId);

            b.putString("curriculumName", curriculumName);

            i.putExtras(b);
            Bundle buildArgs = super.buildArguments();
            if (buildArgs.getBoolean("retry")) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        courseId = bundle.getInt("course_id");
        curriculumId = bundle.getInt("curriculumId");
        examId = bundle.getInt("exam_id");
        // A missing acadId reads as 0 from a bundle, while link parsing below uses -1.
        acadId = bundle.getInt("acadId");
        couponCode = bundle.getString("couponCode");

    }

    @Override
    protected void readUriArguments(Uri uri) {
        super.readUriArguments(uri);
        // Each parameter is parsed in its own try, so one missing or malformed value does not
        // reset the others. A missing id becomes 0, which the positive checks treat as absent.
        try {
            courseId = Integer.parseInt(uri.getQueryParameter("course_id"));
        } catch (Exception e) {
            courseId = 0;
        }
        try {
            examId = Integer.parseInt(uri.getQueryParameter("exam_id"));
        } catch (Exception e) {
            examId = 0;
        }
        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }
        try {
            // getQueryParameter gives null for an absent couponCode, and the course permission URL
            // then leaves the coupon out.
            couponCode = uri.getQueryParameter("couponCode");
        } catch (Exception e) {
            couponCode = null;
        }
        try {
            curriculumId = Integer.parseInt(uri.getQueryParameter("curriculumId"));
        } catch (Exception e) {
            curriculumId = 0;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("acadId", acadId);
        outState.putInt("course_id", courseId);
        outState.putInt("exam_id", examId);
        outState.putString("couponCode", couponCode);
        outState.putInt("curriculumId", curriculumId);
    }

    protected class PermissionCheckTask extends AsyncTask<String, String, String> {

        private String url;

        /**
         * acadId comes from the enclosing activity's field, not from a parameter. The url stays
         * null when no id is positive, a case that onRetry never lets through.
         */
        PermissionCheckTask(int ExamID, int CourseID, String couponCode, int curriculumId) {
            if (CourseID > 0) {
                url = AppUtils.baseUrl + "mobile/dashboard.php?action=check_permission_course_dashboard&acadId=" + acadId + "&courseId=" + CourseID;
                if (couponCode != null) {
                    // The coupon is sent only with course checks, and only when it is non-null.
                    url += "&couponCode=" + couponCode;
                }
            } else if (ExamID > 0) {
                url = AppUtils.baseUrl + "mobile/dashboard.php?action=check_permission_exam_dashboard&acadId=" + acadId + "&examId=" + ExamID;
            } else if (curriculumId > 0) {
                // The curriculum id goes to the server under the tpId parameter.
                url = AppUtils.baseUrl + "mobile/dashboard.php?action=check_permission_curriculum_dashboard&acadId=" + acadId + "&tpId=" + curriculumId;
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            return HttpClient.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A null response, meaning the request itself failed, shows a generic error.
            if (response == null) {
                AppUtils.showGenericError(Activity_EmailCourseDashboard.this);
                return;
            }

            try {
                if (courseId > 0) {
                    // getJSONObject throws when "data" is missing; the catch below logs that and
                    // shows a generic error.
                    JSONObject jObj = new JSONObject(response).getJSONObject("data");

                    // Any error key inside data means access is denied. The activity shows "No
                    // access" and stays open.
                    if (jObj.has("error") && jObj.get("error") != null) {
                        AppUtils.showMessage(Activity_EmailCourseDashboard.this, "No access");
                    } else {
                        // optString returns an empty string when title is missing, so the listing
                        // receives an empty name rather than null.
                        courseName = jObj.optString("title");

                        openTarget();
                    }

                } else if (examId > 0) {
                    JSONObject jObj = new JSONObject(response).getJSONObject("data");

                    if (jObj.has("error") && jObj.get("error") != null) {
                        AppUtils.showMessage(Activity_EmailCourseDashboard.this, "No access");
                    } else {
                        examName = jObj.optString("title");
                        openTarget();
                    }
                } else if (curriculumId > 0) {
                    JSONObject jObj = new JSONObject(response).getJSONObject("data");

                    if (jObj.has("error") && jObj.get("error") != null) {
                        AppUtils.showMessage(Activity_EmailCourseDashboard.this, "No access");
                    } else {
                        curriculumName = jObj.optString("title");
                        openTarget();
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showGenericError(Activity_EmailCourseDashboard.this);
            }
        }
    }
}
