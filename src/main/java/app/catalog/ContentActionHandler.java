/*
 * Turns an action chosen for one library item into a new screen, a background HTTP request, a
 * clipboard copy, or just a callback to the caller. handleAction switches on the action string.
 * Most branches log analytics, pack item fields into a Bundle, start an activity through
 * launchIntent, and then report back through ActionCallback straight away. The save, make_public
 * and make_private branches run inner AsyncTasks instead. The favorite, delete, download, comment
 * and rate branches only forward to the callback and leave the work to it.
 */
package app.catalog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import app.resources2.ViewIds;
import core.schoox.assignments.Activity_Assignments;
import core.schoox.content_library.Activity_EditExpirationDate;
import core.schoox.content_library.Activity_ElementEdit;
import core.schoox.content_library.Activity_ElementEditCategories;
import core.schoox.content_library.Activity_Share;
import core.schoox.utils.AnalyticsHelper;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.HttpClient;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dispatches content library actions such as share, edit, save,
 * expiration date and category changes.
 */
public class ContentActionHandler {

    /**
     * Implemented by the caller and told which action ran on which item. The task results reach it
     * from onPostExecute, which AsyncTask runs on the main thread.
     */
    public interface ActionCallback {
        void onActionDone(String action, LibraryItem item);
    }

    private Fragment fragment;
    private SchooxActivity activity;
    private ActionCallback callback;

    /**
     * The activity is read from the fragment once, here, and cast to SchooxActivity. The fragment
     * must already be attached: a detached one gives a null activity, and a host of any other type
     * fails the cast.
     */
    public ContentActionHandler(Fragment fragment, ActionCallback callback) {
        this.fragment = fragment;
        this.activity = (SchooxActivity) fragment.getActivity();
        this.callback = callback;
    }

