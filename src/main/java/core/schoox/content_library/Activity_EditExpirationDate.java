/*
 * Lets the user set or clear an expiration date for one element and choose whether its files are
 * deleted when it expires, then sends that choice to the server. onCreate reads the element id,
 * date text and delete flag from the launching intent or from saved state, and bindViews fills the
 * date field, checkbox and Save button from them. Tapping the field opens a date picker whose
 * result arrives in onDateChosen, and the trash icon empties the field. Save runs
 * validateExpirationDate and, when it reports no problem, starts ChangeExpirationTask. That task's
 * onPostExecute broadcasts a refresh and closes the screen only on a zero status.
 */
package core.schoox.content_library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.HttpClient;

import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditExpirationDate extends SchooxActivity implements DatePickerFragment.OnDateChosenListener {

   /**
    * These extra keys are also reused as the keys in the saved-instance bundle, so both restore
    * paths in onCreate read the same names.
    */
   public static String elementIdExtra = "element_id";
   public static String expirationDateExtra = "expiration_date";
   public static String deleteFilesExtra = "delete_course_files";

   private int elementId;
   private String expirationDate;
   /**
    * True when the incoming date text is non-empty; bindViews uses it to decide whether that text
    * goes into the date field.
    */
   private boolean hasExpirationDate;
   private boolean deleteFiles;
   private TextView dateField;
   private TextView dateErrorText;
   private CheckBox deleteFilesBox;
   private Button saveButton;

   private View.OnClickListener saveClickListener = new View.OnClickListener() {
       public void onClick(View v) {
         // validateExpirationDate returns true when the input is invalid (an empty date with the
         // delete box ticked), so the request is sent only when it returns false.
         if (!validateExpirationDate()) {
            String date = dateField.getText().toString();
            // A non-empty displayed date is parsed and rewritten as yyyy-MM-dd for the server; an
            // empty field is sent as an empty string, which clears the date.
            if (!date.isEmpty())
               date = DateTimeUtils.formatDateWithPattern(DateTimeUtils.parseDate(date), "yyyy-MM-dd");
            // The checkbox's current state is passed here, not the deleteFiles field read at
            // startup.
            new ChangeExpirationTask(elementId, date, deleteFilesBox.isChecked()).execute();
         }
       }
   };

   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(LayoutIds.activityEditExpirationDate);

      setActionBarTitle(AppUtils.localize("Edit Expiration Date"));
      enableBackButton();

      if (savedInstanceState == null) {
         elementId = getIntent().getIntExtra(elementIdExtra, 0);
         // A missing date extra becomes an empty string, which the rest of the screen treats as
         // having no expiration date.
         expirationDate = getIntent().getExtras().getString(expirationDateExtra, "");
         deleteFiles = getIntent().getExtras().getBoolean(deleteFilesExtra);
      } else {
         elementId = savedInstanceState.getInt(elementIdExtra, 0);
         expirationDate = savedInstanceState.getString(expirationDateExtra, "");
         deleteFiles = savedInstanceState.getBoolean(deleteFilesExtra);
      }

      hasExpirationDate = !expirationDate.isEmpty();
      bindViews();
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      if (itemId==android.R.id.home) {
         finish();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt(elementIdExtra, elementId);
      // The current field text is stored instead of the original date, so a date picked before
      // recreation comes back through expirationDate into the field.
      outState.putString(expirationDateExtra, dateField.getText().toString());
      outState.putBoolean(deleteFilesExtra, deleteFiles);
   }

   private void resetDateField() {
      dateField.setText("");
      // The hint shows today's date in the display format as an example, the same hint bindViews
      // sets.
      dateField.setHint(String.format(AppUtils.localize("e.g. %s"), DateTimeUtils.formatDate(new Date(System.currentTimeMillis()))));
   }

   private void bindViews() {
      ((TextView) findViewById(ViewIds.expirationDateTitle)).setText(AppUtils.localize("Expiration Date"));
      dateField = findViewById(ViewIds.expirationDateInput);
      dateField.setText(hasExpirationDate ? expirationDate : "");
      dateField.setHint(String.format(AppUtils.localize("e.g. %s"), DateTimeUtils.formatDate(new Date(System.currentTimeMillis()))));
      dateField.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              // The picker is seeded with the current field text, and its result comes back
              // through onDateChosen.
              DateTimeUtils.showDatePickerSimple(dateField.getText().toString(), Activity_EditExpirationDate.this, getSupportFragmentManager());
          }
      });
      ImageView trashIcon = findViewById(ViewIds.clearDateButton);
      trashIcon.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              resetDateField();
          }
      });
      dateErrorText = findViewById(ViewIds.dateErrorLabel);
      // The error label's text is set here, but only validateExpirationDate and onDateChosen
      // change whether it is visible.
      dateErrorText.setText(AppUtils.localize("Insert Date"));
      ((TextView) findViewById(ViewIds.deleteFilesLabel)).setText(AppUtils.localize("Delete files upon expiration"));
      deleteFilesBox = findViewById(ViewIds.deleteFilesCheckbox);
      deleteFilesBox.setChecked(deleteFiles);
      saveButton = findViewById(ViewIds.saveButton);
      saveButton.setText(AppUtils.localize("Save"));
      saveButton.setOnClickListener(saveClickListener);
   }

   private void sendRefreshBroadcast() {
      // A local broadcast only reaches receivers inside this app that registered for this action.
      LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh-element-card"));
   }

   @Override
   public void onDateChosen(long chosenDate, long dateDescriptorId) {
      // The picker's value is multiplied by 1000 before formatting, e.g. 60 becomes 60000,
      // treating it as seconds and the formatter's input as milliseconds. Picking a date also
      // clears any error styling, because the field is no longer empty.
      dateField.setText(DateTimeUtils.formatTimestamp(chosenDate * 1000));
      dateField.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.inputBackground));
      dateErrorText.setVisibility(View.INVISIBLE);
   }

   /**
    * Returns true and shows the error styling only when the date field is empty while the delete
    * box is ticked. Every other combination resets the normal background, hides the error and
    * returns false.
    */
   public boolean validateExpirationDate() {
      if (dateField.getText().toString().isEmpty() && deleteFilesBox.isChecked()) {
         dateField.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.inputErrorBackground));
         dateErrorText.setVisibility(View.VISIBLE);
         return true;
      } else {
         dateField.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.inputBackground));
         dateErrorText.setVisibility(View.INVISIBLE);
         return false;
      }
   }

   /**
    * Runs the save request off the main thread, using values copied from the screen when Save was
    * clicked.
    */
   private class ChangeExpirationTask extends AsyncTask<String, String, String> {
      private int elementId;
      private String date;
      private boolean deleteFiles;

      ChangeExpirationTask(int elementId, String date, boolean deleteFiles) {
         super();
         this.elementId = elementId;
         this.date = date;
         this.deleteFiles = deleteFiles;
      }

      protected String doInBackground(String... params) {
         try {
            String url = AppUtils.serverUrl + "academies/ajax/actions.php?action=changeExpirationDate";
            HashMap<String, Object> postParams = new HashMap<String, Object>();
            postParams.put("acadId", String.valueOf(Application_Schoox.getInstance().getAccount().getAcademyId()));
            postParams.put("element_id", String.valueOf(elementId));
            postParams.put("expirationDate", date);
            // deleteExpired goes out as the text "true" or "false".
            postParams.put("deleteExpired", String.valueOf(deleteFiles));

            String responseText = HttpClient.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, postParams, null, true);
            // An empty body is mapped to null, so onPostExecute handles it the same way as a
            // failed request.
            return (responseText == null || responseText.equalsIgnoreCase("")) ? null : responseText;
         } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
         }
      }

      protected void onPostExecute(String response) {
         // Save is re-enabled whatever the outcome.
         saveButton.setEnabled(true);
          if (response != null && !"".equalsIgnoreCase(response)) {
              try {
                 JSONObject jRoot = new JSONObject(response);
                  // Success needs a status field equal to 0; a missing status falls to the -1
                  // default and shows the generic error.
                  if (jRoot.has("status") && jRoot.optInt("status", -1) == 0) {
                      sendRefreshBroadcast();
                      finish();
                  } else {
                      AppUtils.showGenericError (Activity_EditExpirationDate.this);
                  }
              } catch (JSONException e) {
                 AppUtils.logException(e);
                  AppUtils.showGenericError (Activity_EditExpirationDate.this);
              }
          } else {
              AppUtils.showGenericError (Activity_EditExpirationDate.this);
           }
       }
   }
}
