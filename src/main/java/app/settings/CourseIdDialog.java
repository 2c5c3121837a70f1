/*
 * Shows a small dialog that asks for a course id and, on OK, opens Activity_EmailCourseCard for
 * that id, while Cancel only dismisses it. The layout is inflated by hand and wrapped in an
 * AlertDialog, and its labels go through AppUtils.translate.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.utils.AppUtils;

import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

public class CourseIdDialog extends AppCompatDialogFragment {

    private EditText courseIdInput;

    private TextView confirmButton;

    /**
     * The arguments bundle is left empty because the dialog takes no parameters.
     */
    public static CourseIdDialog newInstance() {

        Bundle args = new Bundle();

        CourseIdDialog fragment = new CourseIdDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();

        View content = LayoutInflater.from(context).inflate(LayoutIds2.courseIdDialog, null);

        Dialog dialog  = new AlertDialog.Builder(context, StyleIds2.dialogTheme)
                .setView(content)
                .create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView header = content.findViewById(ViewIds.headerText);

        header.setText(AppUtils.translate("Type course id (number)"));

        courseIdInput = content.findViewById(ViewIds.courseIdInput);

        TextView cancelButton = content.findViewById(ViewIds.cancelButton);

        cancelButton.setText(AppUtils.translate("Cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmButton = content.findViewById(ViewIds.okButton);

        confirmButton.setText(AppUtils.translate("OK"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Integer.parseInt throws on empty, non-numeric or out-of-int-range text, for
                    // example "12a" or "99999999999", which lands in the catch instead of starting
                    // the activity.
                    int courseId = Integer.parseInt(courseIdInput.getText().toString());
                    Intent intent = new Intent(getContext(), Activity_EmailCourseCard.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("courseid", courseId);
                    bundle.putBoolean("fromPush", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                catch (Exception e) {
                    // On failure the typed text is replaced with a hint message and the dialog
                    // stays open.
                    courseIdInput.setText("Please type only the course id");
                }

            }
        });

        return dialog;

    }

}