    /**
     * Starts the intent from the fragment when there is one, and from the activity otherwise. Any
     * exception from starting it, such as an undeclared target activity, is logged and swallowed,
     * so the caller goes on to run its callback.
     */
    private void launchIntent(Intent intent) {
        try {
            if (fragment != null) {
                fragment.startActivity(intent);
            } else if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * An action string that matches no case does nothing, not even the callback. The element must
     * be non-null because its title is logged first. cats is read only by the copy and move cases,
     * and selectedOption may be null in every case.
     */
    public void handleAction(String action, LibraryItem element, ArrayList cats, Category selectedOption, String trackingSubject) {
        final Application_Schoox app = Application_Schoox.getInstance();
        AppUtils.logDebug("action:" + action + " pressed for item:" + element.getTitle() + "element id:" + element.getResourceId());

        switch (action) {
            case "share":
                // The analytics subject is the selected category's name when one is given, and the
                // caller's tracking subject otherwise.
                if (selectedOption == null)
                    AnalyticsHelper.logAssetEvent("resource_share", element, trackingSubject);
                else
                    AnalyticsHelper.logAssetEvent("resource_share", element, selectedOption.getName());
                AppUtils.trackEvent(app, "content", "action", "share in schoox");
                // Both branches open the same share screen with the same extras; only share_type
                // differs, 1024 in the main academy and 512 elsewhere.
                if (app.getSession().isMainAcademy()) {
                    Intent intent = new Intent(activity, Activity_Share.class);
                    Bundle bundleShare = new Bundle();
                    bundleShare.putSerializable("category", selectedOption);
                    bundleShare.putSerializable("element", element);
                    bundleShare.putInt("elementId", element.getResourceId());
                    bundleShare.putInt("share_type", 1024);
                    intent.putExtras(bundleShare);
                    launchIntent(intent);
                } else {
                    Intent intent = new Intent(activity, Activity_Share.class);
                    Bundle bundleShare = new Bundle();
                    bundleShare.putSerializable("category", selectedOption);
                    bundleShare.putSerializable("element", element);
                    bundleShare.putInt("elementId", element.getResourceId());
                    bundleShare.putInt("share_type", 512);
                    intent.putExtras(bundleShare);
                    launchIntent(intent);
                }
                // Fires as soon as the share screen is started, not when sharing finishes.
                callback.onActionDone(action, element);
                break;
            case "share_advanced":
                if (selectedOption == null)
                    AnalyticsHelper.logAssetEvent("resource_share", element, trackingSubject);
                else
                    AnalyticsHelper.logAssetEvent("resource_share", element, selectedOption.getName());
                AppUtils.trackEvent(app, "content", "action", "share in schoox");
                Intent intentAdvanced = new Intent(activity, Activity_Assignments.class);
                Bundle bundleAdvanced = new Bundle();
                // contentId is stored as a long even though the resource id is an int, so the
                // receiving screen must read it back with getLong.
                bundleAdvanced.putLong("contentId", element.getResourceId());
                bundleAdvanced.putString("type", "share");
                bundleAdvanced.putString("action", "share_advanced");
                intentAdvanced.putExtras(bundleAdvanced);
                launchIntent(intentAdvanced);
                callback.onActionDone(action, element);
                break;
            case "share_with_group":
                // Opens the same screen as share_advanced with a different action extra, and logs
                // no asset analytics event.
                AppUtils.trackEvent(app, "content", "action", "share with group in schoox");
                Intent intentGroup = new Intent(activity, Activity_Assignments.class);
                Bundle bundleGroup = new Bundle();
                bundleGroup.putLong("contentId", element.getResourceId());
                bundleGroup.putString("type", "share");
                bundleGroup.putString("action", "share_with_group");
                intentGroup.putExtras(bundleGroup);
                launchIntent(intentGroup);
                callback.onActionDone(action, element);
                break;
            case "edit":
                AppUtils.trackEvent(app, "content", "action", "edit");
                Intent intentEdit = new Intent(activity, Activity_ElementEdit.class);// here we edit the weblink or the file
                Bundle bundleEdit = new Bundle();
                bundleEdit.putInt("element_id", element.getResourceId());
                bundleEdit.putString("description", element.getDescription());
                bundleEdit.putString("title", element.getTitle());
                bundleEdit.putString("image", element.getImage());
                // The item's metadata travels under the key "language".
                bundleEdit.putSerializable("language", element.getMetadata());
                bundleEdit.putStringArrayList("tags", element.getTags());
                intentEdit.putExtras(bundleEdit);
                launchIntent(intentEdit);
                callback.onActionDone(action, element);
                break;
            case "save":
                AppUtils.trackEvent(app, "content", "action", "save");
                // create a new query to save
                String url;
                String title = element.getTitle();
                String description = element.getDescription();
                HashMap querySave = new HashMap();
                // The null check on file size alone decides the endpoint and the fields sent. A
                // bookmark sends its url and thumbnail with libOn "on"; a file sends its
                // library_id with libOn "true".
                if (element.getFileSize() == null) {
                    //bookmark
                    url = AppUtils.baseUrl + "tools/bookmark/save.php";
                    querySave.put("title", title);
                    querySave.put("description", description);
                    querySave.put("privacy", "on");
                    querySave.put("thumb", element.getImage());
                    querySave.put("url", element.getUrl());
                    querySave.put("libOn", "on");
                } else {
                    //file
                    url = AppUtils.baseUrl + "uploader/ajax/save.php";
                    querySave.put("title", title);
                    querySave.put("description", description);
                    querySave.put("privacy", "on");
                    querySave.put("library_id", String.valueOf(element.getResourceId()));
                    querySave.put("libOn", "true");
                }
                // The form map goes to the task's constructor, and the endpoint URL travels as the
                // first execute argument.
                new SaveBookmarkTask(element, activity, callback, querySave).execute(new String[]{url});
                // Runs before the request completes. On success the task calls the callback again
                // with "save", so the callback may run twice for one save.
                callback.onActionDone(action, element);
                break;
            case "copy_to_category":
                // Without the category list the action is dropped silently and no callback is
                // made.
                if (cats == null) {//list of category
                    return;
                }
                AppUtils.trackEvent(app, "content", "action", "copy to category");
                Intent intentCopy = new Intent(activity, Activity_ElementEditCategories.class);
                Bundle bundleCopy = new Bundle();
                bundleCopy.putString("action", "copy");//same file to be added in a category
                bundleCopy.putInt("element_id", element.getResourceId());
                bundleCopy.putSerializable("all_categories", cats);

                // A selected category with id 0 counts as no selection. For example,
                // selectedOption id 0 sends an empty selected_categories list, while id 12 sends a
                // one-item list holding that category.
                if (selectedOption != null && selectedOption.getId() != 0) {
                    ArrayList selectedCat = new ArrayList();
                    selectedCat.add(selectedOption);
                    bundleCopy.putSerializable("selected_categories", selectedCat);	 //category we are in
                } else {
                    bundleCopy.putSerializable("selected_categories", new ArrayList()); //no category selected to be used
                }
                intentCopy.putExtras(bundleCopy);
                launchIntent(intentCopy);
                callback.onActionDone(action, element);
                break;
            case "move_to_category":
                if (cats == null) {//list of category
                    return;
                }
                AppUtils.trackEvent(app, "content", "action", "move to category");
                Intent intentMove = new Intent(activity, Activity_ElementEditCategories.class);
                Bundle bundleMove = new Bundle();
                bundleMove.putString("action", "move");
                bundleMove.putInt("element_id", element.getResourceId());
                bundleMove.putSerializable("all_categories", cats);

                if (selectedOption != null && selectedOption.getId() != 0) {
                    ArrayList selectedCat = new ArrayList();
                    selectedCat.add(selectedOption);
                    bundleMove.putSerializable("selected_categories", selectedCat);	 //category we are in
                    // Only move passes original_category_id, and only when a category with a
                    // non-zero id is selected.
                    bundleMove.putInt("original_category_id", selectedOption.getId());
                } else {
                    bundleMove.putSerializable("selected_categories", new ArrayList()); //no category selected to be used
                }
                intentMove.putExtras(bundleMove);
                launchIntent(intentMove);
                callback.onActionDone(action, element);
                break;
            case "favorite":
                callback.onActionDone(action, element);
                break;
            case "delete":
                callback.onActionDone(action, element); //deleted is already handled by the callback
                break;
            case "download":
                callback.onActionDone(action, element); //download is already handled by the callback
                break;
            case "expiration_date":
                Intent intentExpiration = new Intent(activity, Activity_EditExpirationDate.class);
                Bundle bundleExpiration = new Bundle();
                // The stored date is taken from getLanguage() and formatted, and the delete-files
                // flag comes from isFavorite().
                bundleExpiration.putString(Activity_EditExpirationDate.expirationDateExtra, DateTimeUtils.formatStoredDate(element.getLanguage()));
                bundleExpiration.putBoolean(Activity_EditExpirationDate.deleteFilesExtra, element.isFavorite());
                bundleExpiration.putInt(Activity_EditExpirationDate.elementIdExtra, element.getResourceId());
                intentExpiration.putExtras(bundleExpiration);
                launchIntent(intentExpiration);
                callback.onActionDone(action, element);
                break;
            case "make_public":
            case "make_private":
                AppUtils.trackEvent(app, "content", "action", "make private/public");
                // No callback is made here. The task calls back only after the toggle request
                // returns a response, and it reads the item id from the element, so no execute
                // arguments are needed.
                new TogglePublicTask(action, element, activity, callback).execute(new String[0]);
                break;
            case "permanent":
                AppUtils.trackEvent(app, "content", "action", "copy permanent link");
                // The clipboard service is taken from the application, not the activity. The
                // snackbar is anchored to the activity's rootLayout view, so the activity must
                // contain one.
                ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("permanent", element.getPermaLink());
                clipboard.setPrimaryClip(clip);
                Snackbar.make(activity.findViewById(ViewIds.rootLayout), AppUtils.translate("Link copied"), Snackbar.LENGTH_SHORT).show();
                callback.onActionDone(action, element);
                break;
            case "comment":
                callback.onActionDone(action, element);
                break;
            case "rate":
                callback.onActionDone(action, element);
                break;
        }
    }

    /**
     * Async task to toggle the public/private flag of an element.
     */
    private class TogglePublicTask extends AsyncTask {
        private final LibraryItem element;
        private final SchooxActivity activity;
        private final ActionCallback callback;
        private final String action;
        /**
         * The item id is appended to this field inside requestInBackground; for example, id 42
         * ends the URL in "toggle_public.php?id=42".
         */
        private String url = AppUtils.baseUrl + "library/ajax/v2/toggle_public.php?id=";

        TogglePublicTask(String action, LibraryItem element, SchooxActivity activity, ActionCallback callback) {
            this.action = action;
            this.element = element;
            this.activity = activity;
            this.callback = callback;

        }

        /**
         * Sends a GET to the toggle endpoint. Only a NullPointerException is turned into a null
         * result; other runtime exceptions leave doInBackground uncaught.
         */
        protected String requestInBackground(String... params) {

            try {

                url = url + element.getResourceId();
                String result = HttpClient.INSTANCE.doGetRequest(url, true);
                AppUtils.logDebug("RESPONSE:" + result);
                return result;
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        /**
         * Any non-null response counts as success, and the body is not parsed. The new flag
         * follows the action name rather than the server reply: make_public sets true and
         * make_private sets false.
         */
        protected void handleResult(String response) {
            if (response != null) {
                try {
                    element.setPublic(action.equals("make_public"));
                    callback.onActionDone(action, element);
                } catch (Exception e) {
                    AppUtils.logException(e);
                    AppUtils.showGenericError(activity);
                }
            } else {
                AppUtils.showGenericError(activity);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // AsyncTask hands over its arguments as Object[], and copying them into a String[]
            // adapts them to requestInBackground. A non-String argument would throw
            // ArrayStoreException here.
            return requestInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }

    /**
     * Async task to save an element in the personal library.
     */
    private class SaveBookmarkTask extends AsyncTask {
        private final LibraryItem element;
        private final SchooxActivity activity;
        private final ActionCallback callback;
        /**
         * Form fields built by the save case of handleAction and posted unchanged.
         */
        private final HashMap params;

        SaveBookmarkTask(LibraryItem element, SchooxActivity activity, ActionCallback callback, HashMap params) {
            this.activity = activity;
            this.callback = callback;
            this.element = element;
            this.params = params;
        }

        /**
         * Only the first argument is used, as the endpoint URL. Any exception, including one from
         * an empty argument array, is logged and gives null.
         */
        protected String requestInBackground(String... queries) {
            try {
                String url = queries[0];
                return HttpClient.INSTANCE.doPostRequest(url, 1, params, null, true);
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        /**
         * A non-null result means the item was saved: a toast is shown and the callback runs with
         * "save". A null result or any exception shows the generic error instead.
         */
        protected void handleSaveResult(String result) {
            super.onPostExecute(result);
            AppUtils.logDebug("RESPONSE" + result);
            try {
                if (result != null) {
                    AppUtils.showToast(activity, AppUtils.translate("Item has been saved in your Personal Library"));
                    callback.onActionDone("save", element);
                } else {
                    AppUtils.showGenericError(activity);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showGenericError(activity);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSaveResult((String) result);
        }
    }
}
