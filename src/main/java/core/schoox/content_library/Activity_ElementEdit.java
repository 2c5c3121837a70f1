/*
 * Edits an element's title, description, tags and language and posts the changes to the server.
 * onCreate restores these values from the intent or saved state, fills the inputs, and starts
 * LanguagesLoadTask, whose result goes to bindLanguages to fill the language row. Each edit is
 * written straight into the activity's fields (title, description, tags, selectedLanguage).
 * SaveElementTask later reads those fields to build its form, and onSaveInstanceState stores them
 * across recreation. Save starts disabled and is enabled by text changes, tag additions or
 * removals, or a different language choice; a successful save broadcasts a refresh and finishes
 * the screen.
 */
package core.schoox.content_library;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ThumbnailLoader;
import core.schoox.utils.HttpClient;
import core.schoox.utils.OptionItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.catalog.Language;

import org.json.JSONObject;

import app.resources2.ViewIds;
import resources.LayoutIds;

public class Activity_ElementEdit extends SchooxActivity implements ActionSheetFragment.ActionCallback {

   private ImageView thumbnailView;
   private int elementId;
   /**
    * Holds the activity so the save callback can pass it as the context for the error dialog.
    */
   private Activity_ElementEdit self;
   private EditText titleInput;
   private EditText descriptionInput;
   private TextView tagsLabel;
   private TextView tagsHint;
   private EditText tagInput;
   private TextView languageValue;
   private TextView languageLabel;
   /**
    * Raw list of Language objects filled by bindLanguages; its indexes match the options built for
    * the language sheet.
    */
   private ArrayList languages;
   private Button saveButton;
   private String description;
   private String title;
   private String imageUrl;
   private Language selectedLanguage;
   private ThumbnailLoader imageLoader;
   private TextView previewLabel;
   private TextView titleLabel;
   private TextView descriptionLabel;
   /**
    * Current tag strings. onCreate replaces this list with the one from the intent or saved state,
    * and SaveElementTask sends it.
    */
   private ArrayList tags = new ArrayList();
   private ChipGroup tagGroup;
   private LayoutInflater inflater;

