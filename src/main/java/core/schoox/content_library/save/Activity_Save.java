/*
 * Reads the item's details from the intent extras into editable fields. On Save it sends one of
 * two requests: the pending upload's id with the edited title and description through
 * SaveContentViewModel, or a form POST that stores the link as a bookmark. Both paths disable the
 * Save button while the request runs and enable it again when it ends. On success they show a
 * confirmation toast and finish with RESULT_OK; a failure shows the generic error and leaves the
 * screen open for another try.
 */
package core.schoox.content_library.save;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Saves an item in the personal library under a title and description the user can edit: a web
 * link shared from another app ("url", with its "images" and "categories" as the link fetch found
 * them) or an uploaded file still pending in the uploader ("pending_id").
 */
public class Activity_Save extends SchooxActivity {

    private EditText titleInput;
    private EditText descriptionInput;
    private Button saveButton;
    private String url;
    private String pendingId;
    /**
     * Raw list from the "images" extra; only its first entry is read, cast to String, as the
     * bookmark thumbnail.
     */
    private ArrayList images;
    private SaveContentViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_save);
        // Without extras every lookup below runs on an empty Bundle and yields null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        url = extras.getString("url");
        pendingId = extras.getString("pending_id");
        images = (ArrayList) extras.getSerializable("images");
        setActivityTitle(AppUtils.translate("Save in Personal Library"));
        showBackButton();

        titleInput = findViewById(ViewIds.title_input);
        titleInput.setHint(AppUtils.translate("Title"));
        titleInput.setText(extras.getString("title"));
        descriptionInput = findViewById(ViewIds.description_input);
        descriptionInput.setHint(AppUtils.translate("Description"));
        descriptionInput.setText(extras.getString("description"));
        saveButton = findViewById(ViewIds.save_button);
        saveButton.setText(AppUtils.translate("Save"));
        saveButton.setOnClickListener(v -> save());

        viewModel = new ViewModelProvider(this).get(SaveContentViewModel.class);
        // Delivers the outcome of requestCourse for the pending-upload path; a null result counts
        // as a failure, just like an error result.
        viewModel.course.observe(this, result -> {
            saveButton.setEnabled(true);
            if (result == null || result.isError())
                AppUtils.showGenericError(this);
            else
                saved();
        });
    }

    private void save() {
        String title = titleInput.getText().toString().trim();
        // Only the title is required, and it is checked after trimming, so a title of spaces alone
        // is rejected; the description may be empty and is sent untrimmed.
        if (title.isEmpty()) {
            AppUtils.showMessage(this, AppUtils.translate("Please fill in the title"));
            return;
        }
        // Disabled before either request so a second tap cannot send the item twice; the observer
        // above or onFinish below turns it back on.
        saveButton.setEnabled(false);
        String description = descriptionInput.getText().toString();
        // A pending upload id takes precedence: when both it and a url were passed, only the
        // upload is saved and the url is ignored.
        if (pendingId != null) {
            // The uploader saves the pending file with the details given here.
            JSONObject data = new JSONObject();
            try {
                data.put("pending_id", pendingId);
                data.put("title", title);
                data.put("description", description);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            viewModel.requestCourse(data.toString());
            return;
        }
        // A link is kept as a bookmark, with the same fields the library's own "save" sends.
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("description", description);
        params.put("privacy", "on");
        // With images ["a.jpg", "b.jpg"] the thumb is "a.jpg"; a missing or empty list sends an
        // empty thumb.
        params.put("thumb", images != null && !images.isEmpty() ? (String) images.get(0) : "");
        params.put("url", url);
        params.put("libOn", "on");
        new ApiService.ApiTask(new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                saveButton.setEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject object) {
                saved();
            }

            @Override
            public void onError(String err) {
                AppUtils.showGenericError(Activity_Save.this);
            }
        }) {
            @Override
            protected String performRequest(Void... voids) {
                return ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + "tools/bookmark/save.php", ApiService.TYPE_FORM, params, null, true);
            }
        }.execute();
    }

    private void saved() {
        AppUtils.showToast(this, AppUtils.translate("Item has been saved in your Personal Library"));
        setResult(RESULT_OK);
        finish();
    }
}
