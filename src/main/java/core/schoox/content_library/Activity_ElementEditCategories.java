/*
 * Lets the user pick target categories for one library element and sends a move or copy request
 * for it to the server. onCreate reads the element id, action, category lists and original
 * category id from the intent extras on first launch, or from the saved state after recreation,
 * then filters the list and gives it to ContentSelectAdapter. The adapter reports each tap through
 * onSelected and onDeselected, which keep pendingSelections and the save button's enabled state in
 * step. The save button turns pendingSelections into a GET URL and runs SaveCategoriesTask, which
 * broadcasts locally and closes the screen on success.
 */
package core.schoox.content_library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.catalog.Category;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;
import core.schoox.utils.SchooxActivity;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Activity_ElementEditCategories extends SchooxActivity implements core.schoox.content_library.ContentSelectAdapter.SelectionListener {
    private int elementId;
    private ArrayList allCategories;
    private ArrayList selectedCategories;
    private String action;
    private RecyclerView recyclerView;
    private Button saveButton;
    private boolean hasSelection;
    /**
     * Categories the user has ticked in this session. It starts empty on every onCreate and is not
     * written by onSaveInstanceState, so after recreation the save button starts disabled again.
     */
    private ArrayList pendingSelections;
    private Activity_ElementEditCategories self;
    private int originalCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds2.editCategories);
        this.self = this;
        this.recyclerView = this.findViewById(ViewIds.categoriesList);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.saveButton = this.findViewById(ViewIds.saveButton);
        this.saveButton.setText(AppUtils.translate("Save"));
        this.saveButton.setTypeface(AppUtils.typeface);
        if (savedInstanceState == null) {
            this.elementId = this.getIntent().getExtras().getInt("element_id");
            this.action = this.getIntent().getExtras().getString("action");
            this.allCategories = (ArrayList) this.getIntent().getExtras().getSerializable("all_categories");
            this.selectedCategories = (ArrayList) this.getIntent().getExtras().getSerializable("selected_categories");
            this.originalCategoryId = this.getIntent().getExtras().getInt("original_category_id");
        } else {
            this.elementId = savedInstanceState.getInt("element_id");
            this.action = savedInstanceState.getString("action");
            this.allCategories = (ArrayList) savedInstanceState.getSerializable("all_categories");
            this.selectedCategories = (ArrayList) savedInstanceState.getSerializable("selected_categories");
            this.originalCategoryId = savedInstanceState.getInt("original_category_id");
        }

        int i;
        // Keeps only categories whose isLocked() is true. The index steps back after each removal
        // because the following items shift left. For example, with [unlocked, unlocked, locked],
        // i=0 removes the first, returns to 0, removes the second, and the locked one stays. A
        // list restored from saved state has already been filtered, so running this again changes
        // nothing.
        for (i = 0; i < this.allCategories.size(); ++i) {
            if (!((Category) this.allCategories.get(i)).isLocked()) {
                this.allCategories.remove(i);
                --i;
            }
        }

        for (i = 0; i < this.allCategories.size(); ++i) {
            Category cat = (Category) this.allCategories.get(i);
            AppUtils.log(cat.getId() + ":" + cat.getName());
        }

        for (i = 0; i < this.selectedCategories.size(); ++i) {
            Category cat = (Category) this.selectedCategories.get(i);
            AppUtils.log(cat.getId() + ":" + cat.getName());
        }

        // Any action other than "move" or "copy" leaves the action bar title unset.
        if (this.action.equals("move")) {
            this.setActionBarTitle(AppUtils.translate("Move to category"));
        } else if (this.action.equals("copy")) {
            this.setActionBarTitle(AppUtils.translate("Copy to category"));
        }

        this.setupActionBar();
        this.pendingSelections = new ArrayList();
        this.recyclerView.setAdapter(new core.schoox.content_library.ContentSelectAdapter(this, this.allCategories, this.selectedCategories, this, false));
        // Disabled until onSelected adds a category to pendingSelections.
        this.saveButton.setEnabled(false);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // c numbers the array parameters from zero. For pending ids 12 and 40 the loop
                // builds "&target_category_ids%5B0%5D=12&target_category_ids%5B1%5D=40", since
                // URLEncoder turns "[" into %5B and "]" into %5D.
                int c = 0;
                String paramsPendingSelectedCategories = "";

                for (Object pending : Activity_ElementEditCategories.this.pendingSelections) {
                    Category cp = (Category) pending;
                    String paramName = "target_category_ids[" + c + "]";
                    ++c;

                    // UTF-8 is always supported, so the empty catch is not expected to run; if it
                    // did, paramName would keep its unencoded brackets.
                    try {
                        paramName = URLEncoder.encode(paramName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    paramsPendingSelectedCategories = paramsPendingSelectedCategories + "&" + paramName + "=" + cp.getId();
                }

                String originalCategoryParam = "";
                // original_category_id is sent only for move or copy; any other action sends just
                // the element and targets.
                if (Activity_ElementEditCategories.this.action.equals("move") || Activity_ElementEditCategories.this.action.equals("copy")) {
                    originalCategoryParam = "&original_category_id=" + Activity_ElementEditCategories.this.originalCategoryId;
                }

                String eltId = null;

                try {
                    eltId = URLEncoder.encode("element_ids[]", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                String params = paramsPendingSelectedCategories + originalCategoryParam;
                // The action goes into the URL unencoded. With action "move", element 7, one
                // target 12 and original category 3, the query becomes
                // "action=move&element_ids%5B%5D=7&target_category_ids%5B0%5D=12&original_category_id=3".
                String loadurl = AppUtils.baseUrl + "library/ajax/v2/put_elements.php?action=" + Activity_ElementEditCategories.this.action + "&" + eltId + "=" + Activity_ElementEditCategories.this.elementId + params;

                new Activity_ElementEditCategories.SaveCategoriesTask().execute(new String[]{loadurl});
            }
        });
        this.updateEmptyState();
    }

    /**
     * Runs once, after the adapter is set. With zero items it shows the empty view and hides the
     * save button; nothing here reverses that.
     */
    private void updateEmptyState() {
        if (this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() == 0) {
            this.findViewById(ViewIds.emptyView).setVisibility(View.VISIBLE);
            this.saveButton.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This item id closes the screen without saving; every other item is passed to the
            // superclass.
            case 16908332:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same five keys that onCreate reads back when savedInstanceState is not null.
        outState.putInt("element_id", this.elementId);
        outState.putSerializable("all_categories", this.allCategories);
        outState.putSerializable("selected_categories", this.selectedCategories);
        outState.putString("action", this.action);
        outState.putInt("original_category_id", this.originalCategoryId);
    }

    @Override
    public void onDeselected(Category category) {
        // The save button stays enabled only while at least one category is pending.
        this.pendingSelections.remove(category);
        this.saveButton.setEnabled(!this.pendingSelections.isEmpty());
    }

    @Override
    public void onEmptyChanged(boolean isEmpty) {
    }

    @Override
    public void onSelected(Category category) {
        // Adds without a duplicate check, and any selection enables saving.
        this.pendingSelections.add(category);
        this.hasSelection = true;
        this.saveButton.setEnabled(true);
    }

    /**
     * Performs the save request off the main thread; the button is disabled while it runs and
     * re-enabled once a valid response arrives, either just before the activity finishes or
     * together with an error message when the save is not confirmed.
     */
    private class SaveCategoriesTask extends AsyncTask {

        /**
         * Returns the response body, or null when there is no body or the request throws a
         * NullPointerException, which is logged.
         */
        protected String requestSave(String... urls) {
            try {
                String response = HttpClient.INSTANCE.doGetRequest(urls[0], true);
                if (response != null) {
                    AppUtils.log(response);
                    return response;
                }
                return null;
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        /**
         * A null result from validateResponse shows the generic error. Otherwise, any body
         * containing the character "1" counts as success: the activity broadcasts the element id,
         * for copy as well as move, and then finishes. Any other body shows the error and enables
         * the button again so the user can retry.
         */
        protected void handleResult(String response) {
            if (AppUtils.validateResponse(response) == null) {
                AppUtils.showErrorMessage(Activity_ElementEditCategories.this.self);
            } else {
                if (response.contains("1")) {
                    Activity_ElementEditCategories.this.saveButton.setEnabled(true);
                    Intent i = new Intent();
                    i.setAction("content-move-to-category");
                    i.putExtra("element_id", Activity_ElementEditCategories.this.elementId);
                    LocalBroadcastManager.getInstance(Activity_ElementEditCategories.this).sendBroadcast(i);
                    Activity_ElementEditCategories.this.finish();
                } else {
                    AppUtils.showErrorMessage(Activity_ElementEditCategories.this.self);
                    Activity_ElementEditCategories.this.saveButton.setEnabled(true);
                }

            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask hands over Object[]. copyOf converts it to String[] so requestSave
            // receives the single URL passed to execute.
            return requestSave(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled before the request starts so repeated taps cannot send it twice.
            Activity_ElementEditCategories.this.saveButton.setEnabled(false);
        }
    }
}
