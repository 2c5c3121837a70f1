/*
 * Shows a bottom sheet of actions for one Course: each row gets a localized label, is shown or
 * hidden from the course's own flags, and on tap hands the course to a CourseOptionsListener and
 * dismisses the sheet. The listener is resolved in onAttach from the parent fragment or, lacking
 * one, the host activity, and onCreate falls back to the target fragment. onCreate also reads the
 * course back from the arguments that newInstance wrote. onCreateView therefore needs both
 * callbacks to have run first, because all ten click handlers use listener and course.
 */
package core.schoox.course_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.utils.AppUtils;

import app.discussion2.ContentItem;
import app.discussion2.ListItem;

import app.resources2.Course;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CourseOptionsSheet extends BottomSheetDialogFragment {
    /**
     * Read from the arguments in onCreate. It drives every visibility decision in onCreateView and
     * is passed to each listener call.
     */
    private Course course;
    private int mode;
    /**
     * Resolved at most once per instance, because the guard in onAttach keeps a listener that is
     * already set.
     */
    private CourseOptionsListener listener;

    /**
     * Built from the class's simple name, so the key is "CourseOptionsSheet.course". The mode
     * value uses the plain key "mode".
     */
    private static final String ARG_COURSE = CourseOptionsSheet.class.getSimpleName() + ".course";

    /**
     * Interface for handling course options actions
     */
    public interface CourseOptionsListener {
        /**
         * Each callback receives the Course the sheet was created with, and it runs just before
         * the sheet dismisses itself.
         */
        void onEditCourseInfo(Course course);

        void onAssignCourse(Course course);

        void onUnassignCourse(Course course);

        void onDropOut(Course course);

        void onInviteToEnroll(Course course);

        void onSendAnnouncements(Course course);

        void onViewCertificate(Course course);

        void onStepManagement(Course course);

        void onPendingRequests(Course course);

        void onDownloadLectures(Course course);
    }

    /**
     * Creates a new instance of CourseOptionsSheet
     */
    public static CourseOptionsSheet newInstance(Course course, int mode) {
        // Course and mode travel in the arguments bundle, which survives fragment recreation.
        // onCreate reads them from there rather than from fields set here.
        CourseOptionsSheet fragment = new CourseOptionsSheet();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COURSE, course);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach can run again after a detach; this return keeps the listener that was found the
        // first time.
        if (listener != null) return;

        // A parent fragment takes priority. The activity is tried only when the sheet was added
        // through the activity's own fragment manager.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            try {
                listener = (CourseOptionsListener) parentFragment;
            } catch (ClassCastException ce) {
                // Rethrown with the host's name, so the crash message says which class lacks the
                // interface.
                throw new ClassCastException(parentFragment.toString() +
                        " must implement " + CourseOptionsListener.class.getCanonicalName());
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (CourseOptionsListener) activity;
            } catch (ClassCastException ce) {
                throw new ClassCastException(activity.toString() +
                        " must implement " + CourseOptionsListener.class.getCanonicalName());
            }
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Fall back to the target fragment as listener
        if (listener == null) {
            // A null target casts without error and leaves listener null. The catch only fires for
            // a non-null target that does not implement the interface.
            Fragment targetFragment = getTargetFragment();
            try {
                listener = (CourseOptionsListener) targetFragment;
            } catch (ClassCastException ce) {
                throw new ClassCastException(targetFragment.toString() +
                        " must implement " + CourseOptionsListener.class.getCanonicalName());
            }
        }

        // Get course and mode from arguments
        Bundle args = getArguments();
        // getArguments() is dereferenced directly, so the sheet must be created through
        // newInstance or this line throws.
        course = (Course) args.getSerializable(ARG_COURSE);
        mode = args.getInt("mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view is not attached here. The fragment then uses
        // the returned view as the sheet's content.
        View view = inflater.inflate(LayoutIds2.COURSE_OPTIONS, null);

        // Invite to enroll
        TextView titleInviteText = view.findViewById(ViewIds.INVITE_TEXT);
        titleInviteText.setText(AppUtils.localize("Invite to Enroll"));
        view.findViewById(ViewIds.INVITE_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInviteToEnroll(course);
                dismiss();
            }
        });
        // Invite to Enroll appears only while course.isInProgress() is true.
        view.findViewById(ViewIds.INVITE_BUTTON).setVisibility(course.isInProgress() ? View.VISIBLE : View.GONE);

        // Edit course
        TextView titleText = view.findViewById(ViewIds.EDIT_INFO_TEXT);
        titleText.setText(AppUtils.localize("Edit Course Info"));
        view.findViewById(ViewIds.EDIT_INFO_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditCourseInfo(course);
                dismiss();
            }
        });
        // The Edit button's visibility follows hasCertificate().
        view.findViewById(ViewIds.EDIT_INFO_BUTTON).setVisibility(course.hasCertificate() ? View.VISIBLE : View.GONE);

        // Assign course
        TextView titleAssignText = view.findViewById(ViewIds.ASSIGN_TEXT);
        // Expired courses get the longer label that mentions employees. The Unassign row below
        // switches its label on the same isExpired() test.
        if (course.isExpired()) {
            titleAssignText.setText(AppUtils.localize("Assign course to employees"));
        } else {
            titleAssignText.setText(AppUtils.localize("Assign Course"));
        }
        view.findViewById(ViewIds.ASSIGN_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAssignCourse(course);
                dismiss();
            }
        });

        // Unassign course
        TextView titleUnassignText = view.findViewById(ViewIds.UNASSIGN_TEXT);
        if (course.isExpired()) {
            titleUnassignText.setText(AppUtils.localize("Unassign Course from Employees"));
        } else {
            titleUnassignText.setText(AppUtils.localize("Unassign Course"));
        }
        view.findViewById(ViewIds.UNASSIGN_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUnassignCourse(course);
                dismiss();
            }
        });
        // Assign and Unassign share one condition, so they always appear and hide together. For
        // example, isApproved() false with isExpired() true still shows both rows.
        view.findViewById(ViewIds.ASSIGN_BUTTON).setVisibility(
                (course.isApproved() || course.isExpired()) ? View.VISIBLE : View.GONE);
        view.findViewById(ViewIds.UNASSIGN_BUTTON).setVisibility(
                (course.isApproved() || course.isExpired()) ? View.VISIBLE : View.GONE);

        // Send announcements
        TextView titleAnnouncementsText = view.findViewById(ViewIds.ANNOUNCEMENTS_TEXT);
        titleAnnouncementsText.setText(AppUtils.localize("Send Announcements"));
        view.findViewById(ViewIds.ANNOUNCEMENTS_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSendAnnouncements(course);
                dismiss();
            }
        });
        // Send Announcements depends only on isCompleted().
        view.findViewById(ViewIds.ANNOUNCEMENTS_BUTTON).setVisibility(course.isCompleted() ? View.VISIBLE : View.GONE);
        // This is the second visibility set on the Edit button; it keeps the button tied to
        // hasCertificate(), as set above.
        view.findViewById(ViewIds.EDIT_INFO_BUTTON).setVisibility(course.hasCertificate() ? View.VISIBLE : View.GONE);

        // View certificate
        TextView titleCertificateText = view.findViewById(ViewIds.CERTIFICATE_TEXT);
        titleCertificateText.setText(AppUtils.localize("View Certificate"));
        view.findViewById(ViewIds.CERTIFICATE_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewCertificate(course);
                dismiss();
            }
        });
        // Each of the next rows hangs on one flag: Certificate on isCertificateAvailable(), Drop
        // out on isAvailable(), Step Management on hasFiles() and Pending on isCertified().
        view.findViewById(ViewIds.CERTIFICATE_BUTTON).setVisibility(course.isCertificateAvailable() ? View.VISIBLE : View.GONE);

        // Drop out
        TextView titleDropOutText = view.findViewById(ViewIds.DROP_OUT_TEXT);
        titleDropOutText.setText(AppUtils.localize("Drop out"));
        view.findViewById(ViewIds.DROP_OUT_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDropOut(course);
                dismiss();
            }
        });
        view.findViewById(ViewIds.DROP_OUT_BUTTON).setVisibility(course.isAvailable() ? View.VISIBLE : View.GONE);

        // Step management
        TextView titleStepManagementText = view.findViewById(ViewIds.STEP_MANAGEMENT_TEXT);
        titleStepManagementText.setText(AppUtils.localize("Step Management"));
        view.findViewById(ViewIds.STEP_MANAGEMENT_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStepManagement(course);
                dismiss();
            }
        });
        view.findViewById(ViewIds.STEP_MANAGEMENT_BUTTON).setVisibility(course.hasFiles() ? View.VISIBLE : View.GONE);

        // Pending requests
        TextView titlePendingText = view.findViewById(ViewIds.PENDING_TEXT);
        titlePendingText.setText(AppUtils.localize("Pending Enrollment Requests"));
        view.findViewById(ViewIds.PENDING_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPendingRequests(course);
                dismiss();
            }
        });
        view.findViewById(ViewIds.PENDING_BUTTON).setVisibility(course.isCertified() ? View.VISIBLE : View.GONE);

        // Download document lectures
        TextView titleDownloadLecturesText = view.findViewById(ViewIds.DOWNLOAD_TEXT);
        titleDownloadLecturesText.setText(AppUtils.localize("Download Document Lectures"));
        view.findViewById(ViewIds.DOWNLOAD_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadLectures(course);
                dismiss();
            }
        });

        // The loop stops at the first ContentItem whose getSummary3() maps to a non-null document
        // type, and other ListItem kinds are skipped. An empty unit list leaves the flag false,
        // which hides the Download row.
        boolean containsDocumentLecture = false;
        for (ListItem listItem : course.getUnits()) {
            if (listItem instanceof ContentItem && AppUtils.getDocumentType(((ContentItem) listItem).getSummary3()) != null) {
                containsDocumentLecture = true;
                break;
            }
        }

        // Download is shown only when all three hold, for example a course whose document lectures
        // may be downloaded (canDownloadDocumentLectures) with one document lecture, enrolled or
        // active; such a course without any document lecture stays hidden.
        view.findViewById(ViewIds.DOWNLOAD_BUTTON).setVisibility(
                course.isDownloadable() && containsDocumentLecture && (course.isEnrolledFlag() || course.isActiveFlag())
                        ? View.VISIBLE : View.GONE);

        // Only labels, listeners and visibility are set here. The sheet's behaviour is fixed once
        // the view exists, and later changes to course are not reflected.
        return view;
    }

}
