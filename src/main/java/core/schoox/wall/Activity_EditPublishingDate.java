/*
 * Lets the user pick a new publishing date for a wall post and sends it to the server. onCreate
 * restores postId, groupId and the stored date string, computes the selectable range, then builds
 * the views. Tapping the date text opens a picker bounded by that range, and onDateChosen writes
 * the choice back into both the field and the text. Save disables the button and runs
 * SavePublishingDateTask with the displayed text. Every reply re-enables the button, then either
 * finishes with RESULT_OK on status 1 or shows a generic error.
 */
package core.schoox.wall;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.SchooxActivity;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditPublishingDate extends SchooxActivity implements DatePickerFragment.OnDateChosenListener {
  private TextView dateText;
  private int postId, groupId;
  private Button saveButton;
  /**
   * Millisecond bounds for the date picker, computed once in onCreate.
   */
  private long minDate, maxDate;
  /**
   * Starts as the stored string from extras or saved state, is replaced by the picker's formatted
   * date, and is written to saved state.
   */
  private String publishingDate;

  private View.OnClickListener saveClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      saveButton.setEnabled(false);
      // The displayed text is sent, not publishingDate: before any pick it is the formatStoredDate
      // output, and after a pick both hold the same formatted string.
      new SavePublishingDateTask(postId, dateText.getText().toString(), groupId,
          Application_Schoox.getInstance().getUserId()).execute();
    }
  };

  private void initViews() {
    TextView header = findViewById(ViewIds.publishingDateLabel);
    header.setText(AppUtils.translate("Publishing Date:"));
    dateText = findViewById(ViewIds.publishingDateValue);
    dateText.setText(DateTimeUtils.formatStoredDate(publishingDate));
    dateText.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The picker opens on the currently held date.
        long millis = DateTimeUtils.parseMillisInUserCalendar(publishingDate);
        long min = minDate;
        long max = maxDate;
        DateTimeUtils.showDatePicker(millis, min, max, 1,
            Activity_EditPublishingDate.this, getSupportFragmentManager());
      }
    });


    saveButton = findViewById(ViewIds.saveButton);
    saveButton.setText(AppUtils.translate("Save"));
    saveButton.setOnClickListener(saveClickListener);
  }

  @Override
  public void onDateChosen(long dateInSeconds, long userId) {
    // The picker reports seconds, so it is scaled to milliseconds before formatting.
    long millis = dateInSeconds * 1000;
    publishingDate = DateTimeUtils.formatDefaultDateMillis(millis);
    dateText.setText(DateTimeUtils.formatDefaultDateMillis(millis));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(LayoutIds2.activityEditPublishingDate);

    Bundle extras = getIntent().getExtras();

    // Saved state takes precedence over extras, so a recreated screen keeps a date the user
    // already picked; if neither is present the ids stay 0 and the date stays null.
    if (savedInstanceState != null) {
      postId = savedInstanceState.getInt("postId");
      groupId = savedInstanceState.getInt("groupId");
      publishingDate = savedInstanceState.getString("publishingDate");
    } else if (extras != null) {
      postId = extras.getInt("postId");
      groupId = extras.getInt("groupId");
      publishingDate = extras.getString("publishingDate");
    }


    // Example: at 14:30 on day D, the time fields become 00:00:00 and one day is added, so minDate
    // is D+1 00:00:00 in the user's time zone.
    Calendar cal = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.add(Calendar.DATE, 1);
    minDate = cal.getTimeInMillis();
    // The same calendar continues from D+1: the time becomes 23:59:59 and two years are added, so
    // maxDate is the end of D+1 two years later.
    cal.set(Calendar.HOUR_OF_DAY, 23);
    cal.set(Calendar.MINUTE, 59);
    cal.set(Calendar.SECOND, 59);
    cal.add(Calendar.YEAR, 2);
    maxDate = cal.getTimeInMillis();

    setToolbarTitle(AppUtils.translate("Edit Publishing Date"));
    setupToolbar();
    initViews();

  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {

    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt("postId", postId);
    savedInstanceState.putInt("groupId", groupId);
    savedInstanceState.putString("publishingDate", publishingDate);
  }

  /**
   * Captures its values at construction, so later edits to the activity's fields do not affect a
   * request already started.
   */
  private class SavePublishingDateTask extends AsyncTask<String, String, String> {

    private int postId, groupId;
    private String publishingDate;
    private long userId;

    SavePublishingDateTask(int postId, String publishingDate, int groupId, long userId) {

      this.postId = postId;
      this.publishingDate = publishingDate;
      this.groupId = groupId;
      this.userId = userId;
    }

    @Override
    protected String doInBackground(String... theUrl) {
      return sendRequest(theUrl);

    }

    protected String sendRequest(String... theUrl) {
      try {

        String url = AppUtils.baseUrl + "stream/wall.php?";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("postId", String.valueOf(postId));

        params.put("publishingDate", publishingDate);

        params.put("theId", String.valueOf(groupId));

        params.put("type", "savePublishDate");
        params.put("user", String.valueOf(userId));
        params.put("wall", "group");



        String result =
            ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);

        // Null and empty replies both collapse to null, which handleResponse treats as an error.
        return (result != null) ? ((!result.equalsIgnoreCase("")) ? result : null) : null;

      } catch (NullPointerException e) {
        AppUtils.logException(e);
        return null;
      }
    }

    protected void handleResponse(String response) {

      // The button is enabled again after any reply, so a failed save can be retried.
      saveButton.setEnabled(true);
      if (response != null && !("").equalsIgnoreCase(response)) {
        try {
          JSONObject json = new JSONObject(response);
          // Success needs a "status" key equal to 1; a missing or non-numeric status gets the
          // default -1 and counts as failure.
          if (json.has("status") && json.optInt("status", -1) == 1) {
            Activity_EditPublishingDate.this.setResult(RESULT_OK);
            Activity_EditPublishingDate.this.finish();
          } else {
            AppUtils.showGenericError(Activity_EditPublishingDate.this);
          }
        } catch (JSONException e) {
          AppUtils.logException(e);
          AppUtils.showGenericError(Activity_EditPublishingDate.this);
        }
      } else {
        AppUtils.showGenericError(Activity_EditPublishingDate.this);
      }
    }

    @Override
    protected void onPostExecute(String result) {

      handleResponse(result);
    }
  }
}
