/*
 * Lets the user pick a date format from a list fetched from the server and save it. On creation
 * the app's current format id becomes both originalFormatId and selectedFormatId, then
 * DateFormatsTask fills formats and the list adapter. Tapping a row marks it as current and
 * records its id. Save sends SetDateFormatTask; on success a new DateFormatOption is built from
 * the matching list entry, stored on the application, and the home screen is opened.
 * refreshSaveButton is the single place that enables or disables Save, and it allows saving only
 * when the selection differs from the original.
 */
package core.schoox.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import core.schoox.NotificationHelper;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;
import core.schoox.utils.SchooxActivity;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.settings.DateFormatOption;
import app.settings.DateFormatsTask;
import app.settings.SetDateFormatTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_ChangeDateFormat extends SchooxActivity
{
   /**
    * Raw list of DateFormatOption entries, null until the load succeeds; the item click handler
    * and the save callback both read it.
    */
   private ArrayList formats;
   private ListView listView;
   private ProgressBar progressBar;
   private OptionAdapter adapter;
   private Button saveButton;
   /**
    * Both ids stay at -1 only until onCreate copies the app's current format id into them.
    */
   private int originalFormatId = -1;
   private int selectedFormatId = -1;

   /**
    * Kept in a field so refreshSaveButton can attach and detach the same listener instead of
    * creating a new one each time.
    */
   private final View.OnClickListener saveClickListener = view -> onSaveClicked(view);

   public Activity_ChangeDateFormat()
   {
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds2.activity_change_date_format);
      setToolbarTitle(AppUtils.translate("Date Format"));

      progressBar = findViewById(ViewIds.progress_bar);
      listView = findViewById(ViewIds.date_format_list);
      saveButton = findViewById(ViewIds.save_button);
      saveButton.setText(AppUtils.translate("Save"));

      Application_Schoox app = Application_Schoox.getInstance();
      originalFormatId = app.getDateFormat().getId();
      // Starting the selection equal to the original means Save stays disabled until a different
      // row is tapped.
      selectedFormatId = originalFormatId;
      refreshSaveButton(false);

      listView.setOnItemClickListener((parent, view, position, id) -> onFormatSelected(parent, view, position, id));
    
      loadDateFormats();
   }

 

   private void loadDateFormats()
   {
      new DateFormatsTask(new HttpClient.ApiCallback()
      {
         @Override
         public void onStart()
         {
            progressBar.setVisibility(View.VISIBLE);
         }

         @Override
         public void onFinish()
         {
            progressBar.setVisibility(View.GONE);
         }

         @Override
         public void onSuccess(JSONObject response)
         {
            progressBar.setVisibility(View.GONE);
            // A null body is treated like a failed call: an error is shown and Save stays
            // disabled.
            if (response == null)
            {
               AppUtils.showGenericError(Activity_ChangeDateFormat.this);
               refreshSaveButton(false);
               return;
            }

            formats = DateFormatOption.parseList(response);
            // Right after loading, the selection still equals the original id, so this call
            // normally leaves Save disabled; it only prepares the state for later taps.
            refreshSaveButton(true);
            adapter = new OptionAdapter(Activity_ChangeDateFormat.this, formats);
            listView.setAdapter(adapter);
         }

         @Override
         public void onError(String message)
         {
            progressBar.setVisibility(View.GONE);
            refreshSaveButton(false);
            AppUtils.showGenericError(Activity_ChangeDateFormat.this);
         }
      }).execute();
   }

   private void onSaveClicked(View view)
   {
      // Save is disabled before the request is sent, so a second tap cannot start a duplicate
      // request while the first is pending.
      refreshSaveButton(false);
      saveDateFormat(Application_Schoox.getInstance().getUserId(), selectedFormatId);
   }

   private void onFormatSelected(AdapterView parent, View view, int position,
         long id)
   {
      // Exactly one entry is marked current: the tapped position is set and every other entry is
      // cleared, and its id becomes the pending selection.
      for (int i = 0; i < formats.size(); i++)
      {
         if (i == position)
         {
            ((DateFormatOption) formats.get(i)).setCurrent(true);
            selectedFormatId = ((DateFormatOption) formats.get(i)).getId();
         }
         else
            ((DateFormatOption) formats.get(i)).setCurrent(false);
      }

      // Enabling is conditional; tapping the row whose id equals originalFormatId, for example id
      // 3 when the saved format is 3, leaves Save disabled.
      refreshSaveButton(true);
      adapter.notifyDataSetChanged();
   }

   private void saveDateFormat(long userId, final int format)
   {
      new SetDateFormatTask(userId, format, new HttpClient.ApiCallback()
      {
         @Override
         public void onStart()
         {
            progressBar.setVisibility(View.VISIBLE);
         }

         @Override
         public void onFinish()
         {
            progressBar.setVisibility(View.GONE);
         }

         @Override
         public void onSuccess(JSONObject response)
         {
            progressBar.setVisibility(View.GONE);
            if (response != null)
            {
               // The matching entry is looked up by id; if no entry has that id, the entry at
               // index 1 supplies the copied fields.
               int pos = 1;
               for (int i = 0; i < formats.size(); i++)
               {
                  if (((DateFormatOption) formats.get(i)).getId() == format)
                  {
                     pos = i;
                     break;
                  }
               }

               // A new option is built rather than reusing the list entry; refreshDisplayFormats
               // is called only after the id, name and the client, short-time and long-time
               // formats are all set.
               DateFormatOption option = new DateFormatOption();
               option.setId(format);
               option.setName(((DateFormatOption) formats.get(pos)).getName());
               option.setFormatClient(((DateFormatOption) formats.get(pos)).getFormatClient());
               option.setShortTimeFormat(((DateFormatOption) formats.get(pos)).getShortTimeFormat());
               option.setLongTimeFormat(((DateFormatOption) formats.get(pos)).getLongTimeFormat());
               option.refreshDisplayFormats();

               Application_Schoox app = Application_Schoox.getInstance();
               // The new format is stored on the application object before the home screen is
               // opened.
               app.setDateFormat(option);
               NotificationHelper.openHome(Activity_ChangeDateFormat.this);
            }
            else
            {
               // After a failed save the button is re-enabled, still only if the selection differs
               // from the original.
               refreshSaveButton(true);
               AppUtils.showGenericError(Activity_ChangeDateFormat.this);
            }
         }

         @Override
         public void onError(String message)
         {
            progressBar.setVisibility(View.GONE);
            refreshSaveButton(true);
            AppUtils.showGenericError(Activity_ChangeDateFormat.this);
         }
      }).execute();
   }

   /**
    * Enabling needs both the caller's flag and a changed selection; any other case disables the
    * button and removes its click listener, so it cannot fire even if it were re-enabled
    * elsewhere.
    */
   private void refreshSaveButton(boolean enabled)
   {
      if (enabled && originalFormatId != selectedFormatId)
      {
         saveButton.setEnabled(true);
         saveButton.setOnClickListener(saveClickListener);
      }
      else
      {
         saveButton.setEnabled(false);
         saveButton.setOnClickListener(null);
      }
   }
}
