/*
 * Screen that loads, edits and saves a user's automated response for one academy. onCreateView
 * reads the academy id, binds views, sets localized labels and listeners, hides the content behind
 * a loading view and starts a fetch, whose callback fills the shared response object and the
 * inputs. The switch, the clear icon and the date pickers (which call back into onDateChosen)
 * change that same response object directly, while subject and message are copied from the inputs
 * only at save time. saveResponse validates an enabled response and posts it, and a successful
 * save finishes the hosting activity.
 */
package app.autoresponse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements OnDateChosenListener so the date picker dialogs can hand the chosen day back to this
 * fragment.
 */
public class AutoResponseFragment extends BaseFragment implements DatePickerFragment.OnDateChosenListener
{
    /**
     * Comes from the saved state or the arguments, and stays 0 when neither holds it; it is sent
     * as is with both the fetch and the save request.
     */
    private long academyId;
    /**
     * The single working copy of the response: replaced whole by a successful parse, otherwise
     * edited in place by the listeners and handed to the save task. Days are epoch seconds, with 0
     * meaning unset.
     */
    private AutomatedResponse response;
    private View rootView;

    /**
     * contentView stays hidden until a fetch returns a non-null result; loadingView covers the
     * screen meanwhile.
     */
    private RelativeLayout contentView, loadingView;
    private Switch enableSwitch;
    private Button saveButton;
    private ImageView clearLastDayIcon;
    private EditText subjectInput, messageInput;
    private TextView titleText, firstDayLabel, lastDayLabel, optionalLabel, subjectLabel, messageLabel, lastDayValue
            , firstDayValue, startsOnLabel, endsOnLabel, subjectHelpText;
    /**
     * Holds the date and text fields, and is shown only while the switch is on.
     */
    private LinearLayout extraContainer;
    /**
     * Both callbacks are created in bindListeners, so that method must run before either task is
     * started.
     */
    private ApiService.ApiTaskListener fetchCallback, saveCallback;

