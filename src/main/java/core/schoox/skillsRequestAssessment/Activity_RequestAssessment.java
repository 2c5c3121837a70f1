/*
 * Builds its form in code, without a layout: a member summary, a due date that opens a
 * DatePickerDialog, a frequency spinner and a send button. State comes from the intent extras or,
 * after recreation, from the bundle that onSaveInstanceState writes with the same keys, so the
 * chosen date and frequency survive. sendRequest posts the form through an ApiService.ApiTask and
 * disables the button while the task runs. The screen closes only when the reply has "success"
 * true; otherwise the server's message, or a default text, is shown.
 */
package core.schoox.skillsRequestAssessment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import models.Employee;

import org.json.JSONObject;

/**
 * Asks members for a skill assessment, or changes a request already made. Started with the picked
 * members ("employees") for a new request, or with "requestId", "date" (millis) and "frequency"
 * for an existing one; "academyId" in both. The due date and how often the assessment repeats are
 * chosen here; once the server accepts the request the screen closes with RESULT_OK.
 */
public class Activity_RequestAssessment extends SchooxActivity {
    /** Repeat choices: months between assessments, 0 for once. */
    private static final int[] FREQUENCIES = {0, 1, 3, 6, 12};
    /**
     * The titles line up by index with FREQUENCIES and are translated when the spinner is built;
     * the spinner position indexes both arrays.
     */
    private static final String[] FREQUENCY_TITLES = {"Once", "Every month", "Every 3 months", "Every 6 months", "Every year"};

    private long academyId;
    /**
     * 0 means a new request; any other value edits that request and changes the member text and
     * the button title.
     */
    private long requestId;
    private ArrayList employees;
    /**
     * Starts at the current time and holds the chosen due date; only its year, month and day are
     * shown and sent.
     */
    private final Calendar dueDate = Calendar.getInstance();
    private TextView dateText;
    private Spinner frequencySpinner;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        academyId = extras.getLong("academyId");
        requestId = extras.getLong("requestId", 0);
        employees = (ArrayList) extras.getSerializable("employees");
        if (employees == null)
            employees = new ArrayList();
        // With no date given, the default is one week ahead. Example: opened on the 28th of a
        // 30-day month, the default is the 5th of the next month, because Calendar rolls the month
        // over.
        long date = extras.getLong("date", 0);
        if (date > 0)
            dueDate.setTimeInMillis(date);
        else
            dueDate.add(Calendar.DAY_OF_MONTH, 7);

        // 16 dp in pixels, used as padding throughout; half of it spaces the date field.
        int pad = AppUtils.dpToPx(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView membersText = new TextView(this);
        // For a new request the picked members' names are joined with ", ", with no separator
        // before the first name.
        if (requestId == 0) {
            StringBuilder names = new StringBuilder();
            for (Object o : employees)
                names.append(names.length() == 0 ? "" : ", ").append(((Employee) o).name);
            membersText.setText(AppUtils.translate("Team Members") + ": " + names);
        } else {
            membersText.setText(AppUtils.translate("Edit request"));
        }
        root.addView(membersText);

        TextView dateLabel = new TextView(this);
        dateLabel.setText(AppUtils.translate("Due date"));
        dateLabel.setPadding(0, pad, 0, 0);
        root.addView(dateLabel);
        dateText = new TextView(this);
        dateText.setPadding(0, pad / 2, 0, pad / 2);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current due date. DatePicker months start at 0, the same
                // as Calendar months, so no conversion is needed either way.
                new DatePickerDialog(Activity_RequestAssessment.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // set changes only the date fields; the time of day stays, but it is never
                        // shown or sent.
                        dueDate.set(year, month, day);
                        showDate();
                    }
                }, dueDate.get(Calendar.YEAR), dueDate.get(Calendar.MONTH), dueDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        root.addView(dateText);
        showDate();

        TextView frequencyLabel = new TextView(this);
        frequencyLabel.setText(AppUtils.translate("Frequency"));
        root.addView(frequencyLabel);
        frequencySpinner = new Spinner(this);
        String[] titles = new String[FREQUENCY_TITLES.length];
        for (int i = 0; i < titles.length; i++)
            titles[i] = AppUtils.translate(FREQUENCY_TITLES[i]);
        frequencySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, titles));
        // Selects the entry whose months match. A value not in FREQUENCIES leaves the first entry,
        // Once, selected.
        int frequency = extras.getInt("frequency", 0);
        for (int i = 0; i < FREQUENCIES.length; i++)
            if (FREQUENCIES[i] == frequency)
                frequencySpinner.setSelection(i);
        root.addView(frequencySpinner);

        sendButton = new Button(this);
        sendButton.setText(AppUtils.translate(requestId == 0 ? "Send request" : "Save"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
        root.addView(sendButton);

        setContentView(root);
        setScreenTitle(AppUtils.translate("Request Assessment"));
    }

    private void showDate() {
        dateText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dueDate.getTime()));
    }

    private void sendRequest() {
        // A new request needs at least one member; an edit may have none.
        if (requestId == 0 && employees.isEmpty()) {
            AppUtils.showMessage(this, AppUtils.translate("Select at least one Team Member"));
            return;
        }
        final HashMap<String, Object> form = new HashMap<>();
        form.put("requestId", String.valueOf(requestId));
        // The date is sent as the shown text, yyyy-MM-dd; Locale.US keeps the digits ASCII
        // whatever the device language.
        form.put("date", dateText.getText().toString());
        form.put("frequency", String.valueOf(FREQUENCIES[frequencySpinner.getSelectedItemPosition()]));
        // Members are sent as indexed form fields userIds[0], userIds[1], and so on.
        for (int i = 0; i < employees.size(); i++)
            form.put("userIds[" + i + "]", String.valueOf(((Employee) employees.get(i)).id));
        final String url = AppUtils.baseUrl + "mobile/skillManagement.php?action=save_request&acadId=" + academyId;
        // The button stays disabled from onStart to onFinish, which blocks repeat taps while the
        // request is pending.
        new ApiService.ApiTask(new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                sendButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendButton.setEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // A reply without "success" true counts as a failure and keeps the screen open.
                if (result.optBoolean("success", false)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    AppUtils.showMessage(Activity_RequestAssessment.this, result.optString("message", AppUtils.translate("The request was not saved")));
                }
            }

            @Override
            public void onError(String result) {
                // A failed request shows a generic error and keeps the screen open for a retry.
                AppUtils.showError(Activity_RequestAssessment.this);
            }
        }) {
            @Override
            protected String performRequest(Void... params) {
                // The task's body: a form-encoded POST of the map to the save_request URL for this
                // academy.
                return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, form, null, true);
            }
        }.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("academyId", academyId);
        outState.putLong("requestId", requestId);
        outState.putSerializable("employees", employees);
        outState.putLong("date", dueDate.getTimeInMillis());
        // Stores months rather than the spinner index, so onCreate's lookup maps the value back to
        // a position.
        outState.putInt("frequency", FREQUENCIES[frequencySpinner.getSelectedItemPosition()]);
    }
}