    protected void onCreate(Bundle savedInstanceState) {

       super.onCreate(savedInstanceState);
       self = this;
       setContentView(LayoutIds.activityElementEdit);

       previewLabel = findViewById(ViewIds.previewLabel);
       previewLabel.setText(AppUtils.localize("Preview"));
       titleLabel = findViewById(ViewIds.titleLabel);
       titleLabel.setText(AppUtils.localize("Title"));
       descriptionLabel = findViewById(ViewIds.descriptionLabel);
       descriptionLabel.setText(AppUtils.localize("Description"));

       // Assign ID's
       thumbnailView = findViewById(ViewIds.thumbnail);
       titleInput = findViewById(ViewIds.titleInput);
       descriptionInput = findViewById(ViewIds.descriptionInput);
       saveButton = findViewById(ViewIds.elementSaveButton);
       saveButton.setText(AppUtils.localize("Save"));
       // Save stays disabled until the user changes something.
       saveButton.setEnabled(false);

       // Update action bar
       setActionBarTitle(AppUtils.localize("Edit item"));
       enableBackButton();

       if (savedInstanceState == null) {
          elementId = getIntent().getExtras().getInt("element_id");
          title = getIntent().getExtras().getString("title");
          imageUrl = getIntent().getExtras().getString("image");
          description = getIntent().getExtras().getString("description");
          selectedLanguage = (Language) getIntent().getExtras().getSerializable("language");
          tags = getIntent().getExtras().getStringArrayList("tags");
       }
       else {
          elementId = savedInstanceState.getInt("element_id");
          imageUrl = savedInstanceState.getString("image");
          title = savedInstanceState.getString("title");
          description = savedInstanceState.getString("description");
          selectedLanguage = (Language) savedInstanceState.getSerializable("language");
          tags = savedInstanceState.getStringArrayList("tags");
       }

       imageLoader = new ThumbnailLoader(this, false);
       imageLoader.loadThumbnail(imageUrl, thumbnailView);

       descriptionInput.setText(description);
       descriptionInput.addTextChangedListener(new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
             // Returns early when the text equals the stored value, so unchanged text never
             // enables Save. Otherwise the new text becomes the description that is saved and
             // sent.
             if (s.toString().equals(description)) return;
             saveButton.setEnabled(true);
             description = s.toString();
          }
          @Override
          public void afterTextChanged(Editable s) {
          }
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }
       });

       titleInput.setText(title);
       titleInput.addTextChangedListener(new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
             // Same rule as the description watcher: only a real change updates title and enables
             // Save.
             if (s.toString().equals(title)) return;
             title = s.toString();
             saveButton.setEnabled(true);
          }

          @Override
          public void afterTextChanged(Editable s) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }
       });

       saveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
             submitElement();
          }
       });

       languageLabel = findViewById(ViewIds.languageLabel);
       languageLabel.setText(AppUtils.localize("Language"));
       languageValue = findViewById(ViewIds.languageValue);
       languages = new ArrayList();

       tagGroup = findViewById(ViewIds.tagsChipGroup);
       tagsLabel = findViewById(ViewIds.tagsLabel);
       tagsLabel.setText(AppUtils.localize("Tags"));
       tagsHint = findViewById(ViewIds.tagsHint);
       tagsHint.setText(AppUtils.localize("Type a new tag without spaces and press enter to add it"));
       tagInput = findViewById(ViewIds.tagInput);
       tagInput.setHint(AppUtils.localize("Tags"));
       tagInput.addTextChangedListener(new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
             // A chip is added when the non-empty input ends with a space or newline; for example,
             // typing "java " adds the tag java.
             if (core.schoox.utils.AppUtils.nullIfEmpty(s.toString()) != null &&
                   (s.toString().substring(s.length() - 1).equalsIgnoreCase(" ") || s.toString().substring(s.length() - 1).equalsIgnoreCase("\n"))) {
                addTagChip(s);
             }
          }
          @Override
          public void afterTextChanged(Editable s) {
          }
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }
       });
       tagsLabel.setVisibility(View.VISIBLE);
       tagsHint.setVisibility(View.VISIBLE);
       tagInput.setVisibility(View.VISIBLE);
       // Draws chips for the tags the element already has.
       renderTags(tags);
       // If loading fails, bindLanguages(null) hides the language row instead of showing an empty
       // picker.
       new LanguagesLoadTask(new HttpClient.ApiCallback() {
          @Override public void onStart() {
          }
          @Override public void onFinish() {
          }
          @Override public void onSuccess(JSONObject response) {
             bindLanguages(response);
          }
          @Override public void onError(String error) {
             bindLanguages(null);
          }
       }).execute();
    }

    /**
     * Turns the typed text into a tag and a removable chip; any call, even for a duplicate,
     * enables Save and clears the input.
     */
    private void addTagChip(CharSequence tagName) {
      saveButton.setEnabled(true);
      tagGroup.setVisibility(View.VISIBLE);
      // Removes every occurrence of the last character (the space or newline that triggered the
      // call), then every space; for example, "ja va\n" becomes "java".
      String formatedTag = tagName.toString().replace(tagName.toString().substring(tagName.length()-1),"").replace(" ","");
      // A duplicate tag gets no new list entry and no chip.
      if (!tags.contains(formatedTag)) {
         tags.add(formatedTag);
         inflater = LayoutInflater.from(this);
         Chip createdChip = (Chip) inflater.inflate(LayoutIds.tagChip, tagGroup, false);
         createdChip.setChipIcon(null);
         createdChip.setCheckedIcon(null);
         createdChip.setCheckable(false);
         createdChip.setText(formatedTag);
         createdChip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               tagGroup.removeView(v);
               // The tag is removed by the chip's text, which is the same string stored in tags.
               removeTag(((Chip) v).getText().toString());
            }
         });
         tagGroup.addView(createdChip);
      }
      tagInput.setText("");
    }

    /**
     * A null or empty list is left untouched. Any removal enables Save, and removing the last tag
     * hides the chip group.
     */
    private void removeTag(String tagName) {
        if (tags != null && !tags.isEmpty()) {
            tags.remove(tagName);
            saveButton.setEnabled(true);
            if (tags.isEmpty()) {
                tagGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks the field but iterates the argument; at the only call both are the same list. The
     * chips get the same close behaviour as in addTagChip.
     */
    private void renderTags(ArrayList tags) {
        if (this.tags != null && !this.tags.isEmpty()) {
            inflater = LayoutInflater.from(this);

            for (String tag : (ArrayList<String>) tags) {
                Chip createdChip = (Chip)inflater.inflate(LayoutIds.tagChip, tagGroup, false);
                createdChip.setChipIcon(null);
                createdChip.setCheckedIcon(null);
                createdChip.setCheckable(false);
                createdChip.setText(tag);
                createdChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        tagGroup.removeView(v);
                        Activity_ElementEdit.this.removeTag(((Chip)v).getText().toString());
                    }
                });
                tagGroup.addView(createdChip);
            }

            tagGroup.setVisibility(View.VISIBLE);
        } else {
            tagGroup.setVisibility(View.GONE);
        }
    }

    private void submitElement() {
       new SaveElementTask(new HttpClient.ApiCallback() {
          @Override
          public void onStart() {
             // Save is disabled while the request runs, so it cannot be sent twice.
             saveButton.setEnabled(false);
          }

          @Override
          public void onFinish() {
             saveButton.setEnabled(false);
          }

          @Override
          public void onSuccess(JSONObject response) {
             // Save is re-enabled, a refresh is broadcast so element cards can reload, and the
             // screen closes.
             saveButton.setEnabled(true);
             sendRefreshBroadcast();
             finish();
          }

          @Override
          public void onError(String error) {
             // Save is re-enabled on error so the user can retry.
             saveButton.setEnabled(true);
             core.schoox.utils.AppUtils.showGenericError(self);
          }
       }).execute();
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
      // The stored values are the live fields that the watchers, chips and language sheet have
      // updated, so edits survive recreation.
      outState.putInt("element_id", elementId);
      outState.putString("description", description);
      outState.putString("title", title);
      outState.putString("image", imageUrl);
      outState.putSerializable("language", selectedLanguage);
      outState.putStringArrayList("tags", tags);
   }

   private void sendRefreshBroadcast(){
      Intent intent = new Intent("refresh-element-card");
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   private class LanguagesLoadTask extends core.schoox.utils.HttpClient.ApiTask {
      LanguagesLoadTask(core.schoox.utils.HttpClient.ApiCallback callback) {
         super(callback);
      }

      @Override
      protected String doInBackground(Void... voids) {
         try {
            String URL = AppUtils.serverUrl + "ajax/language/languages.php?";
            int acadId = Application_Schoox.getInstance().getAccount().getAcademyId();
            HashMap<String, Object> postParams = new HashMap<String, Object>();
            // academyId is sent only for a positive id, while prependSelect is always sent as
            // "true".
            if (acadId > 0)
               postParams.put("academyId", String.valueOf(acadId));
            postParams.put("prependSelect", "true");

            return HttpClient.INSTANCE.doPostRequest(URL, ApiService.TYPE_FORM, postParams, null, true);
         } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
         }
      }
   }

   private class SaveElementTask extends core.schoox.utils.HttpClient.ApiTask {
      SaveElementTask(core.schoox.utils.HttpClient.ApiCallback callback) {
         super(callback);
      }

      @Override
      protected String doInBackground(Void... voids) {
         try {
            // The element id goes in the query string; everything else is sent as form data.
            String URL = AppUtils.serverUrl + "library/ajax/v2/put_element.php?id=" + elementId;
            HashMap<String, Object> postParams = new HashMap<String, Object>();

            postParams.put("description", description);
            // This needs a selected language; without one, getId throws and the catch below
            // handles it.
            postParams.put("langId", selectedLanguage.getId());
            // Tags are sent as indexed fields, e.g. [a, b] becomes tags[0]=a and tags[1]=b. An
            // empty list sends a single empty tags field instead.
            if (!tags.isEmpty()) {
               for (int i = 0; i < tags.size(); i++) {
                  postParams.put("tags[" + i + "]", tags.get(i));
               }
            } else {
               postParams.put("tags", "");
            }
            postParams.put("title", title);

            return HttpClient.INSTANCE.doPostRequest(URL, ApiService.TYPE_FORM, postParams, null, true);
         } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
         }
      }
   }

   private void bindLanguages(JSONObject languagesData) {
      if (languagesData == null) {
         languageLabel.setVisibility(View.GONE);
         languageValue.setVisibility(View.GONE);
      }
      else {
         languageLabel.setVisibility(View.VISIBLE);
         languageValue.setVisibility(View.VISIBLE);

         // Parsed languages are appended to the list; onCreate's task calls this once per screen.
         this.languages.addAll(Language.parseList(languagesData));
         // Falls back to the first parsed language when none came in or its id is empty, so the
         // parsed list must have at least one entry.
         if(this.selectedLanguage == null|| AppUtils.nullIfEmpty(this.selectedLanguage.getId()) == null) {
            this.selectedLanguage = (Language)this.languages.get(0);
         }

         this.languageValue.setText(this.selectedLanguage.getName());
         this.languageValue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               ArrayList<OptionItem> options = new ArrayList();

               for(int i = 0; i < Activity_ElementEdit.this.languages.size(); ++i) {
                  // Each option carries its Language as context, which onActionSelected casts
                  // back.
                  options.add(new OptionItem(((Language)Activity_ElementEdit.this.languages.get(i)).getName(), String.valueOf(((Language)Activity_ElementEdit.this.languages.get(i)).getId()), (Serializable)Activity_ElementEdit.this.languages.get(i)));
               }

               ActionSheetFragment languageSheet = ActionSheetFragment.newInstance(new ArrayList(options));
               Activity_ElementEdit.this.showActionSheet(languageSheet);
            }
         });
      }

   }

   @Override
   public void onActionSelected(String key, String title, Serializable context) {
      Language language = (Language)context;
      if (!this.selectedLanguage.getId().equalsIgnoreCase(language.getId())) {
         this.saveButton.setEnabled(true);
      }

      this.selectedLanguage = language;
      this.languageValue.setText(language.getName());
   }

}