    /**
     * Wires the clicks and builds both API callbacks. It must run after bindViews, because every
     * listener target is a field that bindViews fills.
     */
    private void bindListeners()
    {
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                saveResponse();
            }
        });

        enableSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the enabled flag changes here; days, subject and message keep their values,
                // so turning the switch back on restores them.
                response.setEnabled(enableSwitch.isChecked());
                extraContainer.setVisibility(enableSwitch.isChecked() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        clearLastDayIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 0 marks no last day. setLastDay leaves 0 untouched, so a later save sends 0 for
                // lastDay.
                response.setLastDay(0);
                lastDayValue.setText(AppUtils.localize("No last day"));
                lastDayValue.setTextColor(getResources().getColor(ColorRes.placeholderText));
            }
        });

        // Both date views share one listener, which tells them apart by their view tag.
        firstDayValue.setOnClickListener(dateClickListener);
        lastDayValue.setOnClickListener(dateClickListener);

        fetchCallback = new ApiService.ApiTaskListener()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onFinish()
            {

            }

            @Override
            public void onSuccess(JSONObject result)
            {
                // A null body counts as failure: the loader is removed but the content stays
                // hidden.
                if (result == null)
                {
                    AppUtils.showError(getActivity());
                    loadingView.setVisibility(View.GONE);
                    return;
                }

                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                // parse expects the body under a data object and returns null on any parse error.
                // That case reaches the error branch below with the content already shown and the
                // empty response from onCreateView still in place.
                AutomatedResponse parsed = AutomatedResponse.parse(result.toString());

                if (parsed != null)
                {
                    response = parsed;
                    enableSwitch.setChecked(response.isEnabled());

                    // Clears any error background left over from an earlier validation.
                    subjectInput.setBackgroundResource(DrawableRes.inputBackground);
                    messageInput.setBackgroundResource(DrawableRes.inputBackground);
                    firstDayValue.setBackgroundResource(DrawableRes.inputBackground);

                    subjectInput.setText(response.getSubject());
                    messageInput.setText(response.getMessage());

                    if (response.getFirstDay() != 0)
                    {
                        // Stored days are seconds, so they are scaled to milliseconds for
                        // formatting; e.g. 1700000000 becomes 1700000000000.
                        firstDayValue.setText(DateTimeUtils.formatDefaultDateMillis(response.getFirstDay() * 1_000));
                        firstDayValue.setTextColor(getResources().getColor(ColorRes.dateText));
                    }
                    else
                    {
                        // With no first day, today's date is shown as an example in the
                        // placeholder color. The response keeps 0, so validation still flags the
                        // field.
                        firstDayValue.setText(String.format(AppUtils.localize("e.g. %s"), DateTimeUtils.formatDefaultDate(new Date(System.currentTimeMillis()))));
                        firstDayValue.setTextColor(getResources().getColor(ColorRes.placeholderText));
                    }

                    if (response.getLastDay() != 0)
                    {
                        lastDayValue.setText(DateTimeUtils.formatDefaultDateMillis(response.getLastDay() * 1_000));
                        lastDayValue.setTextColor(getResources().getColor(ColorRes.dateText));
                    }
                    else
                    {
                        lastDayValue.setText(AppUtils.localize("No last day"));
                        lastDayValue.setTextColor(getResources().getColor(ColorRes.placeholderText));
                    }

                    extraContainer.setVisibility(enableSwitch.isChecked() ? View.VISIBLE : View.GONE);
                }
                else
                    AppUtils.showError(getActivity());
            }

            // Handled like a null result: the error is shown, the loader is removed and the
            // content stays hidden.
            @Override
            public void onError(String result)
            {
                AppUtils.showError(getActivity());
                loadingView.setVisibility(View.GONE);
            }
        };

        saveCallback = new ApiService.ApiTaskListener()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onFinish()
            {

            }

            // Any successful reply closes the hosting activity; the body is not inspected.
            @Override
            public void onSuccess(JSONObject result)
            {
                loadingView.setVisibility(View.GONE);
                getActivity().finish();
            }

            @Override
            public void onError(String result)
            {
                loadingView.setVisibility(View.GONE);
                AppUtils.showError(getActivity());
            }
        };
    }

    /**
     * Looks up every view in rootView, so it must run after the layout is inflated and before
     * setLabels or bindListeners touch these fields.
     */
    private void bindViews()
    {
        extraContainer = rootView.findViewById(ViewIds.extraContainer);

        contentView = rootView.findViewById(ViewIds.contentView);
        loadingView = rootView.findViewById(ViewIds.loadingView);

        enableSwitch = rootView.findViewById(ViewIds.enableSwitch);
        saveButton = rootView.findViewById(ViewIds.saveButton);
        clearLastDayIcon = rootView.findViewById(ViewIds.clearLastDayIcon);

        subjectInput = rootView.findViewById(ViewIds.subjectInput);
        messageInput = rootView.findViewById(ViewIds.messageInput);

        titleText = rootView.findViewById(ViewIds.titleText);
        firstDayLabel = rootView.findViewById(ViewIds.firstDayLabel);
        lastDayLabel = rootView.findViewById(ViewIds.lastDayLabel);
        optionalLabel = rootView.findViewById(ViewIds.optionalLabel);
        subjectLabel = rootView.findViewById(ViewIds.subjectLabel);
        messageLabel = rootView.findViewById(ViewIds.messageLabel);
        lastDayValue = rootView.findViewById(ViewIds.lastDayValue);
        firstDayValue = rootView.findViewById(ViewIds.firstDayValue);
        startsOnLabel = rootView.findViewById(ViewIds.startsOnLabel);
        endsOnLabel = rootView.findViewById(ViewIds.endsOnLabel);
        subjectHelpText = rootView.findViewById(ViewIds.subjectHelpText);
    }

    /**
     * Puts the id in the arguments bundle under academyId, where readArguments reads it back,
     * including after recreation.
     */
    public static AutoResponseFragment newInstance(long academyId)
    {
        AutoResponseFragment fragment = new AutoResponseFragment();

        Bundle args = new Bundle();
        args.putLong("academyId", academyId);

        fragment.setArguments(args);

        return fragment;
    }

    private void readArguments(Bundle savedInstanceState)
    {
        // A saved state bundle holding the id takes priority over the arguments; with neither, academyId stays 0.
        Bundle args = savedInstanceState != null && savedInstanceState.containsKey("academyId") ? savedInstanceState : getArguments();

        if (args != null)
        {
            academyId = args.getLong("academyId");
        }
    }

    /**
     * Copies the text inputs into the response, resets every error background and, only when the
     * response is enabled, validates before posting; a disabled response is posted without checks.
     * Each failing check marks its own field, so with firstDay 0 and an empty subject both fields
     * turn red before the method stops.
     */
    private void saveResponse()
    {
        response.setSubject(subjectInput.getText().toString());
        response.setMessage(messageInput.getText().toString());

        subjectInput.setBackgroundResource(DrawableRes.inputBackground);
        messageInput.setBackgroundResource(DrawableRes.inputBackground);
        firstDayValue.setBackgroundResource(DrawableRes.inputBackground);

        if (response.isEnabled())
        {
            boolean allowed = true;

            if (response.getFirstDay() == 0)
            {
                allowed = false;
                firstDayValue.setBackgroundResource(DrawableRes.inputErrorBackground);
            }
            else if (response.getLastDay() != 0 && response.getFirstDay() > response.getLastDay())
            {
                // Reached when a last day is set and falls before the first day; the first-day
                // field is the one marked.
                allowed = false;
                firstDayValue.setBackgroundResource(DrawableRes.inputErrorBackground);
            }

            if (response.getSubject().isEmpty())
            {
                allowed = false;
                subjectInput.setBackgroundResource(DrawableRes.inputErrorBackground);
            }

            if (response.getMessage().isEmpty())
            {
                allowed = false;
                messageInput.setBackgroundResource(DrawableRes.inputErrorBackground);
                // An empty message returns at once, after the earlier checks have already marked
                // their fields.
                return;
            }

            if (!allowed)
                return;
        }

        // The user id comes from the application instance, and the save callback receives the
        // reply.
        new SaveAutomatedResponseTask(academyId, Application_Schoox.getInstance().getUserId(), response, saveCallback).execute();
    }

    /**
     * Passes each English text through AppUtils.localize before it is shown.
     */
    private void setLabels()
    {
        titleText.setText(AppUtils.localize("Turn On Automated Response"));
        firstDayLabel.setText(AppUtils.localize("First Day"));
        lastDayLabel.setText(AppUtils.localize("Last Day"));
        optionalLabel.setText(AppUtils.localize("Optional"));
        startsOnLabel.setText(AppUtils.localize("The auto response will start on:"));
        endsOnLabel.setText(AppUtils.localize("The auto response will end on:"));
        subjectLabel.setText(AppUtils.localize("Subject"));
        subjectHelpText.setText(AppUtils.localize("Write a subject for the response"));
        messageLabel.setText(AppUtils.localize("Message"));
        subjectInput.setHint(AppUtils.localize("Write a subject\u2026"));
        messageInput.setHint(AppUtils.localize("Senders will see this message"));
        saveButton.setText(AppUtils.localize("Save"));
    }

    /**
     * Opens a date picker seeded with the stored day, or with today when none is set, and gives it
     * a type of 1 or 2 that matches what onDateChosen checks.
     */
    private final View.OnClickListener dateClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            DialogFragment newFragment = new DialogFragment();

            // Today at midnight in the user's time zone. Milliseconds are not reset, but the
            // division by 1000 below drops them, giving epoch seconds.
            Calendar todayCalendar = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
            todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.SECOND, 0);

            long today = (todayCalendar.getTimeInMillis() / 1_000);
            // The view tag tells which date is picked: 1 = first day, 2 = last day
            int type = Integer.parseInt((String) v.getTag());

            switch (type)
            {
                case 1:
                {
                    // The seed date is in seconds, while today is passed scaled to milliseconds.
                    long date = response.getFirstDay() != 0 ? response.getFirstDay() : today;
                    newFragment = DatePickerFragment.newInstance(
                            AutoResponseFragment.this, date,today * 1_000, 1L);

                    break;
                }

                case 2:
                {
                    long date = response.getLastDay() != 0 ? response.getLastDay() : today;
                    newFragment = DatePickerFragment.newInstance(
                            AutoResponseFragment.this, date,today * 1_000, 2L);

                    break;
                }
            }

            newFragment.show(getParentFragmentManager(), "datePicker");
        }
    };

    /**
     * The incoming value is treated as epoch seconds: it is scaled by 1000, truncated to midnight
     * in the user's time zone and stored back in seconds. Type 1 sets the first day and clears its
     * error background. Type 2 sets the last day, which setLastDay then moves to 23:59:59. Any
     * other type is ignored.
     */
    @Override
    public void onDateChosen(long millis, long type)
    {
        Calendar c = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
        c.setTimeInMillis(millis * 1_000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        // In milliseconds: a chosen 1700000000 becomes that day's local midnight, divided by 1000
        // again before it is stored.
        long time = c.getTimeInMillis();

        if (type == 1)
        {
            response.setFirstDay(time / 1_000);
            firstDayValue.setText(DateTimeUtils.formatDefaultDateMillis(time));
            firstDayValue.setTextColor(getResources().getColor(ColorRes.pickedDateText));
            firstDayValue.setBackgroundResource(DrawableRes.inputBackground);
        }
        else if (type == 2)
        {
            response.setLastDay(time / 1_000);
            lastDayValue.setText(DateTimeUtils.formatDefaultDateMillis(time));
            lastDayValue.setTextColor(getResources().getColor(ColorRes.pickedDateText));
        }
    }

    /**
     * Order matters here. The arguments are read before the fetch so academyId is set; the empty
     * response exists before any listener can run; views are bound before labels and listeners;
     * and listeners are built before the fetch task takes fetchCallback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(LayoutIds2.autoResponseFragment, container, false);

        readArguments(savedInstanceState);

        // Starts from an empty response so the listeners have an object before the fetch
        // completes; its subject and message stay null until they are filled.
        response = new AutomatedResponse();

        bindViews();
        setLabels();
        bindListeners();

        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        new AutomatedResponseFetchTask(academyId, Application_Schoox.getInstance().getUserId(), fetchCallback).execute();

        return rootView;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
